/*
 * Edits the repeat settings of one SmsSchedule that arrives as a serialized fragment argument, and
 * writes every change directly into that object. onCreateView reads the schedule and sets two
 * spinners (repeat type and end type) and seven weekday toggles from its values, then registers
 * this fragment as the listener for all of them. A spinner choice goes through onItemSelected,
 * which shows or hides layout sections and clamps the interval, then passes to handleRepeatEvery
 * or handleRepeatEnd to store the codes and refresh the labels. Button clicks open dialog
 * fragments seeded with the current values, and toggle changes set the matching weekday flag.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Calendar;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;

/**
 * One instance listens to both spinners, all three buttons and all seven toggles, so each callback
 * tells its source apart by view id.
 */
public class SmsScheduleRepeatFragment extends Fragment implements AdapterView.OnItemSelectedListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    public static final String TAG = SmsScheduleRepeatFragment.class.getName();
    /**
     * Used only for the error logged when onItemSelected gets a spinner id it does not handle.
     */
    private static final String LOG_TAG = SmsScheduleRepeatFragment.class.getName();

    /**
     * The caller must put a SmsSchedule under this key, because onCreateView casts whatever it
     * reads here without checking.
     */
    public static final String ARGUMENTS_SMS_SCHEDULE = "arguments_sms_schedule";
    /**
     * This is the schedule being edited in place; it is assigned in onCreateView and stays null
     * until then, so every handler assumes the view has been created.
     */
    private SmsSchedule smsSchedule;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without this the fragment gets no options-menu callbacks, so the home/up item handled in
        // onOptionsItemSelected would never arrive here.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnValue;
        switch (item.getItemId())
        {
            // Up in the action bar behaves exactly like the back key; every other item falls
            // through to the default handling.
            case android.R.id.home:
                getActivity().onBackPressed();
                returnValue = true;
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(getString(R.string.sms_schedule_repeat_title));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(getString(R.string.sms_schedule_repeat_title));
        // setDisplayOptions(int) replaces the whole option mask, so the home-as-up flag set two
        // lines earlier must be included again here or it would be cleared.
        getActivity().getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View returnView = inflater.inflate(R.layout.sms_schedule_repeat_edit, container, false);

        // getArguments() must not be null and must hold a SmsSchedule, otherwise this line throws
        // before any view is wired.
        smsSchedule = (SmsSchedule) getArguments().getSerializable(ARGUMENTS_SMS_SCHEDULE);

        Spinner repeatSpinner = (Spinner) returnView.findViewById(R.id.smsScheduleRepeatSpinner);
        ArrayAdapter<CharSequence> repeatSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.sms_schedule_repeat_type_array, android.R.layout.simple_spinner_item);
        repeatSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        repeatSpinner.setAdapter(repeatSpinnerAdapter);
        // The listener is attached before setSelection, so the initial selection also reaches
        // onItemSelected once the spinner is laid out, and that call clamps and stores the shown
        // values.
        repeatSpinner.setOnItemSelectedListener(this);

        // Map the stored repeat type code to its spinner position
        int repeatPosition = 0;
        // These codes and the positions below must follow the order of
        // sms_schedule_repeat_type_array; REPEAT_TYPE_EVERY_SECOND has no entry, so it and any other unknown code show
        // position 0, the same as REPEAT_TYPE_NONE.
        switch (smsSchedule.getRepeatType())
        {
            case SmsSchedules.REPEAT_TYPE_NONE:
                repeatPosition = 0;
                break;
            case SmsSchedules.REPEAT_TYPE_EVERY_MINUTE:
                repeatPosition = 1;
                break;
            case SmsSchedules.REPEAT_TYPE_HOURLY:
                repeatPosition = 2;
                break;
            case SmsSchedules.REPEAT_TYPE_DAILY:
                repeatPosition = 3;
                break;
            case SmsSchedules.REPEAT_TYPE_WEEKLY:
                repeatPosition = 4;
                break;
            case SmsSchedules.REPEAT_TYPE_MONTHLY:
                repeatPosition = 5;
                break;
            case SmsSchedules.REPEAT_TYPE_YEARLY:
                repeatPosition = 6;
                break;
            default:
                break;
        }
        // For example, a stored REPEAT_TYPE_WEEKLY selects position 4, and a stored
        // REPEAT_TYPE_EVERY_SECOND selects position 0.
        repeatSpinner.setSelection(repeatPosition);

        Button repeatButton = (Button) returnView.findViewById(R.id.smsScheduleRepeatButton);
        repeatButton.setOnClickListener(this);

        Spinner endSpinner = (Spinner) returnView.findViewById(R.id.smsScheduleRepeatOnEndSpinner);

        ArrayAdapter<CharSequence> endSpinnerAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.sms_schedule_repeat_on_ends_type_array, android.R.layout.simple_spinner_item);
        endSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        endSpinner.setAdapter(endSpinnerAdapter);
        endSpinner.setOnItemSelectedListener(this);

        // Map the stored end type code to its spinner position
        int endPosition = 0;
        // Positions follow sms_schedule_repeat_on_ends_type_array; an unknown end code falls to
        // the default branch and shows position 0, the same as END_TYPE_NEVER.
        switch (smsSchedule.getEndType())
        {
            case SmsSchedules.END_TYPE_NEVER:
                endPosition = 0;
                break;
            case SmsSchedules.END_TYPE_AFTER_TIMES:
                endPosition = 1;
                break;
            case SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME:
                endPosition = 2;
                break;
            default:
                break;
        }
        endSpinner.setSelection(endPosition);

        Button afterButton = (Button) returnView.findViewById(R.id.smsScheduleRepeatOnEndAfterButton);
        afterButton.setOnClickListener(this);

        Button onButton = (Button) returnView.findViewById(R.id.smsScheduleRepeatOnEndOnButton);
        onButton.setOnClickListener(this);

        ToggleButton sundayButton = (ToggleButton) returnView
                .findViewById(R.id.smsScheduleRepeatEveryRepeatSundayToggleButton);
        sundayButton.setChecked(smsSchedule.isRepeatOnSunday());

        ToggleButton mondayButton = (ToggleButton) returnView
                .findViewById(R.id.smsScheduleRepeatEveryRepeatMondayToggleButton);
        mondayButton.setChecked(smsSchedule.isRepeatOnMonday());

        ToggleButton tuesdayButton = (ToggleButton) returnView
                .findViewById(R.id.smsScheduleRepeatEveryRepeatTuesdayToggleButton);
        tuesdayButton.setChecked(smsSchedule.isRepeatOnTuesday());

        ToggleButton wednesdayButton = (ToggleButton) returnView
                .findViewById(R.id.smsScheduleRepeatEveryRepeatWednesdayToggleButton);
        wednesdayButton.setChecked(smsSchedule.isRepeatOnWednesday());

        ToggleButton thursdayButton = (ToggleButton) returnView
                .findViewById(R.id.smsScheduleRepeatEveryRepeatThursdayToggleButton);
        thursdayButton.setChecked(smsSchedule.isRepeatOnThursday());

        ToggleButton fridayButton = (ToggleButton) returnView
                .findViewById(R.id.smsScheduleRepeatEveryRepeatFridayToggleButton);
        fridayButton.setChecked(smsSchedule.isRepeatOnFriday());

        ToggleButton saturdayButton = (ToggleButton) returnView
                .findViewById(R.id.smsScheduleRepeatEveryRepeatSaturdayToggleButton);
        saturdayButton.setChecked(smsSchedule.isRepeatOnSaturday());

        // Listeners are added only after every toggle has its initial state, so loading the stored
        // flags does not trigger onCheckedChanged.
        sundayButton.setOnCheckedChangeListener(this);
        mondayButton.setOnCheckedChangeListener(this);
        tuesdayButton.setOnCheckedChangeListener(this);
        wednesdayButton.setOnCheckedChangeListener(this);
        thursdayButton.setOnCheckedChangeListener(this);
        fridayButton.setOnCheckedChangeListener(this);
        saturdayButton.setOnCheckedChangeListener(this);

        return returnView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // Both spinners share this callback, so the parent's id decides whether the repeat type or
        // the end type changed.
        int viewId = parent.getId();

        if (viewId == R.id.smsScheduleRepeatSpinner)
        {
            int repeatType = SmsSchedules.REPEAT_TYPE_NONE;

            // With no repeat chosen, both the interval section and the end section are hidden, and
            // only the type is stored below.
            if (pos == 0)
            {
                repeatType = SmsSchedules.REPEAT_TYPE_NONE;

                getView().findViewById(R.id.smsScheduleScheduleRepeatSettingRelativeLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.smsScheduleScheduleRepeatEndSettingRelativeLayout).setVisibility(
                        View.GONE);
            }
            else
            {
                getView().findViewById(R.id.smsScheduleScheduleRepeatSettingRelativeLayout).setVisibility(
                        View.VISIBLE);
                getView().findViewById(R.id.smsScheduleScheduleRepeatEndSettingRelativeLayout).setVisibility(
                        View.VISIBLE);

                // A schedule with no interval yet starts at 1, the same default onClick sends to
                // the interval dialog.
                Integer repeatEvery = smsSchedule.getRepeatEvery() == null ? 1 : smsSchedule.getRepeatEvery();

                Resources resources = getResources();
                int quantityString = 0;

                View dayOfWeekLinearLayout = getView().findViewById(R.id.smsScheduleRepeatEveryDayOfWeekLinearLayout);
                // The weekday row is hidden first and shown again only in the weekly branch, so
                // switching away from weekly always hides it.
                dayOfWeekLinearLayout.setVisibility(View.GONE);

                if (pos == 0)
                {
                }
                else if (pos == 1)
                {
                    quantityString = R.plurals.minutes;
                    repeatType = SmsSchedules.REPEAT_TYPE_EVERY_MINUTE;
                    // Only an upper bound is applied per unit: 60 minutes, 24 hours, 7 days, 52
                    // weeks, 12 months or 10 years. For example, a stored interval of 30 shown as
                    // hourly becomes 24, and that clamped value is written back below.
                    if (repeatEvery > 60)
                    {
                        repeatEvery = 60;
                    }
                }
                else if (pos == 2)
                {
                    quantityString = R.plurals.hours;
                    repeatType = SmsSchedules.REPEAT_TYPE_HOURLY;
                    if (repeatEvery.intValue() > 24)
                    {
                        repeatEvery = 24;
                    }
                }
                else if (pos == 3)
                {
                    quantityString = R.plurals.days;
                    repeatType = SmsSchedules.REPEAT_TYPE_DAILY;
                    if (repeatEvery > 7)
                    {
                        repeatEvery = 7;
                    }
                }
                else if (pos == 4)
                {
                    quantityString = R.plurals.weeks;
                    repeatType = SmsSchedules.REPEAT_TYPE_WEEKLY;
                    dayOfWeekLinearLayout.setVisibility(View.VISIBLE);
                    if (repeatEvery > 52)
                    {
                        repeatEvery = 52;
                    }
                }
                else if (pos == 5)
                {
                    quantityString = R.plurals.months;
                    repeatType = SmsSchedules.REPEAT_TYPE_MONTHLY;
                    if (repeatEvery > 12)
                    {
                        repeatEvery = 12;
                    }
                }
                else if (pos == 6)
                {
                    quantityString = R.plurals.years;
                    repeatType = SmsSchedules.REPEAT_TYPE_YEARLY;
                    if (repeatEvery > 10)
                    {
                        repeatEvery = 10;
                    }
                }

                if (pos != 0)
                {
                    smsSchedule.setRepeatEvery(repeatEvery);
                }

                ((Button) getView().findViewById(R.id.smsScheduleRepeatButton)).setText(repeatEvery
                        .toString());

                ((TextView) getView().findViewById(R.id.smsScheduleRepeatTimesTextView)).setText(resources
                        .getQuantityString(quantityString, repeatEvery, repeatEvery));
            }

            // By now the schedule holds the clamped interval, so this stores the type and redraws
            // the same labels with that value; for position 0 it passes the old interval, which
            // handleRepeatEvery then leaves in place.
            handleRepeatEvery(repeatType, smsSchedule.getRepeatEvery());
        }
        else if (viewId == R.id.smsScheduleRepeatOnEndSpinner)
        {
            int endType = SmsSchedules.END_TYPE_NEVER;

            // Each end mode shows at most one of its two detail rows: none for never, the count
            // row for after-times, the date row for a specific date.
            if (pos == 0)
            {
                endType = SmsSchedules.END_TYPE_NEVER;
                getView().findViewById(R.id.smsScheduleEndOnEndAfterRelativeLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.smsScheduleRepeatOnEndOnRelativeLayout).setVisibility(View.GONE);
            }
            else if (pos == 1)
            {
                endType = SmsSchedules.END_TYPE_AFTER_TIMES;
                getView().findViewById(R.id.smsScheduleEndOnEndAfterRelativeLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.smsScheduleRepeatOnEndOnRelativeLayout).setVisibility(View.GONE);
            }
            else if (pos == 2)
            {
                endType = SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME;
                getView().findViewById(R.id.smsScheduleEndOnEndAfterRelativeLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.smsScheduleRepeatOnEndOnRelativeLayout).setVisibility(View.VISIBLE);
            }

            // The stored Date is passed as epoch milliseconds, or as null when no end date is set
            // yet, so handleRepeatEnd can choose its default.
            handleRepeatEnd(endType, smsSchedule.getEndAfterTimes(), smsSchedule.getEndOnSpecificDateTime() == null ? null
                    : smsSchedule.getEndOnSpecificDateTime().getTime());
        }
        else
        {
            Log.e(LOG_TAG, "viewId: " + viewId + " does not match any layout!");
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Stores the repeat type first. The interval is written only for codes other than REPEAT_TYPE_NONE, so
     * choosing REPEAT_TYPE_NONE keeps the previous interval on the schedule.
     */
    public void handleRepeatEvery(int repeatType, Integer repeatEvery)
    {
        // The type is stored even for REPEAT_TYPE_NONE, so turning repetition off takes effect at
        // once.
        smsSchedule.setRepeatType(repeatType);

        if (repeatType != SmsSchedules.REPEAT_TYPE_NONE)
        {
            smsSchedule.setRepeatEvery(repeatEvery);

            // A null interval still gets stored, but the button and plural label are left as they
            // were.
            if (repeatEvery != null)
            {
                ((Button) getView().findViewById(R.id.smsScheduleRepeatButton)).setText(String.valueOf(repeatEvery));

                // Only the six repeat codes map to a plural resource; any other code leaves this
                // at 0.
                int quantityString = 0;
                if (repeatType == SmsSchedules.REPEAT_TYPE_EVERY_MINUTE)
                {
                    quantityString = R.plurals.minutes;
                }
                else if (repeatType == SmsSchedules.REPEAT_TYPE_HOURLY)
                {
                    quantityString = R.plurals.hours;
                }
                else if (repeatType == SmsSchedules.REPEAT_TYPE_DAILY)
                {
                    quantityString = R.plurals.days;
                }
                else if (repeatType == SmsSchedules.REPEAT_TYPE_WEEKLY)
                {
                    quantityString = R.plurals.weeks;
                }
                else if (repeatType == SmsSchedules.REPEAT_TYPE_MONTHLY)
                {
                    quantityString = R.plurals.months;
                }
                else if (repeatType == SmsSchedules.REPEAT_TYPE_YEARLY)
                {
                    quantityString = R.plurals.years;
                }

                ((TextView) getView().findViewById(R.id.smsScheduleRepeatTimesTextView)).setText(getActivity()
                        .getResources().getQuantityString(quantityString, repeatEvery.intValue(), repeatEvery));
            }
        }
    }

    /**
     * Stores the end type, then fills in the value that mode needs and refreshes its label. End
     * type END_TYPE_NEVER needs no value, so it only stores the type.
     */
    public void handleRepeatEnd(int endType, Integer endAfterTimes, Long endOnSpecificTime)
    {
        // The type is stored before the switch, so even an unsupported code is written to the
        // schedule before the exception below.
        smsSchedule.setEndType(endType);
        switch (endType)
        {
            case SmsSchedules.END_TYPE_NEVER:
            {
                break;
            }
            case SmsSchedules.END_TYPE_AFTER_TIMES:
            {
                Button smsScheduleRepeatOnEndAfterButton = (Button) getView().findViewById(
                        R.id.smsScheduleRepeatOnEndAfterButton);
                if (endAfterTimes == null)
                {
                    // With no count yet, ten repetitions is the default, the same value onClick
                    // sends to the end-after dialog.
                    endAfterTimes = 10;
                }
                smsSchedule.setEndAfterTimes(endAfterTimes);
                smsScheduleRepeatOnEndAfterButton.setText(endAfterTimes.toString());

                ((TextView) getView().findViewById(R.id.smsScheduleRepeatOnEndAfterTimesTextView)).setText(getActivity()
                        .getResources().getQuantityString(R.plurals.times, smsSchedule.getEndAfterTimes(),
                                smsSchedule.getEndAfterTimes()));
                break;
            }
            case SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME:
            {
                Button smsScheduleRepeatOnEndOnButton = (Button) getView().findViewById(
                        R.id.smsScheduleRepeatOnEndOnButton);
                // Starts from the current time; with no stored end date the default becomes seven
                // days from now.
                Calendar calendar = Calendar.getInstance();
                if (endOnSpecificTime != null)
                {
                    calendar.setTimeInMillis(endOnSpecificTime);
                }
                else
                {
                    calendar.add(Calendar.DAY_OF_YEAR, 7);
                }
                // The time of day is cleared to local midnight, so an end stored at 15:42 on a
                // given day becomes 00:00 of that same day.
                calendar.set(Calendar.MILLISECOND, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                smsScheduleRepeatOnEndOnButton.setText(DateFormat.getDateFormat(getActivity()).format(
                        calendar.getTimeInMillis()));

                // Stores the truncated date, so after this method an end-on-date schedule always
                // holds midnight of its end day.
                smsSchedule.setEndOnSpecificDateTime(calendar.getTime());
                break;

            }
            default:
            {
                // Only the three END_TYPE_* codes are accepted, and setEndType has
                // already run before this throws.
                throw new UnsupportedOperationException("endType not support! endType: " + endType);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each button opens its own dialog, seeded with the current schedule value or a default
        // when none is stored.
        if (v.getId() == R.id.smsScheduleRepeatButton)
        {
            SmsScheduleRepeatEveryDialogFragment smsScheduleRepeatEveryDialogFragment = new SmsScheduleRepeatEveryDialogFragment();

            Bundle arguments = new Bundle();
            // The dialog reads these plain string keys, so renaming one on either side breaks the
            // hand-off.
            arguments.putInt("arguments_repeat_type", smsSchedule.getRepeatType());
            arguments.putInt(
                    "arguments_repeat_every_value",
                    smsSchedule.getRepeatEvery() != null ? smsSchedule.getRepeatEvery() : 1);
            smsScheduleRepeatEveryDialogFragment.setArguments(arguments);
            smsScheduleRepeatEveryDialogFragment.show(getFragmentManager(),
                    SmsScheduleRepeatEveryDialogFragment.TAG);
        }
        else if (v.getId() == R.id.smsScheduleRepeatOnEndAfterButton)
        {
            SmsScheduleRepeatEndAfterDialogFragment smsScheduleRepeatEndAfterDialogFragment = new SmsScheduleRepeatEndAfterDialogFragment();

            Bundle arguments = new Bundle();
            arguments
                    .putInt(
                            "arguments_repeat_end_after_times",
                            smsSchedule.getEndAfterTimes() == null ? 10 : smsSchedule.getEndAfterTimes());
            smsScheduleRepeatEndAfterDialogFragment.setArguments(arguments);
            smsScheduleRepeatEndAfterDialogFragment.show(getFragmentManager(),
                    SmsScheduleRepeatEndAfterDialogFragment.TAG);
        }
        else if (v.getId() == R.id.smsScheduleRepeatOnEndOnButton)
        {
            SmsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment smsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment = new SmsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment();

            Calendar calendar = Calendar.getInstance();
            if (smsSchedule.getEndOnSpecificDateTime() != null)
            {
                calendar.setTimeInMillis(smsSchedule.getEndOnSpecificDateTime().getTime());
            }
            else
            {
                // The same seven-days-ahead default as handleRepeatEnd, but the time of day is
                // kept here rather than cleared.
                calendar.add(Calendar.DAY_OF_YEAR, 7);
            }

            Bundle arguments = new Bundle();
            arguments.putInt("year",
                    calendar.get(Calendar.YEAR));
            // Calendar.MONTH is zero-based (January is 0) and is passed on unchanged, so the
            // picker receives that same numbering.
            arguments.putInt("month",
                    calendar.get(Calendar.MONTH));
            arguments.putInt("date",
                    calendar.get(Calendar.DAY_OF_MONTH));

            smsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment.setArguments(arguments);
            smsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment.show(getFragmentManager(),
                    SmsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment.TAG);

            // The date is stored when the picker opens, before any choice is made, so opening it
            // on a schedule without an end date already stores now plus seven days with the
            // current time of day.
            smsSchedule.setEndOnSpecificDateTime(calendar.getTime());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
            boolean isChecked)
    {
        // Each toggle sets exactly one weekday flag; a view with any other id is ignored.
        if (buttonView.getId() == R.id.smsScheduleRepeatEveryRepeatSundayToggleButton)
        {
            smsSchedule.setRepeatOnSunday(isChecked);
        }
        else if (buttonView.getId() == R.id.smsScheduleRepeatEveryRepeatMondayToggleButton)
        {
            smsSchedule.setRepeatOnMonday(isChecked);
        }
        else if (buttonView.getId() == R.id.smsScheduleRepeatEveryRepeatTuesdayToggleButton)
        {
            smsSchedule.setRepeatOnTuesday(isChecked);
        }
        else if (buttonView.getId() == R.id.smsScheduleRepeatEveryRepeatWednesdayToggleButton)
        {
            smsSchedule.setRepeatOnWednesday(isChecked);
        }
        else if (buttonView.getId() == R.id.smsScheduleRepeatEveryRepeatThursdayToggleButton)
        {
            smsSchedule.setRepeatOnThursday(isChecked);
        }
        else if (buttonView.getId() == R.id.smsScheduleRepeatEveryRepeatFridayToggleButton)
        {
            smsSchedule.setRepeatOnFriday(isChecked);
        }
        else if (buttonView.getId() == R.id.smsScheduleRepeatEveryRepeatSaturdayToggleButton)
        {
            smsSchedule.setRepeatOnSaturday(isChecked);
        }
    }
}
