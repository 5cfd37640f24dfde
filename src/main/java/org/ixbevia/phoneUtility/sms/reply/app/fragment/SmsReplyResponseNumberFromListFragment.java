/*
 * An Android screen that lists the sources an SMS reply may answer, shown as ResponseNumberFrom
 * entries handed in through the fragment arguments and held by a ResponseNumberFromAdapter.
 * Entries are added in three ways: through the public onChoose and handleAdd methods, from a
 * contact picked in the contacts app, or from a contact group picked in ContactGroupActivity. The
 * last two come back through onActivityResult, and an AsyncTask then queries the ContentResolver
 * off the UI thread and adds the results to the adapter on the UI thread. A modal multi-choice
 * action mode deletes checked rows after a confirm dialog, and the options menu opens an add
 * dialog or a confirm dialog for clearing everything. The adapter and dialog builders are created
 * in onCreate and onCreateView and set to null in onDestroy, so the public methods only work
 * between those calls.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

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
import android.text.TextUtils;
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
import org.ixbevia.phoneUtility.sms.reply.SmsReplyConstant;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFrom;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbers;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersNotInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromChooseFromMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.widget.ResponseNumberFromAdapter;

public class SmsReplyResponseNumberFromListFragment extends Fragment {

    /**
     * Both tags hold the fully qualified class name, and LOG_TAG is the tag for every Log call in
     * this class.
     */
    public final static String TAG = SmsReplyResponseNumberFromListFragment.class.getName();
    public final static String LOG_TAG = SmsReplyResponseNumberFromListFragment.class.getName();

    /**
     * Argument key whose value must be a serializable List of ResponseNumberFrom. onCreateView
     * reads it through getArguments(), so the arguments must be set before the view is created, or
     * getArguments() returns null and the read throws.
     */
    public final static String ARGUMENTS_SMS_REPLY_RESPONSE_LIST = "responseNumberList";


    /**
     * Created once per fragment instance in onCreate. Every addition, removal and selection change
     * goes through it, so it is the single view of what the list shows.
     */
    private ResponseNumberFromAdapter responseNumberFromAdapter;
    /**
     * The list taken from the arguments. It is given to the adapter in onCreateView, and the
     * clear-all confirmation passes it whole to adapter.remove.
     */
    private List<ResponseNumberFrom> responseNumberFroms;
    private ListView responseNumberListView;



    public interface SmsReplyResponseNumberFromListener {

    }

    /**
     * Confirms deletion of the checked rows. It is created in onCreate, and its message and
     * buttons are set again on each delete click so that the message carries the current count.
     */
    private AlertDialog.Builder forAskingDeleteSmsRepliesBuilder = null;
    /**
     * Confirms clearing every entry. It is built in onCreateView, so the clear-all menu item
     * depends on the view having been created.
     */
    private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework would never call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment.
        setHasOptionsMenu(true);
        // The adapter is created here rather than in onCreateView so that it exists for the whole
        // fragment life, and onCreateView only attaches it to the freshly inflated list.
        responseNumberFromAdapter = new ResponseNumberFromAdapter(getActivity());
        forAskingDeleteSmsRepliesBuilder = new AlertDialog.Builder(getActivity());
    }



    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Supplies the add and clear-all items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.sms_reply_response_number_from_list_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        final View result = inflater.inflate(R.layout.sms_response_number_from_list, container, false);
        // Unchecked cast: a value of another type under this key would only fail later, when the
        // adapter reads its elements.
        responseNumberFroms = (List<ResponseNumberFrom>) getArguments().getSerializable(ARGUMENTS_SMS_REPLY_RESPONSE_LIST);
        responseNumberListView = (ListView) result.findViewById(R.id.smsResponseNumberFromListView);
        View emptyView = result.findViewById(R.id.smsResponseNumberFromListViewNoDataTextView);
        // The no-data text is shown in place of the list whenever the adapter reports no rows.
        responseNumberListView.setEmptyView(emptyView);
        responseNumberListView.setAdapter(responseNumberFromAdapter);

        responseNumberFromAdapter.setResponseNumberFroms(responseNumberFroms);
        // Forces the list to redraw now that the adapter holds the argument list.
        responseNumberFromAdapter.notifyDataSetChanged();

        // In modal multi-choice mode a long press starts the action mode driven by the listener
        // below, and the list reports each check change to it.
        responseNumberListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        responseNumberListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()  {

            // Number of checked rows. It becomes the action mode title and is formatted into the
            // delete message, and it is reset when the mode starts and after a confirmed delete.
            private int numberChoose = 0;

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the action menu was not changed.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends (back, done, or mode.finish after a delete), so no
                // row stays marked as selected in the adapter.
                responseNumberFromAdapter.clearSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // A new action mode starts with nothing counted, even if a previous mode ended
                // with rows still checked.
                numberChoose = 0;
                getActivity().getMenuInflater().inflate(R.menu.sms_reply_response_number_from_choose_multi_items, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                boolean consumed;
                switch(item.getItemId())
                {
                    case R.id.menu_sms_reply_response_number_from_choose_multi_items_delete:
                    {

                        // The count is passed as a string argument to the message. For example,
                        // after three rows are checked numberChoose is 3 and the dialog shows "3"
                        // in the formatted text.
                        forAskingDeleteSmsRepliesBuilder.setMessage(getString(
                                R.string.sms_reply_response_number_from_list_dialog_message_do_you_really_want_to_delete_numbers_settings, String.valueOf(numberChoose)));
                        // OK removes the adapter's selected entries and then finishes the mode,
                        // which calls onDestroyActionMode and clears the remaining selection
                        // state.
                        forAskingDeleteSmsRepliesBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                numberChoose = 0;
                                responseNumberFromAdapter.removeSelections();
                                mode.finish();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        // show() creates a new dialog from the builder each time it is called.
                        forAskingDeleteSmsRepliesBuilder.show();
                        consumed  = true;
                        break;
                    }
                    default:
                        consumed = false;
                        break;
                }
                return consumed;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The count and the adapter's selection set follow the list's own checked state
                // one toggle at a time. Checking rows 0 and 2 gives a count of 2, and unchecking
                // row 2 gives 1, so the title reads "1".
                if(checked) {
                    numberChoose++;
                    // checked is always true in this branch.
                    responseNumberFromAdapter.addSelection(position, checked);
                } else {
                    numberChoose--;
                    responseNumberFromAdapter.removeSelection(position);
                }
                mode.setTitle(String.valueOf(numberChoose));
            }
        });
        responseNumberListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                responseNumberListView.setItemChecked(position, !responseNumberFromAdapter.isPositionChecked(position));
                return false;
            }
        });
        responseNumberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only keyword entries react to a click. Clicking any other kind of entry does
                // nothing.
                ResponseNumberFrom responseNumberFrom = (ResponseNumberFrom) responseNumberFromAdapter.getItem(position);
                if(responseNumberFrom instanceof ResponseNumberFromMatchSmsWithKeyword) {
                    SmsReplyAddEditMatchSmsKeywordDialogFragment smsReplyAddEditMatchSmsKeywordDialogFragment = new SmsReplyAddEditMatchSmsKeywordDialogFragment();
                    Bundle smsReplyAddEditMatchSmsKeywordBundle = new Bundle();
                    // The dialog receives an origin value and the clicked entry under these string
                    // keys, which the dialog must read with exactly the same spelling.
                    smsReplyAddEditMatchSmsKeywordBundle.putSerializable("arguments_sms_reply_add_edit_match_sms_keywords_come_from",
                            129);
                    smsReplyAddEditMatchSmsKeywordBundle.putSerializable("arguments_sms_reply_add_edit_match_sms_keywords_object",
                            responseNumberFrom);
                    smsReplyAddEditMatchSmsKeywordDialogFragment.setArguments(smsReplyAddEditMatchSmsKeywordBundle);
                    // Shown through this fragment's fragment manager, tagged with the dialog's
                    // TAG.
                    smsReplyAddEditMatchSmsKeywordDialogFragment.show(getFragmentManager(), SmsReplyAddEditMatchSmsKeywordDialogFragment.TAG);
                }
            }
        });

        // Rebuilt each time the view is created, so its click listener always uses the adapter and
        // list of the current fragment instance.
        forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(getActivity());
        forAskingDeleteAllRecordsBuilder.setMessage(R.string.sms_reply_response_number_from_list_dialog_message_do_you_really_want_to_delete_all_settings);
        forAskingDeleteAllRecordsBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Asks the adapter to remove every entry in the
                                                        // argument list. The logged message follows the
                                                        // adapter call.
                                                        responseNumberFromAdapter.remove(responseNumberFroms);
                                                        Log.i(LOG_TAG, "Delete all sms reply response number records");
                                                    }
                                                }
        ).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this point the public add and handle methods would throw a NullPointerException,
        // because they use the adapter without a null check.
        responseNumberFromAdapter = null;
        responseNumberFroms = null;
        responseNumberListView = null;
        forAskingDeleteAllRecordsBuilder = null;
        forAskingDeleteSmsRepliesBuilder = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so the three handled items report the event as consumed. Any other item
        // is passed to the superclass.
        boolean consumed = true;
        switch(item.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow, enabled in onActivityCreated, behaves exactly like
                // the back key.
                getActivity().onBackPressed();
                break;
            case R.id.menu_sms_reply_response_number_from_list_add: {
                SmsReplyResponseNumberAddNumberDialogFragment smsReplyResponseNumberAddNumberDialogFragment = new SmsReplyResponseNumberAddNumberDialogFragment();
                Bundle bundle = new Bundle();
                // The add dialog gets an empty arguments bundle.
                smsReplyResponseNumberAddNumberDialogFragment.setArguments(bundle);
                smsReplyResponseNumberAddNumberDialogFragment.show(getFragmentManager(), SmsReplyResponseNumberAddNumberDialogFragment.TAG);
                break;

            }
            case R.id.menu_sms_reply_response_number_from_clear_all: {
                // Depends on onCreateView having built this builder; before that the field is
                // still null.
                forAskingDeleteAllRecordsBuilder.show();
                break;
            }
            default:
                consumed = super.onOptionsItemSelected(item);

        }
        return consumed;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set on both the activity and the action bar, and the display options turn
        // on the up arrow that the android.R.id.home case handles.
        getActivity().setTitle(getString(R.string.sms_add_edit_response_number_from_title));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(getString(R.string.sms_add_edit_response_number_from_title));
        getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
    }


    /**
     * Choose response number from all.
     */
    public void  onChooseResponseNumberFromAll() {
        // Adds an entry that has only a creation time, with no number or name. The next two
        // methods work the same way for their own entry types.
        ResponseNumberFromAllNumbers reNumberFromAll = new ResponseNumberFromAllNumbers();
        reNumberFromAll.setCreationDateTime(new Date());
        responseNumberFromAdapter.add(reNumberFromAll);
    }

    /**
     * Choose response number from all numbers which are in my contacts.
     */
    public void onChooseResponseNumberFromAllNumbersInMyContacts() {
        ResponseNumberFromAllNumbersInMyContacts responseNumberFromContacts = new ResponseNumberFromAllNumbersInMyContacts();
        responseNumberFromContacts.setCreationDateTime(new Date());
        responseNumberFromAdapter.add(responseNumberFromContacts);
    }

    /**
     * Choose response number from all numbers which are not in my contacts.
     */
    public void onChooseResponseNumberFromAllNumbersNotInMyContacts() {
        ResponseNumberFromAllNumbersNotInMyContacts responseNumberFromContacts = new ResponseNumberFromAllNumbersNotInMyContacts();
        responseNumberFromContacts.setCreationDateTime(new Date());
        responseNumberFromAdapter.add(responseNumberFromContacts);
    }


    /**
     * Choose response number from specific contacts.
     */
    public void onChooseResponseNumberFromContact() {
        // Opens the contacts picker. The chosen contact's URI comes back to onActivityResult under
        // this request code.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, SmsReplyConstant.REQUEST_CODE_RESPONSE_NUMBER_FROM_PICK_CONTENT);
    }


    public void onChooseResponseNumbersFromNumbersFromContactGroup() {
        // The ACTION_PICK intent is pinned to ContactGroupActivity with setClass, and its returned
        // data URI is treated as a group URI in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setClass(getActivity(), ContactGroupActivity.class);
        startActivityForResult(intent, SmsReplyConstant.REQUEST_CODE_RESPONSE_NUMBER_FROM_PICK_CONTACT_GROUP_CONTENT);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without an Intent are ignored for both request codes.
        if(data!= null) {
            if(requestCode == SmsReplyConstant.REQUEST_CODE_RESPONSE_NUMBER_FROM_PICK_CONTENT) {
                // Only the contact branch checks RESULT_OK. The group branch needs nothing more
                // than non-null data.
                if(resultCode == Activity.RESULT_OK) {
                    Uri responseChooseUri = data.getData();
                    handleChooseContactFromContact(responseChooseUri);
                }
            } else if (requestCode == SmsReplyConstant.REQUEST_CODE_RESPONSE_NUMBER_FROM_PICK_CONTACT_GROUP_CONTENT) {
                handleChooseNumbersFromContactGroup(data.getData());
            }
        }
    }


    /**
     * Handle the result of choose contact from contact's result.
     * @param contactUri contact's uri.
     */
    private void handleChooseContactFromContact(Uri contactUri) {
        // Taken while the fragment is attached; the lookup may end after the screen is left.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        // The task starts on the UI thread from onActivityResult, so onPreExecute can use
        // getView() at once, while both queries run in doInBackground.
        new AsyncTask<Uri, Void , List<ResponseNumberFrom>>() {

            @Override
            protected void onPreExecute() {
                // The loading panel replaces the list until onPostExecute swaps them back.
                getView().findViewById(R.id.smsResponseNumberFromListLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.smsResponseNumberFromListView).setVisibility(View.GONE);
            }

            @Override
            protected void onPostExecute(List<ResponseNumberFrom> result) {
                // Nothing to show once the screen was left while the lookup ran.
                if(getView() == null) {
                    return;
                }
                // null means the picked contact yielded no row with HAS_PHONE_NUMBER equal to 1.
                // An empty list, where every number was rejected, is added as nothing and shows no
                // dialog, unlike the group handler.
                if(result != null) {
                    responseNumberFromAdapter.add(result);
                } else {
                    SmsReplyNoNumberInContactDialogFragment smsReplyNoNumberInContactDialogFragment = new SmsReplyNoNumberInContactDialogFragment();
                    // Uses the activity's fragment manager rather than this fragment's.
                    smsReplyNoNumberInContactDialogFragment.show(getActivity().getFragmentManager(), SmsReplyNoNumberInContactDialogFragment.TAG);
                }

                getView().findViewById(R.id.smsResponseNumberFromListLoadingPanelLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.smsResponseNumberFromListView).setVisibility(View.VISIBLE);
            }

            @Override
            protected List<ResponseNumberFrom> doInBackground(Uri... params) {
                Uri contactUri = params[0];
                Cursor contactIdCursor = null;
                String id = "";
                String displayName = "";
                List<String> phones;
                Cursor phoneNumberCursor =null;

                // The selection keeps only a row whose HAS_PHONE_NUMBER is 1, so a contact without
                // numbers gives an empty cursor and the task returns null.
                contactIdCursor = contentResolver.query(
                        contactUri
                        , new String[]{ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER},
                        ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER + " = ? ", new String[]{String.valueOf(1)}, null);
                if(contactIdCursor!= null && contactIdCursor.moveToFirst()){
                    // The _ID read here is used as the CONTACT_ID when the phone table is queried
                    // below.
                    id = contactIdCursor.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                    displayName = contactIdCursor.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
                    // To close the cursor after using it.
                    try {
                        if(contactIdCursor != null) {
                            // Closed right after the two values are read, before the second query
                            // opens its own cursor.
                            contactIdCursor.close();
                        }
                    } catch(Throwable ex) {
                        Log.e(LOG_TAG, "Fail to close contactIdCursor", ex);
                    }
                    // Fetches every phone number stored for that contact id.
                    phoneNumberCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                    " = ?", new String[]{id}, null);
                    phones = new ArrayList<String>();
                    phoneNumberCursor.moveToFirst();
                    do {
                        phones.add(phoneNumberCursor.getString(phoneNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    } while (phoneNumberCursor.moveToNext());

                    // To close the cursor after using it.
                    try {
                        if(phoneNumberCursor != null) {
                            phoneNumberCursor.close();
                        }
                    } catch(Throwable ex) {
                        Log.e(LOG_TAG, "Fail to close phoneNumberCursor", ex);
                    }
                } else {
                    // Closed here as well because the success branch is not taken, and null then
                    // tells onPostExecute to show the no-number dialog.
                    if(contactIdCursor != null) {
                        contactIdCursor.close();
                    }
                    return null;
                }

                // Only numbers that pass isWellFormedSmsAddress become entries, each with the
                // contact's name and its own creation time. A contact with two numbers, one of
                // them rejected, gives a list of one.
                List<ResponseNumberFrom> list = new ArrayList<ResponseNumberFrom>();
                for(String phone:phones) {
                    if(PhoneNumberUtils.isWellFormedSmsAddress(phone)) {
                        ResponseNumberFromChooseFromMyContacts responseNumberFromContact = new ResponseNumberFromChooseFromMyContacts();
                        responseNumberFromContact.setName(displayName);
                        responseNumberFromContact.setPhoneNumber(phone);
                        responseNumberFromContact.setCreationDateTime(new Date());
                        list.add(responseNumberFromContact);
                    }
                }
                return list;
            }
        }.execute(contactUri);
    }


    /**
     * Handle result of choose numbers of contacts under a group.
     * @param groupUri a group uri.
     */
    private void handleChooseNumbersFromContactGroup(Uri groupUri) {
        // Taken on the UI thread while the fragment is attached, before the task starts.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        new AsyncTask<Uri, Void , List<ResponseNumberFrom>>() {
            @Override
            protected void onPostExecute(List<ResponseNumberFrom> result) {
                if(getView() == null) {
                    return;
                }
                // Here an empty list shows the no-number dialog too, so a group whose members have
                // no usable number is reported to the user.
                if(result != null && result.size() > 0) {
                    responseNumberFromAdapter.add(result);
                }  else {
                    SmsReplyNoNumberInContactDialogFragment smsReplyNoNumberInContactDialogFragment = new SmsReplyNoNumberInContactDialogFragment();
                    smsReplyNoNumberInContactDialogFragment.show(getActivity().getFragmentManager(), SmsReplyNoNumberInContactDialogFragment.TAG);
                }
                getView().findViewById(R.id.smsResponseNumberFromListLoadingPanelLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.smsResponseNumberFromListView).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                // Runs synchronously from execute(), while the fragment still has its view.
                getView().findViewById(R.id.smsResponseNumberFromListLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.smsResponseNumberFromListView).setVisibility(View.GONE);
            }

            @Override
            protected List<ResponseNumberFrom> doInBackground(Uri... params) {
                Uri groupUri = params[0];

                final String GROUP_ID = ContactsContract.Groups._ID;
                final String GROUP_TITLE = ContactsContract.Groups.TITLE;
                final String CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
                final String CONTACT_DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
                final String CONTACT_HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
                final String PHONE_NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

                Cursor cursorForQueryGroupId = null;
                Cursor groupMembershipCursor = null;
                Cursor contactCursor =null;
                Cursor cursorForQueryPhoneNumber = null;

                // -1 marks that no group id has been read yet.
                long groupId = -1;
                String groupTitle = "";

                try {
                    // The picked group URI is queried for its id and title, and only the first row
                    // is used.
                    cursorForQueryGroupId = contentResolver.query(groupUri, new String[] {GROUP_ID, GROUP_TITLE}, null, null, null);
                    if(cursorForQueryGroupId != null && cursorForQueryGroupId.moveToFirst()) {
                        groupId = cursorForQueryGroupId.getLong(cursorForQueryGroupId.getColumnIndexOrThrow(GROUP_ID));
                        groupTitle = cursorForQueryGroupId.getString(cursorForQueryGroupId.getColumnIndex(GROUP_TITLE));
                    } else {
                        Log.e(LOG_TAG, "Group should exist. However, can not move cursor to fist! Serious problem!");
                        // Returning inside the try still runs the finally that closes the group
                        // cursor.
                        return null;
                    }
                    if(groupId != -1) {
                        try {
                            // Rows of the Data table with the group membership MIME type and this
                            // group's row id give one contact id per member.
                            groupMembershipCursor = contentResolver.query(ContactsContract.Data.CONTENT_URI, new String[] {ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID},
                                    ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? ",
                                    new String[]{String.valueOf(groupId), ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
                            if(groupMembershipCursor.moveToFirst()) {
                                List<Long> contactIds = new ArrayList<Long>();
                                do {
                                    contactIds.add(groupMembershipCursor.getLong(groupMembershipCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID)));
                                } while(groupMembershipCursor.moveToNext());

                                if(contactIds.size() > 0) {
                                    List<ResponseNumberFrom> responseNumberFromContacts = new ArrayList<ResponseNumberFrom>();
                                    for(Long contactId: contactIds) {
                                        try {
                                            // The contact row is returned only when the contact
                                            // has a phone number, so members without numbers are
                                            // skipped and add nothing.
                                            contactCursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, new String[] {CONTACT_DISPLAY_NAME},
                                                    CONTACT_HAS_PHONE_NUMBER + " = ?  AND " + ContactsContract.Contacts._ID + " = ? ",
                                                    new String[] {String.valueOf(1), String.valueOf(contactId)}, null);
                                            if(contactCursor.moveToFirst()) {
                                                String displayName = contactCursor.getString(contactCursor.getColumnIndex(CONTACT_DISPLAY_NAME));
                                                try {
                                                    cursorForQueryPhoneNumber = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                            new String[]{PHONE_NUMBER}, CONTACT_ID + " = ? ", new String[]{String.valueOf(contactId)}, null);
                                                    List<String> phones = new ArrayList<String>();
                                                    if(cursorForQueryPhoneNumber.moveToFirst()) {
                                                        do {
                                                            phones.add(cursorForQueryPhoneNumber.getString(cursorForQueryPhoneNumber.getColumnIndex(PHONE_NUMBER)));
                                                        } while(cursorForQueryPhoneNumber.moveToNext());

                                                        for(String phone: phones) {
                                                            if(PhoneNumberUtils.isWellFormedSmsAddress(phone)) {
                                                                ResponseNumberFromNumbersFromContactGroup responseNumberFromContact = new ResponseNumberFromNumbersFromContactGroup();
                                                                responseNumberFromContact.setName(displayName);
                                                                responseNumberFromContact.setPhoneNumber(phone);
                                                                responseNumberFromContact.setCreationDateTime(new Date());
                                                                // Each entry carries the group title as well as the
                                                                // contact name and number.
                                                                responseNumberFromContact.setGroupName(groupTitle);
                                                                responseNumberFromContacts.add(responseNumberFromContact);
                                                            }
                                                        }
                                                    }

                                                } catch(Throwable ex2) {
                                                    // A failure for one contact is logged, and the loop
                                                    // goes on with the next member.
                                                    Log.e(LOG_TAG, "Error on querying phone.", ex2);
                                                }  finally {
                                                    try {
                                                        if(cursorForQueryPhoneNumber != null) {
                                                            // Closed in finally on every iteration, because the
                                                            // variable is reused for the next member.
                                                            cursorForQueryPhoneNumber.close();
                                                        }
                                                    } catch(Throwable ex) {
                                                        Log.e(LOG_TAG, "Fail to close cursorForQueryPhoneNumber", ex);
                                                    }
                                                }
                                            } // end of if(cursor.moveToFirst())
                                        } catch(Throwable ex) {
                                            Log.e(LOG_TAG, "Error on querying contact.", ex);
                                        } finally {
                                            try {
                                                if(contactCursor != null) {
                                                    // Each member's contact cursor is closed before the
                                                    // loop moves on.
                                                    contactCursor.close();
                                                }
                                            } catch(Throwable ex) {
                                                Log.e(LOG_TAG, "Fail to close contactCursor", ex);
                                            }
                                        }
                                    } // end of for(Long contactId: contactIds)
                                    // May return an empty list when no member has a well-formed
                                    // number, which onPostExecute treats like null.
                                    return responseNumberFromContacts;
                                }
                            }
                        } catch(Throwable ex) {
                            Log.e(LOG_TAG, "Error on querying group member ship.", ex);
                        } finally {
                            try {
                                if(groupMembershipCursor != null) {
                                    // Closed on every path out of the membership block, including
                                    // the early return above.
                                    groupMembershipCursor.close();
                                }
                            } catch(Throwable ex) {
                                Log.e(LOG_TAG, "Fail to close groupMembershipCursor", ex);
                            }
                        } // end try-finally
                    } // end of if(groupId != -1)
                } catch(Throwable ex) {
                    Log.e(LOG_TAG, "Error on querying group id.", ex);
                } finally {
                    try {
                        if(cursorForQueryGroupId != null) {
                            cursorForQueryGroupId.close();
                        }
                    } catch(Throwable ex) {
                        Log.e(LOG_TAG, "Fail to close cursorForQueryGroupId", ex);
                    }

                }
                // Reached when the group has no members or a query threw, and onPostExecute then
                // shows the no-number dialog.
                return null;
            }
        }.execute(groupUri);
    }


    public void handleAddChooseFromUserInput(String phoneNumber) {
        // A malformed, empty or null number is silently ignored and no entry is added.
        if(PhoneNumberUtils.isWellFormedSmsAddress(phoneNumber)) {
            ResponseNumberFromUserInput responseNumberFromUserInput = new ResponseNumberFromUserInput();
            responseNumberFromUserInput.setCreationDateTime(new Date());
            responseNumberFromUserInput.setPhoneNumber(phoneNumber);
            responseNumberFromAdapter.add(responseNumberFromUserInput);
        }
    }


    public void handleAddChooseFromMatchMessageWithKeywords(String keyword) {
        // isEmpty treats both null and "" as empty, so neither adds an entry.
        if(!TextUtils.isEmpty(keyword)) {
            ResponseNumberFromMatchSmsWithKeyword responseNumberFromMatchSmsWithKeyword = new ResponseNumberFromMatchSmsWithKeyword();
            responseNumberFromMatchSmsWithKeyword.setCreationDateTime(new Date());
            responseNumberFromMatchSmsWithKeyword.setKeyword(keyword);
            responseNumberFromAdapter.add(responseNumberFromMatchSmsWithKeyword);
        }
    }


    public void handleUpdateChooseFromMatchMessageWithKeywords() {
        // Only asks the adapter to redraw. Nothing is added or removed, so it suits changes made
        // to entries that are already in the list.
        responseNumberFromAdapter.notifyDataSetChanged();
    }

}
