/*
 * Watches call-state changes. When a call goes from ringing or off-hook to idle, it starts a
 * background thread that gathers missed-call numbers from the call log and passes them to
 * SmsReplyReplyService. The previous state is stored in default shared preferences under
 * PREFERENCE_OLDER_PHONE_STATE, so each callback compares against the state written by the
 * callback before it. The worker reads PREFERENCE_LAST_MISSED_CALL_TIME as the lower bound of its
 * call-log query and moves it forward after querying, so later runs skip calls logged before the
 * previous query.
 */
package org.ixbevia.phoneUtility.sms.reply.telephony;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyReplyService;

public class ReplyPhoneStateListener extends PhoneStateListener {

	public static final String PREFERENCE_OLDER_PHONE_STATE = "olderPhoneState";
	public static final String PREFERENCE_LAST_MISSED_CALL_TIME = "lastMissedCallTime";
	private static final String LOG_TAG = ReplyPhoneStateListener.class.getName();

	private Context context;

	public ReplyPhoneStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {

		boolean haveIncomingCall = false;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// -1 is used when nothing is stored yet; it matches none of the TelephonyManager states,
		// so the first callback never counts as a finished call.
		int olderPhoneState = sharedPreferences.getInt(PREFERENCE_OLDER_PHONE_STATE, -1);
		Log.d(LOG_TAG, "Old phone state: " + olderPhoneState);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The new state is committed before the switch so the next callback reads it as the older
		// state, even when this callback starts no worker.
		editor.putInt(PREFERENCE_OLDER_PHONE_STATE, state);
		editor.commit();
		Log.d(LOG_TAG, "Write phone state: " + state);

		// Only IDLE after RINGING (unanswered) or after OFFHOOK (a call ended) sets
		// haveIncomingCall; the OFFHOOK and RINGING cases do nothing beyond the state write above.
		switch (state) {
		// 在通话中，或者拨打电话中
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		// 没有通话状态或者已经挂断
		case TelephonyManager.CALL_STATE_IDLE:
			// 从等待接通电话状态变至没有通话状态，表示来电未接
			if (olderPhoneState == TelephonyManager.CALL_STATE_RINGING) {
				haveIncomingCall = true;
				break;
			}
			// 从通话状态变至没有通话状态，表示来电通话结束
			if (olderPhoneState == TelephonyManager.CALL_STATE_OFFHOOK) {
				haveIncomingCall = true;
			}
			break;
		// 响铃，电话进来时
		case TelephonyManager.CALL_STATE_RINGING:
			break;
		}

		if (haveIncomingCall) {
			// The wait and the query run off the callback thread, and each qualifying callback
			// starts its own thread.
			new Thread(new MissedCallNumberRunnable(context)).start();
		}
	}

	/**
	 * Starts the service with the collected number list, the numbers type and the time taken at
	 * the start of run, whether or not any numbers were found.
	 */
	private class MissedCallNumberRunnable implements Runnable {

		private Context context;

		public MissedCallNumberRunnable(Context context) {
			this.context = context;
		}

		@Override
		public void run() {

			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			long currentDateTime = System.currentTimeMillis();
			Intent replyMessageServiceIntent = new Intent(context, SmsReplyReplyService.class);
			long lastMissedCallTime = sharedPreferences.getLong(PREFERENCE_LAST_MISSED_CALL_TIME, Long.MIN_VALUE);
			List<String> incomingNumbers = new ArrayList<String>();
			Cursor incomingCursor = null;
			// Long.MIN_VALUE means no time is stored; in that case the call-log step is skipped
			// and an empty list is sent.
			if (lastMissedCallTime > Long.MIN_VALUE) {
				try {
					// 等待CallLog将记录存入数据库中
					Thread.sleep(4000);
					Log.i(LOG_TAG, "Sleep 4000 milliseconds in order to wait missed call data have been written to db.");
				} catch (Exception e) {
					Log.e(LOG_TAG, "Sleep 4000 milliseconds fail!", e);
				}
				try {
					incomingCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER },
							CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.DATE + " >= ? ",
							new String[] { String.valueOf(lastMissedCallTime) }, CallLog.Calls.DATE + " DESC");
					// The new bound is written before the rows are read, so it is stored even if
					// reading the cursor later throws.
					sharedPreferences.edit().putLong(PREFERENCE_LAST_MISSED_CALL_TIME, System.currentTimeMillis()).commit();
					if (incomingCursor.moveToFirst()) {
						do {
							String incomingNumber = incomingCursor.getString(incomingCursor.getColumnIndex(CallLog.Calls.NUMBER));
							// Null numbers are skipped and the rest are trimmed; repeated calls
							// from one caller stay as separate entries, newest first because of
							// the DATE DESC order.
							if (incomingNumber != null) {
								incomingNumbers.add(incomingNumber.trim());
							}
						} while (incomingCursor.moveToNext());
					}
				} catch (Throwable e) {
					Log.e(LOG_TAG, "Unknown Error!", e);
				} finally {
					if (incomingCursor != null) {
						try {
							incomingCursor.close();
						} catch (Throwable e) {
							Log.e(LOG_TAG, "Unable to close incoming cursor!", e);
						}
					}
				}
			}
			Bundle bundle = new Bundle();
			// The cast holds because incomingNumbers is created as an ArrayList above.
			bundle.putStringArrayList("arguments_incoming_numbers", (ArrayList<String>) incomingNumbers);
			// missed call numbers type
			bundle.putInt("numbersType", SmsReplyReplyService.NUMBERS_TYPE_PHONE);
			bundle.putLong("currentDateTimeInMilliseconds", currentDateTime);
			replyMessageServiceIntent.putExtras(bundle);
			context.startService(replyMessageServiceIntent);
		}
	}
}
