/*
 * Runs the screen for adding or editing an SMS reply rule. It puts the main add/edit fragment into
 * one content frame and serves as the listener for many dialog fragments. Each callback either
 * finds the fragment now in sms_reply_add_edit_main_content_frame (or a dialog by its tag) and
 * forwards the user's choice to it, or opens another dialog whose arguments record which list it
 * edits. The activity keeps no state of its own; everything lives in the fragment manager. So each
 * callback assumes the fragment in the frame has the type that matches the dialog that fired.
 * Edits are saved on back press, before the default back handling runs.
 */
package org.ixbevia.phoneUtility.sms.reply.app.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyAddEditFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyAddEditMatchSmsKeywordDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyAddEditNumberUserInputDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyAddEditNumberUserInputDialogFragment.AddEditPhoneNumberFor;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyDelayTimeForMissedCallDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyDelayTimeForSmsDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyEditMessageDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyEditMessageDialogFragment.MessageFor;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyNoneReplyNumberAddNumberDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyNoneReplyNumberFromListFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeAlwaysFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeDialogFragment.ReplyDateTimeType;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeExpiredAfterDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimePeriodDatePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimePeriodDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimePeriodTimePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeRepeatDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeRepeatTimePickerDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyTimesModeDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyTimesModeLimitedTimesDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyToSpecificNumberAddNumberDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyToSpecificNumberFromListFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyResponseNumberAddNumberDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyResponseNumberFromListFragment;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;

/**
 * The activity declares no instance fields, only the two constants below. Every interface method
 * reaches its target through getFragmentManager() at call time, so the targets are the fragments
 * alive after a recreation, not ones captured earlier.
 */
