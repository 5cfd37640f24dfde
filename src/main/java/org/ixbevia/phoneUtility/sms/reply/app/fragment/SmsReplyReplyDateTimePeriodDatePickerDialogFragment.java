/*
 * Shows a date picker preset from the fragment arguments and reports the outcome to the host
 * activity. Before showing it, the caller must put "year", "month", "date" and "is_begin" into the
 * arguments. onCreateDialog reads the first three as the starting date, and onDateSet reads
 * "is_begin" so the host knows which end of the period was set. Cancelling is reported through a
 * separate callback.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;

/**
 * Date picker for the start or end date of a reply period. The picked date goes to the host
 * activity together with "is_begin"; the month stays 0-based.
 */
public class SmsReplyReplyDateTimePeriodDatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String TAG = SmsReplyReplyDateTimePeriodDatePickerDialogFragment.class.getName();
    /**
     * Read only in onDateSet and passed back unchanged; this is how one fragment class serves both
     * the start and the end date.
     */
    public static final String ARGUMENTS_IS_BEGIN = "is_begin";
    public static final String ARGUMENTS_YEAR = "year";
    public static final String ARGUMENTS_MONTH = "month";
    /**
     * Day of month, passed as the picker's third date value.
     */
    public static final String ARGUMENTS_DATE = "date";

    public static interface SmsReplyReplyDateTimePeriodDatePickerInterface {
        public void onReplyDateTimePeriodDatePickerDialogPositiveClick(boolean isBegin, int year, int monthOfYear, int dayOfMonth);

        public void onReplyDateTimePeriodDatePickerDialogNegativeClick();
    }

    private SmsReplyReplyDateTimePeriodDatePickerInterface smsReplyReplyDateTimePeriodDatePickerInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyDateTimePeriodDatePickerInterface = (SmsReplyReplyDateTimePeriodDatePickerInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyReplyDateTimePeriodDatePickerInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // getArguments() must not be null here. Any missing int key reads as 0.
        return new DatePickerDialog(getActivity(), this, arguments.getInt(ARGUMENTS_YEAR), arguments.getInt(ARGUMENTS_MONTH), arguments.getInt(ARGUMENTS_DATE));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Reading the flag from the arguments rather than a field keeps it available after the
        // fragment is recreated, because the arguments are restored with it.
        smsReplyReplyDateTimePeriodDatePickerInterface.onReplyDateTimePeriodDatePickerDialogPositiveClick(getArguments().getBoolean(ARGUMENTS_IS_BEGIN), year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // super.onCancel runs first, then the host is told that no date will arrive from this
        // showing of the dialog.
        smsReplyReplyDateTimePeriodDatePickerInterface.onReplyDateTimePeriodDatePickerDialogNegativeClick();
    }
}
