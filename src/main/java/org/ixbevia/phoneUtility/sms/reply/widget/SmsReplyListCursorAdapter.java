/*
 * Adapts rows of the SMS reply table, read through a Cursor, into list rows, and lets the user
 * toggle, select, delete and copy those replies. newView inflates a row once and caches its child
 * views in a ViewHolder. bindView fills that holder from the current cursor row: the title, the
 * activation switch, the silent icon, and start, end and repeat texts chosen by the reply
 * date-time mode. Selection is kept in a map keyed by row id, which removeSelections, copy and the
 * row background all read. Toggling the switch goes through SmsReplyService, and the switch then
 * shows the state the service returns.
 */
package org.ixbevia.phoneUtility.sms.reply.widget;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoPhoneMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoReplyMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoSmsMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeExpiredException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeInvalidException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.SmsReplyNotExistException;
import org.ixbevia.phoneUtility.sms.reply.util.DateTimeUtil;

public class SmsReplyListCursorAdapter extends CursorAdapter {
    private static final String LOG_TAG = SmsReplyListCursorAdapter.class.getName();

    private Context                context;
    private LayoutInflater         layoutInflater;
    /**
     * Row id to checked flag. Keys come from getItemId, which for a CursorAdapter is the row's
     * _id, so a row keeps its state when its position changes. A key mapped to false counts as
     * unselected, the same as a missing key.
     */
    private Map<Long, Boolean>     selectionItems;
    /**
     * Built once with the adapter's context; the delete, copy and toggle actions below all go
     * through this instance.
     */
    private SmsReplyService        smsReplyService;

    public SmsReplyListCursorAdapter (Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        this.context = context;
        // Cached so newView does not look up an inflater for every row it creates.
        this.layoutInflater = LayoutInflater.from(this.context);
        this.selectionItems = new HashMap<Long, Boolean>();
        this.smsReplyService = new SmsReplyService(this.context);
    }

    /**
     * Stores the checked state of the item at the given position
     */
    public void addSelection (int position, boolean checked) {
        // notifyDataSetChanged makes the list re-bind, so bindView repaints this row's highlighted
        // background.
        this.selectionItems.put(this.getItemId(position), checked);
        this.notifyDataSetChanged();
    }

    /**
     * Forgets the checked state of the item at the given position
     */
    public void removeSelection (int position) {
        // Removing the key has the same visible effect as storing false: isPositionChecked returns
        // false and bindView uses the normal background.
        this.selectionItems.remove(this.getItemId(position));
        this.notifyDataSetChanged();
    }

    /**
     * Delete selected items
     */
    public void removeSelections () {
        // Only ids whose flag is true are collected; ids stored with false are skipped.
        List<Long> smsReplies = new ArrayList<Long>();
        Set<Long> keys = this.selectionItems.keySet();
        for (Long key : keys) {
            boolean checked = this.selectionItems.get(key);
            if (checked) {
                smsReplies.add(key);
            }
        }

        // One delete operation per selected id, each matching a single row by its _id, all sent in
        // one batch.
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
        for (Long smsReplyId : smsReplies) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(SmsReplyContract.SmsReplies.CONTENT_URI).withSelection("_id = ? ", new String[] {smsReplyId.toString()});
            contentProviderOperations.add(builder.build());
        }

