/*
 * Opens the settings activity once per header. It checks that there are two headers, titled for
 * SMS reply and SMS schedule, and that clicking each one shows a preference page containing a
 * known key of that feature.
 */
package org.ixbevia.phoneUtility.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.ListView;

@RunWith(RobolectricTestRunner.class)
public class PhoneUtilitySettingsActivityTest {

	@Test
	public void eachHeaderOpensItsPreferencePage() {
		int[] titles = { R.string.sms_reply_title, R.string.sms_schedule_title };
		int[] keys = { R.string.preference_sms_reply_show_notification, R.string.preference_sms_schedule_do_not_send_schedule_message_on_roaming };
		for (int position = 0; position < titles.length; position++) {
			// A new activity is built for each header, so no page from the previous click is
			// present.
			PhoneUtilitySettingsActivity activity = Robolectric.buildActivity(PhoneUtilitySettingsActivity.class).setup().get();
			ListView headers = activity.getListView();
			assertEquals(titles.length, headers.getCount());
			PreferenceActivity.Header header = (PreferenceActivity.Header) headers.getItemAtPosition(position);
			assertEquals(activity.getString(titles[position]), header.getTitle(activity.getResources()));
			shadowOf(headers).performItemClick(position);
			shadowOf(Looper.getMainLooper()).idle();
			// The page opened by the click is read as the first attached fragment.
			PreferenceFragment page = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
			assertNotNull(page.findPreference(activity.getString(keys[position])));
		}
	}
}
