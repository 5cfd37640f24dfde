/*
 * Holds the state shared by the kinds of response-number entry of an SmsReply: a Long id, creation
 * time, parent reference and an int type code. Subclass constructors set type to one of the
 * constants below. setType lets any caller replace that value afterwards, so the value is not tied
 * to the subclass.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;
import java.util.Date;

public abstract class ResponseNumberFrom implements Serializable 
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -5209405175426112764L;
	
	/**
	 * These codes differ from NoneReplyNumber's: all numbers in my contacts is 130 here but 129
	 * there.
	 */
	public static final int ALL_NUMBERS_TYPE = 129;
	public static final int ALL_NUMBERS_IN_MY_CONTACTS_TYPE = 130;
	public static final int ALL_NUMBERS_NOT_IN_MY_CONTACTS_TYPE = 131;
	/**
	 * Type for numbers of contacts which the user chose.
	 */
	public static final int CHOOSE_FROM_CONTACTS_TYPE = 132;
	public static final int USER_INPUT_TYPE = 133;
	public static final int MATCH_SMS_KEYWORD_TYPE = 134;
	public static final int NUMBERS_FROM_CONTACT_GROUP_TYPE = 136;
	
	/**
	 * Primary key.
	 */
	protected Long id;
	
	protected Date creationDateTime;
	
	protected SmsReply smsReply;
	
	protected int type;
	
	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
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

	public void setType(int type)
	{
		this.type = type;
	}
	
}
