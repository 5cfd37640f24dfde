/*
 * Tests the scheduled sending service end to end without a device. Schedules are built and stored
 * with SmsScheduleService, and switching one on records a start of SmsScheduleSendingService,
 * which runStarted runs by hand; the service arms an alarm that alarmOf finds by the schedule URI
 * in its PendingIntent. letTheSetTimeCome moves the stored times back instead of the clock, fires
 * that alarm and runs the service again, and fireAtTheSetTime also requires that an SMS went out.
 * Sending records, history rows and the ShadowSmsManager's last multipart send are read back to
 * check what was sent, and to whom.
 */
package org.ixbevia.phoneUtility.sms.schedule.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.ixbevia.phoneUtility.MainActivity;
import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.service.StartNeededService;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsScheduleRecipient;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleSendingRecordRecipients;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleSendingRecords;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;
import org.ixbevia.phoneUtility.sms.schedule.service.SmsScheduleService;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.ixbevia.phoneUtility.stubs.PhoneManifestReceivers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SmsScheduleSendingServiceTest {

	/**
	 * Both a recipient and the stub contact's phone number, so name placeholders resolve only for
	 * this recipient.
	 */
	private static final String ANN = "0912345678";

	private final Application application = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = application.getContentResolver();
	private final SmsScheduleService service = new SmsScheduleService(application);
	private final AlarmManager alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
	/**
	 * Cleared before each test and before each fired alarm, so a non-null last send means a
	 * message went out in that step.
	 */
	private final ShadowSmsManager smsManager = shadowOf(SmsManager.getDefault());

	@Before
	public void registerThePhone() {
		PhoneContentProvider.register();
		smsManager.clearLastSentMultipartTextMessageParams();
	}

	@Test
	public void switchedOnScheduleSendsToEachRecipientAtItsTime() throws Exception {
		long ann = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		data(ann, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Ann Lee", StructuredName.GIVEN_NAME, "Ann");
		data(ann, Nickname.CONTENT_ITEM_TYPE, Nickname.NAME, "Annie");
		data(ann, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, ANN);
		// 150 characters of padding make each recipient's text split into several SMS parts; the
		// sum of 4 asserted below comes from both recipients.
		String text = new String(new char[150]).replace('\0', 'x');
		// Starts one hour after the current whole minute, with repeat type 1025.
		SmsSchedule schedule = schedule(1025, 1, Calendar.HOUR_OF_DAY, 1);
		schedule.setMessage("Dear [<NAME>] ([<FIRST_NAME>], or [<NICKNAME>]), " + text);
		long id = save(schedule, ANN, "0987654321");

		switchOn(id);
		// The first alarm is armed exactly at the schedule's start.
		assertEquals(schedule.getScheduleDateTime().getTime(), alarmOf(id).triggerAtTime);
		// the alarm wakes a sleeping phone
		assertEquals(AlarmManager.RTC_WAKEUP, alarmOf(id).type);

		fireAtTheSetTime(id);
		Cursor record = resolver.query(SmsScheduleSendingRecords.CONTENT_URI, null, "reference_sms_schedule_id = ?",
				new String[] { String.valueOf(id) }, null);
		assertEquals(1, record.getCount());
		record.moveToFirst();
		assertEquals(schedule.getMessage(), record.getString(record.getColumnIndexOrThrow("message")));
		long recordId = record.getLong(record.getColumnIndexOrThrow("_id"));
		record.close();
		// the service has sent to every recipient before it ends
		assertEquals(4, parts(recordId, ANN).size() + parts(recordId, "0987654321").size());
		// a history row for each part of each recipient's own message
		SmsManager phone = SmsManager.getDefault();
		assertEquals(phone.divideMessage("Dear Ann Lee (Ann, or Annie), " + text), parts(recordId, ANN));
		// With no matching contact every placeholder is replaced by an empty string, which leaves
		// "Dear  (, or ), ".
		assertEquals(phone.divideMessage("Dear  (, or ), " + text), parts(recordId, "0987654321"));
		ShadowSmsManager.TextMultipartParams sent = smsManager.getLastSentMultipartTextMessageParams();
		// Whichever recipient was sent to last, its recorded parts must equal what SmsManager was
		// given.
		assertEquals(parts(recordId, sent.getDestinationAddress()), sent.getParts());

		// The manifest receivers must be registered for the sent-part PendingIntent to reach the
		// receiver that records the result.
		PhoneManifestReceivers.register(application);
		PendingIntent sentPart = sent.getSentIntents().get(1);
		// The sent intent's data URI names the history row of that part; sending
		// RESULT_ERROR_RADIO_OFF should have that code written into the row's sending_status.
		Uri row = shadowOf(sentPart).getSavedIntent().getData();
		sentPart.send(application, SmsManager.RESULT_ERROR_RADIO_OFF, null);
		waitFor(() -> {
			Cursor status = resolver.query(row, new String[] { "sending_status" }, null, null, null);
			status.moveToFirst();
			// isNull is checked first because getInt gives 0 for a null column.
			boolean stored = !status.isNull(0) && status.getInt(0) == SmsManager.RESULT_ERROR_RADIO_OFF;
			status.close();
			return stored;
		});
	}

	@Test
	public void afterASendEachRepeatKindArmsItsNextTime() throws Exception {
		// {repeat type, every n, Calendar field of n}: each starts 5 n ago
		int[][] kinds = {
				{ 1027, 7, Calendar.MINUTE },
				{ 1028, 2, Calendar.HOUR_OF_DAY },
				{ 1029, 3, Calendar.DATE },
				{ 1030, 1, Calendar.WEEK_OF_YEAR },
				{ 1031, 2, Calendar.MONTH },
				{ 1032, 1, Calendar.YEAR } };
		for (int[] kind : kinds) {
			// Starting five steps in the past makes the next alarm a time the service has to
			// calculate after the send, not the start itself.
			SmsSchedule schedule = schedule(kind[0], kind[1], kind[2], -5 * kind[1]);
			// the weekly one is on Mondays and Thursdays
			schedule.setRepeatOnMonday(true);
			schedule.setRepeatOnThursday(true);
			long id = save(schedule, ANN);
			switchOn(id);
			fireAtTheSetTime(id);

			// the first step after the send from the start as now stored; weeks step by their chosen days
			Cursor row = row(id);
			// The row's modification time is taken as the moment of the send.
			long sendTime = row.getLong(row.getColumnIndexOrThrow("modification_date_time"));
			Calendar start = Calendar.getInstance();
			start.setTimeInMillis(row.getLong(row.getColumnIndexOrThrow("schedule_date_time")));
			row.close();
			// The stored start was shifted by a wait with millisecond precision, so it is cut back
			// to the whole minute before stepping, as the alarm times expected below are.
			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			Calendar next = (Calendar) start.clone();
			// Steps from the start until the time passes the send; the 1030 kind steps one day at
			// a time and must also fall on a Monday or a Thursday. For {1028, 2, HOUR_OF_DAY} the
			// start is shifted back from 10 hours ago, and steps add 2, 4, 6 hours and so on until
			// the result is later than sendTime.
			for (int step = 1; next.getTimeInMillis() <= sendTime || kind[0] == 1030
					&& next.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY
					&& next.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY; step++) {
				next = (Calendar) start.clone();
				next.add(kind[0] == 1030 ? Calendar.DATE : kind[2], kind[0] == 1030 ? step : step * kind[1]);
			}
			assertEquals("repeat type " + kind[0], next.getTimeInMillis(), alarmOf(id).triggerAtTime);
		}
	}

	@Test
	public void turnsItselfOffAfterItsLastSend() throws Exception {
		SmsSchedule once = schedule(1025, 1, Calendar.HOUR_OF_DAY, 1);
		SmsSchedule endAfterTwoTimes = schedule(1029, 1, Calendar.DATE, -1);
		endAfterTwoTimes.setEndType(1026);
		endAfterTwoTimes.setEndAfterTimes(2);
		// the day after its next time is past the end
		SmsSchedule endOnDate = schedule(1029, 1, Calendar.DATE, -1);
		endOnDate.setEndType(1027);
		// The end lies 36 hours ahead and is shifted back with the other times, so after the first
		// send the next daily time falls past it.
		endOnDate.setEndOnSpecificDateTime(new Date(System.currentTimeMillis() + 36 * 60 * 60 * 1000L));
		SmsSchedule[] schedules = { once, endAfterTwoTimes, endOnDate };
		// The number of sends each schedule makes before it switches itself off: once after one,
		// the end-after-two one after two, and the end-date one after one.
		int[] sends = { 1, 2, 1 };
		for (int i = 0; i < schedules.length; i++) {
			long id = save(schedules[i], ANN);
			switchOn(id);
			for (int send = 1; send <= sends[i]; send++) {
				fireAtTheSetTime(id);
				// Only the last send should leave the schedule off with no alarm armed; every
				// earlier send keeps it on and armed.
				boolean on = send < sends[i];
				Cursor row = row(id);
				assertEquals("schedule " + i + " after send " + send, on ? 1 : 0,
						row.getInt(row.getColumnIndexOrThrow("is_activated")));
				row.close();
				assertEquals("schedule " + i + " armed after send " + send, on, alarmOf(id) != null);
			}
		}
	}

	@Test
	public void withTheRoamingSettingOnSendsNothingWhileRoaming() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(application).edit().putBoolean(
				application.getString(R.string.preference_sms_schedule_do_not_send_schedule_message_on_roaming), true).commit();
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setIsNetworkRoaming(true);
		long id = save(schedule(1029, 1, Calendar.DATE, 1), ANN);
		switchOn(id);

		// letTheSetTimeCome is used rather than fireAtTheSetTime because it does not require a
		// send.
		letTheSetTimeCome(id);
		Cursor records = resolver.query(SmsScheduleSendingRecords.CONTENT_URI, null, "reference_sms_schedule_id = ?",
				new String[] { String.valueOf(id) }, null);
		assertEquals(0, records.getCount());
		records.close();
		// still armed: back home, the next time sends
		telephony.setIsNetworkRoaming(false);
		// fireAtTheSetTime passes only if the alarm was still armed and a message is sent now that
		// roaming is off.
		fireAtTheSetTime(id);
	}

	@Test
	public void mainActivityStartReArmsEverySwitchedOnSchedule() throws Exception {
		long[] ids = {
				save(schedule(1030, 1, Calendar.DATE, -3), ANN),
				save(schedule(1029, 1, Calendar.DATE, -3), ANN) };
		for (long id : ids) {
			switchOn(id);
		}
		// the phone restarts: its alarms are gone
		alarmManager.cancelAll();

		// Starting MainActivity records a start of StartNeededService; running that records a
		// start of the sending service, so the two runs below must come in this order.
		Robolectric.buildActivity(MainActivity.class).setup();
		runStarted(StartNeededService.class);
		runStarted(SmsScheduleSendingService.class);
		for (long id : ids) {
			Cursor row = row(id);
			// Each schedule is armed again at the next time stored in its row.
			assertEquals(row.getLong(row.getColumnIndexOrThrow("next_schedule_date_time")), alarmOf(id).triggerAtTime);
			row.close();
		}
	}

	private void data(long rawContactId, String mimeType, String... columnsAndValues) {
		ContentValues values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, rawContactId);
		values.put(Data.MIMETYPE, mimeType);
		// Reads names and values in pairs; an odd count of arguments throws.
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			values.put(columnsAndValues[i], columnsAndValues[i + 1]);
		}
		resolver.insert(Data.CONTENT_URI, values);
	}

	/** A schedule as the edit screen starts one, repeating every n from amount of field from this minute. */
	private SmsSchedule schedule(int repeatType, int repeatEvery, int field, int amount) {
		// read(null) gives the fresh schedule the edit screen starts with.
		SmsSchedule schedule = service.read(null);
		schedule.setMessage("Hello");
		schedule.setRepeatType(repeatType);
		schedule.setRepeatEvery(repeatEvery);
		Calendar start = Calendar.getInstance();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		// The offset is added after seconds and milliseconds are zeroed, so the start stays on a
		// whole minute.
		start.add(field, amount);
		schedule.setScheduleDateTime(start.getTime());
		return schedule;
	}

	private long save(SmsSchedule schedule, String... phoneNumbers) throws Exception {
		for (String phoneNumber : phoneNumbers) {
			SmsScheduleRecipient recipient = new SmsScheduleRecipient();
			recipient.setType(1025);
			recipient.setPhoneNumber(phoneNumber);
			schedule.getSmsScheduleRecipients().add(recipient);
		}
		// insertOrUpdate returns the new row's URI, and its last segment is the schedule id.
		return ContentUris.parseId(service.insertOrUpdate(schedule));
	}

	/** Switches the schedule on as its list row does. */
	private void switchOn(long id) throws Exception {
		// The switch must turn the schedule on; doing so records the service start that is run
		// next.
		assertTrue(service.switchActivatedStatus(id));
		runStarted(SmsScheduleSendingService.class);
	}

	/** Lets the schedule's set time come (see letTheSetTimeCome); the service has sent when it ends. */
	private void fireAtTheSetTime(long id) {
		letTheSetTimeCome(id);
		assertNotNull(smsManager.getLastSentMultipartTextMessageParams());
	}

	/**
	 * Lets the schedule's set time come: its stored times move back by the wait left, as if the
	 * clock had moved on to a second past it; then its alarm goes off and the service runs.
	 */
	private void letTheSetTimeCome(long id) {
		Cursor row = row(id);
		// Example: a next time 3,600,000 ms ahead gives a wait of 3,601,000, so after the shift
		// the next time is one second before now.
		long wait = row.getLong(row.getColumnIndexOrThrow("next_schedule_date_time")) - System.currentTimeMillis() + 1000;
		ContentValues earlier = new ContentValues();
		for (String time : new String[] { "schedule_date_time", "next_schedule_date_time", "end_on_specific_date_time" }) {
			// A null time, such as a missing end date, is left null instead of being shifted.
			if (!row.isNull(row.getColumnIndexOrThrow(time))) {
				earlier.put(time, row.getLong(row.getColumnIndexOrThrow(time)) - wait);
			}
		}
		row.close();
		resolver.update(ContentUris.withAppendedId(SmsSchedules.CONTENT_URI, id), earlier, null, null);
		// Cleared so the caller's check sees only a send made by this alarm.
		smsManager.clearLastSentMultipartTextMessageParams();
		ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(id);
		assertNotNull("no alarm armed", alarm);
		// Firing sends the alarm's PendingIntent, which records a service start for runStarted to
		// run.
		shadowOf(alarmManager).fireAlarm(alarm);
		runStarted(SmsScheduleSendingService.class);
	}

	private Cursor row(long id) {
		Cursor row = resolver.query(ContentUris.withAppendedId(SmsSchedules.CONTENT_URI, id), null, null, null, null);
		row.moveToFirst();
		return row;
	}

	private ShadowAlarmManager.ScheduledAlarm alarmOf(long id) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			if (ContentUris.withAppendedId(SmsSchedules.CONTENT_URI, id)
					.equals(shadowOf(alarm.operation).getSavedIntent().getData())) {
				return alarm;
			}
		}
		return null;
	}

	/** The history rows of one sending to one number, in the order they were written. */
	private List<String> parts(long recordId, String phoneNumber) {
		List<String> parts = new ArrayList<String>();
		Cursor rows = resolver.query(SmsScheduleSendingRecordRecipients.CONTENT_URI, new String[] { "message" },
				"reference_schedule_sending_record_id = ? AND phoneNumber = ?",
				new String[] { String.valueOf(recordId), phoneNumber }, "_id");
		while (rows.moveToNext()) {
			parts.add(rows.getString(0));
		}
		rows.close();
		return parts;
	}

	/** Runs the service for each start recorded for it, as the phone would; other starts are dropped. */
	private static <T extends IntentService> void runStarted(Class<T> service) {
		List<Intent> started = new ArrayList<Intent>();
		// Drains every recorded start; starts of other services are dropped and will not run
		// later.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started.add(intent);
		}
		for (Intent intent : started) {
			if (intent.getComponent().getClassName().equals(service.getName())) {
				// handleIntent runs the IntentService's work on this thread, so the service is
				// finished when the call returns.
				Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
			}
		}
	}

	/** Waits (at most ten seconds) for the worker threads the app starts. */
	private static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.yield();
		}
		// Fails the test if the condition still does not hold after ten seconds of real time.
		assertTrue(done.getAsBoolean());
	}
}
