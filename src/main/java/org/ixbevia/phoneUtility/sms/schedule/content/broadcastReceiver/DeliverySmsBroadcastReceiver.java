/*
 * Logs the delivery report of a scheduled SMS. For the delivery action it logs the result code the
 * sender set and adds a note for OK or canceled.
 */
package org.ixbevia.phoneUtility.sms.schedule.content.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeliverySmsBroadcastReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = DeliverySmsBroadcastReceiver.class
			.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		if ("org.ixbevia.phoneUtility.intent.action.SMS_SCHEDULE_DELIVERY_SMS"
				.equals(intent.getAction())) {
			int resultCode = getResultCode();

			Log.d(LOG_TAG, "result code : " + resultCode);

			// Other codes are logged only as numbers, and nothing is stored.
			switch (resultCode) {

			// result OK!
			case Activity.RESULT_OK:
				Log.d(LOG_TAG, "Delivery OK!");
				break;

			// delivery is cancel
			case Activity.RESULT_CANCELED:
				Log.d(LOG_TAG, "Delivery Cancel!");
				break;
			}
		}
	}
}
