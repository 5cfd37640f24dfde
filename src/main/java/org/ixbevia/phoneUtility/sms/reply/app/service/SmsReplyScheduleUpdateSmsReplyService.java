/*
 * Turns off one SMS reply, named by the id extra, through SmsReplyService; it is the target of the
 * end-of-window alarms set by SmsReplyScheduleNotifyNotificationInentService. A partial wake lock
 * taken in onCreate keeps the CPU running while queued intents are handled and is released in
 * onDestroy.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;

public class SmsReplyScheduleUpdateSmsReplyService extends IntentService {

	public static final String INTENT_ACTION_SCHEDULE_UPDATE_NOTIFICATION = "org.ixbevia.phoneUtility.intent.action.SCHEDULE_UPDATE_NOTIFICATION";

	public static final String ARGUMENTS_SMS_REPLY_ID = "arguments_sms_reply_id";

	private static final String TAG = SmsReplyScheduleUpdateSmsReplyService.class
			.getName();
	private static final String LOG_TAG = SmsReplyScheduleUpdateSmsReplyService.class
	.getName();

	private SmsReplyService smsReplyService = null;

	private PowerManager.WakeLock wakeLock = null;

	public SmsReplyScheduleUpdateSmsReplyService() {
		super(SmsReplyScheduleUpdateSmsReplyService.class.getName());
	}

	@Override
	public void onCreate() {
		super.onCreate();

		smsReplyService = new SmsReplyService(this);
		// Require wake lock to keep cpu running.
		PowerManager wakeLockManager = (PowerManager) getSystemService(POWER_SERVICE);
		wakeLock = wakeLockManager.newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// Acquired once per service instance, so it covers every intent handled before the service
		// stops.
		wakeLock.acquire();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		smsReplyService = null;

		// The lock is released only if still held, and the field is cleared only in that case.
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		long smsReplyId = intent.getLongExtra(ARGUMENTS_SMS_REPLY_ID, 0);
		// An id of 0 means the extra was absent, since 0 is the getLongExtra default.
		if (smsReplyId != 0) {
			smsReplyService.turnOffSmsReply(smsReplyId);
		} else {
			Log.e(LOG_TAG, "Sms Reply Id is 0!");
		}
	}
}
