/*
 * Logs the delivery report for a sent SMS by reading the result code set by the broadcast sender.
 * It names success or cancellation in a debug line; any other code is logged only as a number.
 */
package org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeliverySmsBroadcastReceiver extends BroadcastReceiver
{
    private static final String LOG_TAG = DeliverySmsBroadcastReceiver.class.getName();

	@Override
	public void onReceive ( Context context, Intent intent )
	{
		int result = getResultCode();
		Log.d(LOG_TAG, "result code : " + result);
		switch (result) {
		case Activity.RESULT_OK:
			Log.d(LOG_TAG, "Delivery OK!");
			break;
		case Activity.RESULT_CANCELED:
			Log.d(LOG_TAG, "Delivery Cancel!");
			break;
		default:
			break;
		}
	}
}
