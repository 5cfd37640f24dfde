package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Data model for an smsReply activation record and its reply histories.
 *
 */
public class ActivationRecord implements Serializable
{	
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -6578717348618159415L;
	
	/**
	 * Primary key.
	 */
	private Integer id;
	/**
	 * The time when activated the smsReply. 
	 */
	private Date creationDateTime;
	
	/**
	 * Boolean rather than boolean, so it stays null until set; code that unboxes it must handle
	 * null.
	 */
	private Boolean isActivate;
	
	/**
	 * Points to the smsReply which activated.
	 */
	private SmsReply smsReply;
	
	/**
	 * Reply histories logged under this activation. Each ReplyHistory points back here through its
	 * activationRecord field.
	 */
	private List<ReplyHistory> replyHistories;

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

	public Boolean getIsActivate()
	{
		return isActivate;
	}

	public void setIsActivate(Boolean isActivate)
	{
		this.isActivate = isActivate;
	}

	public SmsReply getSmsReply()
	{
		return smsReply;
	}

	public void setSmsReply(SmsReply smsReply)
	{
		this.smsReply = smsReply;
	}

	public List<ReplyHistory> getReplyHistories()
	{
		return replyHistories;
	}

	public void setReplyHistories(List<ReplyHistory> replyHistories)
	{
		this.replyHistories = replyHistories;
	}

	@Override
	public String toString()
	{
		// The text includes the id of smsReply and the full toString output of every entry in
		// replyHistories, which print this record by its id only.
		return "ActivationRecord [id=" + id + ", creationDateTime=" + creationDateTime + ", isActivate=" + isActivate
				+ ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", replyHistories=" + replyHistories + "]";
	}

}
