/*
 * Shows a dialog with a NumberPicker for choosing how often a schedule repeats. onCreateDialog
 * reads the repeat type and the current value from the arguments, sets the picker's range for that
 * type and pulls the value into that range. OK reports the type and the picked value to the host
 * activity, which onAttach requires to implement SmsScheduleRepeatEveryDialogInterface; cancel
 * reports nothing. The reference to the host is held from onAttach until onDestroy.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;

public class SmsScheduleRepeatEveryDialogFragment extends DialogFragment {
	
	
	public static final String TAG = SmsScheduleRepeatEveryDialogFragment.class.getName();
	
	public static final String LOG_TAG = SmsScheduleRepeatEveryDialogFragment.class.getName();

	public static final String ARGUMENTS_REPEAT_TYPE = "arguments_repeat_type";
	public static final String ARGUMENTS_REPEAT_EVERY_VALUE = "arguments_repeat_every_value";
	
	/**
	 * Implemented by the host activity, and onAttach casts the activity to this type.
	 */
	public interface SmsScheduleRepeatEveryDialogInterface {
		public void onSmsScheduleRepeatEveryDialogPositiveClick(int repeatType, int repeatEvery);
		public void onSmsScheduleRepeatEveryDialogNegativeClick();
	}

	private SmsScheduleRepeatEveryDialogInterface smsScheduleRepeatEveryDialogInterface;	
	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		
	    try {
	    	smsScheduleRepeatEveryDialogInterface = (SmsScheduleRepeatEveryDialogInterface) activity;
	    } catch (ClassCastException e) {
	        // A host that does not implement the interface fails at attach time with a message
	        // naming the activity, rather than later when OK is pressed.
	        throw new ClassCastException(activity.toString() + " must implement SmsScheduleRepeatEveryDialogInterface");
	    }
		
	}



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction

		super.onCreateDialog(savedInstanceState);
		
		NumberPicker numberPickerRepeatEvery = null;
		
		Bundle arguments = getArguments();
		
		// Arguments must be set before the dialog is created. A missing key reads as 0, which the
		// clamping below lifts to 1 for each known type.
		int repeatType = arguments.getInt(ARGUMENTS_REPEAT_TYPE);

		int repeatEveryValue = arguments.getInt(ARGUMENTS_REPEAT_EVERY_VALUE);
		
		AlertDialog.Builder builder  = new AlertDialog.Builder(getActivity());
		

		Log.d(LOG_TAG, "repeatType: " +repeatType + ", repeatEvery: " + repeatEveryValue);

		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();
		
		
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View popupNumberPickerView = inflater.inflate(R.layout.sms_schedule_repeat_every_dialog, null);
		// The picker is found in the freshly inflated layout before the dialog exists, so its
		// range and value are set before it is shown.
		numberPickerRepeatEvery =  (NumberPicker) popupNumberPickerView.findViewById(R.id.smsScheduleRepeatEveryNumberPicker);
		// Clamp the value into the range allowed for the repeat type
		switch (repeatType) {
		
		// Each known type gets its own range, and out-of-range values are pulled to the nearest
		// bound, e.g. 0 becomes 1 and 30 under REPEAT_TYPE_HOURLY becomes 24.
		case SmsSchedules.REPEAT_TYPE_EVERY_MINUTE: {
			numberPickerRepeatEvery.setMinValue(1);
			numberPickerRepeatEvery.setMaxValue(60);	
			
			if (repeatEveryValue < 1)
				repeatEveryValue = 1;
			else if (repeatEveryValue > 60)
				repeatEveryValue = 60;
			break;
		}
		case SmsSchedules.REPEAT_TYPE_HOURLY: {
			numberPickerRepeatEvery.setMinValue(1);
			numberPickerRepeatEvery.setMaxValue(24);
			
			if (repeatEveryValue < 1)
				repeatEveryValue = 1;
			else if (repeatEveryValue > 24)
				repeatEveryValue = 24;
			break;
		}
		case SmsSchedules.REPEAT_TYPE_DAILY: {
			numberPickerRepeatEvery.setMinValue(1);
			numberPickerRepeatEvery.setMaxValue(7);
			
			if (repeatEveryValue < 1)
				repeatEveryValue = 1;
			else if (repeatEveryValue >= 7)
				repeatEveryValue = 7;
			
			break;
		}
		case SmsSchedules.REPEAT_TYPE_WEEKLY: {
			numberPickerRepeatEvery.setMinValue(1);
			numberPickerRepeatEvery.setMaxValue(52);
			
			if (repeatEveryValue < 1)
				repeatEveryValue = 1;
			else if (repeatEveryValue > 52)
				repeatEveryValue = 52;
			
			break;
		}
		case SmsSchedules.REPEAT_TYPE_MONTHLY: {
			numberPickerRepeatEvery.setMinValue(1);
			numberPickerRepeatEvery.setMaxValue(12);
			
			if (repeatEveryValue < 1)
				repeatEveryValue = 1;
			else if (repeatEveryValue > 12)
				repeatEveryValue = 12;
			
			break;
		}
		case SmsSchedules.REPEAT_TYPE_YEARLY: {
			numberPickerRepeatEvery.setMinValue(1);
			numberPickerRepeatEvery.setMaxValue(10);
			
			if (repeatEveryValue < 1)
				repeatEveryValue = 1;
			else if (repeatEveryValue > 10)
				repeatEveryValue = 10;
			
			break;
		}
		// An unknown type gets no range here, and its value passes to the picker unchanged.
		default: {
			break;
		}
		}
		

		numberPickerRepeatEvery.setValue(repeatEveryValue);
		
		
		builder.setView(popupNumberPickerView)
		// Add action buttons
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
				// The type is read again from the arguments, and the picker is found through the
				// shown dialog, so the reported value is the one the user picked rather than the
				// initial one.
				int repeatType = getArguments().getInt(ARGUMENTS_REPEAT_TYPE);
				NumberPicker numberPicker = (NumberPicker) getDialog().findViewById(R.id.smsScheduleRepeatEveryNumberPicker);
				smsScheduleRepeatEveryDialogInterface.onSmsScheduleRepeatEveryDialogPositiveClick(repeatType, numberPicker.getValue());
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		
		// Create the AlertDialog object and return it
		return builder.create();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Cleared so that the dialog no longer holds the activity once it is destroyed.
		smsScheduleRepeatEveryDialogInterface = null;

	}

}
