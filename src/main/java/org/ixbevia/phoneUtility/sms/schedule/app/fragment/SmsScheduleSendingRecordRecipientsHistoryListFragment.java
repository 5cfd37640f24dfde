/*
 * Shows the recorded recipients of scheduled SMS sends as a list, newest first, and lets the user
 * clear every record after confirming. onCreateView builds the list with its empty-state text, the
 * confirmation dialog builder and an ad banner. onActivityCreated then attaches a cursor adapter
 * with no cursor and starts a CursorLoader on the recipients content URI. Each loaded cursor is
 * swapped into the adapter, and onLoaderReset detaches it again. The clear-all menu item opens the
 * dialog, whose OK button deletes all rows through the content resolver.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.ixbevia.phoneUtility.sms.schedule.widget.SmsScheduleSendingRecipientsHistoryCursorAdapter;

public class SmsScheduleSendingRecordRecipientsHistoryListFragment extends
		Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String TAG = SmsScheduleSendingRecordRecipientsHistoryListFragment.class
			.getName();

	private static final String LOG_TAG = SmsScheduleSendingRecordRecipientsHistoryListFragment.class
			.getName();

	/**
	 * These three references are set in onCreateView and onActivityCreated and cleared in
	 * onDestroyView, so they are null outside the view's lifetime.
	 */
	private ListView smsScheduleSendingRecordRecipientList = null;
	private SmsScheduleSendingRecipientsHistoryCursorAdapter smsScheduleSendingRecipientsHistoryCursorAdapter = null;
	private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, onCreateOptionsMenu is never invoked and the clear-all action never
		// appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter starts with no cursor; the loader supplies one later through onLoadFinished.
		smsScheduleSendingRecipientsHistoryCursorAdapter = new SmsScheduleSendingRecipientsHistoryCursorAdapter(
				getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

		// onCreateView has already run by now, so the list field is set.
		smsScheduleSendingRecordRecipientList
				.setAdapter(smsScheduleSendingRecipientsHistoryCursorAdapter);
		smsScheduleSendingRecipientsHistoryCursorAdapter
				.notifyDataSetChanged();

		// This runs after the adapter is set because onLoadFinished drops any cursor that arrives
		// while the adapter is null. The loader belongs to this fragment's LoaderManager, so a
		// rebuilt view gets the current cursor back and the loader goes away with the fragment.
		getLoaderManager().initLoader(8211, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.sms_schedule_history_list,
				container, false);
		smsScheduleSendingRecordRecipientList = (ListView) result
				.findViewById(R.id.smsScheduleHistoryListView);

		TextView emptyTextView = (TextView) result
				.findViewById(R.id.smsScheduleHistoryListViewNoDataTextView);
		smsScheduleSendingRecordRecipientList.setEmptyView(emptyTextView);

		// The builder is kept so that every clear-all selection can call show(), which makes a new
		// dialog from it.
		forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(
				getActivity());
		forAskingDeleteAllRecordsBuilder
				.setMessage(R.string.sms_schedule_history_do_you_really_want_to_clear_all_records);
		forAskingDeleteAllRecordsBuilder.setPositiveButton(
				android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passing no selection deletes every row under the URI, and the delete
						// runs on the UI thread.
						getActivity()
								.getContentResolver()
								.delete(
										SmsScheduleContract.SmsScheduleSendingRecordRecipients.CONTENT_URI,
										null, null);

						Log.i(LOG_TAG, "Delete all histories records");
					}
				});
		forAskingDeleteAllRecordsBuilder.setNegativeButton(
				android.R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});

		// The banner is added to the layout's adViewLayout container, and loadAd fetches the ad
		// asynchronously.
		AdView adView = new AdView(getActivity());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();
		LinearLayout adViewLayout = (LinearLayout) result
				.findViewById(R.id.adViewLayout);
		adViewLayout.addView(adView);
		adView.loadAd(adRequest);
		return result;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(
				R.menu.sms_schedule_sending_recipients_history_list_actions,
				menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		// Home triggers back navigation but still returns false; only the clear-all item reports
		// the event as consumed, and unknown items go to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			break;

		case R.id.menu_sms_schedule_sending_record_recipients_list_clear_all_log:
			forAskingDeleteAllRecordsBuilder.show();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The null projection, selection and arguments load every column of every row, and the
		// descending creation_date_time order puts the newest record at the top.
		return new CursorLoader(
				getActivity(),
				SmsScheduleContract.SmsScheduleSendingRecordRecipients.CONTENT_URI,
				null,
				null,
				null,
				"creation_date_time DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// A null cursor is ignored, so the adapter keeps whatever cursor it already had.
		if (data != null) {
			data.moveToFirst();

			// The adapter is null before onActivityCreated and after onDestroyView; a cursor
			// arriving then is not shown.
			if (smsScheduleSendingRecipientsHistoryCursorAdapter != null) {
				// swapCursor leaves the old cursor open, because that cursor belongs to the loader
				// and the loader closes it.
				smsScheduleSendingRecipientsHistoryCursorAdapter
						.swapCursor(data);
				smsScheduleSendingRecipientsHistoryCursorAdapter
						.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (smsScheduleSendingRecipientsHistoryCursorAdapter != null) {
			// The cursor is detached before the loader closes it, so the list stops reading from
			// it.
			smsScheduleSendingRecipientsHistoryCursorAdapter.swapCursor(null);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The loader can outlive the view, so its callbacks check the adapter for null after these
		// references are dropped.
		smsScheduleSendingRecordRecipientList = null;
		smsScheduleSendingRecipientsHistoryCursorAdapter = null;
		forAskingDeleteAllRecordsBuilder = null;
	}
}
