/*
 * Reply-times mode of the always kind: its constructor fixes type to ALWAYS_TYPE, and it adds no
 * fields to ReplyTimesMode.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class ReplyTimesModeAlways extends ReplyTimesMode implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -5392480638682260593L;
	
	public ReplyTimesModeAlways()
	{
		this.type = ALWAYS_TYPE;  //type is set as 129
	}

	@Override
	public String toString()
	{
		// Omits type, and prints null for the parent id when smsReply is unset.
		return "ReplyTimesModeAlways [id=" + id + ", isActivated=" + isActivated + ", activationDateTime="
				+ activationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + "]";
	}
	
}
