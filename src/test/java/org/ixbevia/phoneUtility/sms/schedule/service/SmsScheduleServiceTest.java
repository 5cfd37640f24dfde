/*
 * Robolectric tests of SmsScheduleService: the next fire time of weekly and daily schedules,
 * saving from a thread whose interrupt flag is set, and refusing to switch on a schedule that
 * breaks a rule. schedule() builds each case from read(null), and nextTime() saves it and hands
 * the returned Uri to nextScheduleTimeInMilliseconds. Some tests change the JVM-wide default time
 * zone before making calendars, and restoreTimeZone puts back the zone read when the test instance
 * was created.
 */
package org.ixbevia.phoneUtility.sms.schedule.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsScheduleRecipient;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.EndDateTimeHasExpiredException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NextScheduleTimeIsEarlierThanEndDateTimeException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NoMessageException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.ScheduleTimeHasExpiredException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.SmsScheduleDoesNotExistException;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentUris;
import android.net.Uri;

@RunWith(RobolectricTestRunner.class)
public class SmsScheduleServiceTest {

	private static final int HOUR = 60 * 60 * 1000;

	private final TimeZone timeZone = TimeZone.getDefault();

	private final SmsScheduleService service = new SmsScheduleService(RuntimeEnvironment.getApplication());

	@After
	public void restoreTimeZone() {
		// The default zone is shared by the whole JVM, so without this a zone set by one test
		// would shift the dates of every later test.
		TimeZone.setDefault(timeZone);
	}

	@Test
	public void weeklyStartOnAnUnchosenDayGoesToTheFirstChosenDayAfterIt() throws Exception {
		// {start day, every n weeks, days after the start}: Tuesday and Friday are chosen
		int[][] cases = {
				{ Calendar.MONDAY, 1, 1 },
				// no chosen day left in the start week: Tuesday of the week n weeks on
				{ Calendar.SATURDAY, 2, 10 } };
		// Worked case {SATURDAY, 2, 10}, with weeks starting on Sunday: Saturday + 1 is the next
		// week's Sunday, + 8 is the Sunday two weeks on, and + 10 is that week's Tuesday. {MONDAY,
		// 1, 1} lands on the same week's Tuesday.
		for (int[] weekly : cases) {
			Calendar start = Calendar.getInstance();
			start.set(Calendar.HOUR_OF_DAY, 10);
			start.set(Calendar.MINUTE, 0);
			// Moves at least one day, so the start is in the future even when today is the case's
			// weekday.
			do {
				start.add(Calendar.DATE, 1);
			} while (start.get(Calendar.DAY_OF_WEEK) != weekly[0]);
			// The schedule keeps the current seconds and milliseconds, because they are cleared
			// only afterwards; only the expected time below has them at zero.
			SmsSchedule schedule = schedule(1030, start.getTime(), weekly[1]);
			schedule.setRepeatOnTuesday(true);
			schedule.setRepeatOnFriday(true);

			start.set(Calendar.SECOND, 0);
			start.set(Calendar.MILLISECOND, 0);
			start.add(Calendar.DATE, weekly[2]);
			assertEquals("start day " + weekly[0], start.getTimeInMillis(), nextTime(schedule));
		}
	}

	@Test
	public void everyTwoWeeksInAWeekBetweenGoesToTheChosenDayOfTheNextWeek() throws Exception {
		// a zone where today is not Sunday, so that the day before today is in this week
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		boolean sunday = utc.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
		// The chosen day is the day before start, in the same Sunday-first week, so start must not
		// be a Sunday. On a UTC Sunday, GMT-12:00 makes the local date Saturday before noon, and
		// GMT+12:00 makes it Monday from noon on.
		TimeZone.setDefault(TimeZone.getTimeZone(!sunday ? "UTC" : utc.get(Calendar.HOUR_OF_DAY) < 12 ? "GMT-12:00" : "GMT+12:00"));

		// every two weeks since a week ago, on the day before today only
		Calendar start = Calendar.getInstance();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		start.add(Calendar.DATE, -7);
		SmsSchedule schedule = schedule(1030, start.getTime(), 2);
		List<Consumer<Boolean>> days = Arrays.asList(schedule::setRepeatOnSunday, schedule::setRepeatOnMonday,
				schedule::setRepeatOnTuesday, schedule::setRepeatOnWednesday, schedule::setRepeatOnThursday,
				schedule::setRepeatOnFriday, schedule::setRepeatOnSaturday);
		// DAY_OF_WEEK counts from SUNDAY = 1, so minus 2 picks the day before: a Wednesday (4)
		// sets index 2, Tuesday.
		days.get(start.get(Calendar.DAY_OF_WEEK) - 2).accept(true);

		// The chosen day of the start week comes before the start, and the following week is
		// skipped by the two-week interval, so the schedule fires in the week after this one. For
		// a Wednesday start, that Tuesday is 13 days on.
		start.add(Calendar.DATE, 13);
		assertEquals(start.getTimeInMillis(), nextTime(schedule));
	}

