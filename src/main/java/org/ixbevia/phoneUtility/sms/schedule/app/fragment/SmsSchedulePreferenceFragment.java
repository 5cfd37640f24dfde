/*
 * Loads the SMS schedule preference screen and, while it is visible, copies one preference into
 * the schedule settings stored behind SmsScheduleContract. onCreate inflates the XML and turns on
 * the action bar Up arrow, onResume and onPause bracket the change listener, and Up is handled
 * like the back key.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.util.Log;
import android.view.MenuItem;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;

/**
 * Sms schedule preference fragment.
 */

public class SmsSchedulePreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Tag for this fragment's log lines.
     */
    private static final String LOG_TAG = SmsSchedulePreferenceFragment.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onResume calls getPreferenceScreen(), or there is no screen to take
        // the shared preferences from.
        addPreferencesFromResource(R.xml.sms_schedule_preference);
        Log.i(LOG_TAG, "Load R.xml.sms_schedule_preference.");
        // The host activity must have an action bar, since getActionBar() is used without a null
        // check.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The listener is registered in onResume and unregistered in onPause, so preference changes
     * are mirrored only while this screen is showing.
     */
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
        // True marks the Up item as handled; any other item takes the superclass's answer.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // Up pops back like the back key rather than navigating to a declared parent.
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

    /**
     * Copies the roaming preference into the schedule settings row with id 1 as a 1/0 integer. Any
     * other key is ignored. A missing value reads as false, as SmsScheduleSendingService reads it.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is compared with a string resource, so the preference XML must use that same
        // resource as its key.
        if (key.equals(getString(R.string.preference_sms_schedule_do_not_send_schedule_message_on_roaming))) {
            boolean doNotSendOnRoaming = sharedPreferences.getBoolean(key, false);
            ContentValues doNotSendOnRoamingContentValues = new ContentValues();
            // The column name is a literal and must match the column the provider maps for
            // SmsScheduleGlobalSettings.
            doNotSendOnRoamingContentValues.put("do_not_send_schedule_message_on_roaming", doNotSendOnRoaming ? 1 : 0);
            // This only updates row 1. It never inserts, so the row has to exist for the change to
            // be stored.
            getActivity().getContentResolver().update(ContentUris.withAppendedId(SmsScheduleContract.SmsScheduleGlobalSettings.CONTENT_URI, 1), doNotSendOnRoamingContentValues, null, null);
        }
    }
}
