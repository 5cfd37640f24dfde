/*
 * Holds a response number the user typed, as a plain bean. The constructor stamps the inherited
 * type field to mark the entry's kind, and the name and number are set afterwards through setters.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

/**
 * A number the user typed.
 */
public class ResponseNumberFromUserInput extends ResponseNumberFrom implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 5498369416178067884L;
	
	/**
	 * Name, or null; the typed-number dialog does not set it.
	 */
	private String name;
	
	/**
	 * The phone number as typed.
	 */
	private String phoneNumber;
	
	/**
	 * Sets type to USER_INPUT_TYPE, 133.
	 */
	public ResponseNumberFromUserInput()
	{
		this.type = USER_INPUT_TYPE;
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
		// Only smsReply's id is printed, and null when no reply is linked, so toString is usable
		// on an unlinked entry.
		return "ResponseNumberFromUserInput [name=" + name + ", phoneNumber=" + phoneNumber + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
	
}
