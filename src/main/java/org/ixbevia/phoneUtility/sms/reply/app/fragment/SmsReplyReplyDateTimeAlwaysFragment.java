package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;

/**
 * An empty fragment whose parent implements SmsReplyReplyDateTimeAlwaysListener
 */
public class SmsReplyReplyDateTimeAlwaysFragment extends Fragment {
    public static final String TAG = SmsReplyReplyDateTimeAlwaysFragment.class.getName();
    public static final String ARGUMENTS_REPLY_DATE_TIME_ALWAYS = "replyDateTimeAlways";

    private SmsReplyReplyDateTimeAlwaysListener smsReplyReplyDateTimeAlwaysListener;

    /**
     * onAttach has already run, so the listener is set. This fragment has no view. It stamps mode
     * type REPLY_DATE_TIME_MODE_ALWAYS_TYPE on the SmsReply argument and passes it to the
     * activity. This happens on every onCreate, including when the fragment is re-created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold an SmsReply under ARGUMENTS_REPLY_DATE_TIME_ALWAYS, or the cast
        // or the call below fails.
        SmsReply smsReply = (SmsReply) getArguments().getSerializable(ARGUMENTS_REPLY_DATE_TIME_ALWAYS);
        smsReply.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE);
        smsReplyReplyDateTimeAlwaysListener.onChooseReplyDateTimeAlways(smsReply);
    }

    /**
     * The host activity must implement SmsReplyReplyDateTimeAlwaysListener. Otherwise attaching
     * throws ClassCastException naming the activity.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyDateTimeAlwaysListener = (SmsReplyReplyDateTimeAlwaysListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + SmsReplyReplyDateTimeAlwaysListener.class.getSimpleName());
        }
    }

    public interface SmsReplyReplyDateTimeAlwaysListener {
        public void onChooseReplyDateTimeAlways(SmsReply smsReply);
    }
}
