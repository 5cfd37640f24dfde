package org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.activity.RingtoneChangeActivity;

/**
 * On a ringer change, waits one second and then opens RingtoneChangeActivity if an original ringer
 * mode is stored and the mode is not RINGER_MODE_SILENT.
 */
public class RingtoneChangeBroadcastReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = RingtoneChangeBroadcastReceiver.class.getName();

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Runs on a separate thread so the one-second sleep does not block onReceive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/*
				 *  Wait 1000 milliseconds before checking the ringer mode.
				 */
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interruptedException) {
					Log.e(LOG_TAG, "Sleep 1000 milliseconds Fail!", interruptedException);
				}
				
				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
				String originalRingtoneKey = context.getString(R.string.preference_sms_reply_original_ringer_mode);
				
				AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
				
				// Mode 0 equals AudioManager.RINGER_MODE_SILENT, so a silent ringer never opens
				// the dialog.
				if (sharedPreferences.contains(originalRingtoneKey) && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
					Intent dialogIntent = new Intent(context, RingtoneChangeActivity.class);
					dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // required to start an activity from a non-activity context.
					context.startActivity(dialogIntent);
				}
			}
		}).start();
	} // end of onReceive()
}
