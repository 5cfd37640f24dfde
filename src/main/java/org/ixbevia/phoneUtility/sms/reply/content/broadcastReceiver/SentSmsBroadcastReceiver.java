/*
 * Handles the sent-status broadcast for an outgoing reply SMS. The intent's data URI points at a
 * reply history row, which a background thread updates with the raw result code. Only a successful
 * send also asks the notification service to report the sent text and destination, read from the
 * intent extras.
 */
package org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;

import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyNotificationIntentService;

public class SentSmsBroadcastReceiver extends BroadcastReceiver
{
    /**
     * Extra keys the sender must put on the sent-status intent; onReceive reads the text and
     * destination keys.
     */
    public static final String ARGUMENTS_SMS_TEXT = "intentSmsText";
    public static final String ARGUMENTS_DESTINATION_ADDRESS = "intentSmsDestinationAddress";
    public static final String ARGUMENTS_SOURCE_FROM_TYPE = "sourceFromType";
    public static final String ARGUMENTS_ACTIVATION_RECORD_ID = "activationRecordId";

    private static final String LOG_TAG = SentSmsBroadcastReceiver.class.getName();
	
	/**
	 * 取得簡訊發送結果，並更新回覆紀錄的狀態
	 */
	@Override
	public void onReceive ( Context context, Intent intent )
	{
		int result = getResultCode();
		Log.d(LOG_TAG, "result code : " + result);
		
		// May be null; then no history row is updated, but a success notification still goes out.
		Uri data = intent.getData();
		
		String intentSmsDestinationAddress = intent.getStringExtra(ARGUMENTS_DESTINATION_ADDRESS);
		String intentSmsText = intent.getStringExtra(ARGUMENTS_SMS_TEXT);
		
		// The status write runs off the main thread and starts before the switch, so it happens
		// for every result code, failures included; for example, a success stores
		// Activity.RESULT_OK, which is -1.
		UpdateReplyHistoryThread updateReplyHistoryThread =
				new UpdateReplyHistoryThread(context, data, result);
		updateReplyHistoryThread.start();
		
		switch (result) {
		// Only a successful send starts the notification service, with
		// ACTION_TYPE_SMS_REPLY_MESSAGE_BE_SENT and the text and address from the intent extras.
		// Failures are only logged.
		case Activity.RESULT_OK:
			Intent updateNotificationServiceIntent = new Intent(
					context, SmsReplyNotificationIntentService.class);
			Bundle bundle = new Bundle();
			bundle.putInt("arguments_action_type",
					SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_MESSAGE_BE_SENT);
			bundle.putString("arguments_sms_message", 
					intentSmsText);
			bundle.putString("arguments_sms_destination_address",
					intentSmsDestinationAddress);
			updateNotificationServiceIntent.putExtras(bundle);
			context.startService(updateNotificationServiceIntent);
			Log.d(LOG_TAG, "Start SmsReplyNotificationIntentService!");
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			Log.d(LOG_TAG, "Generic Fail!");
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			Log.d(LOG_TAG, "Radio Off!");
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			Log.d(LOG_TAG, "PDU Error!");
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			Log.d(LOG_TAG, "No SMS Service");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Non-static inner thread that carries the context, target URI and result code into run. It
	 * writes reply_status through the ContentResolver with no selection, so the URI alone picks
	 * the rows.
	 */
	private class UpdateReplyHistoryThread extends Thread
	{
		private Context context;
		private Uri uri;
		private int resultCode;
		
		public UpdateReplyHistoryThread(Context context, Uri uri, int resultCode)
		{
			this.context = context;
			this.uri = uri;
			this.resultCode = resultCode;
		}
		
		@Override
		public void run() {
			if (this.uri != null) {
				ContentValues replyHistoryContentValues = new ContentValues();
				replyHistoryContentValues.put("reply_status", this.resultCode);
				this.context.getContentResolver().update(uri, replyHistoryContentValues, null, null);
			}
		}
	}
}
