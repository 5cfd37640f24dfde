/*
 * Reacts to the boot broadcast with a single step: asking the schedule notify service to recheck,
 * then logging it. It keeps no state and does no work of its own.
 */
package org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleNotifyNotificationInentService;

/**
 * After boot, starts SmsReplyScheduleNotifyNotificationInentService with ACTION_TYPE_RECHECK in
 * "arguments_action_type". The service reads the type from that key.
 */
public class BootCompletedBroadcastReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = BootCompletedBroadcastReceiver.class.getName();
	
	@Override
	public void onReceive ( Context context, Intent intent )
	{
		Intent scheduleNotifyNotificationServiceIntent = new Intent(context, SmsReplyScheduleNotifyNotificationInentService.class);
		Bundle argumentsForSchedule = new Bundle();
		
		// The key string and the constant must stay in step with what the service reads, or the
		// service will not find the recheck type.
		argumentsForSchedule.putInt("arguments_action_type",
				SmsReplyScheduleNotifyNotificationInentService.ACTION_TYPE_RECHECK);
		scheduleNotifyNotificationServiceIntent.putExtras(argumentsForSchedule);
		
		context.startService(scheduleNotifyNotificationServiceIntent);
		Log.d(LOG_TAG, "Start SmsReplyScheduleNotifyNotificationInentService!");
	}
}
