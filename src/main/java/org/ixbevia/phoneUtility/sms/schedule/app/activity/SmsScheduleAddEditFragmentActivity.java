/*
 * Hosts the screen for adding or editing an SMS schedule. onCreate puts SmsScheduleAddEditFragment
 * into the content frame and gives it the launching intent's extras as arguments. Each dialog's
 * callback interface is implemented here only to forward the chosen values. Date, time and
 * message-tag choices go to fragments found by tag. Recipient and repeat choices go to whatever
 * fragment is in the content frame, cast to the recipients-list or repeat fragment, so those
 * dialogs must be opened while that fragment is showing. Back saves through insertOrUpdate when
 * the main form is showing.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.util.Log;
import android.view.MenuItem;

import java.util.Calendar;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleAddEditFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleAddEditMessageFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleAddRecipientsFromUserInputDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleChooseTagDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleDateTimeDatePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleDateTimeTimePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRecipientsAddRecipientsDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRecipientsListFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRepeatEndAfterDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRepeatEveryDialogFragment;
import org.ixbevia.phoneUtility.sms.schedule.app.fragment.SmsScheduleRepeatFragment;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;

public class SmsScheduleAddEditFragmentActivity extends Activity 
implements SmsScheduleDateTimeDatePickerDialogFragment.SmsScheduleDateTimeDatePickerDialogInterface, 
SmsScheduleDateTimeTimePickerDialogFragment.SmsScheduleDateTimeTimePickerDialogFragmentInterface,
SmsScheduleRecipientsAddRecipientsDialogFragment.SmsScheduleRecipientsAddRecipientsDialogInterface,
SmsScheduleAddRecipientsFromUserInputDialogFragment.SmsScheduleAddRecipientsFromUserInputDialogInterface,
SmsScheduleRepeatEveryDialogFragment.SmsScheduleRepeatEveryDialogInterface,
SmsScheduleRepeatEndAfterDialogFragment.SmsScheduleRepeatEndAfterDialogInterface,
SmsScheduleRepeatEndOnSpecificDateDatePickerDialogFragment.SmsScheduleRepeatEndOnSpecificDateDatePickerDialogInterface,
SmsScheduleChooseTagDialogFragment.SmsScheduleChooseTagDialogInterface,
SmsScheduleAddEditMessageFragment.SmsScheduleAddEditMessageFragmentInterface {

	/**
	 * TAG and LOG_TAG hold the same value, the class name.
	 */
	public static final String TAG = SmsScheduleAddEditFragmentActivity.class.getName();
	private static final String LOG_TAG = SmsScheduleAddEditFragmentActivity.class.getName();
	
	/**
	 * The activity never reads this key itself; any entry under it travels inside the intent
	 * extras that become the main fragment's arguments.
	 */
	public static final String ARGUMENTS_SMS_SCHEDULE_ID = "smsScheduleId";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_schedule_add_edit_main);
		// The fragment is created only on the first start. When the activity is recreated, for
		// example on rotation, the fragment manager restores the fragments and the back stack.
		if (savedInstanceState == null) {
		FragmentManager fm = getFragmentManager();
		Fragment f = new SmsScheduleAddEditFragment();
		// getExtras returns null when the intent has no extras, and the fragment then gets null
		// arguments.
		Bundle args = getIntent().getExtras();
		f.setArguments(args);
		// The transaction is not added to the back stack, so back from this fragment ends the
		// activity. The tag registered here is how the date and time picker callbacks find the
		// fragment.
		fm.beginTransaction().replace(R.id.sms_schedule_add_edit_main_content_frame, 
				f, SmsScheduleAddEditFragment.TAG).commit();
		Log.v(LOG_TAG, "replace SmsScheduleAddEditFragment.");
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The fragment in the frame is the one currently shown; from a sub-fragment, back only
		// runs the default handling, without saving.
		FragmentManager fm = getFragmentManager();
		Fragment f = fm.findFragmentById(R.id.sms_schedule_add_edit_main_content_frame);
		if (f instanceof SmsScheduleAddEditFragment) {
			((SmsScheduleAddEditFragment)f).insertOrUpdate();
		}
		// The save runs before the default handling, so it happens while the fragment is still
		// attached.
		super.onBackPressed();
	}

	@Override
	public void onSmsScheduleDateTimeDatePickerDialogPositiveClick(int year,
			int monthOfYear, int dayOfMonth) {
		FragmentManager fm = getFragmentManager();
		// The picked date is handed to the main fragment unchanged.
		SmsScheduleAddEditFragment f = (SmsScheduleAddEditFragment) fm.findFragmentByTag(SmsScheduleAddEditFragment.TAG);
		f.handleSmsScheduleDateTimeDatePickerDialogPositiveClick(year, monthOfYear, dayOfMonth);
	}
	
	@Override
	public void onSmsScheduleDateTimeDatePickerDialogNegativeClick() {
		/// do nothing
	}

	@Override
	public void onSmsScheduleDateTimeTimePickerDialogPositiveClick(
			int hourOfDay, int minute) {
		FragmentManager fm = getFragmentManager();
		SmsScheduleAddEditFragment f = (SmsScheduleAddEditFragment) fm.findFragmentByTag(SmsScheduleAddEditFragment.TAG);
		f.handleSmsScheduleDateTimeTimePickerDialogPositiveClick(hourOfDay, minute);
	}

	@Override
	public void onSmsScheduleDateTimeTimePickerDialogNegativeClick() {
		// do nothing
	}
	
	@Override
	public void onChooseRecipientFromChooseFromMyContacts() {
		FragmentManager fm = getFragmentManager();
		// Casts whatever fragment is in the content frame, so the add-recipients dialog must be
		// opened from the recipients list.
		SmsScheduleRecipientsListFragment f = (SmsScheduleRecipientsListFragment) fm.findFragmentById(R.id.sms_schedule_add_edit_main_content_frame);
		f.onChooseRecipientFromContact();
	}

	@Override
	public void onChooseRecipientsFromContactGroup() {
		FragmentManager fm = getFragmentManager();
		SmsScheduleRecipientsListFragment f = (SmsScheduleRecipientsListFragment) fm.findFragmentById(R.id.sms_schedule_add_edit_main_content_frame);
		f.onChooseRecipientFromContactGroup();
	}

	@Override
	public void onChooseRecipientFromUserInput() {
		// The dialog gets an empty argument bundle, and its answer comes back through
		// onChooseSmsScheduleAddRecipientsFromUserInputDialogPositiveClick.
		SmsScheduleAddRecipientsFromUserInputDialogFragment f = new SmsScheduleAddRecipientsFromUserInputDialogFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		f.show(getFragmentManager(), SmsScheduleAddRecipientsFromUserInputDialogFragment.TAG);
	}

	@Override
	public void onChooseSmsScheduleAddRecipientsFromUserInputDialogPositiveClick(
			String userInput, boolean isEditing) {
		// Input that is not a well-formed SMS address, such as text with no dialable digits, is
		// dropped without feedback.
		boolean usable = PhoneNumberUtils.isWellFormedSmsAddress(userInput);
		if (usable) {
			FragmentManager fm = getFragmentManager();
			SmsScheduleRecipientsListFragment f = (SmsScheduleRecipientsListFragment) fm.findFragmentById(R.id.sms_schedule_add_edit_main_content_frame);
			// When isEditing is true, userInput is not passed on and the no-argument handler is
			// called; otherwise the typed address goes to the list to be added.
			if (isEditing) {
				f.handleChooseRecipientFromUserInput();
			} else {
				f.handleChooseRecipientFromUserInput(userInput);
			}
		} else {
			// do nothing
		}
	}

	@Override
	public void onChooseSmsScheduleAddRecipientsFromUserInputDialogNegativeClick() {
		// Do nothing
	}

	@Override
	public void onSmsScheduleRepeatEveryDialogPositiveClick(int repeatEveryType,
			int number) {
		FragmentManager fm = getFragmentManager();
		SmsScheduleRepeatFragment f = (SmsScheduleRepeatFragment) fm.findFragmentById(R.id.sms_schedule_add_edit_main_content_frame);
		// The repeat fragment must be the one in the content frame; the type and count pass
		// through unchanged.
		f.handleRepeatEvery(repeatEveryType, number);
	}

	@Override
	public void onSmsScheduleRepeatEveryDialogNegativeClick() {
		// Do nothing.
	}
	
	@Override
	public void onSmsScheduleRepeatEndAfterDialogPositiveClick(int number) {
		FragmentManager fm = getFragmentManager();
		// handleRepeatEnd takes an end type plus either a count or an end time in milliseconds,
		// with the other left null.
		SmsScheduleRepeatFragment f = (SmsScheduleRepeatFragment) fm.findFragmentById(R.id.sms_schedule_add_edit_main_content_frame);
		// END_TYPE_AFTER_TIMES: repeat ends after a number of times
		f.handleRepeatEnd(SmsSchedules.END_TYPE_AFTER_TIMES, number, null);
	}

	@Override
	public void onSmsScheduleRepeatEndAfterDialogNegativeClick() {
		// Do nothing.
	}

	@Override
	public void onSmsScheduleRepeatEndOnSpecificDateDatePickerDialogPositiveClick(
			int year, int monthOfYear, int dayOfMonth) {
		FragmentManager fm = getFragmentManager();
		SmsScheduleRepeatFragment f = (SmsScheduleRepeatFragment) fm.findFragmentById(R.id.sms_schedule_add_edit_main_content_frame);
		// The Calendar starts in the default time zone, and clear() drops the current time of day.
		// For monthOfYear 0 and dayOfMonth 1 the result is local midnight at the start of January
		// 1 of that year. Calendar.MONTH counts from 0.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, monthOfYear);
		cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		// END_TYPE_ON_SPECIFIC_DATETIME: repeat ends on a specific date
		f.handleRepeatEnd(SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME, null, cal.getTimeInMillis());
	}

	@Override
	public void onSmsScheduleRepeatEndOnSpecificDateDatePickerDialogDialogNegativeClick() {
		// Do nothing.
	}
	
	@Override
	public void onChooseSmsScheduleChooseTagDialogName() {
		// The message fragment is found by its tag and inserts the name placeholder into the
		// message; the first-name and nickname callbacks below work the same way.
		SmsScheduleAddEditMessageFragment f = (SmsScheduleAddEditMessageFragment)
				getFragmentManager().findFragmentByTag(SmsScheduleAddEditMessageFragment.TAG);
		f.handleChooseInsertNameTag();
	}
	
	@Override
	public void onChooseSmsScheduleChooseTagDialogFirstName() {
		SmsScheduleAddEditMessageFragment f = (SmsScheduleAddEditMessageFragment)
				getFragmentManager().findFragmentByTag(SmsScheduleAddEditMessageFragment.TAG);
		f.handleChooseInsertFirstNameTag();
	}
	
	@Override
	public void onChooseSmsScheduleChooseTagDialogNickName() {
		SmsScheduleAddEditMessageFragment f = (SmsScheduleAddEditMessageFragment)
				getFragmentManager().findFragmentByTag(SmsScheduleAddEditMessageFragment.TAG);
		f.handleChooseInsertNickNameTag();
	}

	/**
	 * The finished message is not used here.
	 */
	@Override
	public void onFinishSmsScheduleAddEditMessageEditing(String message) {
		// do nothing
	}
	
}
