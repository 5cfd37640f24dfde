/*
 * Opens the settings activity straight on SmsReplyPreferenceFragment, taps each of its three check
 * boxes once, and reads the global settings row from the provider to see that every tap was
 * written through. The expected values are what each column holds after that single tap on its
 * box.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.app.activity.PhoneUtilitySettingsActivity;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyPreferenceFragmentTest {

	@Test
	public void eachPreferenceIsWrittenIntoTheReplySettingsRow() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhoneUtilitySettingsActivity.class)
				.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SmsReplyPreferenceFragment.class.getName());
		Activity activity = Robolectric.buildActivity(PhoneUtilitySettingsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The shown fragment is the only one in the manager, so index 0 is it.
		ListView preferences = (ListView) activity.getFragmentManager().getFragments().get(0).getView()
				.findViewById(android.R.id.list);
		// row 0 is the category; the three check boxes follow
		for (int position = 1; position <= 3; position++) {
			shadowOf(preferences).performItemClick(position);
		}

		Cursor settings = activity.getContentResolver().query(
				ContentUris.withAppendedId(SmsReplyContract.SmsReplyGlobalSettings.CONTENT_URI, 1), null, null, null, null);
		settings.moveToFirst();
		// Columns are looked up by name, so a change in column order does not affect the check.
		assertEquals(0, settings.getInt(settings.getColumnIndex("enable_avoid_excessive_reply")));
		assertEquals(0, settings.getInt(settings.getColumnIndex("should_notification_display_in_notification_bar")));
		assertEquals(1, settings.getInt(settings.getColumnIndex("do_not_send_reply_message_on_roaming")));
		settings.close();
	}
}
