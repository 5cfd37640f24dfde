package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.io.Serializable;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromMatchSmsWithKeyword;

/**
 * Dialog for adding or editing the keyword of an "SMS contains keyword" entry. The come-from
 * marker (129 response numbers, 131 none-reply numbers) is passed back unchanged. When an entry
 * is given in the arguments it is edited in place, and the host is told only that an edit
 * happened.
 */
public class SmsReplyAddEditMatchSmsKeywordDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyAddEditMatchSmsKeywordDialogFragment.class.getName();
    public static final String ARGUMENTS_SMS_REPLY_ADD_EDIT_MATCH_SMS_KEYWORDS_COME_FROM = "arguments_sms_reply_add_edit_match_sms_keywords_come_from";
    public static final String ARGUMENTS_SMS_REPLY_ADD_EDIT_MATCH_SMS_KEYWORDS_OBJECT = "arguments_sms_reply_add_edit_match_sms_keywords_object";

    public static interface SmsReplyAddEditMatchSmsKeywordDialogFragmentInterface {
        public void onSmsReplyAddEditMatchSmsKeywordDialogFragmentPositiveClick(int matchSmsKeywordFor, String keyword, boolean onAdding);

        public void onSmsReplyAddEditMatchSmsKeywordDialogFragmentNegativeClick();
    }

    private SmsReplyAddEditMatchSmsKeywordDialogFragmentInterface smsReplyAddEditMatchSmsKeywordDialogFragmentInterface;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyAddEditMatchSmsKeywordDialogFragmentInterface = (SmsReplyAddEditMatchSmsKeywordDialogFragmentInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyAddEditMatchSmsKeywordDialogFragmentInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The marker is put as a Serializable Integer; getInt reads it as well.
        final int comeFrom = getArguments().getInt(ARGUMENTS_SMS_REPLY_ADD_EDIT_MATCH_SMS_KEYWORDS_COME_FROM);
        // Absent when adding. The two entry types have no common keyword type, so instanceof
        // decides which one it is.
        final Serializable keywordObject = getArguments().getSerializable(ARGUMENTS_SMS_REPLY_ADD_EDIT_MATCH_SMS_KEYWORDS_OBJECT);

        View view = getActivity().getLayoutInflater().inflate(R.layout.sms_reply_add_edit_match_sms_keyword_dialog, null);
        final EditText keywordEditText = (EditText) view.findViewById(R.id.smsReplyAddEditMatchSmsKeywordEditText);
        if (keywordObject instanceof ResponseNumberFromMatchSmsWithKeyword) {
            keywordEditText.setText(((ResponseNumberFromMatchSmsWithKeyword) keywordObject).getKeyword());
        } else if (keywordObject instanceof NoneReplyNumberFromMatchSmsWithKeyword) {
            keywordEditText.setText(((NoneReplyNumberFromMatchSmsWithKeyword) keywordObject).getKeyword());
        }

        builder.setView(view)
                .setTitle(R.string.sms_reply_add_edit_match_sms_keyword_dialog_title)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String keyword = keywordEditText.getText().toString().toLowerCase();
                        if (keywordObject == null) {
                            // The list fragments ignore an empty keyword when adding.
                            smsReplyAddEditMatchSmsKeywordDialogFragmentInterface.onSmsReplyAddEditMatchSmsKeywordDialogFragmentPositiveClick(comeFrom, keyword, true);
                        } else {
                            // An empty keyword would match every SMS, so the old keyword is kept.
                            if (!TextUtils.isEmpty(keyword)) {
                                if (keywordObject instanceof ResponseNumberFromMatchSmsWithKeyword) {
                                    ((ResponseNumberFromMatchSmsWithKeyword) keywordObject).setKeyword(keyword);
                                } else if (keywordObject instanceof NoneReplyNumberFromMatchSmsWithKeyword) {
                                    ((NoneReplyNumberFromMatchSmsWithKeyword) keywordObject).setKeyword(keyword);
                                }
                            }
                            smsReplyAddEditMatchSmsKeywordDialogFragmentInterface.onSmsReplyAddEditMatchSmsKeywordDialogFragmentPositiveClick(comeFrom, keyword, false);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        smsReplyAddEditMatchSmsKeywordDialogFragmentInterface.onSmsReplyAddEditMatchSmsKeywordDialogFragmentNegativeClick();
                    }
                });
        return builder.create();
    }
}
