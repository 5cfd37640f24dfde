/*
 * Checks on the main activity's SMS reply screen that the tab host and the view pager follow each
 * other both ways. It also checks that the options menu holds only the items of the page on
 * screen: the add item for the rules list, or the clear-all item for the history.
 */
package org.ixbevia.phoneUtility.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.Window;
import android.widget.TabHost;

@RunWith(RobolectricTestRunner.class)
public class TabsFragmentPagerAdapterTest {

	@Test
	public void tabAndPageFollowEachOtherAndOnlyTheShownPageShowsItsMenu() {
		PhoneContentProvider.register();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		TabHost tabHost = (TabHost) activity.findViewById(R.id.smsReplyMainTabHost);
		ViewPager viewPager = (ViewPager) activity.findViewById(R.id.smsReplyMainViewPager);
		assertMenuOfRulesList(activity, true);

		// a swipe to the left turns to the history page
		viewPager.beginFakeDrag();
		// Dragging by minus one full width moves one page forward, from page 0 to page 1.
		viewPager.fakeDragBy(-viewPager.getWidth());
		viewPager.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, viewPager.getCurrentItem());
		assertEquals(1, tabHost.getCurrentTab());
		assertMenuOfRulesList(activity, false);

		// The other direction: picking tab 0 must move the pager back.
		tabHost.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, viewPager.getCurrentItem());
		assertMenuOfRulesList(activity, true);
	}

	private static void assertMenuOfRulesList(MainActivity activity, boolean shown) {
		// the options menu as the window builds it: the activity's items, then those of the fragments showing theirs
		Menu menu = new RoboMenu(activity);
		// onCreatePanelMenu fills a fresh menu on each call, so earlier checks leave no items
		// behind.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(shown, menu.findItem(R.id.menu_sms_reply_list_add) != null);
		assertEquals(!shown, menu.findItem(R.id.menu_sms_reply_reply_history_list_clear_all_log) != null);
	}
}