	@Test
	public void savingOnAThreadWithItsInterruptFlagSetEnds() throws Exception {
		SmsSchedule schedule = schedule(1025, new Date(System.currentTimeMillis() + HOUR), 1);
		AtomicReference<Uri> saved = new AtomicReference<Uri>();
		Thread saving = new Thread(() -> {
			Thread.currentThread().interrupt();
			try {
				saved.set(service.insertOrUpdate(schedule));
			} catch (Exception e) {
				// A failed save leaves saved null, so the read below fails the test too.
				throw new RuntimeException(e);
			}
		});
		// Daemon, so a save that never ends cannot keep the JVM alive once the 10-second join
		// gives up.
		saving.setDaemon(true);
		saving.start();
		saving.join(10000);
		assertFalse("still saving", saving.isAlive());
		assertEquals("Hello", service.read(ContentUris.parseId(saved.get())).getMessage());
	}

	@Test
	public void dailyOnTheDayClocksGoForwardKeepsItsTimeOfDay() throws Exception {
		// a zone where it is now early afternoon, and where clocks went forward an hour at 2:00 today
		long now = System.currentTimeMillis();
		// Sets local standard time to the current UTC minute past noon. At 15:40 UTC the offset is
		// (12 - 15) h = -3 h, so local standard time is 12:40, and summer time, begun at 2:00
		// today, makes it 13:40. today then holds the local date.
		int rawOffset = (12 - (int) (now / HOUR % 24)) * HOUR;
		Calendar today = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		today.setTimeInMillis(now + rawOffset);
		int month = today.get(Calendar.MONTH);
		TimeZone.setDefault(new SimpleTimeZone(rawOffset, "ClocksGoForwardToday",
				month, today.get(Calendar.DATE), 0, 2 * HOUR, (month + 6) % 12, 1, 0, 2 * HOUR, HOUR));

		// every day since yesterday, at this minute's time of day
		Calendar start = Calendar.getInstance();
		start.set(Calendar.SECOND, 0);
		start.set(Calendar.MILLISECOND, 0);
		// Yesterday's 13:40 was standard time, so adding 24 hours would give today's 14:40, still
		// ahead of now. Expecting tomorrow's 13:40 therefore checks that the service steps by
		// calendar day.
		start.add(Calendar.DATE, -1);
		SmsSchedule schedule = schedule(1029, start.getTime(), 1);

		// today's time has passed: tomorrow at the same time of day
		start.add(Calendar.DATE, 2);
		assertEquals(start.getTimeInMillis(), nextTime(schedule));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void switchingOnAScheduleThatBreaksARuleFailsAndLeavesItOff() throws Exception {
		long now = System.currentTimeMillis();
		SmsSchedule noMessage = schedule(1025, new Date(now + HOUR), 1);
		noMessage.setMessage("");
		SmsSchedule endPassed = schedule(1029, new Date(now + HOUR), 1);
		endPassed.setEndType(1027);
		endPassed.setEndOnSpecificDateTime(new Date(now - HOUR));
		SmsSchedule oncePassed = schedule(1025, new Date(now - HOUR), 1);
		// daily from two hours on, ending in one
		SmsSchedule endsBeforeItsTime = schedule(1029, new Date(now + 2 * HOUR), 1);
		endsBeforeItsTime.setEndType(1027);
		endsBeforeItsTime.setEndOnSpecificDateTime(new Date(now + HOUR));
		SmsSchedule[] schedules = { noMessage, endPassed, oncePassed, endsBeforeItsTime };
		Class<? extends Exception>[] errors = new Class[] { NoMessageException.class, EndDateTimeHasExpiredException.class,
				ScheduleTimeHasExpiredException.class, NextScheduleTimeIsEarlierThanEndDateTimeException.class };
		long id = 0;
		for (int i = 0; i < schedules.length; i++) {
			SmsScheduleRecipient recipient = new SmsScheduleRecipient();
			recipient.setType(1025);
			recipient.setPhoneNumber("0912345678");
			schedules[i].getSmsScheduleRecipients().add(recipient);
			// saved is an effectively final copy for the lambda; id keeps the last saved id for
			// the check after the loop.
			long saved = id = ContentUris.parseId(service.insertOrUpdate(schedules[i]));
			assertThrows(errors[i], () -> service.switchActivatedStatus(saved));
			assertFalse(errors[i].getSimpleName(), service.read(saved).isActivated());
			// the same schedule saved as switched on can still be switched off
			schedules[i].setActivated(true);
			long on = id = ContentUris.parseId(service.insertOrUpdate(schedules[i]));
			// Switching off is allowed despite the broken rule, and the call returns false.
			assertFalse(errors[i].getSimpleName(), service.switchActivatedStatus(on));
			assertFalse(errors[i].getSimpleName(), service.read(on).isActivated());
		}
		// an id with no row, as when the schedule was deleted since the list showed it
		long deleted = id + 1;
		assertThrows(SmsScheduleDoesNotExistException.class, () -> service.switchActivatedStatus(deleted));
	}

	private SmsSchedule schedule(int repeatType, Date start, int repeatEvery) {
		// read(null) serves as a fresh schedule; fields not set here keep whatever it gives.
		SmsSchedule schedule = service.read(null);
		schedule.setMessage("Hello");
		schedule.setRepeatType(repeatType);
		schedule.setRepeatEvery(repeatEvery);
		schedule.setScheduleDateTime(start);
		return schedule;
	}

	/** Saves the schedule as the edit screen does and returns the next time the service gives it. */
	private long nextTime(SmsSchedule schedule) throws Exception {
		return service.nextScheduleTimeInMilliseconds(service.insertOrUpdate(schedule));
	}
}
