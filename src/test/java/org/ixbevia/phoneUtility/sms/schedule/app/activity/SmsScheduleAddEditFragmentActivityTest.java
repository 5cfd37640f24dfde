/*
 * Drives the schedule editor activity the way a user would: it clicks setting rows that open
 * sub-screens, answers dialog fragments found by their tags, and presses Back to return, then
 * reads back what the content provider stored. Each interaction is followed by settle(), which
 * advances the paused main looper so AsyncTask loads, layout and slide animators finish before the
 * next step looks up views. The helpers dialog(), ok() and pick() expect the dialog fragment to be
 * showing already, because findFragmentByTag gives null otherwise and the cast then throws. All
 * helpers act on the shared activity field, which each test sets first.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Calendar;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleAddEditFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleAddRecipientsFromUserInputDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleChooseTagDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleDateTimeDatePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleDateTimeTimePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRecipientsAddRecipientsDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRepeatEndAfterDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRepeatEveryDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmsScheduleAddEditFragmentActivityTest {

	/**
	 * Set by each test before any helper runs; click, back and dialog all look up views and
	 * fragments through it.
	 */
	private SmsScheduleAddEditFragmentActivity activity;

	@Before
	public void setUp() {
		// the repeat screen selects its spinners while its view is built; a phone reports that later
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// the schedule loads in an AsyncTask: run its background part at once, on the test's thread
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	@After
	public void tearDown() {
		// System properties live for the whole JVM, so clearing this one keeps the real spinner
		// selection from carrying into other test classes run in the same process.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void newScheduleIsStoredWithWhatTheUserEntered() {
		// the list's add action starts the editor with an empty Bundle of extras
		Intent add = new Intent().putExtras(new Bundle());
		// setup() takes the activity through create, start, resume and visible, so its first
		// fragment is attached; settle() then lets the schedule's load complete.
		activity = Robolectric.buildActivity(SmsScheduleAddEditFragmentActivity.class, add).setup().get();
		settle();
		((EditText) activity.findViewById(R.id.smsScheduleAddEditSubjectEditText)).setText("Birthday");

		// Opens the message sub-screen in place of the main one; the Back below returns and
		// carries the typed text, with the chosen tag appended, to the schedule.
		click(R.id.smsScheduleAddEditMessageSettingRelativeLayout);
		((EditText) activity.findViewById(R.id.sms_add_edit_message_edit_text)).setText("Happy birthday ");
		shadowOf(activity).clickMenuItem(R.id.menu_sms_add_edit_sms_message_add_tag);
		settle();
		// Item 0 of the tag list is the one the assertion below expects as [<NAME>], appended
		// after the typed text with its trailing space kept.
		shadowOf(dialog(SmsScheduleChooseTagDialogFragment.TAG)).clickOnItem(0);
		back();

		click(R.id.smsScheduleAddEditRecipientsSettingRelativeLayout);
		shadowOf(activity).clickMenuItem(R.id.menu_sms_schedule_recipients_list_add);
		settle();
		// Item 2 opens the free-text number dialog; the second test uses item 0, which starts a
		// contact picker instead.
		shadowOf(dialog(SmsScheduleRecipientsAddRecipientsDialogFragment.TAG)).clickOnItem(2);
		settle();
		AlertDialog userInput = dialog(SmsScheduleAddRecipientsFromUserInputDialogFragment.TAG);
		((EditText) userInput.findViewById(R.id.smsScheduleAddRecipientsFromUserInputEditText)).setText("0912345678");
		ok(userInput);
		back();

		// A date one year past the current year is always in the future, whatever day the test
		// runs.
		int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
		click(R.id.smsScheduleAddEditdDateRelativeLayout);
		DatePickerDialog datePicker = (DatePickerDialog) dialog(SmsScheduleDateTimeDatePickerDialogFragment.TAG);
		// updateDate only moves the picker; the chosen date reaches the schedule when the positive
		// button is clicked.
		datePicker.updateDate(year, Calendar.JUNE, 15);
		ok(datePicker);
		click(R.id.smsScheduleAddEditdTimeRelativeLayout);
		TimePickerDialog timePicker = (TimePickerDialog) dialog(SmsScheduleDateTimeTimePickerDialogFragment.TAG);
		timePicker.updateTime(9, 30);
		ok(timePicker);

		click(R.id.smsScheduleAddEditRepeatRelativeLayout);
		((Spinner) activity.findViewById(R.id.smsScheduleRepeatSpinner)).setSelection(3);
		settle();
		click(R.id.smsScheduleRepeatButton);
		pick(SmsScheduleRepeatEveryDialogFragment.TAG, R.id.smsScheduleRepeatEveryNumberPicker, 2);
		((Spinner) activity.findViewById(R.id.smsScheduleRepeatOnEndSpinner)).setSelection(1);
		settle();
		click(R.id.smsScheduleRepeatOnEndAfterButton);
		pick(SmsScheduleRepeatEndAfterDialogFragment.TAG, R.id.smsScheduleRepeatEndAfterNumberPicker, 3);
		// The first Back leaves the repeat screen and the second leaves the editor, which saves
		// the schedule and finishes; isFinishing confirms that the save path ran.
		back();
		back();
		assertTrue(activity.isFinishing());

		Calendar at = Calendar.getInstance();
		// clear() zeroes every field, seconds and milliseconds included, so the expected time
		// holds only the picked date, hour and minute, as the stored value should.
		at.clear();
		at.set(year, Calendar.JUNE, 15, 9, 30);
		Cursor schedule = activity.getContentResolver().query(SmsScheduleContract.SmsSchedules.CONTENT_URI, null, null, null, null);
		// Each test starts with an empty provider, so this single row is the one the editor saved.
		assertEquals(1, schedule.getCount());
		schedule.moveToFirst();
		assertEquals("Birthday", schedule.getString(schedule.getColumnIndexOrThrow("subject")));
		assertEquals("Happy birthday [<NAME>]", schedule.getString(schedule.getColumnIndexOrThrow("message")));
		assertEquals(at.getTimeInMillis(), schedule.getLong(schedule.getColumnIndexOrThrow("schedule_date_time")));
		assertEquals(1029, schedule.getInt(schedule.getColumnIndexOrThrow("repeat_type")));
		assertEquals(2, schedule.getInt(schedule.getColumnIndexOrThrow("repeat_every")));
		assertEquals(1026, schedule.getInt(schedule.getColumnIndexOrThrow("end_type")));
		assertEquals(3, schedule.getInt(schedule.getColumnIndexOrThrow("end_after_times")));
		long id = schedule.getLong(schedule.getColumnIndexOrThrow("_id"));
		schedule.close();

		Cursor recipient = activity.getContentResolver().query(SmsScheduleContract.SmsScheduleRecipients.CONTENT_URI, null, null, null, null);
		assertEquals(1, recipient.getCount());
		recipient.moveToFirst();
		assertEquals("0912345678", recipient.getString(recipient.getColumnIndexOrThrow("phoneNumber")));
		// 1025 is the recipient type the editor stores for a hand-typed number; the other test
		// classes give their directly built recipients the same value.
		assertEquals(1025, recipient.getInt(recipient.getColumnIndexOrThrow("type")));
		// The recipient is linked to its schedule through the schedule row's _id.
		assertEquals(id, recipient.getLong(recipient.getColumnIndexOrThrow("reference_sms_schedule_id")));
		recipient.close();
	}

	@Test
	public void leavingTheRecipientsWhileAPickedContactIsLookedUp() {
		// Registers the stub contacts provider so the raw contact and its phone row below can be
		// inserted and later looked up.
		PhoneContentProvider.register();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The new raw contact's id also serves as the contact id in the picked URI passed back
		// below.
		long ann = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues phone = new ContentValues();
		phone.put(Data.RAW_CONTACT_ID, ann);
		phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		phone.put(Phone.NUMBER, "0912345678");
		resolver.insert(Data.CONTENT_URI, phone);
		activity = Robolectric.buildActivity(SmsScheduleAddEditFragmentActivity.class, new Intent().putExtras(new Bundle())).setup().get();
		settle();
		click(R.id.smsScheduleAddEditRecipientsSettingRelativeLayout);
		shadowOf(activity).clickMenuItem(R.id.menu_sms_schedule_recipients_list_add);
		settle();
		// Item 0 starts the contact picker; getNextStartedActivity returns that request, so
		// receiveResult sends the answer back to whoever made it.
		shadowOf(dialog(SmsScheduleRecipientsAddRecipientsDialogFragment.TAG)).clickOnItem(0);
		settle();

		// the picked contact comes back and is looked up; Back is pressed before the look-up answers
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, ann)));
		// Back is pressed before settle() runs the look-up, so the assertion checks that when the
		// late answer arrives, the main editor fragment is still the one in the frame.
		back();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.sms_schedule_add_edit_main_content_frame)
				instanceof SmsScheduleAddEditFragment);
	}

	@Test
	public void recreatingTheEditorKeepsTheMessageEditorAndTheUnsavedSchedule() {
		// The controller is kept so recreate() can destroy and rebuild the activity, as a
		// configuration change would.
		ActivityController<SmsScheduleAddEditFragmentActivity> editor = Robolectric.buildActivity(
				SmsScheduleAddEditFragmentActivity.class, new Intent().putExtras(new Bundle())).setup();
		activity = editor.get();
		settle();
		click(R.id.smsScheduleAddEditMessageSettingRelativeLayout);
		((EditText) activity.findViewById(R.id.sms_add_edit_message_edit_text)).setText("Hello");
		// This Back stores "Hello" as the schedule's message; "Hello there" is typed afterwards
		// and never saved.
		back();
		click(R.id.smsScheduleAddEditMessageSettingRelativeLayout);
		((EditText) activity.findViewById(R.id.sms_add_edit_message_edit_text)).setText("Hello there");

		// After recreation the message editor must be on top again and must restore the unsaved
		// schedule from saved state.
		activity = editor.recreate().get();
		settle();
		// Discarding drops "Hello there" and brings back "Hello", which shows that the saved
		// message survived recreation.
		shadowOf(activity).clickMenuItem(R.id.menu_sms_add_edit_sms_message_discard);
		assertEquals("Hello", ((EditText) activity.findViewById(R.id.sms_add_edit_message_edit_text)).getText().toString());
		back();
		assertEquals("Hello", ((TextView) activity.findViewById(R.id.smsScheduleAddEditMessageSummaryTextView)).getText().toString());
	}

	/** Runs the main looper long enough for loading, layout and the slide animators to finish. */
	private void settle() {
		// 20 frames of 50 ms advance the looper clock by one second in all, running every task
		// that falls due.
		for (int frame = 0; frame < 20; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	private void click(int viewId) {
		activity.findViewById(viewId).performClick();
		settle();
	}

	private void back() {
		activity.onBackPressed();
		settle();
	}

	/**
	 * DatePickerDialog and TimePickerDialog both extend AlertDialog, so callers can narrow the
	 * result to the picker type they expect.
	 */
	private AlertDialog dialog(String tag) {
		return (AlertDialog) ((DialogFragment) activity.getFragmentManager()
				.findFragmentByTag(tag)).getDialog();
	}

	private void ok(AlertDialog dialog) {
		// getButton gives the button only while the dialog is showing; clicking the positive
		// button hands the dialog's value to its fragment.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void pick(String tag, int pickerId, int value) {
		AlertDialog dialog = dialog(tag);
		((NumberPicker) dialog.findViewById(pickerId)).setValue(value);
		ok(dialog);
	}
}
