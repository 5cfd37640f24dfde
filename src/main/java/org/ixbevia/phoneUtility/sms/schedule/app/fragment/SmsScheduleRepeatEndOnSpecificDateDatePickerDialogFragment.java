/*
 * Wraps the platform DatePickerDialog in a DialogFragment for the end date of a repeat. onAttach
 * binds the host activity and onCreateDialog seeds the picker from three ints in getArguments().
 * Setting a date calls the positive callback, cancelling calls the negative one, and onDestroy
 * drops the host.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Lets the user pick the date on which a repeating schedule ends. The dialog opens at the year,
 * month and date in the arguments, and the picked date is sent back to the host activity.
 */
public class SmsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment extends DialogFragment {

	/**
	 * Fully qualified class name, usable as the fragment tag.
	 */
	public static final String TAG = SmsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment.class.getName();

	/**
	 * The month is zero-based, as Calendar.MONTH gives it.
	 */
	public static final String ARGUMENTS_YEAR = "year";
	public static final String ARGUMENTS_MONTH = "month";
	/**
	 * The day of the month, starting at 1. Bundle.getInt reads a missing key as 0, so the caller
	 * should put all three keys.
	 */
	public static final String ARGUMENTS_DATE = "date";

	/**
	 * Implemented by the host activity. The month in the positive callback is zero-based, so 31
	 * December arrives as year, 11, 31.
	 */
	public interface SmsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface {
		public void onSmsScheduleRepeatEndOnSpecificDateDatePickerDialogPositiveClick(int year, int monthOfYear, int dayOfMonth);
		public void onSmsScheduleRepeatEndOnSpecificDateDatePickerDialogDialogNegativeClick();
	}

	/**
	 * The host as callback target, set in onAttach and null after onDestroy.
	 */
	private SmsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface smsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement the callback interface; this fails at attach time
		// instead of on the first click.
		try {
			smsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface = (SmsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement SmsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreateDialog(savedInstanceState);

		// setArguments must have been called before showing, since the Bundle is used without a
		// null check.
		Bundle arguments = getArguments();

		return new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				smsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface.onSmsScheduleRepeatEndOnSpecificDateDatePickerDialogPositiveClick(year, monthOfYear, dayOfMonth);
			}
		}, arguments.getInt(ARGUMENTS_YEAR), arguments.getInt(ARGUMENTS_MONTH), arguments.getInt(ARGUMENTS_DATE));
	}

	/**
	 * The Cancel button and the back key both cancel the dialog.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Setting a date does not cancel, so the host gets at most one of the two callbacks per
		// showing.
		smsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface.onSmsScheduleRepeatEndOnSpecificDateDatePickerDialogDialogNegativeClick();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cleared so the destroyed fragment no longer holds the activity.
		smsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface = null;
	}

}
