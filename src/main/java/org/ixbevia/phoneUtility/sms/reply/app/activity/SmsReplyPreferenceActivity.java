/*
 * A PreferenceActivity whose onCreate only calls the base class, adding no preference entries
 * itself.
 */
package org.ixbevia.phoneUtility.sms.reply.app.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SmsReplyPreferenceActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
