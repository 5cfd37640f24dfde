/*
 * Stand-in for the phone's matching of broadcasts to the receivers of the app's manifest, on the Robolectric host.
 * Robolectric registers a manifest receiver with the actions of its filters only and drops their <data>, so an
 * intent that carries data (the app's sent and delivery reports carry a content:// row URI) never reaches it.
 * register() registers each manifest receiver whose filter names data once more, with its whole manifest filter,
 * as a phone matches it. Tests that fire those reports call it first.
 */
package org.ixbevia.phoneUtility.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

public final class PhoneManifestReceivers {

	private PhoneManifestReceivers() {
	}

	public static void register(Context context) throws Exception {
		PackageManager packageManager = context.getPackageManager();
		for (ActivityInfo receiver : packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
			for (IntentFilter filter : shadowOf(packageManager).getIntentFiltersForReceiver(new ComponentName(context, receiver.name))) {
				if (filter.countDataSchemes() > 0) {
					// One instance here serves every broadcast, whereas a phone creates a new
					// manifest receiver instance for each one.
					context.registerReceiver((BroadcastReceiver) Class.forName(receiver.name).getDeclaredConstructor().newInstance(), filter);
				}
			}
		}
	}
}
