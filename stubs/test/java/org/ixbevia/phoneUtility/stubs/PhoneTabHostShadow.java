/*
 * Stand-in for the phone's own tab host on the Robolectric host. Robolectric's default shadows of TabHost and
 * TabHost.TabSpec only keep the specs and build no tab views; these two replace them and shadow nothing, so the
 * real TabHost builds, selects and draws its tabs as on a phone.
 */
package org.ixbevia.phoneUtility.stubs;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

@Implements(TabHost.class)
public class PhoneTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}
}
