/*
 * Runs scheduled SMS sending as an IntentService, where each intent either handles one schedule,
 * cancels its alarm, or rechecks every activated schedule. For a due schedule, handlingSchedule
 * first checks that the row is still activated and unchanged since its alarm was set. It sends the
 * message only when the alarm fires within ten seconds after next_schedule_date_time, then either
 * switches the schedule off or stores the next time and sets a new alarm back to this service.
 * Sending fans out to one thread per recipient; each thread fills in contact placeholders, splits
 * the text into parts, writes one record row per part and hands the parts to SmsManager. The
 * modification_date_time value, written to the row and carried in the alarm intent, ties each
 * alarm to one version of the row. A partial wake lock held from onCreate to onDestroy keeps the
 * CPU running while queued intents and the joined sending threads are processed.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleRecipients;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleSendingRecordRecipients;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleSendingRecords;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;
import org.ixbevia.phoneUtility.sms.schedule.service.SmsScheduleService;
import org.ixbevia.phoneUtility.util.AlarmManagerUtility;

/**
 * Intents are handled one at a time on the IntentService worker thread; the service stops itself
 * once its queue is empty, which leads to onDestroy and the wake lock release.
 */
public class SmsScheduleSendingService extends IntentService {
    private static final String TAG = SmsScheduleSendingService.class.getName();
    /**
     * Extra key for the int action type; when the extra is absent the intent is treated as
     * ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_SINGLE.
     */
    public static final String ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE = "arguments_sms_schedule_action_type";

    /**
     * Action that activates or cancels the one schedule named by ARGUMENTS_SMS_SCHEDULE_ID; it is
     * also the default when the intent carries no action type.
     */
    public static final int ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_SINGLE = 0x80;
    /**
     * Action that walks every row with is_activated = 1, cancels its pending alarm and runs
     * handlingSchedule on it, so alarms are set again from the stored times.
     */
    public static final int ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_RECHECK = 0x81;

    /**
     * Default returned for a missing schedule id extra; a single activation carrying this value is
     * logged and dropped before any query.
     */
    private static final long INVALID_ARGUMENTS_SMS_SCHEDULE_ID = -1L;
    public static final String ARGUMENTS_SMS_SCHEDULE_ID = "arguments_sms_schedule_id";
    /**
     * Boolean extra: true asks for the schedule to be handled, while false, also the default,
     * cancels its alarm.
     */
    public static final String ARGUMENTS_SMS_SCHEDULE_SHOULD_ACTIVATED = "arguments_sms_should_activated";
    /**
     * Default for a missing modification time extra; like the id sentinel, it stops a single
     * activation before the database is touched.
     */
    private static final long INVALID_ARGUMENTS_SMS_SCHEDULE_LAST_MODIFICATION_DATE_TIME = -1L;
    /**
     * Long extra holding the row's modification_date_time at the moment the alarm was set;
     * handlingSchedule ignores the alarm unless the row still holds exactly this value.
     */
    public static final String ARGUMENTS_SMS_SCHEDULE_LAST_MODIFICATION_DATE_TIME =
            "arguments_schedule_last_modification_date_time";

    /**
     * Unit for the ten-second send window tested in handlingSchedule.
     */
    private static final long one_second_in_milliseconds = 1 * 1000L;

    /**
     * Acquired in onCreate and released in onDestroy; a partial lock keeps the CPU running but not
     * the screen.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Computes the next schedule time from a schedule row and gives the sending count used by the
     * end-after-times rule.
     */
    private SmsScheduleService scheduleService;
    /**
     * Log tag; it has the same value as TAG, which also names the wake lock.
     */
    private static final String LOG_TAG = SmsScheduleSendingService.class.getName();

