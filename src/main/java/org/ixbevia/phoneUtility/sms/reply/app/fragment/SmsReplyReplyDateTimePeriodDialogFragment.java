/*
 * Offers a dialog for editing the start and end of a reply period held in an SmsReply argument.
 * Four buttons show the start and end as separate date and time texts in the device's locale
 * formats. Clicking one opens a date or time picker dialog fragment, given an is_begin flag and
 * the current fields in its arguments. handlePeriodDatePickerSelection and
 * handlePeriodTimePickerSelection write chosen values into the held SmsReply and refresh the
 * matching button. On OK the same object is marked with the period mode and handed to the host
 * activity.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.Date;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;

/**
 * A dialog fragment whose parent implements SmsReplyReplyDateTimePeriodListener to pass date time
 * period result.
 */
public class SmsReplyReplyDateTimePeriodDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = SmsReplyReplyDateTimePeriodDialogFragment.class.getName();
    public static final String ARGUMENTS_REPLY_DATE_TIME_PERIOD = "replyDateTimePeriod";

    private SmsReplyReplyDateTimePeriodListener smsReplyReplyDateTimePeriodListener;
    /**
     * Set in onCreateDialog and changed in place by both handle methods, so it holds every edit
     * made while the dialog is open.
     */
    private SmsReply replyDateTimeModePeriod;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The argument must be present and carry non-null start and end dates, because both are
        // formatted below without checks.
        replyDateTimeModePeriod = (SmsReply) getArguments().getSerializable(ARGUMENTS_REPLY_DATE_TIME_PERIOD);

        View view = getActivity().getLayoutInflater().inflate(R.layout.sms_reply_reply_date_time_period_dialog, null);
        Button smsReplyDateTimePeriodStartDateButton = (Button) view.findViewById(R.id.smsReplyDateTimePeriodStartDateButton);
        // Each Date is shown twice: its date part here and its time part on the matching time
        // button.
        smsReplyDateTimePeriodStartDateButton.setText(DateFormat.getDateFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodStartDateTime()));
        smsReplyDateTimePeriodStartDateButton.setOnClickListener(this);
        Button smsReplyDateTimePeriodStartTimeButton = (Button) view.findViewById(R.id.smsReplyDateTimePeriodStartTimeButton);
        smsReplyDateTimePeriodStartTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodStartDateTime()));
        smsReplyDateTimePeriodStartTimeButton.setOnClickListener(this);

        Button smsReplyDateTimePeriodEndDateButton = (Button) view.findViewById(R.id.smsReplyDateTimePeriodEndDateButton);
        smsReplyDateTimePeriodEndDateButton.setText(DateFormat.getDateFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodEndDateTime()));
        smsReplyDateTimePeriodEndDateButton.setOnClickListener(this);
        Button smsReplyDateTimePeriodEndTimeButton = (Button) view.findViewById(R.id.smsReplyDateTimePeriodEndTimeButton);
        smsReplyDateTimePeriodEndTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodEndDateTime()));
        smsReplyDateTimePeriodEndTimeButton.setOnClickListener(this);

        builder.setView(view);

        builder.setTitle(R.string.sms_reply_add_edit_date_time_period)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The period mode type is set only on OK. Cancel calls no listener.
                        replyDateTimeModePeriod.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE);
                        smsReplyReplyDateTimePeriodListener.onReplyDateTimePeriodDialogPositiveClick(replyDateTimeModePeriod);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            smsReplyReplyDateTimePeriodListener = (SmsReplyReplyDateTimePeriodListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + SmsReplyReplyDateTimePeriodListener.class.getSimpleName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Start and end date buttons share this branch; only the isBegin flag and the Date read
        // differ.
        if (v.getId() == R.id.smsReplyDateTimePeriodStartDateButton || v.getId() == R.id.smsReplyDateTimePeriodEndDateButton) {
            // Init date picker dialog
            SmsReplyReplyDateTimePeriodDatePickerDialogFragment smsReplyReplyDateTimePeriodDatePickerDialogFragment
                    = new SmsReplyReplyDateTimePeriodDatePickerDialogFragment();
            Bundle bundle = new Bundle();

            Date date;
            // isBegin travels with the picker's arguments so its result can be routed back to the
            // start or the end.
            boolean isBegin = true;
            int year;
            int month;
            int day;

            if (v.getId() == R.id.smsReplyDateTimePeriodStartDateButton) {
                isBegin = true;
                date = replyDateTimeModePeriod.getPeriodStartDateTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH); // Calendar is within[0, 11]
                // Calendar.DATE is the day of the month; together with the zero-based month (March
                // is 2) these are the fields sent to the date picker.
                day = calendar.get(Calendar.DATE);
            } else { // v.getId() == R.id.smsReplyDateTimePeriodEndDateButton
                isBegin = false;
                date = replyDateTimeModePeriod.getPeriodEndDateTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                year = calendar.get(Calendar.YEAR);
                month = calendar.get(Calendar.MONTH);
                day = calendar.get(Calendar.DATE);
            }

            bundle.putBoolean("is_begin", isBegin);
            bundle.putInt("year", year);
            bundle.putInt("month", month);
            // The day goes under the key "date", not "day"; these string keys are the only link to
            // the picker's arguments.
            bundle.putInt("date", day);

            // Init date picker
            smsReplyReplyDateTimePeriodDatePickerDialogFragment.setArguments(bundle);

            // Show
            smsReplyReplyDateTimePeriodDatePickerDialogFragment.show(getFragmentManager(), SmsReplyReplyDateTimePeriodDatePickerDialogFragment.TAG);
        } else if (v.getId() == R.id.smsReplyDateTimePeriodStartTimeButton || v.getId() == R.id.smsReplyDateTimePeriodEndTimeButton) {
            // Init time picker
            SmsReplyReplyDateTimePeriodTimePickerDialogFragment smsReplyReplyDateTimePeriodTimePickerDialogFragment
                    = new SmsReplyReplyDateTimePeriodTimePickerDialogFragment();
            Bundle bundle = new Bundle();

            Date date;
            boolean isBegin = true;
            int hourOfDay;
            int minute;

            if (v.getId() == R.id.smsReplyDateTimePeriodStartTimeButton) {
                isBegin = true;
                date = replyDateTimeModePeriod.getPeriodStartDateTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                // HOUR_OF_DAY is 0 to 23 whatever the display format, so 3 PM is passed as 15.
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            } else { // v.getId() == R.id.smsReplyDateTimePeriodEndTimeButton
                isBegin = false;
                date = replyDateTimeModePeriod.getPeriodEndDateTime();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(date.getTime());
                hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
                minute = calendar.get(Calendar.MINUTE);
            }

            bundle.putBoolean("is_begin", isBegin);
            // Only hour and minute are sent; the date part of the value stays as it is.
            bundle.putInt("hourOfDay", hourOfDay);
            bundle.putInt("minute", minute);

            // Init time picker
            smsReplyReplyDateTimePeriodTimePickerDialogFragment.setArguments(bundle);

            // Show
            smsReplyReplyDateTimePeriodTimePickerDialogFragment.show(getFragmentManager(), SmsReplyReplyDateTimePeriodTimePickerDialogFragment.TAG);
        }
    }


    /**
     * Handles the date pickers selection results.
     */
    public void handlePeriodDatePickerSelection(boolean isBegin, int year, int month, int day) {
        // Starts from the stored start or end value so its time of day is kept and only year,
        // month and day change.
        Date date;
        if (isBegin) {
            date = replyDateTimeModePeriod.getPeriodStartDateTime();
        } else {
            date = replyDateTimeModePeriod.getPeriodEndDateTime();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        calendar.set(Calendar.YEAR, year);
        // Month is zero-based as in onClick; Calendar is lenient, so day 31 with month 3, which
        // has 30 days, rolls over to day 1 of the next month.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, day);
        if (isBegin) {
            // The new Date replaces the stored one and the button text is rebuilt from it;
            // getDialog must return the showing dialog, or the lookup fails.
            replyDateTimeModePeriod.setPeriodStartDateTime(calendar.getTime());
            ((Button) getDialog().findViewById(R.id.smsReplyDateTimePeriodStartDateButton))
                    .setText(DateFormat.getDateFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodStartDateTime()));
        } else {
            replyDateTimeModePeriod.setPeriodEndDateTime(calendar.getTime());
            ((Button) getDialog().findViewById(R.id.smsReplyDateTimePeriodEndDateButton))
                    .setText(DateFormat.getDateFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodEndDateTime()));
        }
    }


    /**
     * Handles the time picker selection results.
     */
    public void handlePeriodTimePickerSelection(boolean isBegin, int hourOfDay, int minute) {
        // Same approach as the date handler, but only hour and minute are replaced, so the day and
        // any seconds or milliseconds of the stored value stay.
        Date date;
        if (isBegin) {
            date = replyDateTimeModePeriod.getPeriodStartDateTime();
        } else {
            date = replyDateTimeModePeriod.getPeriodEndDateTime();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        // Setting HOUR_OF_DAY rather than HOUR means the value is taken as 0 to 23, with no AM/PM
        // field involved.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        if (isBegin) {
            replyDateTimeModePeriod.setPeriodStartDateTime(calendar.getTime());
            ((Button) getDialog().findViewById(R.id.smsReplyDateTimePeriodStartTimeButton))
                    .setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodStartDateTime()));
        } else {
            // Updates the end value and then its time button, mirroring the start branch.
            replyDateTimeModePeriod.setPeriodEndDateTime(calendar.getTime());
            ((Button) getDialog().findViewById(R.id.smsReplyDateTimePeriodEndTimeButton))
                    .setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModePeriod.getPeriodEndDateTime()));
        }
    }

    /**
     * The host activity must implement this; the positive callback receives the edited SmsReply
     * after its mode is set to period.
     */
    public interface SmsReplyReplyDateTimePeriodListener {
        public void onReplyDateTimePeriodDialogPositiveClick(SmsReply smsReply);

        public void onReplyDateTimePeriodDialogNegativeClick();
    }
}
