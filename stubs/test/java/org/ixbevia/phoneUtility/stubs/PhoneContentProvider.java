// Stands in for three of the phone's own content providers, which the Robolectric host lacks:
// the contacts provider (authority com.android.contacts), the call log (call_log) and the SMS
// store (sms). It answers the queries the app makes, from rows put in through the ordinary
// ContentResolver.insert on the phone's URIs, kept in an in-memory SQLite database:
//   contacts: insert RawContacts.CONTENT_URI (empty values) for a contact, then Data.CONTENT_URI rows
//             with RAW_CONTACT_ID and MIMETYPE: StructuredName (DISPLAY_NAME, GIVEN_NAME, FAMILY_NAME),
//             Nickname (NAME), Phone (NUMBER, TYPE), GroupMembership (GROUP_ROW_ID); groups through
//             Groups.CONTENT_URI (TITLE, ACCOUNT_NAME, ACCOUNT_TYPE). The contact's _id is its raw
//             contact's _id.
//   call log: CallLog.Calls.CONTENT_URI (NUMBER, TYPE, DATE, DURATION).
//   sms:      content://sms/inbox (address, body, date, date_sent, read); type is set to 1 (inbox).
// Queried: Contacts.CONTENT_URI and contacts/<id> (display_name, has_phone_number), Data.CONTENT_URI,
// Phone.CONTENT_URI, Groups.CONTENT_URI and groups/<id>, Groups.CONTENT_SUMMARY_URI (with summ_count),
// PhoneLookup.CONTENT_FILTER_URI/<number>, CallLog.Calls.CONTENT_URI and CONTENT_FILTER_URI/<number>,
// content://sms and content://sms/inbox. The caller's projection, selection, arguments and sort order
// go to SQLite as given; numbers in the filter URIs match as PhoneNumberUtils.compare says.
// Rows can be changed or removed with update/delete on the same URIs (e.g. an SMS marked read).
// Tests and the start register it with register().
package org.ixbevia.phoneUtility.stubs;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

public class PhoneContentProvider extends ContentProvider
{
	public static final String SMS_AUTHORITY = "sms";

