/*
 * Runs a real reply and then checks the history tab. A contact is added, a rule is switched on and
 * the reply service is run for an SMS from that contact, so the history holds one row before the
 * screen opens. MainActivity is opened on the history tab, and the test polls until the loader and
 * the contact-name lookup, both run in the background, have filled the row. It then clears the log
 * through the options menu and its confirmation dialog, and polls until the list is empty and its
 * no-data text shows.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import static org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyReplyServiceTest.ALICE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.SmsReplySetup;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyReplyServiceTest;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyReplyHistoryListFragmentTest {

	@Test
	public void listsTheSentRepliesWithTheContactsNameAndClearsThemAll() throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		PhoneContentProvider.register();
		SmsReplyReplyServiceTest.addContact(application, "Alice", ALICE);
		SmsReplySetup.switchOn(SmsReplyReplyServiceTest.newRule());
		SmsReplyReplyServiceTest.runService(SmsReplyReplyServiceTest.smsFrom(ALICE));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((TabHost) activity.findViewById(R.id.smsReplyMainTabHost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView history = (ListView) activity.findViewById(R.id.smsReplyHistoryListView);
		// The count alone is not enough: the row can be drawn before the name lookup ends, so the
		// test also waits for the name.
		waitFor(() -> history.getCount() == 1 && history.getChildCount() == 1
				&& rowText(history).startsWith("Alice"));
		// The row shows the name followed by the number in spaced brackets, for example "Alice (
		// 0912345678 )".
		assertEquals("Alice ( " + ALICE + " )", rowText(history));
		assertEquals("I will read it later.", ((TextView) history.getChildAt(0)
				.findViewById(R.id.smsReplyHistoryListRowMessageTextView)).getText().toString());

		// performPanelIdentifierAction returns true only when a menu item took the action, so a
		// missing item fails here.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL,
				R.id.menu_sms_reply_reply_history_list_clear_all_log, 0));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// a phone tells the loader of the change on the provider's root; the host does not reach it
		activity.getLoaderManager().getLoader(8194).onContentChanged();
		waitFor(() -> history.getCount() == 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.smsReplyHistoryListViewNoDataTextView).getVisibility());
	}

	private static String rowText(ListView history) {
		return ((TextView) history.getChildAt(0).findViewById(R.id.smsReplyHistoryListRowToTextView)).getText().toString();
	}

	/** Lets the loader's and the name lookup's background work end and post to the screen. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 tries 10 ms apart, about five seconds, idling the main looper each time so
		// results posted from background threads are delivered.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Asserting once more after the loop makes a timeout fail the test instead of passing
		// silently.
		assertTrue(condition.getAsBoolean());
	}
}
