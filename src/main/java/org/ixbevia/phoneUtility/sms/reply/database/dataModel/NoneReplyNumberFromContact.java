/*
 * Data holder for a none-reply number taken from one picked contact. It adds a name and a phone
 * number to the fields inherited from NoneReplyNumber, and its constructor fixes the type code.
 * toString prints every field but shows only the id of the parent reply.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

/**
 * A number of one contact the user picked (not all contacts, as in NoneReplyNumberFromContacts).
 */
public class NoneReplyNumberFromContact extends NoneReplyNumber implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 6723493186012134858L;
	
	/**
	 * Display name of the contact, or null.
	 */
	private String name;
	
	/**
	 * The phone number as picked.
	 */
	private String phoneNumber;
	
	/**
	 * Sets type to CHOOSE_FROM_CONTACT_TYPE, 130.
	 */
	public NoneReplyNumberFromContact()
	{
		// type is inherited and is the field that tells the record kinds apart, so each subclass
		// must assign it here.
		this.type = CHOOSE_FROM_CONTACT_TYPE;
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
		// The parent reply is printed by id only; a null parent prints as null instead of
		// throwing.
		return "NoneReplyNumberFromContact [name=" + name + ", phoneNumber=" + phoneNumber + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
	
}
