/*
 * Edits the message text of an SmsSchedule handed in through the fragment arguments, and writes
 * every change straight back into that schedule from afterTextChanged. onCreateView fills the text
 * field and keeps a copy of the incoming message in originalMessage, which onSaveInstanceState
 * carries across recreation. The options menu opens a tag chooser dialog, empties the text, or
 * restores originalMessage. The public handle methods append name placeholders to the end of the
 * text. The listener is attached after the first setText, so only later edits, appends and menu
 * resets reach the schedule.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;

public class SmsScheduleAddEditMessageFragment extends Fragment implements TextWatcher {

	public static final String TAG = SmsScheduleAddEditMessageFragment.class.getName();
	public static final String LOG_TAG = SmsScheduleAddEditMessageFragment.class.getName();
	
	/**
	 * Placeholders are appended as literal text, and this class never substitutes them.
	 */
	public static final String FIRST_NAME_TAG = "[<FIRST_NAME>]";
	public static final String NAME_TAG = "[<NAME>]";
	public static final String NICKNAME_TAG = "[<NICKNAME>]";
	
	public static final String ARGUMENTS_SMS_SCHEDULE = "arguments_sms_schedule";

	/**
	 * Saved-state key under which originalMessage survives recreation of the fragment.
	 */
	private static final String ORIGINAL_MESSAGE = "originalMessage";

	
	public interface SmsScheduleAddEditMessageFragmentInterface{
		public void onFinishSmsScheduleAddEditMessageEditing(String message);
	}


	/**
	 * Set only when the arguments carry a schedule. When it stays null, text edits go nowhere and
	 * the cancel and discard items do nothing.
	 */
	private SmsSchedule smsSchedule = null;

	private String originalMessage = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
		// fragment.
		setHasOptionsMenu(true);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		getActivity().setTitle(getString(R.string.sms_schedule_add_edit_message_title));

		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);

		getActivity().getActionBar().setTitle(getString(R.string.sms_schedule_add_edit_message_title));
		
		
		// Replaces all display options with exactly these three flags, so any other flag already
		// set on the action bar is cleared.
		getActivity().getActionBar().setDisplayOptions( ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE );

	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.sms_add_edit_message, container, false);
		
		Bundle args = getArguments();
		
		EditText message = (EditText) v.findViewById(R.id.sms_add_edit_message_edit_text);
		if (args != null) {
			smsSchedule = (SmsSchedule) args.getSerializable(ARGUMENTS_SMS_SCHEDULE);
			if (smsSchedule != null) {
				
				// The copy is taken once, before the listener is attached and before any edit, so
				// it always reflects the incoming message. A rebuilt view keeps it, and a recreated
				// fragment reads it back from its saved state, as the schedule may be edited by then.
				if (originalMessage == null) {
					originalMessage = savedInstanceState != null ? savedInstanceState.getString(ORIGINAL_MESSAGE)
						: new String(smsSchedule.getMessage() == null ? "" : smsSchedule.getMessage());
				}
				message.setText(smsSchedule.getMessage());
				
			}
		}
		
		// Attached last so that the setText above does not trigger afterTextChanged. A rebuilt
		// view gets a fresh field and a fresh registration.
		message.addTextChangedListener(this);

		return v;
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(ORIGINAL_MESSAGE, originalMessage);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		 inflater.inflate(R.menu.sms_add_edit_sms_message, menu);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean handled;
		
		switch (item.getItemId()) {
		
		case android.R.id.home: {
			// Up is handled as a back press, so leaving this screen goes the same way as the back
			// key.
			getActivity().onBackPressed();
			handled = true;
			break;
		}
		case R.id.menu_sms_add_edit_sms_message_add_tag: {
			DialogFragment smsScheduleChooseTagQuestionDialogFragment = new SmsScheduleChooseTagDialogFragment();
			smsScheduleChooseTagQuestionDialogFragment.show(getFragmentManager(), SmsScheduleChooseTagDialogFragment.TAG);
			handled = true;
			break;
		}
		case R.id.menu_sms_add_edit_sms_message_cancel: {
			// The schedule is cleared first and the field second. The setText also fires
			// afterTextChanged, which writes the same empty string again.
			if (smsSchedule != null) {
				smsSchedule.setMessage("");
				EditText editSmsSchedule = (EditText) getView().findViewById(R.id.sms_add_edit_message_edit_text);
				editSmsSchedule.setText("");
			}
			handled = true;
			break;
		}
		case R.id.menu_sms_add_edit_sms_message_discard: {
			if (smsSchedule != null) {
				// Restores the copy taken before any edit, so "Hi" edited to "Hello" goes back to
				// "Hi". The setText then fires afterTextChanged, which writes the restored text
				// once more, so the field and the schedule agree.
				smsSchedule.setMessage(originalMessage);
				EditText editSmsSchedule = (EditText) getView().findViewById(R.id.sms_add_edit_message_edit_text);
				editSmsSchedule.setText(smsSchedule.getMessage());
			}
			handled = true;
			break;
		}
		default: {
			handled = super.onOptionsItemSelected(item);
			break;
		}
		}
		
		return handled;
	}
	
	/**
	 * Appends at the end of the text, not at the cursor, so "Hi " becomes "Hi [<NAME>]". The
	 * change passes through afterTextChanged, so the schedule gets the tag too. This requires the
	 * view to exist.
	 */
	public void handleChooseInsertNameTag() {
		
		EditText editSmsSchedule = (EditText) getView().findViewById(R.id.sms_add_edit_message_edit_text);
		editSmsSchedule.append(NAME_TAG);
		
	}
	public void handleChooseInsertFirstNameTag() {
		
		EditText editSmsSchedule = (EditText) getView().findViewById(R.id.sms_add_edit_message_edit_text);
		editSmsSchedule.append(FIRST_NAME_TAG);
		
	}
	public void handleChooseInsertNickNameTag() {
		
		EditText editSmsSchedule = (EditText) getView().findViewById(R.id.sms_add_edit_message_edit_text);
		editSmsSchedule.append(NICKNAME_TAG);
		
	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The schedule is the only store of the edited text. Each keystroke replaces its message
		// with the whole current text.
		if (smsSchedule != null) {
			smsSchedule.setMessage(editable.toString());
		}
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}


	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
