package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;
import java.util.Date;

import android.app.Activity;
import android.telephony.SmsManager;

/**
 * Data model for one entry of reply history.
 *
 */
public class ReplyHistory implements Serializable
{
	/**
	 * Serial version id
	 */
	private static final long serialVersionUID = -8670774671166754296L;

	/**
	 * Status codes reuse Activity.RESULT_OK and the SmsManager send results, so the result code
	 * reported for a sent SMS can be stored as replyStatus without translation.
	 */
	public static final int REPLY_STATUS_RESULT_OK = Activity.RESULT_OK;
	public static final int REPLY_STATUS_RESULT_ERROR_GENERIC_FAILURE = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
	public static final int REPLY_STATUS_RESULT_ERROR_RADIO_OFF = SmsManager.RESULT_ERROR_RADIO_OFF;
	public static final int REPLY_STATUS_RESULT_ERROR_NULL_PDU = SmsManager.RESULT_ERROR_NULL_PDU;
	public static final int REPLY_STATUS_RESULT_ERROR_NO_SERVICE = SmsManager.RESULT_ERROR_NO_SERVICE;

	/**
	 * Codes for sourceFrom: 128 for phone, 129 for SMS. The same numbers are type codes in other
	 * model classes, so read them only against sourceFrom.
	 */
	public static final int SOURCE_FROM_TYPE_PHONE = 128;
	public static final int SOURCE_FROM_TYPE_SMS = 129;

	/**
	 * Primary key.
	 */
	private Integer id;

	/**
	 * Reply status, one of the REPLY_STATUS_* constants.
	 */
	private Integer replyStatus;

	/**
	 * The original sender's name.
	 */
	private String name;

	/**
	 * The sender's number.
	 */
	private String phoneNumber;

	/**
	 * Where this message comes from, one of the SOURCE_FROM_TYPE_* constants.
	 */
	private Integer sourceFrom;

	/**
	 * The reply message.  
	 */
	private String replyMessage;

	/**
	 * The date time when the message was replied.
	 */
	private Date creationDateTime;

	/**
	 * Back-reference to the owning activation. ActivationRecord holds the list of histories in the
	 * other direction.
	 */
	private ActivationRecord activationRecord;

	public Integer getId()
	{
		return id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public Integer getReplyStatus()
	{
		return replyStatus;
	}

	/**
	 * Integer, so null means no status has been recorded yet.
	 */
	public void setReplyStatus(Integer replyStatus)
	{
		this.replyStatus = replyStatus;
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

	public Integer getSourceFrom()
	{
		return sourceFrom;
	}

	public void setSourceFrom(Integer sourceFrom)
	{
		this.sourceFrom = sourceFrom;
	}

	public String getReplyMessage()
	{
		return replyMessage;
	}

	public void setReplyMessage(String replyMessage)
	{
		this.replyMessage = replyMessage;
	}

	public Date getCreationDateTime()
	{
		return creationDateTime;
	}

	public void setCreationDateTime(Date creationDateTime)
	{
		this.creationDateTime = creationDateTime;
	}

	public ActivationRecord getActivationRecord()
	{
		return activationRecord;
	}

	public void setActivationRecord(ActivationRecord activationRecord)
	{
		this.activationRecord = activationRecord;
	}

	@Override
	public String toString()
	{
		// The text includes only the id of activationRecord, whose toString prints this history.
		return "ReplyHistory [id=" + id + ", replyStatus=" + replyStatus + ", name=" + name + ", phoneNumber="
				+ phoneNumber + ", sourceFrom=" + sourceFrom + ", replyMessage=" + replyMessage + ", creationDateTime="
				+ creationDateTime + ", activationRecordId=" + (activationRecord != null ? activationRecord.getId() : null) + "]";
	}

}
