/*
 * Seeds the stub contacts provider with one group, Family, holding two people who each have a name
 * and a phone number. It then checks the group picker and its use as a reply rule's number source.
 * The picker must list the group with its member count and return the group's URI, or return
 * nothing when it is left with back. The rule editor, given that URI as the picker's result, must
 * add one response-number entry per member, each carrying a name, a number and the group name.
 */
package org.ixbevia.phoneUtility.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.app.activity.SmsReplyAddEditFragmentActivity;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.ResponseNumberFromNumbersFromContactGroup;
import org.ixbevia.phoneUtility.stubs.PhoneContentProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ContactGroupActivityTest {

	/**
	 * URI of the inserted group; its id ties the members to it, and it is the result the picker
	 * must return.
	 */
	private Uri group;

	@Before
	public void groupOfTwo() {
		// Background loads run inline, so lists are filled by the time the main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		PhoneContentProvider.register();
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(Groups.TITLE, "Family");
		values.put(Groups.ACCOUNT_NAME, "me@example.com");
		group = resolver.insert(Groups.CONTENT_URI, values);
		String[][] people = { { "Ann", "0911000111" }, { "Bob", "0922000222" } };
		for (String[] person : people) {
			// An empty raw contact; only its id is kept, to tie the data rows below to it.
			long contact = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
			// Three data rows per person: a name, a phone number, and a membership row whose DATA1
			// is the group id.
			String[][] rows = { { StructuredName.CONTENT_ITEM_TYPE, person[0] }, { Phone.CONTENT_ITEM_TYPE, person[1] },
					{ GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(ContentUris.parseId(group)) } };
			for (String[] row : rows) {
				values = new ContentValues();
				values.put(Data.RAW_CONTACT_ID, contact);
				values.put(Data.MIMETYPE, row[0]);
				values.put(Data.DATA1, row[1]);
				resolver.insert(Data.CONTENT_URI, values);
			}
		}
	}

	@Test
	public void listsTheGroupWithItsCountAndReturnsItsUri() {
		ContactGroupActivity activity = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView groups = activity.getListView();
		assertEquals(1, groups.getCount());
		ShadowActivity picker = shadowOf(activity);
		assertEquals("Family", ((TextView) activity.findViewById(R.id.contactGroupNameTextView)).getText().toString());
		// The count comes from the two membership rows inserted in the setup.
		assertEquals("2 people", ((TextView) activity.findViewById(R.id.contactGroupPeopleCountTextView)).getText().toString());

		shadowOf(groups).performItemClick(0);
		assertEquals(Activity.RESULT_OK, picker.getResultCode());
		assertEquals(group, picker.getResultIntent().getData());

		activity = Robolectric.buildActivity(ContactGroupActivity.class).setup().get();
		// A fresh picker left without a choice sets no result intent.
		activity.onBackPressed();
		assertNull(shadowOf(activity).getResultIntent());
	}

	@Test
	public void aGroupAddedAsResponseNumberSourceAddsBothNumbers() {
		// a new rule, opened as the rule list's add action opens it
		SmsReplyAddEditFragmentActivity editor = Robolectric.buildActivity(SmsReplyAddEditFragmentActivity.class,
				new Intent().putExtras(new Bundle())).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.smsReplyAddEditNumberFromRelativeLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView numbers = (ListView) editor.findViewById(R.id.smsResponseNumberFromListView);
		int before = numbers.getCount();
		shadowOf(editor).clickMenuItem(R.id.menu_sms_reply_response_number_from_list_add);
		shadowOf(Looper.getMainLooper()).idle();
		// the last source of the add dialog is a contact group
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(6);
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(ContactGroupActivity.class.getName(), started.intent.getComponent().getClassName());
		// The picker's answer is handed over directly: OK, with the group URI as data.
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(group));
		shadowOf(Looper.getMainLooper()).idle();

		// One entry is added per member; the second one added, at before + 1, is the second
		// person.
		assertEquals(before + 2, numbers.getCount());
		ResponseNumberFromNumbersFromContactGroup added = (ResponseNumberFromNumbersFromContactGroup) numbers.getItemAtPosition(before + 1);
		assertEquals("Bob", added.getName());
		assertEquals("0922000222", added.getPhoneNumber());
		assertEquals("Family", added.getGroupName());
	}
}
