/*
 * Holds a response number picked from the user's contacts, as a plain bean. The constructor stamps
 * the inherited type field to mark the entry's kind, and the name and number are filled in through
 * setters after construction.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

/**
 * A number of a contact the user picked.
 */
public class ResponseNumberFromChooseFromMyContacts extends ResponseNumberFrom implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -301710438462238976L;
	
	/**
	 * Display name of the contact, or null.
	 */
	private String name;
	
	/**
	 * The phone number as picked.
	 */
	private String phoneNumber;
	
	/**
	 * Sets type to CHOOSE_FROM_CONTACTS_TYPE, 132.
	 */
	public ResponseNumberFromChooseFromMyContacts()
	{
		this.type = CHOOSE_FROM_CONTACTS_TYPE;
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
		// smsReply is printed only by its id, or as null when none is linked, so logging an entry
		// without a reply does not throw.
		return "ResponseNumberFromChooseFromMyContacts [name=" + name + ", phoneNumber=" + phoneNumber + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
	
}
