/*
 * Holds one auto-reply rule as a serializable bean: reply texts for missed calls and SMS, which
 * numbers it covers, when and on which weekdays it applies, and lists of related records. It has
 * no logic of its own. Each getter returns its field and each setter stores the given value
 * unchanged, so all checks and defaults are left to callers. Reference values, including Dates and
 * lists, are shared with the caller rather than copied. The public int constants are codes whose
 * names pair them with the replyMode and replyDateTimeModeType fields.
 */
package org.ixbevia.phoneUtility.sms.reply.database.dataModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Default Java serialization writes every instance field, including each list and its elements, so
 * serializing throws NotSerializableException if a non-null list or any element in it is not
 * serializable.
 */
public class SmsReply implements Serializable {
	/**
	 * Fixed so that deserialization checks this number instead of a hash computed from the class
	 * shape; changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 6798790400414098300L;

	/**
	 * Reply-mode codes start at 129 and share the numbers 129 and 130 with the date-time mode
	 * codes below, so a stored number alone does not show which group it belongs to.
	 */
	public static final int REPLY_MODE_VALUE_REPLY_DIRECTLY = 129;
	public static final int REPLY_MODE_VALUE_REPLY_TO_SPECIFIC_NUMBERS = 130;
	
	/**
	 * The date-time mode codes run from 129 to 132, while the int field they are named for starts
	 * at 0 in a new instance, which matches none of them until setReplyDateTimeModeType is called.
	 */
	public static final int REPLY_DATE_TIME_MODE_ALWAYS_TYPE = 129;
	public static final int REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE = 130;
	public static final int REPLY_DATE_TIME_MODE_PERIOD_TYPE = 131;
	public static final int REPLY_DATE_TIME_MODE_REPEAT_TYPE = 132;
	
	private Long id;
	private String title;
	/**
	 * Boolean wrappers here and below start as null, not false, so unboxing one that was never
	 * set, as in if (getShouldResponseToSms()), throws NullPointerException.
	 */
	private Boolean shouldResponseToMissedCall;
	private Boolean shouldResponseToSms;
	private Boolean missedCallAndSmsUsedDifferentMessages;
	private String phoneMessage;
	private String smsMessage;
	private Boolean isActivated;
	private Date activationDateTime;
	private Integer replyMode;
	/**
	 * Primitive boolean flags start as false in a new instance and can never be null.
	 */
	private boolean notifyAfterSendingMessage;
	private boolean enableAvoidExcessiveReply;
	private Date creationDateTime;
	private Date modificationDateTime;
	private boolean enableNotResponseToReadMessage;
	/**
	 * Delay values are stored as given, with no unit, range or non-null check applied here.
	 */
	private Long delayTimeForNotResponseToReadMessage;
	private boolean enableNotResponseToRespondedMissedCall;
	private Long delayTimeForNotResponseToRespondedMissedCall;
	private boolean enableRingerModeSilent;
	/**
	 * Lists start as null, not empty, and are held by reference, so changes to the passed-in or
	 * returned list also change this object.
	 */
	private List<ActivationRecord> activationRecords;
	private List<NoneReplyNumber> noneReplyNumbers;
	
	/**
	 * The single mode and the list of modes are set independently, and nothing here keeps them
	 * consistent with each other.
	 */
	private ReplyTimesMode replyTimesMode;
	private List<ReplyTimesMode> replyTimesModes;
	
	private List<ReplyToSpecificNumber> replyToSpecificNumbers;
	private List<ResponseNumberFrom> responseNumberFroms;
	private int replyDateTimeModeType;
	/**
	 * Stored as given, so nothing checks that it is positive or non-null.
	 */
	private Long expiredAfterMilliSeconds;
	/**
	 * The period and repeat bounds are not compared with each other, so an end before its start is
	 * kept. Each Date is mutable and shared with whoever passed it in.
	 */
	private Date periodStartDateTime;
	private Date periodEndDateTime;
	private Date repeatStartTime;
	private Date repeatEndTime;
	
