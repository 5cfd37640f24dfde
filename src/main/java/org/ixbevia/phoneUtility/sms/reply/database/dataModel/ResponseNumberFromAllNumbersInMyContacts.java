/*
 * Response-number entry of the in-my-contacts kind: its constructor sets type 130, and it adds no
 * fields.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class ResponseNumberFromAllNumbersInMyContacts extends ResponseNumberFrom implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -7791070155624545237L;
	
	public ResponseNumberFromAllNumbersInMyContacts()
	{
		this.type = ALL_NUMBERS_IN_MY_CONTACTS_TYPE;
	}

	@Override
	public String toString()
	{
		// Labels the text ResponseNumberFromContacts, omits type, and prints null when smsReply is
		// unset.
		return "ResponseNumberFromContacts [id=" + id + ", creationDateTime=" + creationDateTime + ", smsReplyId="
				+ (smsReply != null ? smsReply.getId() : null) + "]";
	}
	
}
