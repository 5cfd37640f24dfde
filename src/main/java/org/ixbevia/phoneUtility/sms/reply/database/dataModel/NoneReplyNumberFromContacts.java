/*
 * Number entry of the all-numbers-in-my-contacts kind, type 129, that stores nothing beyond the
 * base fields.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class NoneReplyNumberFromContacts extends NoneReplyNumber implements Serializable
{	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 1795139748695338072L;
	
	public NoneReplyNumberFromContacts()
	{
		this.type = ALL_NUMBERS_IN_MY_CONTACTS_TYPE;
	}
	
	@Override
	public String toString()
	{
		// Omits type, and prints null for the parent id when smsReply is unset.
		return "NoneReplyNumberFromContacts [id=" + id + ", creationDateTime=" + creationDateTime + ", smsReplyId="
				+ (smsReply != null ? smsReply.getId() : null) + "]";
	}
}
