/*
 * Plain serializable bean for a schedule: its text, first and next firing times, repeat rule
 * (type, interval, weekday flags), active flag, end rule (type, count or date), audit timestamps
 * and recipients. Accessors read and write fields directly with no checks or copying, so Date and
 * List values are shared with the caller. Java serialization writes the whole object graph, so
 * each SmsScheduleRecipient in the list must be serializable as well.
 */
package org.ixbevia.phoneUtility.sms.schedule.database.dataModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * One row of SMS_Schedules with its recipients. The editors hand this same object to their child
 * fragments through a Bundle and change it in place.
 */
public class SmsSchedule implements Serializable {
	/**
	 * Keep this value fixed: changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3318542097318675219L;

	/**
	 * Null until the schedule has been saved.
	 */
	private Long id;
	private String subject;
	private String message;
	/**
	 * Stored by reference; mutating the Date after setting it changes this schedule too.
	 */
	private Date scheduleDateTime;
	/**
	 * Has a setter but no getter in this class.
	 */
	private Date nextScheduleDateTime;
	/**
	 * A primitive, so a schedule with no repeat type set reads as 0.
	 */
	private int repeatType;
	/**
	 * Nullable, unlike repeatType, so "not set" is null here rather than 0.
	 */
	private Integer repeatEvery;
	/**
	 * One flag per weekday, all false until set.
	 */
	private boolean repeatOnSunday;
	private boolean repeatOnMonday;
	private boolean repeatOnTuesday;
	private boolean repeatOnWednesday;
	private boolean repeatOnThursday;
	private boolean repeatOnFriday;
	private boolean repeatOnSaturday;
	/**
	 * False on a new instance until setActivated is called.
	 */
	private boolean activated;
	/**
	 * A primitive like repeatType, so an unset end type reads as 0.
	 */
	private int endType;
	/**
	 * Nullable, so an end count that was never set is null rather than 0.
	 */
	private Integer endAfterTimes;
	/**
	 * Null until set; stored by reference like the other dates.
	 */
	private Date endOnSpecificDateTime;
	/**
	 * creationDateTime and modificationDateTime have setters but no getters in this class.
	 */
	private Date creationDateTime;
	private Date modificationDateTime;
	/**
	 * The stored list itself is handed out, so the recipient editors change this schedule's list
	 * directly. It must be a serializable list.
	 */
	private List<SmsScheduleRecipient> smsScheduleRecipients;

	/**
	 * Leaves every field at its Java default. SmsScheduleService.read sets the defaults of a new
	 * schedule.
	 */
	public SmsSchedule() {
	}
	public Long getId() {
		return this.id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getSubject() {
		return this.subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getMessage() {
		return this.message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Returns the stored Date itself, not a copy.
	 */
	public Date getScheduleDateTime() {
		return this.scheduleDateTime;
	}
	public void setScheduleDateTime(Date scheduleDateTime) {
		this.scheduleDateTime = scheduleDateTime;
	}
	public void setNextScheduleDateTime(Date nextScheduleDateTime) {
		this.nextScheduleDateTime = nextScheduleDateTime;
	}
	public int getRepeatType() {
		return this.repeatType;
	}
	public void setRepeatType(int repeatType) {
		this.repeatType = repeatType;
	}
	/**
	 * May return null; unboxing it into an int without a check throws NullPointerException.
	 */
	public Integer getRepeatEvery() {
		return this.repeatEvery;
	}
	public void setRepeatEvery(Integer repeatEvery) {
		this.repeatEvery = repeatEvery;
	}
	public boolean isRepeatOnSunday() {
		return this.repeatOnSunday;
	}
	public void setRepeatOnSunday(boolean repeatOnSunday) {
		this.repeatOnSunday = repeatOnSunday;
	}
	public boolean isRepeatOnMonday() {
		return this.repeatOnMonday;
	}
	public void setRepeatOnMonday(boolean repeatOnMonday) {
		this.repeatOnMonday = repeatOnMonday;
	}
	public boolean isRepeatOnTuesday() {
		return this.repeatOnTuesday;
	}
	public void setRepeatOnTuesday(boolean repeatOnTuesday) {
		this.repeatOnTuesday = repeatOnTuesday;
	}
	public boolean isRepeatOnWednesday() {
		return this.repeatOnWednesday;
	}
	public void setRepeatOnWednesday(boolean repeatOnWednesday) {
		this.repeatOnWednesday = repeatOnWednesday;
	}
	public boolean isRepeatOnThursday() {
		return this.repeatOnThursday;
	}
	public void setRepeatOnThursday(boolean repeatOnThursday) {
		this.repeatOnThursday = repeatOnThursday;
	}
	public boolean isRepeatOnFriday() {
		return this.repeatOnFriday;
	}
	public void setRepeatOnFriday(boolean repeatOnFriday) {
		this.repeatOnFriday = repeatOnFriday;
	}
	public boolean isRepeatOnSaturday() {
		return this.repeatOnSaturday;
	}
	public void setRepeatOnSaturday(boolean repeatOnSaturday) {
		this.repeatOnSaturday = repeatOnSaturday;
	}
	public boolean isActivated() {
		return this.activated;
	}
	public void setActivated(boolean activated) {
		this.activated = activated;
	}
	public int getEndType() {
		return this.endType;
	}
	public void setEndType(int endType) {
		this.endType = endType;
	}
	/**
	 * May return null, so unboxing it without a check throws NullPointerException.
	 */
	public Integer getEndAfterTimes() {
		return this.endAfterTimes;
	}
	public void setEndAfterTimes(Integer endAfterTimes) {
		this.endAfterTimes = endAfterTimes;
	}
	public Date getEndOnSpecificDateTime() {
		return this.endOnSpecificDateTime;
	}
	public void setEndOnSpecificDateTime(Date endOnSpecificDateTime) {
		this.endOnSpecificDateTime = endOnSpecificDateTime;
	}
	public void setCreationDateTime(Date creationDateTime) {
		this.creationDateTime = creationDateTime;
	}
	public void setModificationDateTime(Date modificationDateTime) {
		this.modificationDateTime = modificationDateTime;
	}
	public List<SmsScheduleRecipient> getSmsScheduleRecipients() {
		return smsScheduleRecipients;
	}
	/**
	 * The passed list is kept as is, so later changes made through the caller's reference show up
	 * here; null is accepted.
	 */
	public void setSmsScheduleRecipients(List<SmsScheduleRecipient> smsScheduleRecipients) {
		this.smsScheduleRecipients = smsScheduleRecipients;
	}
}
