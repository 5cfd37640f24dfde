/*
 * On each phone-state broadcast, builds a fresh ReplyPhoneStateListener for the receiving context
 * and passes it to the system TelephonyManager, so call-state handling lives in that listener
 * rather than here.
 */
package org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.ixbevia.phoneUtility.sms.reply.telephony.ReplyPhoneStateListener;

public class PhoneStateBroadcastReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = PhoneStateBroadcastReceiver.class.getName();

	@Override
	public void onReceive ( Context context, Intent intent )
	{
		Log.d(LOG_TAG, "Receive phone status change.");

		TelephonyManager telephonyManager =
				(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// A new listener object is made for each broadcast; no listener is kept between calls.
		ReplyPhoneStateListener replyPhoneStateListener = new ReplyPhoneStateListener(context);
		telephonyManager.listen(replyPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		telephonyManager.listen(replyPhoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

}
