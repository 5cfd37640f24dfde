/*
 * Shows the numbers that SMS replies are sent to, and lets the user add and remove them. The
 * starting list comes in through the fragment arguments and is drawn by
 * ReplyToSpecificNumberFromAdapter. Numbers can be added in three ways: from a contact picked in
 * the system contacts picker, from every member of a group picked in ContactGroupActivity, or from
 * a typed number passed to handleChooseFromUserInput. Each way keeps only numbers that
 * PhoneNumberUtils.isWellFormedSmsAddress accepts and passes them to the adapter's add. Contact
 * and group lookups run ContentResolver queries on an AsyncTask worker thread, with a loading
 * panel shown in place of the list while they run. Rows are removed through a modal multi-select
 * action mode, or all at once through an options-menu confirmation dialog.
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
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.widget.ReplyToSpecificNumberFromAdapter;

public class SmsReplyReplyToSpecificNumberFromListFragment extends Fragment {

    /**
     * Holds the fully qualified class name.
     */
    public final static String TAG
            = SmsReplyReplyToSpecificNumberFromListFragment.class.getName();
    /**
     * Holds the same class name as TAG and tags every Log call in this class.
     */
    public final static String LOG_TAG
            = SmsReplyReplyToSpecificNumberFromListFragment.class.getName();

    /**
     * Argument key under which onCreateView expects a Serializable List<ReplyToSpecificNumber>.
     * getArguments() is read without a null check, so the caller must set the arguments before the
     * view is created.
     */
    public static final String ARGUMENTS_SMS_REPLY_REPLY_TO_SPECIFIC_LIST
            = "replyToSpecificNumberList";

    /**
     * Created in onCreate, bound to the list view in onCreateView and released in onDestroy. Every
     * add and remove in this class goes through it.
     */
    private ReplyToSpecificNumberFromAdapter
            replyToSpecificNumberFromAdapter;

    private ListView replyToSpecificNumberListView;
    /**
     * The list read from the arguments. It is handed to the adapter for display, and the clear-all
     * confirmation passes this same list to the adapter's remove.
     */
    private List<ReplyToSpecificNumber> replyToSpecificNumbers;

    /**
     * Created once in onCreate. Its message and buttons are set again each time the delete action
     * is clicked, so the count shown always matches the current selection.
     */
    private AlertDialog.Builder forAskingDeleteSmsRepliesBuilder = null;
    /**
     * Built in onCreateView with a fixed message and shown by the clear-all menu item.
     */
    private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected, and the add and clear-all items would never appear.
        setHasOptionsMenu(true);

        // Built here, before onCreateView runs, so it already exists when the list view is bound
        // to it.
        replyToSpecificNumberFromAdapter
                = new ReplyToSpecificNumberFromAdapter(getActivity());

        // onCreate runs after onAttach, so getActivity() already returns the host activity that
        // the dialog builder needs as its context.
        forAskingDeleteSmsRepliesBuilder = new AlertDialog.Builder(getActivity());
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the add and clear-all items, whose ids onOptionsItemSelected handles.
        inflater.inflate(
                R.menu.sms_reply_reply_to_specific_number_from_list_actions, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View result = inflater.inflate(R.layout.sms_reply_to_specific_number_from_list, container, false);

        // An unchecked cast. The argument must really hold a List of ReplyToSpecificNumber, or a
        // later read of an element will throw ClassCastException.
        replyToSpecificNumbers = (List<ReplyToSpecificNumber>)
                getArguments().getSerializable(ARGUMENTS_SMS_REPLY_REPLY_TO_SPECIFIC_LIST);

        replyToSpecificNumberListView = (ListView)
                result.findViewById(R.id.smsReplyToSpecificNumberFromListView);

        // The list view shows this text view instead of itself while the adapter reports no rows.
        View emptyView = result.findViewById(R.id.smsReplyToSpecificNumberFromListViewNoDataTextView);
        replyToSpecificNumberListView.setEmptyView(emptyView);
        replyToSpecificNumberListView.setAdapter(replyToSpecificNumberFromAdapter);

        // The list is handed to the adapter and then notifyDataSetChanged is called, so the rows
        // draw on the first layout.
        replyToSpecificNumberFromAdapter.setReplyToSpecificNumbers(replyToSpecificNumbers);
        replyToSpecificNumberFromAdapter.notifyDataSetChanged();

        // In modal mode, checking rows opens a contextual action mode, and every check change is
        // reported to the listener set below.
        replyToSpecificNumberListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        replyToSpecificNumberListView.setMultiChoiceModeListener(
                new AbsListView.MultiChoiceModeListener() {

                    // Counts the rows checked in the current action mode. For example, checking
                    // rows 0 and 3 gives 2, and then unchecking row 3 gives 1 and sets the title
                    // to "1". It is reset when a mode starts and after a delete is confirmed.
                    private int numberChoose = 0;

                    @Override
                    public boolean onPrepareActionMode(
                            ActionMode mode, Menu menu) {

                        // Returning false tells the framework that the menu was not changed here.
                        return false;
                    }

                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // Runs whenever the mode ends, by back, by the done button or by
                        // mode.finish(). Clearing the selection here keeps the adapter's selection
                        // in step with the list's checks, which the framework clears.
                        replyToSpecificNumberFromAdapter.clearSelection();
                    }

                    @Override
                    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                        // Each mode starts counting from zero, so a count left over from an
                        // earlier mode does not carry into this one.
                        numberChoose = 0;
                        getActivity().getMenuInflater()
                                .inflate(
                                        R.menu.sms_reply_reply_to_specific_number_from_choose_multi_items,
                                        menu);
                        return true;
                    }

                    @Override
                    public boolean onActionItemClicked(
                            final ActionMode mode, MenuItem item) {

                        // Stays true when the click is handled here. The default branch sets it to
                        // false so the framework can handle other items.
                        boolean result = true;

                        switch (item.getItemId()) {
                            case R.id.menu_sms_reply_reply_to_specific_number_from_choose_multi_items_delete:

                                // Fills the confirmation message with the current count. With
                                // three rows checked, "3" is passed into the string resource.
                                forAskingDeleteSmsRepliesBuilder.setMessage(
                                        getString(
                                                R.string.sms_reply_reply_to_specific_dialog_message_do_you_really_want_to_delete_numbers_settings,
                                                String.valueOf(
                                                        numberChoose)));

                                // On OK, the adapter removes its selected rows first and the mode
                                // is finished after that. mode.finish() triggers
                                // onDestroyActionMode, which clears the selection, so calling it
                                // earlier would leave nothing to remove.
                                forAskingDeleteSmsRepliesBuilder.setPositiveButton(
                                        android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                                numberChoose = 0;
                                                replyToSpecificNumberFromAdapter
                                                        .removeSelections();
                                                mode.finish();
                                            }
                                        })
                                        .setNegativeButton(
                                                android.R.string.cancel,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        // Do nothing
                                                    }
                                                });
                                // Cancel only closes the dialog, so the action mode and its
                                // checked rows stay as they were.
                                forAskingDeleteSmsRepliesBuilder.show();
                                break;
                            default:
                                result = false;
                                break;
                        }

                        return result;
                    }

                    @Override
                    public void onItemCheckedStateChanged(
                            ActionMode mode, int position, long id, boolean checked) {
                        // Each check adds the position to the adapter's selection and each uncheck
                        // removes it, so the count and the adapter's selection change together.
                        if (checked) {
                            numberChoose++;
                            replyToSpecificNumberFromAdapter.addSelection(position, checked);
                        } else {
                            numberChoose--;
                            replyToSpecificNumberFromAdapter.removeSelection(position);
                        }
                        // The action mode title shows how many rows are checked right now.
                        mode.setTitle(String.valueOf(numberChoose));
                    }
                });

        // Sets a row's checked state to the opposite of what the adapter records for that
        // position. Returning false reports that the long press was not consumed.
        replyToSpecificNumberListView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        replyToSpecificNumberListView
                                .setItemChecked(
                                        position, !replyToSpecificNumberFromAdapter
                                                .isPositionChecked(position));
                        return false;
                    }
                });

        // Created at view creation, so the builder is recreated each time the view is rebuilt.
        forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(getActivity());
        forAskingDeleteAllRecordsBuilder.setMessage(
                R.string.sms_reply_response_number_from_list_dialog_message_do_you_really_want_to_delete_all_settings);
        forAskingDeleteAllRecordsBuilder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes from the adapter every entry in the list that came from the
                        // arguments.
                        replyToSpecificNumberFromAdapter.remove(
                                replyToSpecificNumbers);
                        Log.i(LOG_TAG, "Delete all sms reply to specific number records");
                    }
                }).setNegativeButton(
                android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing
                    }
                });

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the fragment's references to the adapter, the list, the list view and both
        // builders. The lookup tasks check getView() first, and getView() already returns null
        // once the view is destroyed, before onDestroy runs.
        replyToSpecificNumberFromAdapter = null;
        replyToSpecificNumbers = null;
        replyToSpecificNumberListView = null;
        forAskingDeleteAllRecordsBuilder = null;
        forAskingDeleteSmsRepliesBuilder = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the items handled here. Any other id is passed to super.
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Works together with setDisplayHomeAsUpEnabled in onActivityCreated: the up arrow
                // behaves like the back button.
                getActivity().onBackPressed();
                break;
            case R.id.menu_sms_reply_reply_to_specific_number_from_list_add:
                // Shows the add-number dialog under its own TAG with an empty Bundle as its
                // arguments.
                SmsReplyReplyToSpecificNumberAddNumberDialogFragment
                        smsReplyReplyToSpecificNumberAddNumberDialogFragment
                        = new SmsReplyReplyToSpecificNumberAddNumberDialogFragment();
                Bundle bundle = new Bundle();
                smsReplyReplyToSpecificNumberAddNumberDialogFragment.setArguments(bundle);
                smsReplyReplyToSpecificNumberAddNumberDialogFragment
                        .show(
                                getFragmentManager(),
                                SmsReplyReplyToSpecificNumberAddNumberDialogFragment.TAG);
                break;
            case R.id.menu_sms_reply_reply_to_specific_number_from_clear_all:
                // Shows the confirmation dialog that onCreateView built, so this item depends on
                // the view having been created.
                forAskingDeleteAllRecordsBuilder.show();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same title string is set on both the activity and its action bar.
        getActivity().setTitle(
                getString(R.string.sms_add_edit_reply_to_specific_number_from_title));
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(
                true);
        getActivity().getActionBar().setTitle(
                getString(R.string.sms_add_edit_reply_to_specific_number_from_title));
        // setDisplayOptions replaces the whole option mask, so only up, home and title stay
        // enabled, and any other display option is turned off.
        getActivity().getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME
                        | ActionBar.DISPLAY_SHOW_TITLE);
    }

    /**
     * Receives the results of the two pickers launched below and tells them apart by request code.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A picker that returns no Intent, which is usual when it is cancelled, is ignored
        // completely.
        if (data != null) {
            // Request code of choosing from contact.
            if (requestCode == SmsReplyConstant.REQUEST_CODE_REPLY_TO_SPECIFIC_NUMBER_PICK_CONTENT) {

                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen contact's URI, which the lookup task queries
                    // for its id and name.
                    Uri responseChooseUri = data.getData();
                    handleChooseFromContact(responseChooseUri);
                }
            // Request code of choosing numbers from contact group.
            } else if (requestCode == SmsReplyConstant.REQUEST_CODE_REPLY_TO_SPECIFIC_NUMBER_FROM_PICK_CONTACT_GROUP_CONTENT) {
                if (resultCode == Activity.RESULT_OK) {
                    // ContactGroupActivity returns the chosen group's URI as the Intent data.
                    Uri responseChooseUri = data.getData();
                    handleChooseNumbersFromContactGroup(responseChooseUri);
                }
            } else {
                Log.e(LOG_TAG,
                        "resultCode does not match anyting! resultCode: "
                                + requestCode);
            }
        }
    }

    /**
     * The request is started from the fragment, so the result comes back to this fragment's
     * onActivityResult under the pick-contact request code.
     */
    public void onChooseReplyToSpecificNumberFromContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(
                intent,
                SmsReplyConstant.REQUEST_CODE_REPLY_TO_SPECIFIC_NUMBER_PICK_CONTENT);
    }

    public void onChooseReplyToSpecificNumberFromNumbersFromContactGroup() {
        // setClass makes this ACTION_PICK explicit, so only ContactGroupActivity handles it.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setClass(getActivity(), ContactGroupActivity.class);
        startActivityForResult(
                intent,
                SmsReplyConstant.REQUEST_CODE_REPLY_TO_SPECIFIC_NUMBER_FROM_PICK_CONTACT_GROUP_CONTENT);
    }

    /**
     * Handle choosing from contact. Adds the well formed phone numbers of the
     * chosen contact.
     *
     * @param contactUri The URI for querying contact. This uri should be
     *
     *                   android.provider.ContactsContract.Contacts.CONTENT_URI
     */
    private void handleChooseFromContact(Uri contactUri) {
        // Queries run in doInBackground on a worker thread, through the content resolver taken
        // here while the fragment is attached. onPreExecute and onPostExecute run on the UI
        // thread and swap the loading panel and the list. Both use getView(); onPostExecute does
        // nothing once the screen is left and the view is gone.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        // The picked URI is passed to execute and read back in doInBackground as params[0].
        new AsyncTask<Uri, Void, List<ReplyToSpecificNumber>>() {

            @Override
            protected void onPostExecute(List<ReplyToSpecificNumber> result) {
                super.onPostExecute(result);
                // Stops here if the view is gone, before the adapter, the dialog or the panel
                // views are touched.
                if (getView() == null) {
                    return;
                }

                // A null or empty result opens the no-number dialog. For example, a contact whose
                // numbers all fail the well-formed check returns an empty list and gets the
                // dialog.
                if (result != null && result.size() > 0) {
                    replyToSpecificNumberFromAdapter.add(result);
                } else {
                    SmsReplyNoNumberInContactDialogFragment
                            smsReplyNoNumberInContactDialogFragment
                            = new SmsReplyNoNumberInContactDialogFragment();
                    smsReplyNoNumberInContactDialogFragment.show(
                            getActivity().getFragmentManager(),
                            SmsReplyNoNumberInContactDialogFragment.TAG);
                }

                // Hides the loading panel again and shows the list, whichever branch ran above.
                getView().findViewById(R.id.smsReplyToSpecificNumberFromListLoadingPanelLinearLayout)
                        .setVisibility(View.GONE);
                getView().findViewById(R.id.smsReplyToSpecificNumberFromListView)
                        .setVisibility(View.VISIBLE);
            }

            // Runs on the UI thread before the query starts and swaps the list out for the loading
            // panel.
            protected void onPreExecute() {
                super.onPreExecute();
                getView().findViewById(R.id.smsReplyToSpecificNumberFromListLoadingPanelLinearLayout)
                        .setVisibility(View.VISIBLE);
                getView().findViewById(R.id.smsReplyToSpecificNumberFromListView)
                        .setVisibility(View.GONE);
            }

            @Override
            protected List<ReplyToSpecificNumber> doInBackground(Uri... params) {
                // The HAS_PHONE_NUMBER = 1 selection filters out contacts without phones. For such
                // a contact the cursor is empty, the else branch below returns null, and the
                // no-number dialog is shown.
                final Uri contactUri = params[0];

                // Get contact id to query data fields.
                Cursor queryContactsIdCursor =
                        contentResolver
                                .query(
                                        /*
                                         * The URI specify which general content
                                         * you want to query.
                                         */
                                        contactUri, new String[]{
                                                ContactsContract.Contacts._ID,
                                                ContactsContract.Contacts.DISPLAY_NAME
                                        },
                                        /*
                                         * The selection statement for querying the
                                         * content provider. Each question mark is
                                         * replaced by an element from selectionArgs.
                                         */
                                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ? ",
                                        /*
                                         * The selection argument for querying the
                                         * content provider.
                                         */
                                        new String[]{String
                                                .valueOf(1)},
                                        null);

                // Check if above query is effective or not.
                if (queryContactsIdCursor != null
                        && queryContactsIdCursor.moveToFirst()) {

                    // Get the first contact itself.
                    String id = queryContactsIdCursor.getString(
                            queryContactsIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                    // This display name is copied onto every entry built from this contact's
                    // numbers.
                    String displayName = queryContactsIdCursor.getString(
                            queryContactsIdCursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));

                    // Now use contact id to query data.
                    Cursor phoneNumberCursor =
                            contentResolver
                                    .query(

                                            /*
                                             * The URI specify which general content you want to query.
                                             */
                                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,

                                            /*
                                             * The phone number column.
                                             */
                                            new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},

                                            /*
                                             * The selection statement for querying
                                             * the content provider on Phone.CONTACT_ID.
                                             * The ? is replaced by the first element
                                             * of selectionArgs.
                                             */
                                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",

                                            /*
                                             * The selection argument for querying the
                                             * content provider.
                                             */
                                            new String[]{id}, null);

                    // The id cursor is closed only after the phone query has been issued, because
                    // the id read from it is needed as the selection argument.
                    if (queryContactsIdCursor != null) {
                        try {
                            queryContactsIdCursor.close();
                        } catch (Throwable e) {
                            Log.e(LOG_TAG, "Fail to close queryContactsIdCursor", e);
                        }
                    }

                    // The do-while reads the row that moveToFirst positioned before it steps
                    // forward. The HAS_PHONE_NUMBER filter on the first query is what marks this
                    // contact as having phone rows.
                    List<String> phones = new ArrayList<String>();
                    phoneNumberCursor.moveToFirst();
                    do {
                        phones.add(
                                phoneNumberCursor
                                        .getString(
                                                phoneNumberCursor
                                                        .getColumnIndex(
                                                                ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    } while (phoneNumberCursor.moveToNext());

                    if (phoneNumberCursor != null) {
                        try {
                            phoneNumberCursor.close();
                        } catch (Throwable e) {
                            Log.e(LOG_TAG, "Fail to close phoneNumberCursor", e);
                        }
                    }

                    // Numbers that fail isWellFormedSmsAddress are dropped without notice, so this
                    // list can end up empty even when phones were found.
                    List<ReplyToSpecificNumber> list = new ArrayList<ReplyToSpecificNumber>();
                    for (String phone : phones) {
                        if (PhoneNumberUtils.isWellFormedSmsAddress(phone)) {
                            ReplyToSpecificNumberFromContact replyToSpecificNumberFromContact
                                    = new ReplyToSpecificNumberFromContact();
                            replyToSpecificNumberFromContact.setName(displayName);
                            replyToSpecificNumberFromContact.setPhoneNumber(phone);
                            // Each entry is stamped with the time the lookup ran.
                            replyToSpecificNumberFromContact.setCreationDateTime(new Date());

                            list.add(replyToSpecificNumberFromContact);
                        }
                    }
                    return list;
                } else {
                    if (queryContactsIdCursor != null) {
                        queryContactsIdCursor.close();
                    }
                    // Null makes onPostExecute show the no-number dialog.
                    return null;
                }
            }
        }.execute(contactUri);
    }

    /**
     * Handle choosing numbers from a contact group. Adds the well formed phone
     * numbers of all group members.
     *
     * @param groupUri The URI for querying the group. This uri should be
     *
     *                 android.provider.ContactsContract.Groups.CONTENT_URI
     */
    private void handleChooseNumbersFromContactGroup(Uri groupUri) {
        // The resolver is taken on the UI thread while getActivity() is still set, so the worker
        // thread does not need the activity.
        final ContentResolver contentResolver = getActivity().getContentResolver();
        // Uses the same loading-panel swap and result handling as the contact lookup. Only the
        // queries in doInBackground are different.
        new AsyncTask<Uri, Void, List<ReplyToSpecificNumber>>() {

            @Override
            protected void onPostExecute(List<ReplyToSpecificNumber> result) {
                super.onPostExecute(result);
                if (getView() == null) {
                    return;
                }

                if (result != null && result.size() > 0) {
                    replyToSpecificNumberFromAdapter.add(result);
                } else {
                    SmsReplyNoNumberInContactDialogFragment
                            smsReplyNoNumberInContactDialogFragment
                            = new SmsReplyNoNumberInContactDialogFragment();
                    smsReplyNoNumberInContactDialogFragment.show(
                            getActivity().getFragmentManager(),
                            SmsReplyNoNumberInContactDialogFragment.TAG);
                }

                getView().findViewById(R.id.smsReplyToSpecificNumberFromListLoadingPanelLinearLayout)
                        .setVisibility(View.GONE);
                getView().findViewById(R.id.smsReplyToSpecificNumberFromListView)
                        .setVisibility(View.VISIBLE);
            }

            // Runs on the UI thread before the worker starts and shows the loading panel in place
            // of the list.
            protected void onPreExecute() {
                super.onPreExecute();
                getView().findViewById(R.id.smsReplyToSpecificNumberFromListLoadingPanelLinearLayout)
                        .setVisibility(View.VISIBLE);
                getView().findViewById(R.id.smsReplyToSpecificNumberFromListView)
                        .setVisibility(View.GONE);
            }

            @Override
            protected List<ReplyToSpecificNumber> doInBackground(Uri... params) {
                // Each cursor is declared outside its try block so that its finally clause can
                // close it whatever path is taken.
                final Uri groupUri = params[0];
                Cursor cursorForQueryGroupId = null;
                try {
                    // Get group id and title.
                    cursorForQueryGroupId =
                            contentResolver
                                    .query(

                                            /*
                                             * The URI specify which general content you want to query.
                                             */
                                            groupUri,

                                            /*
                                             * The group id and title columns.
                                             */
                                            new String[]{
                                                    ContactsContract.Groups._ID,
                                                    ContactsContract.Groups.TITLE
                                            },
                                            null,
                                            null, null);

                    // There is no selection, so the first row of the picked group URI supplies the
                    // id and title.
                    if (cursorForQueryGroupId != null
                            && cursorForQueryGroupId.moveToFirst()) {
                        // Get group id.
                        long groupId = cursorForQueryGroupId
                                .getLong(
                                        cursorForQueryGroupId
                                                .getColumnIndexOrThrow(
                                                        ContactsContract.Groups._ID));

                        // The title is stored as the group name on every entry this task builds.
                        String groupTitle = cursorForQueryGroupId
                                .getString(
                                        cursorForQueryGroupId
                                                .getColumnIndex(
                                                        ContactsContract.Groups.TITLE));

                        // The group's row id decides which membership rows are read next.
                        if (groupId != -1) {
                            // Now get group membership.
                            Cursor groupMembershipCursor = null;
                            try {

                                // Membership is stored in the Data table. For example, group id 7
                                // selects the rows with GROUP_ROW_ID "7" and the GroupMembership
                                // MIME type, and each row yields one member contact id.
                                groupMembershipCursor = contentResolver
                                        .query(

                                                /*
                                                 * The URI specify which general content you want to query.
                                                 */
                                                ContactsContract.Data.CONTENT_URI,
                                                new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID},
                                                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                                                        + " = ? AND "
                                                        + ContactsContract.Data.MIMETYPE
                                                        + " = ? ",
                                                new String[]{
                                                        String
                                                                .valueOf(groupId),
                                                        ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                                                },
                                                null
                                        );
                                // Check if above query is effective or not.
                                if (groupMembershipCursor != null
                                        && groupMembershipCursor.moveToFirst()) {
                                    // All member ids are collected before the membership cursor is
                                    // released in the finally below.
                                    List<Long> contactIds =
                                            new ArrayList<Long>();
                                    do {
                                        contactIds.add(
                                                groupMembershipCursor.getLong(
                                                        groupMembershipCursor
                                                                .getColumnIndex(
                                                                        ContactsContract.CommonDataKinds.GroupMembership.CONTACT_ID)));
                                    } while (groupMembershipCursor.moveToNext());

                                    if (contactIds.size() > 0) {
                                        // This local list hides the field of the same name, so the
                                        // argument list is not touched here and the adapter
                                        // receives new entries only.
                                        List<ReplyToSpecificNumber>
                                                replyToSpecificNumbers
                                                = new ArrayList<ReplyToSpecificNumber>();
                                        // For each member, the contact query keeps only contacts
                                        // that have a phone and gives their display name, and the
                                        // phone query then gives their numbers.
                                        for (Long contactId : contactIds) {
                                            // Each member has its own try and finally, so a
                                            // failing query is logged and the loop goes on with
                                            // the next member.
                                            Cursor contactCursor = null;
                                            try {
                                                contactCursor =
                                                        contentResolver
                                                                .query(
                                                                        ContactsContract.Contacts.CONTENT_URI,
                                                                        new String[]{ContactsContract.Contacts.DISPLAY_NAME},
                                                                        // Remember ? is for selectionArgs
                                                                        ContactsContract.Contacts.HAS_PHONE_NUMBER
                                                                                + " = ?  AND "
                                                                                + ContactsContract.Contacts._ID
                                                                                + " = ? ",
                                                                        new String[]{
                                                                                String
                                                                                        .valueOf(1),
                                                                                String
                                                                                        .valueOf(contactId)
                                                                        },
                                                                        null
                                                                );

                                                // If contact cursor moves to first item.
                                                if (contactCursor != null && contactCursor.moveToFirst()) {
                                                    // Get contact display name.
                                                    String displayName = contactCursor.getString(
                                                            contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                                                    // Declared outside the try so the finally below can
                                                    // close it.
                                                    Cursor cursorForQueryPhoneNumber = null;
                                                    try {
                                                        cursorForQueryPhoneNumber =
                                                                contentResolver
                                                                        .query(
                                                                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                                                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                                                                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                                                                        + " = ? ",
                                                                                new String[]{String
                                                                                        .valueOf(contactId)},
                                                                                null
                                                                        );

                                                        // Unlike the single-contact lookup, this loop is
                                                        // entered only when moveToFirst succeeds, so a
                                                        // member without phone rows simply adds nothing.
                                                        List<String> phones = new ArrayList<String>();
                                                        if (cursorForQueryPhoneNumber != null
                                                                && cursorForQueryPhoneNumber.moveToFirst()) {
                                                            do {
                                                                phones.add(
                                                                        cursorForQueryPhoneNumber
                                                                                .getString(
                                                                                        cursorForQueryPhoneNumber
                                                                                                .getColumnIndex(
                                                                                                        ContactsContract.CommonDataKinds.Phone.NUMBER)));
                                                            } while (cursorForQueryPhoneNumber.moveToNext());
                                                            // Only well-formed numbers become entries. Each
                                                            // entry carries the member's name, the number, the
                                                            // current time and the group title.
                                                            for (String phone : phones) {
                                                                if (PhoneNumberUtils.isWellFormedSmsAddress(phone)) {
                                                                    ReplyToSpecificNumberFromNumbersFromContactGroup
                                                                            replyToSpecificNumberFromNumbersFromContactGroup
                                                                            = new ReplyToSpecificNumberFromNumbersFromContactGroup();

                                                                    replyToSpecificNumberFromNumbersFromContactGroup.setName(
                                                                            displayName);
                                                                    replyToSpecificNumberFromNumbersFromContactGroup.setPhoneNumber(
                                                                            phone);
                                                                    replyToSpecificNumberFromNumbersFromContactGroup
                                                                            .setCreationDateTime(
                                                                                    new Date());
                                                                    replyToSpecificNumberFromNumbersFromContactGroup
                                                                            .setGroupName(groupTitle);
                                                                    replyToSpecificNumbers.add(
                                                                            replyToSpecificNumberFromNumbersFromContactGroup);
                                                                }
                                                            }
                                                        }
                                                    } catch (Throwable e) {
                                                        // Logs the failure and skips only this member's
                                                        // numbers.
                                                        Log.e(LOG_TAG,
                                                                "Error on querying phone.",
                                                                e);
                                                    } finally {
                                                        if (cursorForQueryPhoneNumber != null) {
                                                            try {
                                                                cursorForQueryPhoneNumber.close();
                                                            } catch (Throwable e) {
                                                                Log.e(LOG_TAG,
                                                                        "Fail to close cursorForQueryPhoneNumber",
                                                                        e);
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Throwable e) {
                                                // Logs the failure and skips only this member.
                                                Log.e(LOG_TAG,
                                                        "Error on querying contact.",
                                                        e);
                                            } finally {
                                                if (contactCursor != null) {
                                                    try {
                                                        contactCursor.close();
                                                    } catch (Throwable e) {
                                                        Log.e(LOG_TAG,
                                                                "Fail to close contactCursor",
                                                                e);
                                                    }
                                                }
                                            }
                                        }
                                        // Can be empty when no member has a well-formed number.
                                        // onPostExecute then shows the no-number dialog.
                                        return replyToSpecificNumbers;
                                    }
                                }
                            } catch (Throwable e) {
                                // Failures in the membership query or the loop are logged and end
                                // in the null returned below.
                                Log.e(LOG_TAG,
                                        "Error on querying group member ship.",
                                        e);
                            } finally {
                                if (groupMembershipCursor != null) {
                                    try {
                                        groupMembershipCursor.close();
                                    } catch (Throwable e) {
                                        Log.e(LOG_TAG,
                                                "Fail to close groupMembershipCursor",
                                                e);
                                    }
                                }
                            }
                        }
                    } else {
                        // Groups should exist. However, it's not.
                        Log.e(LOG_TAG,
                                "Group should exist. However, can not move cursor to fist! Serious problem!");
                    }
                } catch (Throwable e) {
                    // Any failure, including getColumnIndexOrThrow on a missing _ID column, is
                    // logged and leads to the null return.
                    Log.e(LOG_TAG,
                            "Error on querying group id.",
                            e);
                } finally {
                    if (cursorForQueryGroupId != null) {
                        try {
                            cursorForQueryGroupId.close();
                        } catch (Throwable e) {
                            Log.e(LOG_TAG,
                                    "Fail to close cursorForQueryGroupId",
                                    e);
                        }
                    }
                }
                // Reached when the group is not found, has no members, or a query fails.
                // onPostExecute then shows the no-number dialog.
                return null;
            }
        }.execute(groupUri);
    }

    /**
     * Runs on the calling thread without a background task. A number that fails
     * isWellFormedSmsAddress is ignored without any message, and the entry gets no name, only the
     * number and the time it was created.
     */
    public void handleChooseFromUserInput(String phoneNumber) {
        if (PhoneNumberUtils.isWellFormedSmsAddress(
                phoneNumber)) {
            ReplyToSpecificNumberFromUserInput replyToSpecificNumberFromUserInput
                    = new ReplyToSpecificNumberFromUserInput();
            replyToSpecificNumberFromUserInput.setCreationDateTime(
                    new Date());
            replyToSpecificNumberFromUserInput.setPhoneNumber(
                    phoneNumber);
            replyToSpecificNumberFromAdapter.add(
                    replyToSpecificNumberFromUserInput);
        }
    }
}
