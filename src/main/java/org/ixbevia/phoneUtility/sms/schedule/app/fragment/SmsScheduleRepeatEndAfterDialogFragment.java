/*
 * Dialog with an inflated NumberPicker and OK/Cancel buttons. onAttach binds the host activity,
 * and onCreateDialog reads the current count from getArguments() and sets the picker to it within
 * 1 to 100. OK sends the picker's value and Cancel calls the negative callback, and onDestroy
 * drops the host. Dismissing with the back key calls neither.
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
import android.widget.NumberPicker;

import org.ixbevia.phoneUtility.R;

/**
 * Lets the user pick after how many sendings a repeating schedule ends. The current value comes
 * from the arguments, and the picked value is sent back to the host activity on OK.
 */
public class SmsScheduleRepeatEndAfterDialogFragment extends DialogFragment {

	/**
	 * Fully qualified class name, usable as the fragment tag.
	 */
	public static final String TAG = SmsScheduleRepeatEndAfterDialogFragment.class.getName();

	/**
	 * Bundle key for the current count. setArguments must have been called with it, since
	 * getArguments() is used without a null check.
	 */
	public static final String ARGUMENTS_REPEAT_END_AFTER_TIMES = "arguments_repeat_end_after_times";

	/**
	 * Implemented by the host activity. The positive callback's number is always within the
	 * picker's 1 to 100 range.
	 */
	public interface SmsScheduleRepeatEndAfterDialogInterface {
		public void onSmsScheduleRepeatEndAfterDialogPositiveClick(int number);
		public void onSmsScheduleRepeatEndAfterDialogNegativeClick();
	}

	/**
	 * The host as callback target, set in onAttach and null after onDestroy.
	 */
	private SmsScheduleRepeatEndAfterDialogInterface smsScheduleRepeatEndAfterDialogInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement the callback interface; this fails at attach time
		// instead of on the first click.
		try {
			smsScheduleRepeatEndAfterDialogInterface = (SmsScheduleRepeatEndAfterDialogInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SmsScheduleRepeatEndAfterDialogInterface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		int repeatEndAfterTimes = getArguments().getInt(ARGUMENTS_REPEAT_END_AFTER_TIMES);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Pass null as the parent view because its going in the dialog layout
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View popupNumberPickerView = inflater.inflate(R.layout.sms_schedule_repeat_end_after_dialog, null);
		// The picker is taken from the inflated view here because getDialog() is not yet usable
		// while onCreateDialog is still building the dialog.
		NumberPicker numberPickerRepeatEndAfter = (NumberPicker) popupNumberPickerView.findViewById(R.id.smsScheduleRepeatEndAfterNumberPicker);
		numberPickerRepeatEndAfter.setMinValue(1);
		// These bounds fix the choice to 1 through 100 sendings; widening them changes what the
		// host can receive.
		numberPickerRepeatEndAfter.setMaxValue(100);
		// This has to come after setMinValue/setMaxValue, since those bounds limit the value.
		numberPickerRepeatEndAfter.setValue(repeatEndAfterTimes);

		builder.setTitle(R.string.sms_schedule_repeat_end_after_dialog_title)
		.setView(popupNumberPickerView)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// The picker value is read when OK is clicked, so the last value the user scrolled
				// to is the one sent.
				NumberPicker numberPicker = (NumberPicker) getDialog().findViewById(R.id.smsScheduleRepeatEndAfterNumberPicker);
				smsScheduleRepeatEndAfterDialogInterface.onSmsScheduleRepeatEndAfterDialogPositiveClick(numberPicker.getValue());
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				smsScheduleRepeatEndAfterDialogInterface.onSmsScheduleRepeatEndAfterDialogNegativeClick();
			}
		});

		return builder.create();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared so the destroyed fragment no longer holds the activity.
		smsScheduleRepeatEndAfterDialogInterface = null;
	}

}
