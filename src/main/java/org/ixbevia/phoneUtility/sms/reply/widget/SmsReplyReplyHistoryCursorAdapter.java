/*
 * Binds each row of a reply-history cursor to a list row that shows the recipient, the send time,
 * the reply text and where the reply came from. newView inflates the row and stores its four
 * TextViews in a ViewHolder kept as the row's tag. bindView fills those views from the cursor and
 * starts a background lookup that swaps the raw number for a contact name. All lookups share one
 * LRU cache of number-to-name, locked by synchronizing on the cache, and each lookup writes back
 * only if its TextView still shows the same number.
 */
package org.ixbevia.phoneUtility.sms.reply.widget;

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
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;

public class SmsReplyReplyHistoryCursorAdapter extends CursorAdapter {

	private static final String LOG_TAG = SmsReplyReplyHistoryCursorAdapter.class.getName();
	
	/**
	 * Used by the lookup tasks for the content resolver, as well as for the inflater.
	 */
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Holds up to 1024 number-to-name entries and evicts the least recently used. Background tasks
	 * share it, so every access happens inside synchronized(nameCache).
	 */
	private LruCache<String, String> nameCache;
	
	public SmsReplyReplyHistoryCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		this.context = context;
		this.layoutInflater = LayoutInflater.from(this.context);
		this.nameCache = new LruCache<String, String>(1024);
	}
	
	/**
	 * Filled once per inflated row in newView, so bindView does not call findViewById on each
	 * bind.
	 */
	static final class ViewHolder {
		TextView toTextView;
		TextView dateTimeTextView;
		TextView messageTextView;
		TextView sourceFromTextView;
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		// Relies on newView having set the ViewHolder as the row's tag; the TextView's own tag is
		// separate and holds the number.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.toTextView.setText(cursor.getString(cursor.getColumnIndex("phoneNumber")));
		// The raw number stays visible until the background lookup posts its result into this same
		// TextView. The tag names the number the row shows now, so a lookup started for an
		// earlier row in a reused view leaves it alone.
		holder.toTextView.setTag(cursor.getString(cursor.getColumnIndex("phoneNumber")));
		// A task starts on every bind, so scrolling starts one per row shown; numbers already
		// cached skip the contacts query.
		new PhoneLookupAsyncTask(holder.toTextView, 
				cursor.getString(cursor.getColumnIndex("phoneNumber"))).execute();
			
		// creationDateTime is read as epoch milliseconds and shown in the device's date and time
		// formats, joined by a space.
		Date sendDateTime = new Date(cursor.getLong(cursor.getColumnIndex("creationDateTime")));
		holder.dateTimeTextView.setText(DateFormat.getDateFormat(context).format(sendDateTime) + " " + DateFormat.getTimeFormat(context).format(sendDateTime));
		holder.messageTextView.setText(cursor.getString(cursor.getColumnIndex("replYMessage")));
		int sourceFrom = cursor.getInt(cursor.getColumnIndex("sourceFrom"));
		// The phone source is a missed call, the SMS source an incoming SMS.
		if (sourceFrom == SmsReplyContract.ReplyHistories.REPLY_HISTORY_SOURCE_FROM_VALUE_PHONE) {
			holder.sourceFromTextView.setText(context.getString(R.string.sms_reply_reply_history_source_missed_call));
		} else if (sourceFrom == SmsReplyContract.ReplyHistories.REPLY_HISTORY_SOURCE_FROM_VALUE_SMS) {
			holder.sourceFromTextView.setText(context.getString(R.string.sms_reply_reply_history_source_sms));
		} else {
			// For any other value only a log entry is written and sourceFromTextView is left
			// unchanged.
			Log.e(LOG_TAG, "source_from does not match type. sourceFrom: " + sourceFrom);
		}
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// attachToRoot is false: the parent only supplies layout params, and the list adds the row
		// itself.
		View view = layoutInflater.inflate(R.layout.sms_reply_history_list_row, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.toTextView = (TextView) view.findViewById(R.id.smsReplyHistoryListRowToTextView);
		viewHolder.dateTimeTextView = (TextView) view.findViewById(R.id.smsReplyHistoryListRowDateTimeTextView);
		viewHolder.messageTextView = (TextView) view.findViewById(R.id.smsReplyHistoryListRowMessageTextView);
		viewHolder.sourceFromTextView = (TextView) view.findViewById(R.id.smsReplyHistoryListRowSoruceFromTextView);
		view.setTag(viewHolder);
		return view;
	}
	
	/**
	 * Resolves one number to a contact display name off the UI thread, and shows the result on the
	 * UI thread in onPostExecute.
	 */
	private class PhoneLookupAsyncTask extends AsyncTask<Void, Void, String> {
		private TextView textView;
		private String phoneNumber;
		public PhoneLookupAsyncTask(TextView textView, String phoneNumber) {
			this.textView = textView;
			this.phoneNumber = phoneNumber;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.equals(phoneNumber, (String) textView.getTag())) {
				return;
			}
			// With a name N for 5550100 the text becomes "N ( 5550100 )"; a null or empty result
			// falls back to the bare number.
			if (!TextUtils.isEmpty(result)) {
				textView.setText(result + " ( " + phoneNumber + " )");
			} else {
				textView.setText(phoneNumber);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String name = null;
			// A null or empty number skips the lookup and returns null, so onPostExecute shows the
			// number unchanged.
			if (TextUtils.isEmpty(this.phoneNumber)) {
				// do nothing
			} else {
				// The lock is held across the whole query, so lookups run one at a time and two
				// tasks for the same number cannot both query; the second one finds the cached
				// name.
				synchronized(nameCache) {
					// Only names that were found go into the cache, so a number with no matching
					// contact is queried again on each bind.
					if (nameCache.get(this.phoneNumber) == null) {
						
						Cursor cursor = null;
						try {
							// Uri.encode escapes characters such as '+' or '#' in the number
							// before it is appended as the filter path segment; only the first
							// matching row's DISPLAY_NAME is used.
							Uri contactURI = Uri.withAppendedPath(
									ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
									Uri.encode(this.phoneNumber));
							cursor = context.getContentResolver().query(contactURI, 
									new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, 
									null, null, null);
							if (cursor != null && cursor.moveToFirst()) {
								name = cursor.getString(0);
								nameCache.put(this.phoneNumber, name);
							}
						} finally {
							if (cursor != null) {
								try {
									cursor.close();
								} catch (Throwable t) {
									Log.e(LOG_TAG, "Fail to close Cursor", t);
								}
							}
						}
					} else {
						name = nameCache.get(this.phoneNumber);
					}
				}
			}
			return name;
		}
	}
}
