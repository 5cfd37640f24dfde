/*
 * Settings screen whose header list comes from the phone_utility_preference_header resource, where
 * the home icon acts as Back. On KitKat and later, only the SMS reply and SMS schedule preference
 * fragments may be opened by name; earlier releases use the platform's default check.
 */
package org.ixbevia.phoneUtility.app.activity;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import java.util.List;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyPreferenceFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsSchedulePreferenceFragment;

public class PhoneUtilitySettingsActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			break;
		default:
			result =  super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	@Override
	public void onBuildHeaders(List<Header> target) {
		super.loadHeadersFromResource(R.xml.phone_utility_preference_header, target);
	}
	
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// From KitKat on, the platform asks this method before instantiating any header fragment,
		// so a new preference fragment class must be added here or it will not open.
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 
				super.isValidFragment(fragmentName)
				: SmsReplyPreferenceFragment.class.getName().equals(fragmentName)
				|| SmsSchedulePreferenceFragment.class.getName().equals(fragmentName);
	}
	
	
}
