/*
 * Lists the stored reply-history records from a content provider and offers a menu action that
 * deletes all of them after confirmation. onCreateView builds the list, its empty-state text, a
 * banner ad and the confirmation builder. onActivityCreated then attaches a cursor adapter with no
 * cursor and starts a loader, whose callbacks swap cursors into the adapter. Confirming the clear
 * action deletes every row and cancels the related notification. onDestroyView drops the
 * view-bound fields, and the loader callbacks check the adapter for null.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.LoaderManager;
import android.app.NotificationManager;
import android.content.Context;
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

import org.ixbevia.phoneUtility.PhoneUtilityConstant;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyNotificationIntentService;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.widget.SmsReplyReplyHistoryCursorAdapter;

public class SmsReplyReplyHistoryListFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = SmsReplyReplyHistoryListFragment.class.getName();
    private static final String LOG_TAG = SmsReplyReplyHistoryListFragment.class.getName();
    
    /**
     * These three fields are tied to the view: they are set in onCreateView or onActivityCreated
     * and cleared in onDestroyView.
     */
    private ListView smsReplyReplyHistoryList = null;
    private SmsReplyReplyHistoryCursorAdapter smsReplyReplyHistoryCursorAdapter = null;
    private AlertDialog.Builder forAskingDeleteAllRecordsBuilder = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts with no cursor, so the list shows its empty view until onLoadFinished
        // supplies data. The list field is already set here because onCreateView runs before
        // onActivityCreated.
        smsReplyReplyHistoryCursorAdapter = new SmsReplyReplyHistoryCursorAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        smsReplyReplyHistoryList.setAdapter(smsReplyReplyHistoryCursorAdapter);
        smsReplyReplyHistoryCursorAdapter.notifyDataSetChanged();
        // The loader is registered on the activity's LoaderManager, so its id must not clash with
        // other loaders of that activity. Its callbacks can also arrive after this fragment's view
        // is gone.
        getActivity().getLoaderManager().initLoader(PhoneUtilityConstant.INIT_LOADER_SMS_REPLY_HISTORY_RECORD_ID, null, this);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.sms_reply_history_list, container, false);
        
        // The banner is created in code and added to the adViewLayout container in the inflated
        // layout.
        AdView adView = new AdView(getActivity());
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        LinearLayout adViewLayout = (LinearLayout) result.findViewById(R.id.adViewLayout);
        adViewLayout.addView(adView);
        adView.loadAd(adRequest);
        
        smsReplyReplyHistoryList = (ListView) result.findViewById(R.id.smsReplyHistoryListView);
        TextView emptyTextView = (TextView) result.findViewById(R.id.smsReplyHistoryListViewNoDataTextView);
        emptyTextView.setText(getString(R.string.sms_reply_reply_history_no_reply_histories));
        // The empty text is shown whenever the adapter has no rows, both before the first load and
        // after all records are deleted.
        smsReplyReplyHistoryList.setEmptyView(emptyTextView);
        
        // The builder is prepared once per view and reused, and each show() creates a new
        // confirmation dialog.
        forAskingDeleteAllRecordsBuilder = new AlertDialog.Builder(getActivity());
        forAskingDeleteAllRecordsBuilder.setMessage(R.string.sms_reply_reply_history_do_you_really_want_to_clear_all_records);
        // On OK, a null selection and null arguments ask the provider to delete every
        // reply-history row.
        forAskingDeleteAllRecordsBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User clicked OK button
                getActivity().getContentResolver().delete(SmsReplyContract.ReplyHistories.CONTENT_URI, null, null);
                // The notification is cancelled only if both the tag and the id match those
                // used when it was posted.
                NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel("notification_tag_auto_reply_send_message", SmsReplyNotificationIntentService.NOTIFICATION_ID_SMS_AUTO_REPLY_SEND_MESSAGE);
                Log.i(LOG_TAG, "Delete all histories records");
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User cancelled the dialog
            }
        });
        
        return result;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the clear-all action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.sms_reply_reply_history_list_actions, menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The up button goes through the activity's back handling.
            case android.R.id.home:
                getActivity().onBackPressed();
                return false;
            // Only the confirmation is shown here; records are deleted only when the user presses
            // OK in it.
            case R.id.menu_sms_reply_reply_history_list_clear_all_log:
                forAskingDeleteAllRecordsBuilder.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection, selection, arguments and sort order ask for every column of every row
        // in the provider's default order.
        return new CursorLoader(getActivity(), SmsReplyContract.ReplyHistories.CONTENT_URI, null, null, null, null);
    }
    
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is ignored, and the adapter keeps whatever cursor it had. swapCursor does
        // not close the old cursor, because the loader owns it.
        if (data != null) {
            if (smsReplyReplyHistoryCursorAdapter != null) {
                smsReplyReplyHistoryCursorAdapter.swapCursor(data);
                smsReplyReplyHistoryCursorAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the adapter's reference to a cursor the loader is about to close; the adapter
        // may already be null if the view was destroyed first.
        if (smsReplyReplyHistoryCursorAdapter != null) {
            smsReplyReplyHistoryCursorAdapter.swapCursor(null);
        }
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed views be collected, and the null checks in the loader
        // callbacks then skip the adapter.
        smsReplyReplyHistoryList = null;
        smsReplyReplyHistoryCursorAdapter = null;
        forAskingDeleteAllRecordsBuilder = null;
    }
}
