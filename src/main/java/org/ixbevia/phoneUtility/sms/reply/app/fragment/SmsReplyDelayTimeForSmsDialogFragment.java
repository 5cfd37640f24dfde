/*
 * Shows a single-choice dialog for the delay before replying to an incoming SMS (30 seconds, 1, 5
 * or 10 minutes) and returns the choice to the host activity. The flow is the same as in the
 * missed-call dialog: onAttach binds the activity as listener, and onCreateDialog preselects the
 * row for the delay given in the arguments. A row click stores its delay in a field that OK hands
 * back, and Cancel only notifies. Here an unrecognised delay falls back to the 30-second row
 * rather than one minute.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;

/**
 * Sms reply delay time for sms dialog.
 */
public class SmsReplyDelayTimeForSmsDialogFragment  extends DialogFragment {
	
	/**
	 * The tag name.
	 */
	public static final String TAG = SmsReplyDelayTimeForSmsDialogFragment.class.getName();
	
	/**
	 * The arguments key for delay time.
	 */
	public static final String ARGUMENTS_DELAY_TIME = "arguments_delay_time";
	
	/**
	 * ONE_MINUTE_IN_MILLISECONDS = 60000.
	 */
	public static final long ONE_MINUTE_IN_MILLISECONDS = 60000;
	
	/**
	 * FIVE_MINUTES_IN_MILLISECONDS = 300000.
	 */
    public static final long FIVE_MINUTES_IN_MILLISECONDS = 300000;
    
    /**
     * TEN_MINUTES_IN_MILLISECONDS = 600000.
     */
    public static final long TEN_MINUTES_IN_MILLISECONDS = 600000;
    
    /**
     * THIRTY_SECONDS_IN_MILLISECONDS = 30000.
     */   
    public static final long THIRTY_SECONDS_IN_MILLISECONDS = 30000;
    
    /**
     * Host activity, set in onAttach and called by both button handlers.
     */
    private SmsReplyDelayTimeForSmsDialogListener smsReplyDelayTimeForSmsDialogListener;
    
    /**
     * Current choice. The argument value overwrites it in onCreateDialog and row clicks change it.
     * OK without a click returns the argument value as is.
     */
    private long delayTime = SmsReplyDelayTimeForSmsDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS;
    
    /*
     *(non-Javadoc)
     * @see android.app.DialogFragment#onCreateDialog(android.os.Bundle)
     */
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// A missing key yields 0 from getLong. Since 0 is not 60000, 300000 or 600000, row 0 (30
		// seconds) stays checked.
		this.delayTime = getArguments().getLong(ARGUMENTS_DELAY_TIME);
		
		// List positions: 0 = 30 seconds, 1 = 1 minute, 2 = 5 minutes, 3 = 10 minutes
		int checkPosition = 0;
		// Example: 60000 checks row 1. 30000 and every unmatched value leave the default row 0.
		if (this.delayTime == SmsReplyDelayTimeForSmsDialogFragment.ONE_MINUTE_IN_MILLISECONDS) {
			checkPosition = 1;
		} else if (this.delayTime == SmsReplyDelayTimeForSmsDialogFragment.FIVE_MINUTES_IN_MILLISECONDS) {
			checkPosition = 2;
		} else if (this.delayTime == SmsReplyDelayTimeForSmsDialogFragment.TEN_MINUTES_IN_MILLISECONDS) {
			checkPosition = 3;
		}
		
		// Set title
		builder.setTitle(R.string.sms_reply_add_edit_delay_reply_sms_delay_time_title)
			// Set list items
			.setSingleChoiceItems(R.array.sms_reply_add_edit_delay_reply_sms_delay_time_array,
					checkPosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Position 0 and any unexpected position go to default, which is 30 seconds.
					// This is the reverse of the missed-call dialog, where default is one minute.
					switch (which) {
					case 1:
						SmsReplyDelayTimeForSmsDialogFragment.this.delayTime = SmsReplyDelayTimeForSmsDialogFragment.ONE_MINUTE_IN_MILLISECONDS;
						break;
					case 2:
						SmsReplyDelayTimeForSmsDialogFragment.this.delayTime = SmsReplyDelayTimeForSmsDialogFragment.FIVE_MINUTES_IN_MILLISECONDS;
						break;
					case 3:
						SmsReplyDelayTimeForSmsDialogFragment.this.delayTime = SmsReplyDelayTimeForSmsDialogFragment.TEN_MINUTES_IN_MILLISECONDS;
						break;
					default:
						SmsReplyDelayTimeForSmsDialogFragment.this.delayTime = SmsReplyDelayTimeForSmsDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS;
						break;
					}
				}
			})
		
			// Set button
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Hands the delay in milliseconds to the activity, e.g. 600000 for the
					// ten-minute row.
					SmsReplyDelayTimeForSmsDialogFragment.this.smsReplyDelayTimeForSmsDialogListener
						.onSmsReplyDelayTimeDialogForSmsPositiveClick(SmsReplyDelayTimeForSmsDialogFragment.this.delayTime);
				}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// No value is passed; the row picked in this dialog is dropped.
				SmsReplyDelayTimeForSmsDialogFragment.this.smsReplyDelayTimeForSmsDialogListener.onSmsReplyDelayTimeDialogForSmsNegativeClick();
			}
		});

		return builder.create();
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host activity that is not a listener gets a ClassCastException naming it, at
			// attach time rather than when a button is pressed.
			this.smsReplyDelayTimeForSmsDialogListener = (SmsReplyDelayTimeForSmsDialogListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement SmsReplyDelayTimeForSmsDialogListener");
		}
	}

	/**
	 * Listener for sms reply delay time dialog click.
	 */
	public interface SmsReplyDelayTimeForSmsDialogListener {
		
		/**
		 * @param delayTime The delay time.
		 */
		public void onSmsReplyDelayTimeDialogForSmsPositiveClick(long delayTime);
		
		/**
		 * Called on Cancel, without a delay.
		 */
		public void onSmsReplyDelayTimeDialogForSmsNegativeClick();
		
	}
}
