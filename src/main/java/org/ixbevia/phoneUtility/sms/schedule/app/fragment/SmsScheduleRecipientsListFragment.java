/*
 * Shows the recipients list passed in the fragment arguments and lets the user add, select, delete
 * and clear recipients. Rows can be picked in a contextual action mode and deleted after a
 * confirmation dialog, or the whole list can be cleared from the options menu. Recipients are
 * added as a typed number, a picked contact or a picked contact group. Contact and group picks go
 * through startActivityForResult, and onActivityResult hands the returned URI to an AsyncTask. The
 * task queries the contacts provider off the main thread, builds a recipient for each well-formed
 * SMS number and passes them to the adapter, which holds both the rows and the selection state
 * shared by all listeners here.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.activity.ContactGroupActivity;
import org.ixbevia.phoneUtility.sms.schedule.SmsScheduleConstant;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsScheduleRecipient;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleRecipients;
import org.ixbevia.phoneUtility.sms.schedule.widget.SmsScheduleRecipientsAdapter;

public class SmsScheduleRecipientsListFragment extends Fragment{
	/**
	 * TAG and LOG_TAG hold the same class-name string; LOG_TAG is the one used for every Log call
	 * in this class.
	 */
	public static final String TAG = SmsScheduleRecipientsListFragment.class.getName();
	public static final String LOG_TAG = SmsScheduleRecipientsListFragment.class.getName();
	/**
	 * Key under which onCreateView expects a Serializable List of SmsScheduleRecipient, so the
	 * arguments bundle must be set before the view is created.
	 */
	public static final String ARGUMENTS_SMS_SCHEDULE_RECIPIENTS_LIST = "arguments_sms_schedule_recipients_list";
	/**
	 * The same list object goes to the adapter in onCreateView and to adapter.remove in the
	 * clear-all dialog.
	 */
	private List<SmsScheduleRecipient> smsScheduleRecipients;
	private SmsScheduleRecipientsAdapter smsScheduleRecipientsAdapter;
	/**
	 * Built once in onCreate and reused for every delete request from the action mode; the message
	 * and both buttons are set again each time before show.
	 */
	private AlertDialog.Builder forAskingDeleteRecipientsBuilder = null;
	/**
	 * Built in onCreateView, so the clear-all menu item depends on the view having been created
	 * first.
	 */
	private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;	
	private ListView smsScheduleRecipientsListView;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
		// called.
		this.setHasOptionsMenu(true);
		// Created here rather than in onCreateView because onCreateView binds this adapter to the
		// list and fills it.
		this.smsScheduleRecipientsAdapter = new SmsScheduleRecipientsAdapter(getActivity());
		forAskingDeleteRecipientsBuilder = new AlertDialog.Builder(getActivity());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle(getString(R.string.sms_schedule_recipients_list_title));
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(getString(R.string.sms_schedule_recipients_list_title));
		// setDisplayOptions replaces all display flags with exactly these three, including
		// home-as-up; the resulting Up button arrives as android.R.id.home in
		// onOptionsItemSelected.
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME |ActionBar.DISPLAY_SHOW_TITLE);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The inflated menu supplies the add and clear-all items that onOptionsItemSelected
		// handles.
		inflater.inflate(R.menu.sms_schedule_recipients_list_actions, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View result = inflater.inflate(R.layout.sms_schedule_recipients_list,
				container, false);
		
		// Unchecked cast: whatever was stored under the key must really be a List of
		// SmsScheduleRecipient, or later adapter use fails with ClassCastException.
		this.smsScheduleRecipients = (List<SmsScheduleRecipient>) this.getArguments().getSerializable(ARGUMENTS_SMS_SCHEDULE_RECIPIENTS_LIST);		
		
		smsScheduleRecipientsListView = (ListView) result.findViewById(R.id.smsScheduleRecipientsListView);		
		
		View emptyView = result.findViewById(R.id.smsScheduleRecipientsNoDataTextView);
		// The ListView switches to this text view by itself whenever the adapter reports no items.
		smsScheduleRecipientsListView.setEmptyView(emptyView);
		smsScheduleRecipientsListView.setAdapter(smsScheduleRecipientsAdapter);		
		this.smsScheduleRecipientsAdapter.setSmsScheduleRecipients(this.smsScheduleRecipients);
		this.smsScheduleRecipientsAdapter.notifyDataSetChanged();		
		
		// In multiple-modal mode checking a row starts the contextual action mode, and every check
		// change reaches the listener below.
		smsScheduleRecipientsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		smsScheduleRecipientsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
						
			// Count of checked rows, used for the action mode title and as the plural quantity in
			// the delete message; reset when a mode starts and after a confirmed delete.
			private int numberChoose = 0;			
			
			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				// Returning false tells the framework the menu was not changed.
				return false;
			}
			
			@Override
			public void onDestroyActionMode(ActionMode mode) {
				// Runs however the mode ends (back, done, or finish after a delete), so the
				// adapter's selection record never outlives the mode.
				smsScheduleRecipientsAdapter.clearSelection();
			}
			
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				numberChoose = 0;
				getActivity().getMenuInflater().inflate(R.menu.sms_schedule_recipients_choose_multi_items, menu);
				return true;
			}
			

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				boolean result = false;
				
				switch(item.getItemId()){
				case R.id.menu_sms_schedule_recipients_choose_multi_items_delete:
					// numberChoose is both the quantity that picks the plural form and the format
					// argument; with 3 rows checked the plural form for 3 is chosen and shows 3.
					forAskingDeleteRecipientsBuilder.setMessage(getResources().getQuantityString(R.plurals.sms_schedule_recipients_list_dialog_message_do_you_really_want_to_delete_numbers_settings,numberChoose, numberChoose));
					forAskingDeleteRecipientsBuilder
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							numberChoose = 0;
							// Selections are removed before mode.finish, because finishing calls
							// onDestroyActionMode, which clears the adapter's selection record.
							smsScheduleRecipientsAdapter.removeSelections();							
							mode.finish();
						}})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							return;
						}});
					forAskingDeleteRecipientsBuilder.show();
					// True marks the delete item as handled; unknown items return false.
					result = true;
					break;
				default:
					result = false;
				break;
				}
				
				return result;
			}
			
			@Override
			public void onItemCheckedStateChanged(ActionMode mode, int position,
					long id, boolean checked) {			
				// The count and the adapter record change together: check rows 0 and 2 and the
				// title reads 2; uncheck row 0 and it reads 1.
				if(checked){
					numberChoose++;
					smsScheduleRecipientsAdapter.addSelection(position, checked);					
				}else{
					numberChoose--;
					smsScheduleRecipientsAdapter.removeSelection(position);
				}
				mode.setTitle(String.valueOf(numberChoose));
			}

		});
		
		smsScheduleRecipientsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the row using the adapter's record as its current state; in modal mode
				// setItemChecked reports the change to onItemCheckedStateChanged above.
				smsScheduleRecipientsListView.setItemChecked(position, !smsScheduleRecipientsAdapter.isPositionChecked(position));			
				return false;
			}
		});
		
		smsScheduleRecipientsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SmsScheduleRecipient smsScheduleRecipient = (SmsScheduleRecipient) smsScheduleRecipientsAdapter.getItem(position);
				smsScheduleRecipient.getType();
			}			
		});
		
		// Built fresh on each view creation, so it belongs to the current activity.
		forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(getActivity());	
		forAskingDeleteAllRecordsBuilder.setMessage(R.string.sms_schedule_recipients_list_dialog_message_do_you_really_want_to_delete_all_settings);
		forAskingDeleteAllRecordsBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Passes the list taken from the arguments, the same one the adapter was given in
				// onCreateView.
				smsScheduleRecipientsAdapter.remove(smsScheduleRecipients);
				Log.i(LOG_TAG, "Delete all sms schedule records");
				return;
			} })
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					return;
				} });
		
		return result;
	}

	@Override
	public void onDestroy() {
		// After this the adapter, list and builders are null, which is why the async tasks'
		// onPostExecute returns early when the view is gone.
		super.onDestroy();
		this.forAskingDeleteRecipientsBuilder = null;
		this.smsScheduleRecipients = null;
		this.smsScheduleRecipientsAdapter = null;
		this.smsScheduleRecipientsListView = null;
		this.forAskingDeleteAllRecordsBuilder = null;
		this.forAskingDeleteRecipientsBuilder = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as true so every handled case reports it; only unknown ids fall through to super.
		boolean result = true;

		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Up behaves like Back and returns to whatever is below on the back stack.
			getActivity().onBackPressed();			
			break;
			
		case R.id.menu_sms_schedule_recipients_list_add:
			// The add dialog is shown with an empty arguments bundle under its own TAG in this
			// fragment's manager.
			SmsScheduleRecipientsAddRecipientsDialogFragment smsScheduleRecipientsAddRecipientsDialogFragment = new SmsScheduleRecipientsAddRecipientsDialogFragment();
			Bundle arguments = new Bundle();				
			smsScheduleRecipientsAddRecipientsDialogFragment.setArguments(arguments);
			smsScheduleRecipientsAddRecipientsDialogFragment.show(getFragmentManager(), SmsScheduleRecipientsAddRecipientsDialogFragment.TAG);			
			break;
		case R.id.menu_sms_schedule_recipients_list_clear_all:
			// Each show builds a new dialog from the same builder; a confirmed clear passes the
			// arguments list to the adapter's remove.
			forAskingDeleteAllRecordsBuilder.show();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}
	
	public void onChooseRecipientFromContact() {		
		// The contacts app returns a contact URI in the result intent's data, which
		// onActivityResult passes to handleChooseRecipientFromContact.
		Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
		startActivityForResult(intent, SmsScheduleConstant.REQUEST_CODE_RECIPIENT_FROM_PICK_CONTENT);
	}
		
	public void onChooseRecipientFromContactGroup() {		
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The explicit class sends the pick to the app's ContactGroupActivity; its result data is
		// read as a group URI.
		intent.setClass(this.getActivity(), ContactGroupActivity.class);		
		startActivityForResult(intent, SmsScheduleConstant.REQUEST_CODE_RECIPIENTS_FROM_PICK_CONTACT_GROUP_CONTENT);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A null result intent, as from a cancelled pick, is ignored for both request codes.
		if(data != null){
			if(requestCode == SmsScheduleConstant.REQUEST_CODE_RECIPIENT_FROM_PICK_CONTENT){
				// The contact URI is used only when the picker reports RESULT_OK.
				if(resultCode == Activity.RESULT_OK){
					Uri recipientChooseUri = data.getData();
					this.handleChooseRecipientFromContact(recipientChooseUri);				
				}	
			}else if(requestCode == SmsScheduleConstant.REQUEST_CODE_RECIPIENTS_FROM_PICK_CONTACT_GROUP_CONTENT){
				this.handleChooseRecipientsFromContactGroup(data.getData());
			}
		}	
		
	}
	
	/**
	 * Builds a recipient from a typed number, stamped with the current time, and adds it to the
	 * adapter.
	 */
	public void handleChooseRecipientFromUserInput(String phoneNumber){
		SmsScheduleRecipient smsScheduleRecipient = new SmsScheduleRecipient();
		// Typed numbers get TYPE_USER_INPUT. Contact and group picks use their own types.
		smsScheduleRecipient.setType(SmsScheduleRecipients.TYPE_USER_INPUT);
		smsScheduleRecipient.setPhoneNumber(phoneNumber);		
		smsScheduleRecipient.setCreationDateTime(new Date());
		this.smsScheduleRecipientsAdapter.add(smsScheduleRecipient);
	}
		
	/**
	 * Overload that only tells the adapter to redraw, for example after numbers were added through
	 * the overload above.
	 */
	public void handleChooseRecipientFromUserInput(){
		this.smsScheduleRecipientsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Runs a one-contact lookup in three steps: onPreExecute hides the list behind the loading
	 * panel, doInBackground reads the contact's numbers, and onPostExecute adds them or shows the
	 * no-number dialog.
	 */
	private void handleChooseRecipientFromContact(Uri contactUri){
		
		AsyncTask<Uri, Void, List<SmsScheduleRecipient>> asyncTask = new AsyncTask<Uri, Void, List<SmsScheduleRecipient>>() {

			@Override
			protected void onPreExecute() {
				getView().findViewById(R.id.smsScheduleRecipientsListLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.smsScheduleRecipientsListView).setVisibility(View.GONE);
			}						
			
			@Override
			protected void onPostExecute(List<SmsScheduleRecipient> result) {
				// The view is gone once the screen is left or destroyed, and the adapter with it
				// after onDestroy. In that case the result is dropped and the views are left alone.
				if(getView() != null){
					if(result != null){
						smsScheduleRecipientsAdapter.add(result);
					}else{
						// A null result means the contact query matched no row; a non-null list,
						// even an empty one, goes to the adapter instead.
						SmsScheduleNoNumberInContactDialogFragment smsScheduleNoNumberInContactDialogFragment = new SmsScheduleNoNumberInContactDialogFragment();
						smsScheduleNoNumberInContactDialogFragment.show(getActivity().getFragmentManager(),SmsScheduleNoNumberInContactDialogFragment.TAG);
					}
					getView().findViewById(R.id.smsScheduleRecipientsListLoadingPanelLinearLayout).setVisibility(View.GONE);
					getView().findViewById(R.id.smsScheduleRecipientsListView).setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected List<SmsScheduleRecipient> doInBackground(Uri... params) {
				List<SmsScheduleRecipient> result = null; 
				Uri contactUri = params[0];
				// Filtering on HAS_PHONE_NUMBER = 1 makes a contact without any number return no
				// row, which leads to the null result.
				Cursor contactIdCursor = getActivity().getContentResolver().query(
						contactUri,
						new String[] {
								ContactsContract.Contacts._ID,
								ContactsContract.Contacts.DISPLAY_NAME,								
								ContactsContract.Contacts.HAS_PHONE_NUMBER },
						ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? ",
						new String[] { String.valueOf(1) },
						null);

				if (contactIdCursor.moveToFirst()) {
					
					// The id and display name are read before the first cursor is closed, because
					// the phone query below needs the id.
					String id = contactIdCursor
							.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
					String displayName = contactIdCursor
							.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
					
					if (contactIdCursor != null) {									
						try {
							contactIdCursor.close();
						} catch (Throwable e) {
							Log.e(LOG_TAG,"Fail to close contactIdCursor",e);
						}
					}

					// Phone rows are matched by CONTACT_ID, so one contact can yield several
					// numbers.
					Cursor phoneNumberCursor = getActivity().getContentResolver().query(
							ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
							new String[] { id }, null);

					List<String> phones = new ArrayList<String>();
					phoneNumberCursor.moveToFirst();
					do {
						phones.add(phoneNumberCursor
								.getString(phoneNumberCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
					} while (phoneNumberCursor.moveToNext());

					if (phoneNumberCursor != null) {									
						try {
							phoneNumberCursor.close();
						} catch (Throwable e) {
							Log.e(LOG_TAG,"Fail to close phoneNumberCursor",e);
						}
					}
					// Only numbers accepted by isWellFormedSmsAddress become recipients; with two
					// numbers where one fails the check, the list holds one recipient.
					result = new ArrayList<SmsScheduleRecipient>();
					for (String phone : phones) {
						if(PhoneNumberUtils.isWellFormedSmsAddress(phone)){
							SmsScheduleRecipient smsScheduleRecipient = new SmsScheduleRecipient();
							// Each recipient carries the contact's display name, the contact-pick
							// type and the current time.
							smsScheduleRecipient.setType(SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT);
							smsScheduleRecipient.setName(displayName);
							smsScheduleRecipient.setPhoneNumber(phone);
							smsScheduleRecipient.setCreationDateTime(new Date());
							result.add(smsScheduleRecipient);
						}
					}
				} else {
					contactIdCursor.close();
				}
				return result;
			}
			
		};
		// AsyncTask.execute runs the background work off the main thread; the callbacks run on the
		// main thread.
		asyncTask.execute(contactUri);		
	}
	
	/**
	 * Resolves a picked group to recipients in a chain of queries: the group row gives its id and
	 * title, GroupMembership data rows give member contact ids, and for each member a contact
	 * query and a phone query give the name and numbers.
	 */
	private void handleChooseRecipientsFromContactGroup(Uri groupUri){
		AsyncTask<Uri,Void,List<SmsScheduleRecipient>> asyncTask = new AsyncTask<Uri, Void, List<SmsScheduleRecipient>>() {		
			@Override
			protected List<SmsScheduleRecipient> doInBackground(Uri... params) {
				List<SmsScheduleRecipient> smsScheduleRecipients = null;
				Uri groupUri = params[0];
				Cursor cursorForQueryGroupId = null;
				try{
					ContentResolver contentResolver =  getActivity().getContentResolver();					
					// Title is kept so each recipient can record the group it came from.
					cursorForQueryGroupId = contentResolver.query(groupUri, new String[]{ContactsContract.Groups._ID,ContactsContract.Groups.TITLE}, null, null, null);
					if(cursorForQueryGroupId.moveToFirst()){						
						long groupId =  cursorForQueryGroupId.getLong(cursorForQueryGroupId.getColumnIndexOrThrow(ContactsContract.Groups._ID));
						String groupTitle = cursorForQueryGroupId.getString(cursorForQueryGroupId.getColumnIndex(ContactsContract.Groups.TITLE));
						if(groupId != -1){
							Cursor groupMembershipCursor = null;
							try{
								groupMembershipCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI,
										new String[] { ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID },
										ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? ",
										new String[] { String.valueOf(groupId) }, null);
								// An empty membership query leaves the result null, which
								// onPostExecute treats like an empty list.
								if(groupMembershipCursor.moveToFirst()){
									List<Long> memberships = new ArrayList<Long>();
									do{
										memberships.add(groupMembershipCursor.getLong(groupMembershipCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID)));
									}while(groupMembershipCursor.moveToNext());
									if(memberships.size()>0){
										smsScheduleRecipients = new ArrayList<SmsScheduleRecipient>();
																				
										// Each member has its own try, catch and finally, so a
										// failed query for one member is logged and the loop moves
										// on to the next.
										for(Long membership: memberships){
											Cursor contactCursor = null;
											try{
												// Requiring both HAS_PHONE_NUMBER = 1 and the
												// member's _ID returns either one row or none.
												contactCursor = contentResolver.query(
														ContactsContract.Contacts.CONTENT_URI,
														new String[] { ContactsContract.Contacts.DISPLAY_NAME},
														ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?  AND "+ContactsContract.Contacts._ID+" = ? " ,
														new String[] { String.valueOf(1),String.valueOf(membership) },
														null);	
												// Contacts without a phone number are skipped
												if(contactCursor.moveToFirst()){
													String name = contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
													Cursor cursorForQueryPhoneNumber = null;
													try{
														cursorForQueryPhoneNumber = contentResolver
																.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
																new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER  },
																ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
																new String[] { String.valueOf(membership) }, null);
																										
														List<String> phones = new ArrayList<String>();
														if(cursorForQueryPhoneNumber.moveToFirst()){
															do{
																phones.add(cursorForQueryPhoneNumber.getString(cursorForQueryPhoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
															}while(cursorForQueryPhoneNumber.moveToNext());
															for (String phone : phones) {
																// As with single contacts, only well-formed SMS
																// numbers are kept, each tagged with the group type,
																// contact name and group title.
																if(PhoneNumberUtils.isWellFormedSmsAddress(phone)){
																	SmsScheduleRecipient smsScheduleRecipient = new SmsScheduleRecipient();
																	smsScheduleRecipient.setType(SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT_GROUP);
																	smsScheduleRecipient.setName(name);
																	smsScheduleRecipient.setPhoneNumber(phone);
																	smsScheduleRecipient.setCreationDateTime(new Date());
																	smsScheduleRecipient.setGroupName(groupTitle);
																	smsScheduleRecipients.add(smsScheduleRecipient);
																}
															}
														}												
													}catch(Throwable throwable){
														Log.e(LOG_TAG, "Error on querying phone.",throwable);											
													}finally{
														if(cursorForQueryPhoneNumber != null){
															try{
																cursorForQueryPhoneNumber.close();
															}catch(Throwable closeThrowable){
																Log.e(LOG_TAG, "Fail to close cursorForQueryPhoneNumber",closeThrowable);
															}														
														}
													}
												}
											}catch(Throwable contactQueryThrowable){
												Log.e(LOG_TAG, "Error on querying contact.",contactQueryThrowable);											
											}finally{				
												if(contactCursor != null){
													try{
														contactCursor.close();
													}catch(Throwable closeThrowable){
														Log.e(LOG_TAG, "Fail to close contactCursor",closeThrowable);
													}														
												}
											}
										}
									}								
								}
							}catch(Throwable membershipThrowable){
								// A failure while reading memberships drops everything collected
								// so far, so the task returns null rather than a partial list.
								smsScheduleRecipients = null;
								Log.e(LOG_TAG, "Error on querying group member ship.",membershipThrowable);											
							}finally{
								if(groupMembershipCursor != null){
									try{
										groupMembershipCursor.close();
									}catch(Throwable closeThrowable){
										Log.e(LOG_TAG, "Fail to close groupMembershipCursor",closeThrowable);
									}
								}
							}
						}
					}else{
						Log.e(LOG_TAG, "Group should exist. However, can not move cursor to fist! Serious problem!");
					}
				}catch(Throwable groupQueryThrowable){
					// A failure at the group-query level also ends with a null result.
					smsScheduleRecipients = null;
					Log.e(LOG_TAG, "Error on querying group id.",groupQueryThrowable);					
				}finally{
					// The outer finally closes the group cursor on every path, including after an
					// exception.
					if(cursorForQueryGroupId != null){
						try{
							cursorForQueryGroupId.close();
						}catch(Throwable closeThrowable){
							Log.e(LOG_TAG, "Fail to close cursorForQueryGroupId",closeThrowable);
						}
					}
				}		
				
				return smsScheduleRecipients;
			}							
			
			@Override
			protected void onPreExecute() {
				getView().findViewById(R.id.smsScheduleRecipientsListLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
				getView().findViewById(R.id.smsScheduleRecipientsListView).setVisibility(View.GONE);
			}
			
			@Override
			protected void onPostExecute(List<SmsScheduleRecipient> result) {
				// The view is gone once the screen is left or destroyed, and the adapter with it
				// after onDestroy. In that case the result is dropped and the views are left alone.
				if(getView() != null){
					// Unlike the single-contact task, both null and empty results show the
					// no-number dialog; a group whose members have no well-formed numbers gives an
					// empty list and so the dialog.
					if(result != null && result.size() > 0){
						smsScheduleRecipientsAdapter.add(result);
					}else{
						SmsScheduleNoNumberInContactDialogFragment smsScheduleNoNumberInContactDialogFragment = new SmsScheduleNoNumberInContactDialogFragment();
						smsScheduleNoNumberInContactDialogFragment.show(getActivity().getFragmentManager(),SmsScheduleNoNumberInContactDialogFragment.TAG);						
					}
					// The list is shown again and the loading panel hidden whether recipients were
					// added or the dialog was shown.
					getView().findViewById(R.id.smsScheduleRecipientsListLoadingPanelLinearLayout).setVisibility(View.GONE);
					getView().findViewById(R.id.smsScheduleRecipientsListView).setVisibility(View.VISIBLE);
				}				
			}
		};	
		
		asyncTask.execute(groupUri);
	}
	
}
