/*
 * Dialog with a single inflated text field and OK/Cancel buttons. onAttach binds the host
 * activity, onCreateDialog builds the AlertDialog, and onDestroy releases the host, so the click
 * listeners only work between those two points. OK sends the raw text, which can be empty, and
 * Cancel calls the negative callback; dismissing with the back key reaches neither.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import org.ixbevia.phoneUtility.R;

/**
 * Lets the user type a phone number. The text is sent back to the host activity on OK, which
 * checks it before adding it as a recipient.
 */
public class SmsScheduleAddRecipientsFromUserInputDialogFragment extends DialogFragment {

	/**
	 * Fully qualified class name, usable as the fragment tag when showing or finding this dialog.
	 */
	public static final String TAG = SmsScheduleAddRecipientsFromUserInputDialogFragment.class.getName();

	/**
	 * Implemented by the host activity. The positive callback gets the text exactly as typed,
	 * untrimmed and possibly empty, plus the editing flag.
	 */
	public interface SmsScheduleAddRecipientsFromUserInputDialogInterface {
		public void onChooseSmsScheduleAddRecipientsFromUserInputDialogPositiveClick(String userInput, boolean isEditing);
		public void onChooseSmsScheduleAddRecipientsFromUserInputDialogNegativeClick();
	}

	/**
	 * The host as callback target, set in onAttach and null after onDestroy.
	 */
	private SmsScheduleAddRecipientsFromUserInputDialogInterface smsScheduleAddRecipientsFromUserInputDialogInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement the callback interface; this fails at attach time
		// instead of on the first click.
		try {
			smsScheduleAddRecipientsFromUserInputDialogInterface = (SmsScheduleAddRecipientsFromUserInputDialogInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SmsScheduleAddRecipientsFromUserInputDialogInterface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The base dialog made here is discarded; the AlertDialog built below is the one returned.
		super.onCreateDialog(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Pass null as the parent view because its going in the dialog layout
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View userInputView = inflater.inflate(R.layout.sms_schedule_add_recipients_from_user_input_dialog, null);

		builder.setTitle(R.string.sms_schedule_add_recipients_from_user_input_dialog_title)
		.setView(userInputView)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The field is found in the shown dialog at click time. getDialog() is the
				// AlertDialog returned below, so it holds the inflated view.
				EditText userInputEditText = (EditText) getDialog().findViewById(R.id.smsScheduleAddRecipientsFromUserInputEditText);
				// This dialog only adds a new number; nothing opens it to edit a recipient, so
				// isEditing is always false.
				smsScheduleAddRecipientsFromUserInputDialogInterface.onChooseSmsScheduleAddRecipientsFromUserInputDialogPositiveClick(
						userInputEditText.getText().toString(), false);
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				smsScheduleAddRecipientsFromUserInputDialogInterface.onChooseSmsScheduleAddRecipientsFromUserInputDialogNegativeClick();
			}
		});

		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared so the destroyed fragment no longer holds the activity.
		smsScheduleAddRecipientsFromUserInputDialogInterface = null;
	}

}
