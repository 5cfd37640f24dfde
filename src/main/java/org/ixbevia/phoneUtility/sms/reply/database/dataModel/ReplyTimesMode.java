package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the reply-count modes. The subclass decides the type value, and only the limited-times
 * mode carries a count.
 */
public abstract class ReplyTimesMode implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = 5989437636799729922L;
	
	/**
	 * These numbers also appear in NoneReplyNumber and ResponseNumberFrom with other meanings.
	 */
	public static final int ALWAYS_TYPE = 129;  //type value 
	public static final int LIMITED_TIMES_TYPE = 130;  //type value
	
	/**
	 *  Primary key.
	 */
	protected Integer id;
	
	/**
	 * Whether this current mode is activated.  
	 */
	protected Boolean isActivated;
	
	/**
	 * The time when activated this mode. 
	 */
	protected Date activationDateTime;
	
	/**
	 * Reference to smsReply which has this reply mode.
	 */
	protected SmsReply smsReply;
	
	/**
	 * Set only by subclass constructors; there is no setter.
	 */
	protected int type;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Boolean getIsActivated()
	{
		return isActivated;
	}

	public void setIsActivated(Boolean isActivated)
	{
		this.isActivated = isActivated;
	}

	public Date getActivationDateTime()
	{
		return activationDateTime;
	}

	public void setActivationDateTime(Date activationDateTime)
	{
		this.activationDateTime = activationDateTime;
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
