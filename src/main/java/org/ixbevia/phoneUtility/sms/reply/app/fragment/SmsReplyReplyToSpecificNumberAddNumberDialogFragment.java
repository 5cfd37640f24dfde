/*
 * Shows an untitled list of three sources for a reply-to-specific-number entry: a contact, a typed
 * number or a contact group. onAttach stores the host activity as the listener, and the click
 * listener maps each tapped row position to exactly one callback. Dismissing the list calls
 * nothing.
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
 * List dialog for choosing where a new "reply to specific number" entry comes from. Each choice is
 * forwarded to one callback on the host activity.
 */
public class SmsReplyReplyToSpecificNumberAddNumberDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyReplyToSpecificNumberAddNumberDialogFragment.class.getName();

    public static interface SmsReplyReplyToSpecificNumberAddNumberInterface {
        public void onChooseReplyToSpecificNumberFromContact();

        public void onChooseReplyToSpecificNumberFromUserInput();

        public void onChooseReplyToSpecificNumberNumbersFromContactGroup();
    }

    /**
     * Set once in onAttach and read only by the list click listener.
     */
    private SmsReplyReplyToSpecificNumberAddNumberInterface smsReplyReplyToSpecificNumberAddNumberInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyToSpecificNumberAddNumberInterface = (SmsReplyReplyToSpecificNumberAddNumberInterface) activity;
        } catch (ClassCastException e) {
            // The message names the required interface, so a host that lacks it fails when the
            // fragment attaches, not later on a tap.
            throw new ClassCastException(activity.toString() + " must implement SmsReplyReplyToSpecificNumberAddNumberInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positions in R.array.sms_reply_to_specific_number_from_add_number_from must match
        // cases 0 to 2 below.
        builder.setItems(R.array.sms_reply_to_specific_number_from_add_number_from, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the 0-based row; indexes above 2 match no case and are ignored.
                switch (which) {
                    case 0:
                        smsReplyReplyToSpecificNumberAddNumberInterface.onChooseReplyToSpecificNumberFromContact();
                        break;
                    case 1:
                        smsReplyReplyToSpecificNumberAddNumberInterface.onChooseReplyToSpecificNumberFromUserInput();
                        break;
                    case 2:
                        smsReplyReplyToSpecificNumberAddNumberInterface.onChooseReplyToSpecificNumberNumbersFromContactGroup();
                        break;
                }
            }
        });
        return builder.create();
    }
}
