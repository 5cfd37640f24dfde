/*
 * Abstract base for reply-to-specific-number records. It holds the database id, the creation time,
 * the parent SmsReply and a type code. Each subclass assigns type in its constructor, and because
 * there is no setter, a record's kind follows from its class. Callers can read getType() to tell
 * the kinds apart without instanceof.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the numbers a reply is sent to when the reply mode names specific numbers. Each subclass
 * fixes its type in its constructor.
 */
public abstract class ReplyToSpecificNumber implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -2583119978357564837L;
	
	/**
	 * Same values as SmsReplyContract.ReplyToSpecificNumbers.
	 */
	public static final int FROM_CONTACT_TYPE = 129;
	/**
	 * The three codes must stay distinct, because type is the only field that separates the kinds.
	 */
	public static final int USER_INPUT_TYPE = 130;
	public static final int NUMBERS_FROM_CONTACT_GROUP_TYPE = 131;
	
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
	
	/**
	 * There is no setter, so the value chosen by the subclass constructor is the one callers see.
	 */
	protected int type;
	
	/**
	 * id is an Integer and stays null until it is set.
	 */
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

	/**
	 * Links the record to its parent reply; the subclasses' toString print only this parent's id,
	 * not the whole object.
	 */
	public void setSmsReply(SmsReply smsReply)
	{
		this.smsReply = smsReply;
	}

	/**
	 * Returns the code assigned by the subclass constructor, for example 129 for
	 * ReplyToSpecificNumberFromContact.
	 */
	public int getType()
	{
		return type;
	}
	
}