public class SmsReplyAddEditFragmentActivity extends Activity implements
        SmsReplyReplyDateTimeRepeatTimePickerDialogFragment.SmsReplyReplyDateTimeRepeatTimePickerInterface,
        SmsReplyReplyDateTimePeriodTimePickerDialogFragment.SmsReplyReplyDateTimePeriodTimePickerInterface,
        SmsReplyReplyDateTimePeriodDatePickerDialogFragment.SmsReplyReplyDateTimePeriodDatePickerInterface,
        SmsReplyEditMessageDialogFragment.SmsReplyEditMessageListener,
        SmsReplyReplyDateTimeDialogFragment.SmsReplyReplyDateTimeListener,
        SmsReplyReplyDateTimeAlwaysFragment.SmsReplyReplyDateTimeAlwaysListener,
        SmsReplyReplyDateTimeExpiredAfterDialogFragment.SmsReplyReplyDateTimeExpiredAfterListener,
        SmsReplyReplyDateTimePeriodDialogFragment.SmsReplyReplyDateTimePeriodListener,
        SmsReplyReplyDateTimeRepeatDialogFragment.SmsReplyReplyDateTimeRepeatListener,
        SmsReplyAddEditNumberUserInputDialogFragment.SmsReplyAddEditNumberUserInputInterface,
        SmsReplyResponseNumberAddNumberDialogFragment.SmsReplyResponseNumberAddNumberInterface,
        SmsReplyReplyToSpecificNumberAddNumberDialogFragment.SmsReplyReplyToSpecificNumberAddNumberInterface,
        SmsReplyNoneReplyNumberAddNumberDialogFragment.SmsReplyNoneReplyNumberAddNumberInterface,
        SmsReplyAddEditMatchSmsKeywordDialogFragment.SmsReplyAddEditMatchSmsKeywordDialogFragmentInterface,
        SmsReplyDelayTimeForSmsDialogFragment.SmsReplyDelayTimeForSmsDialogListener,
        SmsReplyDelayTimeForMissedCallDialogFragment.SmsReplyDelayTimeForMissedCallDialogListener,
		SmsReplyReplyTimesModeDialogFragment.SmsReplyTimesModeDialogFragmentListener,
		SmsReplyReplyTimesModeLimitedTimesDialogFragment.SmsReplyReplyTimesModeLimitedTimesDialogInterface {

    // Extra key for a reply id. onCreate passes the launching intent's extras through as the
    // fragment's arguments, so a value a caller puts under this key reaches
    // SmsReplyAddEditFragment under the same key.
    public static final String ARGUMENTS_SMS_REPLY_ID = "smsReplyId";
    // getName gives the fully qualified name, for example
    // org.ixbevia.phoneUtility.sms.reply.app.activity.SmsReplyAddEditFragmentActivity.
    public static final String TAG = SmsReplyAddEditFragmentActivity.class
            .getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to provide sms_reply_add_edit_main_content_frame, because every
        // findFragmentById lookup in this class uses that id.
        this.setContentView(R.layout.sms_reply_add_edit_main);

        // A new add/edit fragment is created only on the first start. When the activity is
        // recreated, for example on rotation, the fragment manager restores the fragments and the
        // back stack as they were. The new fragment gets the launching intent's
        	// extras as its arguments unchanged, so whatever the caller put there, such as a reply
        	// id, reaches the fragment directly. If the intent carried no extras, getExtras
        	// returns null and that null is what the fragment receives.
        if (savedInstanceState == null) {
        	Fragment fragment = new SmsReplyAddEditFragment();
        	Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            fragment.setArguments(bundle);
            // The main fragment is placed with replace and SmsReplyAddEditFragment.TAG and no
            // addToBackStack, so this transaction is not on the back stack and can't be popped by
            // back.
            getFragmentManager().beginTransaction()
                    .replace(R.id.sms_reply_add_edit_main_content_frame,
                            fragment, SmsReplyAddEditFragment.TAG)
                    .commit();
        }
            // This sits outside the savedInstanceState check, so the up arrow is enabled on every
            // creation, recreation included. Up presses go to onOptionsItemSelected, which here
            // only defers to the superclass.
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
    
    // The frame can hold the main add/edit fragment or one of the number list fragments that the
    // callbacks below cast it to. The instanceof check limits saving to the main fragment. With
    // any other fragment in the frame, or none, only the default back handling runs.
    @Override
    public void onBackPressed() {
    	Fragment fragment = getFragmentManager()
    			.findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
    	
    	// save the edited reply before leaving
    	if (fragment instanceof SmsReplyAddEditFragment) {
    		SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) fragment;
    		smsReplyAddEditFragment.insertOrUpdateSmsReply();
    	}
    		// The save comes before super.onBackPressed, which may pop a fragment or finish the
    		// activity. This way insertOrUpdateSmsReply runs while the fragment is still attached.
    		super.onBackPressed();
    }

    // Only messageFor and newMessage reach the fragment; originalMessage is not used. The cast
    // assumes the main add/edit fragment occupies the frame while this dialog is open.
    @Override
    public void onEditMessageDialogPositiveClick(MessageFor messageFor,
            String originalMessage, String newMessage) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.updateMessage(messageFor, newMessage);
    }

    // Cancelling the message dialog leaves the reply as it was, so nothing is forwarded. The other
    // empty negative-click handlers below work the same way.
    @Override
    public void onEditMessageDialogNegativeClick() {
    }

    // Only the chosen type is forwarded. Any follow-up for that type, such as another dialog, is
    // left to handleReplyDateTimeType in the fragment.
    @Override
    public void onChooseReplyDurationType(ReplyDateTimeType replyDateTimeType) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.handleReplyDateTimeType(replyDateTimeType);
    }

    // The always, expired-after, period and repeat results all arrive as an SmsReply and all go to
    // the same handleReplyDateTimeMode. The mode's settings therefore travel inside a reply
    // object, not as separate values.
    @Override
    public void onChooseReplyDateTimeAlways(SmsReply replyDateTimeModeAlways) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.handleReplyDateTimeMode(replyDateTimeModeAlways);
    }

    // Same route as the always case: the expired-after settings go to handleReplyDateTimeMode
    // unchanged.
    @Override
    public void onReplyDateTimeExpiredAfterPositiveClick(
            SmsReply replyDateTimeModeExpiredAfter) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment
                .handleReplyDateTimeMode(replyDateTimeModeExpiredAfter);
    }

    @Override
    public void onReplyDateTimePeriodDialogNegativeClick() {
    }

    // Period results reach the fragment only on the positive click. The date and time pickers
    // inside the period dialog report to that dialog (see the picker callbacks below), not to the
    // main fragment.
    @Override
    public void onReplyDateTimePeriodDialogPositiveClick(
            SmsReply replyDateTimeModePeriod) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.handleReplyDateTimeMode(replyDateTimeModePeriod);
    }

    // Repeat results take the same route as period results. The repeat dialog's own time picker
    // reports back to that dialog by tag.
    @Override
    public void onReplyDateTimeRepeatDialogPositiveClick(
            SmsReply replyDateTimeModeRepeat) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.handleReplyDateTimeMode(replyDateTimeModeRepeat);
    }

    @Override
    public void onReplyDateTimeRepeatDialogNegativeClick() {
    }

    // The response-number callbacks cast the frame to SmsReplyResponseNumberFromListFragment. They
    // rely on that list fragment having replaced the main fragment in the frame while the
    // response-number choices are shown.
    @Override
    public void onChooseResponseNumberFromAllNumbers() {
        SmsReplyResponseNumberFromListFragment smsReplyResponseNumberFromListFragment = (SmsReplyResponseNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyResponseNumberFromListFragment.onChooseResponseNumberFromAll();
    }
    
    // Forwards the choice of all numbers that are in the contacts to the response list fragment.
    // No arguments are passed.
    @Override
    public void onChooseResponseNumberFromAllNumbersInMyContacts() {
        SmsReplyResponseNumberFromListFragment smsReplyResponseNumberFromListFragment = (SmsReplyResponseNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyResponseNumberFromListFragment.onChooseResponseNumberFromAllNumbersInMyContacts();
    }
    
    // The counterpart of the callback above: the choice of numbers not in the contacts goes to the
    // same list fragment.
    @Override
    public void onChooseResponseNumberFromAllNumbersNotInMyContacts() {
        SmsReplyResponseNumberFromListFragment smsReplyResponseNumberFromListFragment = (SmsReplyResponseNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyResponseNumberFromListFragment.onChooseResponseNumberFromAllNumbersNotInMyContacts();
    }
    
    // The single-contact choice goes to onChooseResponseNumberFromContact, which is a differently
    // named method on the fragment.
    @Override
     public void onChooseResponseNumberFromChooseFromMyContacts() {
        SmsReplyResponseNumberFromListFragment smsReplyResponseNumberFromListFragment = (SmsReplyResponseNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyResponseNumberFromListFragment.onChooseResponseNumberFromContact();
    }

    // Manual entry goes through a shared number-input dialog, not the list fragment. The dialog is
    // tagged with RESPONSE_NUMBER so that
    // onChooseSmsReplyAddEditNumberUserInputDialogPositiveClick can route the entered number back
    // to the response list.
    @Override
    public void onChooseResponseNumberFromUserInput() {
        SmsReplyAddEditNumberUserInputDialogFragment smsReplyAddEditNumberUserInputDialogFragment = new SmsReplyAddEditNumberUserInputDialogFragment();
        Bundle data = new Bundle();
        // The same literal key addEditPhoneNumberFrom is used by all three openers of this dialog
        // (response, reply-to-specific and none-reply). Only the enum value differs between them.
        data.putSerializable(
                "addEditPhoneNumberFrom",
                AddEditPhoneNumberFor.RESPONSE_NUMBER);
        smsReplyAddEditNumberUserInputDialogFragment.setArguments(data);
        // show adds the dialog to the activity's fragment manager under its TAG. It is a separate
        // fragment, not a replacement for what is in the content frame.
        smsReplyAddEditNumberUserInputDialogFragment.show(getFragmentManager(),
        		SmsReplyAddEditNumberUserInputDialogFragment.TAG);
    }
    
    @Override
    public void onChooseResponseNumberFromSmsMessagesContainKeyword() {
        SmsReplyAddEditMatchSmsKeywordDialogFragment smsReplyAddEditMatchSmsKeywordDialogFragment = new SmsReplyAddEditMatchSmsKeywordDialogFragment();
        Bundle args = new Bundle();
        // 129 marks the keyword dialog as opened for response numbers
        args.putSerializable(
        		"arguments_sms_reply_add_edit_match_sms_keywords_come_from",
        		129);
        // The int 129 is boxed to Integer and stored as a Serializable.
        // onSmsReplyAddEditMatchSmsKeywordDialogFragmentPositiveClick later compares the int it
        // receives against 129.
        smsReplyAddEditMatchSmsKeywordDialogFragment.setArguments(args);
        smsReplyAddEditMatchSmsKeywordDialogFragment.show(getFragmentManager(),
        		SmsReplyAddEditMatchSmsKeywordDialogFragment.TAG);
    }
    
	// Contact-group selection goes to the response list fragment as well, under the same cast
	// assumption as the other response-number callbacks.
	@Override
	public void onChooseResponseNumberFromNumbersFromContactGroup() {
        SmsReplyResponseNumberFromListFragment smsReplyResponseNumberFromListFragment = (SmsReplyResponseNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
		smsReplyResponseNumberFromListFragment.onChooseResponseNumbersFromNumbersFromContactGroup();
	}

    // Routes a typed number by the enum the dialog was opened with. Each branch casts the frame to
    // that list's fragment type. The comparison is written as constant.equals(argument), so a null
    // value matches no branch and the number is dropped. Any value outside the three checked ones
    // is dropped as well.
    @Override
    public void onChooseSmsReplyAddEditNumberUserInputDialogPositiveClick(
            AddEditPhoneNumberFor addEditPhoneNumberFor, String number) {
        if (AddEditPhoneNumberFor.RESPONSE_NUMBER
                .equals(addEditPhoneNumberFor)) {
            SmsReplyResponseNumberFromListFragment smsReplyResponseNumberFromListFragment = (SmsReplyResponseNumberFromListFragment) getFragmentManager()
                    .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
            smsReplyResponseNumberFromListFragment
                    .handleAddChooseFromUserInput(number);
        } else if (AddEditPhoneNumberFor.NONE_REPLY
                .equals(addEditPhoneNumberFor)) {
            SmsReplyNoneReplyNumberFromListFragment smsReplyNoneReplyNumberFromListFragment = (SmsReplyNoneReplyNumberFromListFragment) getFragmentManager()
                    .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
            smsReplyNoneReplyNumberFromListFragment.handleChooseFromUserInput(number);
        } else if (AddEditPhoneNumberFor.REPLY_TO_SPECIFIC.equals(addEditPhoneNumberFor)) {
            SmsReplyReplyToSpecificNumberFromListFragment smsReplyReplyToSpecificNumberFromListFragment =
            		(SmsReplyReplyToSpecificNumberFromListFragment) getFragmentManager()
                    .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
            smsReplyReplyToSpecificNumberFromListFragment.handleChooseFromUserInput(number);
        }
    }
    
    @Override
    public void onChooseSmsReplyAddEditNumberUserInputDialogNegativeClick() {
    }

    // The reply-to-specific callbacks cast the frame to
    // SmsReplyReplyToSpecificNumberFromListFragment, so that list fragment has to be the one in
    // the frame.
    @Override
	public void onChooseReplyToSpecificNumberFromContact() {
        SmsReplyReplyToSpecificNumberFromListFragment smsReplyReplyToSpecificNumberFromListFragment = (SmsReplyReplyToSpecificNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyReplyToSpecificNumberFromListFragment.onChooseReplyToSpecificNumberFromContact();
	}

	// Opens the same number-input dialog as the response path, tagged REPLY_TO_SPECIFIC, so the
	// third branch of the input handler above receives the result.
	@Override
	public void onChooseReplyToSpecificNumberFromUserInput() {
        SmsReplyAddEditNumberUserInputDialogFragment smsReplyAddEditNumberUserInputDialogFragment = new SmsReplyAddEditNumberUserInputDialogFragment();
        Bundle data = new Bundle();
        data.putSerializable(
                "addEditPhoneNumberFrom",
                AddEditPhoneNumberFor.REPLY_TO_SPECIFIC);
        smsReplyAddEditNumberUserInputDialogFragment.setArguments(data);
        smsReplyAddEditNumberUserInputDialogFragment.show(getFragmentManager(),
        		SmsReplyAddEditNumberUserInputDialogFragment.TAG);
	}

	// Contact-group choice for specific numbers goes straight to the list fragment. No dialog is
	// opened here.
	@Override
	public void onChooseReplyToSpecificNumberNumbersFromContactGroup() {
        SmsReplyReplyToSpecificNumberFromListFragment smsReplyReplyToSpecificNumberFromListFragment = (SmsReplyReplyToSpecificNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyReplyToSpecificNumberFromListFragment.onChooseReplyToSpecificNumberFromNumbersFromContactGroup();
	}

	// This plural callback goes to the none-reply fragment's all-in-my-contacts handler. The
	// singular callback below goes to its single-contact handler. The two callback names differ
	// only by a trailing s.
	@Override
	public void onChooseNoneReplyNumberFromContacts() {
        SmsReplyNoneReplyNumberFromListFragment smsReplyNoneReplyNumberFromListFragment = (SmsReplyNoneReplyNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyNoneReplyNumberFromListFragment.onChooseNoneReplyNumberFromAllInMyContacts();
	}

	@Override
	public void onChooseNoneReplyNumberFromContact() {
        SmsReplyNoneReplyNumberFromListFragment smsReplyNoneReplyNumberFromListFragment = (SmsReplyNoneReplyNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyNoneReplyNumberFromListFragment.onChooseNoneReplyNumberFromContact();
	}

	// None-reply manual entry reuses the shared input dialog with NONE_REPLY, which the input
	// handler routes to the none-reply list fragment.
	@Override
	public void onChooseNoneReplyNumberFromUserInput() {
        SmsReplyAddEditNumberUserInputDialogFragment smsReplyAddEditNumberUserInputDialogFragment = new SmsReplyAddEditNumberUserInputDialogFragment();
        Bundle data = new Bundle();
        data.putSerializable(
                "addEditPhoneNumberFrom",
                AddEditPhoneNumberFor.NONE_REPLY);
        smsReplyAddEditNumberUserInputDialogFragment.setArguments(data);
        smsReplyAddEditNumberUserInputDialogFragment.show(getFragmentManager(),
        		SmsReplyAddEditNumberUserInputDialogFragment.TAG);
	}

	// None-reply keyword matching reuses the keyword dialog. Only the marker value differs from
	// the response-number path.
	@Override
	public void onChooseNoneReplyNumberFromSmsMessagesContainKeyword() {
        SmsReplyAddEditMatchSmsKeywordDialogFragment smsReplyAddEditMatchSmsKeywordDialogFragment = new SmsReplyAddEditMatchSmsKeywordDialogFragment();
        Bundle args = new Bundle();
        // 131 marks the keyword dialog as opened for none-reply numbers
        args.putSerializable(
        		"arguments_sms_reply_add_edit_match_sms_keywords_come_from",
        		131);
        smsReplyAddEditMatchSmsKeywordDialogFragment.setArguments(args);
        smsReplyAddEditMatchSmsKeywordDialogFragment.show(getFragmentManager(),
        		SmsReplyAddEditMatchSmsKeywordDialogFragment.TAG);
	}

	// The none-reply callbacks cast the frame to SmsReplyNoneReplyNumberFromListFragment, so that
	// fragment has to occupy the frame when they fire.
	@Override
	public void onChooseNoneReplyNumberFromNumbersFromContactGroup() {
        SmsReplyNoneReplyNumberFromListFragment smsReplyNoneReplyNumberFromListFragment = (SmsReplyNoneReplyNumberFromListFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyNoneReplyNumberFromListFragment.onChooseNoneReplyNumberFromNumbersFromContactGroup();
	}

	// The period date picker reports to the period dialog, not to the frame. That dialog is looked
	// up by SmsReplyReplyDateTimePeriodDialogFragment.TAG, so it has to be still showing under
	// that tag. isBegin selects whether the start or the end of the period is being set. year,
	// monthOfYear and dayOfMonth are passed on as received.
	@Override
	public void onReplyDateTimePeriodDatePickerDialogPositiveClick(
			boolean isBegin, int year, int monthOfYear, int dayOfMonth) {
        SmsReplyReplyDateTimePeriodDialogFragment smsReplyReplyDateTimePeriodDialogFragment = (SmsReplyReplyDateTimePeriodDialogFragment) getFragmentManager()
                .findFragmentByTag(SmsReplyReplyDateTimePeriodDialogFragment.TAG);
        smsReplyReplyDateTimePeriodDialogFragment.handlePeriodDatePickerSelection(isBegin, year, monthOfYear, dayOfMonth);
	}

	@Override
	public void onReplyDateTimePeriodDatePickerDialogNegativeClick() {
	}

	// The repeat dialog is found by its tag and given the picked hour and minute. isBegin tells it
	// whether the start or the end time was picked.
	@Override
	public void onReplyDateTimeRepeatTimePickerDialogPositiveClick(
			boolean isBegin, int hourOfDay, int minute) {
        SmsReplyReplyDateTimeRepeatDialogFragment smsReplyReplyDateTimeRepeatDialogFragment = (SmsReplyReplyDateTimeRepeatDialogFragment) getFragmentManager()
                .findFragmentByTag(SmsReplyReplyDateTimeRepeatDialogFragment.TAG);
        smsReplyReplyDateTimeRepeatDialogFragment.handleTimePickerSelection(isBegin, hourOfDay, minute);
	}

	@Override
	public void onReplyDateTimeRepeatTimePickerDialogNegativeClick() {
	}

	// Same pattern as the date picker: the period dialog is found by tag and updates its start or
	// end time through handlePeriodTimePickerSelection.
	@Override
	public void onReplyDateTimePeriodTimePickerDialogPositiveClick(
			boolean isBegin, int hourOfDay, int minute) {
        SmsReplyReplyDateTimePeriodDialogFragment smsReplyReplyDateTimePeriodDialogFragment = (SmsReplyReplyDateTimePeriodDialogFragment) getFragmentManager()
                .findFragmentByTag(SmsReplyReplyDateTimePeriodDialogFragment.TAG);
        smsReplyReplyDateTimePeriodDialogFragment.handlePeriodTimePickerSelection(isBegin, hourOfDay, minute);
	}

	// Branches on the marker the keyword dialog was opened with: 129 for response numbers, 131 for
	// none-reply numbers. Any other value is ignored. Within a branch, onAdding picks between
	// adding with the given keyword and updating. The update handlers take no argument, so keyword
	// is not used on that path.
	@Override
	public void onSmsReplyAddEditMatchSmsKeywordDialogFragmentPositiveClick(
			int matchSmsKeywordFor, String keyword, boolean onAdding) {
		if (matchSmsKeywordFor == 129) {
		    SmsReplyResponseNumberFromListFragment smsReplyResponseNumberFromListFragment = (SmsReplyResponseNumberFromListFragment) getFragmentManager()
		            .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
			if (onAdding) {
				smsReplyResponseNumberFromListFragment.handleAddChooseFromMatchMessageWithKeywords(keyword);
			} else {
				smsReplyResponseNumberFromListFragment.handleUpdateChooseFromMatchMessageWithKeywords();
			}
		} else if (matchSmsKeywordFor == 131) {
		    SmsReplyNoneReplyNumberFromListFragment smsReplyNoneReplyNumberFromListFragment = (SmsReplyNoneReplyNumberFromListFragment) getFragmentManager()
		            .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
			if (onAdding) {
				smsReplyNoneReplyNumberFromListFragment.handleAddChooseFromMatchMessageWithKeywords(keyword);
			} else {
				smsReplyNoneReplyNumberFromListFragment.handleUpdateChooseFromMatchMessageWithKeywords();
			}			
		}
	}

	@Override
	public void onSmsReplyAddEditMatchSmsKeywordDialogFragmentNegativeClick() {
	}

	// delayTime is a long passed on unchanged; its unit is whatever handleChooseDelayTimeForSms
	// expects.
	@Override
	public void onSmsReplyDelayTimeDialogForSmsPositiveClick(long delayTime) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.handleChooseDelayTimeForSms(delayTime);
	}

	@Override
	public void onSmsReplyDelayTimeDialogForSmsNegativeClick() {
	}

	// The missed-call delay has its own dialog and listener, separate from the SMS delay, and a
	// separate fragment handler.
	@Override
	public void onSmsReplyDelayTimeDialogForMissedPositiveClick(long delayTime) {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.handleChooseDelayTimeForMissedCall(delayTime);
	}

	@Override
	public void onSmsReplyDelayTimeDialogForMissedNegativeClick() {
	}

	// Choosing always-reply goes straight to the main fragment. No count is involved.
	@Override
	public void onSmsReplyTimesModeDialogFragmentAlwaysClick() {
        SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
        smsReplyAddEditFragment.handleChooseReplyTimesAlwaysReply();
	}

	// This callback only reports that limited-times was chosen. The count arrives through
	// onSmsReplyReplyTimesModeLimitedTimesDialogPositiveClick.
	@Override
	public void onSmsReplyTimesModeDialogFragmentLimitedTimesClick() {
		SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
		smsReplyAddEditFragment.handleChooseReplyTimesLimitedTimes();
	}

	// Hands the count from the limited-times dialog to the main fragment as the int it arrives
	// with; this method does no range check.
	@Override
	public void onSmsReplyReplyTimesModeLimitedTimesDialogPositiveClick(int number) {
		SmsReplyAddEditFragment smsReplyAddEditFragment = (SmsReplyAddEditFragment) getFragmentManager()
		                .findFragmentById(R.id.sms_reply_add_edit_main_content_frame);
		smsReplyAddEditFragment.handleChooseTimesOnReplyTimesLimitedTimesDialog(number);
	}

	@Override
	public void onSmsReplyReplyTimesModeLimitedTimesDialogNegativeClick() {
	}

}
