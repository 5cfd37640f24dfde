/*
 * Records the outcome of sending a scheduled SMS. For the sent action, it reads the result code
 * and the intent's data URI and starts a thread that writes the code into the sending_status
 * column of that URI. It then logs a message for Activity.RESULT_OK and the four SmsManager error
 * codes handled below. Other codes are logged only as numbers.
 */
package org.ixbevia.phoneUtility.sms.schedule.content.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

public class SentSmsBroadcastReceiver extends BroadcastReceiver {

	public static final String ARGUMENTS_DESTINATION_ADDRESS = "arguments_destination_address";
	public static final String ARGUMENTS_SENDING_RECORD_ID = "arguments_sending_record_id";

	private static final String LOG_TAG = SentSmsBroadcastReceiver.class
			.getName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("org.ixbevia.phoneUtility.intent.action.SMS_SCHEDULE_SENT_SMS"
				.equals(intent.getAction())) {
			int resultCode = getResultCode();

			Log.d(LOG_TAG, "result code : " + resultCode);

			// This URI names the row that receives the status, and a null URI skips the write.
			Uri uri = intent.getData();

			// The content resolver update runs on its own thread rather than on the thread that
			// runs onReceive.
			WriteReplyHistoryThread writeReplyHistoryThread = new WriteReplyHistoryThread(
					context, uri, resultCode);
			writeReplyHistoryThread.start();

			switch (resultCode) {

			// result OK!
			case Activity.RESULT_OK:
				Log.d(LOG_TAG, "Send Success.");
				break;

			// send error
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				Log.d(LOG_TAG, "Generic Fail!");
				break;

			// radio is off
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				Log.d(LOG_TAG, "Radio Off!");
				break;

			// PDU error
			case SmsManager.RESULT_ERROR_NULL_PDU:
				Log.d(LOG_TAG, "PDU Error!");
				break;

			// no SMS service
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				Log.d(LOG_TAG, "No SMS Service");
				break;
			}
		}
	}

	/**
	 * The context, URI and status are fixed at construction, and each broadcast starts a separate
	 * thread.
	 */
	private class WriteReplyHistoryThread extends Thread {
		private Context context;
		private Uri uri;
		private int sendingStatus;

		public WriteReplyHistoryThread(Context context, Uri uri,
				int sendingStatus) {
			this.context = context;
			this.uri = uri;
			this.sendingStatus = sendingStatus;
		}

		@Override
		public void run() {
			if (uri != null) {
				// The raw result code is stored, so a success is written as Activity.RESULT_OK,
				// which is -1, and a radio-off failure as 2.
				ContentValues scheduleSendingRecordRecipientContentValues = new ContentValues();
				scheduleSendingRecordRecipientContentValues.put(
						"sending_status",
						sendingStatus);

				// With no selection, the URI alone decides which rows are updated.
				context.getContentResolver().update(uri,
						scheduleSendingRecordRecipientContentValues, null,
						null);
			}
		}
	}
}
