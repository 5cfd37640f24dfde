/*
 * Shows an untitled list of number sources and turns the tapped row into exactly one of five host
 * callbacks. The host activity must implement the nested interface; onAttach casts it once and
 * keeps it in a field that the click listener reads later. The dialog has no buttons of its own,
 * so the only outcomes are a tap, which calls one callback, or a dismiss, which calls none.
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
 * List dialog for choosing where a new none-reply number comes from. Each choice is forwarded to
 * one callback on the host activity.
 */
public class SmsReplyNoneReplyNumberAddNumberDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyNoneReplyNumberAddNumberDialogFragment.class.getName();

    public static interface SmsReplyNoneReplyNumberAddNumberInterface {
        public void onChooseNoneReplyNumberFromContacts();

        public void onChooseNoneReplyNumberFromContact();

        public void onChooseNoneReplyNumberFromUserInput();

        public void onChooseNoneReplyNumberFromSmsMessagesContainKeyword();

        public void onChooseNoneReplyNumberFromNumbersFromContactGroup();
    }

    /**
     * Set in onAttach, which runs before onCreateDialog, so the click listener can use it without
     * a null check.
     */
    private SmsReplyNoneReplyNumberAddNumberInterface smsReplyNoneReplyNumberAddNumberInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyNoneReplyNumberAddNumberInterface = (SmsReplyNoneReplyNumberAddNumberInterface) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the required interface; the original exception is not
            // chained as the cause.
            throw new ClassCastException(activity.toString() + " must implement SmsReplyNoneReplyNumberAddNumberInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positions in R.array.sms_none_reply_number_from_add_number_from must match cases 0
        // to 4 below.
        builder.setItems(R.array.sms_none_reply_number_from_add_number_from, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the 0-based row index; an index above 4, for example if the array
                // gained a sixth row, matches no case and nothing happens.
                switch (which) {
                    case 0:
                        smsReplyNoneReplyNumberAddNumberInterface.onChooseNoneReplyNumberFromContacts();
                        break;
                    case 1:
                        smsReplyNoneReplyNumberAddNumberInterface.onChooseNoneReplyNumberFromContact();
                        break;
                    case 2:
                        smsReplyNoneReplyNumberAddNumberInterface.onChooseNoneReplyNumberFromUserInput();
                        break;
                    case 3:
                        smsReplyNoneReplyNumberAddNumberInterface.onChooseNoneReplyNumberFromSmsMessagesContainKeyword();
                        break;
                    case 4:
                        smsReplyNoneReplyNumberAddNumberInterface.onChooseNoneReplyNumberFromNumbersFromContactGroup();
                        break;
                }
            }
        });
        return builder.create();
    }
}
