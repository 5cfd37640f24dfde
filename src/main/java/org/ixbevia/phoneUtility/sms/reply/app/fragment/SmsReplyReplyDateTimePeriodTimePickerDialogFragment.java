/*
 * Shows a time picker preset from the fragment arguments. It sends the chosen hour and minute to
 * the host activity, together with the "is_begin" flag from the same arguments. The host must
 * implement the nested interface, which onAttach casts and stores.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Time picker for the start or end time of a reply period. The picked time (hour 0-23) goes to
 * the host activity together with "is_begin". Cancel reports nothing.
 */
public class SmsReplyReplyDateTimePeriodTimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String TAG = SmsReplyReplyDateTimePeriodTimePickerDialogFragment.class.getName();
    public static final String ARGUMENTS_IS_BEGIN = "is_begin";
    public static final String ARGUMENTS_HOUR_OF_DAY = "hourOfDay";
    /**
     * Keys for the starting time; missing ones read as 0, so an empty preset opens at 00:00.
     */
    public static final String ARGUMENTS_MINUTE = "minute";

    public static interface SmsReplyReplyDateTimePeriodTimePickerInterface {
        public void onReplyDateTimePeriodTimePickerDialogPositiveClick(boolean isBegin, int hourOfDay, int minute);
    }

    private SmsReplyReplyDateTimePeriodTimePickerInterface smsReplyReplyDateTimePeriodTimePickerInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyDateTimePeriodTimePickerInterface = (SmsReplyReplyDateTimePeriodTimePickerInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyReplyDateTimePeriodTimePickerInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The clock face follows the device's 12/24-hour setting, but the values going in and out
        // are always hour of day: 9 pm is 21 either way.
        return new TimePickerDialog(getActivity(), this, arguments.getInt(ARGUMENTS_HOUR_OF_DAY), arguments.getInt(ARGUMENTS_MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // isBegin tells the host whether the start or the end time was picked; a missing key reads
        // as false.
        smsReplyReplyDateTimePeriodTimePickerInterface.onReplyDateTimePeriodTimePickerDialogPositiveClick(getArguments().getBoolean(ARGUMENTS_IS_BEGIN), hourOfDay, minute);
    }
}
