package org.ixbevia.phoneUtility.sms.reply.service;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContact;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContacts;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromMatchSmsWithKeyword;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromUserInput;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentUris;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyServiceTest {

	@Test
	public void everyKindOfNumberIsSavedReadBackAndRemoved() throws Exception {
		SmsReplyService service = new SmsReplyService(RuntimeEnvironment.getApplication());
		SmsReply smsReply = new SmsReply();
		smsReply.setTitle("Away");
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

		read.getResponseNumberFroms().remove(4);
		read.getNoneReplyNumbers().remove(2);
		read.getReplyToSpecificNumbers().remove(1);
		service.insertOrUpdate(read);
		assertSameNumbers(read, service.read(id));
	}

	/** Calls setX(value) for each pair of X and value, as the number screens fill a picked number. */
	private static <T> T set(T number, String... propertyValuePairs) throws Exception {
		for (int i = 0; i < propertyValuePairs.length; i += 2) {
			number.getClass().getMethod("set" + propertyValuePairs[i], String.class).invoke(number, propertyValuePairs[i + 1]);
		}
		return number;
	}

	private static void assertSameNumbers(SmsReply expected, SmsReply actual) {
		assertEquals(describe(expected.getResponseNumberFroms()), describe(actual.getResponseNumberFroms()));
		assertEquals(describe(expected.getNoneReplyNumbers()), describe(actual.getNoneReplyNumbers()));
		assertEquals(describe(expected.getReplyToSpecificNumbers()), describe(actual.getReplyToSpecificNumbers()));
	}

	/** Kind, type, numbers, names and group names of each number; the row id and time are left out. */
	private static List<String> describe(List<?> numbers) {
		List<String> descriptions = new ArrayList<String>();
		for (Object number : numbers) {
			descriptions.add(number.getClass().getSimpleName() + number.toString().replaceAll("(\\bid|creationDateTime)=[^,]*", ""));
		}
		return descriptions;
	}
}
