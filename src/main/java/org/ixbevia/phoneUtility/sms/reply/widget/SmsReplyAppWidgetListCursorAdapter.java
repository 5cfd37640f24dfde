/*
 * Fills the rows of a list from a cursor of reply rules, showing each rule's title plus start, end
 * and repeat texts that depend on its date-time mode. The adapter framework calls newView to
 * inflate a row, look up its child views once and attach them to the row in a ViewHolder tag;
 * bindView then reads that tag and writes the current cursor row into it. Recycled rows skip
 * newView, so every mode branch in bindView must set all three detail texts or stale text from an
 * earlier rule stays visible. Dates and times are formatted with the device's locale-aware date
 * and time formats.
 */
package org.ixbevia.phoneUtility.sms.reply.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.util.DateTimeUtil;

/**
 * Cursor-backed adapter whose rows are built by newView and filled by bindView; it keeps no
 * per-row state of its own, everything comes from the cursor and the row's tag.
 */
public class SmsReplyAppWidgetListCursorAdapter extends CursorAdapter
{
    /*
     ***********************************************************
     ***************** Static inner classes ********************
     ***********************************************************
     */
    static final class ViewHolder
    {
        /**
         * Child views of one row, looked up once in newView so bindView can skip findViewById on
         * every bind.
         */
        TextView titleTextView;
        RelativeLayout detailRelativeLayout;
        TextView detailReplyStartTextView;
        TextView detailReplyEndTextView;
        TextView detailReplyRepeatTextView;
    }

    /*
     ***********************************************************
     ******************** Static constants *********************
     ***********************************************************
     */
    private static final String LOG_TAG = SmsReplyAppWidgetListCursorAdapter.class.getName();

    /*
     ***********************************************************
     ******************** Instance fields **********************
     ***********************************************************
     */
    private Context context;
    /**
     * Created once from the constructor's context and reused by each newView call.
     */
    private LayoutInflater layoutInflater;

    /*
     ***********************************************************
     ***************** Constructors and finalize ***************
     ***********************************************************
     */
    public SmsReplyAppWidgetListCursorAdapter(Context context,
            Cursor cursor, int flags) {
        // The flags pass straight to CursorAdapter, which decides from them how the adapter reacts
        // to changes in the cursor's data.
        super(context, cursor, flags);

        this.context = context;
        layoutInflater = LayoutInflater.from(this.context);
    }