    /**
     * Names the IntentService worker thread after this class and creates the schedule helper that
     * handlingSchedule uses.
     */
    public SmsScheduleSendingService() {
        super(SmsScheduleSendingService.class.getName());

        this.scheduleService = new SmsScheduleService(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Acquire a reference to the system Power Manager
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
        this.wakeLock.acquire();

        Log.i(LOG_TAG, "Acquire WakeLock");
    }

    /**
     * Releases the lock only if it is still held, and clears the field so a repeated call does
     * nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if ((wakeLock != null) && (wakeLock.isHeld())) {
            this.wakeLock.release();
            this.wakeLock = null;
            Log.i(LOG_TAG, "Release WakeLock");
        }
    }

    /**
     * Dispatches on the action type extra, and an intent with no extras at all is only logged.
     * Query errors in both branches, including exceptions thrown out of handlingSchedule, are
     * caught and logged, so the service moves on to the next queued intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle arguments = intent.getExtras();
        if (arguments != null) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            int actionType = arguments.getInt(ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE,
                    ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_SINGLE);
            Log.v(LOG_TAG, "actionType: " + actionType);

            if (ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_SINGLE == actionType) {
                boolean shouldActivated = arguments.getBoolean(ARGUMENTS_SMS_SCHEDULE_SHOULD_ACTIVATED, false);

                // Both values fall back to -1 when the extras are absent, which the check below
                // treats as invalid.
                long smsScheduleId = arguments.getLong(ARGUMENTS_SMS_SCHEDULE_ID, INVALID_ARGUMENTS_SMS_SCHEDULE_ID);
                long lastModificationDateTime = arguments.getLong(
                        ARGUMENTS_SMS_SCHEDULE_LAST_MODIFICATION_DATE_TIME,
                        INVALID_ARGUMENTS_SMS_SCHEDULE_LAST_MODIFICATION_DATE_TIME
                );

                // SMS Schedule URI
                Uri dataUri = ContentUris.withAppendedId(SmsSchedules.CONTENT_URI, smsScheduleId);

                // The data URI is built before this split because both branches need it: one to
                // update the row and tag the next alarm, the other to match the alarm to cancel.
                if (shouldActivated) {
                    // Both extras must be present; alarms set by handlingSchedule always carry
                    // both of them.
                    if (smsScheduleId != INVALID_ARGUMENTS_SMS_SCHEDULE_ID &&
                            lastModificationDateTime != INVALID_ARGUMENTS_SMS_SCHEDULE_LAST_MODIFICATION_DATE_TIME) {
                        Cursor scheduleCursor = null;
                        try {
                            // Looks the row up by _id on the table URI; the cursor is left on the
                            // first row, which handlingSchedule reads without moving it.
                            scheduleCursor = getContentResolver().query(SmsSchedules.CONTENT_URI,
                                    null,
                                    "_id = ? ",
                                    new String[] { String.valueOf(smsScheduleId) },
                                    null);
                            if (scheduleCursor.moveToFirst()) {
                                this.handlingSchedule(
                                        alarmManager,
                                        dataUri,
                                        scheduleCursor,
                                        lastModificationDateTime
                                );
                            } else {
                                // A schedule deleted after its alarm was set ends here, with
                                // nothing sent and no new alarm set.
                                Log.d(LOG_TAG, "smsScheduleId does not exist. smsScheduleId: " + smsScheduleId);
                            }
                        } catch (Throwable throwable) {
                            Log.e(LOG_TAG, "Query SMS Schedule Error!", throwable);
                        } finally {
                            if (scheduleCursor != null) {
                                try {
                                    scheduleCursor.close();
                                } catch (Throwable ex) {
                                    Log.e(LOG_TAG, "Fail to close scheduleCursor!", ex);
                                }
                            }
                        }
                    } else {
                        Log.e(LOG_TAG, "smsScheduleId: " + smsScheduleId +
                                ", lastModificationDateTime: " + lastModificationDateTime);
                    }
                } else {
                    // Builds an intent that matches the alarm's intent for PendingIntent purposes:
                    // the same component and data URI, since extras are not compared. The cancel
                    // therefore hits the alarm set in handlingSchedule for this schedule.
                    Intent cancelIntent = new Intent(this, SmsScheduleSendingService.class);
                    cancelIntent.setData(dataUri);
                    // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and returns
                    // a fresh one, which still identifies the alarm for AlarmManager.cancel.
                    PendingIntent cancelPendingIntent = PendingIntent.getService(
                            this,
                            0,
                            cancelIntent,
                            PendingIntent.FLAG_CANCEL_CURRENT
                    );
                    alarmManager.cancel(cancelPendingIntent);
                    // Also drops the fresh PendingIntent, so nothing for this schedule stays
                    // registered.
                    cancelPendingIntent.cancel();
                    Log.d(LOG_TAG, "Cancel SMS Schedule. dataUri:" + dataUri);
                }
            } else if (ARGUMENTS_SMS_SCHEDULE_ACTION_TYPE_RECHECK == actionType) {
                Cursor scheduleCursor = null;
                try {
                    // Selects all activated schedules; is_activated is stored as 1 or 0.
                    scheduleCursor = getContentResolver().query(SmsSchedules.CONTENT_URI,
                            null,
                            "is_activated = ? ",
                            new String[] { String.valueOf(1) },
                            null);
                    if (scheduleCursor.moveToFirst()) {
                        do {
                            long smsScheduleId = scheduleCursor.getLong(scheduleCursor.getColumnIndexOrThrow("_id"));
                            // The row's own modification time is passed on, so the staleness check
                            // in handlingSchedule always passes during a recheck.
                            long lastModificationDateTime = scheduleCursor.getLong(scheduleCursor.getColumnIndexOrThrow("modification_date_time"));
                            Uri dataUri = ContentUris.withAppendedId(SmsSchedules.CONTENT_URI, smsScheduleId);

                            // Any alarm for this schedule is cancelled first, since
                            // handlingSchedule sets a new one for every schedule it does not
                            // switch off.
                            Intent cancelIntent = new Intent(this, SmsScheduleSendingService.class);
                            cancelIntent.setData(dataUri);
                            PendingIntent cancelPendingIntent = PendingIntent.getService(
                                    this,
                                    0,
                                    cancelIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT
                            );
                            alarmManager.cancel(cancelPendingIntent);
                            cancelPendingIntent.cancel();

                            // handlingSchedule reads only the current row. If it throws, for
                            // example on an unknown repeat type, the catch below ends the whole
                            // loop, and later rows are not handled in this pass.
                            this.handlingSchedule(alarmManager, dataUri, scheduleCursor, lastModificationDateTime);
                        } while (scheduleCursor.moveToNext());
                    } else {
                        Log.i(LOG_TAG, "No activated SMS Schedule exist!");
                    }
                } catch (Throwable throwable) {
                    Log.e(LOG_TAG, "Query SMS Schedule Error!", throwable);
                } finally {
                    if (scheduleCursor != null) {
                        try {
                            scheduleCursor.close();
                        } catch (Throwable throwable) {
                            Log.e(LOG_TAG, "Fail to close scheduleCursor!", throwable);
                        }
                    }
                }
            } else {
                // Any other action type is logged and ignored.
                Log.e(LOG_TAG, "actionType: " + actionType + " does not support!");
            }

        } else {
            Log.e(LOG_TAG, "No arguments in intent!");
        }
    }

    /**
     * Processes one schedule row. It returns early when the row is inactive or stale, and sends
     * the message when the call falls inside the send window. It then decides from the repeat and
     * end types whether to switch the schedule off or store the next time and set an alarm. Row
     * changes are applied in one batch at the end, and the new alarm, if any, is set before that
     * batch is applied.
     */
    private void handlingSchedule(
            final AlarmManager alarmManager,
            final Uri dataUri,
            final Cursor scheduleCursor,
            long lastModificationDateTime
    ) {
        long smsScheduleId = scheduleCursor.getLong(scheduleCursor.getColumnIndexOrThrow("_id"));
        boolean isActivated = false;
        {
            // is_activated must be exactly 1; any other value returns before anything is sent or
            // rescheduled.
            if (1 ==
                    scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("is_activated"))) {
                isActivated = true;
            }

            if (!isActivated) {
                Log.i(LOG_TAG, "SMS Schedule is inactivated! smsScheduleId: " + smsScheduleId);
                return;
            }
        }

        {
            long modificationDateTime = scheduleCursor.getLong(
                    scheduleCursor.getColumnIndexOrThrow("modification_date_time"));
            // Each run writes currentTimeInMillis into modification_date_time and puts the same
            // value into the next alarm, so an alarm is honoured only while the row holds that
            // value. Example: an alarm carrying 5000 meets a row that holds 7000 after an edit, so
            // the alarm does nothing and sets nothing.
            if (lastModificationDateTime != modificationDateTime) {
                Log.i(LOG_TAG, "lastModificationDateTime: " + lastModificationDateTime +
                        ", modificationDateTime: " + modificationDateTime);
                return;
            }
        }

        // Read before sending; the switch further down throws for a value it does not list.
        int repeatType = scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("repeat_type"));
        // This one timestamp is used for the window test, the record creation time, the one-time
        // end test, the new modification time and the next alarm's extra, so all of them agree.
        long currentTimeInMillis = System.currentTimeMillis();
        // Send Message with some restricts
        {
            long nextScheduleDateTime = scheduleCursor.getLong(
                    scheduleCursor.getColumnIndexOrThrow("next_schedule_date_time"));
            // Sends only if the alarm fires strictly after next_schedule_date_time and less than
            // 10000 ms later. Example: next 1,000,000 and now 1,004,500 give 4,500, so it sends;
            // now 1,012,000 gives 12,000, so it only logs; now equal to next gives 0 and does not
            // send. In every case the code after this block still moves the schedule on.
            if (currentTimeInMillis - nextScheduleDateTime > 0 &&
                    currentTimeInMillis - nextScheduleDateTime < (10L * one_second_in_milliseconds)) {
                SharedPreferences localSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                {
                    // Off by default; when it is on, the send is skipped while the network is
                    // roaming.
                    boolean doNotSendOnRoaming = localSharedPreferences.getBoolean(
                            getString(R.string.preference_sms_schedule_do_not_send_schedule_message_on_roaming), false
                    );
                    // The test below reduces to this: send unless the preference is on and the
                    // network is roaming.
                    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
                    // Is Roaming
                    if ( !doNotSendOnRoaming || (doNotSendOnRoaming && !telephonyManager.isNetworkRoaming()) ) {
                        String message = scheduleCursor.getString(scheduleCursor.getColumnIndexOrThrow("message"));
                        // A null or empty message sends nothing, but the schedule is still
                        // rescheduled or switched off below.
                        if (message != null && !TextUtils.isEmpty(message)) {
                            // Filled in step from the recipient rows; only phoneNumbers feeds the
                            // sending threads.
                            List<Long> recipientIds = new ArrayList<Long>();
                            ArrayList<String> phoneNumbers = new ArrayList<String>();
                            {
                                Cursor recipientsCursor = null;
                                try {
                                    // Recipients are the rows whose reference_sms_schedule_id is
                                    // this schedule.
                                    recipientsCursor = getContentResolver().query(
                                            SmsScheduleRecipients.CONTENT_URI,
                                            new String[] {
                                                    "_id",
                                                    "phoneNumber"
                                            },
                                            "reference_sms_schedule_id = ? ",
                                            new String[]{ String.valueOf(smsScheduleId) },
                                            null
                                    );
                                    if (recipientsCursor != null) {
                                        // moveToFirst on an empty cursor leaves it after the last
                                        // row, so the loop body is skipped and the list stays
                                        // empty.
                                        recipientsCursor.moveToFirst();
                                        while (!recipientsCursor.isAfterLast()) {
                                            long recipientId = recipientsCursor.getLong(recipientsCursor.getColumnIndexOrThrow("_id"));
                                            recipientIds.add(recipientId);
                                            phoneNumbers.add(
                                                    recipientsCursor.getString(recipientsCursor.getColumnIndexOrThrow("phoneNumber"))
                                            );
                                            recipientsCursor.moveToNext();
                                        }
                                    }
                                } finally {
                                    if (recipientsCursor != null) {
                                        try {
                                            recipientsCursor.close();
                                        } catch (Throwable throwable) {
                                            Log.e(LOG_TAG, "Fail to close recipientsCursor", throwable);
                                        }
                                        recipientsCursor = null;
                                    }
                                }
                            }
                            // The sending record and the threads are created only when at least
                            // one recipient exists.
                            if (phoneNumbers.size() > 0) {
                                // One sending record per firing, marked valid; the per-part
                                // recipient rows written by the threads point back to it through
                                // its id.
                                ContentValues sendingRecordContentValues = new ContentValues();
                                sendingRecordContentValues.put("message", message);
                                sendingRecordContentValues.put("is_valid", 1);
                                sendingRecordContentValues.put("creation_date_time", currentTimeInMillis);
                                sendingRecordContentValues.put("reference_sms_schedule_id", smsScheduleId);
                                Uri sendingRecordUri = getContentResolver().insert(
                                        SmsScheduleSendingRecords.CONTENT_URI,
                                        sendingRecordContentValues
                                );
                                // The new row id is the last path segment of the returned URI, and
                                // a non-numeric segment makes Long.valueOf throw.
                                Long sendingRecordId = Long.valueOf(sendingRecordUri.getLastPathSegment());

                                // The threads started here run in parallel. Each runnable holds
                                // its own reference to the message and replaces placeholders only
                                // in its own field.
                                List<Thread> sendingThreads = new ArrayList<Thread>();
                                for (int phoneNumbersLength = phoneNumbers.size(), i = 0; i < phoneNumbersLength; i++) {
                                    String phoneNumber = phoneNumbers.get(i);
                                    // One thread per recipient does its own contact lookups,
                                    // record inserts and send. The threads are joined below, so the
                                    // service and its wake lock stay until every send is done.
                                    Thread sendingThread = new Thread(new WriteScheduleSendingRecordRecipientRunnable(
                                            this,
                                            message,
                                            phoneNumber,
                                            sendingRecordId
                                    ));
                                    sendingThread.start();
                                    sendingThreads.add(sendingThread);
                                }
                                for (Thread sendingThread : sendingThreads) {
                                    try {
                                        sendingThread.join();
                                    } catch (InterruptedException e) {
                                        // Restores the interrupt flag. While the flag is set, each
                                        // later join throws at once, so after an interrupt the
                                        // remaining threads are not waited for.
                                        Thread.currentThread().interrupt();
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Outside the window nothing is sent; a recheck that does not land within ten
                // seconds after the due time ends up here.
                Log.i(LOG_TAG, "currentTimeInMillis - nextScheduleDateTime > 1000l" +
                        currentTimeInMillis + ":" + new Date(currentTimeInMillis) + ":" +
                        nextScheduleDateTime + new Date(nextScheduleDateTime));
            }
        }

        boolean shouldTurnOff = false;
        // Computed by the helper from the same row. A one-time schedule compares it with now;
        // repeating schedules compare it with their end rule, and it becomes the next due time
        // when the schedule stays on.
        Long nextScheduleAfterNextDateTime = scheduleService.nextScheduleTimeInMilliseconds(scheduleCursor);
        Log.d(LOG_TAG, new Date(nextScheduleAfterNextDateTime).toString());

        switch (repeatType) {
            case SmsSchedules.REPEAT_TYPE_NONE:
                // One time
                if (nextScheduleAfterNextDateTime <= currentTimeInMillis) {
                    Log.d(LOG_TAG, "repeatType : " + repeatType + ", nextScheduleAfterNextDateTime <= currentTimeInMillis");

                    shouldTurnOff = true;
                }
                break;
            case SmsSchedules.REPEAT_TYPE_EVERY_SECOND:
            case SmsSchedules.REPEAT_TYPE_EVERY_MINUTE:
            case SmsSchedules.REPEAT_TYPE_HOURLY:
            case SmsSchedules.REPEAT_TYPE_DAILY:
            case SmsSchedules.REPEAT_TYPE_WEEKLY:
            case SmsSchedules.REPEAT_TYPE_MONTHLY:
            case SmsSchedules.REPEAT_TYPE_YEARLY:
                // All repeating types share the same end rules; an end type not listed below is
                // logged and leaves the schedule running.
                int endType = scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("end_type"));
                if (SmsSchedules.END_TYPE_NEVER == endType) {
                    // Never ends
                    Log.d(LOG_TAG, "repeatType : " + repeatType + ", endType: " + endType);

                    shouldTurnOff = false;
                } else if (SmsSchedules.END_TYPE_AFTER_TIMES == endType) {
                    // Ends after a number of sendings
                    int endCount = scheduleCursor.getInt(scheduleCursor.getColumnIndexOrThrow("end_after_times"));
                    // Compared with the helper's count, taken after this run's sending record, if
                    // any, was inserted. Example: end_after_times 3 with a count of 3 switches the
                    // schedule off, while a count of 2 keeps it.
                    if (scheduleService.getSendingCount(smsScheduleId) >= endCount) {
                        Log.d(LOG_TAG, "repeatType : " + repeatType + ", endType: " + endType + ", endCount: " + endCount);

                        shouldTurnOff = true;
                    }
                } else if (SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME == endType) {
                    // Ends on a specific date time
                    long endOnSpecificDateTime = scheduleCursor.getLong(scheduleCursor.getColumnIndexOrThrow("end_on_specific_date_time"));
                    // The calendar drops seconds and milliseconds only for the log line; the test
                    // itself uses the raw stored value. Example: end 2,000,000 and next 2,000,000
                    // switch the schedule off, since the test is >=.
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(endOnSpecificDateTime);
                    calendar.set(Calendar.MILLISECOND, 0);
                    calendar.set(Calendar.SECOND, 0);
                    if (nextScheduleAfterNextDateTime >= endOnSpecificDateTime) {
                        Log.d(LOG_TAG, "repeatType : " + repeatType + ", endType: " + endType +
                                ", nextScheduleAfterNextDateTime: " + nextScheduleAfterNextDateTime +
                                ", endOnSpecificDateTime: " + calendar.getTimeInMillis());

                        shouldTurnOff = true;
                    }
                } else {
                    // With an unknown end type, shouldTurnOff stays false, so the schedule is
                    // rescheduled as if it never ended.
                    Log.e(LOG_TAG, "endType: " + endType);
                }
                break;
            default:
                // Thrown out of handlingSchedule before the batch is built or an alarm is set;
                // both callers in onHandleIntent catch and log it.
                throw new IllegalArgumentException("Unknown repeatType: " + repeatType);
        }

        // Holds either the switch-off updates or the reschedule update; the operations are applied
        // together below.
        ArrayList<ContentProviderOperation> contentProviderOperations =
                new ArrayList<ContentProviderOperation>();
        ContentValues updateSmsScheduleContentValues = new ContentValues();
        // Both branches stamp the row with currentTimeInMillis, which makes any alarm that still
        // carries an older value stale.
        updateSmsScheduleContentValues.put("modification_date_time", currentTimeInMillis);
        if (shouldTurnOff) {
            // Marks the schedule inactive. In the same batch, is_valid is set to 0 on all of its
            // sending records, including the one inserted earlier in this run.
            updateSmsScheduleContentValues.put("is_activated", 0);
            contentProviderOperations.add(
                    ContentProviderOperation.newUpdate(dataUri)
                            .withValues(updateSmsScheduleContentValues)
                            .build()
            );

            ContentValues updateSendingRecordContentValues = new ContentValues();
            updateSendingRecordContentValues.put(
                    "is_valid", 0);
            contentProviderOperations.add(
                    ContentProviderOperation.newUpdate(
                            SmsScheduleSendingRecords.CONTENT_URI)
                            .withValues(updateSendingRecordContentValues)
                            .withSelection("reference_sms_schedule_id = ? ",
                                    new String[] { String.valueOf(smsScheduleId) })
                            .build()
            );
        } else {
            // Stores the next due time, which the next alarm's send window is measured from.
            updateSmsScheduleContentValues.put(
                    "next_schedule_date_time", nextScheduleAfterNextDateTime);
            contentProviderOperations.add(
                    ContentProviderOperation.newUpdate(dataUri)
                            .withValues(updateSmsScheduleContentValues)
                            .build()
            );

            // The data URI and component make this intent match the ones built for cancelling, so
            // a later cancel or recheck finds this alarm.
            Intent scheduleSendingIntent = new Intent(this, SmsScheduleSendingService.class);
            scheduleSendingIntent.setData(dataUri);
            scheduleSendingIntent.putExtra(ARGUMENTS_SMS_SCHEDULE_ID, smsScheduleId);
            scheduleSendingIntent.putExtra(ARGUMENTS_SMS_SCHEDULE_SHOULD_ACTIVATED, true);
            // Carries the same timestamp that the batch below writes to modification_date_time, so
            // the next firing passes the staleness check only if that write succeeds and the row
            // is not edited in between.
            scheduleSendingIntent.putExtra(
                    ARGUMENTS_SMS_SCHEDULE_LAST_MODIFICATION_DATE_TIME,
                    currentTimeInMillis
            );

            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this schedule, so the
            // extras set here are the ones delivered.
            PendingIntent pendingIntent = PendingIntent.getService(
                    this,
                    0,
                    scheduleSendingIntent,
                    PendingIntent.FLAG_CANCEL_CURRENT
            );
            // RTC_WAKEUP wakes the device at the due time, so the alarm arrives within the send
            // window checked above.
            AlarmManagerUtility.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP,
                    nextScheduleAfterNextDateTime, pendingIntent);
        }

        try {
            // Applied through the provider authority; a failure is logged and not retried.
            ContentProviderResult[] applyBatchResult = getContentResolver().applyBatch(
                    "org.ixbevia.phoneUtility.smsSchedule.provider",
                    contentProviderOperations
            );
            Log.v(LOG_TAG, Arrays.toString(applyBatchResult));
        } catch (Throwable throwable) {
            Log.e(LOG_TAG, "switch off apply patch fail!", throwable);
        }
    }

    /**
     * Per-recipient worker that fills in placeholders in its own copy of the message, writes one
     * recipient record row per SMS part, and hands all parts to SmsManager. Apart from the context
     * and the sending record id, it shares no state with other workers.
     */
    private class WriteScheduleSendingRecordRecipientRunnable implements Runnable {
        private Context context;

        /**
         * Starts as the schedule text and is rewritten in place as placeholders are replaced or
         * removed.
         */
        private String message;

        /**
         * The recipient number as stored; it is used for the contact lookups, the record rows and
         * the send.
         */
        private String destinationAddress;

        /**
         * Id of the sending record created in handlingSchedule for this firing.
         */
        private long sendingRecordId;

        public WriteScheduleSendingRecordRecipientRunnable(
                Context context,
                String message,
                String destinationAddress,
                long sendingRecordId
        ) {
            this.context = context;
            this.message = message;
            this.destinationAddress = destinationAddress;
            this.sendingRecordId = sendingRecordId;
        }

        @Override
        public void run() {
            // Placeholders are resolved before the text is split, so the part boundaries come from
            // the final text.
            SmsManager smsManager = SmsManager.getDefault();
            /**
             * Personalization placeholders:
             * [<NAME>] is replaced with the recipient's contact display name, or removed if none is found.
             * [<FIRST_NAME>] is replaced with the recipient's given name, or removed if none is found.
             * [<NICKNAME>] is replaced with the recipient's nickname, or removed if none is found.
             */
            {
                {
                    // PhoneLookup filters contacts by the encoded number, and each returned row is
                    // checked again with PhoneNumberUtils.compare. The first matching row with a
                    // non-empty display name fills every [<NAME>] occurrence, since String.replace
                    // replaces them all.
                    if (message.indexOf("[<NAME>]") > -1) {
                        Cursor contactCursor = null;
                        try {
                            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(destinationAddress));
                            contactCursor = context.getContentResolver()
                                    .query(contactUri, new String[]{
                                            ContactsContract.PhoneLookup.NUMBER,
                                            ContactsContract.PhoneLookup.DISPLAY_NAME
                                    }, null, null, null);
                            if (contactCursor != null) {
                                contactCursor.moveToFirst();
                                while (!contactCursor.isAfterLast()) {
                                    String displayName = contactCursor.getString(
                                            contactCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
                                    String phoneNumber = contactCursor.getString(
                                            contactCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.NUMBER));
                                    if (PhoneNumberUtils.compare(context, destinationAddress, phoneNumber)) {
                                        if (!TextUtils.isEmpty(displayName)) {
                                            message = message.replace("[<NAME>]", displayName);
                                            // Leaving the loop here skips moveToNext; the finally
                                            // block still closes the cursor.
                                            break;
                                        }
                                    }
                                    contactCursor.moveToNext();
                                }
                            }
                        } finally {
                            if (contactCursor != null) {
                                try {
                                    contactCursor.close();
                                } catch (Throwable throwable) {
                                    Log.e(LOG_TAG, "Fail to close Cursor", throwable);
                                }
                                contactCursor = null;
                            }
                        }
                    }

                    // If no contact filled the tag, it is removed, so the sent text never contains
                    // the raw placeholder.
                    if (message.indexOf("[<NAME>]") > -1) {
                        message = message.replace("[<NAME>]", "");
                    }
                }

                {
                    // Here the lookup only yields the contact id; the given name comes from that
                    // contact's StructuredName data row.
                    if (message.indexOf("[<FIRST_NAME>]") > -1) {
                        Cursor contactCursor = null;
                        try {
                            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(destinationAddress));
                            contactCursor = context.getContentResolver()
                                    .query(contactUri, new String[] {
                                            ContactsContract.PhoneLookup.NUMBER,
                                            ContactsContract.Contacts._ID
                                    },null, null, null);
                            if (contactCursor != null) {
                                contactCursor.moveToFirst();
                                while (!contactCursor.isAfterLast()) {
                                    String phoneNumber = contactCursor.getString(contactCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.NUMBER));
                                    if (PhoneNumberUtils.compare(context, destinationAddress, phoneNumber)) {
                                        Cursor nameCursor = null;
                                        try {
                                            // The lookup row's _ID is used as CONTACT_ID in the
                                            // Data query, and only the first StructuredName row is
                                            // read.
                                            nameCursor = SmsScheduleSendingService.this.getContentResolver().query(
                                                    ContactsContract.Data.CONTENT_URI,
                                                    new String[] { ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME },
                                                    ContactsContract.Data.MIMETYPE + " = ? AND " +
                                                            ContactsContract.Data.CONTACT_ID + " = ?",
                                                    new String[] {
                                                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                                                            String.valueOf(contactCursor.getLong(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)))
                                                    },
                                                    null
                                            );
                                            if (nameCursor != null && nameCursor.moveToFirst()) {
                                                String givenName = nameCursor.getString(nameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
                                                if (!TextUtils.isEmpty(givenName)) {
                                                    message = message.replace("[<FIRST_NAME>]", givenName);
                                                    // The break passes through the inner finally, which
                                                    // closes nameCursor before the loop ends; an empty
                                                    // given name falls through to the next lookup row.
                                                    break;
                                                }
                                            }
                                        } catch (Throwable throwable) {
                                            // A failed given name query is logged, and the loop
                                            // goes on to the next lookup row.
                                            Log.e(LOG_TAG, "Fail to query given name!", throwable);
                                        } finally {
                                            if (nameCursor != null) {
                                                try {
                                                    nameCursor.close();
                                                } catch (Throwable throwable) {
                                                    Log.e(LOG_TAG, "Fail to close nameCursor", throwable);
                                                }
                                            }
                                        }
                                    }
                                    contactCursor.moveToNext();
                                }
                            }
                        } finally {
                            if (contactCursor != null) {
                                try {
                                    contactCursor.close();
                                } catch (Throwable throwable) {
                                    Log.e(LOG_TAG, "Fail to close Cursor", throwable);
                                }
                                contactCursor = null;
                            }
                        }
                    }

                    // Removes the tag when no given name was found.
                    if (message.indexOf("[<FIRST_NAME>]") > -1) {
                        message = message.replace("[<FIRST_NAME>]", "");
                    }
                }

                {
                    // Uses the same two-step lookup as the given name, reading Nickname.NAME from
                    // the first Nickname data row of the matching contact.
                    if (message.indexOf("[<NICKNAME>]") > -1) {
                        Cursor contactCursor = null;
                        try {
                            Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                    Uri.encode(destinationAddress));
                            contactCursor = context.getContentResolver()
                                    .query(contactUri, new String[]{
                                            ContactsContract.PhoneLookup.NUMBER,
                                            ContactsContract.Contacts._ID
                                    }, null, null, null);
                            if (contactCursor != null) {
                                contactCursor.moveToFirst();
                                while (!contactCursor.isAfterLast()) {
                                    String phoneNumber = contactCursor.getString(
                                            contactCursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.NUMBER));
                                    if (PhoneNumberUtils.compare(context, destinationAddress, phoneNumber)) {
                                        Cursor nickNameCursor = null;
                                        try {
                                            nickNameCursor = SmsScheduleSendingService.this.getContentResolver().query(
                                                    ContactsContract.Data.CONTENT_URI,
                                                    new String[]{
                                                            ContactsContract.CommonDataKinds.Nickname.NAME,
                                                    },
                                                    ContactsContract.Data.MIMETYPE + " = ? AND " +
                                                            ContactsContract.Data.CONTACT_ID + " = ?",
                                                    new String[]{
                                                            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                                                            String.valueOf(contactCursor.getLong(contactCursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID)))
                                                    },
                                                    null
                                            );
                                            if (nickNameCursor != null && nickNameCursor.moveToFirst()) {
                                                String nickName = nickNameCursor.getString(nickNameCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Nickname.NAME));
                                                if (!TextUtils.isEmpty(nickName)) {
                                                    message = message.replace("[<NICKNAME>]", nickName);
                                                    break;
                                                }
                                            }
                                        } catch (Throwable throwable) {
                                            // A failed nickname query is logged, and the loop goes
                                            // on to the next lookup row.
                                            Log.e(LOG_TAG, "Fail to query nick name!", throwable);
                                        } finally {
                                            if (nickNameCursor != null) {
                                                try {
                                                    nickNameCursor.close();
                                                } catch (Throwable throwable) {
                                                    Log.e(LOG_TAG, "Fail to close nameCursor", throwable);
                                                }
                                            }
                                        }
                                    }
                                    contactCursor.moveToNext();
                                }
                            }
                        } finally {
                            if (contactCursor != null) {
                                try {
                                    contactCursor.close();
                                } catch (Throwable throwable) {
                                    Log.e(LOG_TAG, "Fail to close Cursor", throwable);
                                }
                                contactCursor = null;
                            }
                        }
                    }

