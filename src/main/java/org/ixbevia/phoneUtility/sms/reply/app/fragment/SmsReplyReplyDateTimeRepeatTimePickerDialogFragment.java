/*
 * Time picker for the repeat setting. The arguments preset the hour and minute, onTimeSet forwards
 * the picked time with the "is_begin" flag, and onCancel tells the host that the user backed out.
 * The host activity implements the nested interface and is cast in onAttach; both callbacks use
 * that stored reference.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

/**
 * Time picker for the start or end time of a repeating reply. The picked time (hour 0-23) goes to
 * the host activity together with "is_begin".
 */
public class SmsReplyReplyDateTimeRepeatTimePickerDialogFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    public static final String TAG = SmsReplyReplyDateTimeRepeatTimePickerDialogFragment.class.getName();
    public static final String ARGUMENTS_IS_BEGIN = "is_begin";
    public static final String ARGUMENTS_HOUR_OF_DAY = "hourOfDay";
    /**
     * The key names match those of the period time picker, so a caller can build the arguments the
     * same way for both.
     */
    public static final String ARGUMENTS_MINUTE = "minute";

    public static interface SmsReplyReplyDateTimeRepeatTimePickerInterface {
        public void onReplyDateTimeRepeatTimePickerDialogPositiveClick(boolean isBegin, int hourOfDay, int minute);

        public void onReplyDateTimeRepeatTimePickerDialogNegativeClick();
    }

    /**
     * Assigned in onAttach; onTimeSet and onCancel both rely on it being set.
     */
    private SmsReplyReplyDateTimeRepeatTimePickerInterface smsReplyReplyDateTimeRepeatTimePickerInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyDateTimeRepeatTimePickerInterface = (SmsReplyReplyDateTimeRepeatTimePickerInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyReplyDateTimeRepeatTimePickerInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Missing keys read as 0, so an absent preset opens the picker at 00:00. The clock style
        // follows the device setting, but hourOfDay is always 0-23.
        return new TimePickerDialog(getActivity(), this, arguments.getInt(ARGUMENTS_HOUR_OF_DAY), arguments.getInt(ARGUMENTS_MINUTE), DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // The flag is read from the arguments on each call, so it still holds after the fragment
        // is recreated.
        smsReplyReplyDateTimeRepeatTimePickerInterface.onReplyDateTimeRepeatTimePickerDialogPositiveClick(getArguments().getBoolean(ARGUMENTS_IS_BEGIN), hourOfDay, minute);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Called after super.onCancel, so the host learns that this showing of the dialog will
        // produce no time.
        smsReplyReplyDateTimeRepeatTimePickerInterface.onReplyDateTimeRepeatTimePickerDialogNegativeClick();
    }
}
