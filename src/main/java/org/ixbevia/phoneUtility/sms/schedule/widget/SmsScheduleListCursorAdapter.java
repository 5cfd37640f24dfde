/*
 * Lists scheduled SMS rows from a cursor, showing each row's subject, message, next send time, an
 * activation switch and a recipients line. Checked rows are kept in a map keyed by the row's _id
 * rather than its position, so a check mark stays with its schedule. removeSelections and copy act
 * on the ids in that map. Flipping a switch asks SmsScheduleService for the new state, puts the
 * switch in whatever state the service returns, and shows a toast if the service refused.
 * Recipients are loaded per bind by a background task, and each view's tag lets a late result for
 * an earlier schedule be dropped.
 */
package org.ixbevia.phoneUtility.sms.schedule.widget;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.ixbevia.phoneUtility.sms.schedule.service.SmsScheduleService;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.EndDateTimeHasExpiredException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NextScheduleTimeIsEarlierThanEndDateTimeException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NoMessageException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NoRecipientsException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.ScheduleTimeHasExpiredException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.SmsScheduleDoesNotExistException;

public class SmsScheduleListCursorAdapter extends CursorAdapter implements
        CompoundButton.OnCheckedChangeListener {

    private static final String LOG_TAG = SmsScheduleListCursorAdapter.class
            .getName();
    private Context context;
    /**
     * Keys are schedule ids taken from getItemId. A false value counts the same as no entry, both
     * for highlighting and for the bulk actions.
     */
    private Map<Long, Boolean> selectionItems;
    private SmsScheduleService smsScheduleService;

    public SmsScheduleListCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        this.context = context;
        selectionItems = new HashMap<Long, Boolean>();
        smsScheduleService = new SmsScheduleService(this.context);
    }

    /**
     * CursorAdapter.getItemId gives the _id of the row at this position, so the entry survives the
     * row moving in the list.
     */
    public void addSelection(int position, boolean checked) {
        selectionItems.put(getItemId(position), checked);
        notifyDataSetChanged();
    }

    public void removeSelection(int position) {
        selectionItems.remove(getItemId(position));
        notifyDataSetChanged();
    }

    /**
     * Gathers only the ids mapped to true and deletes them in one batch, with one delete per id.
     * Failures are only logged. The map is not emptied here, so a caller that wants it empty must
     * call clearSelection.
     */
    public void removeSelections() {
        List<Long> smsScheduleIds = new ArrayList<Long>();
        Set<Long> keys = selectionItems.keySet();
        for (Long key : keys) {
            boolean checked = selectionItems.get(key);
            if (checked) {
                smsScheduleIds.add(key);
            }
        }

        // With nothing checked, no batch is sent.
        if (smsScheduleIds.size() > 0) {
            ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
            for (Long smsScheduleId : smsScheduleIds) {
                ContentProviderOperation.Builder builder = ContentProviderOperation
                        .newDelete(SmsScheduleContract.SmsSchedules.CONTENT_URI)
                        .withSelection("_id = ?",
                                new String[] { String.valueOf(smsScheduleId) });

                contentProviderOperations.add(builder.build());
            }

            try {
                // Every operation targets SmsSchedules.CONTENT_URI and the batch goes to the
                // provider under this authority. A provider failure raises one of the two
                // exceptions caught below.
                this.context
                        .getContentResolver()
                        .applyBatch(
                                "org.ixbevia.phoneUtility.smsSchedule.provider",
                                contentProviderOperations);
                Log.i(LOG_TAG, "Delete sms schedule successfully!");
            } catch (RemoteException e) {
                Log.e(LOG_TAG, "RemoteException", e);
            } catch (OperationApplicationException e) {
                Log.e(LOG_TAG, "OperationApplicationException", e);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Copies only the first checked id the HashMap iteration yields. Iteration order is not list
     * order, so with several rows checked, which schedule is copied is not fixed.
     */
    public void copy() {
        try {
            Set<Long> keys = selectionItems.keySet();
            for (Long key : keys) {
                boolean checked = selectionItems.get(key);
                if (checked) {
                    smsScheduleService.copy(key);
                    break;
                }
            }
        } catch (RemoteException e) {
            Log.e(LOG_TAG, "RemoteException", e);
        } catch (OperationApplicationException e) {
            Log.e(LOG_TAG, "OperationApplicationException", e);
        }
    }

    public void clearSelection() {
        selectionItems.clear();
        notifyDataSetChanged();
    }

    /**
     * A position with no entry reads as unchecked.
     */
    public boolean isPositionChecked(int position) {
        Boolean result = selectionItems.get(getItemId(position));
        return (result == null ? false : result);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));

        // subject
        viewHolder.subjectTextView
                .setText(cursor.getString(cursor
                        .getColumnIndexOrThrow("subject")));

        // activated switch
        viewHolder.activatedSwitch.setOnCheckedChangeListener(null);
        // The listener is detached before this call, so setting the state from the cursor on a
        // rebind does not reach onCheckedChanged or the service. An is_activated value of 1 means
        // on, and any other value means off.
        viewHolder.activatedSwitch.setChecked((cursor.getInt(cursor
                .getColumnIndex("is_activated")) == 1));
        // onCheckedChanged reads this tag back as a Long to know which schedule was toggled.
        viewHolder.activatedSwitch.setTag(Long.valueOf(id));
        viewHolder.activatedSwitch.setOnCheckedChangeListener(this);

        // message
        viewHolder.messageTextView.setText(cursor.getString(cursor
                .getColumnIndexOrThrow("message")));

        // Highlights the row only when its id is mapped to true.
        if ((selectionItems.get(cursor.getLong(cursor
                .getColumnIndex("_id"))) != null)
                && selectionItems.get(
                        cursor.getLong(cursor.getColumnIndex("_id")))
                        .booleanValue()) {
            view.setBackgroundColor(this.context.getResources().getColor(
                    android.R.color.holo_blue_light));
        } else {
            // Both branches set a background because views are recycled, and a reused view could
            // otherwise keep an earlier row's highlight.
            view.setBackground(this.context.getResources().getDrawable(
                    android.R.drawable.list_selector_background));
        }

        // next date time
        if (!cursor.isNull(cursor
                .getColumnIndexOrThrow("next_schedule_date_time"))) {
            // The column holds epoch milliseconds, as Date(long) expects. The text is the locale's
            // date format, a space, then the locale's time format.
            Date nextSchedule = new Date(cursor.getLong(cursor
                    .getColumnIndexOrThrow("next_schedule_date_time")));
            viewHolder.nextTextView.setText(new StringBuilder(
                    DateFormat.getDateFormat(this.context).format(nextSchedule))
                    .append(" ")
                    .append(DateFormat.getTimeFormat(this.context).format(
                            nextSchedule)).toString());
        } else {
            // A null time clears any text left from a recycled row.
            viewHolder.nextTextView.setText("");
        }

        // recipients query recipients info
        // The tag names the schedule the row now shows, so a task started for a row's earlier
        // schedule does not write into it.
        viewHolder.recipientsTextView.setTag(Long.valueOf(id));
        new RecipientsAsyncTask(viewHolder.recipientsTextView)
                .execute(new Long[] { Long.valueOf(id) });
    }

    /**
     * Inflates a row and stores its ViewHolder as the view tag. bindView depends on that tag being
     * present and casts it without checking.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View result = LayoutInflater.from(context).inflate(
                R.layout.sms_schedule_list_row, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.subjectTextView = ((TextView) result
                .findViewById(R.id.smsScheduleListRowSubjectTextView));
        viewHolder.activatedSwitch = ((Switch) result
                .findViewById(R.id.smsScheduleListRowActivatedSwitch));
        viewHolder.nextTextView = ((TextView) result
                .findViewById(R.id.smsScheduleListRowNextDetailTextView));
        viewHolder.recipientsTextView = ((TextView) result
                .findViewById(R.id.smsScheduleListRowRecipientsDetailTextView));
        viewHolder.messageTextView = ((TextView) result
                .findViewById(R.id.smsScheduleListRowMessageDetailTextView));
        result.setTag(viewHolder);
        return result;
    }

    /**
     * isChecked is ignored. The service toggles the stored state and returns the resulting status.
     * If it throws one of the caught exceptions, switchStatus stays false. For example, turning on
     * a schedule that has no recipients raises NoRecipientsException, so the switch is forced back
     * off and the no-recipient message is shown.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        long id = ((Long) buttonView.getTag()).longValue();

        String errorMessage = null;
        // False is the state applied whenever the service throws.
        boolean switchStatus = false;
        try {
            switchStatus = smsScheduleService.switchActivatedStatus(id);
        } catch (NoMessageException e) {
            errorMessage = context
                    .getString(R.string.sms_schedule_error_no_message);
        } catch (NoRecipientsException e) {
            errorMessage = context
                    .getString(R.string.sms_schedule_error_no_recipient);
        } catch (ScheduleTimeHasExpiredException e) {
            errorMessage = context
                    .getString(R.string.sms_schedule_error_schedule_has_expired);
        } catch (SmsScheduleDoesNotExistException e) {
            errorMessage = context
                    .getString(R.string.sms_schedule_error_schedule_does_not_exist);
        } catch (EndDateTimeHasExpiredException e) {
            errorMessage = context
                    .getString(R.string.sms_schedule_error_end_time_has_expired);
        } catch (NextScheduleTimeIsEarlierThanEndDateTimeException e) {
            errorMessage = context
                    .getString(R.string.sms_schedule_error_next_schedule_date_time_is_earlier_than_end_time);
        }

        // The listener is off while the switch is set, so setting it does not call the service
        // again.
        buttonView.setOnCheckedChangeListener(null);
        buttonView.setChecked(switchStatus);
        buttonView.setOnCheckedChangeListener(this);
        // errorMessage is set only by a caught exception, so a successful toggle shows no toast.
        if (!TextUtils.isEmpty(errorMessage)) {
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Caches a row's child views so bindView can skip repeated findViewById calls.
     */
    static final class ViewHolder {
        TextView subjectTextView;
        Switch activatedSwitch;
        TextView nextTextView;
        TextView recipientsTextView;
        TextView messageTextView;
    }

    /**
     * Builds one line listing up to ten recipients of a schedule, separated by the comma string
     * resource, and posts it to the row's recipients view.
     */
    private class RecipientsAsyncTask extends AsyncTask<Long, Void, String> {
        /**
         * A weak reference keeps the task from holding a row view that has been discarded while
         * the query runs.
         */
        private final WeakReference<TextView> recipientsDetailTextViewReference;
        /**
         * Set in doInBackground and read in onPostExecute, which the framework runs after
         * doInBackground has finished.
         */
        private Long smsScheduleId;

        public RecipientsAsyncTask(TextView recipientsDetailTextView) {
            recipientsDetailTextViewReference = new WeakReference<TextView>(
                    recipientsDetailTextView);
        }

        /**
         * The text is dropped if the TextView has already been collected or now shows another
         * schedule.
         */
        @Override
        protected void onPostExecute(String result) {
            if (recipientsDetailTextViewReference != null && result != null) {
                TextView textView = recipientsDetailTextViewReference.get();
                if (textView != null && smsScheduleId.equals(textView.getTag())) {
                    textView.setText(result);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * The LIMIT clause rides in the sort-order argument, so the provider receives
         * "creation_date_time ASC LIMIT 10" as its ordering. The oldest ten recipients are shown.
         */
        @Override
        protected String doInBackground(Long... params) {

            smsScheduleId = params[0];
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(
                        SmsScheduleContract.SmsScheduleRecipients.CONTENT_URI, null,
                        "reference_sms_schedule_id = ? ", new String[] {
                                smsScheduleId.toString() },
                        "creation_date_time ASC LIMIT 10");

                // A null or empty cursor skips the loop and ends with the no-recipients text.
                if (cursor != null && cursor.moveToFirst()) {
                    boolean isAppended = false;
                    String delimiter = context.getString(R.string.comma);
                    StringBuilder resultBuilder = new StringBuilder();
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
                            .moveToNext()) {
                        // The delimiter goes before every row except the first. A row of unknown
                        // type still gets one, and since that row adds no text, two delimiters end
                        // up next to each other.
                        if (!isAppended) {
                            isAppended = true;
                        } else {
                            resultBuilder.append(delimiter);
                        }

                        int type = cursor.getInt(cursor
                                .getColumnIndexOrThrow("type"));
                        String phoneNumber = cursor.getString(cursor
                                .getColumnIndexOrThrow("phoneNumber"));
                        switch (type) {
                        // phone number only
                        case SmsScheduleContract.SmsScheduleRecipients.TYPE_USER_INPUT: {
                            resultBuilder.append(phoneNumber);
                            break;
                        }
                        // recipients that carry a name
                        case SmsScheduleContract.SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT_GROUP:
                        // Both contact types share one format that combines the name and the
                        // phone number.
                        case SmsScheduleContract.SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT: {
                            // The format resource takes the name and the phone number as its two
                            // arguments, in that order.
                            resultBuilder
                                    .append(context
                                            .getString(
                                                    R.string.sms_schedule_list_row_recipient_name_with_phoneNumber,
                                                    cursor.getString(cursor
                                                            .getColumnIndexOrThrow("name")),
                                                    cursor.getString(cursor
                                                            .getColumnIndexOrThrow("phoneNumber"))));
                            break;
                        }
                        default: {
                            Log.e(LOG_TAG, "Unknown type: " + type);
                            break;
                        }
                        }
                    }
                    return resultBuilder.toString();

                }
            } catch (Throwable e) {
                Log.e(LOG_TAG, "Query recipient fail!", e);
            } finally {
                // The cursor is closed on every path, including the early return of the built
                // string.
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        Log.e(LOG_TAG, "Fail to close cursor", e);
                    }
                }
            }

            // Reached when there were no rows or when the query failed.
            return context
                    .getString(R.string.sms_schedule_list_row_no_recipients);
        }

    }

}
