/*
 * Helpers for reply tests. They build a one-message rule, store and activate it through
 * SmsReplyService as the app's screens do, and then run any intent services the app queued.
 * Robolectric only records started services, so runStartedServices executes them one by one until
 * the queue is empty.
 */
package org.ixbevia.phoneUtility.sms.reply;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.IntentService;
import android.content.ContentUris;
import android.content.Intent;

/** Sets up reply rules through the app's own service, as its screens do, and runs what they start. */
public final class SmsReplySetup {

	/**
	 * The class holds static helpers only, so it is never instantiated.
	 */
	private SmsReplySetup() {
	}

	/** A rule that answers with one message, in the given reply date/time mode. */
	public static SmsReply rule(int replyDateTimeModeType) {
		SmsReply smsReply = new SmsReply();
		smsReply.setTitle("Driving");
		smsReply.setShouldResponseToMissedCall(true);
		smsReply.setShouldResponseToSms(true);
		smsReply.setMissedCallAndSmsUsedDifferentMessages(false);
		smsReply.setPhoneMessage("I am driving, I will call back.");
		smsReply.setReplyDateTimeModeType(replyDateTimeModeType);
		smsReply.setNoneReplyNumbers(new ArrayList<NoneReplyNumber>());
		return smsReply;
	}

	/** Saves the rule and switches it on, as the rule list's switch does; returns its id. */
	public static long switchOn(SmsReply smsReply) throws Exception {
		SmsReplyService smsReplyService = new SmsReplyService(RuntimeEnvironment.getApplication());
		// insertOrUpdate returns the rule's URI, and the last segment of that URI is the new id.
		long smsReplyId = ContentUris.parseId(smsReplyService.insertOrUpdate(smsReply));
		// Fails the test if the switch does not report success.
		assertTrue(smsReplyService.switchSmsReplyActivateStatus(smsReplyId));
		return smsReplyId;
	}

	/** Runs the services the app has started, and those they start, until none is left. */
	public static void runStartedServices() throws Exception {
		Intent intent;
		// Services started while another one runs join the queue, so this loop runs them too.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName())
					.asSubclass(IntentService.class);
			// Each service gets a full create, handle and destroy cycle on its own intent.
			Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
		}
	}
}
