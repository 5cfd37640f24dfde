/*
 * Shows the SMS reply settings screen from an XML preference resource and copies three on/off
 * preferences into the global-settings row of the SMS reply content provider. The change listener
 * is registered in onResume and removed in onPause, so only changes made while the screen is in
 * front are copied. onSharedPreferenceChanged matches the changed key against string resources and
 * writes 1 or 0 into one column of row 1. For the show-notification setting it also starts the
 * notification service with the recheck action.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.MenuItem;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyNotificationIntentService;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;

/**
 * Sms reply preference fragment.
 */

public class SmsReplyPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String LOG_TAG = SmsReplyPreferenceFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The resource name is spelled as it stands in the project, so it must match the XML
        // file's name exactly.
        addPreferencesFromResource(R.xml.sms_reply_perference);
        Log.i(LOG_TAG, "Load R.xml.sms_reply_perference.");
        // Enabling the up arrow makes its click arrive in onOptionsItemSelected as
        // android.R.id.home.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        //Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
        //Unregister the listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Home goes back like the system back key and counts as handled; every other item is left
        // to the superclass, which decides the return value.
        switch (item.getItemId()) {
            case android.R.id.home: {
                getActivity().onBackPressed();
            }
            break;
            default: {
                result = super.onOptionsItemSelected(item);
            }
            break;
        }
        return result;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys are compared with string resource values, so a preference key renamed in XML but
        // not in strings stops being copied; keys matching no branch are ignored.
        if (key.equals(getString(R.string.preference_sms_reply_enable_avoid_excessive_reply))) {
            // The default true only applies if the key has no stored value; on is written as 1 and
            // off as 0.
            boolean enableAvoidExcessiveReply = sharedPreferences.getBoolean(key, true);
            ContentValues enableAvoidExcessiveReplyContentValues = new ContentValues();
            enableAvoidExcessiveReplyContentValues.put("enable_avoid_excessive_reply", enableAvoidExcessiveReply ? 1 : 0);
            // Only row id 1 of the global settings is updated, with no selection, and only the one
            // column put above changes.
            getActivity().getContentResolver().update(ContentUris.withAppendedId(SmsReplyContract.SmsReplyGlobalSettings.CONTENT_URI, 1), enableAvoidExcessiveReplyContentValues, null, null);
        } else if (key.equals(getString(R.string.preference_sms_reply_show_notification))) {
            boolean showOnNotification = sharedPreferences.getBoolean(key, true);
            ContentValues showOnNotificationContentValues = new ContentValues();
            showOnNotificationContentValues.put("should_notification_display_in_notification_bar", showOnNotification ? 1 : 0);
            getActivity().getContentResolver().update(ContentUris.withAppendedId(SmsReplyContract.SmsReplyGlobalSettings.CONTENT_URI, 1), showOnNotificationContentValues, null, null);

            // Restart notification
            Intent updateNotificationServiceIntent = new Intent(getActivity(), SmsReplyNotificationIntentService.class);
            Bundle arguments = new Bundle();
            // The service is started only after the update call has returned, so it runs after the
            // new show-notification flag has been written. The service is asked to recheck its
            // notification.
            arguments.putInt("arguments_action_type", SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_RECHECK);
            updateNotificationServiceIntent.putExtras(arguments);
            getActivity().startService(updateNotificationServiceIntent);
            Log.i(LOG_TAG, "Resend " + SmsReplyNotificationIntentService.class.getSimpleName());
        } else if (key.equals(getString(R.string.preference_sms_reply_do_not_send_reply_message_on_roaming))) {
            // All three branches repeat one pattern: read the boolean, map it to 1 or 0, and
            // update row 1, so a new setting needs another branch here.
            boolean doNotSendOnRoaming = sharedPreferences.getBoolean(key, true);
            ContentValues doNotSendOnRoamingContentValues = new ContentValues();
            doNotSendOnRoamingContentValues.put("do_not_send_reply_message_on_roaming", doNotSendOnRoaming ? 1 : 0);
            getActivity().getContentResolver().update(ContentUris.withAppendedId(SmsReplyContract.SmsReplyGlobalSettings.CONTENT_URI, 1), doNotSendOnRoamingContentValues, null, null);
        }
    }
}
