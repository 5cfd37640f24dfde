package org.ixbevia.phoneUtility.app.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleNotifyNotificationInentService;
import org.ixbevia.phoneUtility.sms.schedule.app.service.SmsScheduleSendingService;

/**
 * Restarts the SMS reply notification service and the SMS schedule service. Each one gets its
 * recheck action code (ACTION_TYPE_RECHECK, ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_RECHECK) under its
 * own extra key, and that key and value must match what the target service reads.
 */
public class StartNeededService
    extends IntentService
{
    private static final String LOG_TAG = StartNeededService.class.getName(); 

    /**
     * A constructor is required, and must call the super
     * <code>IntentService(String)</code>
     * constructor with a name for the worker thread.
     */
    public StartNeededService() {
        super(StartNeededService.class.getName());
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Start SMS Reply
        
        Intent scheduleNotifyNotificationServiceIntent = new Intent(
            this, SmsReplyScheduleNotifyNotificationInentService.class);
        
        Bundle argumentsForSchedule = new Bundle();
        argumentsForSchedule.putInt("arguments_action_type", SmsReplyScheduleNotifyNotificationInentService.ACTION_TYPE_RECHECK);
        scheduleNotifyNotificationServiceIntent.putExtras(
            argumentsForSchedule);

        // startService returns at once. Both services keep running after this one stops at the end
        // of onHandleIntent.
        startService(scheduleNotifyNotificationServiceIntent);
        Log.d(LOG_TAG, "Start SmsReplyScheduleNotifyNotificationInentService!");
        
        // Start SMS schedule
        
        Intent smsScheduleServiceIntent =
            new Intent(this, SmsScheduleSendingService.class);
        
        smsScheduleServiceIntent.putExtra(
            "arguments_sms_schedule_action_type", SmsScheduleSendingService.ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_RECHECK);
        smsScheduleServiceIntent.putExtra(
            "arguments_sms_should_activated", false);
        
        startService(smsScheduleServiceIntent);
        Log.d(LOG_TAG, "Start SmsScheduleSendingService!");
        
    }
}
