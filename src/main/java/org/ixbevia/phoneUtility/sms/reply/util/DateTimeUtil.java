package org.ixbevia.phoneUtility.sms.reply.util;

import android.database.Cursor;

import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;

/**
 * Define some useful method when handling milliseconds datetime
 */
public class DateTimeUtil {

	private DateTimeUtil() {
	}

	/**
	 * Get hour number from a milliseconds time For example: 02:25:12 ---->
	 * return 2
	 * 
	 * @param dateTime
	 *            milliseconds time
	 * @return number of whole hours
	 */
	public static long extractHoursFromDateTimeInMilliSeconds(long dateTime) {
		// Whole hours, not wrapped at 24. For example 02:25:12 is 8,712,000 ms, giving 2, and
		// 90,000,000 ms gives 25.
		return dateTime / 3600000L;
	}

	/**
	 * Get minute number from a milliseconds time For example: 02:25:12 ---->
	 * return 25
	 * 
	 * @param dateTime
	 *            milliseconds time
	 * @return number of minutes within the hour
	 */
	public static long extractMinutesFromDateTimeInMilliSeconds(long dateTime) {
		// 8,712,000 % 3,600,000 = 1,512,000, and 1,512,000 / 60,000 = 25; seconds are dropped.
		// Java's remainder keeps the sign, so negative input gives a negative result.
		return (dateTime % 3600000L)
				/ 60000L;
	}

	/**
	 * Whether matches Never repeat from a {@link SmsReply} instance
	 * 
	 * @param smsReply
	 *            instance of {@link SmsReply}
	 * @return true if smsReply matches Never repeat, otherwise return false.
	 */
	public static boolean isNeverRepeat(SmsReply smsReply) {
		// True only when all seven days are off; null gives false.
		if (smsReply != null
				&& (!smsReply.isSundayEnable()
						&& !smsReply.isMondayEnable()
						&& !smsReply.isTuesdayEnable()
						&& !smsReply.isWednesdayEnable()
						&& !smsReply.isThursdayEnable()
						&& !smsReply.isFridayEnable() && !smsReply
							.isSaturdayEnable())) {
			return true;
		}
		return false;
	}

	/**
	 * Whether matches Never repeat from a reply date time mode row cursor
	 * instance
	 * 
	 * @param replyDateTimeModeIsRepeatCursor
	 *            cursor positioned on the row to check
	 * @return true if the row matches Never repeat, otherwise return false.
	 */
	public static boolean isNeverRepeat(Cursor replyDateTimeModeIsRepeatCursor) {
		// The cursor must be on a row; getColumnIndexOrThrow throws IllegalArgumentException if a
		// column is absent. Any non-zero value counts as enabled.
		if (replyDateTimeModeIsRepeatCursor != null
				&& replyDateTimeModeIsRepeatCursor
						.getInt(replyDateTimeModeIsRepeatCursor
								.getColumnIndexOrThrow("reply_date_time_mode_is_sunday_enable")) == 0
				&& replyDateTimeModeIsRepeatCursor
						.getInt(replyDateTimeModeIsRepeatCursor
								.getColumnIndexOrThrow("reply_date_time_mode_is_monday_enable")) == 0
				&& replyDateTimeModeIsRepeatCursor
						.getInt(replyDateTimeModeIsRepeatCursor
								.getColumnIndexOrThrow("reply_date_time_mode_is_tuesday_enable")) == 0
				&& replyDateTimeModeIsRepeatCursor
						.getInt(replyDateTimeModeIsRepeatCursor
								.getColumnIndexOrThrow("reply_date_time_mode_iswednesday_enable")) == 0
				&& replyDateTimeModeIsRepeatCursor
						.getInt(replyDateTimeModeIsRepeatCursor
								.getColumnIndexOrThrow("reply_date_time_mode_is_thursday_enable")) == 0
				&& replyDateTimeModeIsRepeatCursor
						.getInt(replyDateTimeModeIsRepeatCursor
								.getColumnIndexOrThrow("reply_date_time_mode_is_friday_enable")) == 0
				&& replyDateTimeModeIsRepeatCursor
						.getInt(replyDateTimeModeIsRepeatCursor
								.getColumnIndexOrThrow("reply_date_time_mode_is_saturday_enable")) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Whether matches Always repeat from a {@link SmsReply} instance
	 * 
	 * @param smsReply
	 *            instance of {@link SmsReply}
	 * @return true if smsReply matches Always repeat, otherwise return false.
	 */
	public static boolean isAlwaysRepeat(SmsReply smsReply) {
		// True only when all seven days are on; null gives false. A partial set of days matches
		// neither this nor isNeverRepeat.
		if (smsReply != null
				&& (smsReply.isSundayEnable()
						&& smsReply.isMondayEnable()
						&& smsReply.isTuesdayEnable()
						&& smsReply.isWednesdayEnable()
						&& smsReply.isThursdayEnable()
						&& smsReply.isFridayEnable() && smsReply
							.isSaturdayEnable())) {
			return true;
		}
		return false;
	}

}
