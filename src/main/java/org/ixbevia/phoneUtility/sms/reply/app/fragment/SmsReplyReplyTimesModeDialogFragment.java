/*
 * Presents two reply-count modes as a titled list and calls one of two host callbacks, depending
 * on which row is tapped. The listener comes from the host activity in onAttach, which throws if
 * the activity does not implement it; the click listener reads that same field. Dismissing without
 * choosing calls neither method, so the host must not wait for a callback.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;

/**
 * List dialog for choosing between always replying and replying a limited number of times.
 */
public class SmsReplyReplyTimesModeDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyReplyTimesModeDialogFragment.class.getName();

    public static interface SmsReplyTimesModeDialogFragmentListener {
        public void onSmsReplyTimesModeDialogFragmentAlwaysClick();

        public void onSmsReplyTimesModeDialogFragmentLimitedTimesClick();
    }

    /**
     * Holds the host activity, cast in onAttach; it is only read from the list click listener.
     */
    private SmsReplyTimesModeDialogFragmentListener smsReplyTimesModeDialogFragmentListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyTimesModeDialogFragmentListener = (SmsReplyTimesModeDialogFragmentListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with the interface name in the message, so a wrongly wired host fails as
            // soon as the fragment attaches.
            throw new ClassCastException(activity.toString() + " must implement SmsReplyTimesModeDialogFragmentListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Position 0 of R.array.sms_reply_reply_times_mode_dialog_modes is "always", 1 is
        // "limited times".
        builder.setTitle(R.string.sms_reply_reply_times_mode_dialog_title)
                .setItems(R.array.sms_reply_reply_times_mode_dialog_modes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Row indexes other than 0 and 1 match no case and are ignored.
                        switch (which) {
                            case 0:
                                smsReplyTimesModeDialogFragmentListener.onSmsReplyTimesModeDialogFragmentAlwaysClick();
                                break;
                            case 1:
                                smsReplyTimesModeDialogFragmentListener.onSmsReplyTimesModeDialogFragmentLimitedTimesClick();
                                break;
                        }
                    }
                });
        return builder.create();
    }
}