        try {
            // A RemoteException or OperationApplicationException is logged and swallowed, so the
            // caller gets no signal that the delete failed. The ids stay in selectionItems either
            // way; clearSelection is what empties the map.
            ContentProviderResult[] results = context.getContentResolver().applyBatch("org.ixbevia.phoneUtility.smsReply.provider", contentProviderOperations);
            Log.v(LOG_TAG, Arrays.toString(results));
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "RemoteException", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "OperationApplicationException", e);
        }

        // Re-binds the visible rows from the cursor the adapter currently holds.
        this.notifyDataSetChanged();
    }

    /**
     * Copies the first checked item only
     */
    public void copy () {
        // HashMap iteration does not follow insertion order or list position. When several items
        // are checked, the one copied is whichever checked key the map yields first.
        try {
            Set<Long> keys = this.selectionItems.keySet();
            for (Long key : keys) {
                boolean checked = this.selectionItems.get(key);
                if (checked) {
                    // The return stops the loop, so at most one reply is copied per call.
                    this.smsReplyService.copy(key);
                    return;
                }
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "RemoteException", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "OperationApplicationException", e);
        }
    }

    /**
     * Drops every flag, so all rows go back to the normal background on the next bind.
     */
    public void clearSelection () {
        this.selectionItems.clear();
        this.notifyDataSetChanged();
    }

    /**
     * A null lookup means the row was never selected or was removed. That case is turned into
     * false before unboxing, so no NullPointerException is thrown.
     */
    public boolean isPositionChecked (int position) {
        Boolean result = this.selectionItems.get(this.getItemId(position));
        if (result == null) {
            return false;
        }

        return result;
    }

    @Override
    public void bindView (View view, Context context, Cursor cursor) {
        // The tag was set in newView, so this cast holds only for views this adapter created.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.titleTextView.setText(cursor.getString(cursor.getColumnIndex("title")));

        // The row id is stored on the switch itself because a recycled view is re-bound to other
        // rows. The listener reads the id of whatever row is bound at click time. It is stored as
        // an Integer from getInt and widened back to long in the listener.
        viewHolder.activatedSwitch.setTag(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("_id"))));
        // The old listener is detached before setChecked. Otherwise restoring the checked state
        // from the cursor would fire a listener left over from a previous row and toggle that
        // reply through the service.
        viewHolder.activatedSwitch.setOnCheckedChangeListener(null);
        // is_activated is treated as a flag: 1 checks the switch, and any other value leaves it
        // unchecked.
        viewHolder.activatedSwitch.setChecked((cursor.getInt(cursor.getColumnIndex("is_activated")) == 1));

        int enableRingerModeSilent = cursor.getInt(cursor.getColumnIndex("enable_ringer_mode_silent"));
        viewHolder.silentImageView.setVisibility((enableRingerModeSilent == 1) ? View.VISIBLE : View.GONE);

        // Attached only after the initial state is set, so it reacts only to later changes.
        viewHolder.activatedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
                long smsReplyId = ((Integer) buttonView.getTag()).intValue();
                // Stays false unless the service call returns. So any exception, with or without a
                // toast, leaves the switch unchecked.
                boolean status = false;
                String message = null;

                try {
                    // The boolean returned here becomes the switch's checked state in the finally
                    // block, not the value the user tapped.
                    status = smsReplyService.switchSmsReplyActivateStatus(smsReplyId);
                } catch (NoPhoneMessageException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    message = context.getString(R.string.sms_reply_error_no_phone_message);
                } catch (NoReplyMessageException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    message = context.getString(R.string.sms_reply_error_no_reply_message);
                } catch (NoSmsMessageException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    message = context.getString(R.string.sms_reply_error_no_sms_message);
                } catch (ReplyDateTimeInvalidException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    message = context.getString(R.string.sms_reply_error_reply_date_time_is_invalid);
                } catch (SmsReplyNotExistException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    message = context.getString(R.string.sms_reply_error_not_exist);
                } catch (ReplyDateTimeExpiredException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                    message = context.getString(R.string.sms_reply_error_reply_date_time_has_expired);
                } catch (RemoteException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                } catch (OperationApplicationException e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                } finally {
                    // Runs on success and on every caught exception, so the switch always ends on
                    // the service's answer or on false.
                    buttonView.setChecked(status);
                }

                // The toast appears only when one of the validation exceptions set a message.
                if (!TextUtils.isEmpty(message)) {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Read into an Integer so that a SQL NULL mode stays distinguishable from any real mode
        // value.
        Integer cacheReplyDateTimeModeType = null;
        if (!cursor.isNull(cursor.getColumnIndex("reply_date_time_mode_type"))) {
            cacheReplyDateTimeModeType = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_type")));
        }

        // With no mode, all three detail texts are blanked. A recycled view would otherwise keep
        // text from its previous row. If the mode matches none of the four constants below, none
        // of the texts are set in this method.
        if (cacheReplyDateTimeModeType == null) {
            viewHolder.detailReplyStartTextView.setText("");
            viewHolder.detailReplyEndTextView.setText("");
            viewHolder.detailReplyRepeatTextView.setText("");
        } else if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_ALWAYS_TYPE) {
            // always reply
            viewHolder.detailReplyStartTextView.setText(context.getString(R.string.sms_reply_row_detail_always_reply_right_now));
            viewHolder.detailReplyEndTextView.setText(context.getString(R.string.sms_reply_row_detail_always_reply_never_end));
            viewHolder.detailReplyRepeatTextView.setText("");
        } else if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE) {
            // reply until a period after activation has passed
            boolean isActivated = false;
            if (cursor.getInt(cursor.getColumnIndex("is_activated")) == 1) {
                isActivated = true;
            }
            long expiredAfterMilliseconds = cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds"));

            viewHolder.detailReplyRepeatTextView.setText("");
            // Before activation there is no start instant, so only the duration is shown as
            // zero-padded HH:MM. For example, hours 2 and minutes 5 give "02:05", which is passed
            // as the argument of the expired-after format string.
            if (!isActivated) {
                long hours = DateTimeUtil.extractHoursFromDateTimeInMilliSeconds(expiredAfterMilliseconds);
                long minutes = DateTimeUtil.extractMinutesFromDateTimeInMilliSeconds(expiredAfterMilliseconds);

                viewHolder.detailReplyStartTextView.setText("");
                viewHolder.detailReplyEndTextView.setText(context.getString(R.string.sms_reply_row_detail_reply_expired_after_minutes, ((hours < 10) ? "0" + hours : hours) + ":"
                        + ((minutes < 10) ? "0" + minutes : minutes)));
            } else {
                // Once activated, the end is the activation instant plus the stored duration. For
                // example, an activation at t with 5,400,000 ms (90 minutes) gives an end of t +
                // 5,400,000.
                Date startDateTime = (new Date(cursor.getLong(cursor.getColumnIndex("activation_date_time"))));
                Date endDateTime = (new Date((startDateTime.getTime() + cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds")))));

                // Each instant is shown as the locale date format and the locale time format
                // joined by a space.
                viewHolder.detailReplyStartTextView.setText((DateFormat.getDateFormat(context).format(startDateTime) + " " + DateFormat.getTimeFormat(context).format(startDateTime)));
                viewHolder.detailReplyEndTextView.setText((DateFormat.getDateFormat(context).format(endDateTime) + " " + DateFormat.getTimeFormat(context).format(endDateTime)));
                viewHolder.detailReplyRepeatTextView.setText("");
            }
        } else if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_PERIOD_TYPE) {
            // reply between a start and an end date time
            Date startDateTime = (new Date(cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_start_date_time"))));
            Date endDateTime = (new Date(cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_end_date_time"))));

            viewHolder.detailReplyStartTextView.setText((DateFormat.getDateFormat(context).format(startDateTime) + " " + DateFormat.getTimeFormat(context).format(startDateTime)));
            viewHolder.detailReplyEndTextView.setText((DateFormat.getDateFormat(context).format(endDateTime) + " " + DateFormat.getTimeFormat(context).format(endDateTime)));
            viewHolder.detailReplyRepeatTextView.setText("");
        } else if (cacheReplyDateTimeModeType == SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_REPEAT_TYPE) {
            // reply repeatedly on selected week days
            boolean isActivated = false;
            if (cursor.getInt(cursor.getColumnIndex("is_activated")) == 1) {
                isActivated = true;
            }

            boolean isSundayEnable = false;
            if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_sunday_enable")) == 1) {
                isSundayEnable = true;
            }
            boolean isMondayEnable = false;
            if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_monday_enable")) == 1) {
                isMondayEnable = true;
            }
            boolean isTuesdayEnable = false;
            if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_tuesday_enable")) == 1) {
                isTuesdayEnable = true;
            }
            boolean isWednesdayEnable = false;
            if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_iswednesday_enable")) == 1) {
                isWednesdayEnable = true;
            }
            boolean isThursdayEnable = false;
            if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_thursday_enable")) == 1) {
                isThursdayEnable = true;
            }
            boolean isFridayEnable = false;
            if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_friday_enable")) == 1) {
                isFridayEnable = true;
            }
            boolean isSaturdayEnable = false;
            if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_saturday_enable")) == 1) {
                isSaturdayEnable = true;
            }
            // These times are formatted either as a time of day alone or as a full date and time,
            // depending on the branch below.
            Date startDateTime = (new Date(cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_repeat_start_time"))));
            Date endDateTime = (new Date(cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_repeat_end_time"))));

            String startDateTimeString = null;
            String endDateTimeString = null;
            StringBuilder repeatStringBuilder = new StringBuilder();

            // With no weekday selected, the reply is treated as non-repeating and the repeat text
            // is "never". If the reply is active, the full date and time are shown; if not, only
            // the times are shown.
            if (!isSundayEnable && !isMondayEnable && !isTuesdayEnable && !isWednesdayEnable && !isThursdayEnable && !isFridayEnable && !isSaturdayEnable) {
                if (!isActivated) {
                    startDateTimeString = DateFormat.getTimeFormat(context).format(startDateTime);
                    endDateTimeString = DateFormat.getTimeFormat(context).format(endDateTime);
                } else {
                    startDateTimeString = (DateFormat.getDateFormat(context).format(startDateTime) + " " + DateFormat.getTimeFormat(context).format(startDateTime));
                    endDateTimeString = (DateFormat.getDateFormat(context).format(endDateTime) + " " + DateFormat.getTimeFormat(context).format(endDateTime));
                }
                repeatStringBuilder.append(context.getString(R.string.never));
            } else {
                // With at least one weekday selected, only the times of day are shown, since the
                // reply recurs.
                startDateTimeString = DateFormat.getTimeFormat(context).format(startDateTime);
                endDateTimeString = DateFormat.getTimeFormat(context).format(endDateTime);

                // All seven days collapse into the single "everyday" string instead of a list of
                // seven abbreviations.
                if (isSundayEnable && isMondayEnable && isTuesdayEnable && isWednesdayEnable && isThursdayEnable && isFridayEnable && isSaturdayEnable) {
                    repeatStringBuilder.append(context.getString(R.string.everyday));
                } else {
                    // previousSelection records whether a day has been written yet. A comma goes
                    // before every day except the first, in Sunday-to-Saturday order. For example,
                    // Monday, Wednesday and Friday give Mon + comma + Wed + comma + Fri, using the
                    // resource strings.
                    boolean previousSelection = false;
                    String comma = context.getString(R.string.comma);
                    
                    if (isSundayEnable) {
                        if (!previousSelection) {
                            previousSelection = true;
                        } else {
                            repeatStringBuilder.append(comma);
                        }
                        repeatStringBuilder.append(context.getString(R.string.sunday_abbreviation));
                    }

                    if (isMondayEnable) {
                        if (!previousSelection) {
                            previousSelection = true;
                        } else {
                            repeatStringBuilder.append(comma);
                        }
                        repeatStringBuilder.append(context.getString(R.string.monday_abbreviation));
                    }

                    if (isTuesdayEnable) {
                        if (!previousSelection) {
                            previousSelection = true;
                        } else {
                            repeatStringBuilder.append(comma);
                        }
                        repeatStringBuilder.append(context.getString(R.string.tuesday_abbreviation));
                    }

                    if (isWednesdayEnable) {
                        if (!previousSelection) {
                            previousSelection = true;
                        } else {
                            repeatStringBuilder.append(comma);
                        }
                        repeatStringBuilder.append(context.getString(R.string.wednesday_abbreviation));
                    }

                    if (isThursdayEnable) {
                        if (!previousSelection) {
                            previousSelection = true;
                        } else {
                            repeatStringBuilder.append(comma);
                        }
                        repeatStringBuilder.append(context.getString(R.string.thursday_abbreviation));
                    }

                    if (isFridayEnable) {
                        if (!previousSelection) {
                            previousSelection = true;
                        } else {
                            repeatStringBuilder.append(comma);
                        }
                        repeatStringBuilder.append(context.getString(R.string.friday_abbreviation));
                    }

                    if (isSaturdayEnable) {
                        // Saturday is the last day checked, so it only needs the comma test and
                        // does not update the flag.
                        if (previousSelection) {
                            repeatStringBuilder.append(comma);
                        }
                        repeatStringBuilder.append(context.getString(R.string.saturday_abbreviation));
                    }
                }
            }

            // Every path through repeat mode sets all three texts, which overwrites whatever a
            // recycled view showed before.
            viewHolder.detailReplyStartTextView.setText(startDateTimeString);
            viewHolder.detailReplyEndTextView.setText(endDateTimeString);
            viewHolder.detailReplyRepeatTextView.setText(repeatStringBuilder.toString());
        }


        // A row is highlighted only when its id maps to true; a missing key or false gets the
        // default selector. Both branches set a background, because recycled views carry the
        // previous row's background.
        if (this.selectionItems.get(cursor.getLong(cursor.getColumnIndex("_id"))) != null && this.selectionItems.get(cursor.getLong(cursor.getColumnIndex("_id")))) {
            view.setBackgroundColor(this.context.getResources().getColor(android.R.color.holo_blue_light));
        } else {
            view.setBackground(this.context.getResources().getDrawable(android.R.drawable.list_selector_background));
        }
    }

    @Override
    public View newView (Context context, Cursor cursor, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the row layout params from the parent
        // but leaves attaching it to the list.
        View view = this.layoutInflater.inflate(R.layout.sms_reply_row, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        // Views are looked up once per created row. bindView then reaches them through the holder
        // instead of searching on every bind.
        viewHolder.titleTextView = (TextView) view.findViewById(R.id.smsReplyRowTitleTextView);
        viewHolder.activatedSwitch = (Switch) view.findViewById(R.id.smsReplyRowActivatedSwitch);

        viewHolder.detailRelativeLayout = (RelativeLayout) view.findViewById(R.id.smsReplyRowDetailRelativeLayout);
        viewHolder.detailReplyStartTextView = (TextView) view.findViewById(R.id.smsReplyRowDetailReplyStartTextView);
        viewHolder.detailReplyEndTextView = (TextView) view.findViewById(R.id.smsReplyRowDetailReplyEndTextView);
        viewHolder.detailReplyRepeatTextView = (TextView) view.findViewById(R.id.smsReplyRowDetailReplyRepeatTextView);
        viewHolder.silentImageView = (ImageView) view.findViewById(R.id.silentTurnOnImageView);

        // bindView depends on this tag being a ViewHolder.
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Holds one row's child views, filled in newView and read in bindView.
     */
    static final class ViewHolder {
        Switch         activatedSwitch;
        TextView       titleTextView;
        RelativeLayout detailRelativeLayout;
        TextView       detailReplyStartTextView;
        TextView       detailReplyEndTextView;
        TextView       detailReplyRepeatTextView;
        ImageView      silentImageView;
    }
}
