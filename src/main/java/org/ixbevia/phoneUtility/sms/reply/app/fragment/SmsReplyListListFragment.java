/*
 * Lists the saved SMS reply settings from the content provider and lets the user add, edit, copy
 * or delete them. A CursorLoader on the activity's loader manager feeds a cursor adapter. Tapping
 * a row opens the editor with the row id. A long press enters a multi-select action mode, whose
 * counter decides whether Copy is offered and fills the delete prompt. Deleting selected rows or
 * clearing all rows is confirmed by a dialog, and afterwards the notification scheduling service
 * is started with a recheck action. The view must exist before onActivityCreated, which attaches
 * the adapter to the list found in onCreateView.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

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

import org.ixbevia.phoneUtility.PhoneUtilityConstant;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.activity.SmsReplyAddEditFragmentActivity;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleNotifyNotificationInentService;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.widget.SmsReplyListCursorAdapter;

/**
 * Sms reply list list fragment.
 */
public class SmsReplyListListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * The tag name.
	 */
	public static final String TAG = SmsReplyListListFragment.class.getName();
	
	/**
	 * Tag for log output.
	 */
	private static final String LOG_TAG = SmsReplyListListFragment.class.getName();
	
	/**
	 * Found in onCreateView and given its adapter in onActivityCreated, so that order must hold.
	 */
	private ListView smsReplyList;
	
	/**
	 * Starts without a cursor; onLoadFinished swaps each loaded cursor in, and onLoaderReset swaps
	 * it out.
	 */
	private SmsReplyListCursorAdapter smsReplyListCursorAdapter;
	
	/**
	 * Created once in onCreate and reused. Each Delete action resets its message and buttons
	 * before showing it.
	 */
	private AlertDialog.Builder forAskingDeleteSmsRepliesBuilder = null;
	/**
	 * Built in onCreateView with a fixed message and buttons; the Clear-all menu item shows it.
	 */
	private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setHasOptionsMenu(true);
		
		// Only the builder is made here. Its message needs the selection count, so it is set when
		// Delete is chosen.
		this.forAskingDeleteSmsRepliesBuilder = new AlertDialog.Builder(this.getActivity());		
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The content-observer flag lets the adapter react when the provider's data changes.
		this.smsReplyListCursorAdapter = new SmsReplyListCursorAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		this.smsReplyList.setAdapter(this.smsReplyListCursorAdapter);
		
		// Short click to edit.
		this.smsReplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), SmsReplyAddEditFragmentActivity.class);
				Bundle bundle = new Bundle();
				// The editor receives the clicked row's id, which a CursorAdapter takes from the
				// cursor's _id column.
				bundle.putLong("smsReplyId", id);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});		
		
		// The adapter still has no cursor here, so this only refreshes the empty list.
		this.smsReplyListCursorAdapter.notifyDataSetChanged();
		
		// The loader is registered on the activity's loader manager. Its id must not clash with
		// other loaders in that activity.
		getActivity().getLoaderManager().initLoader(PhoneUtilityConstant.INIT_LOADER_SMS_REPLY_ID, null, this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.sms_reply_list, container, false);
		
		// Smart-banner ad, created in code and added to the adViewLayout container before the
		// request is loaded.
		AdView adView = new AdView(getActivity());
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		AdRequest adRequest = new AdRequest.Builder().build();		
		LinearLayout adViewLayout = (LinearLayout) result.findViewById(R.id.adViewLayout);
		adViewLayout.addView(adView);
		adView.loadAd(adRequest);
		
		// The empty view is shown whenever the adapter has no rows, including before the first
		// load finishes.
		this.smsReplyList = (ListView) result.findViewById(R.id.smsReplyListView);
		TextView emptyTextView = (TextView) result.findViewById(R.id.smsReplyListViewNoDataTextView);
		emptyTextView.setText(getString(R.string.sms_reply_list_no_data_tap_vertical_and_horizontal_above_to_add_a_reply_setting_to_this_list));
		this.smsReplyList.setEmptyView(emptyTextView);

		// Modal multi-choice starts an action mode on long press and sends each check change to
		// the listener below.
		this.smsReplyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		this.smsReplyList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
			// Count of rows currently checked. It is changed only by check events and reset when
			// the mode starts or is finished from a button.
			private int numberChoose = 0;
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				MenuItem copyItem = menu.findItem(R.id.menu_sms_reply_list_choose_multi_items_copy);
				// Copy works on a single setting, so it is hidden once more than one row is
				// checked. Example: checking a second row makes the count 2 and hides it.
				if (this.numberChoose > 1) {
					copyItem.setVisible(false);
				} else {
					copyItem.setVisible(true);
				}
				return true;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Clears the adapter's selection whenever the mode ends, whether by a button, by
				// back, or after a delete.
				SmsReplyListListFragment.this.smsReplyListCursorAdapter.clearSelection();
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// A new mode starts with nothing checked.
				this.numberChoose = 0;
				getActivity().getMenuInflater().inflate(R.menu.sms_reply_list_choose_multi_items, menu);
				return true;
			}
			
			@Override
			public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
				boolean result = false;
				switch (item.getItemId()) {
					case R.id.menu_sms_reply_list_choose_multi_items_delete:{
						// Delete
						SmsReplyListListFragment.this.forAskingDeleteSmsRepliesBuilder.setMessage(getString(R.string.sms_reply_list_dialog_message_do_you_really_want_to_delete_numbers_settings, String.valueOf(this.numberChoose)));
						// The listeners are replaced on every Delete, so each one sees the current
						// mode and count.
						SmsReplyListListFragment.this.forAskingDeleteSmsRepliesBuilder.setPositiveButton(
								android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The counter is reset before finish; finishing the mode
										// also clears the selection through onDestroyActionMode.
										numberChoose = 0;
										// The adapter deletes the rows it recorded through
										// addSelection.
										SmsReplyListListFragment.this.smsReplyListCursorAdapter.removeSelections();
										mode.finish();
										
										// Start service for schedule notify notification
										Intent scheduleNotifyNotificationServiceIntent = new Intent(getActivity(), SmsReplyScheduleNotifyNotificationInentService.class);
										// ACTION_TYPE_RECHECK asks the service to rebuild its
										// scheduled notifications now that settings are gone.
										Bundle argumentsForSchedule = new Bundle();
										argumentsForSchedule.putInt("arguments_action_type", SmsReplyScheduleNotifyNotificationInentService.ACTION_TYPE_RECHECK);
										scheduleNotifyNotificationServiceIntent.putExtras(argumentsForSchedule);
										getActivity().startService(scheduleNotifyNotificationServiceIntent);
										Log.d(LOG_TAG,"Start SmsReplyScheduleNotifyNotificationInentService!");
									}
								}
						).setNegativeButton(
								android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}
						);										
						// The mode stays open while the prompt shows, and Cancel leaves the
						// selection as it was.
						SmsReplyListListFragment.this.forAskingDeleteSmsRepliesBuilder.show();					
					}
						// Returning true marks the action handled, even though the deletion waits
						// for confirmation.
						result = true;
						break;
					// Reached only with one row checked, since onPrepareActionMode hides Copy
					// otherwise.
					case R.id.menu_sms_reply_list_choose_multi_items_copy:
						// Copy
						SmsReplyListListFragment.this.smsReplyListCursorAdapter.copy();
						// Reset the counter before finishing the action mode.
						this.numberChoose = 0;
						// Ends the mode once the copy is made, which clears the selection.
						mode.finish();
						result = true;
						break;
					default:
						
						break;
				}
				return result;
			}
			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
				// Keeps the counter and the adapter's selection in step; the adapter is told by
				// position.
				if (checked) {
					this.numberChoose++;
					SmsReplyListListFragment.this.smsReplyListCursorAdapter.addSelection(position, checked);
				} else {
					this.numberChoose--;
					SmsReplyListListFragment.this.smsReplyListCursorAdapter.removeSelection(position);
				}
				// The action bar title shows the count, e.g. "3" after three rows are checked.
				mode.setTitle(String.valueOf(this.numberChoose));
				// Invalidating calls onPrepareActionMode again, so Copy's visibility follows the
				// new count.
				mode.invalidate();
			}
		});
		
		this.forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(this.getActivity());
		this.forAskingDeleteAllRecordsBuilder.setMessage(R.string.sms_schedule_list_do_you_really_want_to_clear_all_settings);
		this.forAskingDeleteAllRecordsBuilder.setPositiveButton(
				android.R.string.ok,
				new DialogInterface.OnClickListener() {
					// Passing no selection and no arguments deletes without a filter on the
					// replies URI.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clear all
						getActivity().getContentResolver().delete(
								SmsReplyContract.SmsReplies.CONTENT_URI,
								null,
								null);
						Log.i(LOG_TAG,"Delete all sms schedule records");
						
						// Start service for schedule notify notification
						Intent scheduleNotifyNotificationServiceIntent = new Intent(getActivity(), SmsReplyScheduleNotifyNotificationInentService.class);
						Bundle argumentsForSchedule = new Bundle();
						// Same recheck request as after a partial delete, so schedules match the
						// now-empty table.
						argumentsForSchedule.putInt("arguments_action_type", SmsReplyScheduleNotifyNotificationInentService.ACTION_TYPE_RECHECK);
						scheduleNotifyNotificationServiceIntent.putExtras(argumentsForSchedule);
						getActivity().startService(scheduleNotifyNotificationServiceIntent);
						Log.d(LOG_TAG,"Start SmsReplyScheduleNotifyNotificationInentService!");
					}
				}
		).setNegativeButton(
				android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}
		);
		
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(R.menu.sms_reply_list_actions, menu);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true. Home returns false after going back, and unknown items defer
		// to the superclass.
		boolean result = true;

		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().onBackPressed();
				result = false;
				break;
			case R.id.menu_sms_reply_list_add:
				// The bundle is empty, so unlike a row click no smsReplyId extra is sent.
				Intent intent = new Intent(getActivity(), SmsReplyAddEditFragmentActivity.class);
				Bundle bundle = new Bundle();
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.menu_sms_reply_list_clear_all:
				// Shows the clear-all prompt. Nothing is deleted unless OK is pressed.
				this.forAskingDeleteAllRecordsBuilder.show();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onCreateLoader(int, android.os.Bundle)
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle argument) {
		// Queries every reply on the replies URI: all columns, no selection and the provider's
		// default order.
		return new CursorLoader(
				getActivity(),
				SmsReplyContract.SmsReplies.CONTENT_URI,
				null,
				null,
				null,
				null
		);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoadFinished(android.content.Loader, java.lang.Object)
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// The adapter takes every non-null cursor, an empty one too, because the loader closes
		// the previous cursor once this returns.
		if (cursor != null) {
			// A load can finish when the view is not set up yet, so the adapter is checked first.
			if (this.smsReplyListCursorAdapter != null) {
				this.smsReplyListCursorAdapter.swapCursor(cursor);
				this.smsReplyListCursorAdapter.notifyDataSetChanged();
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.LoaderManager.LoaderCallbacks#onLoaderReset(android.content.Loader)
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Detaches the cursor before the loader closes it, so the adapter never reads a closed
		// cursor.
		this.smsReplyListCursorAdapter.swapCursor(null);
	}
}
