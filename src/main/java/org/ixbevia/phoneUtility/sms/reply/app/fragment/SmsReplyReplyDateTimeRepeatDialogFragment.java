/*
 * Lets the user edit a repeat schedule for an SmsReply passed in through the fragment arguments: a
 * start time, an end time and seven weekday flags. onCreateDialog reads the model into a field and
 * fills the time buttons and day toggles from it. Toggle changes are written straight into that
 * same model object. A time button opens a separate time-picker fragment, and
 * handleTimePickerSelection writes the chosen hour and minute back and relabels the button. OK
 * marks the model as repeat mode and hands it to the host activity, so onCreateDialog must run
 * before any of the other handlers touch the field.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.Date;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;

public class SmsReplyReplyDateTimeRepeatDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = SmsReplyReplyDateTimeRepeatDialogFragment.class.getName();
    /**
     * Bundle key for the Serializable SmsReply the caller must supply before showing the dialog;
     * getSerializable returns null when the key is absent, and the getters in onCreateDialog would
     * then throw a NullPointerException.
     */
    public static final String ARGUMENTS_REPLY_DATE_TIME_REPEAT = "replyDateTimeRepeat";
    
    /**
     * The one model shared by every handler in this fragment; it is assigned in onCreateDialog and
     * then changed in place by toggles and time picks.
     */
    private SmsReply replyDateTimeModeRepeat;
    
    /**
     * The host activity must implement this to receive the edited model on OK, or a notice on
     * cancel.
     */
    public static interface SmsReplyReplyDateTimeRepeatListener {
        public void onReplyDateTimeRepeatDialogPositiveClick(SmsReply replyDateTimeModeRepeat);
        
        public void onReplyDateTimeRepeatDialogNegativeClick();
    }
    
    /**
     * Set in onAttach from the host activity and used by the OK handler.
     */
    private SmsReplyReplyDateTimeRepeatListener smsReplyReplyDateTimeRepeatListener;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // The host itself must implement the listener; otherwise the cast fails and is
            // rethrown with a message naming the activity.
            smsReplyReplyDateTimeRepeatListener = (SmsReplyReplyDateTimeRepeatListener) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement SmsReplyReplyDateTimeRepeatListener");
        }
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        replyDateTimeModeRepeat = (SmsReply) getArguments().getSerializable(ARGUMENTS_REPLY_DATE_TIME_REPEAT);
        
        View view = inflater.inflate(R.layout.sms_reply_reply_date_time_repeat_dialog, null);
        
        Button smsReplyDateTimeRepeatStartTimeButton = (Button) view.findViewById(R.id.smsReplyDateTimeRepeatStartTimeButton);
        // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting, so the label shows
        // only the time of day of the stored Date.
        smsReplyDateTimeRepeatStartTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModeRepeat.getRepeatStartTime()));
        smsReplyDateTimeRepeatStartTimeButton.setOnClickListener(this);
        
        Button smsReplyDateTimeRepeatEndTimeButton = (Button) view.findViewById(R.id.smsReplyDateTimeRepeatEndTimeButton);
        smsReplyDateTimeRepeatEndTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModeRepeat.getRepeatEndTime()));
        smsReplyDateTimeRepeatEndTimeButton.setOnClickListener(this);
        
        ToggleButton smsReplyDateTimeRepeatSundayToggleButton = (ToggleButton) view.findViewById(R.id.smsReplyDateTimeRepeatSundayToggleButton);
        // Each toggle is given its state before its listener is attached, so setting up the view
        // does not call onCheckedChanged or write back to the model.
        smsReplyDateTimeRepeatSundayToggleButton.setChecked(replyDateTimeModeRepeat.isSundayEnable());
        smsReplyDateTimeRepeatSundayToggleButton.setOnCheckedChangeListener(this);
        
        ToggleButton smsReplyDateTimeRepeatMondayToggleButton = (ToggleButton) view.findViewById(R.id.smsReplyDateTimeRepeatMondayToggleButton);
        smsReplyDateTimeRepeatMondayToggleButton.setChecked(replyDateTimeModeRepeat.isMondayEnable());
        smsReplyDateTimeRepeatMondayToggleButton.setOnCheckedChangeListener(this);
        
        ToggleButton smsReplyDateTimeRepeatTuesdayToggleButton = (ToggleButton) view.findViewById(R.id.smsReplyDateTimeRepeatTuesdayToggleButton);
        smsReplyDateTimeRepeatTuesdayToggleButton.setChecked(replyDateTimeModeRepeat.isTuesdayEnable());
        smsReplyDateTimeRepeatTuesdayToggleButton.setOnCheckedChangeListener(this);
        
        ToggleButton smsReplyDateTimeRepeatWednesdayToggleButton = (ToggleButton) view.findViewById(R.id.smsReplyDateTimeRepeatWednesdayToggleButton);
        smsReplyDateTimeRepeatWednesdayToggleButton.setChecked(replyDateTimeModeRepeat.isWednesdayEnable());
        smsReplyDateTimeRepeatWednesdayToggleButton.setOnCheckedChangeListener(this);
        
        ToggleButton smsReplyDateTimeRepeatThursdayToggleButton = (ToggleButton) view.findViewById(R.id.smsReplyDateTimeRepeatThursdayToggleButton);
        smsReplyDateTimeRepeatThursdayToggleButton.setChecked(replyDateTimeModeRepeat.isThursdayEnable());
        smsReplyDateTimeRepeatThursdayToggleButton.setOnCheckedChangeListener(this);
        
        ToggleButton smsReplyDateTimeRepeatFridayToggleButton = (ToggleButton) view.findViewById(R.id.smsReplyDateTimeRepeatFridayToggleButton);
        smsReplyDateTimeRepeatFridayToggleButton.setChecked(replyDateTimeModeRepeat.isFridayEnable());
        smsReplyDateTimeRepeatFridayToggleButton.setOnCheckedChangeListener(this);
        
        ToggleButton smsReplyDateTimeRepeatSaturdayToggleButton = (ToggleButton) view.findViewById(R.id.smsReplyDateTimeRepeatSaturdayToggleButton);
        smsReplyDateTimeRepeatSaturdayToggleButton.setChecked(replyDateTimeModeRepeat.isSaturdayEnable());
        smsReplyDateTimeRepeatSaturdayToggleButton.setOnCheckedChangeListener(this);
        
        // Only OK stamps the model with the repeat mode type and passes it on. Cancel just closes the
        // dialog, and day and time edits already written into the model remain in it.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                replyDateTimeModeRepeat.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE);
                smsReplyReplyDateTimeRepeatListener.onReplyDateTimeRepeatDialogPositiveClick(replyDateTimeModeRepeat);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
            }
        });
        
        builder.setView(view);
        builder.setTitle(R.string.sms_reply_add_edit_date_time_repeat);
        return builder.create();
    }
    
    @Override
    public void onClick(View v) {
        // Only the start and end time buttons have this fragment as their click listener, so any
        // id other than the start button is treated as the end button.
        SmsReplyReplyDateTimeRepeatTimePickerDialogFragment smsReplyReplyDateTimeRepeatTimePickerDialogFragment = new SmsReplyReplyDateTimeRepeatTimePickerDialogFragment();
        Bundle bundle = new Bundle();
        boolean isBegin;
        int hourOfDay;
        int minute;
        Calendar calendar;
        
        if (v.getId() == R.id.smsReplyDateTimeRepeatStartTimeButton) {
            isBegin = true;
            calendar = Calendar.getInstance();
            // The stored Date is read in the default time zone; for example, a start time of 08:30
            // local gives hourOfDay 8 and minute 30.
            calendar.setTimeInMillis(replyDateTimeModeRepeat.getRepeatStartTime().getTime());
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        } else {
            isBegin = false;
            calendar = Calendar.getInstance();
            calendar.setTimeInMillis(replyDateTimeModeRepeat.getRepeatEndTime().getTime());
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }
        // The picker is given which time is being edited and its current value under these literal
        // keys; renaming any of them changes what the picker receives.
        bundle.putBoolean("is_begin", isBegin);
        bundle.putInt("hourOfDay", hourOfDay);
        bundle.putInt("minute", minute);
        smsReplyReplyDateTimeRepeatTimePickerDialogFragment.setArguments(bundle);
        // The picker is shown on the activity's fragment manager, not on a child manager of this
        // dialog.
        smsReplyReplyDateTimeRepeatTimePickerDialogFragment.show(getFragmentManager(), SmsReplyReplyDateTimeRepeatTimePickerDialogFragment.TAG);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each toggle is matched by view id to its own weekday setter; an id that matches none is
        // ignored.
        if (buttonView.getId() == R.id.smsReplyDateTimeRepeatSundayToggleButton) {
            replyDateTimeModeRepeat.setSundayEnable(isChecked);
        } else if (buttonView.getId() == R.id.smsReplyDateTimeRepeatMondayToggleButton) {
            replyDateTimeModeRepeat.setMondayEnable(isChecked);
        } else if (buttonView.getId() == R.id.smsReplyDateTimeRepeatTuesdayToggleButton) {
            replyDateTimeModeRepeat.setTuesdayEnable(isChecked);
        } else if (buttonView.getId() == R.id.smsReplyDateTimeRepeatWednesdayToggleButton) {
            replyDateTimeModeRepeat.setWednesdayEnable(isChecked);
        } else if (buttonView.getId() == R.id.smsReplyDateTimeRepeatThursdayToggleButton) {
            replyDateTimeModeRepeat.setThursdayEnable(isChecked);
        } else if (buttonView.getId() == R.id.smsReplyDateTimeRepeatFridayToggleButton) {
            replyDateTimeModeRepeat.setFridayEnable(isChecked);
        } else if (buttonView.getId() == R.id.smsReplyDateTimeRepeatSaturdayToggleButton) {
            replyDateTimeModeRepeat.setSaturdayEnable(isChecked);
        }
    }
    
    /**
     * Only the hour and minute of the chosen Date are replaced, and its date, seconds and
     * milliseconds are kept; for example, an end time of 17:45:10 given hourOfDay 22 and minute 5
     * becomes 22:05:10 on the same day. getDialog must not be null, so the dialog has to be
     * showing.
     */
    public void handleTimePickerSelection(boolean isBegin, int hourOfDay, int minute) {
        Date date;
        if (isBegin) {
            date = replyDateTimeModeRepeat.getRepeatStartTime();
        } else {
            date = replyDateTimeModeRepeat.getRepeatEndTime();
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        if (isBegin) {
            // The model gets a new Date from the Calendar, and the button text is then refreshed
            // from the model so the label and the stored value agree.
            replyDateTimeModeRepeat.setRepeatStartTime(calendar.getTime());
            // No references to the buttons are kept in fields, so the button is looked up again
            // through the dialog's views.
            Button smsReplyDateTimeRepeatStartTimeButton = (Button) this.getDialog().findViewById(R.id.smsReplyDateTimeRepeatStartTimeButton);
            smsReplyDateTimeRepeatStartTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModeRepeat.getRepeatStartTime()));
        } else {
            replyDateTimeModeRepeat.setRepeatEndTime(calendar.getTime());
            Button smsReplyDateTimeRepeatEndTimeButton = (Button) this.getDialog().findViewById(R.id.smsReplyDateTimeRepeatEndTimeButton);
            smsReplyDateTimeRepeatEndTimeButton.setText(DateFormat.getTimeFormat(getActivity()).format(replyDateTimeModeRepeat.getRepeatEndTime()));
        }
    }
}
