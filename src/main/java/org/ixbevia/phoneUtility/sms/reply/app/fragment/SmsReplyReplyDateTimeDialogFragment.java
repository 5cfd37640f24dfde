/*
 * Offers the reply duration types as a titled list and maps the tapped row straight onto
 * ReplyDateTimeType by its position. The host activity is cast in onAttach and receives the chosen
 * enum value through its single callback. Dismissing without a tap reports nothing.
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
 * List dialog for choosing how long a reply setting is active. The chosen type is forwarded to the
 * host activity, which then opens the dialog for that type.
 */
public class SmsReplyReplyDateTimeDialogFragment extends DialogFragment {
    public static final String TAG = SmsReplyReplyDateTimeDialogFragment.class.getName();

    /**
     * Declaration order is significant: values()[which] maps row 0 to ALWAYS, 1 to EXPIRED_AFTER,
     * 2 to PERIOD and 3 to REPEAT.
     */
    public static enum ReplyDateTimeType {
        ALWAYS, EXPIRED_AFTER, PERIOD, REPEAT
    }

    public static interface SmsReplyReplyDateTimeListener {
        public void onChooseReplyDurationType(ReplyDateTimeType replyDateTimeType);
    }

    private SmsReplyReplyDateTimeListener smsReplyReplyDateTimeListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyDateTimeListener = (SmsReplyReplyDateTimeListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement SmsReplyReplyDateTimeListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The positions in R.array.sms_reply_reply_date_time_dialog_types follow the order of
        // ReplyDateTimeType.
        builder.setTitle(R.string.sms_reply_reply_date_time_dialog_title)
                .setItems(R.array.sms_reply_reply_date_time_dialog_types, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The index is not checked, so the resource array must not hold more rows
                        // than the enum has constants; row 4 would throw
                        // ArrayIndexOutOfBoundsException.
                        smsReplyReplyDateTimeListener.onChooseReplyDurationType(ReplyDateTimeType.values()[which]);
                    }
                });
        return builder.create();
    }
}
