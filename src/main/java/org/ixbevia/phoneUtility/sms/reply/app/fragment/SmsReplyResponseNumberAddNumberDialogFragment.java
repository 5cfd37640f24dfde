/*
 * Shows a list of ways to add a response number, taken from an array resource, and forwards the
 * tapped entry to the host activity through one of seven callback methods. The host is checked in
 * onAttach and released in onDestroy. Each list position is tied to one callback, so the order of
 * entries in the array resource must match the switch cases.
 */
package org.ixbevia.phoneUtility.sms.reply.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import org.ixbevia.phoneUtility.R;

public class SmsReplyResponseNumberAddNumberDialogFragment extends DialogFragment  {
    public static final String TAG = SmsReplyResponseNumberAddNumberDialogFragment.class.getName();
    
    /**
     * One method for each entry in the list; the host activity decides what each choice leads to.
     */
    public static interface SmsReplyResponseNumberAddNumberInterface {
        public void onChooseResponseNumberFromAllNumbers();
        
        public void onChooseResponseNumberFromAllNumbersInMyContacts();
        
        public void onChooseResponseNumberFromAllNumbersNotInMyContacts();
        
        public void onChooseResponseNumberFromChooseFromMyContacts();
        
        public void onChooseResponseNumberFromUserInput();
        
        public void onChooseResponseNumberFromSmsMessagesContainKeyword();
        
        public void onChooseResponseNumberFromNumbersFromContactGroup();
    }
    
    /*
     * The activity that creates an instance of this dialog fragment must
     * implement this interface in order to receive event callbacks.
     */
    
    private SmsReplyResponseNumberAddNumberInterface smsReplyResponseNumberAddNumberInterface;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        try {
            // The host activity itself must implement the interface; otherwise the cast fails and
            // is rethrown with a message naming the activity.
            smsReplyResponseNumberAddNumberInterface = (SmsReplyResponseNumberAddNumberInterface) activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(activity.toString() + " must implement SmsReplyResponseNumberAddNumberInterface");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        
        // Build the dialog and set up the item click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // A dialog built with setItems closes itself after a tap, so no OK or Cancel buttons are
        // needed.
        builder.setItems(R.array.sms_response_number_from_add_number_from, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the zero-based position of the tapped entry; for example, tapping the
                // fifth entry gives 4 and calls onChooseResponseNumberFromUserInput. A position
                // above 6 calls nothing.
                switch (which) {
                    case 0:
                        smsReplyResponseNumberAddNumberInterface.onChooseResponseNumberFromAllNumbers();
                        break;
                    case 1:
                        smsReplyResponseNumberAddNumberInterface.onChooseResponseNumberFromAllNumbersInMyContacts();
                        break;
                    case 2:
                        smsReplyResponseNumberAddNumberInterface.onChooseResponseNumberFromAllNumbersNotInMyContacts();
                        break;
                    case 3:
                        smsReplyResponseNumberAddNumberInterface.onChooseResponseNumberFromChooseFromMyContacts();
                        break;
                    case 4:
                        smsReplyResponseNumberAddNumberInterface.onChooseResponseNumberFromUserInput();
                        break;
                    case 5:
                        smsReplyResponseNumberAddNumberInterface.onChooseResponseNumberFromSmsMessagesContainKeyword();
                        break;
                    case 6:
                        smsReplyResponseNumberAddNumberInterface.onChooseResponseNumberFromNumbersFromContactGroup();
                        break;
                }
            }
        });
        
        // Create the AlertDialog object and return it
        return builder.create();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference to the host; onAttach sets it again if the fragment is attached once
        // more.
        smsReplyResponseNumberAddNumberInterface = null;
    }
}
