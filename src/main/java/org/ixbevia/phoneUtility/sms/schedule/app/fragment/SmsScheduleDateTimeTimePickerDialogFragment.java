/*
 * Wraps the platform TimePickerDialog in a DialogFragment. onAttach binds the host activity and
 * onCreateDialog seeds the picker from the hour and minute in getArguments(). Setting a time calls
 * the positive callback, cancelling calls the negative one, and onDestroy drops the host.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Lets the user pick the time of day of the schedule. The dialog opens at the hour and minute in
 * the arguments, and the picked time is sent back to the host activity.
 */
public class SmsScheduleDateTimeTimePickerDialogFragment extends DialogFragment {

	/**
	 * Fully qualified class name, usable as the fragment tag.
	 */
	public static final String TAG = SmsScheduleDateTimeTimePickerDialogFragment.class.getName();

	/**
	 * The hour is 0 to 23, as Calendar.HOUR_OF_DAY gives it.
	 */
	public static final String ARGUMENTS_HOUR_OF_DAY = "hourOfDay";
	/**
	 * Minute of the hour, 0 to 59; a missing key reads as 0 through Bundle.getInt.
	 */
	public static final String ARGUMENTS_MINUTE = "minute";

	/**
	 * Implemented by the host activity. hourOfDay is 0 to 23 even when the picker shows AM/PM, so
	 * 3:30 PM arrives as 15, 30.
	 */
	public interface SmsScheduleDateTimeTimePickerDialogFragmentInterface {
		public void onSmsScheduleDateTimeTimePickerDialogPositiveClick(int hourOfDay, int minute);
		public void onSmsScheduleDateTimeTimePickerDialogNegativeClick();
	}

	/**
	 * The host as callback target, set in onAttach and null after onDestroy.
	 */
	private SmsScheduleDateTimeTimePickerDialogFragmentInterface smsScheduleDateTimeTimePickerDialogFragmentInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement the callback interface; this fails at attach time
		// instead of on the first click.
		try {
			smsScheduleDateTimeTimePickerDialogFragmentInterface = (SmsScheduleDateTimeTimePickerDialogFragmentInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SmsScheduleDateTimeTimePickerDialogFragmentInterface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// setArguments must have been called before showing, since the Bundle is used without a
		// null check.
		Bundle arguments = getArguments();

		// The picker shows 24-hour or AM/PM as the device is set.
		return new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				smsScheduleDateTimeTimePickerDialogFragmentInterface.onSmsScheduleDateTimeTimePickerDialogPositiveClick(hourOfDay, minute);
			}
		}, arguments.getInt(ARGUMENTS_HOUR_OF_DAY), arguments.getInt(ARGUMENTS_MINUTE), DateFormat.is24HourFormat(getActivity()));
	}

	/**
	 * The Cancel button and the back key both cancel the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Setting a time does not cancel, so the host gets at most one of the two callbacks per
		// showing.
		smsScheduleDateTimeTimePickerDialogFragmentInterface.onSmsScheduleDateTimeTimePickerDialogNegativeClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared so the destroyed fragment no longer holds the activity.
		smsScheduleDateTimeTimePickerDialogFragmentInterface = null;
	}

}
