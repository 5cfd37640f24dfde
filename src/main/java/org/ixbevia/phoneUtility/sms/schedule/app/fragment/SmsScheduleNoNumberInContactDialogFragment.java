/*
 * Builds a message-only AlertDialog whose OK button has a null listener, so clicking it only
 * dismisses. It never refers to the host activity, so any activity can show it.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;

/**
 * Tells the user that the picked contact or contact group gave no phone number. OK only closes
 * the dialog, so the host needs no callback.
 */
public class SmsScheduleNoNumberInContactDialogFragment extends DialogFragment {

	/**
	 * Fully qualified class name, usable as the fragment tag.
	 */
	public static final String TAG = SmsScheduleNoNumberInContactDialogFragment.class.getName();

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.sms_schedule_no_phone_number_in_this_contact)
		.setPositiveButton(android.R.string.ok, null);

		return builder.create();
	}

}
