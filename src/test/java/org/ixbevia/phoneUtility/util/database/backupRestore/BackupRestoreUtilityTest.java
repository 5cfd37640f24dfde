/*
 * Robolectric tests of BackupRestoreUtility's backup and restore of the app's SQLite file,
 * category by category. oneRuleAndOneSchedule gives the live database one reply rule, through the
 * content provider, and one schedule, through SmsScheduleService, and keeps both ids. The tests
 * then back up, restore or alter whole database files. They check each outcome by opening the
 * files directly in rows() and counting a table's rows.
 */
package org.ixbevia.phoneUtility.util.database.backupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract.SmsReplies;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;
import org.ixbevia.phoneUtility.sms.schedule.service.SmsScheduleService;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreUtilityTest {

	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * The live file that backups read from and restores write to.
	 */
	private final File live = application.getDatabasePath(PhoneUtilitySQLiteOpenHelper.DATABASE_NAME);
	private long ruleId;
	private long scheduleId;

	@Before
	public void oneRuleAndOneSchedule() throws Exception {
		ContentValues rule = new ContentValues();
		rule.put(SmsReplies.TITLE, "At work");
		rule.put(SmsReplies.CREATEION_DATE_TIME, 0L);
		rule.put(SmsReplies.MODIFICATION_DATE_TIME, 0L);
		ruleId = ContentUris.parseId(application.getContentResolver().insert(SmsReplies.CONTENT_URI, rule));
		SmsScheduleService service = new SmsScheduleService(application);
		SmsSchedule schedule = service.read(null);
		// The tests expect a version 2 backup of this [<GIVEN_NAME>] placeholder to come back as
		// [<FIRST_NAME>] after a restore.
		schedule.setMessage("Dear [<GIVEN_NAME>]");
		scheduleId = ContentUris.parseId(service.insertOrUpdate(schedule));
	}

	@Test
	public void untickedCategoriesAreLeftOutOfTheBackupAndEmptiedOnRestore() throws Exception {
		File whole = new File(application.getFilesDir(), "whole.sqlite");
		File withoutSchedules = new File(application.getFilesDir(), "reply.sqlite");
		BackupRestoreUtility.backupDatabase(application, live, whole, true, true, true);
		// As the counts show, the third flag covers SMS_Schedules, and in the restore below the
		// second flag covers SMS_Reply_SMSReplies.
		BackupRestoreUtility.backupDatabase(application, live, withoutSchedules, true, true, false);
		assertEquals(1, rows(withoutSchedules, "SMS_Reply_SMSReplies"));
		assertEquals(0, rows(withoutSchedules, "SMS_Schedules"));
		// Backing up leaves the live file as it was.
		assertEquals(1, rows(live, "SMS_Schedules"));

		// The schedules are emptied first, so only the restore can bring the row back.
		application.getContentResolver().delete(SmsSchedules.CONTENT_URI, null, null);
		// restore replaces: the schedule comes back, the unticked reply rules are emptied in the live database
		BackupRestoreUtility.restoreDatabase(application, whole, live, true, false, true);
		assertEquals(1, rows(live, "SMS_Schedules"));
		assertEquals(0, rows(live, "SMS_Reply_SMSReplies"));
		// The restore reads the backup without changing it.
		assertEquals(1, rows(whole, "SMS_Reply_SMSReplies"));
	}

	@Test
	public void aFileThatIsNoDatabaseIsRefusedAndAnOlderBackupIsUpgraded() throws Exception {
		File notes = new File(application.getFilesDir(), "notes.sqlite");
		Files.write(notes.toPath(), "milk, eggs, bread".getBytes());
		try {
			BackupRestoreUtility.restoreDatabase(application, notes, live, true, true, true);
			// Reached only if the text file was accepted.
			fail();
		} catch (SQLiteException expected) {
		}
		// The refused restore left the live database untouched.
		assertEquals(1, rows(live, "SMS_Reply_SMSReplies"));

		// a backup made by version 2 of the app: without what versions 3 and 4 added, with what 4 dropped
		File old = new File(application.getFilesDir(), "v2.sqlite");
		// Made from a current backup and then reshaped by hand, so only the schema and version
		// differ from the live data.
		BackupRestoreUtility.backupDatabase(application, live, old, true, true, true);
		SQLiteDatabase database = SQLiteDatabase.openDatabase(old.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		database.execSQL("ALTER TABLE SMS_Reply_SMSReplies DROP COLUMN enable_ringer_mode_silent");
		database.execSQL("ALTER TABLE SMSReply_Global_Settings DROP COLUMN do_not_send_reply_message_on_roaming");
		database.execSQL("DROP TABLE Phone_Utility_Global_Settings");
		database.execSQL("DROP TABLE SMS_Schedule_Global_Settings");
		database.execSQL("CREATE TABLE phone_utility_enviroment_setting(_id INTEGER)");
		// user_version 2 is the version the restore is expected to upgrade from; the assertion
		// below expects 4 afterwards.
		database.setVersion(2);
		database.close();
		BackupRestoreUtility.restoreDatabase(application, old, live, true, true, true);

		// The re-added ringer column reads false for the restored rule, the placeholder is
		// renamed, and the settings table comes back with one row.
		assertFalse(new SmsReplyService(application).read(ruleId).isEnableRingerModeSilent());
		assertEquals("Dear [<FIRST_NAME>]", new SmsScheduleService(application).read(scheduleId).getMessage());
		assertEquals(1, rows(live, "SMS_Schedule_Global_Settings"));
		database = SQLiteDatabase.openDatabase(live.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(4, database.getVersion());
		database.close();
	}

	private static long rows(File file, String table) {
		// Opens the file afresh for each count, read-only, so the count sees what backups and
		// restores wrote and changes nothing.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		long rows = DatabaseUtils.queryNumEntries(database, table);
		database.close();
		return rows;
	}
}
