/*
 * Works out, for one SMS reply row or for every activated one, when that reply's active window
 * starts and ends, and arranges notification work to match. onHandleIntent queries the content
 * provider and passes each row to checkAndScheduleUpdateNotify, which compares the current time
 * with the window defined by the row's reply_date_time_mode_type. Inside a window, in always mode,
 * or for a deactivated row, it starts SmsReplyNotificationIntentService at once. It then sets at
 * most one wall-clock alarm per row. The alarm goes to the notification service for a coming
 * window edge, or to SmsReplyScheduleUpdateSmsReplyService when a one-off window ends, and that
 * service turns the reply off.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import java.util.Calendar;

import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.util.AlarmManagerUtility;

public class SmsReplyScheduleNotifyNotificationInentService extends IntentService {

	/**
	 * Extra keys read by onHandleIntent; ARGUMENTS_ACTION_TYPE and ARGUMENTS_SMS_REPLY_ID are also
	 * used as keys in the intents this class sends to SmsReplyNotificationIntentService.
	 */
	public static final String ARGUMENTS_ACTION_TYPE = "arguments_action_type";
	public static final String ARGUMENTS_SMS_REPLY_ID = "arguments_sms_reply_id";
	public static final String ARGUMENTS_NOTIFICATION_HAS_BEEN_SHOWN_ON_STATUS_BAR = "arguments_notification_has_been_show_on_status_bar";

	/**
	 * Values for ARGUMENTS_ACTION_TYPE. 0 stands for a missing extra, and any nonzero value other
	 * than ACTION_TYPE_SCHEDULE_SPECIFIC_SMS_REPLY takes the recheck path.
	 */
	public static final int ACTION_TYPE_RECHECK = 0x81; // 129
	public static final int ACTION_TYPE_SCHEDULE_SPECIFIC_SMS_REPLY = 0x82; // 130

	private static final String LOG_TAG = SmsReplyScheduleNotifyNotificationInentService.class
			.getName();

	/**
	 * Created in onCreate and closed in onDestroy, so it lives exactly as long as this service
	 * instance.
	 */
	private PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper = null;

	public SmsReplyScheduleNotifyNotificationInentService() {
		super(SmsReplyScheduleNotifyNotificationInentService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		phoneUtilitySQLiteOpenHelper.close();
		phoneUtilitySQLiteOpenHelper = null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra yields the default 0, which is logged and otherwise ignored.
		int actionType = intent.getIntExtra(ARGUMENTS_ACTION_TYPE, 0x0);
		if (actionType == 0x0) {
			Log.e(LOG_TAG, "Actioin Type is 0!");
		} else {
			if (actionType == ACTION_TYPE_SCHEDULE_SPECIFIC_SMS_REPLY) {

				// With no id extra this defaults to 0, and the query then runs with _id = 0.
				long smsReplyId = intent
						.getLongExtra(ARGUMENTS_SMS_REPLY_ID, 0);
				Cursor cursor = null;

				try {
					// The row is handled whatever its is_activated value, which is how the
					// deactivated branches in checkAndScheduleUpdateNotify are reached; an empty
					// result only logs.
					cursor = getContentResolver().query(
							SmsReplyContract.SmsReplies.CONTENT_URI, null,
							"_id = ?",
							new String[] { String.valueOf(smsReplyId) }, null,
							null);

					if (cursor.moveToFirst()) {
						do {
							checkAndScheduleUpdateNotify(cursor);
						} while (cursor.moveToNext());
					} else {
						Log.d(LOG_TAG, "No activated Sms Reply!");
					}
				} catch (Throwable throwable) {
					Log.e(LOG_TAG, "Something Wrong when querying SmsReply!",
							throwable);
				} finally {
					// Closing in finally releases the cursor even when handling a row throws; a
					// failure to close is logged rather than propagated.
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Throwable throwable) {
							Log.e(LOG_TAG,
									"Fail to close cursor for querying SmsReply",
									throwable);
						}
					}
				}
			} else {
				Cursor cursor = null;

				try {
					// Only rows with is_activated = 1 are selected, so on this path each row that
					// reaches checkAndScheduleUpdateNotify is activated.
					cursor = getContentResolver().query(
							SmsReplyContract.SmsReplies.CONTENT_URI, null,
							"is_activated = ?",
							new String[] { String.valueOf(1) }, null, null);

					if (cursor.moveToFirst()) {
						do {
							checkAndScheduleUpdateNotify(cursor);
						} while (cursor.moveToNext());
					} else {
						// With no activated reply, no row is scheduled, and the notification
						// service instead receives ACTION_TYPE_SMS_REPLY_RECHECK under this
						// class's action key.
						Intent updateNotificationServiceIntent = new Intent(
								this,
								SmsReplyNotificationIntentService.class);
						Bundle updateNotificationServiceArguments = new Bundle();
						updateNotificationServiceArguments
								.putInt(ARGUMENTS_ACTION_TYPE,
										SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_RECHECK);
						updateNotificationServiceIntent
								.putExtras(updateNotificationServiceArguments);
						startService(updateNotificationServiceIntent);

						Log.d(LOG_TAG, "No activated Sms Reply!");
					}
				} catch (Throwable throwable) {
					Log.e(LOG_TAG, "Something Wrong when querying SmsReply!",
							throwable);
				} finally {
					if (cursor != null) {
						try {
							cursor.close();
						} catch (Throwable throwable) {
							Log.e(LOG_TAG,
									"Fail to close cursor for querying SmsReply",
									throwable);
						}
					}
				}
			}
		}
	}

	/**
	 * Reads the row the cursor is on and decides from its mode and the current time whether to
	 * notify now. It sets at most one alarm and never moves the cursor.
	 */
	private void checkAndScheduleUpdateNotify(Cursor cursor) {
		// One timestamp is used for every comparison and in the alarm category, so the decision
		// and the category refer to the same instant.
		long checkTime = System.currentTimeMillis();

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

		int replyDateTimeModeType = cursor
				.getInt(cursor
						.getColumnIndex("reply_date_time_mode_type"));
		long smsReplyId = cursor.getLong(cursor
				.getColumnIndex("_id"));
		boolean isActivated = cursor
				.getInt(cursor
						.getColumnIndex("is_activated")) == 1;

		// Stays null unless a branch chooses an alarm; the alarm intent's target class is also set
		// only in those branches.
		Long nextTriggerTime = null;
		Intent alarmIntent = new Intent();
		// Both keys are the string arguments_sms_reply_id, so these two puts set one extra, read
		// by whichever service the alarm targets.
		alarmIntent.putExtra(ARGUMENTS_SMS_REPLY_ID, smsReplyId);
		alarmIntent.putExtra(SmsReplyScheduleUpdateSmsReplyService.ARGUMENTS_SMS_REPLY_ID, smsReplyId);
		// The action type SINGLE goes with every alarm, whichever of the two services it is aimed
		// at.
		alarmIntent.putExtra(ARGUMENTS_ACTION_TYPE, SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_SINGLE);

		switch (replyDateTimeModeType) {
		case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_ALWAYS_TYPE:
			sendSmsReplyNotificationIntentServiceImmediate(smsReplyId, true);
			break;
		case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE: {
			// Active for a fixed time after the activation date time
			if (!isActivated) {
				// Deactivated: notify now and leave nextTriggerTime null, so no alarm is set.
				sendSmsReplyNotificationIntentServiceImmediate(smsReplyId, true);
				break;
			}

			long activationDateTime = cursor
					.getLong(cursor
							.getColumnIndex("activation_date_time"));
			// Expiry is activation plus the stored duration; for example, activation 10,000 ms and
			// duration 5,000 ms give 15,000 ms.
			long expiredAfterTime = activationDateTime
					+ cursor.getLong(cursor
							.getColumnIndex("reply_date_time_mode_expired_after_milliseconds"));
			// With activation 10,000 and expiry 15,000: a check at 8,000 sets an alarm at 10,000
			// for the notification service. At 12,000 it notifies now and aims an alarm at 15,000
			// at the update service. At 15,000 or later the alarm is set for now, so the update
			// service runs at once.
			if (checkTime < activationDateTime) {
				nextTriggerTime = activationDateTime;
				alarmIntent.setClass(this,
						SmsReplyNotificationIntentService.class);
				// The category joins id, activation flag, check time and trigger time. Categories
				// count in intent matching, so each distinct string yields its own PendingIntent.
				alarmIntent.addCategory(String.valueOf(smsReplyId)
						+ isActivated + checkTime + activationDateTime);
			} else {
				// The expiry is exclusive here, while the period and repeat modes keep their
				// end time inclusive.
				if (checkTime < expiredAfterTime) {
					sendSmsReplyNotificationIntentServiceImmediate(smsReplyId,
							true);
					nextTriggerTime = expiredAfterTime;
					alarmIntent
							.setClass(
									this,
									org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleUpdateSmsReplyService.class);
					alarmIntent.addCategory(String.valueOf(smsReplyId)
							+ isActivated + checkTime + expiredAfterTime);
				} else {
					nextTriggerTime = checkTime;
					alarmIntent
							.setClass(
									this,
									org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleUpdateSmsReplyService.class);
					alarmIntent.addCategory(String.valueOf(smsReplyId)
							+ isActivated + checkTime + checkTime);
				}
			}
			break;
		}
		case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_PERIOD_TYPE:
			// Active between a start and an end date time
			long activationStartDateTime = cursor
					.getLong(cursor
							.getColumnIndex("reply_date_time_mode_start_date_time"));
			long activationEndDateTime = cursor
					.getLong(cursor
							.getColumnIndex("reply_date_time_mode_end_date_time"));
			if (!isActivated) {
				sendSmsReplyNotificationIntentServiceImmediate(smsReplyId, true);
			} else {
				// The same rules as the expired-after mode, but the window comes from the start and
				// end columns, not from activation plus a duration.
				if (checkTime < activationStartDateTime) {
					nextTriggerTime = activationStartDateTime;
					alarmIntent.setClass(this,
							SmsReplyNotificationIntentService.class);
					alarmIntent.addCategory(String.valueOf(smsReplyId)
							+ isActivated + checkTime + activationStartDateTime);
				} else {
					if (checkTime <= activationEndDateTime) {
						sendSmsReplyNotificationIntentServiceImmediate(
								smsReplyId, true);
						nextTriggerTime = activationEndDateTime;
						alarmIntent
								.setClass(
										this,
										org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleUpdateSmsReplyService.class);
						alarmIntent.addCategory(String.valueOf(smsReplyId)
								+ isActivated + checkTime
								+ activationEndDateTime);
					} else {
						nextTriggerTime = checkTime;
						alarmIntent
								.setClass(
										this,
										org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleUpdateSmsReplyService.class);
						alarmIntent.addCategory(String.valueOf(smsReplyId)
								+ isActivated + checkTime + checkTime);
					}
				}
			}
			break;
		case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_REPEAT_TYPE:
			// Repeats within a time range on selected days of the week
			boolean repeatActivationDaySunday = cursor
					.getInt(cursor
							.getColumnIndex("reply_date_time_mode_is_sunday_enable")) == 1;
			boolean repeatActivationDayMonday = cursor
					.getInt(cursor
							.getColumnIndex("reply_date_time_mode_is_monday_enable")) == 1;
			boolean repeatActivationDayTuesday = cursor
					.getInt(cursor
							.getColumnIndex("reply_date_time_mode_is_tuesday_enable")) == 1;
			boolean repeatActivationDayWednesday = cursor
					.getInt(cursor
							.getColumnIndex("reply_date_time_mode_iswednesday_enable")) == 1;
			boolean repeatActivationDayThursday = cursor
					.getInt(cursor
							.getColumnIndex("reply_date_time_mode_is_thursday_enable")) == 1;
			boolean repeatActivationDayFriday = cursor
					.getInt(cursor
							.getColumnIndex("reply_date_time_mode_is_friday_enable")) == 1;
			boolean repeatActivationDaySaturday = cursor
					.getInt(cursor
							.getColumnIndex("reply_date_time_mode_is_saturday_enable")) == 1;
			if (!isActivated) {
				sendSmsReplyNotificationIntentServiceImmediate(smsReplyId, true);
			} else {
				// With no weekday enabled, the start and end are used as absolute instants, as in
				// the period mode.
				if ((!repeatActivationDaySunday) && (!repeatActivationDayMonday)
						&& (!repeatActivationDayTuesday)
						&& (!repeatActivationDayWednesday)
						&& (!repeatActivationDayThursday)
						&& (!repeatActivationDayFriday)
						&& (!repeatActivationDaySaturday)) {
					// Here the repeat start and end columns are read as full epoch milliseconds,
					// not just times of day.
					long startTime = cursor
							.getLong(cursor
									.getColumnIndex("reply_date_time_mode_repeat_start_time"));
					long endTime = cursor
							.getLong(cursor
									.getColumnIndex("reply_date_time_mode_repeat_end_time"));
					if (checkTime < startTime) {
						nextTriggerTime = startTime;
						alarmIntent.setClass(this,
								SmsReplyNotificationIntentService.class);
						alarmIntent.addCategory(String.valueOf(smsReplyId)
								+ isActivated + checkTime + startTime);
					} else {
						if (checkTime <= endTime) {
							sendSmsReplyNotificationIntentServiceImmediate(
									smsReplyId, true);
							nextTriggerTime = endTime;
							alarmIntent
									.setClass(
											this,
											org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleUpdateSmsReplyService.class);
							alarmIntent.addCategory(String.valueOf(smsReplyId)
									+ isActivated + checkTime + endTime);
						} else {
							nextTriggerTime = checkTime;
							alarmIntent
									.setClass(
											this,
											org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleUpdateSmsReplyService.class);
							alarmIntent.addCategory(String.valueOf(smsReplyId)
									+ isActivated + checkTime + checkTime);
						}
					}
				} else {
					// From here only hour and minute matter: the stored start and end are reduced
					// to a time of day in the default time zone, and seconds are ignored.
					Calendar currentCalendar = Calendar.getInstance();
					int currentHour = currentCalendar
							.get(Calendar.HOUR_OF_DAY);
					int currentMinute = currentCalendar.get(Calendar.MINUTE);

					Calendar startTimeCalendar = Calendar.getInstance();
					startTimeCalendar
							.setTimeInMillis(cursor
									.getLong(cursor
											.getColumnIndex("reply_date_time_mode_repeat_start_time")));
					Calendar endTimeCalendar = Calendar.getInstance();
					endTimeCalendar
							.setTimeInMillis(cursor
									.getLong(cursor
											.getColumnIndex("reply_date_time_mode_repeat_end_time")));

					int startHour = startTimeCalendar
							.get(Calendar.HOUR_OF_DAY);
					int startMinute = startTimeCalendar.get(Calendar.MINUTE);
					int endHour = endTimeCalendar.get(Calendar.HOUR_OF_DAY);
					int endMinute = endTimeCalendar.get(Calendar.MINUTE);

					// A start not before the end means the window crosses midnight: 22:00 to 06:00
					// becomes 1320 to 1800 minutes. Equal start and end give a full 24-hour
					// window.
					if (startHour * 60 + startMinute >= endHour * 60
							+ endMinute) {
						endHour += 24;
					}
					// After midnight, before the end of a window that began the evening
					// before: 02:00 counts as 1560 minutes, inside 1320 to 1800.
					if ((currentHour + 24) * 60 + currentMinute < endHour * 60
							+ endMinute) {
						currentHour += 24;
					}

					// Start is inclusive and end exclusive: with 09:00 to 17:00, 09:00 is inside
					// and 17:00 is not.
					boolean inTimeRange = (currentHour * 60 + currentMinute) >= (startHour
							* 60 + startMinute)
							&& (currentHour * 60 + currentMinute) < (endHour
									* 60 + endMinute);
					// Calendar numbers the days 1 (Sunday) to 7 (Saturday).
					int nowDayOfWeek = currentCalendar
							.get(Calendar.DAY_OF_WEEK);
					boolean inDay = false;

					if (nowDayOfWeek == Calendar.SUNDAY) {
						inDay = repeatActivationDaySunday;
					} else if (nowDayOfWeek == Calendar.MONDAY) {
						inDay = repeatActivationDayMonday;
					} else if (nowDayOfWeek == Calendar.TUESDAY) {
						inDay = repeatActivationDayTuesday;
					} else if (nowDayOfWeek == Calendar.WEDNESDAY) {
						inDay = repeatActivationDayWednesday;
					} else if (nowDayOfWeek == Calendar.THURSDAY) {
						inDay = repeatActivationDayThursday;
					} else if (nowDayOfWeek == Calendar.FRIDAY) {
						inDay = repeatActivationDayFriday;
					} else if (nowDayOfWeek == Calendar.SATURDAY) {
						inDay = repeatActivationDaySaturday;
					}

					if ((inDay) && (inTimeRange)) {
						sendSmsReplyNotificationIntentServiceImmediate(
								smsReplyId, true);

						// The trigger is today's end hour and minute with seconds cleared. For
						// example, at 23:00 in a 22:00 to 06:00 window, endHour is 30, which rolls
						// to 06:00 tomorrow.
						Calendar triggerTimeCalendar = Calendar.getInstance();
						triggerTimeCalendar.set(Calendar.SECOND, 0);
						triggerTimeCalendar.set(Calendar.MILLISECOND, 0);
						// An hour of 24 or more rolls over to the next day, because a default
						// Calendar is lenient. After midnight the window ends today.
						if (currentHour >= 24) {
							endHour -= 24;
						}
						triggerTimeCalendar.set(Calendar.HOUR_OF_DAY, endHour);
						triggerTimeCalendar.set(Calendar.MINUTE, endMinute);
						nextTriggerTime = triggerTimeCalendar
								.getTimeInMillis();

						// In this mode even the end-of-window alarm targets the notification
						// service; the update service is not used.
						alarmIntent.setClass(this,
								SmsReplyNotificationIntentService.class);
						alarmIntent.addCategory(String.valueOf(smsReplyId)
								+ isActivated + checkTime + nextTriggerTime);
					} else if ((inDay)
							&& ((currentHour * 60 + currentMinute) < (startHour
									* 60 + startMinute))) {
						Calendar triggerTimeCalendar = Calendar.getInstance();
						triggerTimeCalendar.set(Calendar.SECOND, 0);
						triggerTimeCalendar.set(Calendar.MILLISECOND, 0);
						triggerTimeCalendar
								.set(Calendar.HOUR_OF_DAY, startHour);
						triggerTimeCalendar.set(Calendar.MINUTE, startMinute);
						nextTriggerTime = triggerTimeCalendar
								.getTimeInMillis();

						alarmIntent.setClass(this,
								SmsReplyNotificationIntentService.class);
						alarmIntent.addCategory(String.valueOf(smsReplyId)
								+ isActivated + checkTime + nextTriggerTime);
					} else {
						// Index 0 is Sunday, so index i is Calendar day i + 1.
						boolean[] repeatActivationDays = { repeatActivationDaySunday,
								repeatActivationDayMonday,
								repeatActivationDayTuesday,
								repeatActivationDayWednesday,
								repeatActivationDayThursday,
								repeatActivationDayFriday,
								repeatActivationDaySaturday };

						// Find the next enabled day, starting with tomorrow
						Integer extraDate = nowDayOfWeek;
						// Index nowDayOfWeek % 7 is tomorrow, and the seven steps end with today.
						// For example, Saturday (7) with only Monday enabled checks index 0, then
						// index 1, giving extraDate 2.
						for (int i = nowDayOfWeek; i < nowDayOfWeek
								+ repeatActivationDays.length; i++) {
							int newDay = (i % repeatActivationDays.length);
							if (repeatActivationDays[newDay]) {
								extraDate = Integer.valueOf(newDay + 1);
								break;
							}
						}

						// Days ahead, wrapped into 1 to 7. Saturday to Monday is 2 - 7 = -5, plus
						// 7 gives 2; if only today is enabled the difference is 0, plus 7 gives
						// the same day next week. At least one day is enabled in this branch, so
						// the loop always finds one.
						int difference = extraDate.intValue() - nowDayOfWeek;

						if (difference <= 0) {
							difference += 7;
						}

						Calendar triggerTimeCalendar = Calendar.getInstance();
						triggerTimeCalendar.set(Calendar.MILLISECOND, 0);
						triggerTimeCalendar.set(Calendar.SECOND, 0);
						triggerTimeCalendar
								.set(Calendar.MINUTE, startMinute);
						triggerTimeCalendar
								.set(Calendar.HOUR_OF_DAY, startHour);
						// Time of day is set first and the days are added after, so the trigger
						// lands at the start time on the chosen day.
						triggerTimeCalendar.add(Calendar.DAY_OF_YEAR, difference);
						nextTriggerTime = triggerTimeCalendar
								.getTimeInMillis();

						alarmIntent.setClass(this,
								SmsReplyNotificationIntentService.class);
						alarmIntent.addCategory(String.valueOf(smsReplyId)
								+ isActivated + checkTime + nextTriggerTime);
					}
					Log.d(LOG_TAG, "Repeat in some day!");
				}
			}
			break;
		default:
			Log.e(LOG_TAG,
					"Reply Date Time Type does not match. replyDateTimeModeType: "
							+ replyDateTimeModeType);
		}

		// A null trigger time means no alarm: the always mode, a deactivated reply, or an unknown mode.
		if (nextTriggerTime != null) {
			// Request code 1 and the category-marked intent identify the PendingIntent;
			// FLAG_CANCEL_CURRENT cancels only an earlier one whose intent matches, category
			// included.
			PendingIntent operation = PendingIntent.getService(this, 1,
					alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			// RTC takes wall-clock milliseconds, matching the System.currentTimeMillis and
			// Calendar values computed above.
			AlarmManagerUtility.setAlarm(alarmManager, AlarmManager.RTC,
					nextTriggerTime.longValue(), operation);
		}
	}

	/**
	 * Starts SmsReplyNotificationIntentService for one reply with action
	 * ACTION_TYPE_SMS_REPLY_SINGLE. Every call in this class passes true for shouldNotCallBack,
	 * which is stored under its own literal key.
	 */
	private void sendSmsReplyNotificationIntentServiceImmediate(
			long smsReplyId,
			boolean shouldNotCallBack) {
		Intent updateNotificationServiceIntent = new Intent(this,
				SmsReplyNotificationIntentService.class);
		Bundle updateNotificationServiceArguments = new Bundle();
		updateNotificationServiceArguments.putInt(ARGUMENTS_ACTION_TYPE,
				SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_SINGLE);
		updateNotificationServiceArguments.putLong(ARGUMENTS_SMS_REPLY_ID,
				smsReplyId);
		updateNotificationServiceArguments
				.putBoolean(
						"arguments_should_not_call_back_to_schedule_notify_notification_intent_service",
						shouldNotCallBack);
		updateNotificationServiceIntent
				.putExtras(updateNotificationServiceArguments);
		startService(updateNotificationServiceIntent);

		Log.d(LOG_TAG, "Start SmsReplyNotificationIntentService!");
	}
}
