/*
 * List dialog of three tag choices. onAttach binds the host activity, a click on row 0, 1 or 2
 * calls the matching callback, and onDestroy drops the host. Picking a row closes the list;
 * dismissing with the back key calls nothing.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;

/**
 * List dialog for choosing which name tag to insert into the message. Each choice is forwarded to
 * one callback on the host activity.
 */
public class SmsScheduleChooseTagDialogFragment extends DialogFragment {

	/**
	 * Fully qualified class name, usable as the fragment tag when showing or finding this dialog.
	 */
	public static final String TAG = SmsScheduleChooseTagDialogFragment.class.getName();

	/**
	 * Implemented by the host activity. Each method carries no data, so which tag to insert is
	 * told only by which one is called.
	 */
	public interface SmsScheduleChooseTagDialogInterface {
		public void onChooseSmsScheduleChooseTagDialogName();
		public void onChooseSmsScheduleChooseTagDialogFirstName();
		public void onChooseSmsScheduleChooseTagDialogNickName();
	}

	/**
	 * The host as callback target, set in onAttach and null after onDestroy.
	 */
	private SmsScheduleChooseTagDialogInterface smsScheduleChooseTagDialogInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement the callback interface; this fails at attach time
		// instead of on the first click.
		try {
			smsScheduleChooseTagDialogInterface = (SmsScheduleChooseTagDialogInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SmsScheduleChooseTagDialogInterface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sms_schedule_choose_tag_dialog_title);
		// The positions in R.array.sms_schedule_choose_tag must match cases 0 to 2 below.
		builder.setItems(R.array.sms_schedule_choose_tag, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An index with no case, such as 3 if the array grew, falls through the switch and
				// does nothing.
				switch (which) {
				case 0:
					smsScheduleChooseTagDialogInterface.onChooseSmsScheduleChooseTagDialogName();
					break;
				case 1:
					smsScheduleChooseTagDialogInterface.onChooseSmsScheduleChooseTagDialogFirstName();
					break;
				case 2:
					smsScheduleChooseTagDialogInterface.onChooseSmsScheduleChooseTagDialogNickName();
					break;
				}
			}
		});

		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared so the destroyed fragment no longer holds the activity.
		smsScheduleChooseTagDialogInterface = null;
	}

}
