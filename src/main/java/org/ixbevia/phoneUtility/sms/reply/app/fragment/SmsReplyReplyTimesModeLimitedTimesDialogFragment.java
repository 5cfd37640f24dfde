/*
 * Builds a dialog around an inflated layout that holds a NumberPicker bounded to MIN_TIMES through
 * MAX_TIMES. The caller supplies the starting count in the arguments. OK clears the picker's
 * focus, reads its value and passes it to the host, while Cancel calls the host's negative
 * callback. The host interface is cast from the activity in onAttach and must be in place before
 * either button can be pressed.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import org.ixbevia.phoneUtility.R;

/**
 * Lets the user pick how many times a sender gets a reply. The current count comes from the
 * arguments, and the picked count is sent to the host activity on OK.
 */
public class SmsReplyReplyTimesModeLimitedTimesDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyReplyTimesModeLimitedTimesDialogFragment.class.getName();
    /**
     * Key for the starting count; a missing key reads as 0, which lies below MIN_TIMES, so the
     * picker adjusts it before showing.
     */
    public static final String ARGUMENTS_REPLY_TIMES_MODE_LIMITED_TIMES = "arguments_reply_times_mode_limited_times";
    /**
     * Together with MAX_TIMES these are the picker bounds, so every count the host receives lies
     * in this range.
     */
    public static final int MIN_TIMES = 1;
    public static final int MAX_TIMES = 99;

    public static interface SmsReplyReplyTimesModeLimitedTimesDialogInterface {
        public void onSmsReplyReplyTimesModeLimitedTimesDialogPositiveClick(int number);

        public void onSmsReplyReplyTimesModeLimitedTimesDialogNegativeClick();
    }

    private SmsReplyReplyTimesModeLimitedTimesDialogInterface smsReplyReplyTimesModeLimitedTimesDialogInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyTimesModeLimitedTimesDialogInterface = (SmsReplyReplyTimesModeLimitedTimesDialogInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyReplyTimesModeLimitedTimesDialogInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflated with no parent; setView below places it inside the dialog.
        View view = getActivity().getLayoutInflater().inflate(R.layout.sms_reply_reply_times_mode_limited_times_dialog, null);
        // The NumberPicker is final because the OK listener reads it after the dialog is shown.
        final NumberPicker numberPicker = (NumberPicker) view.findViewById(R.id.smsReplyReplyTimesModeLimitedTimesNumberPicker);
        // The value is set after the bounds, since the bounds limit it.
        numberPicker.setMinValue(MIN_TIMES);
        numberPicker.setMaxValue(MAX_TIMES);
        numberPicker.setValue(getArguments().getInt(ARGUMENTS_REPLY_TIMES_MODE_LIMITED_TIMES));

        builder.setView(view)
                .setTitle(R.string.sms_reply_reply_times_mode_limited_times_dialog_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing the focus commits a number typed into the picker.
                        numberPicker.clearFocus();
                        // The value is read after clearFocus, so the host gets the committed
                        // number, which the picker keeps within 1 to 99.
                        smsReplyReplyTimesModeLimitedTimesDialogInterface.onSmsReplyReplyTimesModeLimitedTimesDialogPositiveClick(numberPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the Cancel button reaches this; the back key or a touch outside
                        // closes the dialog without calling any host method, since onCancel is not
                        // overridden.
                        smsReplyReplyTimesModeLimitedTimesDialogInterface.onSmsReplyReplyTimesModeLimitedTimesDialogNegativeClick();
                    }
                });
        return builder.create();
    }
}