    /*
     ***********************************************************
     ************** Methods from SuperClass/Interfaces *********
     ***********************************************************
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The tag is only set in newView, so this cast relies on every bound view having been
        // created by this adapter.
        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // --------- Updates ui componenets --------- 
        // Title
        viewHolder.titleTextView.setText
        (cursor.getString(cursor.getColumnIndex("title")));

        // Boxed so that a SQL NULL mode can be told apart from any stored integer; a NULL mode
        // clears the three detail texts and leaves only the title.
        Integer cacheReplyDateTimeModeType = null;

        if (!cursor.isNull
           (cursor.getColumnIndex("reply_date_time_mode_type"))) {
                cacheReplyDateTimeModeType = cursor.getInt
                (cursor.getColumnIndex("reply_date_time_mode_type"));
        }

        // Clearing rather than skipping matters because the row may be recycled and still hold
        // another rule's texts.
        if (cacheReplyDateTimeModeType == null) {
            viewHolder.detailReplyStartTextView.setText("");
            viewHolder.detailReplyEndTextView.setText("");
            viewHolder.detailReplyRepeatTextView.setText("");
        } else {
            // ---------- Always reply
            if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_ALWAYS_TYPE) {
                // Always mode stores no times, so both texts come from fixed string resources and
                // no repeat text is shown.
                viewHolder.detailReplyStartTextView.setText
                (context.getString(R.string.sms_reply_row_detail_always_reply_right_now));

                viewHolder.detailReplyEndTextView.setText
                (context.getString(R.string.sms_reply_row_detail_always_reply_never_end));

                viewHolder.detailReplyRepeatTextView.setText("");
            } else if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE) {
                boolean isActivated = false;

                // Only the stored value 1 counts as activated; 0 or any other value takes the
                // not-activated path.
                if (cursor.getInt(cursor.getColumnIndex("is_activated")) == 1) {
                    isActivated = true;
                }

                // The column holds a duration in milliseconds, not a point in time, so it is split
                // into hours and minutes or added to the activation time below.
                long expiredAfterMilliseconds = cursor.getLong
                (cursor.getColumnIndex
                 ("reply_date_time_mode_expired_after_milliseconds"));

                viewHolder.detailReplyRepeatTextView.setText("");

                if (isActivated == false) {
                    // Example: if the helpers return 1 hour and 5 minutes, the padding below
                    // yields "01:05"; values of 10 or more are shown unpadded, so 12 hours and 30
                    // minutes gives "12:30".
                    long hours = DateTimeUtil.extractHoursFromDateTimeInMilliSeconds
                        (expiredAfterMilliseconds);
                    long minutes = DateTimeUtil.extractMinutesFromDateTimeInMilliSeconds
                        (expiredAfterMilliseconds);

                    viewHolder.detailReplyStartTextView.setText("");

                    // Shown as HH:MM
                    viewHolder.detailReplyEndTextView.setText
                    (context.getString(R.string.sms_reply_row_detail_reply_expired_after_minutes,
                                       ((hours < 10) ? "0" + hours : hours) + ":" +
                                       ((minutes < 10) ? "0" + minutes : minutes))
                     );
                } else {
                    // Once activated the countdown has a real start, so the start text shows when
                    // activation happened and the end text shows when it expires.
                    Date activationDateTime = new Date
                        (cursor.getLong(cursor.getColumnIndex
                                         ("activation_date_time")));
                    // Stop time is the activation time plus the stored duration, e.g. activation
                    // at 10:00 with 5400000 ms (90 minutes) gives an end of 11:30 on the same
                    // date.
                    Date stopDateTime = new Date
                        (activationDateTime.getTime() +
                         cursor.getLong
                         (cursor.getColumnIndex
                          ("reply_date_time_mode_expired_after_milliseconds")));

                    // Date Time should be in user's locale
                    viewHolder.detailReplyStartTextView.setText
                    (DateFormat.getDateFormat(context).format(activationDateTime) + " " +
                     DateFormat.getTimeFormat(context).format(activationDateTime));

                    viewHolder.detailReplyEndTextView.setText
                    (DateFormat.getDateFormat(context).format(stopDateTime) + " " +
                     DateFormat.getTimeFormat(context).format(stopDateTime));
               
                    viewHolder.detailReplyRepeatTextView.setText("");
                }
            } else if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_PERIOD_TYPE) {
                // Period mode stores absolute start and end instants, so both are shown with full
                // date and time and no repeat text.
                Date startDateTime = new Date(cursor.getLong
                                              (cursor.getColumnIndex
                                               ("reply_date_time_mode_start_date_time")));
                Date endDateTime = new Date(cursor.getLong
                                            (cursor.getColumnIndex
                                             ("reply_date_time_mode_end_date_time")));

                // Date Time should be in user's locale
                viewHolder.detailReplyStartTextView.setText
                (DateFormat.getDateFormat(context).format(startDateTime) + " " +
                 DateFormat.getTimeFormat(context).format(startDateTime));
                viewHolder.detailReplyEndTextView.setText
                (DateFormat.getDateFormat(context).format(endDateTime) + " " +
                 DateFormat.getTimeFormat(context).format(endDateTime));

                // --------- add to ui componens ---------
                viewHolder.detailReplyRepeatTextView.setText("");
            } else if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_REPEAT_TYPE) {
                // Repeat mode needs the activation flag because, with no weekday selected, it
                // changes whether the start and end include a date.
                boolean isActivated = false;

                if (cursor.getInt(cursor.getColumnIndex("is_activated")) == 1) {
                    isActivated = true;
                }

                // Each weekday flag, like is_activated, is true only when its column holds exactly
                // 1.
                boolean isSundayEnable = false;

                if (cursor.getInt
                    (cursor.getColumnIndex
                     ("reply_date_time_mode_is_sunday_enable")) == 1) {
                    isSundayEnable = true;
                }

                boolean isMondayEnable = false;

                if (cursor.getInt
                    (cursor.getColumnIndex
                     ("reply_date_time_mode_is_monday_enable")) == 1) {
                    isMondayEnable = true;
                }

                boolean isTuesdayEnable = false;

                if (cursor.getInt
                    (cursor.getColumnIndex
                     ("reply_date_time_mode_is_tuesday_enable")) == 1) {
                    isTuesdayEnable = true;
                }

                boolean isWednesdayEnable = false;

                if (cursor.getInt
                    (cursor.getColumnIndex
                     ("reply_date_time_mode_iswednesday_enable")) == 1) {
                    isWednesdayEnable = true;
                }

                boolean isThursdayEnable = false;

                if (cursor.getInt
                    (cursor.getColumnIndex
                     ("reply_date_time_mode_is_thursday_enable")) == 1) {
                    isThursdayEnable = true;
                }

                boolean isFridayEnable = false;

                if (cursor.getInt
                    (cursor.getColumnIndex
                     ("reply_date_time_mode_is_friday_enable")) == 1) {
                    isFridayEnable = true;
                }

                boolean isSaturdayEnable = false;

                if (cursor.getInt
                    (cursor.getColumnIndex
                     ("reply_date_time_mode_is_saturday_enable")) == 1) {
                    isSaturdayEnable = true;
                }

                Date startDateTime = new Date(cursor.getLong
                                              (cursor.getColumnIndex
                                               ("reply_date_time_mode_repeat_start_time")));
                Date endDateTime = new Date(cursor.getLong
                                            (cursor.getColumnIndex
                                             ("reply_date_time_mode_repeat_end_time")));

                // Collects the repeat text: "never", "everyday", or the chosen weekday
                // abbreviations joined by the comma string.
                StringBuilder stringBuilder = new StringBuilder();
                String appendedStringBuilderToStartTextView;
                String appendedStringBuilderToEndTextView;

                // With no weekday selected the rule does not repeat, and the repeat text becomes
                // the "never" string.
                if (isSundayEnable == false && isMondayEnable == false &&
                    isTuesdayEnable == false && isWednesdayEnable == false &&
                    isThursdayEnable == false && isFridayEnable == false &&
                    isSaturdayEnable == false) {
                    // Not yet activated shows only times of day; once activated the stored
                    // instants are shown with their dates as well.
                    if (isActivated == false) {
                        appendedStringBuilderToStartTextView =
                            DateFormat.getTimeFormat(context).format(startDateTime);
                        appendedStringBuilderToEndTextView =
                            DateFormat.getTimeFormat(context).format(endDateTime);
                    } else {
                        appendedStringBuilderToStartTextView =
                            DateFormat.getDateFormat(context).format(startDateTime) + " " +
                            DateFormat.getTimeFormat(context).format(startDateTime);
                        appendedStringBuilderToEndTextView =
                            DateFormat.getDateFormat(context).format(endDateTime) + " " +
                            DateFormat.getTimeFormat(context).format(endDateTime);
                    }

                    stringBuilder.append(context.getString(R.string.never));
                } else {
                    // When any weekday is selected only times of day are shown, since the same
                    // window recurs on each chosen day.
                    appendedStringBuilderToStartTextView =
                        DateFormat.getTimeFormat(context).format(startDateTime);
                    appendedStringBuilderToEndTextView =
                        DateFormat.getTimeFormat(context).format(endDateTime);

                    // All seven days collapse into the single "everyday" string instead of listing
                    // every abbreviation.
                    if (isSundayEnable == true && isMondayEnable == true &&
                        isTuesdayEnable == true && isWednesdayEnable == true &&
                        isThursdayEnable == true && isFridayEnable == true &&
                        isSaturdayEnable == true) {
                        stringBuilder.append(context.getString(R.string.everyday));
                    } else {
                        // Tracks whether any abbreviation has been written yet, so a comma goes
                        // only between entries and never before the first.
                        boolean isNotFirst = false;
                        // The separator is a string resource so that its form can vary by locale.
                        String comma = context.getString(R.string.comma);

                        if (isSundayEnable == true) {
                            if (isNotFirst == false) {
                                isNotFirst = true;
                            } else {
                                stringBuilder.append(comma);
                            }

                            stringBuilder.append
                            (context.getString
                             (R.string.sunday_abbreviation));
                        }

                        if (isMondayEnable == true) {
                            if (isNotFirst == false) {
                                isNotFirst = true;
                            } else {
                                stringBuilder.append(comma);
                            }

                            stringBuilder.append
                            (context.getString
                             (R.string.monday_abbreviation));
                        }

                        if (isTuesdayEnable == true) {
                            if (isNotFirst == false) {
                                isNotFirst = true;
                            } else {
                                stringBuilder.append(comma);
                            }

                            stringBuilder.append
                            (context.getString
                             (R.string.tuesday_abbreviation));
                        }

                        if (isWednesdayEnable == true) {
                            if (isNotFirst == false) {
                                isNotFirst = true;
                            } else {
                                stringBuilder.append(comma);
                            }

                            stringBuilder.append
                            (context.getString
                             (R.string.wednesday_abbreviation));
                        }

                        if (isThursdayEnable == true) {
                            if (isNotFirst == false) {
                                isNotFirst = true;
                            } else {
                                stringBuilder.append(comma);
                            }

                            stringBuilder.append
                            (context.getString
                             (R.string.thursday_abbreviation));
                        }

                        if (isFridayEnable == true) {
                            if (isNotFirst == false) {
                                isNotFirst = true;
                            } else {
                                stringBuilder.append(comma);
                            }

                            stringBuilder.append
                            (context.getString
                             (R.string.friday_abbreviation));
                        }

                        // Saturday is the last day checked, so it only needs to add a separator
                        // and has no later entry that would read isNotFirst; e.g. Monday,
                        // Wednesday and Saturday give Mon, comma, Wed, comma, Sat, in
                        // Sunday-to-Saturday order.
                        if (isSaturdayEnable == true) {
                            if (isNotFirst == true) {
                                stringBuilder.append(comma);
                            }

                            stringBuilder.append
                            (context.getString
                             (R.string.saturday_abbreviation));
                        }
                    }
                }

                // Each path through the repeat branch assigns both strings before this point,
                // which is why they can be declared without initial values.
                viewHolder.detailReplyStartTextView.setText
                (appendedStringBuilderToStartTextView);
                viewHolder.detailReplyEndTextView.setText
                (appendedStringBuilderToEndTextView);
                viewHolder.detailReplyRepeatTextView.setText(stringBuilder.toString());
            } else {
                // An unknown mode is only logged; the detail texts are not touched, so a recycled
                // row keeps whatever texts it showed before.
                Log.e(LOG_TAG, "cacheReplyDateTimeModeType does not match " +
                      "anything. cacheReplyDateTimeModeType: " + 
                      cacheReplyDateTimeModeType);
            }
        }
    }

    @Override
    public View newView
        (Context context, Cursor cursor, ViewGroup parent) {
        // Passing false gives the inflated row the parent's layout parameters without attaching
        // it, because the list attaches the returned view itself.
        View view = layoutInflater.inflate(
                R.layout.sms_reply_appwidget_row, parent, false);

        // One holder per inflated row; it lives as long as the row view and is reused across every
        // bind of that view.
        ViewHolder viewHolder = new ViewHolder();

        // Find the layout components and save in view holder
        viewHolder.titleTextView = (TextView) view.findViewById
            (R.id.smsReplyAppWidgetRowTitleTextView);
        viewHolder.detailRelativeLayout = (RelativeLayout) view.findViewById
            (R.id.smsReplyAppWidgetRowDetailRelativeLayout);
        viewHolder.detailReplyStartTextView = (TextView) view.findViewById
            (R.id.smsReplyAppWidgetRowDetailReplyStartTextView);
        viewHolder.detailReplyEndTextView = (TextView) view.findViewById
            (R.id.smsReplyAppWidgetRowDetailReplyEndTextView);
        viewHolder.detailReplyRepeatTextView = (TextView) view.findViewById
            (R.id.smsReplyAppWidgetRowDetailReplyRepeatTextView);

        // Storing the holder as the tag is what lets bindView find the child views without
        // searching the layout again.
        view.setTag(viewHolder);

        // The returned view is not yet filled; the adapter framework calls bindView on it with the
        // current cursor row afterwards.
        return view;
    }

}
