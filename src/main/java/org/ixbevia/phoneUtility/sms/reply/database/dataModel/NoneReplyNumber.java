/*
 * Holds the state shared by the kinds of number entry that belong to an SmsReply: id, creation
 * time, parent reference and an int type code. Each subclass sets type in its constructor to one
 * of the constants below. There is no setter for it here, so getType is how callers tell the kinds
 * apart.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;
import java.util.Date;

public abstract class NoneReplyNumber implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 4591723785395416450L;
	
	/**
	 * These codes form their own scheme, and the same constant name in ResponseNumberFrom has a
	 * different value (130, not 129).
	 */
	public static final int ALL_NUMBERS_IN_MY_CONTACTS_TYPE = 129;
	public static final int CHOOSE_FROM_CONTACT_TYPE = 130;
	public static final int USER_INPUT_TYPE = 131;
	public static final int MATCH_SMS_KEYWORD_TYPE = 132;
	public static final int NUMBERS_FROM_CONTACT_GROUP_TYPE = 134;
	
	/**
	 * Primary key.
	 */
	protected Integer id;
	
	/**
	 * Creation date and time for this entry.
	 */
	protected Date creationDateTime;
	
	/**
	 * Reference to its parent smsReply.
	 */
	protected SmsReply smsReply;
	
	protected int type;
	
	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Date getCreationDateTime()
	{
		return creationDateTime;
	}

	public void setCreationDateTime(Date creationDateTime)
	{
		this.creationDateTime = creationDateTime;
	}

	public SmsReply getSmsReply()
	{
		return smsReply;
	}

	public void setSmsReply(SmsReply smsReply)
	{
		this.smsReply = smsReply;
	}

	public int getType()
	{
		return type;
	}
	
}
