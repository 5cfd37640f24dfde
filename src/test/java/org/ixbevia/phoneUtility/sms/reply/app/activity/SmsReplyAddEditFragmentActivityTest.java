/*
 * Drives the reply rule editor end to end. The editor is opened from the rules list, or with an
 * empty extras bundle for a new rule. Its settings rows open dialog fragments that are filled and
 * confirmed, and back presses leave the number lists and then save. Each save is checked by
 * reading the rule back through SmsReplyService. Other tests recreate the editor, show a dialog
 * without a rule, and let background lookups finish after the editor is destroyed. openEditor sets
 * the shared editor and activity fields, and every UI step idles the main looper so posted work
 * and dialog results land before the next step.
 */
package org.ixbevia.phoneUtility.sms.reply.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Consumer;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyAddEditMatchSmsKeywordDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyAddEditNumberUserInputDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyNoneReplyNumberFromListFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeExpiredAfterDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimePeriodDatePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimePeriodDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimePeriodTimePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyTimesModeDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyTimesModeLimitedTimesDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyToSpecificNumberAddNumberDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyReplyServiceTest;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyTimesModeLimitedTimes;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyAddEditFragmentActivityTest {

	/**
	 * Reads saved rules back from the app database for the assertions.
	 */
	private SmsReplyService service;
	private MainActivity main;
	/**
	 * Controller of the last opened editor, kept so tests can recreate or destroy it; activity is
	 * its current instance.
	 */
	private ActivityController<SmsReplyAddEditFragmentActivity> editor;
	private SmsReplyAddEditFragmentActivity activity;

	@Before
	public void runBackgroundWorkAtOnce() {
		// the editor loads its rule in an AsyncTask; idling the main looper then delivers it
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		service = new SmsReplyService(RuntimeEnvironment.getApplication());
	}

	@Test
	public void newRuleIsSavedOnBackWithWhatWasSet() {
		openRulesList();
		// The add item makes the rules list start the editor; openEditor then takes that started
		// intent.
		shadowOf(main).clickMenuItem(R.id.menu_sms_reply_list_add);
		openEditor();
		((EditText) activity.findViewById(R.id.smsReplyAddEditTitleEditText)).setText("Holiday");

		click(R.id.smsReplyAddEditAllMessageRelativeLayout);
		AlertDialog messageDialog = (AlertDialog) dialog("SmsReplyEditMessageDialogFragmentTag");
		((EditText) messageDialog.findViewById(R.id.smsReplyEditMessageEditText)).setText("Away until Monday");
		press(messageDialog);

		click(R.id.smsReplyAddEditResponseDurationSettingRelativeLayout);
		// Item 2 of the date/time mode list is the period mode, as the saved mode asserted below
		// shows.
		chooseItem(SmsReplyReplyDateTimeDialogFragment.TAG, 2);
		AlertDialog periodDialog = (AlertDialog) dialog(SmsReplyReplyDateTimePeriodDialogFragment.TAG);
		// Start and end are set through the date and time pickers and must come back as the same
		// calendar values asserted below.
		pickDate(periodDialog, R.id.smsReplyDateTimePeriodStartDateButton, 2031, Calendar.MAY, 1);
		pickTime(periodDialog, R.id.smsReplyDateTimePeriodStartTimeButton, 8, 30);
		pickDate(periodDialog, R.id.smsReplyDateTimePeriodEndDateButton, 2031, Calendar.MAY, 3);
		pickTime(periodDialog, R.id.smsReplyDateTimePeriodEndTimeButton, 18, 45);
		press(periodDialog);

		click(R.id.smsReplyAddEditReplyTimesRelativeLayout);
		// Item 1 is the limited-times mode; its count is set to 3 in the next dialog.
		chooseItem(SmsReplyReplyTimesModeDialogFragment.TAG, 1);
		AlertDialog timesDialog = (AlertDialog) dialog(SmsReplyReplyTimesModeLimitedTimesDialogFragment.TAG);
		((NumberPicker) timesDialog.findViewById(R.id.smsReplyReplyTimesModeLimitedTimesNumberPicker)).setValue(3);
		press(timesDialog);

		// Two clicks reach the specific-number list: the reply mode row first, then its
		// specific-numbers row.
		click(R.id.smsReplyAddEditReplyModeSettingRelativeLayout);
		click(R.id.smsReplyAddEditResponseToSpecificNumbersRelativeLayout);
		shadowOf(activity).clickMenuItem(R.id.menu_sms_reply_reply_to_specific_number_from_list_add);
		idle();
		// Item 1 of the add dialog is typing a number in.
		chooseItem(SmsReplyReplyToSpecificNumberAddNumberDialogFragment.TAG, 1);
		AlertDialog numberDialog = (AlertDialog) dialog(SmsReplyAddEditNumberUserInputDialogFragment.TAG);
		((EditText) numberDialog.findViewById(R.id.smsReplyAddEditNumberUserInputEditText)).setText("0912345678");
		press(numberDialog);
		// The first back leaves the number list and is idled; the second back leaves the editor,
		// which saves the rule.
		activity.onBackPressed();
		idle();
		activity.onBackPressed();

		assertTrue(activity.isFinishing());
		// the first rule saved in a fresh database
		SmsReply saved = service.read(1L);
		assertEquals("Holiday", saved.getTitle());
		assertEquals("Away until Monday", saved.getPhoneMessage());
		assertEquals(SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE, saved.getReplyDateTimeModeType());
		assertEquals(new GregorianCalendar(2031, Calendar.MAY, 1, 8, 30).getTime(), saved.getPeriodStartDateTime());
		assertEquals(new GregorianCalendar(2031, Calendar.MAY, 3, 18, 45).getTime(), saved.getPeriodEndDateTime());
		// The first times mode is off once limited times has been chosen.
		assertFalse(saved.getReplyTimesModes().get(0).getIsActivated());
		ReplyTimesModeLimitedTimes limitedTimes = (ReplyTimesModeLimitedTimes) saved.getReplyTimesModes().get(1);
		assertTrue(limitedTimes.getIsActivated());
		assertEquals(Integer.valueOf(3), limitedTimes.getTimes());
		assertEquals(Integer.valueOf(SmsReply.REPLY_MODE_VALUE_REPLY_TO_SPECIFIC_NUMBERS), saved.getReplyMode());
		assertEquals(1, saved.getReplyToSpecificNumbers().size());
		assertEquals("0912345678", ((ReplyToSpecificNumberFromUserInput) saved.getReplyToSpecificNumbers().get(0)).getPhoneNumber());
	}

	@Test
	public void editingANoneReplyKeywordChangesIt() throws Exception {
		SmsReply smsReply = new SmsReply();
		smsReply.setTitle("Spam filter");
		// The keyword entry is prepared in code, so the edit starts from a known value.
		NoneReplyNumberFromMatchSmsWithKeyword keyword = new NoneReplyNumberFromMatchSmsWithKeyword();
		keyword.setKeyword("spam");
		smsReply.setNoneReplyNumbers(new ArrayList<NoneReplyNumber>(Arrays.asList(keyword)));
		long id = ContentUris.parseId(service.insertOrUpdate(smsReply));
		openRulesList();
		ListView rules = (ListView) main.findViewById(R.id.smsReplyListView);
		// Clicking the only rule makes the list start the editor for it.
		shadowOf(rules).performItemClick(0);
		openEditor();

		click(R.id.smsReplyAddEditNoneReplyListRelativeLayout);
		// Clicking the keyword entry opens the keyword dialog for it.
		shadowOf((ListView) activity.findViewById(R.id.smsNoneReplyNumberFromListView)).performItemClick(0);
		idle();
		AlertDialog keywordDialog = (AlertDialog) dialog(SmsReplyAddEditMatchSmsKeywordDialogFragment.TAG);
		((EditText) keywordDialog.findViewById(R.id.smsReplyAddEditMatchSmsKeywordEditText)).setText("junk");
		press(keywordDialog);
		activity.onBackPressed();
		idle();
		activity.onBackPressed();

		// Read back by id: the first none-reply entry now holds the new keyword.
		assertEquals("junk", ((NoneReplyNumberFromMatchSmsWithKeyword) service.read(id).getNoneReplyNumbers().get(0)).getKeyword());
	}

	@Test
	public void recreatingTheEditorKeepsTheEditsAndTheShownNumberList() {
		openEditor(newRuleIntent());
		click(R.id.smsReplyAddEditAllMessageRelativeLayout);
		AlertDialog messageDialog = (AlertDialog) dialog("SmsReplyEditMessageDialogFragmentTag");
		((EditText) messageDialog.findViewById(R.id.smsReplyEditMessageEditText)).setText("Away until Monday");
		press(messageDialog);
		// Leaves the none-reply list showing, so the recreation must restore that fragment as
		// well.
		click(R.id.smsReplyAddEditNoneReplyListRelativeLayout);
		// recreate saves the state, destroys the activity and rebuilds it, so activity must be
		// fetched again from the controller.
		activity = editor.recreate().get();
		idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.sms_reply_add_edit_main_content_frame)
				instanceof SmsReplyNoneReplyNumberFromListFragment);
		activity.onBackPressed();
		idle();
		// The message typed before the recreation is still shown once the editor is back on its
		// main form.
		assertEquals("Away until Monday",
				((TextView) activity.findViewById(R.id.smsReplyAddEditAllMessageSummaryTextView)).getText().toString());
	}

	@Test
	public void theExpiredAfterDialogWithoutARuleHandsOnTheChosenDuration() {
		openEditor(newRuleIntent());
		// The dialog is shown by hand with empty arguments, so it has no rule to read from.
		SmsReplyReplyDateTimeExpiredAfterDialogFragment expiredAfter = new SmsReplyReplyDateTimeExpiredAfterDialogFragment();
		expiredAfter.setArguments(new Bundle());
		expiredAfter.show(activity.getFragmentManager(), SmsReplyReplyDateTimeExpiredAfterDialogFragment.TAG);
		idle();
		AlertDialog dialog = (AlertDialog) dialog(SmsReplyReplyDateTimeExpiredAfterDialogFragment.TAG);
		// One hour, which the summary is expected to show as hours "01" and minutes "00".
		dialog.findViewById(R.id.smsReplyDateTimeExpiredAfterOneHoursButton).performClick();
		press(dialog);
		assertEquals(activity.getString(R.string.sms_reply_add_edit_date_time_summary_expired_after, "01", "00"),
				((TextView) activity.findViewById(R.id.smsReplyAddEditResponseDurationSettingSummaryTextView)).getText().toString());
	}

	/** The rule's load and each number list's contact lookup end after the editor is destroyed, as on rotation. */
	@Test
	public void lookupsEndingAfterTheEditorIsGoneDoNotCrash() {
		PhoneContentProvider.register();
		SmsReplyReplyServiceTest.addContact(RuntimeEnvironment.getApplication(), "Alice", "0912345678");
		// AsyncTasks are queued here instead of run, so they can be run after the editor is gone.
		List<Runnable> background = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		openEditor(newRuleIntent());
		// The rule load runs only after the destroy; the test passes if nothing throws.
		destroyAndRun(background);

		lookUpAContactAndLeave(R.id.smsReplyAddEditNumberFromRelativeLayout,
				SmsReplyAddEditFragmentActivity::onChooseResponseNumberFromChooseFromMyContacts, background);
		lookUpAContactAndLeave(R.id.smsReplyAddEditResponseToSpecificNumbersRelativeLayout,
				SmsReplyAddEditFragmentActivity::onChooseReplyToSpecificNumberFromContact, background);
		lookUpAContactAndLeave(R.id.smsReplyAddEditNoneReplyListRelativeLayout,
				SmsReplyAddEditFragmentActivity::onChooseNoneReplyNumberFromContact, background);
	}

	/**
	 * Opens a fresh editor on one number list, asks for a contact, and delivers the contact result
	 * while tasks are queued. The contact lookup therefore runs only after the editor is
	 * destroyed.
	 */
	private void lookUpAContactAndLeave(int listRow, Consumer<SmsReplyAddEditFragmentActivity> pickContact, List<Runnable> background) {
		// Inline again while opening, so the rule load completes before the list is shown.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		openEditor(newRuleIntent());
		click(listRow);
		pickContact.accept(activity);
		// Switched to queuing just before the result, so only the lookup it starts is held back.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, 1)));
		destroyAndRun(background);
	}

	private void destroyAndRun(List<Runnable> background) {
		// The activity is destroyed first and the queued tasks run afterwards, so their results
		// reach an activity that is gone.
		editor.pause().stop().destroy();
		background.forEach(Runnable::run);
		// Cleared so that the next round queues only its own tasks.
		background.clear();
		idle();
	}

	private static Intent newRuleIntent() {
		// as the rules list's add item starts the editor
		return new Intent(RuntimeEnvironment.getApplication(), SmsReplyAddEditFragmentActivity.class).putExtras(new Bundle());
	}

	private void openRulesList() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
	}

	/** Starts the editor as the rules list asked. */
	private void openEditor() {
		// Uses the last activity that the main activity started, so openRulesList and a click must
		// come first.
		openEditor(shadowOf(main).getNextStartedActivity());
	}

	private void openEditor(Intent intent) {
		editor = Robolectric.buildActivity(SmsReplyAddEditFragmentActivity.class, intent).setup();
		activity = editor.get();
		idle();
	}


	private void pickDate(AlertDialog periodDialog, int buttonId, int year, int month, int day) {
		periodDialog.findViewById(buttonId).performClick();
		idle();
		// Clicking the button opens a date picker fragment, whose dialog is then set and
		// confirmed.
		DatePickerDialog datePicker = (DatePickerDialog) dialog(SmsReplyReplyDateTimePeriodDatePickerDialogFragment.TAG);
		// month is zero-based, which is why the caller passes Calendar.MAY.
		datePicker.updateDate(year, month, day);
		press(datePicker);
	}

	private void pickTime(AlertDialog periodDialog, int buttonId, int hourOfDay, int minute) {
		periodDialog.findViewById(buttonId).performClick();
		idle();
		TimePickerDialog timePicker = (TimePickerDialog) dialog(SmsReplyReplyDateTimePeriodTimePickerDialogFragment.TAG);
		// hourOfDay runs from 0 to 23, e.g. 18 for the end time.
		timePicker.updateTime(hourOfDay, minute);
		press(timePicker);
	}

	private void click(int viewId) {
		activity.findViewById(viewId).performClick();
		idle();
	}

	private Dialog dialog(String tag) {
		// Finds the dialog fragment by its tag and returns its dialog; if no fragment has that
		// tag, this throws a NullPointerException.
		return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	private void chooseItem(String tag, int position) {
		// position is the row among the dialog's items, counted from 0.
		shadowOf((AlertDialog) dialog(tag)).clickOnItem(position);
		idle();
	}

	private void press(AlertDialog dialog) {
		// Confirms with the positive button, then idles so the choice reaches the editor.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		// Runs every task posted to the main looper so far, including dialog and fragment work.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
