/*
 * Checks SmsReplyService against Robolectric's storage. The tests cover saving and reading every
 * kind of number, refusing to switch on unfit rules, copying a rule, printing a rule whose parts
 * point back to it, and updating one settings row by its URI. Numbers are filled in by reflection
 * through set, the same way for every kind. Saved and read rules are then compared through
 * describe. describe drops each number's row id and creation time, which storage assigns, so only
 * kinds and filled-in values are compared, in list order.
 */
package org.ixbevia.phoneUtility.sms.reply.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ActivationRecord;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyHistory;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ReplyToSpecificNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFrom;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbers;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromAllNumbersNotInMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromChooseFromMyContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromUserInput;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.SmsReply;
import org.ixbevia.phoneUtility.sms.reply.SmsReplySetup;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract.SmsReplyGlobalSettings;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyReplyServiceTest;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoPhoneMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoSmsMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeExpiredException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeInvalidException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.SmsReplyNotExistException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyServiceTest {

	@Test
	public void everyKindOfNumberIsSavedReadBackAndRemoved() throws Exception {
		SmsReplyService service = new SmsReplyService(RuntimeEnvironment.getApplication());
		SmsReply smsReply = new SmsReply();
		smsReply.setTitle("Away");
		// One number of every kind, each with distinct values, so a kind that is lost or swapped
		// in storage shows up in the comparison.
		smsReply.setResponseNumberFroms(new ArrayList<ResponseNumberFrom>(Arrays.asList(
				new ResponseNumberFromAllNumbers(), new ResponseNumberFromAllNumbersInMyContacts(), new ResponseNumberFromAllNumbersNotInMyContacts(),
				set(new ResponseNumberFromChooseFromMyContacts(), "Name", "Ann", "PhoneNumber", "0911000001"),
				set(new ResponseNumberFromUserInput(), "PhoneNumber", "0911000002"),
				set(new ResponseNumberFromMatchSmsWithKeyword(), "Keyword", "lunch"),
				set(new ResponseNumberFromNumbersFromContactGroup(), "Name", "Bob", "PhoneNumber", "0911000003", "GroupName", "Work"))));
		smsReply.setNoneReplyNumbers(new ArrayList<NoneReplyNumber>(Arrays.asList(
				new NoneReplyNumberFromContacts(),
				set(new NoneReplyNumberFromContact(), "Name", "Cid", "PhoneNumber", "0922000001"),
				set(new NoneReplyNumberFromUserInput(), "PhoneNumber", "0922000002"),
				set(new NoneReplyNumberFromMatchSmsWithKeyword(), "Keyword", "spam"),
				set(new NoneReplyNumberFromNumbersFromContactGroup(), "Name", "Dan", "PhoneNumber", "0922000003", "GroupName", "Family"))));
		smsReply.setReplyToSpecificNumbers(new ArrayList<ReplyToSpecificNumber>(Arrays.asList(
				set(new ReplyToSpecificNumberFromContact(), "Name", "Eve", "PhoneNumber", "0933000001"),
				set(new ReplyToSpecificNumberFromUserInput(), "PhoneNumber", "0933000002"),
				set(new ReplyToSpecificNumberFromNumbersFromContactGroup(), "Name", "Fay", "PhoneNumber", "0933000003", "GroupName", "Club"))));

		long id = ContentUris.parseId(service.insertOrUpdate(smsReply));
		SmsReply read = service.read(id);
		assertSameNumbers(smsReply, read);

		// List.remove(int) removes by index. It drops the ResponseNumberFromUserInput at 4, the
		// NoneReplyNumberFromUserInput at 2 and the ReplyToSpecificNumberFromUserInput at 1.
		read.getResponseNumberFroms().remove(4);
		read.getNoneReplyNumbers().remove(2);
		read.getReplyToSpecificNumbers().remove(1);
		// The read-back rule carries its id, so saving it writes to the same row, and the removed
		// entries must be gone when it is read again.
		service.insertOrUpdate(read);
		assertSameNumbers(read, service.read(id));
	}

	@Test
	public void switchingOnRefusesARuleWithoutBothMessagesOrWithAReplyTimeOverOrInvalid() throws Exception {
		SmsReplyService service = new SmsReplyService(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		long hour = 3600000L;
		SmsReply noPhoneMessage = SmsReplyReplyServiceTest.newRule();
		noPhoneMessage.setPhoneMessage("");
		SmsReply noSmsMessage = SmsReplyReplyServiceTest.newRule();
		noSmsMessage.setSmsMessage(null);
		SmsReply expiredAfterZero = SmsReplySetup.rule(SmsReply.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE);
		// With a zero length, the reply time is refused as invalid rather than as expired.
		expiredAfterZero.setExpiredAfterMilliSeconds(0L);
		SmsReply periodOver = period(now - 2 * hour, now - hour);
		// Its end is an hour ahead but before its start, and it is still expected to be refused as
		// expired.
		SmsReply periodEndingBeforeItsStart = period(now + 2 * hour, now + hour);
		// Each row pairs a rule that is stored but unfit with the exception that switching it on
		// must throw.
		Object[][] cases = {
			{ noPhoneMessage, NoPhoneMessageException.class },
			{ noSmsMessage, NoSmsMessageException.class },
			{ expiredAfterZero, ReplyDateTimeInvalidException.class },
			{ periodOver, ReplyDateTimeExpiredException.class },
			{ periodEndingBeforeItsStart, ReplyDateTimeExpiredException.class },
		};
		for (Object[] refused : cases) {
			long id = ContentUris.parseId(service.insertOrUpdate((SmsReply) refused[0]));
			// The cast is unchecked, so every second column must hold an Exception subclass.
			assertThrows((Class<? extends Exception>) refused[1], () -> service.switchSmsReplyActivateStatus(id));
			// Besides throwing, a refused switch must leave the rule off and create no activation
			// record.
			assertFalse(service.read(id).getIsActivated());
			assertNull(service.getActivationRecordId(id));
		}
		// No stored rule has id Long.MAX_VALUE, so switching it must fail as not existing.
		assertThrows(SmsReplyNotExistException.class, () -> service.switchSmsReplyActivateStatus(Long.MAX_VALUE));
	}

	@Test
	public void copyOfARuleThatIsOnKeepsItsNumbersAndIsOff() throws Exception {
		SmsReplyService service = new SmsReplyService(RuntimeEnvironment.getApplication());
		SmsReply smsReply = SmsReplyReplyServiceTest.newRule();
		smsReply.getNoneReplyNumbers().add(set(new NoneReplyNumberFromUserInput(), "PhoneNumber", "0922000002"));
		smsReply.getReplyToSpecificNumbers().add(set(new ReplyToSpecificNumberFromUserInput(), "PhoneNumber", "0933000002"));
		long id = SmsReplySetup.switchOn(smsReply);

		// copy returns the URI of the new row, and its id is parsed from that URI to read the copy
		// back.
		SmsReply copy = service.read(ContentUris.parseId(service.copy(id)));

		assertFalse(copy.getIsActivated());
		// The copy keeps the original's numbers, compared by kind and values. It is switched off,
		// and the last line shows the original stays on.
		assertSameNumbers(service.read(id), copy);
		assertTrue(service.read(id).getIsActivated());
	}

	@Test
	public void aRuleWhosePartsPointBackToItPrints() throws Exception {
		SmsReply smsReply = SmsReplyReplyServiceTest.newRule();
		ResponseNumberFromMatchSmsWithKeyword keyword = set(new ResponseNumberFromMatchSmsWithKeyword(), "Keyword", "lunch");
		smsReply.getResponseNumberFroms().add(keyword);
		ActivationRecord activationRecord = new ActivationRecord();
		ReplyHistory replyHistory = new ReplyHistory();
		// Every part below is given a link back to its owner, which makes cycles from the rule to
		// its parts and back again.
		activationRecord.setReplyHistories(Arrays.asList(replyHistory));
		smsReply.setActivationRecords(Arrays.asList(activationRecord));
		keyword.setSmsReply(smsReply);
		// Assumes newRule gives at least one reply times mode.
		smsReply.getReplyTimesModes().get(0).setSmsReply(smsReply);
		activationRecord.setSmsReply(smsReply);
		replyHistory.setActivationRecord(activationRecord);

		// toString must return despite the cycles and still show the keyword value.
		assertTrue(smsReply.toString().contains("keyword=lunch"));
	}

	@Test
	public void aSettingsRowUriUpdatesAndDeletesThatRowOnly() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(SmsReplyGlobalSettings.ENABLE_AVOID_EXCESSIVE_REPLY, 1);
		// insert returns the URI of the new row, ending in its id.
		Uri second = resolver.insert(SmsReplyGlobalSettings.CONTENT_URI, values);
		values.put(SmsReplyGlobalSettings.ENABLE_AVOID_EXCESSIVE_REPLY, 0);

		// A count of 1 from update and from delete shows the id in the URI limits each change to
		// that one row.
		assertEquals(1, resolver.update(second, values, null, null));
		assertEquals(1, resolver.delete(second, null, null));
	}

	private static SmsReply period(long start, long end) {
		// Both period tests share this builder, which differs only in the start and end times.
		SmsReply smsReply = SmsReplySetup.rule(SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE);
		smsReply.setPeriodStartDateTime(new Date(start));
		smsReply.setPeriodEndDateTime(new Date(end));
		return smsReply;
	}

	/** Calls setX(value) for each pair of X and value, as the number screens fill a picked number. */
	public static <T> T set(T number, String... propertyValuePairs) throws Exception {
		// Takes the arguments as name-value pairs. For example, "PhoneNumber", "0911000002" calls
		// setPhoneNumber("0911000002"). Each name needs a public one-String setter, or getMethod
		// throws NoSuchMethodException. An odd count fails at propertyValuePairs[i + 1].
		for (int i = 0; i < propertyValuePairs.length; i += 2) {
			number.getClass().getMethod("set" + propertyValuePairs[i], String.class).invoke(number, propertyValuePairs[i + 1]);
		}
		return number;
	}

	private static void assertSameNumbers(SmsReply expected, SmsReply actual) {
		// Lists are compared in order, so storage must keep each list's order as well as its
		// contents.
		assertEquals(describe(expected.getResponseNumberFroms()), describe(actual.getResponseNumberFroms()));
		assertEquals(describe(expected.getNoneReplyNumbers()), describe(actual.getNoneReplyNumbers()));
		assertEquals(describe(expected.getReplyToSpecificNumbers()), describe(actual.getReplyToSpecificNumbers()));
	}

	/** Kind, type, numbers, names and group names of each number; the row id and time are left out. */
	private static List<String> describe(List<?> numbers) {
		List<String> descriptions = new ArrayList<String>();
		for (Object number : numbers) {
			// The simple class name goes first, so two kinds with the same fields still differ.
			// The pattern strips an "id=" or "creationDateTime=" entry up to the next comma:
			// "id=7, keyword=lunch" becomes ", keyword=lunch". The \b keeps "id" inside a longer
			// word from matching.
			descriptions.add(number.getClass().getSimpleName() + number.toString().replaceAll("(\\bid|creationDateTime)=[^,]*", ""));
		}
		return descriptions;
	}
}