                    // Removes the tag when no nickname was found.
                    if (message.indexOf("[<NICKNAME>]") > -1) {
                        message = message.replace("[<NICKNAME>]", "");
                    }
                }
            }

            // divideMessage splits the text into parts that each fit one SMS; a short text yields
            // a single part.
            ArrayList<String> messages = smsManager.divideMessage(message);
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
            ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
            // Both intent lists are filled in the same order as messages, since
            // sendMultipartTextMessage pairs the i-th intent with the i-th part.
            for (int i = 0, length = messages.size(); i < length; i++) {
                String dividedMessage = messages.get(i);

                // One record row per part is written before the send, so every part has a row that
                // its broadcasts can point to.
                ContentValues insertSendingRecordRecipientsContentValues = new ContentValues();
                insertSendingRecordRecipientsContentValues.put(
                        "reference_schedule_sending_record_id", sendingRecordId);
                insertSendingRecordRecipientsContentValues.put(
                        "message", dividedMessage);
                insertSendingRecordRecipientsContentValues.put(
                        "phoneNumber", destinationAddress);
                insertSendingRecordRecipientsContentValues.put(
                        "creation_date_time", System.currentTimeMillis());
                // The inserted row's URI becomes the data of both broadcast intents, which
                // identifies the part and the recipient to the receiver.
                Uri uri = context.getContentResolver().insert(
                        SmsScheduleSendingRecordRecipients.CONTENT_URI,
                        insertSendingRecordRecipientsContentValues
                );

                Intent sentIntent = new Intent("org.ixbevia.phoneUtility.intent.action.SMS_SCHEDULE_SENT_SMS");
                sentIntent.setData(uri);
                // Only the sent broadcast also carries the sending record id.
                sentIntent.putExtra("arguments_sending_record_id", Long.valueOf(sendingRecordId));
                // Every part uses request code 0, but the per-row data URI makes each part's
                // PendingIntent distinct; FLAG_UPDATE_CURRENT would otherwise replace the extras
                // of a matching one.
                PendingIntent sentPendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        sentIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                // The delivery broadcast carries only the row URI.
                Intent deliverIntent = new Intent("org.ixbevia.phoneUtility.intent.action.SMS_SCHEDULE_DELIVERY_SMS");
                deliverIntent.setData(uri);
                PendingIntent deliverPendingIntent = PendingIntent.getBroadcast(
                        context,
                        0,
                        deliverIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                sentIntents.add(sentPendingIntent);
                deliveryIntents.add(deliverPendingIntent);
            }
            // A null service centre address uses the default. One call hands all parts over as one
            // multipart message, and results arrive later through the broadcasts.
            smsManager.sendMultipartTextMessage(
                    destinationAddress,
                    null,
                    messages,
                    sentIntents,
                    deliveryIntents
            );
        }
    }
}
