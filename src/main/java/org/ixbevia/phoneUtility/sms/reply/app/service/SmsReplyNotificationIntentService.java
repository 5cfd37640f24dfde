/*
 * Decides, for each incoming intent, whether to show, update or cancel the automatic SMS reply
 * notification, and whether to silence the phone's ringer or restore it. For the single and
 * recheck types it reads every activated reply row, newest activation first. It tests each row's
 * date-time mode and silent flag, and unless the intent forbids it, starts the schedule service
 * once per row. For the message-sent type it builds a clearable big-text notification from the
 * destination and message extras. Shared preferences hold a last-shown timestamp and the saved
 * ringer mode, whose presence controls whether a later pass restores it.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;

import java.util.Calendar;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;

/**
 * Being an IntentService, intents are handled one at a time on a worker thread, so onHandleIntent
 * may block on the provider query and the synchronous preference commits.
 */
public class SmsReplyNotificationIntentService extends IntentService
{
	private static final String LOG_TAG = SmsReplyNotificationIntentService.class.getName();
	
	/**
	 * Indicate the type of this action.
	 * It must be one of {@link #ACTION_TYPE_SMS_REPLY_SINGLE},
	 * {@link #ACTION_TYPE_SMS_REPLY_MESSAGE_BE_SENT} or {@link #ACTION_TYPE_SMS_REPLY_RECHECK}.
	 */
	public static final String ARGUMENTS_ACTION_TYPE = "arguments_action_type";
	/**
	 * If need to show the {@link android.app.Notification} to status bar.
	 * It must be true or false.
	 */
	public static final String ARGUMENTS_SHOW_NOTIFICATION_ON_STATUS_BAR = "arguments_show_notification_on_status_bar";
	/**
	 * If true, no {@link SmsReplyScheduleNotifyNotificationInentService} will be triggered.
	 */
	public static final String ARGUMENTS_SHOULD_NOT_CALL_BACK_TO_SCHEDULE_NOTIFY_NOTIFICATION_INTENT_SERVICE = "arguments_should_not_call_back_to_schedule_notify_notification_intent_service";
	
    /**
     * Set only by sendSmsReplyScheduleNotifyService, carrying the row's _id to the schedule
     * service.
     */
    public static final String ARGUMENTS_SMS_REPLY_ID = "arguments_sms_reply_id";
	/**
	 * Read here only for the message-sent type, as the notification title and the first format
	 * argument.
	 */
	public static final String ARGUMENTS_SMS_DESTINATION_ADDRESS = "arguments_sms_destination_address";
	public static final String ARGUMENTS_SMS_MESSAGE = "arguments_sms_message";
	public static final String ARGUMENTS_SMS_REPLY_ACTIVATED = "arguments_sms_reply_activated";
	
	/**
	 * Action type for {@link android.app.Notification} only without any SMS message.
	 */
	public static final int ACTION_TYPE_SMS_REPLY_SINGLE = 0x80;
	/**
	 * Action type for {@link android.app.Notification} after SMS message has been sent.
	 */
	public static final int ACTION_TYPE_SMS_REPLY_MESSAGE_BE_SENT = 0x81;
	/**
	 * Action type for re-check {@link android.app.Notification}.
	 * It will check all {@link org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract.SmsReplies}
	 * and then check if their date-time mode will active {@link android.app.Notification} or not.
	 * This will check if {@link android.app.Notification} will disappear after some periods or repeatly show.
	 */
	public static final int ACTION_TYPE_SMS_REPLY_RECHECK = 0x82;
	
	/**
	 * Notification id for showing {@link android.app.Notification} in SMS reply service.
	 */
	private static final int NOTIFICATION_ID_SMS_AUTO_REPLY = 0x4001;
	/**
	 * Notification id for showing {@link android.app.Notification} when SMS message be sent in SMS reply service.
	 */
	public static final int NOTIFICATION_ID_SMS_AUTO_REPLY_SEND_MESSAGE = 0x4002;
	/**
	 * Notification tag for showing {@link android.app.Notification} in SMS reply service,
	 * this tag will work together with {@link #NOTIFICATION_ID_SMS_AUTO_REPLY}.
	 */
	private static final String NOTIFICATION_TAG_AUTO_REPLY = "notification_tag_auto_reply";
	/**
	 * Notification tag for showing {@link android.app.Notification} when SMS message be sent in SMS reply service,
	 * this tag will work together with {@link #NOTIFICATION_ID_SMS_AUTO_REPLY_SEND_MESSAGE}.
	 */
	public static final String NOTIFICATION_TAG_AUTO_REPLY_SEND_MESSAGE = "notification_tag_auto_reply_send_message";
	