	private static final int RAW_CONTACTS = 1;
	private static final int RAW_CONTACT_ID = 2;
	private static final int DATA = 3;
	private static final int DATA_ID = 4;
	private static final int PHONES = 5;
	private static final int CONTACTS = 6;
	private static final int CONTACT_ID = 7;
	private static final int GROUPS = 8;
	private static final int GROUP_ID = 9;
	private static final int GROUPS_SUMMARY = 10;
	private static final int PHONE_LOOKUP = 11;
	private static final int CALLS = 12;
	private static final int CALL_ID = 13;
	private static final int CALLS_FILTER = 14;
	private static final int SMS = 15;
	private static final int SMS_ID = 16;
	private static final int INBOX = 17;
	private static final int INBOX_ID = 18;

	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		String contacts = ContactsContract.AUTHORITY;
		URI_MATCHER.addURI(contacts, "raw_contacts", RAW_CONTACTS);
		URI_MATCHER.addURI(contacts, "raw_contacts/#", RAW_CONTACT_ID);
		URI_MATCHER.addURI(contacts, "data", DATA);
		URI_MATCHER.addURI(contacts, "data/#", DATA_ID);
		URI_MATCHER.addURI(contacts, "data/phones", PHONES);
		URI_MATCHER.addURI(contacts, "contacts", CONTACTS);
		URI_MATCHER.addURI(contacts, "contacts/#", CONTACT_ID);
		// the form the phone's contact picker hands back
		URI_MATCHER.addURI(contacts, "contacts/lookup/*/#", CONTACT_ID);
		URI_MATCHER.addURI(contacts, "groups", GROUPS);
		URI_MATCHER.addURI(contacts, "groups/#", GROUP_ID);
		URI_MATCHER.addURI(contacts, "groups_summary", GROUPS_SUMMARY);
		URI_MATCHER.addURI(contacts, "phone_lookup/*", PHONE_LOOKUP);
		URI_MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
		URI_MATCHER.addURI(CallLog.AUTHORITY, "calls/#", CALL_ID);
		URI_MATCHER.addURI(CallLog.AUTHORITY, "calls/filter/*", CALLS_FILTER);
		URI_MATCHER.addURI(SMS_AUTHORITY, null, SMS);
		URI_MATCHER.addURI(SMS_AUTHORITY, "#", SMS_ID);
		URI_MATCHER.addURI(SMS_AUTHORITY, "inbox", INBOX);
		URI_MATCHER.addURI(SMS_AUTHORITY, "inbox/#", INBOX_ID);
	}

	private SQLiteDatabase database;

	/**
	 * Registers one instance for each of the three authorities (each with its own empty data).
	 */
	public static void register()
	{
		Robolectric.setupContentProvider(PhoneContentProvider.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(PhoneContentProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(PhoneContentProvider.class, SMS_AUTHORITY);
	}

	@Override
	public boolean onCreate()
	{
		database = SQLiteDatabase.create(null);
		database.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT)");
		database.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL, "
				+ "mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT)");
		database.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT, "
				+ "account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
		database.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, "
				+ "date INTEGER, duration INTEGER, new INTEGER, name TEXT)");
		database.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT, "
				+ "body TEXT, date INTEGER, date_sent INTEGER, read INTEGER NOT NULL DEFAULT 0, "
				+ "seen INTEGER NOT NULL DEFAULT 0, type INTEGER)");
		// A contact is a raw contact: its name is the structured name row's, and it has a phone
		// number while a phone row exists.
		database.execSQL("CREATE VIEW view_contacts AS SELECT r._id AS _id, "
				+ "(SELECT COALESCE(n.data1, TRIM(IFNULL(n.data2, '') || ' ' || IFNULL(n.data3, ''))) FROM data n"
				+ " WHERE n.raw_contact_id = r._id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "'"
				+ " ORDER BY n._id LIMIT 1) AS display_name, "
				+ "CAST(EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id"
				+ " AND p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS INTEGER) AS has_phone_number "
				+ "FROM raw_contacts r");
		database.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, "
				+ "d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2, "
				+ "d.data3 AS data3, c.display_name AS display_name, c.has_phone_number AS has_phone_number "
				+ "FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
		database.execSQL("CREATE VIEW view_phone_lookup AS SELECT d._id AS data_id, c._id AS _id, "
				+ "c.display_name AS display_name, d.data1 AS number, d.data2 AS type, d.data3 AS label "
				+ "FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id"
				+ " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
		database.execSQL("CREATE VIEW view_groups_summary AS SELECT g._id AS _id, g.title AS title, "
				+ "g.account_name AS account_name, g.account_type AS account_type, g.deleted AS deleted, "
				+ "CAST((SELECT COUNT(DISTINCT m.raw_contact_id) FROM data m JOIN raw_contacts r ON r._id = m.raw_contact_id"
				+ " WHERE m.mimetype = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND m.data1 = g._id) AS INTEGER) AS summ_count "
				+ "FROM groups g");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		String table;
		String where = null;
		List<String> whereArgs = new ArrayList<String>();
		switch (URI_MATCHER.match(uri))
		{
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case RAW_CONTACT_ID:
			table = "raw_contacts";
			where = "_id = ?";
			whereArgs.add(uri.getLastPathSegment());
			break;
		case DATA:
			table = "view_data";
			break;
		case DATA_ID:
			table = "view_data";
			where = "_id = ?";
			whereArgs.add(uri.getLastPathSegment());
			break;
		case PHONES:
			table = "view_data";
			where = "mimetype = ?";
			whereArgs.add(Phone.CONTENT_ITEM_TYPE);
			break;
		case CONTACTS:
			table = "view_contacts";
			break;
		case CONTACT_ID:
			table = "view_contacts";
			where = "_id = ?";
			whereArgs.add(uri.getLastPathSegment());
			break;
		case GROUPS:
			table = "groups";
			break;
		case GROUP_ID:
			table = "groups";
			where = "_id = ?";
			whereArgs.add(uri.getLastPathSegment());
			break;
		case GROUPS_SUMMARY:
			table = "view_groups_summary";
			break;
		case PHONE_LOOKUP:
			table = "view_phone_lookup";
			where = matchingNumbers("view_phone_lookup", "data_id", uri.getLastPathSegment(), whereArgs);
			break;
		case CALLS:
			table = "calls";
			break;
		case CALL_ID:
			table = "calls";
			where = "_id = ?";
			whereArgs.add(uri.getLastPathSegment());
			break;
		case CALLS_FILTER:
			table = "calls";
			where = matchingNumbers("calls", "_id", uri.getLastPathSegment(), whereArgs);
			break;
		case SMS:
			table = "sms";
			break;
		case SMS_ID:
			table = "sms";
			where = "_id = ?";
			whereArgs.add(uri.getLastPathSegment());
			break;
		case INBOX:
			table = "sms";
			where = "type = 1";
			break;
		case INBOX_ID:
			table = "sms";
			where = "type = 1 AND _id = ?";
			whereArgs.add(uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Cursor cursor = database.query(table, projection, combine(where, selection),
				combine(whereArgs, selectionArgs), null, null, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse("content://" + uri.getAuthority()));
		return cursor;
	}

	/**
	 * Selects the rows of the table whose number column matches the number as PhoneNumberUtils.compare
	 * does, and returns the where clause naming their keys.
	 */
	private String matchingNumbers(String table, String key, String number, List<String> whereArgs)
	{
		StringBuilder where = new StringBuilder(key + " IN (");
		Cursor cursor = database.query(table, new String[] { key, "number" }, null, null, null, null, null);
		try
		{
			while (cursor.moveToNext())
			{
				if (PhoneNumberUtils.compare(number, cursor.getString(1)))
				{
					where.append(whereArgs.isEmpty() ? "?" : ", ?");
					whereArgs.add(cursor.getString(0));
				}
			}
		}
		finally
		{
			cursor.close();
		}
		return where.append(")").toString();
	}

	private static String combine(String where, String selection)
	{
		if (where == null)
		{
			return selection;
		}
		return selection == null ? where : "(" + where + ") AND (" + selection + ")";
	}

	private static String[] combine(List<String> whereArgs, String[] selectionArgs)
	{
		List<String> args = new ArrayList<String>(whereArgs);
		if (selectionArgs != null)
		{
			for (String arg : selectionArgs)
			{
				args.add(arg);
			}
		}
		return args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		ContentValues row = new ContentValues(values);
		String table;
		switch (URI_MATCHER.match(uri))
		{
		case RAW_CONTACTS:
			table = "raw_contacts";
			break;
		case DATA:
			table = "data";
			break;
		case GROUPS:
			table = "groups";
			break;
		case CALLS:
			table = "calls";
			break;
		case SMS:
			table = "sms";
			break;
		case INBOX:
			table = "sms";
			row.put("type", 1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long id = database.insertOrThrow(table, "_id", row);
		Uri result = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return change(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// Removes matching rows outright, whereas the phone's contacts provider, for a caller that
		// is not a sync adapter, only sets the deleted flag of raw contacts and groups.
		return change(uri, null, selection, selectionArgs);
	}

	/**
	 * Updates (values given) or deletes (values null) the rows of a table that the URI names.
	 */
	private int change(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		String table;
		String where = null;
		List<String> whereArgs = new ArrayList<String>();
		int match = URI_MATCHER.match(uri);
		switch (match)
		{
		case RAW_CONTACTS:
		case RAW_CONTACT_ID:
			table = "raw_contacts";
			break;
		case DATA:
		case DATA_ID:
			table = "data";
			break;
		case GROUPS:
		case GROUP_ID:
			table = "groups";
			break;
		case CALLS:
		case CALL_ID:
			table = "calls";
			break;
		case SMS:
		case SMS_ID:
			table = "sms";
			break;
		case INBOX:
		case INBOX_ID:
			table = "sms";
			where = "type = 1";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (match == RAW_CONTACT_ID || match == DATA_ID || match == GROUP_ID || match == CALL_ID || match == SMS_ID
				|| match == INBOX_ID)
		{
			where = combine(where, "_id = ?");
			whereArgs.add(uri.getLastPathSegment());
		}
		String[] args = combine(whereArgs, selectionArgs);
		int count = values == null ? database.delete(table, combine(where, selection), args)
				: database.update(table, values, combine(where, selection), args);
		if (count > 0)
		{
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		// Always null here, for every URI, whereas the phone's providers answer with the MIME type
		// of the rows the URI names.
		return null;
	}
}
