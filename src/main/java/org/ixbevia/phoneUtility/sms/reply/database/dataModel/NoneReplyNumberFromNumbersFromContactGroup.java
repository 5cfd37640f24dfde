/*
 * Data holder for a none-reply number that came from a contact group. It adds the member's name,
 * the phone number and the group title to the inherited NoneReplyNumber fields. The constructor
 * fixes the type code, and toString lists all fields and only the parent reply's id.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

/**
 * A number of a member of a contact group the user picked.
 */
public class NoneReplyNumberFromNumbersFromContactGroup extends NoneReplyNumber implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -4363953215954798594L;
	
	/**
	 * Display name of the contact, or null.
	 */
	private String name;
	
	/**
	 * The phone number as picked.
	 */
	private String phoneNumber;
	
	/**
	 * Title of the contact group the number came from.
	 */
	private String groupName;
	
	/**
	 * Sets type to NUMBERS_FROM_CONTACT_GROUP_TYPE, 134.
	 */
	public NoneReplyNumberFromNumbersFromContactGroup()
	{
		// Setting the inherited type here is what marks the record as a group-sourced entry,
		// unlike the single-contact class, which shares the same name and number fields.
		this.type = NUMBERS_FROM_CONTACT_GROUP_TYPE;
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

	public String getGroupName()
	{
		return groupName;
	}

	public void setGroupName(String groupName)
	{
		this.groupName = groupName;
	}

	@Override
	public String toString()
	{
		// A null parent prints as null; otherwise only its id is printed.
		return "NoneReplyNumberFromNumbersFromContactGroup [name=" + name + ", phoneNumber=" + phoneNumber + ", groupName=" + groupName + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
	
}
