/*
 * List dialog of three recipient sources. onAttach binds the host activity, a click on row 0, 1 or
 * 2 calls the matching callback, and onDestroy drops the host. Picking a row closes the list;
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
 * List dialog for choosing where new recipients come from. Each choice is forwarded to one
 * callback on the host activity.
 */
public class SmsScheduleRecipientsAddRecipientsDialogFragment extends DialogFragment {

	/**
	 * Fully qualified class name, usable as the fragment tag when showing or finding this dialog.
	 */
	public static final String TAG = SmsScheduleRecipientsAddRecipientsDialogFragment.class.getName();

	/**
	 * Implemented by the host activity. The methods carry no data, so the chosen source is told
	 * only by which one is called; for example, row 1 calls onChooseRecipientsFromContactGroup.
	 */
	public interface SmsScheduleRecipientsAddRecipientsDialogInterface {
		public void onChooseRecipientFromChooseFromMyContacts();
		public void onChooseRecipientsFromContactGroup();
		public void onChooseRecipientFromUserInput();
	}

	/**
	 * The host as callback target, set in onAttach and null after onDestroy.
	 */
	private SmsScheduleRecipientsAddRecipientsDialogInterface smsScheduleRecipientsAddRecipientsDialogInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement the callback interface; this fails at attach time
		// instead of on the first click.
		try {
			smsScheduleRecipientsAddRecipientsDialogInterface = (SmsScheduleRecipientsAddRecipientsDialogInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SmsScheduleRecipientsAddRecipientsDialogInterface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.sms_schedule_recipients_add_recipients_dialog_title);
		// The positions in R.array.sms_schedule_recipients_add_recipients_from must match cases 0
		// to 2 below.
		builder.setItems(R.array.sms_schedule_recipients_add_recipients_from, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// An index with no case, such as 3 if the array grew, falls through the switch and
				// nothing is called.
				switch (which) {
				case 0:
					smsScheduleRecipientsAddRecipientsDialogInterface.onChooseRecipientFromChooseFromMyContacts();
					break;
				case 1:
					smsScheduleRecipientsAddRecipientsDialogInterface.onChooseRecipientsFromContactGroup();
					break;
				case 2:
					smsScheduleRecipientsAddRecipientsDialogInterface.onChooseRecipientFromUserInput();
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
		smsScheduleRecipientsAddRecipientsDialogInterface = null;
	}

}
