/*
 * Opens the settings activity, taps the header at list position 1 to show
 * SmsSchedulePreferenceFragment in the prefs frame, then taps the roaming checkbox, and checks
 * both the shared preference and the schedule provider's global settings row. Both taps go by list
 * position, so they depend on the header order and on the checkbox's order matching its place in
 * the list.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.activity.PhoneUtilitySettingsActivity;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.ContentUris;
import android.database.Cursor;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class SmsSchedulePreferenceFragmentTest {

	@Test
	public void checkingRoamingWritesTheScheduleSettingsRow() {
		// the settings' headers: tapping the schedule one shows its page in their place
		PhoneUtilitySettingsActivity settings = Robolectric.buildActivity(PhoneUtilitySettingsActivity.class).setup().get();
		// Position 1 is the schedule header; idle() lets the fragment transaction run so the page
		// can be found in the prefs frame.
		shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		SmsSchedulePreferenceFragment page = (SmsSchedulePreferenceFragment) settings.getFragmentManager()
				.findFragmentById(com.android.internal.R.id.prefs);

		String key = settings.getString(R.string.preference_sms_schedule_do_not_send_schedule_message_on_roaming);
		CheckBoxPreference roaming = (CheckBoxPreference) page.findPreference(key);
		ListView list = (ListView) page.getView().findViewById(android.R.id.list);
		// The preference's order is used as its list position; this holds while no category or
		// other row comes before it.
		shadowOf(list).performItemClick(roaming.getOrder());
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));
		Cursor row = settings.getContentResolver().query(
				ContentUris.withAppendedId(SmsScheduleContract.SmsScheduleGlobalSettings.CONTENT_URI, 1), null, null, null, null);
		assertTrue(row.moveToFirst());
		assertEquals(1, row.getInt(row.getColumnIndexOrThrow("do_not_send_schedule_message_on_roaming")));
		row.close();
	}
}
