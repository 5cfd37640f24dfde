/*
 * Tests the reply pipeline with phone pieces supplied by Robolectric and the project's stubs:
 * contacts and the SMS inbox are provider rows, an incoming SMS is a hand-built PDU in a
 * broadcast, started services are run one by one from the list Robolectric records, and outgoing
 * SMS are read from ShadowSmsManager. Outcomes are judged from the last sent SMS and from the
 * reply history rows, which replyHistories renders as short strings. Receivers and the sender work
 * on their own threads, so most steps go through withItsThreads, which joins those threads before
 * anything is read. Some helpers are public static so other test classes reuse them.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import static org.ixbevia.phoneUtility.sms.reply.service.SmsReplyServiceTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.activity.SmsReplyAddEditFragmentActivity;
import org.ixbevia.phoneUtility.sms.reply.app.fragment.SmsReplyAddEditMatchSmsKeywordDialogFragment;
import org.ixbevia.phoneUtility.sms.reply.content.broadcastReceiver.SentSmsBroadcastReceiver;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyTimesMode;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyTimesModeAlways;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyTimesModeLimitedTimes;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFrom;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbers;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersNotInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromChooseFromMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.SmsReplySetup;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.ixbevia.phoneUtility.stubs.PhoneManifestReceivers;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.app.IntentService;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

/**
 * The reply jobs as the phone drives them: an SMS broadcast or a missed call reaches
 * SmsReplyReplyService, which decides by the switched-on rules and sends; the sent result comes
 * back to SentSmsBroadcastReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReplyReplyServiceTest {

	/**
	 * ALICE and BOB are stored as contacts in setUp; STRANGER never is, so rules answering
	 * contacts skip that number.
	 */
	public static final String ALICE = "0912345678";
	private static final String BOB = "0922333444";
	private static final String STRANGER = "0987654321";

	private Application application;

	@Before
	public void setUp() throws Exception {
		application = RuntimeEnvironment.getApplication();
		PhoneContentProvider.register();
		// The SmsManager shadow outlives a single test; clearing it keeps lastSentSms null until
		// this test sends something.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		// Contacts are added before any rule runs, since the rules built by newRule answer only
		// numbers in the contacts.
		addContact(application, "Alice", ALICE);
		addContact(application, "Bob", BOB);
		PhoneManifestReceivers.register(application);
	}

	@Test
	public void repliesToAnSmsFromAContactAndStoresTheSentResult() throws Exception {
		SmsReplySetup.switchOn(newRule());

		// Goes through the full path: the broadcast, the receiver, and then the services it
		// started.
		receiveSms(smsDeliverPdu(ALICE, "Are you there?"));

		ShadowSmsManager.TextMultipartParams sent = lastSentSms();
		assertEquals(ALICE, sent.getDestinationAddress());
		// The SMS message is used, not the missed-call one, because newRule asks for different
		// messages.
		assertEquals(Arrays.asList("I will read it later."), sent.getParts());
		// reply_status stays null until the radio reports a result for the send.
		assertEquals(Arrays.asList(ALICE + " 129 null"), replyHistories());

		// Firing the sent intent with an error code has the code stored in the same history row,
		// not in a new one.
		withItsThreads(() -> sendResult(sent, SmsManager.RESULT_ERROR_RADIO_OFF));
		assertEquals(Arrays.asList(ALICE + " 129 " + SmsManager.RESULT_ERROR_RADIO_OFF), replyHistories());
	}

	@Test
	public void noReplyToANumberOnTheNoneReplyListNorToASenderTheRuleDoesNotAnswer() throws Exception {
		SmsReply rule = newRule();
		NoneReplyNumberFromUserInput bob = new NoneReplyNumberFromUserInput();
		bob.setPhoneNumber(BOB);
		rule.getNoneReplyNumbers().add(bob);
		SmsReplySetup.switchOn(rule);

		// Bob is on the none-reply list and the stranger is not a contact, so only Alice is
		// answered.
		runService(smsFrom(BOB, STRANGER, ALICE));

		assertEquals(Arrays.asList(ALICE + " 129 null"), replyHistories());
	}

	@Test
	public void repliesToAMissedCallWhileTheRuleIsShown() throws Exception {
		SmsReplySetup.switchOn(newRule());
		// switching on has the rule's notification shown, which opens the missed-call window
		runStartedServices();

		// Ringing, then a missed-call row in the call log, then idle: the order a missed call
		// takes on a phone.
		callState(TelephonyManager.CALL_STATE_RINGING);
		ContentValues missedCall = new ContentValues();
		missedCall.put(CallLog.Calls.NUMBER, ALICE);
		missedCall.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		missedCall.put(CallLog.Calls.DATE, System.currentTimeMillis());
		missedCall.put(CallLog.Calls.DURATION, 0);
		application.getContentResolver().insert(CallLog.Calls.CONTENT_URI, missedCall);
		callState(TelephonyManager.CALL_STATE_IDLE);
		runStartedServices();

		ShadowSmsManager.TextMultipartParams sent = lastSentSms();
		assertEquals(ALICE, sent.getDestinationAddress());
		assertEquals(Arrays.asList("Sorry I missed your call."), sent.getParts());
		// The phone message goes out here, and the sourceFrom column reads 128 instead of the 129
		// seen after an SMS.
		assertEquals(Arrays.asList(ALICE + " 128 null"), replyHistories());
	}

	@Test
	public void delayedReplyGoesOutWhenTheSmsIsStillUnread() throws Exception {
		SmsReplySetup.switchOn(newRuleNotReplyingToReadMessages());
		// With the read check on, nothing is sent at once; an alarm is set for later instead.
		receiveSmsIntoTheInbox(smsDeliverPdu(ALICE, "Are you there?"));
		assertNull(lastSentSms());

		fireAlarm();

		assertEquals(ALICE, lastSentSms().getDestinationAddress());
		assertEquals(Arrays.asList(ALICE + " 129 null"), replyHistories());
	}

	@Test
	public void delayedReplyIsDroppedWhenTheSmsWasReadMeanwhile() throws Exception {
		SmsReplySetup.switchOn(newRuleNotReplyingToReadMessages());
		Uri inboxRow = receiveSmsIntoTheInbox(smsDeliverPdu(ALICE, "Are you there?"));
		ContentValues read = new ContentValues();
		// The SMS is marked read in its inbox row before the alarm fires.
		read.put("read", 1);
		application.getContentResolver().update(inboxRow, read, null, null);

		fireAlarm();

		assertNull(lastSentSms());
		assertEquals(Arrays.asList(), replyHistories());
	}

	// The rules a reply rests on

	@Test
	public void replyTimesLimitedToOneStopsASecondReply() throws Exception {
		SmsReply rule = newRule();
		ReplyTimesModeLimitedTimes once = new ReplyTimesModeLimitedTimes();
		once.setTimes(1);
		once.setIsActivated(true);
		// The always mode is switched off, so only the limit of one decides.
		rule.getReplyTimesModes().get(0).setIsActivated(false);
		rule.getReplyTimesModes().add(once);
		SmsReplySetup.switchOn(rule);

		runService(smsFrom(ALICE));
		runService(smsFrom(ALICE));

		// One history row only: the second SMS from Alice got no reply.
		assertEquals(Arrays.asList(ALICE + " 129 null"), replyHistories());
	}

	@Test
	public void avoidExcessiveReplyBlocksAQuickRepeatOnceTheSentResultIsStored() throws Exception {
		SmsReplySetup.switchOn(newRule());
		runService(smsFrom(ALICE));
		// The sent result is stored before the second SMS arrives; the test name ties the block to
		// that stored result.
		withItsThreads(() -> sendResult(lastSentSms(), Activity.RESULT_OK));
		// Cleared so the null check below looks at the second run alone.
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();

		runService(smsFrom(ALICE));

		assertNull(lastSentSms());
		assertEquals(Arrays.asList(ALICE + " 129 " + Activity.RESULT_OK), replyHistories());
	}

	@Test
	public void aRuleOutsideItsReplyPeriodDoesNotReply() throws Exception {
		SmsReply rule = newRule();
		rule.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE);
		Calendar period = Calendar.getInstance();
		// The period starts one hour from now and ends two hours from now, so now is outside it.
		period.add(Calendar.HOUR_OF_DAY, 1);
		rule.setPeriodStartDateTime(period.getTime());
		period.add(Calendar.HOUR_OF_DAY, 1);
		rule.setPeriodEndDateTime(period.getTime());
		SmsReplySetup.switchOn(rule);

		runService(smsFrom(ALICE));

		assertNull(lastSentSms());
	}

	@Test
	public void eachKindOfNumberDecidesWhomTheRuleAnswers() throws Exception {
		Intent sms = smsFrom(ALICE, BOB, STRANGER);
		// Bodies match senders by index: Alice's is "Lunch at noon?", Bob's "Buy SPAM now", the
		// stranger's "Are you there?".
		sms.putStringArrayListExtra(SmsReplyReplyService.ARGUMENTS_SMS_MESSAGE_BODIES,
				new ArrayList<String>(Arrays.asList("Lunch at noon?", "Buy SPAM now", "Are you there?")));
		SmsReply toSpecificNumbers = answering(set(new ResponseNumberFromUserInput(), "PhoneNumber", STRANGER));
		// In this mode the SMS from the stranger is answered by sending to the chosen numbers, so
		// the history shows Alice and Bob.
		toSpecificNumbers.setReplyMode(SmsReply.REPLY_MODE_VALUE_REPLY_TO_SPECIFIC_NUMBERS);
		toSpecificNumbers.getReplyToSpecificNumbers().add(set(new ReplyToSpecificNumberFromContact(), "PhoneNumber", ALICE));
		toSpecificNumbers.getReplyToSpecificNumbers().add(set(new ReplyToSpecificNumberFromNumbersFromContactGroup(), "PhoneNumber", BOB));

		assertEquals(Arrays.asList(STRANGER), answered(answering(set(new ResponseNumberFromUserInput(), "PhoneNumber", STRANGER)), sms));
		assertEquals(Arrays.asList(BOB), answered(answering(set(new ResponseNumberFromChooseFromMyContacts(), "PhoneNumber", BOB)), sms));
		assertEquals(Arrays.asList(ALICE), answered(answering(set(new ResponseNumberFromNumbersFromContactGroup(), "PhoneNumber", ALICE)), sms));
		// Neither contact qualifies, so only the stranger is answered.
		assertEquals(Arrays.asList(STRANGER), answered(answering(new ResponseNumberFromAllNumbersNotInMyContacts()), sms));
		// "lunch" matches "Lunch at noon?", so the keyword match ignores case.
		assertEquals(Arrays.asList(ALICE), answered(answering(set(new ResponseNumberFromMatchSmsWithKeyword(), "Keyword", "lunch")), sms));
		// The keyword is changed in the editor from "dinner" to "LUNCH", and the saved rule still
		// matches Alice's body.
		assertEquals(Arrays.asList(ALICE), answered(keywordTypedInItsEditor(
				answering(set(new ResponseNumberFromMatchSmsWithKeyword(), "Keyword", "dinner")), "LUNCH"), sms));
		assertEquals(Arrays.asList(ALICE, BOB), answered(toSpecificNumbers, sms));
		// Bob's body holds "SPAM", so the keyword none-reply entry drops him.
		assertEquals(Arrays.asList(ALICE, STRANGER), answered(answering(new ResponseNumberFromAllNumbers(),
				set(new NoneReplyNumberFromMatchSmsWithKeyword(), "Keyword", "spam")), sms));
		assertEquals(Arrays.asList(BOB, STRANGER), answered(answering(new ResponseNumberFromAllNumbers(),
				set(new NoneReplyNumberFromNumbersFromContactGroup(), "PhoneNumber", ALICE)), sms));
		// NoneReplyNumberFromContacts removes both contacts, leaving the stranger.
		assertEquals(Arrays.asList(STRANGER), answered(answering(new ResponseNumberFromAllNumbers(), new NoneReplyNumberFromContacts()), sms));
	}

	@Test
	public void repeatRuleAnswersInItsHoursOnItsDaysOrEveryDayWhenNoDayIsChosen() throws Exception {
		SmsReply thursdays = repeatRule();
		// Only Thursday is chosen, so the rule answers only on that weekday.
		thursdays.setThursdayEnable(true);

		// 4 and 11 January 2024 are Thursdays
		assertEquals(Arrays.asList(ALICE), answered(thursdays, smsAt(4, 12)));
		// Day 5 at noon is inside the hours but not on the chosen day.
		assertEquals(Arrays.asList(), answered(thursdays, smsAt(5, 12)));
		// On day 11 the weekday fits, but 18:00 is after the 17:00 end.
		assertEquals(Arrays.asList(), answered(thursdays, smsAt(11, 18)));
		// With no day chosen the same hours apply on every day.
		assertEquals(Arrays.asList(ALICE), answered(repeatRule(), smsAt(5, 12)));
		// 22:00 to 06:00: the hours after midnight belong to the window too
		SmsReply overnight = repeatRule();
		// The start moves from 09:00 by 13 hours to 22:00.
		overnight.setRepeatStartTime(new Date(overnight.getRepeatStartTime().getTime() + 13 * 3600000L));
		// The end moves from 17:00 back by 11 hours to 06:00.
		overnight.setRepeatEndTime(new Date(overnight.getRepeatEndTime().getTime() - 11 * 3600000L));
		// 02:00 lies past midnight inside the 22:00 to 06:00 window and is answered.
		assertEquals(Arrays.asList(ALICE), answered(overnight, smsAt(5, 2)));
	}

	@Test
	public void repliesSentEarlierInTheSameBatchCountForTheLimits() throws Exception {
		// a long SMS from Alice comes in two parts: she gets one reply
		assertEquals(Arrays.asList(ALICE), answered(newRule(), smsFrom(ALICE, ALICE)));
		SmsReply once = newRule();
		ReplyTimesModeLimitedTimes limit = new ReplyTimesModeLimitedTimes();
		limit.setTimes(1);
		limit.setIsActivated(true);
		once.setReplyTimesModes(new ArrayList<ReplyTimesMode>(Arrays.asList(limit)));
		// The single reply allowed goes to Alice, and Bob in the same batch gets none, so the
		// limit counts replies already made in the batch.
		assertEquals(Arrays.asList(ALICE), answered(once, smsFrom(ALICE, BOB)));
	}

	/** A new rule as the add/edit screen makes it: answers SMS and missed calls from all numbers in my contacts. */
	public static SmsReply newRule() {
		SmsReply rule = new SmsReply();
		rule.setTitle("Busy");
		rule.setShouldResponseToMissedCall(true);
		rule.setShouldResponseToSms(true);
		rule.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE);
		// Different messages let a test tell an SMS reply from a missed-call reply by its text.
		rule.setMissedCallAndSmsUsedDifferentMessages(true);
		rule.setPhoneMessage("Sorry I missed your call.");
		rule.setSmsMessage("I will read it later.");
		rule.setReplyMode(SmsReply.REPLY_MODE_VALUE_REPLY_DIRECTLY);
		List<ResponseNumberFrom> responseNumberFroms = new ArrayList<ResponseNumberFrom>();
		responseNumberFroms.add(new ResponseNumberFromAllNumbersInMyContacts());
		rule.setResponseNumberFroms(responseNumberFroms);
		// Mutable lists, so tests can add none-reply and specific numbers to the rule.
		rule.setNoneReplyNumbers(new ArrayList<NoneReplyNumber>());
		rule.setReplyToSpecificNumbers(new ArrayList<ReplyToSpecificNumber>());
		ReplyTimesModeAlways always = new ReplyTimesModeAlways();
		always.setIsActivated(true);
		// The ArrayList copy is needed because Arrays.asList is fixed-size and some tests add
		// modes to it.
		rule.setReplyTimesModes(new ArrayList<ReplyTimesMode>(Arrays.asList(always)));
		return rule;
	}

	private static SmsReply newRuleNotReplyingToReadMessages() {
		SmsReply rule = newRule();
		rule.setEnableNotResponseToReadMessage(true);
		// The check waits 5 × 60 × 1000 = 300000 ms, five minutes, before deciding whether the SMS
		// was read.
		rule.setDelayTimeForNotResponseToReadMessage(5 * 60 * 1000L);
		return rule;
	}


	/** A new rule that answers the numbers of this kind, except these. */
	private static SmsReply answering(ResponseNumberFrom responseNumberFrom, NoneReplyNumber... noneReplyNumbers) {
		SmsReply rule = newRule();
		// Replaces the contacts-only source that newRule set.
		rule.setResponseNumberFroms(new ArrayList<ResponseNumberFrom>(Arrays.asList(responseNumberFrom)));
		rule.getNoneReplyNumbers().addAll(Arrays.asList(noneReplyNumbers));
		return rule;
	}

	/** Saves the rule, types the keyword over its first one in the editor's keyword dialog; returns the rule as the editor saved it. */
	private SmsReply keywordTypedInItsEditor(SmsReply rule, String typed) throws Exception {
		// Background tasks run at once, so the editor's loading ends when the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		long smsReplyId = ContentUris.parseId(new SmsReplyService(application).insertOrUpdate(rule));
		Activity editor = Robolectric.buildActivity(SmsReplyAddEditFragmentActivity.class,
				new Intent().putExtra(SmsReplyAddEditFragmentActivity.ARGUMENTS_SMS_REPLY_ID, smsReplyId)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.smsReplyAddEditNumberFromRelativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 is the rule's only number source, the keyword one, and clicking it opens the
		// keyword dialog.
		shadowOf((ListView) editor.findViewById(R.id.smsResponseNumberFromListView)).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog keywordDialog = (AlertDialog) ((DialogFragment) editor.getFragmentManager()
				.findFragmentByTag(SmsReplyAddEditMatchSmsKeywordDialogFragment.TAG)).getDialog();
		((EditText) keywordDialog.findViewById(R.id.smsReplyAddEditMatchSmsKeywordEditText)).setText(typed);
		keywordDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		editor.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		editor.onBackPressed();
		// Read back from the service, so the result is what the editor stored, not the object
		// passed in.
		return new SmsReplyService(application).read(smsReplyId);
	}

	/** A new rule repeated from 09:00 to 17:00, on no chosen day. */
	private static SmsReply repeatRule() {
		SmsReply rule = newRule();
		// The date part of the times below is a fixed day; the tests vary only the SMS time
		// against the hours.
		rule.setReplyDateTimeModeType(SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE);
		Calendar time = Calendar.getInstance();
		time.set(2024, Calendar.JANUARY, 1, 9, 0, 0);
		rule.setRepeatStartTime(time.getTime());
		time.set(Calendar.HOUR_OF_DAY, 17);
		rule.setRepeatEndTime(time.getTime());
		return rule;
	}

	/** An SMS from Alice received on that day of January 2024 at that hour. */
	private static Intent smsAt(int dayOfJanuary2024, int hourOfDay) {
		Calendar time = Calendar.getInstance();
		time.set(2024, Calendar.JANUARY, dayOfJanuary2024, hourOfDay, 0, 0);
		// Overrides the current time the service reads, so the decision uses this moment instead
		// of the clock.
		return smsFrom(ALICE).putExtra(SmsReplyReplyService.ARGUMENTS_CURRENT_DATE_TIME_IN_MILLISECONDS, time.getTimeInMillis());
	}

	/** Switches the rule on, lets it decide on the SMS and switches it off again; returns whom it answered, sorted. */
	private List<String> answered(SmsReply rule, Intent sms) throws Exception {
		// Counted first, so only rows added by this call are returned.
		int before = replyHistories().size();
		long smsReplyId = SmsReplySetup.switchOn(rule);
		runService(sms);
		// Flips the rule back off, so the next call sees only its own rule switched on.
		new SmsReplyService(application).switchSmsReplyActivateStatus(smsReplyId);
		List<String> answered = new ArrayList<String>();
		for (String row : replyHistories().subList(before, replyHistories().size())) {
			// The number is the first field of a "number sourceFrom reply_status" row.
			answered.add(row.split(" ")[0]);
		}
		// Sorting makes the result independent of send order, for example [ALICE, BOB].
		Collections.sort(answered);
		return answered;
	}

	public static void addContact(Application application, String name, String number) {
		// An empty raw contact; the name and number rows below are attached to its id.
		long rawContactId = ContentUris.parseId(application.getContentResolver()
				.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
		values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
		// values is reused: the raw contact id stays, the mimetype is overwritten and the name is
		// removed, so the phone row carries only the number.
		values.remove(StructuredName.DISPLAY_NAME);
		values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		application.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
	}


	/** A 3GPP SMS-DELIVER PDU as the radio hands it over: no SMSC, a national sender, UCS-2 text. */
	private static byte[] smsDeliverPdu(String sender, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The address length is the number of digits, not of bytes.
		pdu.write(sender.length());
		pdu.write(0x81);
		// Digits are packed two per byte, so an odd count is padded with an F.
		String digits = sender.length() % 2 == 0 ? sender : sender + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair goes in swapped, low digit first: "09" becomes 0x90, "12" becomes 0x21.
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		// sent 2024-01-15 12:34:56 GMT
		byte[] timestamp = { 0x42, 0x10, 0x51, 0x21, 0x43, 0x65, 0x00 };
		pdu.write(timestamp, 0, timestamp.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length is in bytes: "Are you there?" has 14 characters and so 28 bytes in UTF-16BE.
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}

	/** The phone's SMS_RECEIVED broadcast, and the services it starts. */
	private void receiveSms(byte[] pdu) throws Exception {
		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED");
		// "pdus" holds one byte array per part; this SMS has a single part.
		sms.putExtra("pdus", new Object[] { pdu });
		withItsThreads(() -> {
			application.sendBroadcast(sms);
			shadowOf(Looper.getMainLooper()).idle();
		});
		// The receiver's startService calls are only recorded, so they are run here.
		runStartedServices();
	}

	/** The phone's PHONE_STATE broadcast for a new call state, and the threads it starts. */
	private void callState(int state) throws InterruptedException {
		// The shadow's call state is set first, so the receiver reads the new state when the
		// broadcast arrives.
		shadowOf((TelephonyManager) application.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		withItsThreads(() -> {
			application.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
			shadowOf(Looper.getMainLooper()).idle();
		});
	}

	/** Receives an SMS that the phone has also written into the inbox, unread; returns its inbox row. */
	private Uri receiveSmsIntoTheInbox(byte[] pdu) throws Exception {
		// The PDU is parsed so the inbox row holds the same address and body the broadcast
		// carries.
		SmsMessage message = SmsMessage.createFromPdu(pdu);
		ContentValues values = new ContentValues();
		values.put("address", message.getOriginatingAddress());
		values.put("body", message.getMessageBody());
		values.put("date", System.currentTimeMillis());
		values.put("date_sent", message.getTimestampMillis());
		// Stored unread; the delayed-reply tests rely on this until a test marks it read.
		values.put("read", 0);
		Uri inboxRow = application.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);
		// The inbox row is written before the broadcast, so it exists when the reply is decided
		// later.
		receiveSms(pdu);
		return inboxRow;
	}

	/** The service intent for SMS from these numbers, as ReceiveSmsBroadcastReceiver sends it. */
	public static Intent smsFrom(String... numbers) {
		ArrayList<String> bodies = new ArrayList<String>();
		for (String number : numbers) {
			// Every number gets the same body, keeping the numbers and bodies lists the same
			// length and matched by index.
			bodies.add("Are you there?");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsReplyReplyService.class);
		intent.putExtra(SmsReplyReplyService.ARGUMENTS_NUMBERS_TYPE, SmsReplyReplyService.NUMBERS_TYPE_SMS);
		intent.putStringArrayListExtra(SmsReplyReplyService.ARGUMENTS_NUMBERS, new ArrayList<String>(Arrays.asList(numbers)));
		intent.putStringArrayListExtra(SmsReplyReplyService.ARGUMENTS_SMS_MESSAGE_BODIES, bodies);
		intent.putExtra(SmsReplyReplyService.ARGUMENTS_CURRENT_DATE_TIME_IN_MILLISECONDS, System.currentTimeMillis());
		return intent;
	}

	/** Runs the intent service the intent names, and waits for the sending it starts. */
	public static void runService(Intent intent) throws Exception {
		// The class comes from the intent's component, so the same helper runs
		// SmsReplyReplyService or any other intent service the app started.
		Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
		// One intent's whole lifecycle: create, handle the intent, destroy.
		withItsThreads(() -> Robolectric.buildIntentService(service, intent).create().handleIntent().destroy());
	}

	/** Runs the services started so far (startService only records them here), and those they start. */
	private void runStartedServices() throws Exception {
		Intent started;
		// A run can start further services, so the loop goes on until none are left.
		while ((started = shadowOf(application).getNextStartedService()) != null) {
			runService(started);
		}
	}

	private void fireAlarm() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
		// Fires the next scheduled alarm's PendingIntent directly, without moving any clock.
		alarms.getNextScheduledAlarm().operation.send();
		runStartedServices();
	}

	private static ShadowSmsManager.TextMultipartParams lastSentSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	/** What the radio reports for the sent SMS: its sent intent fired with the result code. */
	private void sendResult(ShadowSmsManager.TextMultipartParams sent, int resultCode) {
		try {
			// The first sent intent is taken; the replies in these tests go out as a single part.
			sent.getSentIntents().get(0).send(application, resultCode, null);
		} catch (Exception e) {
			// Rethrown unchecked, so the method can be called from a Runnable.
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The reply history rows as "number sourceFrom reply_status". */
	private List<String> replyHistories() {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = application.getContentResolver().query(SmsReplyContract.ReplyHistories.CONTENT_URI,
				new String[] { "phoneNumber", "sourceFrom", "reply_status" }, null, null, "_id");
		while (cursor.moveToNext()) {
			// For example "0912345678 129 null" before any sent result is stored.
			rows.add(cursor.getString(0) + " " + cursor.getInt(1) + " " + cursor.getString(2));
		}
		cursor.close();
		return rows;
	}

	/** Runs the code and waits for the threads it starts (the receivers' and the sender's). */
	private static void withItsThreads(Runnable code) throws InterruptedException {
		// A copy, so the threads started by the code are measured against a fixed snapshot.
		Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		code.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only new threads with Java's default "Thread-" name are joined, each for up to ten
			// seconds; threads started after this loop has looked are not waited for.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				thread.join(10000);
			}
		}
	}
}
