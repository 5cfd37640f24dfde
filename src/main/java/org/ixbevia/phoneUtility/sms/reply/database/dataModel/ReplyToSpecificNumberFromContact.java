/*
 * Data holder for a reply-to-specific-number entry taken from a picked contact. It adds a name and
 * a phone number to the fields of ReplyToSpecificNumber, and the constructor fixes the type code.
 * toString prints all fields, with only the parent reply's id.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

/**
 * A number of a contact the user picked.
 */
public class ReplyToSpecificNumberFromContact extends ReplyToSpecificNumber implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 739906639393703580L;
	
	/**
	 * Display name of the contact, or null.
	 */
	private String name;
	
	/**
	 * The phone number as picked.
	 */
	private String phoneNumber;
	
	/**
	 * Sets type to FROM_CONTACT_TYPE, 129.
	 */
	public ReplyToSpecificNumberFromContact()
	{
		// This assignment is the only place the type is set, since the base class offers no
		// setter.
		this.type = FROM_CONTACT_TYPE;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
	}

	@Override
	public String toString()
	{
		// A null parent prints as null; otherwise only its id is printed.
		return "ReplyToSpecificNumberFromContact [name=" + name + ", phoneNumber=" + phoneNumber + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
	
}
