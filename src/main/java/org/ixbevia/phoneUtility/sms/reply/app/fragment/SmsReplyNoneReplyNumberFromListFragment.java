/*
 * Shows a list of NoneReplyNumber entries handed in through the fragment arguments, and lets the
 * user add entries from several sources or delete selected or all entries. Every change goes
 * through one adapter, which holds the same list object the arguments supplied. Picking a single
 * contact or a contact group starts another activity; its result comes back to onActivityResult,
 * which runs an AsyncTask that queries the contacts provider off the main thread, builds entries
 * and adds them to the adapter. Typed numbers, keywords and the "all contacts" entry are added
 * directly by public methods, which need onCreate and onCreateView to have run first so that the
 * adapter and list exist.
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
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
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
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.widget.NoneReplyNumberFromAdapter;

public class SmsReplyNoneReplyNumberFromListFragment extends Fragment{
    public static final String TAG = SmsReplyNoneReplyNumberFromListFragment.class.getName();

    /**
     * Bundle key for the Serializable List<NoneReplyNumber> that onCreateView reads and casts
     * without a check, so the stored list must hold only NoneReplyNumber elements.
     */
    public static final String ARGUMENTS_SMS_REPLY_NONE_REPLY_LIST = "noneReplyNumberList";

    /**
     * Holds the same value as TAG and is used only as the log tag.
     */
    public static final String LOG_TAG = SmsReplyNoneReplyNumberFromListFragment.class.getName();

    /**
     * Created in onCreate, before the view exists, so the list view and every add or remove path
     * share this one instance.
     */
    private NoneReplyNumberFromAdapter noneReplyNumberFromAdapter;
    /**
     * The very list taken from the arguments and given to the adapter; the clear-all confirmation
     * passes it to adapter.remove.
     */
    private List<NoneReplyNumber> noneReplyNumbers;
    private ListView noneReplyNumbersListView;

    /**
     * Built once in onCreate; its message and buttons are set again each time the delete action
     * runs, so the count shown is always current.
     */
    private AlertDialog.Builder forAskingDeleteSmsRepliesBuilder = null;
    /**
     * Built and configured once in onCreateView, because its message is fixed; shown from the
     * clear-all menu item.
     */
    private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay public and take no parameters.
     */
    public SmsReplyNoneReplyNumberFromListFragment(){

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        noneReplyNumberFromAdapter = new NoneReplyNumberFromAdapter(getActivity());

        forAskingDeleteSmsRepliesBuilder = new AlertDialog.Builder(getActivity());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the add and clear-all items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.sms_reply_none_reply_number_from_list_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = inflater.inflate(R.layout.sms_none_reply_number_from_list,container,false);

        // Requires arguments to have been set; without them getArguments() returns null and this
        // line throws.
        noneReplyNumbers = (List<NoneReplyNumber>)getArguments().getSerializable(ARGUMENTS_SMS_REPLY_NONE_REPLY_LIST);

        noneReplyNumbersListView = (ListView) result.findViewById(R.id.smsNoneReplyNumberFromListView);

        View emptyView = result.findViewById(R.id.smsNoneReplyFromListViewNoDataTextView);
        // The ListView shows this view instead of rows whenever the adapter reports zero items.
        noneReplyNumbersListView.setEmptyView(emptyView);

        noneReplyNumbersListView.setAdapter(noneReplyNumberFromAdapter);
        // The adapter gets the list before the first redraw, so the entries from the arguments
        // show right away.
        noneReplyNumberFromAdapter.setNoneReplyNumbers(noneReplyNumbers);
        noneReplyNumberFromAdapter.notifyDataSetChanged();

        // In this modal mode a long press starts a contextual action mode, and each check or
        // uncheck of a row calls onItemCheckedStateChanged below.
        noneReplyNumbersListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        noneReplyNumbersListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            // Count of rows checked in the current action mode; for example, checking three rows
            // and then unchecking one leaves 2. It is reset when the mode starts and after a
            // confirmed delete, and it is shown both as the mode title and in the delete message.
            private int numberChoose = 0;

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the action menu was not changed.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs however the mode ends (back, done, or mode.finish after a delete), so the
                // adapter never keeps a selection once the mode is gone.
                noneReplyNumberFromAdapter.clearSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                numberChoose = 0;
                // The action menu supplies the delete item handled in onActionItemClicked.
                getActivity().getMenuInflater().inflate(R.menu.sms_reply_none_reply_number_from_choose_multi_items, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode,  MenuItem item) {
                boolean result = false;
                switch (item.getItemId()) {
                    case R.id.menu_sms_reply_none_reply_number_from_choose_multi_items_delete:

                        // The count is formatted into the message, so with two rows checked the
                        // string receives "2".
                        forAskingDeleteSmsRepliesBuilder.setMessage(getString(R.string.sms_reply_none_reply_list_dialog_message_do_you_really_want_to_delete_numbers_settings,String.valueOf(numberChoose)));

                        forAskingDeleteSmsRepliesBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Resets the count, has the adapter remove the selected entries,
                                // then finishes the mode, which in turn calls onDestroyActionMode
                                // and clears the adapter's selection.
                                numberChoose = 0;
                                noneReplyNumberFromAdapter.removeSelections();
                                mode.finish();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        });

                        // Each call builds and shows a new dialog from the builder's current
                        // settings.
                        forAskingDeleteSmsRepliesBuilder.show();

                        // Only the delete item is reported as handled; any other item id falls
                        // through and returns false.
                        result = true;
                        break;
                }
                return result;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The adapter keeps its own record of selected positions, updated here in step
                // with the ListView's checked state.
                if(checked){
                    numberChoose++;
                    noneReplyNumberFromAdapter.addSelection(position,checked);
                }else{
                    numberChoose--;
                    noneReplyNumberFromAdapter.removeSelection(position);
                }
                // The title of the action bar in this mode shows the current count.
                mode.setTitle(String.valueOf(numberChoose));
            }
        });
        noneReplyNumbersListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the row's checked state based on the adapter's record; returning false
                // leaves the long press not marked as consumed.
                noneReplyNumbersListView.setItemChecked(position, !noneReplyNumberFromAdapter.isPositionChecked(position));
                return false;
            }
        });
        noneReplyNumbersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only keyword entries react to a tap, opening the keyword edit dialog for that
                // entry; taps on other entry types do nothing.
                NoneReplyNumber noneReplyNumber = (NoneReplyNumber) noneReplyNumberFromAdapter.getItem(position);
                if(noneReplyNumber instanceof NoneReplyNumberFromMatchSmsWithKeyword){
                    SmsReplyAddEditMatchSmsKeywordDialogFragment smsReplyAddEditMatchSmsKeywordDialogFragment = new SmsReplyAddEditMatchSmsKeywordDialogFragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("arguments_sms_reply_add_edit_match_sms_keywords_come_from", 131);
                    // The dialog receives the tapped entry through these two argument keys.
                    bundle.putSerializable("arguments_sms_reply_add_edit_match_sms_keywords_object", noneReplyNumber);
                    smsReplyAddEditMatchSmsKeywordDialogFragment.setArguments(bundle);
                    smsReplyAddEditMatchSmsKeywordDialogFragment.show(getFragmentManager(),SmsReplyAddEditMatchSmsKeywordDialogFragment.TAG);
                }
            }
        });

        forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(getActivity());
        forAskingDeleteAllRecordsBuilder.setMessage(R.string.sms_reply_response_number_from_list_dialog_message_do_you_really_want_to_delete_all_settings);
        forAskingDeleteAllRecordsBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Hands the whole argument list to the adapter's remove and logs the deletion.
                noneReplyNumberFromAdapter.remove(noneReplyNumbers);
                Log.i(LOG_TAG,"Delete all sms none reply records");
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing
            }
        });

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the references to the adapter, list and view when the fragment is destroyed.
        noneReplyNumberFromAdapter = null;
        noneReplyNumbers = null;
        noneReplyNumbersListView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                // The up arrow behaves like the back key.
                getActivity().onBackPressed();
                break;

            case R.id.menu_sms_reply_none_reply_number_from_list_add:

                SmsReplyNoneReplyNumberAddNumberDialogFragment smsReplyNoneReplyNumberAddNumberDialogFragment = new SmsReplyNoneReplyNumberAddNumberDialogFragment();
                Bundle bundle = new Bundle();
                // The add dialog is given an empty argument Bundle.
                smsReplyNoneReplyNumberAddNumberDialogFragment.setArguments(bundle);
                smsReplyNoneReplyNumberAddNumberDialogFragment.show(getFragmentManager(),SmsReplyNoneReplyNumberAddNumberDialogFragment.TAG);

                break;
            case R.id.menu_sms_reply_none_reply_number_from_clear_all:
                // Nothing is removed until the user confirms in the dialog built in onCreateView.
                forAskingDeleteAllRecordsBuilder.show();
                break;
            default:

                // Items this fragment does not handle go to the superclass; handled ones return
                // true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle(getString(R.string.sms_add_edit_none_reply_number_from_title));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(getString(R.string.sms_add_edit_none_reply_number_from_title));
        // The single-argument setDisplayOptions replaces all display flags, so only home,
        // home-as-up and title stay enabled.
        getActivity().getActionBar().setDisplayOptions( ActionBar.DISPLAY_SHOW_HOME|
                ActionBar.DISPLAY_HOME_AS_UP|
                ActionBar.DISPLAY_SHOW_TITLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A null intent, for example from a cancelled pick, ends here with nothing added.
        if(data != null){
            // The contact result is used only with RESULT_OK; the group branch below checks only
            // that data is non-null.
            if(requestCode == SmsReplyConstant.REQUEST_CODE_NONE_REPLY_NUMBER_PICK_CONTENT){
                if(resultCode == Activity.RESULT_OK){
                    Uri responseChooseUri = data.getData();
                    handleChooseFromContact(responseChooseUri);
                }
            }else if(requestCode == SmsReplyConstant.REQUEST_CODE_NONE_REPLY_LIST_FROM_PICK_CONTACT_GROUP_CONTENT){
                Uri groupUri = data.getData();
                handleChooseFromNumberFromContactGroup(groupUri);
            }else{
                // Any other request code is just logged.
                Log.e(LOG_TAG,"resultCode does not match anyting! resultCode: " + requestCode);
            }
        }
    }

    /**
     * Adds a single entry standing for all contacts, with only a creation time and no contacts
     * query.
     */
    public void onChooseNoneReplyNumberFromAllInMyContacts() {
        NoneReplyNumberFromContacts noneReplyNumberFromContacts = new NoneReplyNumberFromContacts();
        noneReplyNumberFromContacts.setCreationDateTime(new Date());

        noneReplyNumberFromAdapter.add(noneReplyNumberFromContacts);
    }

    public void onChooseNoneReplyNumberFromContact() {
        // Lets the user pick a contact; the chosen contact URI returns to onActivityResult under
        // this request code.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, SmsReplyConstant.REQUEST_CODE_NONE_REPLY_NUMBER_PICK_CONTENT);
    }

    public void onChooseNoneReplyNumberFromNumbersFromContactGroup() {
        // Explicitly targets ContactGroupActivity; the URI it returns is queried for Groups _ID
        // and TITLE columns in handleChooseFromNumberFromContactGroup.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setClass(getActivity(),ContactGroupActivity.class);
        startActivityForResult(intent, SmsReplyConstant.REQUEST_CODE_NONE_REPLY_LIST_FROM_PICK_CONTACT_GROUP_CONTENT);
    }

    /**
     * Resolves a picked contact into one entry per well-formed SMS number. onPreExecute swaps the
     * list for the loading panel, doInBackground runs the two queries, and onPostExecute adds the
     * entries or shows the no-number dialog before restoring the list.
     */
    private void handleChooseFromContact(Uri contactUri){
        // Taken now, while the fragment is attached: the lookup may end after it is destroyed.
        final ContentResolver contentResolver = getActivity().getContentResolver();

        (new AsyncTask<Uri,Void,List<NoneReplyNumber> >(){

            @Override
            protected void onPostExecute(List<NoneReplyNumber> noneReplyNumbers) {
                super.onPostExecute(noneReplyNumbers);

                // The screen was left while the lookup ran, so there is no list to add to.
                if(getView() == null){
                    return;
                }
                // A null result means no contact with a phone number matched; a contact whose
                // numbers all fail the SMS check yields an empty list, which is still passed to
                // add.
                if(noneReplyNumbers != null){
                    noneReplyNumberFromAdapter.add(noneReplyNumbers);
                }else{
                    SmsReplyNoNumberInContactDialogFragment smsReplyNoNumberInContactDialogFragment = new SmsReplyNoNumberInContactDialogFragment();
                    smsReplyNoNumberInContactDialogFragment.show(getActivity().getFragmentManager(),SmsReplyNoNumberInContactDialogFragment.TAG);
                }

                // Restores the list and hides the loading panel whatever the result was.
                getView().findViewById(R.id.smsNoneReplyListLoadingPanelLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.smsNoneReplyNumberFromListView).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Hides the list behind the loading panel on the main thread before the background
                // query begins.
                getView().findViewById(R.id.smsNoneReplyListLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.smsNoneReplyNumberFromListView).setVisibility(View.GONE);
            }

            @Override
            protected List<NoneReplyNumber> doInBackground(Uri... params) {

                Uri contactUri = params[0];

                // The HAS_PHONE_NUMBER = 1 filter makes a contact without numbers return no row,
                // which ends with a null result.
                Cursor contactIdCursor = contentResolver.query(contactUri,
                        new String[]{	ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.DISPLAY_NAME },
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?",
                        new String[]{String.valueOf(1)}, null);

                if(contactIdCursor != null && contactIdCursor.moveToFirst()){
                    // getColumnIndexOrThrow fails loudly if the projection lacks the column,
                    // rather than reading index -1.
                    String id = contactIdCursor.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    String displayName = contactIdCursor.getString(contactIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                    if(contactIdCursor != null){
                        try{
                            // Id and name are already read, so the first cursor is closed before
                            // the phone query opens a second one.
                            contactIdCursor.close();
                        }catch(Throwable t){
                            Log.e(LOG_TAG,"Fail to close contactIdCursor",t);
                        }
                    }

                    // Fetches every phone row for the contact id read above.
                    Cursor phoneNumberCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);

                    List<String> phones = new ArrayList<String>();
                    phoneNumberCursor.moveToFirst();
                    // The do-while reads the row moveToFirst placed the cursor on, then continues
                    // while more rows remain.
                    do{
                        phones.add(phoneNumberCursor.getString(phoneNumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    }while(phoneNumberCursor.moveToNext());

                    if(phoneNumberCursor != null){
                        try{
                            phoneNumberCursor.close();
                        }catch(Throwable t){
                            Log.e(LOG_TAG,"Fail to close phoneNumberCursor!",t);
                        }
                    }

                    List<NoneReplyNumber> list = new ArrayList<NoneReplyNumber>();
                    for(String phone : phones){
                        // Only numbers that pass the SMS address check become entries, each
                        // carrying the contact's display name; for example, a contact with two
                        // numbers of which one passes yields one entry.
                        if(PhoneNumberUtils.isWellFormedSmsAddress(phone)){
                            NoneReplyNumberFromContact noneReplyNumberFromContact = new NoneReplyNumberFromContact();
                            noneReplyNumberFromContact.setName(displayName);
                            noneReplyNumberFromContact.setPhoneNumber(phone);
                            noneReplyNumberFromContact.setCreationDateTime(new Date());
                            list.add(noneReplyNumberFromContact);
                        }
                    }
                    return list;
                }

                if(contactIdCursor != null){
                    contactIdCursor.close();
                }
                // Reached when the contact query matched nothing; onPostExecute then shows the
                // no-number dialog.
                return null;
            }
        }).execute(contactUri);
    }

    /**
     * Turns a picked contact group into entries: it reads the group's id and title, finds member
     * contact ids through GroupMembership rows, then collects each member's name and phone
     * numbers. Every cursor is closed in a finally block, and each failure is logged and ends in
     * null or skips one contact.
     */
    private void handleChooseFromNumberFromContactGroup(Uri groupUri){
        final ContentResolver contentResolver = getActivity().getContentResolver();

        (new AsyncTask<Uri,Void,List<NoneReplyNumber> >(){

            @Override
            protected void onPostExecute(List<NoneReplyNumber> noneReplyNumbers) {
                super.onPostExecute(noneReplyNumbers);

                if(getView() == null){
                    return;
                }
                // Unlike the single-contact path, an empty list is treated like null and shows the
                // no-number dialog.
                if(noneReplyNumbers != null && noneReplyNumbers.size() > 0){
                    noneReplyNumberFromAdapter.add(noneReplyNumbers);
                }else{
                    SmsReplyNoNumberInContactDialogFragment smsReplyNoNumberInContactDialogFragment = new SmsReplyNoNumberInContactDialogFragment();
                    smsReplyNoNumberInContactDialogFragment.show(getActivity().getFragmentManager(),SmsReplyNoNumberInContactDialogFragment.TAG);
                }

                getView().findViewById(R.id.smsNoneReplyListLoadingPanelLinearLayout).setVisibility(View.GONE);
                getView().findViewById(R.id.smsNoneReplyNumberFromListView).setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                getView().findViewById(R.id.smsNoneReplyListLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.smsNoneReplyNumberFromListView).setVisibility(View.GONE);
            }

            @Override
            protected List<NoneReplyNumber> doInBackground(Uri... params) {

                Uri groupUri = params[0];

                Cursor cursorForQueryGroupId = null;
                try{
                     // Only the first row of the group URI is used, for its _ID and TITLE.
                     cursorForQueryGroupId = contentResolver.query(
                             groupUri,
                             new String[]{ContactsContract.Groups._ID,ContactsContract.Groups.TITLE},
                             null, null, null);
                    String groupTitle;
                    long groupId = -1;

                    if(cursorForQueryGroupId != null && cursorForQueryGroupId.moveToFirst()){
                        groupId = cursorForQueryGroupId.getLong(cursorForQueryGroupId.getColumnIndexOrThrow(ContactsContract.Groups._ID));
                        groupTitle = cursorForQueryGroupId.getString(cursorForQueryGroupId.getColumnIndex(ContactsContract.Groups.TITLE));
                    }else{
                        Log.e(LOG_TAG, "Group should exist. However, can not move cursor to fist! Serious problem!");
                        return null;
                    }

                    if(groupId == -1) return null;
                    List<Long> contactIds = null;
                    Cursor groupMembershipCursor = null;

                    try{
                        // Data rows of the GroupMembership MIME type whose GROUP_ROW_ID equals the
                        // group id, one per member; each row gives one contact id.
                        groupMembershipCursor = contentResolver.query(
                                Data.CONTENT_URI,
                                new String[]{GroupMembership.CONTACT_ID},
                                GroupMembership.GROUP_ROW_ID + " = ? AND " + Data.MIMETYPE + " = ? ",
                                new String[]{String.valueOf(groupId), GroupMembership.CONTENT_ITEM_TYPE},
                                null);
                        if(groupMembershipCursor != null && groupMembershipCursor.moveToFirst()){
                            contactIds = new ArrayList<Long>();
                            do{
                                Long contactId = groupMembershipCursor.getLong(groupMembershipCursor.getColumnIndex(GroupMembership.CONTACT_ID));
                                contactIds.add(contactId);
                            }while(groupMembershipCursor.moveToNext());

                            if(contactIds.size() > 0){
                                List<NoneReplyNumber> noneReplyNumbersFromContactGroup = new ArrayList<NoneReplyNumber>();

                                for(Long contactId : contactIds){
                                    Cursor contactCursor = null;
                                    String displayName;
                                    try{
                                        // Also requires HAS_PHONE_NUMBER = 1, so members without
                                        // numbers return no row and are skipped.
                                        contactCursor = contentResolver.query(Contacts.CONTENT_URI,
                                                new String[]{ Contacts.DISPLAY_NAME },
                                                Contacts.HAS_PHONE_NUMBER + " = ?  AND " + Contacts._ID + " = ? ",
                                                new String[]{String.valueOf(1),String.valueOf(contactId)},null);
                                        if(contactCursor != null && contactCursor.moveToFirst()){
                                            displayName = contactCursor.getString(contactCursor.getColumnIndex(Contacts.DISPLAY_NAME));
                                        }else{
                                            // The finally block below still runs on continue, so
                                            // the cursor is closed before the next contact is
                                            // processed.
                                            continue;
                                        }
                                    }catch(Throwable t){
                                        Log.e(LOG_TAG,"Error on querying contact.",t);
                                        // A failed lookup skips only this contact; the loop goes
                                        // on with the rest.
                                        continue;
                                    }finally{
                                        if(contactCursor != null){
                                            try{
                                                contactCursor.close();
                                            }catch(Throwable t){
                                                Log.e(LOG_TAG,"Fail to close contactCursor",t);
                                            }
                                        }
                                    }

                                    Cursor cursorForQueryPhoneNumber = null;
                                    try{
                                        cursorForQueryPhoneNumber = contentResolver.query(
                                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ? ",
                                                new String[]{String.valueOf(contactId)}, null);

                                        List<String> phones = new ArrayList<String>();
                                        // A contact with no phone rows adds nothing.
                                        if(cursorForQueryPhoneNumber.moveToFirst()){
                                            do{
                                                phones.add(cursorForQueryPhoneNumber.getString(cursorForQueryPhoneNumber.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                            }while(cursorForQueryPhoneNumber.moveToNext());

                                            for(String phone : phones){
                                                if(PhoneNumberUtils.isWellFormedSmsAddress(phone)){
                                                    NoneReplyNumberFromNumbersFromContactGroup noneReplyNumberFromNumbersFromContactGroup = new NoneReplyNumberFromNumbersFromContactGroup();
                                                    noneReplyNumberFromNumbersFromContactGroup.setName(displayName);
                                                    noneReplyNumberFromNumbersFromContactGroup.setPhoneNumber(phone);
                                                    noneReplyNumberFromNumbersFromContactGroup.setCreationDateTime(new Date());
                                                    // Every entry records the group's title as well as
                                                    // the contact's name and number.
                                                    noneReplyNumberFromNumbersFromContactGroup.setGroupName(groupTitle);
                                                    noneReplyNumbersFromContactGroup.add(noneReplyNumberFromNumbersFromContactGroup);
                                                }
                                            }
                                        }
                                    }catch(Throwable t){
                                        // A phone query error drops this contact's numbers and is
                                        // logged; the loop keeps going.
                                        Log.e(LOG_TAG, "Error on querying phone.",t);
                                    }finally{
                                        if(cursorForQueryPhoneNumber != null){
                                            try{
                                                cursorForQueryPhoneNumber.close();
                                            }catch(Throwable t){
                                                Log.e(LOG_TAG, "Fail to close cursorForQueryPhoneNumber",t);
                                            }
                                        }
                                    }
                                }
                                // The list may be empty if no member had a well-formed number; the
                                // enclosing finally blocks close the membership and group cursors
                                // before this return completes.
                                return noneReplyNumbersFromContactGroup;
                            }
                        }
                    }catch(Throwable t){
                        Log.e(LOG_TAG,"Error on querying group member ship.",t);
                        // Any failure while reading memberships or building entries yields null,
                        // which onPostExecute reports with the no-number dialog.
                        return null;
                    }finally {
                        if(groupMembershipCursor != null){
                            try{
                                groupMembershipCursor.close();
                            }catch(Throwable t){
                                Log.e(LOG_TAG,"Fail to close groupMembershipCursor",t);
                            }
                        }
                    }
                }catch(Throwable t){
                    Log.e(LOG_TAG,"Error on querying group id.",t);
                    // A failure in the group query itself also yields null.
                    return null;
                }finally{
                    if(cursorForQueryGroupId != null){
                        try{
                            cursorForQueryGroupId.close();
                        }catch(Throwable t){
                            Log.e(LOG_TAG,"Fail to close cursorForQueryGroupId",t);
                        }
                    }
                }
                // Reached when the group has no membership rows, giving null and thus the
                // no-number dialog.
                return null;
            }
        }).execute(groupUri);
    }

    /**
     * Adds a typed number only if it passes the SMS address check; otherwise the call does nothing
     * and shows no message.
     */
    public void handleChooseFromUserInput(String phoneNumber) {

        if(PhoneNumberUtils.isWellFormedSmsAddress(phoneNumber)) {
            NoneReplyNumberFromUserInput noneReplyNumberFromUserInput = new NoneReplyNumberFromUserInput();
            noneReplyNumberFromUserInput.setCreationDateTime(new Date());
            noneReplyNumberFromUserInput.setPhoneNumber(phoneNumber);
            noneReplyNumberFromAdapter.add(noneReplyNumberFromUserInput);
        }
    }

    /**
     * A null or empty keyword is ignored; any other keyword becomes one new entry stamped with the
     * current time.
     */
    public void handleAddChooseFromMatchMessageWithKeywords(String keyword) {
        if(!TextUtils.isEmpty(keyword)){
            NoneReplyNumberFromMatchSmsWithKeyword noneReplyNumberFromMatchSmsWithKeyword = new NoneReplyNumberFromMatchSmsWithKeyword();
            noneReplyNumberFromMatchSmsWithKeyword.setCreationDateTime(new Date());
            noneReplyNumberFromMatchSmsWithKeyword.setKeyword(keyword);
            noneReplyNumberFromAdapter.add(noneReplyNumberFromMatchSmsWithKeyword);
        }
    }

    /**
     * Only redraws the list so changes to existing entries show; it adds and removes nothing.
     */
    public void handleUpdateChooseFromMatchMessageWithKeywords() {
        noneReplyNumberFromAdapter.notifyDataSetChanged();
    }
}
