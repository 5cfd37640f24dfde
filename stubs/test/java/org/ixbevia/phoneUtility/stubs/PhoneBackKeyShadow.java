/*
 * Stand-in for the phone's Back key on the Robolectric host. Robolectric's shadow of Activity turns onBackPressed
 * into a bare finish(), so Back would close a screen instead of first popping the fragment back stack as a phone
 * does. With fragments on the back stack this shadow runs the real Activity.onBackPressed, which pops one; with
 * none it keeps Robolectric's finish(), which stands for the phone's activity manager closing the screen (the real
 * method only asks the activity manager, which the host lacks). The rest of ShadowActivity is kept.
 * Listed in src/test/resources/robolectric.properties.
 */
package org.ixbevia.phoneUtility.stubs;

import static org.robolectric.util.reflector.Reflector.reflector;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import android.app.Activity;

@Implements(Activity.class)
public class PhoneBackKeyShadow extends ShadowActivity {

	@Implementation
	protected void onBackPressed() {
		// With an empty back stack the screen always finishes here, unlike the real
		// Activity.onBackPressed, which first collapses an expanded action view in the action bar.
		if (realActivity.getFragmentManager().getBackStackEntryCount() > 0) {
			// @Direct calls Activity's own method past this shadow, so the call does not come back
			// here.
			reflector(PhoneActivity.class, realActivity).onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	@ForType(Activity.class)
	interface PhoneActivity {
		@Direct
		void onBackPressed();
	}
}
