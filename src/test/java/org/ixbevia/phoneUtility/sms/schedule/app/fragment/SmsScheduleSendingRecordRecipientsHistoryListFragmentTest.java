/*
 * Checks the schedule screen's sending history tab. Rows are inserted straight into the provider,
 * as the sending service writes them; MainActivity is then opened at drawer item 1 with tab 1
 * selected, and waitFor polls until the list's loader has delivered. Rows appear newest first by
 * creation time, and a contact's name is filled in later by a background look-up, which is why
 * text checks also poll. Clearing the log empties the provider, and the page's loader is told of
 * the change by hand.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleSendingRecordRecipients;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmsScheduleSendingRecordRecipientsHistoryListFragmentTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = application.getContentResolver();

	private MainActivity activity;

	@Before
	public void registerThePhone() {
		PhoneContentProvider.register();
	}

	@Test
	public void listsTheSentMessagesNewestFirstWithTheContactsName() {
		long ann = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues data = new ContentValues();
		data.put(Data.RAW_CONTACT_ID, ann);
		data.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		data.put(StructuredName.DISPLAY_NAME, "Ann Lee");
		resolver.insert(Data.CONTENT_URI, data);
		// The same ContentValues is reused, so this phone row keeps the raw contact id while the
		// mimetype and number columns are replaced.
		data.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		data.put(Phone.NUMBER, "0912345678");
		resolver.insert(Data.CONTENT_URI, data);
		sent("0912345678", "Hello Ann", 1000);
		// A creation time of 2000 is newer than 1000, so this row comes first at index 0 and the
		// earlier one moves to index 1.
		sent("0987654321", "Hello you", 2000);

		ListView list = openHistory();
		assertEquals(2, list.getChildCount());
		// The known number's row shows the contact's display name with the number in parentheses
		// once the background look-up has answered.
		waitFor(() -> text(list, 1, R.id.smsScheduleHistoryListRowToTextView).equals("Ann Lee ( 0912345678 )"));
		// A number with no matching contact is shown alone.
		assertEquals("0987654321", text(list, 0, R.id.smsScheduleHistoryListRowToTextView));
		assertEquals("Hello you", text(list, 0, R.id.smsScheduleHistoryListRowMessageTextView));
		assertEquals("Hello Ann", text(list, 1, R.id.smsScheduleHistoryListRowMessageTextView));
	}

	@Test
	public void clearAllLogEmptiesIt() {
		sent("0987654321", "Hello you", 2000);
		ListView list = openHistory();

		shadowOf(activity).clickMenuItem(R.id.menu_sms_schedule_sending_record_recipients_list_clear_all_log);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric does not pass the provider's change note on to the list's loader (a phone does)
		activity.getFragmentManager().findFragmentByTag(SmsScheduleFragment.TAG).getChildFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.smsScheduleMainViewPager + ":1")
				.getLoaderManager().getLoader(8211).onContentChanged();
		waitFor(() -> list.getCount() == 0);
		// With no rows left, the list's empty-state text is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.smsScheduleHistoryListViewNoDataTextView).getVisibility());
	}

	/** A history row as the sending service writes it. */
	private void sent(String phoneNumber, String message, long creationDateTime) {
		ContentValues row = new ContentValues();
		row.put("phoneNumber", phoneNumber);
		row.put("message", message);
		row.put("creation_date_time", creationDateTime);
		resolver.insert(SmsScheduleSendingRecordRecipients.CONTENT_URI, row);
	}

	/** Opens the schedule screen from the drawer and turns to its history tab. */
	private ListView openHistory() {
		Intent intent = new Intent(application, MainActivity.class);
		// the schedule screen's place in the drawer
		intent.putExtra(MainActivity.ARGUMENTS_DRAWER_SELECT_ITEM, 1);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((TabHost) activity.findViewById(R.id.smsScheduleMainTabHost)).setCurrentTab(1);
		ListView list = (ListView) activity.findViewById(R.id.smsScheduleHistoryListView);
		// Polls until the loader delivers, so callers get a list with rows already bound.
		waitFor(() -> list.getCount() > 0);
		return list;
	}

	private static String text(ListView list, int row, int id) {
		// getChildAt counts laid-out rows, not adapter positions; with two rows both are on
		// screen.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Waits (at most ten seconds) for the loader's and the name look-up's background work. */
	private static void waitFor(java.util.function.BooleanSupplier done) {
		// The deadline uses the real clock because the loader's and the look-up's threads run in
		// real time; Thread.yield lets them run between idle passes.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		assertTrue(done.getAsBoolean());
	}
}
