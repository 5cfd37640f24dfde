/*
 * Lets the user edit one auto-reply rule, an SmsReply, and save it, either a stored rule picked by
 * id or a new one filled with defaults. onActivityCreated starts LoadSmsReplyAsyncTask, which
 * reads or builds the rule, keeps it in the smsReply field and then fills every widget from it.
 * Widget listeners write each change back into that same object, and the public handle and update
 * methods take chosen values, store them in the rule and redraw the matching summary line. Number
 * lists open as full-screen list fragments on the back stack, while other choices open dialogs.
 * insertOrUpdateSmsReply hands the rule to SmsReplyService, and onSaveInstanceState keeps it
 * across screen recreation.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyEditMessageDialogFragment.MessageFor;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyReplyDateTimeDialogFragment.ReplyDateTimeType;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyTimesMode;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyTimesModeAlways;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyTimesModeLimitedTimes;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFrom;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbers;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersNotInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromChooseFromMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract.SmsReplies;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.sms.reply.util.DateTimeUtil;

public class SmsReplyAddEditFragment extends Fragment {

	public static final String TAG                      = SmsReplyAddEditFragment.class.getName();
	/**
	 * Argument key for the rule id as a long. onActivityCreated reads it with getLong, so a
	 * missing entry reads as 0, and an id of 0 makes the load task build a new rule instead of
	 * reading one.
	 */
	public static final String ARGUMENTS_SMS_REPLY_ID   = "smsReplyId";
	/**
	 * Bundle key under which the whole rule, unsaved edits included, is written in
	 * onSaveInstanceState and read back in onCreate.
	 */
	private static final String STATE_SMS_REPLY         = "smsReply";
	
	private static final String LOG_TAG = SmsReplyAddEditFragment.class.getName();

	/**
	 * The single editable copy of the rule. It is null until the load task assigns it or onCreate
	 * restores it, and widget listeners skip their writes until then.
	 */
	private SmsReply smsReply;
	/**
	 * Created in onCreate from the activity and used to read a rule in the load task and to store
	 * it in insertOrUpdateSmsReply; onDestroy sets it to null.
	 */
	private SmsReplyService smsReplyService;
	
	/**
	 * Runs before onActivityCreated, so a rule restored here is already set when the load task
	 * checks for one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag the framework would not call onCreateOptionsMenu or
		// onOptionsItemSelected for this fragment, and neither the done nor the discard item would
		// work.
		setHasOptionsMenu(true);
		
		// A recreated screen, for example after rotation, goes on with the rule as it was edited.
		if (savedInstanceState != null) {
			smsReply = (SmsReply) savedInstanceState.getSerializable(STATE_SMS_REPLY);
		}
		// A new service is built on each onCreate, bound to the current activity.
		smsReplyService = new SmsReplyService(getActivity());
	}
	
	/**
	 * If the load task has not set the rule yet, null is saved, and the recreated fragment then
	 * loads again from the id argument.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(STATE_SMS_REPLY, smsReply);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The action bar is turned into a done button: the accept icon as logo and the done string
		// as title, with home shown, so a tap on it arrives as android.R.id.home in
		// onOptionsItemSelected.
		getActivity().setTitle(getString(R.string.sms_reply_add_edit_menu_title));
		getActivity().getActionBar().setLogo(R.drawable.ic_action_accept);
		getActivity().getActionBar().setTitle(getString(R.string.done));
		getActivity().getActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);

		// getArguments must not be null here, since it is dereferenced at once.
		long smsReplyId = getArguments().getLong(ARGUMENTS_SMS_REPLY_ID);
		// The task runs every time onActivityCreated runs, also after a list fragment is popped
		// off the back stack; because it reuses a non-null smsReply, that run only redraws the
		// widgets from the edited copy.
		new LoadSmsReplyAsyncTask().execute(smsReplyId);
	}
	
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Adds the discard item handled in onOptionsItemSelected.
		inflater.inflate(R.menu.sms_reply_add_edit_actions, menu);
	}
	
	/**
	 * All widgets here get listeners only; their values are filled later by the load task's
	 * onPostExecute.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Inflation and wiring happen only when getView() returns null; otherwise the view already
		// held is returned as it is.
		View rootView = getView();
		if (getView() == null) {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			rootView = inflater.inflate(R.layout.sms_reply_add_edit, container, false);

			// REGION Start: configure response to missed call
			final RelativeLayout responseToMissedCallRelativeLayoutPanel = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditMessageResponseToMissedCallRelativeLayoutPanel);
			final CheckBox responseToMissedCallCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditResponseToMissedCallCheckBox);
			// A tap anywhere on the row calls performClick on the checkbox, which toggles it and
			// fires its checked-change listener, so the whole row works as the switch.
			responseToMissedCallRelativeLayoutPanel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					responseToMissedCallCheckBox.performClick();
				}
			});
			// The checkbox forwards its own touches to the row and consumes them by returning
			// true, so the checkbox never toggles on its own; a tap on it toggles once, through
			// the row's click, instead of twice.
			responseToMissedCallCheckBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					responseToMissedCallRelativeLayoutPanel.onTouchEvent(event);
					return true;
				}
			});
			// The write is skipped until the load task has set smsReply; the setChecked calls in
			// onPostExecute come after that assignment, so they also pass through here and write
			// the loaded value back unchanged.
			responseToMissedCallCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (smsReply != null) {
						smsReply.setShouldResponseToMissedCall(isChecked);
					}
				}
			});
			// REGION End: configure response to missed call
			
			// REGION Start: configure sms reply title 
			EditText titleEditText = (EditText) rootView.findViewById(R.id.smsReplyAddEditTitleEditText);
			// Each edit of the title text is copied into the rule; the setText in onPostExecute
			// triggers this too.
			titleEditText.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					if (smsReply != null) {
						// The whole current text is stored, line breaks included;
						// insertOrUpdateSmsReply strips CRLF pairs only for its toast text.
						smsReply.setTitle(s.toString());
					}
				}
			});
			// REGION End: configure sms reply title 
			
			// REGION Start: configure response to sms
			final RelativeLayout responseToSmsRelativeLayoutPanel = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditMessageResponseToSmsRelativeLayoutPanel);
			final CheckBox responseToSmsCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditResponseToSmsCheckBox);
			// Same row-as-switch wiring as the missed-call row: row click toggles, checkbox
			// touches go to the row.
			responseToSmsRelativeLayoutPanel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					responseToSmsCheckBox.performClick();
				}
			});
			responseToSmsCheckBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					responseToSmsRelativeLayoutPanel.onTouchEvent(event);
					return true;
				}
			});
			// Stores whether SMS messages get a reply, only once the rule is loaded.
			responseToSmsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (smsReply != null) {
						smsReply.setShouldResponseToSms(isChecked);
					}
				}
			});
			// REGION End: configure response to sms
			
			// REGION Start: configure sms reply date time mode
			// Configure reply time panel
			RelativeLayout responseDurationSettingRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditResponseDurationSettingRelativeLayout);
	        // The dialog gets an empty argument Bundle; the rule itself is not passed to it here,
	        // and the chosen type is applied by handleReplyDateTimeType and
	        // handleReplyDateTimeMode.
	        responseDurationSettingRelativeLayout.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					SmsReplyReplyDateTimeDialogFragment smsReplyReplyDateTimeDialogFragment = new SmsReplyReplyDateTimeDialogFragment();
					Bundle bundle = new Bundle();
					
					smsReplyReplyDateTimeDialogFragment.setArguments(bundle);
					// The dialog is shown with its own TAG so it can be found in the fragment
					// manager.
					smsReplyReplyDateTimeDialogFragment.show(getFragmentManager(), SmsReplyReplyDateTimeDialogFragment.TAG);
				}
			});
	        // REGION End: configure sms reply date time mode
	        
	        // REGION Start: configure sms reply reply times mode
	        RelativeLayout replyTimesRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditReplyTimesRelativeLayout);
	        // Opens the reply-times dialog, also with empty arguments; the Always and LimitedTimes
	        // choices are applied by the handleChooseReplyTimes methods below.
	        replyTimesRelativeLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SmsReplyReplyTimesModeDialogFragment smsReplyReplyTimesModeDialogFragment = new SmsReplyReplyTimesModeDialogFragment();
            		Bundle bundle = new Bundle();
            		
            		smsReplyReplyTimesModeDialogFragment.setArguments(bundle);
            		smsReplyReplyTimesModeDialogFragment.show(getFragmentManager(), SmsReplyReplyTimesModeDialogFragment.TAG);
				}
			});
	        // REGION End: configure sms reply reply times mode
	        
	        // REGION Start: configure sms silent mode
	        final RelativeLayout silentModeRelativeLayoutPanel = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditSilentModeRelativeLayout);
			final CheckBox silentModeCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditSilentModeCheckBox);
			// Same row-as-switch wiring for the silent ringer option.
			silentModeRelativeLayoutPanel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					silentModeCheckBox.performClick();
				}
			});
			silentModeCheckBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					silentModeRelativeLayoutPanel.onTouchEvent(event);
					return true;
				}
			});
			// Stores the silent ringer flag on the rule once it is loaded.
			silentModeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (smsReply != null) {
						smsReply.setEnableRingerModeSilent(isChecked);
					}
				}
			});
			// REGION End: configure sms silent mode
			
			// REGION Start: configure sms message
	        // select use different message or not
			final RelativeLayout useDifferentMessageRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditUseDifferentMessageRelativeLayout);
			// This checkbox decides which message rows are visible: the single combined row, or
			// the separate missed-call and SMS rows.
			final CheckBox useDifferentMessageCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditUseDifferentMessageCheckBox);
			final RelativeLayout allMessageRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditAllMessageRelativeLayout);
			final RelativeLayout messageMissedCallRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditMessageMissedCallRelativeLayout);
			final RelativeLayout messageSmsRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditMessageSmsRelativeLayout);
			useDifferentMessageRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					useDifferentMessageCheckBox.performClick();
				}
			});
			useDifferentMessageCheckBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					useDifferentMessageRelativeLayout.onTouchEvent(event);
					return true;
				}
			});
			// The visibility is switched even while smsReply is still null, so the rows always
			// match the checkbox.
			useDifferentMessageCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (smsReply != null) {
						smsReply.setMissedCallAndSmsUsedDifferentMessages(isChecked);
					}
					
					// show and hide messages according to select user different messages or not
					if (isChecked) {
						// Checked: the combined row is hidden and the two separate rows are shown.
						allMessageRelativeLayout.setVisibility(View.GONE);
						messageMissedCallRelativeLayout.setVisibility(View.VISIBLE);
						messageSmsRelativeLayout.setVisibility(View.VISIBLE);
					}
					else {
						// Unchecked: only the combined row is shown.
						allMessageRelativeLayout.setVisibility(View.VISIBLE);
						messageMissedCallRelativeLayout.setVisibility(View.GONE);
						messageSmsRelativeLayout.setVisibility(View.GONE);
					}
				}
			});
			// configure message
			allMessageRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The combined row edits the phone message, the same field the missed-call row
					// edits, and updateMessage keeps both summaries in step.
					SmsReplyEditMessageDialogFragment smsReplyEditMessageDialogFragment = new SmsReplyEditMessageDialogFragment();
					Bundle bundle = new Bundle();
					// smsReply is dereferenced without a check; these rows sit in the content
					// panel, which onPreExecute hides and onPostExecute shows only after smsReply
					// is set.
					bundle.putString("message", smsReply.getPhoneMessage());
					bundle.putSerializable("messageFor", MessageFor.ALL);
					
					smsReplyEditMessageDialogFragment.setArguments(bundle);
					// All three message dialogs share this tag string.
					smsReplyEditMessageDialogFragment.show(getFragmentManager(), "SmsReplyEditMessageDialogFragmentTag");
				}
			});
			messageSmsRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SmsReplyEditMessageDialogFragment smsReplyEditMessageDialogFragment = new SmsReplyEditMessageDialogFragment();
					Bundle bundle = new Bundle();
					// The SMS row is the only one that edits the separate SMS message field.
					bundle.putString("message", smsReply.getSmsMessage());
					bundle.putSerializable("messageFor", MessageFor.SMS);
					
					smsReplyEditMessageDialogFragment.setArguments(bundle);
					smsReplyEditMessageDialogFragment.show(getFragmentManager(), "SmsReplyEditMessageDialogFragmentTag");
				}
			});
			messageMissedCallRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SmsReplyEditMessageDialogFragment smsReplyEditMessageDialogFragment = new SmsReplyEditMessageDialogFragment();
					Bundle bundle = new Bundle();
					// The missed-call row opens the dialog on the phone message, the same text the
					// combined row shows.
					bundle.putString("message", smsReply.getPhoneMessage());
					bundle.putSerializable("messageFor", MessageFor.MISSED_CALL);
					
					smsReplyEditMessageDialogFragment.setArguments(bundle);
					smsReplyEditMessageDialogFragment.show(getFragmentManager(), "SmsReplyEditMessageDialogFragmentTag");
				}
			});
			// REGION End: configure sms message
			
			// REGION Start: configure sms reply number from panel, which sender should send the missed call or sms to replier
			RelativeLayout numberFromRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditNumberFromRelativeLayout);
			numberFromRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the list of numbers that get a reply as a full-screen fragment in
					// place of this one.
					Fragment newFragment = new SmsReplyResponseNumberFromListFragment();
					// The transaction uses the activity's fragment manager, and the list fragment
					// replaces the content frame that holds this fragment.
					FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
					
					// Apply the custom animations
					transaction.setCustomAnimations(
						R.animator.right_slide_enter_object_animator,
						R.animator.right_slide_exist_object_animator,
						R.animator.left_slide_enter_object_animator,
						R.animator.left_slide_exist_object_animator);
					
					// pass data which will be handled in fragment
					Bundle bundle = new Bundle();
					// The rule's own list object is put in the Bundle; the cast needs that object
					// to be Serializable, as the ArrayList built for a new rule is.
					bundle.putSerializable("responseNumberList", (Serializable) smsReply.getResponseNumberFroms());
					newFragment.setArguments(bundle);
					
					// Replace whatever is in the fragment_container view with this fragment,
					// and add the transaction to the back stack
					transaction.replace(R.id.sms_reply_add_edit_main_content_frame, newFragment);
					// With the back stack entry, Back brings this fragment back and
					// onActivityCreated runs again, which redraws the summaries from smsReply.
					transaction.addToBackStack(null);

					// Commit the transaction
					transaction.commit();
				}
			});
			// REGION End  : configure sms reply number from panel, which sender should send the missed call or sms to replier
			
			// REGION Start: configure sms reply reply to specified number
			final RelativeLayout responseToSpecificNumberRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditResponseToSpecificNumbersRelativeLayout);
			responseToSpecificNumberRelativeLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the list of specific numbers to reply to, in the same way as the
					// numbers list above.
					Fragment newFragment = new SmsReplyReplyToSpecificNumberFromListFragment();
					FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
					
					// Apply the custom animations
					transaction.setCustomAnimations(
						R.animator.right_slide_enter_object_animator,
						R.animator.right_slide_exist_object_animator,
						R.animator.left_slide_enter_object_animator,
						R.animator.left_slide_exist_object_animator);
					
					// pass data which will be handled in fragment
					Bundle bundle = new Bundle();
					// Passes the rule's specific-number list under its own key, with the same
					// Serializable cast as the other lists.
					bundle.putSerializable("replyToSpecificNumberList", (Serializable) smsReply.getReplyToSpecificNumbers());
					newFragment.setArguments(bundle);
					
					// Replace whatever is in the fragment_container view with this fragment,
					// and add the transaction to the back stack
					transaction.replace(R.id.sms_reply_add_edit_main_content_frame, newFragment);
					transaction.addToBackStack(null);

					// Commit the transaction
					transaction.commit();
				}
			});
			// configure reply mode selection
			final CheckBox replyToSpecificNumberCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditReplyToSpecificNumberCheckBox);
			// This row and its checkbox switch the reply mode; the specific-number row opened
			// above is only visible while it is checked.
			final RelativeLayout replyModeSettingRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditReplyModeSettingRelativeLayout);
			replyModeSettingRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					replyToSpecificNumberCheckBox.performClick();
				}
			});
			replyToSpecificNumberCheckBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					replyModeSettingRelativeLayout.onTouchEvent(event);
					return true;
				}
			});
			
			// The checkbox maps to exactly two reply mode values, so any other stored mode is
			// replaced by one of them as soon as the box changes state.
			replyToSpecificNumberCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (smsReply != null) {
						// reply mode: specific numbers when checked, all numbers otherwise
						smsReply.setReplyMode(isChecked ? SmsReply.REPLY_MODE_VALUE_REPLY_TO_SPECIFIC_NUMBERS : SmsReply.REPLY_MODE_VALUE_REPLY_DIRECTLY);
					}
					
					// hide or show responseToSpecificNumberRelativeLayout in runtime
					if (isChecked) {
						// Shows the specific-number row whenever the box is checked, even before
						// the rule is loaded.
						responseToSpecificNumberRelativeLayout.setVisibility(View.VISIBLE);
					}
					else {
						responseToSpecificNumberRelativeLayout.setVisibility(View.GONE);
					}
				}
			});
			// REGION End: configure sms reply reply to specified number
			
			// REGION Start: configure sms reply none reply number list
			RelativeLayout noneReplyListRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditNoneReplyListRelativeLayout);
			noneReplyListRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the list of numbers that get no reply, wired like the other two lists.
					Fragment newFragment = new SmsReplyNoneReplyNumberFromListFragment();
					FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
					
					// Apply the custom animations
					transaction.setCustomAnimations(
						R.animator.right_slide_enter_object_animator,
						R.animator.right_slide_exist_object_animator,
						R.animator.left_slide_enter_object_animator,
						R.animator.left_slide_exist_object_animator);
					
					// pass data which will be handled in fragment
					Bundle bundle = new Bundle();
					// Passes the no-reply list under its own key, with the same Serializable cast.
					bundle.putSerializable("noneReplyNumberList", (Serializable) smsReply.getNoneReplyNumbers());
					newFragment.setArguments(bundle);
					
					// Replace whatever is in the fragment_container view with this fragment,
					// and add the transaction to the back stack
					transaction.replace(R.id.sms_reply_add_edit_main_content_frame, newFragment);
					transaction.addToBackStack(null);

					// Commit the transaction
					transaction.commit();
				}
			});
			// REGION End: configure sms reply none reply number list
			
			// REGION Start: configure sms delay response
			// configure delay response for missed call
			final RelativeLayout enableDelayResponseForMissedCallRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditEnableDelayResponseToMissedCallRelativeLayout);
			final CheckBox enableDelayResponseForMissedCallCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditEnableDelayResponseToMissedCallCheckBox);
			final RelativeLayout delayTimeForMissedCallRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditDelayTimeForMissedCallRelativeLayout);
			// Same row-as-switch wiring; the delay-time row below is only visible while this
			// option is checked.
			enableDelayResponseForMissedCallRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					enableDelayResponseForMissedCallCheckBox.performClick();
				}
			});
			enableDelayResponseForMissedCallCheckBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					enableDelayResponseForMissedCallRelativeLayout.onTouchEvent(event);
					return true;
				}
			});
			// Stores the missed-call delay flag on the rule once it is loaded and shows or hides
			// the delay-time row.
			enableDelayResponseForMissedCallCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (smsReply != null) {
						smsReply.setEnableNotResponseToRespondedMissedCall(isChecked);
					}
					
					// show or hide delay response for missed call time relative layout
					if (isChecked) {
						delayTimeForMissedCallRelativeLayout.setVisibility(View.VISIBLE);
					}
					else {
						delayTimeForMissedCallRelativeLayout.setVisibility(View.GONE);
					}
				}
			});
			// Opens the delay picker for missed calls, seeded with the delay now held in the rule.
			delayTimeForMissedCallRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SmsReplyDelayTimeForMissedCallDialogFragment smsReplyDelayTimeDialogFragment = new SmsReplyDelayTimeForMissedCallDialogFragment();
					Bundle bundle = new Bundle();
					// A null delay is passed as THIRTY_SECONDS_IN_MILLISECONDS; onPostExecute has
					// already set a null delay to ONE_MINUTE_IN_MILLISECONDS by the time this row
					// can be tapped.
					bundle.putLong("arguments_delay_time", smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == null ? SmsReplyDelayTimeForMissedCallDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS : smsReply.getDelayTimeForNotResponseToRespondedMissedCall());

					smsReplyDelayTimeDialogFragment.setArguments(bundle);
					smsReplyDelayTimeDialogFragment.show(getFragmentManager(), SmsReplyDelayTimeForMissedCallDialogFragment.TAG);
				}
			});
			
			// configure delay response for sms
			final RelativeLayout enableDelayResponseForSmsRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditEnableDelayResponseRelativeLayout);
			final CheckBox enableDelayResponseForSmsCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditEnableDelayResponseCheckBox);
			final RelativeLayout delayTimeForSmsRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditDelayTimeRelativeLayout);
			// Same row-as-switch wiring for the SMS delay option, which controls the SMS
			// delay-time row.
			enableDelayResponseForSmsRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					enableDelayResponseForSmsCheckBox.performClick();
				}
			});
			enableDelayResponseForSmsCheckBox.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					enableDelayResponseForSmsRelativeLayout.onTouchEvent(event);
					return true;
				}
			});
			// Stores the SMS delay flag on the rule once it is loaded and shows or hides the
			// delay-time row.
			enableDelayResponseForSmsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (smsReply != null) {
						smsReply.setEnableNotResponseToReadMessage(isChecked);
					}
					
					// show or hide delay response for sms time relative layout
					if (isChecked) {
						delayTimeForSmsRelativeLayout.setVisibility(View.VISIBLE);
					}
					else {
						delayTimeForSmsRelativeLayout.setVisibility(View.GONE);
					}
				}
			});
			// Opens the delay picker for SMS messages, seeded with the rule's SMS delay.
			delayTimeForSmsRelativeLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SmsReplyDelayTimeForSmsDialogFragment smsReplyDelayTimeDialogFragment = new SmsReplyDelayTimeForSmsDialogFragment();
					Bundle bundle = new Bundle();
					// A null SMS delay falls back to THIRTY_SECONDS_IN_MILLISECONDS, the same
					// value onPostExecute sets when it finds none.
					bundle.putLong("arguments_delay_time", smsReply.getDelayTimeForNotResponseToReadMessage() == null ? SmsReplyDelayTimeForSmsDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS : smsReply.getDelayTimeForNotResponseToReadMessage());

					smsReplyDelayTimeDialogFragment.setArguments(bundle);
					smsReplyDelayTimeDialogFragment.show(getFragmentManager(), SmsReplyDelayTimeForSmsDialogFragment.TAG);
				}
			});
			// REGION End: configure sms delay response
		}

		// This is either the newly inflated layout or the view the fragment already had.
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * The rule and service are released with the fragment; a new instance starts from saved state
	 * or loads again.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		smsReply = null;
		smsReplyService = null;
	}

	/**
	 * Returns true for the two items handled here and leaves all other items to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			// navigate to home
			case android.R.id.home:
				// Home, shown as done, behaves exactly like the Back key of the activity.
				getActivity().onBackPressed();
				break;
			// discard change
			case R.id.menu_sms_reply_add_edit_discard:
				// Discard finishes the activity directly; nothing in this fragment calls
				// insertOrUpdateSmsReply on this path.
				getActivity().finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}
	
	/**
	 * Update the correspond phone message of the specified action type
	 * 
	 * @param updateFor which message to update, can't be null
	 * @param newMessage new phone message value
	 */
	public void updateMessage(MessageFor updateFor, String newMessage) {
		// ALL and MISSED_CALL both write the phone message, and both of its summaries are
		// refreshed, so the combined and missed-call rows always show the same text; a null
		// updateFor matches no branch and changes nothing.
		if (MessageFor.ALL.equals(updateFor) || MessageFor.MISSED_CALL.equals(updateFor)) {
			// smsReply must already be loaded, since it is dereferenced without a check.
			smsReply.setPhoneMessage(newMessage);
			
			// update the display content
			((TextView) getActivity().findViewById(R.id.smsReplyAddEditAllMessageSummaryTextView)).setText(smsReply.getPhoneMessage());
			((TextView) getActivity().findViewById(R.id.smsReplyAddEditMessageMissedCallMessageSummaryTextView)).setText(smsReply.getPhoneMessage());
		}
		else if (MessageFor.SMS.equals(updateFor)) {
			// SMS writes only the separate SMS message and refreshes only its summary.
			smsReply.setSmsMessage(newMessage);
			
			// update the display content
			((TextView) getActivity().findViewById(R.id.smsReplyAddEditMessageSmsMessageSummaryTextView)).setText(smsReply.getSmsMessage());
		}
	}
	
	/**
	 * Handle the reply date time type selected event. Change the UI on the page
	 * according to the selected mode.
	 * 
	 * @param replyDateTimeType can't be null
	 */
	public void handleReplyDateTimeType(ReplyDateTimeType replyDateTimeType) {
		// expose fragment for once
		if (ReplyDateTimeType.ALWAYS.equals(replyDateTimeType)) {
			// Each of the four types passes the rule object under its own Bundle key; a type not
			// matched by any branch does nothing.
			SmsReplyReplyDateTimeAlwaysFragment replyReplyDateTimeAlwaysFragment = new SmsReplyReplyDateTimeAlwaysFragment();
			Bundle bundle = new Bundle();
			// The rule is handed over as it is so the headless fragment can work on its date time
			// fields.
			bundle.putSerializable("replyDateTimeAlways", smsReply);
			replyReplyDateTimeAlwaysFragment.setArguments(bundle);
			FragmentManager fragmentManager = getFragmentManager();
			// ALWAYS needs no dialog. A headless fragment is added with no container, and
			// handleReplyDateTimeMode removes it once REPLY_DATE_TIME_MODE_ALWAYS_TYPE is reported.
			fragmentManager.beginTransaction().add(replyReplyDateTimeAlwaysFragment, SmsReplyReplyDateTimeAlwaysFragment.TAG).commit();
		}
		else if (ReplyDateTimeType.EXPIRED_AFTER.equals(replyDateTimeType)) {
			// Expired-after, period and repeat each open a dialog that gets the rule, shown under
			// that dialog's TAG.
			SmsReplyReplyDateTimeExpiredAfterDialogFragment smsReplyReplyDateTimeExpiredAfterDialogFragment = new SmsReplyReplyDateTimeExpiredAfterDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("replyDateTimeExpiredAfter", smsReply);
			smsReplyReplyDateTimeExpiredAfterDialogFragment.setArguments(bundle);
			smsReplyReplyDateTimeExpiredAfterDialogFragment.show(getFragmentManager(), SmsReplyReplyDateTimeExpiredAfterDialogFragment.TAG);
		}
		else if (ReplyDateTimeType.PERIOD.equals(replyDateTimeType)) {
			// Period shows its dialog with the rule under the replyDateTimePeriod key.
			SmsReplyReplyDateTimePeriodDialogFragment smsReplyReplyDateTimePeriodDialogFragment = new SmsReplyReplyDateTimePeriodDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("replyDateTimePeriod", smsReply);
			smsReplyReplyDateTimePeriodDialogFragment.setArguments(bundle);
			smsReplyReplyDateTimePeriodDialogFragment.show(getFragmentManager(), SmsReplyReplyDateTimePeriodDialogFragment.TAG);
		}
		else if (ReplyDateTimeType.REPEAT.equals(replyDateTimeType)) {
			// Repeat shows its dialog with the rule under the replyDateTimeRepeat key.
			SmsReplyReplyDateTimeRepeatDialogFragment smsReplyReplyDateTimeRepeatDialogFragment = new SmsReplyReplyDateTimeRepeatDialogFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("replyDateTimeRepeat", smsReply);
			smsReplyReplyDateTimeRepeatDialogFragment.setArguments(bundle);
			smsReplyReplyDateTimeRepeatDialogFragment.show(getFragmentManager(), SmsReplyReplyDateTimeRepeatDialogFragment.TAG);
		}
	}
	
	/**
	 * Handle the reply date time mode selected event. Change the summary
	 * content according to the selected mode and data.
	 * 
	 * @param smsReply can't be null
	 */
	public void handleReplyDateTimeMode(SmsReply smsReply) {
		// The parameter shadows the field: this method reads and writes only the rule it is given,
		// not this.smsReply, and looks up the summary through the activity's view tree.
		TextView responseDurationSettingSummaryTextView = ((TextView) getActivity().findViewById(R.id.smsReplyAddEditResponseDurationSettingSummaryTextView));
		
		// mode types: always, expired after, period, repeat
		if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE) {
			// Each branch sets the type it has just matched, so the rule's type stays as it was;
			// only the summary text changes.
			smsReply.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE);
			responseDurationSettingSummaryTextView.setText(R.string.sms_reply_add_edit_date_time_summary_always);
			
			// remove fragment
			FragmentManager fragmentManager = getActivity().getFragmentManager();
			// findFragmentByTag must find the headless fragment added in handleReplyDateTimeType,
			// which is removed here once the always type is reported.
			fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag(SmsReplyReplyDateTimeAlwaysFragment.TAG)).commit();
		}
		else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE) {
			smsReply.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE);
			// parse millisecond value into string value
			long hours = smsReply.getExpiredAfterMilliSeconds() / 1000 / 60 / 60;
			// Milliseconds split into whole hours and the minutes left over: 5,400,000 ms gives
			// 5,400,000 / 1000 / 60 / 60 = 1 hour and 5,400,000 % 3,600,000 / 60,000 = 30 minutes,
			// shown as 01 and 30.
			long minutes =  smsReply.getExpiredAfterMilliSeconds() % ( 60 * 60 * 1000) / ( 60 * 1000);
			// Values below 10 get a leading zero as a String, while larger ones are passed as
			// longs; hours have no upper bound, so 25 hours shows as 25.
			responseDurationSettingSummaryTextView.setText(getString(R.string.sms_reply_add_edit_date_time_summary_expired_after, hours < 10 ? "0" + hours : hours, minutes < 10 ? "0" + minutes : minutes));
		}
		else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE) {
			smsReply.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE);
			// The period summary shows start and end as date and time, formatted by
			// android.text.format.DateFormat, which follows the device's locale and 12 or 24 hour
			// setting.
			responseDurationSettingSummaryTextView.setText(getString(
					R.string.sms_reply_add_edit_date_time_summary_period, 
					DateFormat.getDateFormat(getActivity()).format(smsReply.getPeriodStartDateTime()), 
					DateFormat.getTimeFormat(getActivity()).format(smsReply.getPeriodStartDateTime()), 
					DateFormat.getDateFormat(getActivity()).format(smsReply.getPeriodEndDateTime()), 
					DateFormat.getTimeFormat(getActivity()).format(smsReply.getPeriodEndDateTime())));
		}
		else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE) {
			smsReply.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE);
			
			StringBuilder stringBuilder = new StringBuilder();
			// As on the initial load, never takes precedence over everyday, and anything else
			// lists the enabled days.
			if (DateTimeUtil.isNeverRepeat(smsReply)) {
				stringBuilder.append(getString(R.string.never));
			}
			else if (DateTimeUtil.isAlwaysRepeat(smsReply)) {
				stringBuilder.append(getString(R.string.everyday));
			}
			else {
				// isAppend is false until the first day is written, so a comma goes only between
				// days: Monday, Wednesday and Friday give their three abbreviations separated by
				// two commas.
				boolean isAppend = false;
				String comma = getActivity().getString(R.string.comma);
				// Days are checked in a fixed order from Sunday to Saturday, and that order is the
				// order of the text.
				if (smsReply.isSundayEnable()) {
					if (!isAppend) isAppend = true;
					else stringBuilder.append(comma);
					stringBuilder.append(getActivity().getString(R.string.sunday_abbreviation));
				}
				if (smsReply.isMondayEnable()) {
					if (!isAppend) isAppend = true;
					else stringBuilder.append(comma);
					stringBuilder.append(getActivity().getString(R.string.monday_abbreviation));
				}
				if (smsReply.isTuesdayEnable()) {
					if (!isAppend) isAppend = true;
					else stringBuilder.append(comma);
					stringBuilder.append(getActivity().getString(R.string.tuesday_abbreviation));
				}
				if (smsReply.isWednesdayEnable()) {
					if (!isAppend) isAppend = true;
					else stringBuilder.append(comma);
					stringBuilder.append(getActivity().getString(R.string.wednesday_abbreviation));
				}
				if (smsReply.isThursdayEnable()) {
					if (!isAppend) isAppend = true;
					else stringBuilder.append(comma);
					stringBuilder.append(getActivity().getString(R.string.thursday_abbreviation));
				}
				if (smsReply.isFridayEnable()) {
					if (!isAppend) isAppend = true;
					else stringBuilder.append(comma);
					stringBuilder.append(getActivity().getString(R.string.friday_abbreviation));
				}
				if (smsReply.isSaturdayEnable()) {
					// Saturday comes last, so it only needs to add a comma if some day was written
					// before it and need not set the flag.
					if (isAppend) stringBuilder.append(comma);
					stringBuilder.append(getActivity().getString(R.string.saturday_abbreviation));
				}
			}
			
			// The repeat summary shows only the time of day of start and end, followed by the day
			// text built above.
			responseDurationSettingSummaryTextView.setText(getString(
					R.string.sms_reply_add_edit_date_time_summary_repeat, 
					DateFormat.getTimeFormat(getActivity()).format(smsReply.getRepeatStartTime()), 
					DateFormat.getTimeFormat(getActivity()).format(smsReply.getRepeatEndTime()),
					stringBuilder.toString()));
		}
	}
	
	/**
	 * Handle the SmsReplyDelayTimeForMissedCallDialogFragment have been shown. And the
	 * user selected delay time.
	 * 
	 * @param delayTime
	 */
	public void handleChooseDelayTimeForMissedCall(long delayTime) {
		// update smsreply and summary content
		smsReply.setDelayTimeForNotResponseToRespondedMissedCall(delayTime);
		// getView() must not be null, so this can only be called while the fragment's view exists.
		TextView delayTimeSummaryTextView = (TextView) getView().findViewById(R.id.smsReplyAddEditDelayTimeForMissedCallSummaryTextView);
		// The array must hold at least four entries, in the order that the index mapping below
		// expects.
		String[] delayTimeArray = getResources().getStringArray(R.array.sms_reply_add_edit_delay_reply_missed_call_delay_time_array);
		String delayTimeSummary;
		// Missed-call mapping: thirty seconds gives entry 0, five minutes entry 2, ten minutes
		// entry 3, and any other delay, one minute included, gives entry 1.
		if (smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == SmsReplyDelayTimeForMissedCallDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS) {
			delayTimeSummary = delayTimeArray[0];
		} else if (smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == SmsReplyDelayTimeForMissedCallDialogFragment.FIVE_MINUTES_IN_MILLISECONDS) {
			delayTimeSummary = delayTimeArray[2];
		} else if (smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == SmsReplyDelayTimeForMissedCallDialogFragment.TEN_MINUTES_IN_MILLISECONDS) {
			delayTimeSummary = delayTimeArray[3];
		} else {
			delayTimeSummary = delayTimeArray[1];
		}
		delayTimeSummaryTextView.setText(delayTimeSummary);
	}
	
	/**
	 * Handle the SmsReplyDelayTimeForSmsDialogFragment have been shown. And the
	 * user selected delay time.
	 * 
	 * @param delayTime
	 */
	public void handleChooseDelayTimeForSms(long delayTime) {
		// update smsreply and summary content
		smsReply.setDelayTimeForNotResponseToReadMessage(delayTime);
		// Like the missed-call handler, this reads the summary from this fragment's own view.
		TextView delayTimeSummaryTextView = (TextView) getView().findViewById(R.id.smsReplyAddEditDelayTimeSummaryTextView);
		String delayTimeSummary;
		String[] delayTimeArray = getResources().getStringArray(R.array.sms_reply_add_edit_delay_reply_sms_delay_time_array);
		// SMS mapping differs from the missed-call one: one minute gives entry 1, five minutes
		// entry 2, ten minutes entry 3, and any other delay, thirty seconds included, gives entry
		// 0.
		if (smsReply.getDelayTimeForNotResponseToReadMessage() == SmsReplyDelayTimeForSmsDialogFragment.ONE_MINUTE_IN_MILLISECONDS) {
			delayTimeSummary = delayTimeArray[1];
		} else if (smsReply.getDelayTimeForNotResponseToReadMessage() == SmsReplyDelayTimeForSmsDialogFragment.FIVE_MINUTES_IN_MILLISECONDS) {
			delayTimeSummary = delayTimeArray[2];
		} else if (smsReply.getDelayTimeForNotResponseToReadMessage() == SmsReplyDelayTimeForSmsDialogFragment.TEN_MINUTES_IN_MILLISECONDS) {
			delayTimeSummary = delayTimeArray[3];
		} else {
			delayTimeSummary = delayTimeArray[0];
		}
		delayTimeSummaryTextView.setText(delayTimeSummary);
	}
	
	
	/**
	 * When the user select the ReplyTimesModeAlways, activate it and
	 * deactivate the other reply times modes.
	 * 
	 * Call this method to refresh user choice.
	 */
	public void handleChooseReplyTimesAlwaysReply() {
		// Each ReplyTimesModeAlways entry is activated and every other mode is deactivated; if the
		// list held no Always entry, all modes would end up inactive.
		for (ReplyTimesMode replyTimesMode : smsReply.getReplyTimesModes()) {
			if (replyTimesMode instanceof ReplyTimesModeAlways) {
				replyTimesMode.setIsActivated(true);
			}
			else {
				replyTimesMode.setIsActivated(false);
			}
		}
		
		((TextView) getView().findViewById(R.id.smsReplyAddEditReplyTimesSummaryTextView)).setText(R.string.sms_reply_add_edit_reply_times_always_reply);
	}
	
	/**
	 * When the user select the ReplyTimesModeLimitedTimes, await for the user
	 * select the reply times on the SmsReplyReplyTimesModeLimitedTimesDialogFragment.
	 * 
	 * Call this method to get reply times on the SmsReplyReplyTimesModeLimitedTimesDialogFragment
	 * by user.
	 */
	public void handleChooseReplyTimesLimitedTimes() {
		// Only reads the current count to seed the dialog; the rule itself is not changed until
		// handleChooseTimesOnReplyTimesLimitedTimesDialog runs.
		int times = 0;
		// The loop does not stop at a match, so with several LimitedTimes entries the last one's
		// count is used, and with none times stays 0.
		for (ReplyTimesMode replyTimesMode : smsReply.getReplyTimesModes()) {
			if (replyTimesMode instanceof ReplyTimesModeLimitedTimes) {
				ReplyTimesModeLimitedTimes replyTimesModeLimitedTimes = (ReplyTimesModeLimitedTimes) replyTimesMode;
				times = replyTimesModeLimitedTimes.getTimes();
			}
		}
		// A count below the dialog's MIN_TIMES is replaced by 5 before it is offered, for example
		// the 0 left when no LimitedTimes entry exists, if MIN_TIMES is above 0.
		if (times < SmsReplyReplyTimesModeLimitedTimesDialogFragment.MIN_TIMES) times = 5;
		
		SmsReplyReplyTimesModeLimitedTimesDialogFragment smsReplyReplyTimesModeLimitedTimesDialogFragment = new SmsReplyReplyTimesModeLimitedTimesDialogFragment();
		Bundle bundle = new Bundle();
		// The dialog receives the count under the arguments_reply_times_mode_limited_times key and
		// is shown under its own TAG.
		bundle.putInt("arguments_reply_times_mode_limited_times", times);
		
		smsReplyReplyTimesModeLimitedTimesDialogFragment.setArguments(bundle);
		smsReplyReplyTimesModeLimitedTimesDialogFragment.show(getFragmentManager(), SmsReplyReplyTimesModeLimitedTimesDialogFragment.TAG);
	}
	
	/**
	 * Call this method to handle the reply times from SmsReplyReplyTimesModeLimitedTimesDialogFragment.
	 * And update summary content and {@link ReplyTimesModeLimitedTimes}.
	 * 
	 * @param times
	 */
	public void handleChooseTimesOnReplyTimesLimitedTimesDialog(int times) {
		// set default times to 5 if user has't selected a valid times
		if (times < SmsReplyReplyTimesModeLimitedTimesDialogFragment.MIN_TIMES) times = 5;
		// Every LimitedTimes entry gets the count and is activated, and every other mode is
		// deactivated, so exactly the limited mode ends up active when the rule holds one of it.
		for (ReplyTimesMode replyTimesMode : smsReply.getReplyTimesModes()) {
			if (replyTimesMode instanceof ReplyTimesModeLimitedTimes) {
				ReplyTimesModeLimitedTimes replyTimesModeLimitedTimes = (ReplyTimesModeLimitedTimes) replyTimesMode;
				replyTimesModeLimitedTimes.setTimes(times);
				replyTimesModeLimitedTimes.setIsActivated(true);
			}
			else {
				replyTimesMode.setIsActivated(false);
			}
		}
		
		TextView smsReplyAddEditReplyTimesSummaryTextView = ((TextView) getView().findViewById(R.id.smsReplyAddEditReplyTimesSummaryTextView));
		// getQuantityString picks the plural form by times and also passes times as the format
		// argument, so 3 gives the plural form with the number 3 in it.
		smsReplyAddEditReplyTimesSummaryTextView.setText(getResources().getQuantityString(R.plurals.sms_reply_add_edit_reply_times_limited_times, times, times));
	}
	
	/**
	 * Call this method to insert or update an SmsReply object into data source.
	 * 
	 * There currently have two value to choose, true of false.
	 */
	public boolean insertOrUpdateSmsReply() {
		// Returns false only for the two checked exceptions caught below; any other exception from
		// the service reaches the caller.
		boolean result = true;
		try {
			// The toast branch is chosen from getId() after the call, so it depends on whether
			// insertOrUpdate left an id on the rule.
			smsReplyService.insertOrUpdate(smsReply);
			if (smsReply.getId() != null) {
				// Only CRLF pairs are removed from the title for the toast; a lone line feed is
				// kept.
				Toast.makeText(getActivity(), getString(R.string.sms_reply_add_edit_update_settings, smsReply.getTitle().replace("\r\n", "")), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), getString(R.string.sms_reply_add_edit_create_new_settings, smsReply.getTitle().replace("\r\n", "")), Toast.LENGTH_SHORT).show();
			}
		} catch (RemoteException e) {
			// Failures are logged with their stack trace, and no toast is shown.
			Log.e(LOG_TAG, "RemoteException", e);
			result = false;
		} catch (OperationApplicationException e) {
			Log.e(LOG_TAG, "OperationApplicationException", e);
			result = false;
		}
		return result;
	}
	
	/**
	 * Loads or builds the rule off the main thread, then fills the widgets with it; onPreExecute
	 * and onPostExecute run on the main thread, doInBackground on a worker thread.
	 */
	private class LoadSmsReplyAsyncTask extends AsyncTask<Long, Void, SmsReply> {
		// Taken while the fragment is attached, because the fragment may be detached and its
		// service dropped before doInBackground ends.
		private Context context;
		/**
		 * The worker thread uses this field for read, never the fragment's smsReplyService field,
		 * which onDestroy may clear.
		 */
		private SmsReplyService service;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// getActivity() is still non-null here, because the task is started from
			// onActivityCreated.
			context = getActivity();
			service = smsReplyService;
			
			View rootView = getView();
			// While loading, the content is hidden and the loading panel shown; getView() is not
			// null here, since onCreateView has already run.
			rootView.findViewById(R.id.smsReplyAddEditContentScrollViewayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.smsReplyAddEditLoadingPanelLinearLayout).setVisibility(View.VISIBLE);
		}
		
		@Override
		protected SmsReply doInBackground(Long... params) {
			// This runs on a worker thread, so it and the getString calls below use the context
			// and service taken in onPreExecute, not the fragment, which may be detached by now.
			context.getContentResolver().notifyChange(SmsReplies.CONTENT_URI, null);
			// The id argument is 0 for a new rule and a stored rule's id otherwise.
			long smsReplyId = params[0];
			
			SmsReply result;
			// A non-null smsReply means this fragment instance survived, for example when a list
			// fragment is popped off the back stack and onActivityCreated runs again, or that
			// onCreate restored it after the screen was recreated. The in-memory copy, with its
			// unsaved edits, is then reused instead of being reloaded or reset.
			if (smsReply == null) {
				// create new if id is 0
				if (smsReplyId == 0L) {
					// Fills a new rule with defaults for every setting the screen shows.
					result = new SmsReply();
					
					// default sms reply title
					result.setTitle(context.getString(R.string.sms_reply_add_edit_title_default_value));
					
					// default value for response to missed call and sms
					result.setShouldResponseToMissedCall(true);
					// Both missed calls and SMS messages get a reply by default.
					result.setShouldResponseToSms(true);

					// default sms reply date time mode type, always
					result.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE);
					
					// default expired after 30 minutes
					result.setExpiredAfterMilliSeconds(30 * 60 * 1000L);
					
					// default period time is from now today to the next hour
					Calendar startCalendar = Calendar.getInstance();
					// The default period runs from now until one hour later; Calendar.add carries
					// over midnight, so a start at 23:30 ends at 00:30 on the next day.
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.add(Calendar.HOUR_OF_DAY, 1);
					result.setPeriodStartDateTime(startCalendar.getTime());
					result.setPeriodEndDateTime(endCalendar.getTime());
					
					// default repeat time is from now today to the next hour and repeat from 
					// monday to friday
					startCalendar = Calendar.getInstance();
					// Fresh calendars give the repeat window its own start and end of now plus one
					// hour, on Monday to Friday only.
					endCalendar = Calendar.getInstance();
					endCalendar.add(Calendar.HOUR_OF_DAY, 1);
					result.setRepeatStartTime(startCalendar.getTime());
					result.setRepeatEndTime(endCalendar.getTime());
					result.setSundayEnable(false);
					result.setMondayEnable(true);
					result.setTuesdayEnable(true);
					result.setWednesdayEnable(true);
					result.setThursdayEnable(true);
					result.setFridayEnable(true);
					result.setSaturdayEnable(false);
					
					// set default value false for using different missed call and sms message
					result.setMissedCallAndSmsUsedDifferentMessages(false);
					
					// default phone message
					result.setPhoneMessage(context.getString(R.string.sms_reply_add_edit_message_reply_message_default));
					
					// default sms message
					result.setSmsMessage(context.getString(R.string.sms_reply_add_edit_message_reply_message_default));
					
					// default notify when after send message value, true
					result.setNotifyAfterSendingMessage(true);
					
					// default reply mode, all numbers
					result.setReplyMode(SmsReply.REPLY_MODE_VALUE_REPLY_DIRECTLY);
					
					// default sender who should send message to the replier, all numbers in my contacts
					List<ResponseNumberFrom> responseNumberFroms = new ArrayList<ResponseNumberFrom>();
					// The one default sender source is all numbers in the contacts, stamped with
					// the current creation time.
					ResponseNumberFromAllNumbersInMyContacts responseNumberFromContacts = new ResponseNumberFromAllNumbersInMyContacts();
					responseNumberFromContacts.setCreationDateTime(new Date());
					responseNumberFroms.add(responseNumberFromContacts);
					result.setResponseNumberFroms(responseNumberFroms);
					
					// initialize none reply number list
					List<NoneReplyNumber> noneReplyNumbers = new ArrayList<NoneReplyNumber>();
					// Empty lists are set so the summaries show none and the list fragments get a
					// list instead of null.
					result.setNoneReplyNumbers(noneReplyNumbers);
					
					// initialize reply to specific number
					List<ReplyToSpecificNumber> replyToSpecificNumbers = new ArrayList<ReplyToSpecificNumber>();
					// The specific-number list starts empty, so its summary shows none as well.
					result.setReplyToSpecificNumbers(replyToSpecificNumbers);
					
					// initialize reply mode, default, all numbers
					result.setReplyMode(SmsReply.REPLY_MODE_VALUE_REPLY_DIRECTLY);
					
					// default reply times modes
					List<ReplyTimesMode> replyTimesModes = new ArrayList<ReplyTimesMode>();
					// Both reply-times modes are always created, with Always active and
					// LimitedTimes inactive with a count of 1, so the handlers only switch which
					// of them is active.
					ReplyTimesModeAlways replyTimesModeAlways = new ReplyTimesModeAlways();
					replyTimesModeAlways.setActivationDateTime(new Date());
					replyTimesModeAlways.setIsActivated(true);
					ReplyTimesModeLimitedTimes replyTimesModeLimitedTimes = new ReplyTimesModeLimitedTimes();
					replyTimesModeLimitedTimes.setIsActivated(false);
					replyTimesModeLimitedTimes.setActivationDateTime(new Date());
					replyTimesModeLimitedTimes.setTimes(1);
					
					replyTimesModes.add(replyTimesModeAlways);
					replyTimesModes.add(replyTimesModeLimitedTimes);
					
					result.setReplyTimesModes(replyTimesModes);
					
				} else {
					// A stored rule is set to not activated in this editing copy; the stored row
					// is not touched until the rule is saved.
					result = service.read(smsReplyId);
					result.setIsActivated(false);
				}
				
				// The field is set from the worker thread, so a rule loaded here stays in the
				// fragment even when the view is gone by the time onPostExecute runs.
				smsReply = result;
			} else {
				// A surviving or restored rule is returned as it is, with its unsaved edits.
				result = smsReply;
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(SmsReply result) {
			super.onPostExecute(result);
			
			// When the fragment's view no longer exists, no widget is filled and the loading panel
			// is left as it is.
			View rootView = getView();
			if (rootView != null) {
				// Set before any widget is filled, so the listeners fired by setText and
				// setChecked below see a loaded rule.
				smsReply = result;
				
				// load title
				EditText titleEditText = (EditText) rootView.findViewById(R.id.smsReplyAddEditTitleEditText);
				// An empty or null title shows the default title string, and the title watcher
				// then writes that string back into the rule.
				if (TextUtils.isEmpty(smsReply.getTitle())) {
					titleEditText.setText(R.string.sms_reply_add_edit_title_default_value);
				} else {
					titleEditText.setText(smsReply.getTitle());
				}
				
				// load settings
				// load response to missed call
				CheckBox responseToMissedCallCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditResponseToMissedCallCheckBox);
				// A null flag is shown as unchecked, and the listener then stores false in the
				// rule.
				responseToMissedCallCheckBox.setChecked(smsReply.getShouldResponseToMissedCall() == null ? false : smsReply.getShouldResponseToMissedCall());
				
				// load response to sms
				CheckBox responseToSmsCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditResponseToSmsCheckBox);
				// The same null-as-false rule holds for the SMS flag.
				responseToSmsCheckBox.setChecked(smsReply.getShouldResponseToSms() == null ? false : smsReply.getShouldResponseToSms());
				
				// load date time mode (always, expired after, period, repeat)
				TextView responseDurationSettingSummaryTextView = ((TextView) rootView.findViewById(R.id.smsReplyAddEditResponseDurationSettingSummaryTextView));
				// This chain repeats the summaries of handleReplyDateTimeMode; a mode type not
				// matched here leaves the summary text from the layout.
				if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE) {
					responseDurationSettingSummaryTextView.setText(R.string.sms_reply_add_edit_date_time_summary_always);
				}
				else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE) {
					// parse millisecond value into string value
					long hours = smsReply.getExpiredAfterMilliSeconds() / 1000 / 60 / 60;
					// Same split as in handleReplyDateTimeMode: the default of 1,800,000 ms shows
					// as hours 00 and minutes 30.
					long minutes =  smsReply.getExpiredAfterMilliSeconds() % ( 60 * 60 * 1000) / ( 60 * 1000);
					responseDurationSettingSummaryTextView.setText(getString(R.string.sms_reply_add_edit_date_time_summary_expired_after, hours < 10 ? "0" + hours : hours, minutes < 10 ? "0" + minutes : minutes));
				}
				else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE) {
					responseDurationSettingSummaryTextView.setText(getString(
							R.string.sms_reply_add_edit_date_time_summary_period, 
							DateFormat.getDateFormat(getActivity()).format(smsReply.getPeriodStartDateTime()), 
							DateFormat.getTimeFormat(getActivity()).format(smsReply.getPeriodStartDateTime()), 
							DateFormat.getDateFormat(getActivity()).format(smsReply.getPeriodEndDateTime()), 
							DateFormat.getTimeFormat(getActivity()).format(smsReply.getPeriodEndDateTime())));
				}
				else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE) {
					StringBuilder stringBuilder = new StringBuilder();
					// The same day-list rules as in handleReplyDateTimeMode: never, then everyday,
					// then the enabled days joined by commas.
					if (DateTimeUtil.isNeverRepeat(smsReply)) {
						stringBuilder.append(getString(R.string.never));
					}
					else if (DateTimeUtil.isAlwaysRepeat(smsReply)) {
						stringBuilder.append(getString(R.string.everyday));
					}
					else {
						// Comma handling matches handleReplyDateTimeMode, with Saturday last and
						// no need to set the flag.
						boolean isAppend = false;
						String comma = getActivity().getString(R.string.comma);
						if (smsReply.isSundayEnable()) {
							if (!isAppend) isAppend = true;
							else stringBuilder.append(comma);
							stringBuilder.append(getString(R.string.sunday_abbreviation));
						}
						if (smsReply.isMondayEnable()) {
							if (!isAppend) isAppend = true;
							else stringBuilder.append(comma);
							stringBuilder.append(getString(R.string.monday_abbreviation));
						}
						if (smsReply.isTuesdayEnable()) {
							if (!isAppend) isAppend = true;
							else stringBuilder.append(comma);
							stringBuilder.append(getString(R.string.tuesday_abbreviation));
						}
						if (smsReply.isWednesdayEnable()) {
							if (!isAppend) isAppend = true;
							else stringBuilder.append(comma);
							stringBuilder.append(getString(R.string.wednesday_abbreviation));
						}
						if (smsReply.isThursdayEnable()) {
							if (!isAppend) isAppend = true;
							else stringBuilder.append(comma);
							stringBuilder.append(getString(R.string.thursday_abbreviation));
						}
						if (smsReply.isFridayEnable()) {
							if (!isAppend) isAppend = true;
							else stringBuilder.append(comma);
							stringBuilder.append(getString(R.string.friday_abbreviation));
						}
						if (smsReply.isSaturdayEnable()) {
							if (isAppend) stringBuilder.append(comma);
							stringBuilder.append(getString(R.string.saturday_abbreviation));
						}
					}
					
					responseDurationSettingSummaryTextView.setText(getString(
							R.string.sms_reply_add_edit_date_time_summary_repeat, 
							DateFormat.getTimeFormat(getActivity()).format(smsReply.getRepeatStartTime()), 
							DateFormat.getTimeFormat(getActivity()).format(smsReply.getRepeatEndTime()),
							stringBuilder.toString()));
				}
				
				// load reply times mode
				TextView smsReplyAddEditReplyTimesSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditReplyTimesSummaryTextView);
				// The summary is set for each active mode in list order, so with several active
				// the last one wins, and with none the text stays as in the layout.
				for (ReplyTimesMode replyTimesMode : smsReply.getReplyTimesModes()) {
					if (replyTimesMode.getIsActivated()) {
						if (replyTimesMode instanceof ReplyTimesModeAlways) {
							smsReplyAddEditReplyTimesSummaryTextView.setText(R.string.sms_reply_add_edit_reply_times_always_reply);
						}
						else if (replyTimesMode instanceof ReplyTimesModeLimitedTimes) {
							ReplyTimesModeLimitedTimes replyTimesModeLimitedTimes = (ReplyTimesModeLimitedTimes) replyTimesMode;
							Integer replyTimes = replyTimesModeLimitedTimes.getTimes();
							// A limited-times mode with no count gets 5, written back into the
							// rule before it is shown.
							if (replyTimes == null) {
								replyTimesModeLimitedTimes.setTimes(5);
								replyTimes = replyTimesModeLimitedTimes.getTimes();
							}
							smsReplyAddEditReplyTimesSummaryTextView.setText(getResources().getQuantityString(R.plurals.sms_reply_add_edit_reply_times_limited_times, replyTimes, replyTimes));
						}
					}
				}
				
				// load silent mode 
				CheckBox silentModeCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditSilentModeCheckBox);
				// Firing the listener here stores the same value back in the rule.
				silentModeCheckBox.setChecked(smsReply.isEnableRingerModeSilent());
				
				// load different message settings
				CheckBox useDifferentMessageCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditUseDifferentMessageCheckBox);
				RelativeLayout allMessageRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditAllMessageRelativeLayout);
				TextView allMessageSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditAllMessageSummaryTextView);
				RelativeLayout messageMissedCallRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditMessageMissedCallRelativeLayout);
				TextView missedCallMessageSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditMessageMissedCallMessageSummaryTextView);
				RelativeLayout messageSmsRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditMessageSmsRelativeLayout);
				TextView smsMessageSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditMessageSmsMessageSummaryTextView);
				// A null choice counts as using one combined message.
				if (smsReply.getMissedCallAndSmsUsedDifferentMessages() != null && smsReply.getMissedCallAndSmsUsedDifferentMessages()) {
					// setChecked also fires the listener, which switches the same rows; setting
					// visibility here as well keeps the rows right even when the checked state
					// does not change and no listener fires.
					useDifferentMessageCheckBox.setChecked(true);
					allMessageRelativeLayout.setVisibility(View.GONE);
					messageMissedCallRelativeLayout.setVisibility(View.VISIBLE);
					messageSmsRelativeLayout.setVisibility(View.VISIBLE);
				}
				else {
					useDifferentMessageCheckBox.setChecked(false);
					allMessageRelativeLayout.setVisibility(View.VISIBLE);
					messageMissedCallRelativeLayout.setVisibility(View.GONE);
					messageSmsRelativeLayout.setVisibility(View.GONE);
				}
				// All three summaries are filled whatever is visible, so switching the checkbox
				// later shows text at once.
				allMessageSummaryTextView.setText(smsReply.getPhoneMessage());
				missedCallMessageSummaryTextView.setText(smsReply.getPhoneMessage());
				smsMessageSummaryTextView.setText(smsReply.getSmsMessage());
				
				// who is the sender from
				CheckBox replyToSpecificNumberCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditReplyToSpecificNumberCheckBox);
				TextView numberFromSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditNumberFromSummaryTextView);
				StringBuilder numberFromNumberStringBuilder = new StringBuilder();
				// A null or empty sender list shows the none string.
				if (smsReply.getResponseNumberFroms() == null || smsReply.getResponseNumberFroms().size() == 0) {
					numberFromNumberStringBuilder.append(getString(R.string.none));
				}
				else {
					boolean isAppend = false;
					// Entries are joined with a comma and a space; contact and group entries end
					// with a space of their own, so a contact followed by a typed number reads
					// name, formatted number in brackets, a space, then the comma, space and the
					// second number.
					String comma = ", ";
					for (ResponseNumberFrom responseNumberFrom : smsReply.getResponseNumberFroms()) {
						// The comma is added before every entry after the first, even for an entry
						// whose type matches no branch and so adds no text.
						if (!isAppend) isAppend = true; 
						else { numberFromNumberStringBuilder.append(comma); }
						
						if (responseNumberFrom instanceof ResponseNumberFromAllNumbers) {
							numberFromNumberStringBuilder.append(getString(R.string.sms_add_edit_response_number_from_number_from_all_numbers));
						}
						else if (responseNumberFrom instanceof ResponseNumberFromAllNumbersInMyContacts) {
							numberFromNumberStringBuilder.append(getString(R.string.sms_add_edit_response_number_from_number_from_all_numbers_in_contacts));
						}
						else if (responseNumberFrom instanceof ResponseNumberFromAllNumbersNotInMyContacts) {
							numberFromNumberStringBuilder.append(getString(R.string.sms_add_edit_response_number_from_number_from_all_numbers_not_in_contacts));
						}
						else if (responseNumberFrom instanceof ResponseNumberFromChooseFromMyContacts) {
							ResponseNumberFromChooseFromMyContacts responseNumberFromContact = (ResponseNumberFromChooseFromMyContacts) responseNumberFrom;
							// PhoneNumberUtils.formatNumber groups the stored number for display
							// only; the rule keeps the number as stored.
							numberFromNumberStringBuilder.append(responseNumberFromContact.getName() + " (" + PhoneNumberUtils.formatNumber(responseNumberFromContact.getPhoneNumber()) + ") ");
						}
						else if (responseNumberFrom instanceof ResponseNumberFromUserInput) {
							ResponseNumberFromUserInput responseNumberFromUserInput = (ResponseNumberFromUserInput) responseNumberFrom;
							numberFromNumberStringBuilder.append(PhoneNumberUtils.formatNumber(responseNumberFromUserInput.getPhoneNumber()));
						}
						else if (responseNumberFrom instanceof ResponseNumberFromMatchSmsWithKeyword) {
							ResponseNumberFromMatchSmsWithKeyword responseNumberFromMatchSmsWithKeyword = (ResponseNumberFromMatchSmsWithKeyword) responseNumberFrom;
							numberFromNumberStringBuilder.append(getString(R.string.sms_add_edit_response_number_from_number_from_sms_messages_contains_keyword_keyword) + responseNumberFromMatchSmsWithKeyword.getKeyword());
						}
						else if (responseNumberFrom instanceof ResponseNumberFromNumbersFromContactGroup) {
							ResponseNumberFromNumbersFromContactGroup responseNumberFromNumbersFromContactGroup = (ResponseNumberFromNumbersFromContactGroup) responseNumberFrom;
							numberFromNumberStringBuilder.append(responseNumberFromNumbersFromContactGroup.getName() + " (" + PhoneNumberUtils.formatNumber(responseNumberFromNumbersFromContactGroup.getPhoneNumber()) + ") ");
						}
					}
				}
				numberFromSummaryTextView.setText(numberFromNumberStringBuilder.toString());
				
				// load reply to specific numbers
				// reply mode type, REPLY_MODE_VALUE_REPLY_DIRECTLY: all numbers
				TextView responseToSpecificNumbersSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditResponseToSpecificNumbersSummaryTextView);
				// The specific-number row's visibility follows the reply mode, not the number
				// list.
				RelativeLayout responseToSpecificNumberRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditResponseToSpecificNumbersRelativeLayout);
				// Only REPLY_MODE_VALUE_REPLY_DIRECTLY counts as all numbers, and every other value shows the specific-number
				// panel. If the checkbox changes state here, its listener rewrites the mode as one of
				// the two reply mode values.
				if (smsReply.getReplyMode() == SmsReply.REPLY_MODE_VALUE_REPLY_DIRECTLY) {
					// setChecked fires the checkbox listener only when the state actually changes,
					// and on a change the listener writes one of its two mode values back into the
					// rule.
					responseToSpecificNumberRelativeLayout.setVisibility(View.GONE);
					replyToSpecificNumberCheckBox.setChecked(false);
				}
				else {
					responseToSpecificNumberRelativeLayout.setVisibility(View.VISIBLE);
					replyToSpecificNumberCheckBox.setChecked(true);
				}
				// update summary content
				StringBuilder replyToSpecificNumberStringBuilder = new StringBuilder();
				// The specific-number summary follows the same empty and join rules as the sender
				// summary.
				if (smsReply.getReplyToSpecificNumbers() == null || smsReply.getReplyToSpecificNumbers().size() == 0) {
					replyToSpecificNumberStringBuilder.append(getString(R.string.none));
				}
				else {
					boolean isAppend = false;
					String comma = ", ";
					// Only three specific-number types are listed; an entry of any other type adds
					// just the comma before it.
					for (ReplyToSpecificNumber replyToSpecificNumber : smsReply.getReplyToSpecificNumbers()) {
						
						if (!isAppend) isAppend = true; 
						else { replyToSpecificNumberStringBuilder.append(comma); }
						
						if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromContact) {
							ReplyToSpecificNumberFromContact replyToSpecificNumberFromContact = (ReplyToSpecificNumberFromContact) replyToSpecificNumber;
							replyToSpecificNumberStringBuilder.append(replyToSpecificNumberFromContact.getName() + " (" + PhoneNumberUtils.formatNumber(replyToSpecificNumberFromContact.getPhoneNumber()) + ") ");
						}
						else if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromUserInput) {
							ReplyToSpecificNumberFromUserInput replyToSpecificNumberFromUserInput = (ReplyToSpecificNumberFromUserInput) replyToSpecificNumber;
							replyToSpecificNumberStringBuilder.append(PhoneNumberUtils.formatNumber(replyToSpecificNumberFromUserInput.getPhoneNumber()));
						}
						else if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromNumbersFromContactGroup) {
							ReplyToSpecificNumberFromNumbersFromContactGroup replyToSpecificNumberFromNumbersFromContactGroup = (ReplyToSpecificNumberFromNumbersFromContactGroup) replyToSpecificNumber;
							replyToSpecificNumberStringBuilder.append(replyToSpecificNumberFromNumbersFromContactGroup.getName() + " (" + PhoneNumberUtils.formatNumber(replyToSpecificNumberFromNumbersFromContactGroup.getPhoneNumber()) + ") ");
						}
					}
				}
				responseToSpecificNumbersSummaryTextView.setText(replyToSpecificNumberStringBuilder.toString());
				
				// load none reply number list
				TextView noneReplyListSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditNoneReplyListSummaryTextView);
				StringBuilder noneReplyNumberStringBuilder = new StringBuilder();
				// The no-reply summary follows the same rules; an all-contacts entry shows a fixed
				// string instead of a number.
				if (smsReply.getNoneReplyNumbers() == null || smsReply.getNoneReplyNumbers().size() == 0) {
					noneReplyNumberStringBuilder.append(getString(R.string.none));
				}
				else {
					boolean isAppend = false;
					String comma = ", ";
					for (NoneReplyNumber noneReplyNumber : smsReply.getNoneReplyNumbers()) {
						
						if (!isAppend) isAppend = true; 
						else { noneReplyNumberStringBuilder.append(comma); }
						
						if (noneReplyNumber instanceof NoneReplyNumberFromContacts) {
							noneReplyNumberStringBuilder.append(getString(R.string.sms_add_edit_none_reply_number_from_number_from_all_numbers_in_contacts));
						}
						else if (noneReplyNumber instanceof NoneReplyNumberFromContact) {
							NoneReplyNumberFromContact noneReplyNumberFromContact = (NoneReplyNumberFromContact) noneReplyNumber;
							noneReplyNumberStringBuilder.append(noneReplyNumberFromContact.getName() + " (" + PhoneNumberUtils.formatNumber(noneReplyNumberFromContact.getPhoneNumber()) + ") ");
						}
						else if (noneReplyNumber instanceof NoneReplyNumberFromUserInput) {
							NoneReplyNumberFromUserInput noneReplyNumberFromUserInput = (NoneReplyNumberFromUserInput) noneReplyNumber;
							noneReplyNumberStringBuilder.append(PhoneNumberUtils.formatNumber(noneReplyNumberFromUserInput.getPhoneNumber()));
						}
						else if (noneReplyNumber instanceof NoneReplyNumberFromMatchSmsWithKeyword) {
							NoneReplyNumberFromMatchSmsWithKeyword noneReplyNumberFromMatchSmsWithKeyword = (NoneReplyNumberFromMatchSmsWithKeyword) noneReplyNumber;
							noneReplyNumberStringBuilder.append(getString(R.string.sms_add_edit_none_reply_number_from_number_from_sms_messages_contains_keyword_keyword) + noneReplyNumberFromMatchSmsWithKeyword.getKeyword());
						}
						else if (noneReplyNumber instanceof NoneReplyNumberFromNumbersFromContactGroup) {
							NoneReplyNumberFromNumbersFromContactGroup noneReplyNumberFromNumbersFromContactGroup = (NoneReplyNumberFromNumbersFromContactGroup) noneReplyNumber;
							noneReplyNumberStringBuilder.append(noneReplyNumberFromNumbersFromContactGroup.getName() + " (" + PhoneNumberUtils.formatNumber(noneReplyNumberFromNumbersFromContactGroup.getPhoneNumber()) + ") ");
						}
					}
				}
				noneReplyListSummaryTextView.setText(noneReplyNumberStringBuilder.toString());
				
				// load delay reply for missed call settings
				CheckBox enableDelayResponseForMissedCallCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditEnableDelayResponseToMissedCallCheckBox);
				TextView delayTimeForMissedCallSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditDelayTimeForMissedCallSummaryTextView);
				// A missing missed-call delay is set to one minute in the rule itself, which the
				// mapping below shows as entry 1.
				if (smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == null) {
					smsReply.setDelayTimeForNotResponseToRespondedMissedCall(SmsReplyDelayTimeForMissedCallDialogFragment.ONE_MINUTE_IN_MILLISECONDS);
				}
				String delayTimeForMissedCallSummary;
				String[] delayTimeForMissedCallArray = getResources().getStringArray(R.array.sms_reply_add_edit_delay_reply_missed_call_delay_time_array);
				// Same index mapping as handleChooseDelayTimeForMissedCall, so the array must hold
				// at least four entries.
				if (smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == SmsReplyDelayTimeForMissedCallDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS) {
					delayTimeForMissedCallSummary = delayTimeForMissedCallArray[0];
				} else if (smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == SmsReplyDelayTimeForMissedCallDialogFragment.FIVE_MINUTES_IN_MILLISECONDS) {
					delayTimeForMissedCallSummary = delayTimeForMissedCallArray[2];
				} else if (smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == SmsReplyDelayTimeForMissedCallDialogFragment.TEN_MINUTES_IN_MILLISECONDS) {
					delayTimeForMissedCallSummary = delayTimeForMissedCallArray[3];
				} else {
					delayTimeForMissedCallSummary = delayTimeForMissedCallArray[1];
				}
				delayTimeForMissedCallSummaryTextView.setText(delayTimeForMissedCallSummary);
				RelativeLayout delayTimeForMissedCallRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditDelayTimeForMissedCallRelativeLayout);
				// The listener fired by setChecked writes the same flag back and sets the row's
				// visibility; the explicit visibility below also covers the case where the state
				// did not change.
				enableDelayResponseForMissedCallCheckBox.setChecked(smsReply.isEnableNotResponseToRespondedMissedCall());
				if (enableDelayResponseForMissedCallCheckBox.isChecked()) 
					delayTimeForMissedCallRelativeLayout.setVisibility(View.VISIBLE);
				else
					delayTimeForMissedCallRelativeLayout.setVisibility(View.GONE);
				
				// load delay reply for sms settings
				CheckBox enableDelayResponseForSmsCheckBox = (CheckBox) rootView.findViewById(R.id.smsReplyAddEditEnableDelayResponseCheckBox);
				TextView delayTimeForSmsSummaryTextView = (TextView) rootView.findViewById(R.id.smsReplyAddEditDelayTimeSummaryTextView);
				// A missing SMS delay is set to thirty seconds in the rule, which the mapping
				// below shows as entry 0.
				if (smsReply.getDelayTimeForNotResponseToReadMessage() == null) {
					smsReply.setDelayTimeForNotResponseToReadMessage(SmsReplyDelayTimeForSmsDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS);
				}
				String delayTimeForSmsSummary;
				String[] delayTimeForSmsArray = getResources().getStringArray(R.array.sms_reply_add_edit_delay_reply_sms_delay_time_array);
				// Same index mapping as handleChooseDelayTimeForSms.
				if (smsReply.getDelayTimeForNotResponseToReadMessage() == SmsReplyDelayTimeForSmsDialogFragment.ONE_MINUTE_IN_MILLISECONDS) {
					delayTimeForSmsSummary = delayTimeForSmsArray[1];
				} else if (smsReply.getDelayTimeForNotResponseToReadMessage() == SmsReplyDelayTimeForSmsDialogFragment.FIVE_MINUTES_IN_MILLISECONDS) {
					delayTimeForSmsSummary = delayTimeForSmsArray[2];
				} else if (smsReply.getDelayTimeForNotResponseToReadMessage() == SmsReplyDelayTimeForSmsDialogFragment.TEN_MINUTES_IN_MILLISECONDS) {
					delayTimeForSmsSummary = delayTimeForSmsArray[3];
				} else {
					delayTimeForSmsSummary = delayTimeForSmsArray[0];
				}
				delayTimeForSmsSummaryTextView.setText(delayTimeForSmsSummary);
				RelativeLayout delayTimeForSmsRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.smsReplyAddEditDelayTimeRelativeLayout);
				// As with missed calls, visibility follows the checkbox after setChecked.
				enableDelayResponseForSmsCheckBox.setChecked(smsReply.isEnableNotResponseToReadMessage());
				if (enableDelayResponseForSmsCheckBox.isChecked()) 
					delayTimeForSmsRelativeLayout.setVisibility(View.VISIBLE);
				else
					delayTimeForSmsRelativeLayout.setVisibility(View.GONE);
				
				// show the content
				rootView.findViewById(R.id.smsReplyAddEditLoadingPanelLinearLayout).setVisibility(View.GONE);
				// The content is revealed only after every widget holds the loaded values, so no
				// tap can reach a row while smsReply is null.
				rootView.findViewById(R.id.smsReplyAddEditContentScrollViewayout).setVisibility(View.VISIBLE);
			}
		}
	}
}
