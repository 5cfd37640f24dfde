/*
 * Reply-times mode of the limited kind, type 130, that adds a times count to ReplyTimesMode.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class ReplyTimesModeLimitedTimes extends ReplyTimesMode implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -8634135086554326385L;
	
	/**
	 * Times to reply to the original sender.
	 */
	private Integer times;
	
	public ReplyTimesModeLimitedTimes()
	{
		this.type = LIMITED_TIMES_TYPE;
	}

	public Integer getTimes()
	{
		return times;
	}

	/**
	 * No range check is made, so null, zero or a negative count is stored as given.
	 */
	public void setTimes(Integer times)
	{
		this.times = times;
	}

	@Override
	public String toString()
	{
		// The parent appears by id only, or null when unset.
		return "ReplyTimesModeLimitedTimes [times=" + times + ", id=" + id + ", isActivated=" + isActivated
				+ ", activationDateTime=" + activationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + "]";
	}
	
}
