/*
 * Lists the SMS schedules from the content provider through a CursorLoader and lets the user add,
 * open, copy, delete or clear them. onCreateView builds the list, its empty view, the confirmation
 * dialog builders and an ad banner. onActivityCreated then creates the cursor adapter and starts
 * the loader, and onLoadFinished swaps each result into the adapter. A long press starts a
 * multi-choice action mode in which numberChoose counts the checked rows; the mode title, the copy
 * item's visibility and the delete message all read that count. Checked rows are also tracked in
 * the adapter, whose copy and removeSelections act on them, and a tap opens the add/edit activity
 * with that row's id.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleNotifyNotificationInentService;
import org.ixbevia.phoneUtility.sms.schedule.app.activity.SmsScheduleAddEditFragmentActivity;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.ixbevia.phoneUtility.sms.schedule.widget.SmsScheduleListCursorAdapter;

public class SmsScheduleListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, AbsListView.MultiChoiceModeListener, AdapterView.OnItemClickListener {

	public static final String TAG = SmsScheduleListFragment.class.getName();
	private static final String LOG_TAG = SmsScheduleListFragment.class.getName();
	
	/**
	 * Set in onCreateView and cleared in onDestroyView. The dialog and action-mode callbacks use
	 * it, so they expect the view to be alive.
	 */
	private Activity activity;
	
	private ListView smsScheduleList;
	private SmsScheduleListCursorAdapter smsScheduleListCursorAdapter;
	
	
	private AlertDialog.Builder forAskingDeleteSmsSchedulesBuilder = null;
	private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;


	/**
	 * Number of rows checked in the current action mode. It is reset to 0 when a mode starts and
	 * after a copy or a delete.
	 */
	private int numberChoose = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		
		
		// The adapter starts with no cursor, and the loader supplies one. This must run after
		// onCreateView, which sets smsScheduleList and activity.
		smsScheduleListCursorAdapter = new SmsScheduleListCursorAdapter(activity, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		smsScheduleList.setAdapter(smsScheduleListCursorAdapter);

		smsScheduleListCursorAdapter.notifyDataSetChanged();


		// The loader belongs to this fragment's LoaderManager, so it goes away with the fragment.
		getLoaderManager().initLoader(8209, null, this);

	}


	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.sms_schedule_list, container, false);

		activity = getActivity();
		
		
		smsScheduleList = (ListView)v.findViewById(R.id.smsScheduleListView);
		TextView emptyTextView = (TextView) v.findViewById(R.id.smsScheduleListViewNoDataTextView);
		emptyTextView.setText(getString(R.string.sms_schedule_list_no_data_tap_vertical_and_horizontal_above_to_add_a_reply_setting_to_this_list));
		smsScheduleList.setEmptyView(emptyTextView);

		
		smsScheduleList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		smsScheduleList.setMultiChoiceModeListener(this);

		smsScheduleList.setOnItemClickListener(this);
		
		// Made with each view, as onDestroyView drops it. Its message and buttons are set each
		// time delete is chosen, because the message includes the current count.
		forAskingDeleteSmsSchedulesBuilder = new AlertDialog.Builder(getActivity());
		
		forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(getActivity());
		forAskingDeleteAllRecordsBuilder.setMessage(R.string.sms_schedule_list_do_you_really_want_to_clear_all_settings);
		// After the user confirms, every row at the content URI is deleted, with no selection.
		forAskingDeleteAllRecordsBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				
				getActivity().getContentResolver().delete(SmsScheduleContract.SmsSchedules.CONTENT_URI, null, null);

				Log.i(LOG_TAG, "Delete all sms schedule records");

			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		
		// A new banner is built and loaded each time the view is created, then placed in the
		// adViewLayout container.
		AdView adView = new AdView(activity);
		
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adView.loadAd(adRequest);

		LinearLayout adViewLayout = (LinearLayout) v.findViewById(R.id.adViewLayout);
		
		// Add the AdView to the view hierarchy.

		adViewLayout.addView(adView);
		
		
		return v;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.sms_schedule_list_actions, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled;
		
		switch (item.getItemId()) {
		case android.R.id.home: {
			
			getActivity().onBackPressed();
			handled = false;
			break;
		}
		case R.id.menu_sms_schedule_list_add: {

			// The add intent carries an empty bundle with no smsScheduleId extra, unlike the
			// intent built in onItemClick.
			Intent smsScheduleDetailScheduleDetailAddEditIntent = new Intent(getActivity(), SmsScheduleAddEditFragmentActivity.class);
			Bundle arguments = new Bundle();
			smsScheduleDetailScheduleDetailAddEditIntent.putExtras(arguments);

			startActivity(smsScheduleDetailScheduleDetailAddEditIntent);
			
			handled = true;
			break;
		}
		case R.id.menu_sms_schedule_list_clear_all: {
			forAskingDeleteAllRecordsBuilder.show();

			handled = true;
			break;
		}
		default: {
			handled = super.onOptionsItemSelected(item);
		}
		}
		
		return handled;
	}
	
		
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		return new CursorLoader(getActivity(), SmsScheduleContract.SmsSchedules.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (data != null) {
			// The cursor is moved to its first row before it is handed over. The adapter is null
			// once the view is gone, so a late result is ignored then. swapCursor leaves the old
			// cursor open for the loader to close.
			data.moveToFirst();

			if (smsScheduleListCursorAdapter != null) {
				smsScheduleListCursorAdapter.swapCursor(data);
				smsScheduleListCursorAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the cursor.
		if (smsScheduleListCursorAdapter != null)
			smsScheduleListCursorAdapter.swapCursor(null);
	}


	
	
	
	
	@Override
	public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
		boolean handled;
		
		switch (item.getItemId()) {
		case R.id.menu_sms_schedule_list_choose_multi_items_copy: {
			
			// Copy works on the adapter's tracked selection, so it must run before mode.finish,
			// whose onDestroyActionMode clears that selection.
			smsScheduleListCursorAdapter.copy();
			
			numberChoose = 0;
			mode.finish();
			
			handled = true;
			break;
		}
		case R.id.menu_sms_schedule_list_choose_multi_items_delete: {
			
			// The message is rebuilt on each delete; with three rows checked, it is formatted with
			// "3". The builder is reused, so these buttons replace the ones set on any earlier
			// delete.
			forAskingDeleteSmsSchedulesBuilder.setMessage(getString(R.string.sms_reply_list_dialog_message_do_you_really_want_to_delete_numbers_settings, String.valueOf(numberChoose)));
			
			forAskingDeleteSmsSchedulesBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					
					numberChoose = 0;
					
					// removeSelections runs before mode.finish, because finishing calls
					// onDestroyActionMode, which clears the adapter's selection.
					smsScheduleListCursorAdapter.removeSelections();
					
					mode.finish();
					
					// After the rows are removed, the notification service is started with the
					// recheck action type under the key "arguments_action_type".
					Intent scheduleNotifyNotificationServiceIntent = new Intent(activity, SmsReplyScheduleNotifyNotificationInentService.class);
					
					Bundle argumentsForSchedule = new Bundle();
					argumentsForSchedule.putInt("arguments_action_type", SmsReplyScheduleNotifyNotificationInentService.ACTION_TYPE_RECHECK);
					
					scheduleNotifyNotificationServiceIntent.putExtras(argumentsForSchedule);
					
					activity.startService(scheduleNotifyNotificationServiceIntent);

					Log.d(LOG_TAG, "Start SmsReplyScheduleNotifyNotificationInentService!");
					
				}
			}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			
			forAskingDeleteSmsSchedulesBuilder.show();
			
			handled = true;
			break;
		}
		
		default: {
			handled = false;
		}
		}
		
		return handled;
	}
	


	@Override
	public void onDestroyView() {
		super.onDestroyView();


		activity = null;
		
		forAskingDeleteAllRecordsBuilder = null;
		forAskingDeleteSmsSchedulesBuilder = null;
		
		smsScheduleList = null;
		
		smsScheduleListCursorAdapter = null;
		
		
	}
	
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		numberChoose = 0;
		
		activity.getMenuInflater().inflate(R.menu.sms_schedule_list_choose_multi_items, menu);
		
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		
		// Runs however the mode ends, whether after copy, after delete or on the back key, so no
		// selection outlives the mode.
		smsScheduleListCursorAdapter.clearSelection();
		
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		
		MenuItem itemCopy = menu.findItem(R.id.menu_sms_schedule_list_choose_multi_items_copy);
		
		// Copy is offered only when zero or one row is checked. Checking a second row makes the
		// count 2 and hides the item.
		if (numberChoose > 1) {
			itemCopy.setVisible(false);
		} else {
			itemCopy.setVisible(true);
		}
			
		

		
		return true;
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id,
			boolean checked) {
		if(checked){
			// A checked row adds to the count and to the adapter's selection, and an unchecked row
			// subtracts from both. The title then shows the count, and invalidate reruns
			// onPrepareActionMode so the copy item follows it.
			numberChoose++;
			smsScheduleListCursorAdapter.addSelection(position, checked);

		}else{
			numberChoose--;
			smsScheduleListCursorAdapter.removeSelection(position);
		}
		
		mode.setTitle(String.valueOf(numberChoose));
		mode.invalidate();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {

		Intent smsScheduleDetailScheduleDetailAddEditIntent = new Intent(activity, SmsScheduleAddEditFragmentActivity.class);
		Bundle arguments = new Bundle();
		// The tapped row's id is passed to the activity under the key "smsScheduleId".
		arguments.putLong("smsScheduleId", rowId);
		smsScheduleDetailScheduleDetailAddEditIntent.putExtras(arguments);

		startActivity(smsScheduleDetailScheduleDetailAddEditIntent);
	}
}
