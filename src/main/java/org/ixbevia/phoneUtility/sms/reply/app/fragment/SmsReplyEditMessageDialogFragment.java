package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import org.ixbevia.phoneUtility.R;

/**
 * Dialog for editing one reply message. The text and the MessageFor value come from the arguments,
 * and both are handed back to the host activity on OK.
 */
public class SmsReplyEditMessageDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyEditMessageDialogFragment.class.getName();
    public static final String ARGUMENTS_MESSAGE = "message";
    public static final String ARGUMENTS_MESSAGE_FOR = "messageFor";

    /**
     * Which message is edited. ALL and MISSED_CALL both stand for the phone message.
     */
    public static enum MessageFor {
        ALL, MISSED_CALL, SMS
    }

    public static interface SmsReplyEditMessageListener {
        public void onEditMessageDialogPositiveClick(MessageFor messageFor, String originalMessage, String newMessage);

        public void onEditMessageDialogNegativeClick();
    }

    private SmsReplyEditMessageListener smsReplyEditMessageListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyEditMessageListener = (SmsReplyEditMessageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyEditMessageListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String message = getArguments().getString(ARGUMENTS_MESSAGE);
        final MessageFor messageFor = (MessageFor) getArguments().getSerializable(ARGUMENTS_MESSAGE_FOR);

        View view = getActivity().getLayoutInflater().inflate(R.layout.sms_reply_edit_message_dialog, null);
        final EditText messageEditText = (EditText) view.findViewById(R.id.smsReplyEditMessageEditText);
        messageEditText.setText(message);

        int titleId = R.string.sms_reply_edit_message_dialog_title_all;
        if (MessageFor.MISSED_CALL.equals(messageFor)) {
            titleId = R.string.sms_reply_edit_message_dialog_title_missed_call;
        } else if (MessageFor.SMS.equals(messageFor)) {
            titleId = R.string.sms_reply_edit_message_dialog_title_sms;
        }

        builder.setView(view)
                .setTitle(titleId)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smsReplyEditMessageListener.onEditMessageDialogPositiveClick(messageFor, message, messageEditText.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smsReplyEditMessageListener.onEditMessageDialogNegativeClick();
                    }
                });
        return builder.create();
    }
}
