/*
 * Checks how a switched-on reply rule is scheduled, under Robolectric. Each test stores a rule
 * through SmsReplySetup and runs the services that switching it on started. It then reads the
 * alarm held by the shadow AlarmManager and the auto-reply notification held by the shadow
 * NotificationManager. Each alarm's target comes from the intent inside its PendingIntent, which
 * tells an alarm that updates the rule from one that shows its notification. Firing an alarm and
 * running the started services again replays what happens when that time comes.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.ixbevia.phoneUtility.sms.reply.SmsReplySetup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyScheduleNotifyNotificationInentServiceTest {

	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Rules are read back from storage, so assertions see what the services wrote rather than the
	 * object that was handed to switchOn.
	 */
	private final SmsReplyService smsReplyService = new SmsReplyService(application);

	@Test
	public void switchedOnRuleShowsItsNotificationUntilTheAlarmAtItsEndTurnsItOff() throws Exception {
		SmsReply smsReply = SmsReplySetup.rule(130);
		smsReply.setExpiredAfterMilliSeconds(2000L);
		long smsReplyId = SmsReplySetup.switchOn(smsReply);
		SmsReplySetup.runStartedServices();
		assertNotNull(autoReplyNotification());

		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// The end alarm is due exactly 2000 ms after the stored activation time: a rule activated
		// at 1,000,000 ms has its alarm at 1,002,000 ms.
		assertEquals(smsReplyService.read(smsReplyId).getActivationDateTime().getTime() + 2000L, alarm.triggerAtTime);
		assertEquals(SmsReplyScheduleUpdateSmsReplyService.class.getName(), target(alarm));
		// Waits until the trigger time has passed, so a check of the clock in the fired service
		// finds the rule over. Math.max stops the sleep from going negative, which Thread.sleep
		// rejects.
		Thread.sleep(Math.max(0L, alarm.triggerAtTime - System.currentTimeMillis()));
		// fireAlarm only delivers the alarm's intent, and the next line runs the service that
		// intent started.
		alarms().fireAlarm(alarm);
		SmsReplySetup.runStartedServices();
		assertFalse(smsReplyService.read(smsReplyId).getIsActivated());
		assertNull(autoReplyNotification());
	}

	@Test
	public void bootCompletedArmsTheAlarmAgain() throws Exception {
		SmsReply smsReply = SmsReplySetup.rule(131);
		smsReply.setPeriodStartDateTime(new Date(System.currentTimeMillis() - 3600000L));
		smsReply.setPeriodEndDateTime(new Date(System.currentTimeMillis() + 3600000L));
		long smsReplyId = SmsReplySetup.switchOn(smsReply);
		// As after a restart, no alarm is armed.
		shadowOf(application).clearStartedServices();

		application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast reaches its receiver only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		SmsReplySetup.runStartedServices();
		// getNextScheduledAlarm also removes the alarm, unlike the peekNextScheduledAlarm call in
		// the first test.
		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The rule is still inside its period, so after the boot it must be armed again for the
		// period end, one hour from the start of the test.
		assertEquals(smsReplyService.read(smsReplyId).getPeriodEndDateTime().getTime(), alarm.triggerAtTime);
		assertEquals(SmsReplyScheduleUpdateSmsReplyService.class.getName(), target(alarm));
	}

	@Test
	public void repeatRuleForThursdaysIsArmedForAThursday() throws Exception {
		SmsReply smsReply = SmsReplySetup.rule(132);
		Calendar time = Calendar.getInstance();
		// a Monday, so that only the weekday flags can lead to a Thursday
		time.set(2024, Calendar.JANUARY, 1, 10, 0, 0);
		smsReply.setRepeatStartTime(time.getTime());
		time.set(Calendar.HOUR_OF_DAY, 11);
		smsReply.setRepeatEndTime(time.getTime());
		smsReply.setThursdayEnable(true);
		SmsReplySetup.switchOn(smsReply);
		SmsReplySetup.runStartedServices();

		ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The weekday is read in the default zone, the same zone the repeat start and end were set
		// in.
		time.setTimeInMillis(alarm.triggerAtTime);
		assertEquals(Calendar.THURSDAY, time.get(Calendar.DAY_OF_WEEK));
		// A repeat rule's alarm targets the notification service, not the update service that the
		// end-of-rule alarms use.
		assertEquals(SmsReplyNotificationIntentService.class.getName(), target(alarm));
	}

	@Test
	public void overnightRepeatRuleIsShownAfterMidnightUntilItsEndThatMorning() throws Exception {
		TimeZone timeZone = TimeZone.getDefault();
		// a zone where it is now about 02:00
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// Picks the offset that makes local time about 02:00, kept between -720 and +719 minutes.
		// For example, at 15:30 UTC: (120 - 930 + 2160) % 1440 - 720 = 630, and 15:30 plus 10:30
		// gives 02:00. Adding 2160 keeps the dividend non-negative.
		int offsetMinutes = (120 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 2160) % 1440 - 720;
		TimeZone.setDefault(new SimpleTimeZone(offsetMinutes * 60000, "Local"));
		try {
			SmsReply smsReply = SmsReplySetup.rule(132);
			Calendar time = Calendar.getInstance();
			// Only the hour differs between start and end. Zeroing the smaller fields lets the
			// 06:00 end be compared with the alarm to the exact millisecond.
			time.set(Calendar.MINUTE, 0);
			time.set(Calendar.SECOND, 0);
			time.set(Calendar.MILLISECOND, 0);
			time.set(Calendar.HOUR_OF_DAY, 22);
			smsReply.setRepeatStartTime(time.getTime());
			// The end, 06:00, falls earlier in the day than the start, 22:00, so the window runs
			// past midnight. At about 02:00 the rule is inside the window that opened at 22:00 the
			// evening before.
			time.set(Calendar.HOUR_OF_DAY, 6);
			smsReply.setRepeatEndTime(time.getTime());
			// All seven days are enabled, so the window applies whatever weekday the test runs on.
			smsReply.setSundayEnable(true);
			smsReply.setMondayEnable(true);
			smsReply.setTuesdayEnable(true);
			smsReply.setWednesdayEnable(true);
			smsReply.setThursdayEnable(true);
			smsReply.setFridayEnable(true);
			smsReply.setSaturdayEnable(true);
			SmsReplySetup.switchOn(smsReply);
			SmsReplySetup.runStartedServices();

			assertNotNull(autoReplyNotification());
			// today at 06:00
			assertEquals(time.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
		} finally {
			TimeZone.setDefault(timeZone);
		}
	}

	private ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
	}

	private static String target(ScheduledAlarm alarm) {
		// Gives the component class name of the intent wrapped by the alarm's PendingIntent.
		return shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
	}

	private Notification autoReplyNotification() {
		NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing is posted under this tag and id, which is how the first test
		// checks that the notification was cancelled.
		return shadowOf(notificationManager).getNotification("notification_tag_auto_reply", 0x4001);
	}
}