	/**
	 * IntentService uses the class name given here to name its worker thread.
	 */
	public SmsReplyNotificationIntentService()
	{
		super(SmsReplyNotificationIntentService.class.getName());
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		Log.d(LOG_TAG, "SmsReplyNotificationIntentService create.");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// A missing extra yields 0, which lies below 0x80, so it is logged here and later ends in
		// the switch default.
		final int actionType = intent.getIntExtra(ARGUMENTS_ACTION_TYPE, 0);
		// The range check only logs; the switch below is what actually stops on an unknown type,
		// before any preference, notification or ringer change.
		if (actionType < ACTION_TYPE_SMS_REPLY_SINGLE
				|| actionType > ACTION_TYPE_SMS_REPLY_RECHECK)
		{
			Log.e(LOG_TAG, "SmsReplyNotificationIntentService Action Type error! Action Type is: " + actionType);
		}
		Log.i(LOG_TAG, "Action Type is: " + actionType);

		final SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to true, so the notification is posted until the user turns this preference
		// off.
		final boolean shouldShowNotificationOnStatusBar = sharedPreferences
				.getBoolean(getString(R.string.preference_sms_reply_show_notification), true);

		boolean shouldShowNotification = false;
		boolean shouldTurnRingerModeSilent = false;
		// When true, rows are still evaluated but no schedule service is started for them.
		final boolean shouldNotCallScheduleNotificationIntentService = intent
				.getBooleanExtra(ARGUMENTS_SHOULD_NOT_CALL_BACK_TO_SCHEDULE_NOTIFY_NOTIFICATION_INTENT_SERVICE
						, false);

		final NotificationManager notificationManager = ((NotificationManager)getSystemService(NOTIFICATION_SERVICE));

		final Notification.Builder notificationBuilder;

		// Deal with Notification on Status Bar
		final TaskStackBuilder stackBuilder = TaskStackBuilder
				.create(this);
		// Opening the notification launches MainActivity with the extra that selects the SMS reply
		// drawer item.
		final Intent resultIntent = new Intent(this, MainActivity.class);
		{
			final Bundle arguments = new Bundle();
			arguments.putInt("arguments_drawer_select_item", MainActivity.DRAWER_SELECT_SMS_REPLY);
			resultIntent.putExtras(arguments);
		}
		stackBuilder.addNextIntent(resultIntent);

		// Request code 0 with FLAG_UPDATE_CURRENT means every pass reuses one PendingIntent and
		// refreshes its extras, not a new one per notification.
		final PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0
				, PendingIntent.FLAG_UPDATE_CURRENT);
		// Ongoing by default for the lasting notification; the message-sent branch overrides
		// title, style and ongoing.
		notificationBuilder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.sms_reply_notification_icon)
				.setContentTitle(getString(R.string.sms_reply_notification_content_title))
				.setOngoing(true)
				.setContentIntent(resultPendingIntent);

		CharSequence contentText = null;

		switch (actionType)
		{
		case ACTION_TYPE_SMS_REPLY_SINGLE:
		case ACTION_TYPE_SMS_REPLY_RECHECK:

			Cursor smsReplyCursor = null;

			try
			{
				// Only rows with is_activated equal to 1 are read, sorted by activation time
				// newest first; the last argument is a null cancellation signal.
				smsReplyCursor = getContentResolver()
						.query(
								SmsReplyContract.SmsReplies.CONTENT_URI
								, null
								, "is_activated = ? "
								, new String[]{String.valueOf(1)}
								, "activation_date_time DESC"
								, null);
				if (smsReplyCursor != null)
				{
					// On an empty cursor moveToFirst fails and isAfterLast is true, so the loop is
					// skipped and both flags stay false, which cancels the notification and
					// restores the ringer below.
					smsReplyCursor.moveToFirst();
					while(!smsReplyCursor.isAfterLast())
					{
						final long smsReplyId = smsReplyCursor
								.getLong(smsReplyCursor
										.getColumnIndex("_id"));

						// One in-schedule row is enough to show the notification; later rows
						// cannot turn it back off.
						final boolean isInSchedule = SmsReplyNotificationIntentService.this
								.checkShouldShowNotification(smsReplyCursor);
						if (isInSchedule)
						{
							shouldShowNotification = true;
						}

						// Only a row that is inside its own schedule is tested for the silent flag,
						// until one sets it.
						if (isInSchedule && !shouldTurnRingerModeSilent)
						{
							if (checkShouldTurnRingerModeSilentOn(smsReplyCursor))
							{
								shouldTurnRingerModeSilent = true;
							}
						}

						if (!shouldNotCallScheduleNotificationIntentService)
						{
							// Every activated row gets a schedule service start, whether or not it
							// is currently in schedule.
							sendSmsReplyScheduleNotifyService(smsReplyId);
						}

						smsReplyCursor.moveToNext();
					}
				}
			}
			catch (Throwable t)
			{
				// Any failure, such as a missing column, ends the loop early; flags set by rows
				// already read still drive the notification and ringer steps.
				Log.e(LOG_TAG, "Unknown Error!", t);
			}
			finally
			{
				// The cursor is closed even after a failure, and a close error is only logged so
				// it cannot escape the service.
				if (smsReplyCursor != null)
				{
					try
					{
						smsReplyCursor.close();
					}
					catch (Throwable t)
					{
						Log.e(LOG_TAG, "Fail to close cursor for querying SmsReply", t);
					}
				}
			}

			if (shouldShowNotification)
			{
				contentText = getString(R.string.sms_reply_notification_content_text_available);
			}

			break;

		case ACTION_TYPE_SMS_REPLY_MESSAGE_BE_SENT:

			// A sent message always shows, so the following if always runs.
			shouldShowNotification = true;

			if (shouldShowNotification)
			{
				final Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
				final String message = intent.getStringExtra(ARGUMENTS_SMS_MESSAGE);
				final String destinationAddress = intent.getStringExtra(ARGUMENTS_SMS_DESTINATION_ADDRESS);
				// The format string receives the destination first and the message second; the
				// result is rendered from HTML and reused as the expanded big text.
				contentText = Html.fromHtml(String.format(
						getString(R.string.sms_reply_notification_ticker_text_message_has_been_sent)
						, destinationAddress, message));
				bigTextStyle.setBigContentTitle(destinationAddress);
				bigTextStyle.bigText(contentText);
				notificationBuilder.setTicker(Html.fromHtml(String.format(
						getString(R.string.sms_reply_notification_ticker_text_message_has_been_sent)
						, destinationAddress, message)));
				notificationBuilder.setContentTitle(destinationAddress);
				notificationBuilder.setStyle(bigTextStyle);
				// Lets the user swipe this notification away, unlike the lasting one.
				notificationBuilder.setOngoing(false);
			}

			break;

		default:
			Log.e(LOG_TAG, "ActionType not mtach. actionType: " + actionType);
			
			return;
		}


		// A shown notification stores the current time; otherwise the lasting notification is
		// cancelled and Long.MIN_VALUE is stored. The message-sent type always takes the first
		// branch.
		if (shouldShowNotification)
		{
			sharedPreferences.edit()
					.putLong("lastMissedCallTime"
							, System.currentTimeMillis()).commit();
		}
		else
		{
			// Cancel Notification
			notificationManager.cancel(NOTIFICATION_TAG_AUTO_REPLY
					, NOTIFICATION_ID_SMS_AUTO_REPLY);
			// Reset last missed call time in shared preferences.
			sharedPreferences.edit()
					.putLong("lastMissedCallTime"
							, Long.MIN_VALUE).commit();
		} 

		// With the preference off, the lasting notification is cancelled even when a row is in
		// schedule, while the ringer handling below still runs. The sent-message notification is
		// never cancelled here.
		if (shouldShowNotificationOnStatusBar)
		{
			if (shouldShowNotification)
			{
				notificationBuilder.setContentText(contentText);

				final Notification notification = notificationBuilder
						.build();
				// The single and recheck action types post the lasting notification; a sent
				// message gets its own one, which the user can clear.
				if (actionType != ACTION_TYPE_SMS_REPLY_MESSAGE_BE_SENT)
				{
					// Assigning makes FLAG_NO_CLEAR the notification's only flag, so a clear-all
					// does not remove it.
					notification.flags = Notification.FLAG_NO_CLEAR;
					// Add notification to status bar.
					notificationManager
							.notify(NOTIFICATION_TAG_AUTO_REPLY
									, NOTIFICATION_ID_SMS_AUTO_REPLY
									, notification);
				}
				else
				{
					// A separate tag and id keep the sent-message notification from replacing the
					// lasting one.
					notificationManager
							.notify(NOTIFICATION_TAG_AUTO_REPLY_SEND_MESSAGE
									, NOTIFICATION_ID_SMS_AUTO_REPLY_SEND_MESSAGE
									, notification);
				}
			}
			else
			{
				// Remove notification in status bar.
				notificationManager.cancel(NOTIFICATION_TAG_AUTO_REPLY
						, NOTIFICATION_ID_SMS_AUTO_REPLY);
			}
		}
		else
		{
			// Remove notification in status bar.
			notificationManager.cancel(NOTIFICATION_TAG_AUTO_REPLY
					, NOTIFICATION_ID_SMS_AUTO_REPLY);
		}

		final AudioManager audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		final String originalRingerModeKey = getString(R.string.preference_sms_reply_original_ringer_mode);
		// The original mode is saved only when no saved key exists, so a repeated recheck while
		// already silent cannot overwrite it with the silent mode. For example, normal ringer and
		// one in-schedule silent row: normal is saved and silent set; a later pass with no such
		// row restores normal and removes the key.
		if (shouldTurnRingerModeSilent)
		{
			if (!sharedPreferences.contains(originalRingerModeKey))
			{
				sharedPreferences
						.edit()
						.putInt(originalRingerModeKey, audioManager.getRingerMode())
						.commit();
				
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			}
		}
		else if (actionType != ACTION_TYPE_SMS_REPLY_MESSAGE_BE_SENT)
		{
			// The saved key marks that this service changed the ringer; without it the user's
			// current mode is left alone. The message-sent type never restores, because it never
			// sets the silent flag.
			if (sharedPreferences.contains(originalRingerModeKey))
			{
				final int originalRingerMode = sharedPreferences
						.getInt(originalRingerModeKey, AudioManager.RINGER_MODE_NORMAL);
				audioManager.setRingerMode(originalRingerMode);
				sharedPreferences.edit().remove(originalRingerModeKey).commit();
			}
		}
	}

	/**
	 * Returns whether the cursor's current row is inside its time window now, by the row's mode
	 * type: always, a fixed period, a duration after activation, or a repeating daily window with
	 * optional weekdays.
	 */
	private boolean checkShouldShowNotification(Cursor smsReplyCursor)
	{
		boolean shouldShowNotification = false;

		final int replyDateTimeModeType = smsReplyCursor
				.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_type"));

		final long currentTimeInMilliSeconds = System.currentTimeMillis();

		// The always mode shows the notification whenever the row is activated. An unknown mode type
		// is logged and counts as not shown.
		if (replyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_ALWAYS_TYPE)
		{
			shouldShowNotification = true;
		}
		else if (replyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_PERIOD_TYPE)
		{
			final long startDateTime = smsReplyCursor
					.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_start_date_time"));
			final long endDateTime = smsReplyCursor
					.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_end_date_time"));

			// Half-open window: with start 1000 and end 2000, the time 1000 shows and 2000 does
			// not.
			if (currentTimeInMilliSeconds >= startDateTime
					&& currentTimeInMilliSeconds < endDateTime)
			{
				shouldShowNotification = true;
			}
		}
		else if (replyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE)
		{
			final long activationDateTime = smsReplyCursor
					.getLong(smsReplyCursor.getColumnIndex("activation_date_time"));
			final long disableDisplayAfterMilliseconds = smsReplyCursor
					.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds"));

			// Shows from activation until just before activation plus the duration; activation at
			// 10:00 with 30 minutes shows until 10:29:59.999.
			if (currentTimeInMilliSeconds >= activationDateTime
					&& currentTimeInMilliSeconds < activationDateTime + disableDisplayAfterMilliseconds)
			{
				shouldShowNotification = true;
			}
		}
		else if (replyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_REPEAT_TYPE)
		{
			// Now time.
			final Calendar currentCalendar = Calendar.getInstance();
			int currentHour = currentCalendar.get(Calendar.HOUR_OF_DAY);
			final int currentMinute = currentCalendar.get(Calendar.MINUTE);
			
			// Start time.
			final Calendar startCalendar = Calendar.getInstance();
			// Only the hour and minute of the stored start and end timestamps matter below; their
			// dates are used solely in the next comparison.
			final long startCalendarTimeInMillis = smsReplyCursor.getLong(smsReplyCursor
					.getColumnIndex("reply_date_time_mode_repeat_start_time"));
			startCalendar.setTimeInMillis(startCalendarTimeInMillis);
			
			// End time.
			final Calendar endCalendar = Calendar.getInstance();
			final long endCalendarTimeInMillis = smsReplyCursor
					.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_repeat_end_time"));
			endCalendar.setTimeInMillis(endCalendarTimeInMillis);
			
			// Make sure End time after Start time.
			// In case of Start time 19:45 and End time 01:45.
			if (endCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis())
			{
				endCalendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			int startHour = startCalendar.get(Calendar.HOUR_OF_DAY);
			int startMinute = startCalendar.get(Calendar.MINUTE);
			int endHour = endCalendar.get(Calendar.HOUR_OF_DAY);
			int endMinute = endCalendar.get(Calendar.MINUTE);

			// Move endHour to the next day
			// in case of Start time 19:45 and End time 01:45.
			if (startHour * 60 + startMinute >= endHour * 60 + endMinute)
			{
				endHour += 24;
			}
			// After midnight, before the end of a window that began the evening before.
			if ((currentHour + 24) * 60 + currentMinute < endHour * 60 + endMinute)
			{
				currentHour += 24;
			}
			
			// Check time.
			if (currentHour * 60 + currentMinute >= startHour * 60 + startMinute
					&& currentHour * 60 + currentMinute < endHour * 60 + endMinute)
			{
				shouldShowNotification = true;
			}
			
			// A weekday is enabled only when its column holds exactly 1.
			final boolean enableSunday = (smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_sunday_enable")) == 1);
			final boolean enableMonday = (smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_monday_enable")) == 1);
			final boolean enableTuesday = (smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_tuesday_enable")) == 1);
			final boolean enableWednesday = (smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_iswednesday_enable")) == 1);
			final boolean enableThursday = (smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_thursday_enable")) == 1);
			final boolean enableFriday = (smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_friday_enable")) == 1);
			final boolean enableSaturday = (smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_saturday_enable")) == 1);
			
			// Check day of week.
			if ((enableSunday
					|| enableMonday
					|| enableTuesday
					|| enableWednesday
					|| enableThursday
					|| enableFriday
					|| enableSaturday)
					&& shouldShowNotification)
			{
				// The weekday is today's, so the after-midnight part of an overnight window is
				// judged by the new day, not the day the window began.
				final int dayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
				switch(dayOfWeek)
				{
				case Calendar.SUNDAY:
					if (!enableSunday)
					{
						shouldShowNotification = false;
					}
					break;
				case Calendar.MONDAY:
					if (!enableMonday)
					{
						shouldShowNotification = false;
					}
					break;
				case Calendar.TUESDAY:
					if (!enableTuesday)
					{
						shouldShowNotification = false;
					}
					break;
				case Calendar.WEDNESDAY:
					if (!enableWednesday)
					{
						shouldShowNotification = false;
					}
					break;
				case Calendar.THURSDAY:
					if (!enableThursday)
					{
						shouldShowNotification = false;
					}
					break;
				case Calendar.FRIDAY:
					if (!enableFriday)
					{
						shouldShowNotification = false;
					}
					break;
				case Calendar.SATURDAY:
					if (!enableSaturday)
					{
						shouldShowNotification = false;
					}
					break;
				// Calendar reports only the seven constants above, so this case treats anything
				// else as not shown.
				default:
					Log.e(LOG_TAG, "dayOfWeek: " + dayOfWeek + " is incorrect! Seriously Error!");
					shouldShowNotification = false;
					break;
				}
			}
		}
		else
		{
			// An unrecognised mode type leaves the result false.
			Log.e(LOG_TAG, "Something wrong on reply date time mode! reply_date_time_mode_type: " + replyDateTimeModeType);
		}

		return shouldShowNotification;
	}
	
	/**
	 * Only the value 1 enables silencing. getColumnIndexOrThrow throws if the column is absent,
	 * which the caller's catch turns into the end of the row loop.
	 */
	private boolean checkShouldTurnRingerModeSilentOn(Cursor smsReplyCursor)
	{
		final int enableRingerModeSilent = smsReplyCursor
				.getInt(smsReplyCursor.getColumnIndexOrThrow("enable_ringer_mode_silent"));
		if (1 == enableRingerModeSilent)
		{
			return true;
		}
		
		return false;
	}
	
	/**
	 * Starts the schedule service for one row with the recheck type and that row's id;
	 * startService only queues the intent and returns at once.
	 */
	private void sendSmsReplyScheduleNotifyService(long smsReplyId)
	{
		final Intent scheduleNotifyNotificationServiceIntent = new Intent(this, SmsReplyScheduleNotifyNotificationInentService.class);
		final Bundle argumentsForSchedule = new Bundle();
		argumentsForSchedule.putInt(ARGUMENTS_ACTION_TYPE, ACTION_TYPE_SMS_REPLY_RECHECK);
		argumentsForSchedule.putLong(ARGUMENTS_SMS_REPLY_ID, smsReplyId);
		scheduleNotifyNotificationServiceIntent.putExtras(argumentsForSchedule);
		startService(scheduleNotifyNotificationServiceIntent);
		Log.d(LOG_TAG, "Start SmsReplyScheduleNotifyNotificationInentService!");
	}

	/**
	 * IntentService stops itself once its queue of intents is drained, so this runs after the last
	 * pending intent is handled.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(LOG_TAG, "SmsReplyNotificationIntentService destory.");
	}
}
