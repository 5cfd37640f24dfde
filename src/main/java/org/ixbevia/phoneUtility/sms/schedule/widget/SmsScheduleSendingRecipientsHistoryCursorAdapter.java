/*
 * Fills list rows with a recipient phone number, a send date and time, and the message text from a
 * cursor whose rows carry the columns phoneNumber, creation_date_time and message. newView
 * inflates a row once and keeps its three text views in a ViewHolder tag, and bindView reuses them
 * on each bind. bindView also starts a background task that replaces the number with a contact
 * name. All of those tasks share one LRU cache of resolved names and lock it while they read or
 * query it.
 */
package org.ixbevia.phoneUtility.sms.schedule.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Date;

import org.ixbevia.phoneUtility.R;

public class SmsScheduleSendingRecipientsHistoryCursorAdapter
	extends CursorAdapter {

	private static final String LOG_TAG = SmsScheduleSendingRecipientsHistoryCursorAdapter.class.getName();

	private Context context;

	private LayoutInflater layoutInflater;

	/**
	 * Maps a phone number to its contact display name and keeps at most 1024 entries. Only numbers
	 * that resolved to a name are stored, so a number with no contact is queried again on every
	 * bind.
	 */
	private LruCache<String, String> nameCache;


	public SmsScheduleSendingRecipientsHistoryCursorAdapter(final Context context, final Cursor cursor, final int flags) {
		super(context, cursor, flags);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.nameCache = new LruCache<String, String>(1024);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The tag is set in newView, so this cast needs views that newView created.
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.toTextView.setText(cursor.getString(cursor.getColumnIndex("phoneNumber")));
		// The tag names the number the row now shows, so a look-up started for a row's earlier
		// number does not write into it.
		viewHolder.toTextView.setTag(cursor.getString(cursor.getColumnIndex("phoneNumber")));
		// A fresh task runs on every bind, and until it finishes the row shows the raw number set
		// above.
		new PhoneLookupAsyncTask(viewHolder.toTextView, cursor.getString(cursor.getColumnIndex("phoneNumber"))).execute();
		Date sendDateTime = new Date(cursor.getLong(cursor.getColumnIndex("creation_date_time")));
		// Joins the locale's date format and time format with one space, in that order.
		viewHolder.dateTimeTextView.setText(new StringBuilder(DateFormat.getDateFormat(context).format(sendDateTime)).append(" ").append(DateFormat.getTimeFormat(context).format(sendDateTime)).toString());
		viewHolder.messageTextView.setText(cursor.getString(cursor.getColumnIndex("message")));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View result = this.layoutInflater.inflate(R.layout.sms_schedule_history_list_row, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.toTextView = (TextView) result.findViewById(R.id.smsScheduleHistoryListRowToTextView);
		viewHolder.dateTimeTextView = (TextView) result.findViewById(R.id.smsScheduleHistoryListRowDateTimeTextView);
		viewHolder.messageTextView = (TextView) result.findViewById(R.id.smsScheduleHistoryListRowMessageTextView);
		result.setTag(viewHolder);
		return result;
	}

	private class PhoneLookupAsyncTask
		extends AsyncTask<Void, Void, String> {

		private TextView textView;

		private String phoneNumber;


		public PhoneLookupAsyncTask(TextView textView, String phoneNumber) {
			this.textView = textView;
			this.phoneNumber = phoneNumber;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Drops the result if the row was rebound meanwhile: a row bound to number A and then
			// to number B has tag B, so A's late result returns here.
			if (!TextUtils.equals((String) this.textView.getTag(), this.phoneNumber)) {
				return;
			}
			if (!TextUtils.isEmpty(result)) {
				// Shows the name followed by the number in parentheses, as "Name ( number )".
				this.textView.setText(new StringBuilder(result)
							.append(" ( ")
							.append(this.phoneNumber)
							.append(" )")
							.toString());
			} else {
				// A null or empty result, meaning no contact or no number, puts the plain number
				// back.
				this.textView.setText(this.phoneNumber);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if (!TextUtils.isEmpty(this.phoneNumber)) {
				// The query runs inside the lock, so look-ups run one at a time, and a later task
				// for the same number reads the cached name instead of querying again.
				synchronized (nameCache) {
					if (nameCache.get(this.phoneNumber) == null) {
						Cursor cursor = null;
						try {

							// Uri.encode escapes the number so that characters such as '+' stay
							// intact in the path segment.
							Uri phoneLookupUri = Uri.withAppendedPath(
									ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(this.phoneNumber));
							cursor = context.getContentResolver().query(
									phoneLookupUri,
									new String[] {
											ContactsContract.PhoneLookup.DISPLAY_NAME
									},
									null,
									null, null
									);
							// Only the first matching contact's name is used.
							if (cursor != null && cursor.moveToFirst()) {
								result = cursor.getString(0);
								nameCache.put(this.phoneNumber, result);
							}
						} finally {
							// A failure to close is logged and not rethrown, so it cannot replace
							// the lookup's own result or exception.
							try {
								if (cursor != null) {
									cursor.close();
								}
							} catch (Throwable t) {
								Log.e(LOG_TAG,
									"Fail to close Cursor",
									t
								);
							}
						}
					} else {
						result = nameCache.get(this.phoneNumber);
					}
				}
			}
			return result;

		}
	}

	/**
	 * Holds the row's text views so that bindView does not search the layout on each bind.
	 */
	static final class ViewHolder {
		TextView toTextView;
		TextView dateTimeTextView;
		TextView messageTextView;
	}

}
