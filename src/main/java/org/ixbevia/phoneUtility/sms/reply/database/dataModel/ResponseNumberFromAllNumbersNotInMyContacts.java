/*
 * Response-number entry of the not-in-my-contacts kind, type 131, with no fields of its own.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class ResponseNumberFromAllNumbersNotInMyContacts extends ResponseNumberFrom implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -7791070155624545237L;
	
	public ResponseNumberFromAllNumbersNotInMyContacts()
	{
		this.type = ALL_NUMBERS_NOT_IN_MY_CONTACTS_TYPE;
	}

	@Override
	public String toString()
	{
		// Shares its label with the in-my-contacts variant and omits type, so getType, not this
		// text, tells the two apart.
		return "ResponseNumberFromContacts [id=" + id + ", creationDateTime=" + creationDateTime + ", smsReplyId="
				+ (smsReply != null ? smsReply.getId() : null) + "]";
	}
	
}
