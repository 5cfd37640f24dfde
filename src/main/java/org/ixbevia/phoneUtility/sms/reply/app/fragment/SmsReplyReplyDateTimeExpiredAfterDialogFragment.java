/*
 * Offers a dialog for choosing a reply duration as hours and minutes on a 24-hour TimePicker. The
 * picker starts from the SmsReply argument's stored duration when one is given, else from 0 h 30
 * min, and three quick buttons jump it to 0:30, 1:00 or 8:00. On OK the picked time becomes
 * milliseconds on an SmsReply marked with the expired-after mode and goes to the host activity,
 * which onAttach requires to implement the listener. Cancel has no handler, so nothing reaches the
 * activity.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.util.DateTimeUtil;

/**
 * A dialog fragment whose parent implements SmsReplyReplyDateTimeExpiredAfterListener to pass time result.
 */
public class SmsReplyReplyDateTimeExpiredAfterDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = SmsReplyReplyDateTimeExpiredAfterDialogFragment.class.getName();
    public static final String ARGUMENTS_REPLY_DATE_TIME_EXPIRED_AFTER = "replyDateTimeExpiredAfter";
    /**
     * Together with the minutes default this gives 0 h 30 min, used when no SmsReply argument
     * exists and as the fallback in onClick.
     */
    public static final int DEFAULT_HOURS_VALUE = 0;
    public static final int DEFAULT_MINUTES_VALUE = 30;

    private SmsReplyReplyDateTimeExpiredAfterListener smsReplyReplyDateTimeExpiredAfterListener;
    private TimePicker timePicker;
    private Button thirtyMinutesButton;
    private Button oneHourButton;
    private Button eightHoursButton;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // No parent is passed because the AlertDialog supplies the container once the view is set.
        View view = getActivity().getLayoutInflater().inflate(R.layout.sms_reply_reply_date_time_expired_after_dialog, null);
        builder.setView(view);

        // Load default time value if existed.
        timePicker = (TimePicker) view.findViewById(R.id.smsReplyDateTimeExpiredAfterTimePicker);
        timePicker.setIs24HourView(true);
        // The argument is optional: a missing key makes getSerializable return null and the
        // defaults below are used.
        if (getArguments().getSerializable(ARGUMENTS_REPLY_DATE_TIME_EXPIRED_AFTER) != null) {
            SmsReply replyDateTimeModeExpiredAfter = (SmsReply) getArguments().getSerializable(ARGUMENTS_REPLY_DATE_TIME_EXPIRED_AFTER);
            long milliSeconds = replyDateTimeModeExpiredAfter.getExpiredAfterMilliSeconds();
            // DateTimeUtil splits the stored millisecond duration into hours and minutes, which
            // are narrowed to int for the picker.
            timePicker.setCurrentHour(Long.valueOf(DateTimeUtil.extractHoursFromDateTimeInMilliSeconds(milliSeconds)).intValue());
            timePicker.setCurrentMinute(Long.valueOf(DateTimeUtil.extractMinutesFromDateTimeInMilliSeconds(milliSeconds)).intValue());
        } else {
            timePicker.setCurrentMinute(DEFAULT_MINUTES_VALUE);
            timePicker.setCurrentHour(DEFAULT_HOURS_VALUE);
        }


        builder.setTitle(R.string.sms_reply_date_time_expired_after)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The argument is read again at click time rather than kept from above, so
                        // this branch does its own null check.
                        SmsReply replyDateTimeModeExpiredAfter = (SmsReply) getArguments().getSerializable(ARGUMENTS_REPLY_DATE_TIME_EXPIRED_AFTER);
                        // Without an SmsReply argument the chosen duration goes out on a new one.
                        if (replyDateTimeModeExpiredAfter == null) {
                            replyDateTimeModeExpiredAfter = new SmsReply();
                        }
                        replyDateTimeModeExpiredAfter.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE);
                        // Converts with long arithmetic: 1 h 30 min gives 1000 × (3600 × 1 + 60 ×
                        // 30) = 5,400,000 ms.
                        replyDateTimeModeExpiredAfter.setExpiredAfterMilliSeconds(1000L * (3600L * timePicker.getCurrentHour() + 60L * timePicker.getCurrentMinute()));
                        // The listener receives the chosen duration only here, when OK is pressed.
                        smsReplyReplyDateTimeExpiredAfterListener.onReplyDateTimeExpiredAfterPositiveClick(replyDateTimeModeExpiredAfter);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // Add quick time button
        thirtyMinutesButton = (Button) view.findViewById(R.id.smsReplyDateTimeExpiredAfterThirtyMinutesButton);
        oneHourButton = (Button) view.findViewById(R.id.smsReplyDateTimeExpiredAfterOneHoursButton);
        eightHoursButton = (Button) view.findViewById(R.id.smsReplyDateTimeExpiredAfterEightHoursButton);
        thirtyMinutesButton.setOnClickListener(this);
        oneHourButton.setOnClickListener(this);
        eightHoursButton.setOnClickListener(this);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyDateTimeExpiredAfterListener = (SmsReplyReplyDateTimeExpiredAfterListener) activity;
        } catch (ClassCastException e) {
            // Rethrowing with the activity's name and the required interface makes the failing
            // host easy to see; the fragment cannot work without the listener.
            throw new ClassCastException(activity.toString() + " must implement " + SmsReplyReplyDateTimeExpiredAfterListener.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view references are dropped when the fragment is destroyed so they do not outlive
        // the dialog's views.
        timePicker = null;
        thirtyMinutesButton = null;
        oneHourButton = null;
        eightHoursButton = null;
    }

    @Override
    public void onClick(View v) {
        // Presetting the defaults means a click from an unknown view still moves the picker to
        // 0:30.
        int hours = DEFAULT_HOURS_VALUE;
        int minutes = DEFAULT_MINUTES_VALUE;
        if (v.getId() == R.id.smsReplyDateTimeExpiredAfterThirtyMinutesButton) {
            minutes = 30;
            hours = 0;
        } else if (v.getId() == R.id.smsReplyDateTimeExpiredAfterOneHoursButton) {
            minutes = 0;
            hours = 1;
        } else if (v.getId() == R.id.smsReplyDateTimeExpiredAfterEightHoursButton) {
            minutes = 0;
            hours = 8;
        }
        // Only the picker changes; the value reaches the listener when OK is pressed.
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minutes);
    }

    /**
     * The host activity must implement this; the positive callback carries the SmsReply with its
     * mode and duration set.
     */
    public interface SmsReplyReplyDateTimeExpiredAfterListener {
        public void onReplyDateTimeExpiredAfterPositiveClick(SmsReply smsReply);

        public void onReplyDateTimePeriodDialogNegativeClick();
    }
}
