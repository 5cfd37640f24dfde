/*
 * Response-number entry of the keyword-matching kind, type 134, that carries one keyword string
 * for matching a sender's sms.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class ResponseNumberFromMatchSmsWithKeyword extends ResponseNumberFrom implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -6577889935432514329L;

	/**
	 * The keyword used to match the sender's sms.
	 */
	private String keyword;
	
	public ResponseNumberFromMatchSmsWithKeyword()
	{
		this.type = MATCH_SMS_KEYWORD_TYPE;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public void setKeyword(String keyword)
	{
		// The value is stored as given, with no null or empty check.
		this.keyword = keyword;
	}

	@Override
	public String toString()
	{
		// Includes keyword and type; the parent appears by id only, or null when unset.
		return "ResponseNumberFromMatchSmsWithKeyword [keyword=" + keyword + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
	
	
}
