/*
 * Checks the rules list on the main screen through its own views: the activation switch on each
 * row, and the copy and delete items of the action bar that checking a row brings up. The setup
 * stores two rules through SmsReplyService, builds MainActivity and idles the main looper so the
 * list's loader fills the ListView. Each test then reads titles from the row views and activation
 * from the service. The list reloads only when told of a change, so every check after a copy or
 * delete goes through refreshedTitles, which announces the change and idles the looper first.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyListListFragmentTest {

	private SmsReplyService service;
	/**
	 * Ids of the two stored rules, kept so the switch test can read their saved activation back
	 * from the service.
	 */
	private long noMessageId;
	private long awayId;
	private MainActivity activity;
	private ListView list;

	/** Two saved rules, one without a reply message, and the rules list as the app opens on it. */
	@Before
	public void openTheRulesList() throws Exception {
		// background work (the list's loader) runs at once, so idling the main looper delivers it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		service = new SmsReplyService(RuntimeEnvironment.getApplication());
		// The tests read rows by position and expect "No message" at 0 and "Away" at 1.
		noMessageId = save("No message", null);
		awayId = save("Away", "Back soon");
		// setup() takes the activity through create, start and resume, so the fragment and its
		// loader exist before the looper is idled.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		list = (ListView) activity.findViewById(R.id.smsReplyListView);
	}

	@Test
	public void switchTurnsOnOnlyARuleWithAReplyMessage() {
		assertEquals(Arrays.asList("No message", "Away"), shownTitles());

		Switch noMessageSwitch = rowSwitch(0);
		// This rule has no reply message, so the click is refused: the error toast shows and
		// neither the switch nor the stored rule changes.
		noMessageSwitch.performClick();
		assertEquals(activity.getString(R.string.sms_reply_error_no_reply_message), ShadowToast.getTextOfLatestToast());
		assertFalse(noMessageSwitch.isChecked());
		assertFalse(service.read(noMessageId).getIsActivated());

		Switch awaySwitch = rowSwitch(1);
		// With a message the click goes through, to the stored rule as well as to the switch.
		awaySwitch.performClick();
		assertTrue(awaySwitch.isChecked());
		assertTrue(service.read(awayId).getIsActivated());
	}

	@Test
	public void copyAndDeleteActOnTheCheckedRow() {
		// Checking a row is what brings up the action bar that holds the copy and delete items.
		list.setItemChecked(1, true);
		clickActionItem(R.string.sms_reply_list_menu_copy);
		// The copy is titled after its source with the platform's Copy string in brackets, for
		// example "Away(Copy)".
		String copyTitle = "Away(" + activity.getString(android.R.string.copy) + ")";
		// The copy is listed after the two rules saved in setup.
		assertEquals(Arrays.asList("No message", "Away", copyTitle), refreshedTitles());

		list.setItemChecked(0, true);
		clickActionItem(R.string.sms_reply_list_menu_delete);
		AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Deleting waits for this confirmation; nothing is removed until the positive button is
		// clicked.
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("Away", copyTitle), refreshedTitles());
	}

	private long save(String title, String message) throws Exception {
		SmsReply smsReply = new SmsReply();
		smsReply.setTitle(title);
		smsReply.setPhoneMessage(message);
		smsReply.setMissedCallAndSmsUsedDifferentMessages(false);
		smsReply.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE);
		smsReply.setNoneReplyNumbers(new ArrayList<NoneReplyNumber>());
		// insertOrUpdate returns the new row's URI, whose last segment is the id.
		return ContentUris.parseId(service.insertOrUpdate(smsReply));
	}

	private Switch rowSwitch(int position) {
		// getChildAt counts only the rows on screen, which here are all of them.
		return (Switch) list.getChildAt(position).findViewById(R.id.smsReplyRowActivatedSwitch);
	}

	/** Taps the item of the action bar that checking a row brought up. */
	private void clickActionItem(int titleId) {
		// Idling first lets the action bar started by setItemChecked appear before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<View> items = new ArrayList<View>();
		// Text and content description are both searched, so the item is found whether it shows as
		// text or as an icon.
		activity.getWindow().getDecorView().findViewsWithText(items, activity.getString(titleId), View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		// Exactly one match, so the click cannot land on another view with the same text.
		assertEquals(1, items.size());
		items.get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The provider announces a change on its root URI, which a phone passes on to the list's loader
	 * and Robolectric does not: the test passes it on.
	 */
	private List<String> refreshedTitles() {
		activity.getContentResolver().notifyChange(SmsReplyContract.SmsReplies.CONTENT_URI, null);
		shadowOf(Looper.getMainLooper()).idle();
		return shownTitles();
	}

	private List<String> shownTitles() {
		List<String> titles = new ArrayList<String>();
		// Reads the rows as drawn, so a title shows up here only after the loader has delivered
		// it.
		for (int position = 0; position < list.getChildCount(); position++) {
			titles.add(((TextView) list.getChildAt(position).findViewById(R.id.smsReplyRowTitleTextView)).getText().toString());
		}
		return titles;
	}
}
