/*
 * Holds a reply-to number that was typed in, as a plain bean. The constructor stamps the inherited
 * type field so stored entries of this kind can be told apart, and the name and number are filled
 * in through setters afterwards.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

/**
 * A number the user typed.
 */
public class ReplyToSpecificNumberFromUserInput extends ReplyToSpecificNumber implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 4945785953447793768L;
	
	/**
	 * Name, or null; the typed-number dialog does not set it.
	 */
	private String name;
	
	/**
	 * The phone number as typed.
	 */
	private String phoneNumber;
	
	/**
	 * Sets type to USER_INPUT_TYPE, 130.
	 */
	public ReplyToSpecificNumberFromUserInput()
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
		// smsReply is printed only by its id, and as null when no reply is linked, so toString
		// never dereferences a missing reply.
		return "ReplyToSpecificNumberFromUserInput [name=" + name + ", phoneNumber=" + phoneNumber + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
	
}
