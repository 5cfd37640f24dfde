/*
 * Checks how a rule that silences the ringer works with the ringer mode, using SmsReplySetup to
 * switch rules on and to run the services the app has started. Switching such a rule on sets the
 * ringer silent, and switching it off puts back the mode there was before. The other tests cover a
 * silencing rule whose period has not begun, a ringer changed by hand while silenced, which leads
 * to RingtoneChangeActivity, and a sent reply, whose result goes through SentSmsBroadcastReceiver
 * to the notification service. All tests share the application's AudioManager, so each sets the
 * mode it starts from.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.sms.reply.SmsReplySetup;
import java.util.Date;

import org.ixbevia.phoneUtility.sms.reply.app.activity.RingtoneChangeActivity;
import org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver.SentSmsBroadcastReceiver;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.stubs.PhoneManifestReceivers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyNotificationIntentServiceTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final AudioManager audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);

	@Test
	public void silencingRuleSilencesTheRingerWhileItIsOnAndPutsTheOldModeBack() throws Exception {
		// Starting from vibrate makes the restored mode differ from both silent and normal, so the
		// check proves the old mode came back.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		long smsReplyId = switchOnSilencingRule();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());

		// switchSmsReplyActivateStatus flips the rule's activation, here from on to off, and the
		// services this starts must be run before the ringer changes.
		new SmsReplyService(application).switchSmsReplyActivateStatus(smsReplyId);
		SmsReplySetup.runStartedServices();
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audioManager.getRingerMode());
	}

	@Test
	public void silencingRuleBeforeItsPeriodLeavesTheRingerWhileAnotherRuleIsOn() throws Exception {
		// Starting from normal; the test checks that nothing moves the ringer away from it.
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		SmsReply smsReply = SmsReplySetup.rule(131);
		// The period starts an hour from now (3600000 ms) and ends two hours from now, so the rule
		// is not yet in it.
		smsReply.setPeriodStartDateTime(new Date(System.currentTimeMillis() + 3600000L));
		smsReply.setPeriodEndDateTime(new Date(System.currentTimeMillis() + 7200000L));
		smsReply.setEnableRingerModeSilent(true);
		SmsReplySetup.switchOn(smsReply);
		// Ten milliseconds apart, so the two rules' switch-on times differ.
		Thread.sleep(10L);
		// switched on later, so it is the first row the service reads
		SmsReplySetup.switchOn(SmsReplySetup.rule(129));
		SmsReplySetup.runStartedServices();
		// The ringer stays normal: the rule read first does not silence, and the silencing rule's
		// period has not begun.
		assertEquals(AudioManager.RINGER_MODE_NORMAL, audioManager.getRingerMode());
	}

	@Test
	public void ringerChangedWhileSilencedAsksAndOkSilencesAgain() throws Exception {
		switchOnSilencingRule();
		audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// The broadcast the system sends after a ringer change, here a change made by hand while
		// the rule was on.
		application.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		// The receiver looks at the ringer one second later, on its own thread.
		Intent dialogIntent = null;
		// Polls for up to five seconds, 50 ms apart, because the check that starts the dialog runs
		// on another thread.
		long end = System.currentTimeMillis() + 5000L;
		while (dialogIntent == null && System.currentTimeMillis() < end) {
			Thread.sleep(50L);
			dialogIntent = shadowOf(application).getNextStartedActivity();
		}
		assertNotNull(dialogIntent);
		// The activity is built from the very intent that was started, so it sees the same extras.
		Activity activity = Robolectric.buildActivity(RingtoneChangeActivity.class, dialogIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
		// After the choice the activity finishes itself.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sentReplyLeavesTheRingerSilentWhileTheRuleIsOn() throws Exception {
		switchOnSilencingRule();
		PhoneManifestReceivers.register(application);
		// The sent intent carries a reply history URI and the destination address, the extras
		// SentSmsBroadcastReceiver reads.
		Intent sent = new Intent("org.ixbevia.phoneUtility.intent.action.SMS_REPLY_SENT_SMS",
				ContentUris.withAppendedId(SmsReplyContract.ReplyHistories.CONTENT_URI, 1))
				.putExtra(SentSmsBroadcastReceiver.ARGUMENTS_DESTINATION_ADDRESS, "0912345678");
		// Fired with RESULT_OK, as the radio reports a successful send.
		PendingIntent.getBroadcast(application, 0, sent, 0).send(application, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		// peekNextStartedService does not take the intent off the list, so runStartedServices
		// below still runs it.
		assertEquals(SmsReplyNotificationIntentService.class.getName(),
				shadowOf(application).peekNextStartedService().getComponent().getClassName());
		SmsReplySetup.runStartedServices();
		assertEquals(AudioManager.RINGER_MODE_SILENT, audioManager.getRingerMode());
		Notification sentNotification = shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(SmsReplyNotificationIntentService.NOTIFICATION_TAG_AUTO_REPLY_SEND_MESSAGE,
						SmsReplyNotificationIntentService.NOTIFICATION_ID_SMS_AUTO_REPLY_SEND_MESSAGE);
		// The notification for a sent reply is titled with the destination number.
		assertEquals("0912345678", sentNotification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}

	/**
	 * Running the started services is what applies the silence; the rule's id is returned so a
	 * test can switch it off again.
	 */
	private static long switchOnSilencingRule() throws Exception {
		SmsReply smsReply = SmsReplySetup.rule(129);
		smsReply.setEnableRingerModeSilent(true);
		long smsReplyId = SmsReplySetup.switchOn(smsReply);
		SmsReplySetup.runStartedServices();
		return smsReplyId;
	}
}
