/*
 * Number entry of the keyword-matching kind, type 132, that adds one keyword string to the base
 * fields.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;

public class NoneReplyNumberFromMatchSmsWithKeyword extends NoneReplyNumber implements Serializable
{	
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -3351663495402444972L;
	
	/**
	 * The keyword for this type of filtering.
	 */
	private String keyword;

	public NoneReplyNumberFromMatchSmsWithKeyword()
	{
		this.type = MATCH_SMS_KEYWORD_TYPE;
	}
	
	public String getKeyword()
	{
		return keyword;
	}

	/**
	 * The value is stored as given, and null or empty is not rejected.
	 */
	public void setKeyword(String keyword)
	{
		this.keyword = keyword;
	}

	@Override
	public String toString()
	{
		// Unlike the contacts variant, this includes type; the parent appears only by id, or null
		// when unset.
		return "NoneReplyNumberFromMatchSmsWithKeyword [keyword=" + keyword + ", id=" + id + ", creationDateTime="
				+ creationDateTime + ", smsReplyId=" + (smsReply != null ? smsReply.getId() : null) + ", type=" + type + "]";
	}
}
