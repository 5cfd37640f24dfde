/*
 * Builds a fixed notice dialog with a title, a message and one OK button. It reads no arguments
 * and calls back to no host, so the user can only dismiss it.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;

/**
 * Tells the user that the chosen contact or contact group has no number that can receive SMS.
 */
public class SmsReplyNoNumberInContactDialogFragment extends DialogFragment {
    /**
     * The fully qualified class name, used as the fragment tag when the dialog is shown or looked
     * up.
     */
    public static final String TAG = SmsReplyNoNumberInContactDialogFragment.class.getName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.sms_reply_no_number_in_contact_dialog_title)
                .setMessage(R.string.sms_reply_no_number_in_contact_dialog_message)
                .setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }
}
