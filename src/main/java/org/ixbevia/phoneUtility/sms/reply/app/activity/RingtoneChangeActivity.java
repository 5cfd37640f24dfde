/*
 * Shows a confirm dialog while the activity is in the foreground, and closes the activity when the
 * dialog goes away. onResume shows the fragment and onPause dismisses it. Confirming saves the
 * current ringer mode under a preference key and switches the phone to silent. Declining,
 * cancelling or dismissing removes that key instead. A positive-click flag guards the removal,
 * because onDismiss still runs after a confirmed click.
 */
package org.ixbevia.phoneUtility.sms.reply.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;

import org.ixbevia.phoneUtility.R;

public class RingtoneChangeActivity extends Activity {
	public static final String TAG = RingtoneChangeActivity.class.getName();

	private RingtoneChangeDialogFragment ringtoneChangeDialogFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ringtoneChangeDialogFragment = new RingtoneChangeDialogFragment();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ringtoneChangeDialogFragment = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here triggers onDismiss, which clears the key unless the user confirmed and
		// then finishes the activity, so leaving the screen counts as declining.
		ringtoneChangeDialogFragment.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ringtoneChangeDialogFragment.show(getFragmentManager(), ringtoneChangeDialogFragment.TAG);
	}

	/**
	 * A non-static inner class, so it can call the enclosing activity's getApplicationContext,
	 * getSystemService and finish.
	 */
	private class RingtoneChangeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
		public final String TAG = RingtoneChangeDialogFragment.class.getName();
		private boolean clickPositiveButton = false;

		public RingtoneChangeDialogFragment() {
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.sms_reply_title).setMessage(R.string.sms_reply_ring_tone_change_dialog_body)
					.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, this);
			return builder.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == Dialog.BUTTON_POSITIVE) {
				// Switch the silent mode on.
				SharedPreferences smsReplySharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String originalSmsReplyRingKey = getApplicationContext().getString(
						R.string.preference_sms_reply_original_ringer_mode);
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// The prior mode, for example RINGER_MODE_NORMAL, is committed to preferences
				// before it is overwritten with RINGER_MODE_SILENT on the next line.
				smsReplySharedPreferences.edit().putInt(originalSmsReplyRingKey, audioManager.getRingerMode()).commit();
				audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);

				// Without this flag, the onDismiss that follows the click would remove the ringer
				// mode that was just saved.
				clickPositiveButton = true;
			} else {
				// Remove the flag from preference.
				this.removePreference();
			}
			// The RingtoneChangeActivity should be closed.
			RingtoneChangeActivity.this.finish();
		}

		/**
		 * @see {@link DialogFragment#onCancel(DialogInterface)}
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			super.onCancel(dialog);
			// Remove the flag from preference.
			this.removePreference();
			// The RingtoneChangeActivity should be closed.
			RingtoneChangeActivity.this.finish();
		}

		/**
		 * @see {@link DialogFragment#onDismiss(DialogInterface)}
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			// Remove the flag from preference.
			this.removePreference();
			// The RingtoneChangeActivity should be closed.
			RingtoneChangeActivity.this.finish();
		}

		/**
		 * Trace: a negative click calls this with the flag false and removes the key; the
		 * onDismiss that follows calls it again, which is a second remove of a key already gone.
		 * After a positive click, both later calls see true and keep the stored mode.
		 */
		private void removePreference() {
			// Remove the flag from preference.
			if (clickPositiveButton == false) {
				SharedPreferences smsReplySharedPreferences = PreferenceManager
						.getDefaultSharedPreferences(getApplicationContext());
				String originalSmsReplyRingKey = getApplicationContext().getString(
						R.string.preference_sms_reply_original_ringer_mode);
				smsReplySharedPreferences.edit().remove(originalSmsReplyRingKey).commit();
			}
		}
	}
}
