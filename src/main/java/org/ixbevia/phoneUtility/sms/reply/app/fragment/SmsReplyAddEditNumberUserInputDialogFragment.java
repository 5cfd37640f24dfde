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
 * Dialog for typing a phone number. The AddEditPhoneNumberFor value from the arguments comes back
 * unchanged with the number, so the host knows which list the number is for. The number is not
 * checked here; the list fragments drop malformed ones.
 */
public class SmsReplyAddEditNumberUserInputDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyAddEditNumberUserInputDialogFragment.class.getName();
    public static final String ARGUMENTS_ADD_EDIT_PHONE_NUMBER_FOR = "addEditPhoneNumberFrom";

    public static enum AddEditPhoneNumberFor {
        RESPONSE_NUMBER, NONE_REPLY, REPLY_TO_SPECIFIC
    }

    public static interface SmsReplyAddEditNumberUserInputInterface {
        public void onChooseSmsReplyAddEditNumberUserInputDialogPositiveClick(AddEditPhoneNumberFor addEditPhoneNumberFor, String number);

        public void onChooseSmsReplyAddEditNumberUserInputDialogNegativeClick();
    }

    private SmsReplyAddEditNumberUserInputInterface smsReplyAddEditNumberUserInputInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyAddEditNumberUserInputInterface = (SmsReplyAddEditNumberUserInputInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyAddEditNumberUserInputInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final AddEditPhoneNumberFor addEditPhoneNumberFor = (AddEditPhoneNumberFor) getArguments().getSerializable(ARGUMENTS_ADD_EDIT_PHONE_NUMBER_FOR);

        View view = getActivity().getLayoutInflater().inflate(R.layout.sms_reply_add_edit_number_user_input_dialog, null);
        final EditText numberEditText = (EditText) view.findViewById(R.id.smsReplyAddEditNumberUserInputEditText);

        builder.setView(view)
                .setTitle(R.string.sms_reply_add_edit_number_user_input_dialog_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smsReplyAddEditNumberUserInputInterface.onChooseSmsReplyAddEditNumberUserInputDialogPositiveClick(addEditPhoneNumberFor, numberEditText.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smsReplyAddEditNumberUserInputInterface.onChooseSmsReplyAddEditNumberUserInputDialogNegativeClick();
                    }
                });
        return builder.create();
    }
}
