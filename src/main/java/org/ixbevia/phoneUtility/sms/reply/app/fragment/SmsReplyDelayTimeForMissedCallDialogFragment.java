/*
 * Shows a single-choice dialog for the missed-call reply delay (30 seconds, 1, 5 or 10 minutes)
 * and reports the result to the host activity. onAttach must run first, because it binds the
 * activity as the listener that both buttons call. onCreateDialog reads the current delay from the
 * arguments and preselects the matching row. Each row click then overwrites the delayTime field.
 * OK passes that field to the listener, and Cancel passes nothing. An unrecognised delay selects
 * the one-minute row.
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
 * Sms reply delay time for missed call dialog.
 */
public class SmsReplyDelayTimeForMissedCallDialogFragment extends DialogFragment {
	
	/**
	 * The tag name.
	 */
	public static final String TAG = SmsReplyDelayTimeForMissedCallDialogFragment.class.getName();
	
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
     * Host activity, cast in onAttach; the OK and Cancel handlers both call it.
     */
    private SmsReplyDelayTimeForMissedCallDialogListener smsReplyDelayTimeForMissedCallDialogListener;

    /**
     * The delay currently chosen. onCreateDialog replaces it with the argument value, each row
     * click replaces it again, and OK reads it. If OK is pressed without touching the list, the
     * argument value is returned unchanged, even one that matches no row.
     */
    private long delayTime = SmsReplyDelayTimeForMissedCallDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS;
    
	/*
	 * (non-Javadoc)
	 * @see
	 * android.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		// Bundle.getLong returns 0 when the key is absent. 0 equals none of the constants below,
		// so row 1 (one minute) stays checked.
		this.delayTime = getArguments().getLong(ARGUMENTS_DELAY_TIME);
		
		// List positions: 0 = 30 seconds, 1 = 1 minute, 2 = 5 minutes, 3 = 10 minutes
		int checkPosition = 1;
		// Example: 300000 checks row 2, 600000 checks row 3, and 60000 or any other value keeps
		// the default row 1.
		if (this.delayTime == SmsReplyDelayTimeForMissedCallDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS) {
			checkPosition = 0;
		} else if (this.delayTime == SmsReplyDelayTimeForMissedCallDialogFragment.FIVE_MINUTES_IN_MILLISECONDS) {
			checkPosition = 2;
		} else if (this.delayTime == SmsReplyDelayTimeForMissedCallDialogFragment.TEN_MINUTES_IN_MILLISECONDS) {
			checkPosition = 3;
		}
		
		// Set title
		builder.setTitle(R.string.sms_reply_add_edit_delay_reply_sms_missed_call_delay_time_title)
			// Set list items
			.setSingleChoiceItems(R.array.sms_reply_add_edit_delay_reply_missed_call_delay_time_array,
					checkPosition, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Position 1 has no case of its own. It and any unexpected position fall to
					// default and become one minute, in line with the row order noted above.
					switch (which) {
					case 0:
						SmsReplyDelayTimeForMissedCallDialogFragment.this.delayTime = SmsReplyDelayTimeForMissedCallDialogFragment.THIRTY_SECONDS_IN_MILLISECONDS;
						break;
					case 2:
						SmsReplyDelayTimeForMissedCallDialogFragment.this.delayTime = SmsReplyDelayTimeForMissedCallDialogFragment.FIVE_MINUTES_IN_MILLISECONDS;
						break;
					case 3:
						SmsReplyDelayTimeForMissedCallDialogFragment.this.delayTime = SmsReplyDelayTimeForMissedCallDialogFragment.TEN_MINUTES_IN_MILLISECONDS;
						break;
					default:
						SmsReplyDelayTimeForMissedCallDialogFragment.this.delayTime = SmsReplyDelayTimeForMissedCallDialogFragment.ONE_MINUTE_IN_MILLISECONDS;
						break;
					}
				}
			})
			// Set button
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Passes the chosen delay in milliseconds, e.g. 300000 after the five-minute
					// row was tapped.
					SmsReplyDelayTimeForMissedCallDialogFragment.this.smsReplyDelayTimeForMissedCallDialogListener
						.onSmsReplyDelayTimeDialogForMissedPositiveClick(SmsReplyDelayTimeForMissedCallDialogFragment.this.delayTime);
				}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel discards any row picked in this dialog; the listener receives no value.
				SmsReplyDelayTimeForMissedCallDialogFragment.this.smsReplyDelayTimeForMissedCallDialogListener.onSmsReplyDelayTimeDialogForMissedNegativeClick();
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
			// Rethrows a failed cast with the activity's name in the message, so a host that does
			// not implement the listener cannot attach this dialog.
			this.smsReplyDelayTimeForMissedCallDialogListener = (SmsReplyDelayTimeForMissedCallDialogListener)activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() +
					" must implement SmsReplyDelayTimeForMissedCallDialogListener");
		}
	}

	/**
	 * Listener for sms reply delay time dialog click.
	 */
	public interface SmsReplyDelayTimeForMissedCallDialogListener {
		
		/**
		 * @param delayTime The delay time.
		 */
		public void onSmsReplyDelayTimeDialogForMissedPositiveClick(long delayTime);
		
		/**
		 * Called when Cancel is pressed; it takes no delay.
		 */
		public void onSmsReplyDelayTimeDialogForMissedNegativeClick();
		
	}
}
