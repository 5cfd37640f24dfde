/*
 * Tests the schedule list page shown inside MainActivity: switching a schedule on, and copying and
 * deleting schedules in multi-choice mode. setUp stores two schedules through SmsScheduleService,
 * "Nobody" without a recipient and "Mum" with one, before the activity starts, so the list's first
 * load shows both. Helpers find a row by its subject among the ListView's laid-out children and
 * read columns back from the provider by subject, so subjects must be unique and their rows on
 * screen. Contextual actions are found by walking the decor view for the menu item's view.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsScheduleRecipient;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.ixbevia.phoneUtility.sms.schedule.service.SmsScheduleService;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.internal.view.menu.ActionMenuItemView;

@RunWith(RobolectricTestRunner.class)
public class SmsScheduleListFragmentTest {

	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// loaders and rows load in AsyncTasks: run their background part at once, on the test's thread
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The stub contacts provider is registered before anything is stored, since the list rows
		// may look up recipients' names.
		PhoneContentProvider.register();
		schedule("Nobody", null);
		schedule("Mum", "0912345678");
		// the schedule screen, opened as the app opens a drawer screen from a notification
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra(MainActivity.ARGUMENTS_DRAWER_SELECT_ITEM, 1);
		// Drawer item 1 opens the schedule screen; setup() attaches it before settle() lets the
		// list load.
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		settle();
	}

	@Test
	public void switchingOnNeedsRecipients() {
		// "Nobody" has no recipients, so switching it on is refused: a toast appears, the switch
		// falls back to off and the stored flag stays "0".
		activatedSwitch("Nobody").performClick();
		settle();
		assertEquals(activity.getString(R.string.sms_schedule_error_no_recipient), ShadowToast.getTextOfLatestToast());
		assertFalse(activatedSwitch("Nobody").isChecked());
		assertEquals("0", column("Nobody", "is_activated"));

		activatedSwitch("Mum").performClick();
		settle();
		assertTrue(activatedSwitch("Mum").isChecked());
		assertEquals("1", column("Mum", "is_activated"));
	}

	@Test
	public void copyAddsAnInactiveDuplicateWithItsRecipients() {
		check("Mum");
		tap(R.id.menu_sms_schedule_list_choose_multi_items_copy);

		// A copy's subject is the original plus "(", the platform's Copy string and ")"; row()
		// throws an AssertionError if no such row is shown.
		String copy = "Mum(" + activity.getString(android.R.string.copy) + ")";
		row(copy);
		assertEquals("0", column(copy, "is_activated"));
		Cursor recipients = activity.getContentResolver().query(SmsScheduleContract.SmsScheduleRecipients.CONTENT_URI, null,
				"reference_sms_schedule_id = ? AND phoneNumber = ?", new String[] {column(copy, "_id"), "0912345678"}, null);
		assertEquals(1, recipients.getCount());
		recipients.close();
	}

	@Test
	public void deleteRemovesTheCheckedSchedules() {
		// the tabs' pager lets the page go and takes it back, so its view is built again
		FragmentManager pages = activity.getFragmentManager().findFragmentByTag(SmsScheduleFragment.TAG).getChildFragmentManager();
		Fragment page = pages.findFragmentByTag("android:switcher:" + R.id.smsScheduleMainViewPager + ":0");
		// executePendingTransactions applies the detach before the attach is committed, so the
		// page's view is really torn down and rebuilt before the rows are checked.
		pages.beginTransaction().detach(page).commit();
		pages.executePendingTransactions();
		pages.beginTransaction().attach(page).commit();
		settle();
		check("Nobody");
		check("Mum");
		tap(R.id.menu_sms_schedule_list_choose_multi_items_delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();

		Cursor schedules = activity.getContentResolver().query(SmsScheduleContract.SmsSchedules.CONTENT_URI, null, null, null, null);
		assertEquals(0, schedules.getCount());
		schedules.close();
	}

	/** Stores a schedule due in an hour through the app's own service, as the editor saves one. */
	private static void schedule(String subject, String phoneNumber) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SmsScheduleService service = new SmsScheduleService(context);
		// The schedule object comes from read(0L); insertOrUpdate below stores it together with
		// any recipients added to its list.
		SmsSchedule smsSchedule = service.read(0L);
		smsSchedule.setSubject(subject);
		smsSchedule.setMessage("See you");
		if (phoneNumber != null) {
			SmsScheduleRecipient recipient = new SmsScheduleRecipient();
			// The same recipient type the editor stores for a typed number.
			recipient.setType(1025);
			recipient.setPhoneNumber(phoneNumber);
			smsSchedule.getSmsScheduleRecipients().add(recipient);
		}
		service.insertOrUpdate(smsSchedule);
	}

	/** Runs the main looper long enough for loading, layout and the pager to settle. */
	private void settle() {
		for (int frame = 0; frame < 20; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.smsScheduleListView);
	}

	private View row(String subject) {
		ListView list = list();
		// Only children already laid out are searched, so a row scrolled out of view counts as
		// missing.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView subjectTextView = (TextView) list.getChildAt(i).findViewById(R.id.smsScheduleListRowSubjectTextView);
			if (subject.equals(subjectTextView.getText().toString())) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + subject);
	}

	private Switch activatedSwitch(String subject) {
		return (Switch) row(subject).findViewById(R.id.smsScheduleListRowActivatedSwitch);
	}

	/** Checks a row as a long press does in the list's multi-choice mode. */
	private void check(String subject) {
		ListView list = list();
		// getPositionForView turns the row view into its adapter position; checking an item in
		// multi-choice mode starts the contextual action bar, as a long press does.
		list.setItemChecked(list.getPositionForView(row(subject)), true);
		settle();
	}

	/** Taps an action of the contextual action bar. */
	private void tap(int itemId) {
		// The action bar of the choice mode is outside the fragment's views, so the whole window
		// is searched.
		View button = find(activity.getWindow().getDecorView(), itemId);
		button.performClick();
		settle();
	}

	/**
	 * A depth-first search that returns the first ActionMenuItemView holding the item id, or null
	 * when there is none.
	 */
	private static View find(View view, int itemId) {
		if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), itemId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private String column(String subject, String column) {
		Cursor cursor = activity.getContentResolver().query(SmsScheduleContract.SmsSchedules.CONTENT_URI, null,
				"subject = ?", new String[] {subject}, null);
		// Fails the test when no schedule has the subject; with duplicate subjects only the first
		// row is read.
		assertTrue(cursor.moveToFirst());
		String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
		cursor.close();
		return value;
	}
}
