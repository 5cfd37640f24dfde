/*
 * Turns an incoming SMS broadcast into one request to the reply service. Off the main thread, it
 * decodes each PDU into its sender and body and looks up the matching inbox row id. It then sends
 * three lists plus the receive time to SmsReplyReplyService, always typed as an SMS source.
 */
package org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;

import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyReplyService;

public class ReceiveSmsBroadcastReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = ReceiveSmsBroadcastReceiver.class.getName();
	
	@Override
	public void onReceive(final Context context, Intent intent) {
		Log.d(LOG_TAG, "Receive SMS.");
		
		final Bundle bundle = intent.getExtras();

		if (bundle != null) {
			try {
				// The work runs on a new thread so onReceive returns at once; this catch covers
				// only starting the thread, and an exception inside run is not caught here.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Object[] pdusObjects = (Object[]) bundle.get("pdus");
						if (pdusObjects != null) {
							// Taken once before the loop, so the per-PDU sleeps below do not shift
							// the time sent to the service.
							long currentTimeInMillis = System.currentTimeMillis();
							
							final ArrayList<String> incomingNumbers = new ArrayList<String>();
							final ArrayList<String> smsMessages = new ArrayList<String>();
							final ArrayList<String> smsInboxIds = new ArrayList<String>();
							
							// Every PDU adds one entry to the number list and one to the body
							// list, so a message split into three PDUs yields three entries from
							// the same sender.
							for (Object pdusObject : pdusObjects) {
								SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObject);
								String originatingAddress = currentMessage.getDisplayOriginatingAddress();
								String displayMessageBody = currentMessage.getDisplayMessageBody();
								incomingNumbers.add(originatingAddress);
								long dateSent = currentMessage.getTimestampMillis();  
								smsMessages.add(displayMessageBody);
								Log.d(LOG_TAG, "oiginatingAddress: "+originatingAddress + ", displayMessageBody: " + displayMessageBody);
								
								try {
									// Each PDU waits one second before its inbox lookup, so three
									// PDUs delay the service start by about three seconds.
									Thread.sleep(1000l);
								} catch (InterruptedException interruptedException) {
									Log.e(LOG_TAG, "Fail to sleep 1000l milliseconds", interruptedException);
								}
								
								/*
								 *  query inbox
								 */
				                String [] projection = new String [] { "_id" };

				                // Matches on the sender address and the PDU's sent timestamp in
				                // milliseconds; only the first matching row's _id is kept.
				                Cursor cursor = context.getContentResolver().query(
				                		Uri.parse("content://sms/inbox"), 
				                		projection, 
				                		"address = ?  AND date_sent = ? ", 
				                		new String [] {originatingAddress, String.valueOf(dateSent)}, 
				                		null);

				                if (cursor != null) {
				                	if (cursor.moveToFirst()) {
    		                			String smsInboxId = cursor.getString(cursor.getColumnIndex("_id"));
    		                			// An id is added only when a row matches, so smsInboxIds
    		                			// can be shorter than the other two lists, and its
    		                			// positions need not line up with theirs.
    		                			smsInboxIds.add(smsInboxId);
				                    	Log.i(LOG_TAG, "sms inbox id: " + smsInboxId);
				                	}
				                    cursor.close();
				                }
				                /*
				                 * end of query inbox
				                 */
							} // end of for (Object pdusObject : pdusObjects)
								
							Intent replyMessageServiceIntent = new Intent(
									context, SmsReplyReplyService.class);
							Bundle bundles = new Bundle();
							// numbersType is always NUMBERS_TYPE_SMS here.
							bundles.putInt("numbersType", SmsReplyReplyService.NUMBERS_TYPE_SMS);
							bundles.putStringArrayList("arguments_incoming_numbers", incomingNumbers);
							bundles.putStringArrayList("smsMessageBody", smsMessages);
							bundles.putStringArrayList("arguments_sms_inbox_ids", smsInboxIds);
							bundles.putLong("currentDateTimeInMilliseconds", currentTimeInMillis);
							replyMessageServiceIntent.putExtras(bundles);
							context.startService(replyMessageServiceIntent);
						}
					}
				}).start();
			} catch(Throwable throwable) {
				Log.e(LOG_TAG, "Unknown Error.", throwable);
			}
		} // end of if (bundle != null)
	}
}
