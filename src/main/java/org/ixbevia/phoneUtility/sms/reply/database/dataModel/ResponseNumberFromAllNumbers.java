/*
 * Response-number entry of the all-numbers kind, type 129, with no fields beyond
 * ResponseNumberFrom.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class ResponseNumberFromAllNumbers extends ResponseNumberFrom implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 955148555302994267L;

	public ResponseNumberFromAllNumbers()
	{
		this.type = ALL_NUMBERS_TYPE;
	}

	@Override
	public String toString()
	{
		// Labels the text ResponseNumberFromAll and prints the parent by id only, or null when
		// unset.
		return "ResponseNumberFromAll [id=" + id + ", creationDateTime=" + creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null)
				+ "]";
	}
	
}