	/**
	 * Seven independent weekday flags, all false in a new instance, so a new rule has no day
	 * enabled until a setter turns one on.
	 */
	private boolean sundayEnable;
	private boolean mondayEnable;
	private boolean tuesdayEnable;
	private boolean wednesdayEnable;
	private boolean thursdayEnable;
	private boolean fridayEnable;
	private boolean saturdayEnable;
	
	
	/**
	 * Leaves every field at its Java default: null references, false flags and 0 for
	 * replyDateTimeModeType. Callers fill the bean through the setters.
	 */
	public SmsReply() {
	}
	public Long getId() {
		return this.id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTitle() {
		return this.title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Boolean getShouldResponseToMissedCall() {
		return this.shouldResponseToMissedCall;
	}
	public void setShouldResponseToMissedCall(Boolean shouldResponseToMissedCall) {
		this.shouldResponseToMissedCall = shouldResponseToMissedCall;
	}
	public Boolean getShouldResponseToSms() {
		return this.shouldResponseToSms;
	}
	public void setShouldResponseToSms(Boolean shouldResponseToSms) {
		this.shouldResponseToSms = shouldResponseToSms;
	}
	public Boolean getMissedCallAndSmsUsedDifferentMessages() {
		return this.missedCallAndSmsUsedDifferentMessages;
	}
	public void setMissedCallAndSmsUsedDifferentMessages(
			Boolean missedCallAndSmsUsedDifferentMessages) {
		this.missedCallAndSmsUsedDifferentMessages = missedCallAndSmsUsedDifferentMessages;
	}
	public String getPhoneMessage() {
		return this.phoneMessage;
	}
	public void setPhoneMessage(String phoneMessage) {
		this.phoneMessage = phoneMessage;
	}
	public String getSmsMessage() {
		return this.smsMessage;
	}
	public void setSmsMessage(String smsMessage) {
		this.smsMessage = smsMessage;
	}
	/**
	 * Returns the wrapper itself, which is null until setIsActivated has been called with a value.
	 */
	public Boolean getIsActivated() {
		return this.isActivated;
	}
	public void setIsActivated(Boolean isActivated) {
		this.isActivated = isActivated;
	}
	public Date getActivationDateTime() {
		return this.activationDateTime;
	}
	public void setActivationDateTime(Date activationDateTime) {
		this.activationDateTime = activationDateTime;
	}
	public Integer getReplyMode() {
		return this.replyMode;
	}
	/**
	 * Accepts null and any integer. Nothing limits the value to the two reply-mode constants.
	 */
	public void setReplyMode(Integer replyMode) {
		this.replyMode = replyMode;
	}
	public boolean isNotifyAfterSendingMessage() {
		return this.notifyAfterSendingMessage;
	}
	public void setNotifyAfterSendingMessage(boolean notifyAfterSendingMessage) {
		this.notifyAfterSendingMessage = notifyAfterSendingMessage;
	}
	public boolean isEnableAvoidExcessiveReply() {
		return this.enableAvoidExcessiveReply;
	}
	public void setEnableAvoidExcessiveReply(boolean enableAvoidExcessiveReply) {
		this.enableAvoidExcessiveReply = enableAvoidExcessiveReply;
	}
	public Date getCreationDateTime() {
		return this.creationDateTime;
	}
	public void setCreationDateTime(Date creationDateTime) {
		this.creationDateTime = creationDateTime;
	}
	public Date getModificationDateTime() {
		return this.modificationDateTime;
	}
	public void setModificationDateTime(Date modificationDateTime) {
		this.modificationDateTime = modificationDateTime;
	}
	public boolean isEnableNotResponseToReadMessage() {
		return this.enableNotResponseToReadMessage;
	}
	public void setEnableNotResponseToReadMessage(
			boolean enableNotResponseToReadMessage) {
		this.enableNotResponseToReadMessage = enableNotResponseToReadMessage;
	}
	public Long getDelayTimeForNotResponseToReadMessage() {
		return this.delayTimeForNotResponseToReadMessage;
	}
	public void setDelayTimeForNotResponseToReadMessage(
			Long delayTimeForNotResponseToReadMessage) {
		this.delayTimeForNotResponseToReadMessage = delayTimeForNotResponseToReadMessage;
	}
	public boolean isEnableNotResponseToRespondedMissedCall() {
		return this.enableNotResponseToRespondedMissedCall;
	}
	public void setEnableNotResponseToRespondedMissedCall(
			boolean enableNotResponseToRespondedMissedCall) {
		this.enableNotResponseToRespondedMissedCall = enableNotResponseToRespondedMissedCall;
	}
	public Long getDelayTimeForNotResponseToRespondedMissedCall() {
		return this.delayTimeForNotResponseToRespondedMissedCall;
	}
	public void setDelayTimeForNotResponseToRespondedMissedCall(
			Long delayTimeForNotResponseToRespondedMissedCall) {
		this.delayTimeForNotResponseToRespondedMissedCall = delayTimeForNotResponseToRespondedMissedCall;
	}
	public boolean isEnableRingerModeSilent() {
		return this.enableRingerModeSilent;
	}
	public void setEnableRingerModeSilent(boolean enableRingerModeSilent) {
		this.enableRingerModeSilent = enableRingerModeSilent;
	}

	
	public List<ActivationRecord> getActivationRecords() {
		return activationRecords;
	}
	/**
	 * Stores the caller's list object, so later adds or removes on that list show through
	 * getActivationRecords.
	 */
	public void setActivationRecords(List<ActivationRecord> activationRecords) {
		this.activationRecords = activationRecords;
	}
	
	public List<NoneReplyNumber> getNoneReplyNumbers() {
		return noneReplyNumbers;
	}
	public void setNoneReplyNumbers(List<NoneReplyNumber> noneReplyNumbers) {
		this.noneReplyNumbers = noneReplyNumbers;
	}
	public ReplyTimesMode getReplyTimesMode() {
		return this.replyTimesMode;
	}
	public void setReplyTimesMode(ReplyTimesMode replyTimesMode) {
		this.replyTimesMode = replyTimesMode;
	}
	
	public List<ReplyTimesMode> getReplyTimesModes() {
		return replyTimesModes;
	}
	public void setReplyTimesModes(List<ReplyTimesMode> replyTimesModes) {
		this.replyTimesModes = replyTimesModes;
	}
	
	public List<ReplyToSpecificNumber> getReplyToSpecificNumbers() {
		return replyToSpecificNumbers;
	}
	public void setReplyToSpecificNumbers(List<ReplyToSpecificNumber> replyToSpecificNumbers) {
		this.replyToSpecificNumbers = replyToSpecificNumbers;
	}
	
	public List<ResponseNumberFrom> getResponseNumberFroms() {
		return responseNumberFroms;
	}
	public void setResponseNumberFroms(List<ResponseNumberFrom> responseNumberFroms) {
		this.responseNumberFroms = responseNumberFroms;
	}
	
	/**
	 * Returns 0 for an instance whose setter was never called.
	 */
	public int getReplyDateTimeModeType() {
		return this.replyDateTimeModeType;
	}
	/**
	 * Accepts any int, including values outside the four date-time mode constants.
	 */
	public void setReplyDateTimeModeType(int replyDateTimeModeType) {
		this.replyDateTimeModeType = replyDateTimeModeType;
	}
	public Long getExpiredAfterMilliSeconds() {
		return this.expiredAfterMilliSeconds;
	}
	public void setExpiredAfterMilliSeconds(Long expiredAfterMilliSeconds) {
		this.expiredAfterMilliSeconds = expiredAfterMilliSeconds;
	}
	public Date getPeriodStartDateTime() {
		return this.periodStartDateTime;
	}
	public void setPeriodStartDateTime(Date periodStartDateTime) {
		this.periodStartDateTime = periodStartDateTime;
	}
	public Date getPeriodEndDateTime() {
		return this.periodEndDateTime;
	}
	public void setPeriodEndDateTime(Date periodEndDateTime) {
		this.periodEndDateTime = periodEndDateTime;
	}
	public Date getRepeatStartTime() {
		return this.repeatStartTime;
	}
	public void setRepeatStartTime(Date repeatStartTime) {
		this.repeatStartTime = repeatStartTime;
	}
	public Date getRepeatEndTime() {
		return this.repeatEndTime;
	}
	public void setRepeatEndTime(Date repeatEndTime) {
		this.repeatEndTime = repeatEndTime;
	}
	public boolean isSundayEnable() {
		return this.sundayEnable;
	}
	public void setSundayEnable(boolean sundayEnable) {
		this.sundayEnable = sundayEnable;
	}
	public boolean isMondayEnable() {
		return this.mondayEnable;
	}
	public void setMondayEnable(boolean mondayEnable) {
		this.mondayEnable = mondayEnable;
	}
	public boolean isTuesdayEnable() {
		return this.tuesdayEnable;
	}
	public void setTuesdayEnable(boolean tuesdayEnable) {
		this.tuesdayEnable = tuesdayEnable;
	}
	public boolean isWednesdayEnable() {
		return this.wednesdayEnable;
	}
	public void setWednesdayEnable(boolean wednesdayEnable) {
		this.wednesdayEnable = wednesdayEnable;
	}
	public boolean isThursdayEnable() {
		return this.thursdayEnable;
	}
	public void setThursdayEnable(boolean thursdayEnable) {
		this.thursdayEnable = thursdayEnable;
	}
	public boolean isFridayEnable() {
		return this.fridayEnable;
	}
	public void setFridayEnable(boolean fridayEnable) {
		this.fridayEnable = fridayEnable;
	}
	public boolean isSaturdayEnable() {
		return this.saturdayEnable;
	}
	/**
	 * Like the other weekday setters, this changes only its own flag and leaves the other six days
	 * as they were.
	 */
	public void setSaturdayEnable(boolean saturdayEnable) {
		this.saturdayEnable = saturdayEnable;
	}

	/**
	 * Builds one line from every instance field in declaration order. Null values print as null,
	 * Dates and lists use their own toString, and both message texts appear in full.
	 */
	@Override
	public String toString() {
		return "SmsReply [id=" + id + ", title=" + title + ", shouldResponseToMissedCall=" + shouldResponseToMissedCall
				+ ", shouldResponseToSms=" + shouldResponseToSms + ", missedCallAndSmsUsedDifferentMessages="
				+ missedCallAndSmsUsedDifferentMessages + ", phoneMessage=" + phoneMessage + ", smsMessage="
				+ smsMessage + ", isActivated=" + isActivated + ", activationDateTime=" + activationDateTime
				+ ", replyMode=" + replyMode + ", notifyAfterSendingMessage=" + notifyAfterSendingMessage
				+ ", enableAvoidExcessiveReply=" + enableAvoidExcessiveReply + ", creationDateTime=" + creationDateTime
				+ ", modificationDateTime=" + modificationDateTime + ", enableNotResponseToReadMessage="
				+ enableNotResponseToReadMessage + ", delayTimeForNotResponseToReadMessage="
				+ delayTimeForNotResponseToReadMessage + ", enableNotResponseToRespondedMissedCall="
				+ enableNotResponseToRespondedMissedCall + ", delayTimeForNotResponseToRespondedMissedCall="
				+ delayTimeForNotResponseToRespondedMissedCall + ", enableRingerModeSilent=" + enableRingerModeSilent
				+ ", activationRecords=" + activationRecords + ", noneReplyNumbers=" + noneReplyNumbers
				+ ", replyTimesMode=" + replyTimesMode + ", replyTimesModes=" + replyTimesModes
				+ ", replyToSpecificNumbers=" + replyToSpecificNumbers + ", responseNumberFroms=" + responseNumberFroms
				+ ", replyDateTimeModeType=" + replyDateTimeModeType + ", expiredAfterMilliSeconds="
				+ expiredAfterMilliSeconds + ", periodStartDateTime=" + periodStartDateTime + ", periodEndDateTime="
				+ periodEndDateTime + ", repeatStartTime=" + repeatStartTime + ", repeatEndTime=" + repeatEndTime
				+ ", sundayEnable=" + sundayEnable + ", mondayEnable=" + mondayEnable + ", tuesdayEnable="
				+ tuesdayEnable + ", wednesdayEnable=" + wednesdayEnable + ", thursdayEnable=" + thursdayEnable
				+ ", fridayEnable=" + fridayEnable + ", saturdayEnable=" + saturdayEnable + "]";
	}
}
