/*
 * Backs up and restores a SQLite database file by copying it byte for byte and then emptying,
 * inside the copy, the groups of tables the caller did not choose. Restore runs the backup path
 * with the backup file as the source, after rejecting a source whose stored version is newer than
 * the destination's. After the copy it runs the open helper's upgrade step on the result and
 * copies the stored reply and schedule global flags into shared preferences. It then notifies
 * content observers and starts StartNeededService.
 */
package org.ixbevia.phoneUtility.util.database.backupRestore;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.app.service.StartNeededService;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;
import org.ixbevia.phoneUtility.util.database.backupRestore.exception.DatabaseVersionDoesNotMatchException;

public final class BackupRestoreUtility {

	private static final String LOG_TAG = BackupRestoreUtility.class.getName();


	private BackupRestoreUtility() {
	}

	/**
	 * A true flag keeps that group's rows in the copy and a false flag empties them, so all three
	 * true gives a full copy.
	 */
	public static void backupDatabase(
		Context context, File sourceDatabaseFile, File destinationDatabaseFile,
		boolean backupEnvironmentSetting, 
		boolean backupSmsReply,
		boolean backupSmsSchedule
		)
		throws IOException {
		// FileOutputStream truncates the destination, so any earlier contents are replaced
		// entirely.
		BackupRestoreUtility.copyFile(sourceDatabaseFile, destinationDatabaseFile);
		// Inform MediaScanner
		MediaScannerConnection.scanFile(
						context,
						new String[] {
							destinationDatabaseFile.getAbsolutePath()
						},
						null,
						null
						);

		SQLiteDatabase destinationSqLiteDatabase = SQLiteDatabase.openDatabase(destinationDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, null);
		// With write-ahead logging off, committed changes go into the database file itself rather
		// than a separate log file.
		destinationSqLiteDatabase.disableWriteAheadLogging();
		// Turned on so that any foreign key clauses in the schema act on the delete statements
		// below.
		destinationSqLiteDatabase.setForeignKeyConstraintsEnabled(true);

		// All chosen deletions commit together as one transaction.
		destinationSqLiteDatabase.beginTransaction();
		if (backupEnvironmentSetting == false) {
			BackupRestoreUtility.deleteEnvironmentSetting(destinationSqLiteDatabase);
		}
		if (backupSmsReply == false) {
			BackupRestoreUtility.deleteSmsReply(destinationSqLiteDatabase);
		}
		if (backupSmsSchedule == false) {
			BackupRestoreUtility.deleteSmsSchedule(destinationSqLiteDatabase);
		}
		destinationSqLiteDatabase.setTransactionSuccessful();
		destinationSqLiteDatabase.endTransaction();
		destinationSqLiteDatabase.close();

	}

	/**
	 * The destination is overwritten with the source; the three flags choose which groups of the
	 * source's rows survive the restore.
	 */
	public static void restoreDatabase(
		Context context, File sourceDatabaseFile, File destinationDatabaseFile,
		boolean restoreEnvironmentSetting,
		boolean restoreSmsReply,
		boolean restoreSmsSchedule
		)
		throws IOException, DatabaseVersionDoesNotMatchException, SQLiteException {
		try {
			PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(context);
			phoneUtilitySQLiteOpenHelper.close();
		} catch (Throwable t) {
			// Ignored; the restore goes on regardless.
		}
		// Runs before any file is written, so a rejected source leaves the destination untouched.
		BackupRestoreUtility.preCheckDatabaseVersion(sourceDatabaseFile, destinationDatabaseFile);
		BackupRestoreUtility.backupDatabase(context, sourceDatabaseFile, destinationDatabaseFile, restoreEnvironmentSetting, restoreSmsReply, restoreSmsSchedule);
		// Runs the helper's onUpgrade on the copied file, passing the versions read from both
		// files.
		BackupRestoreUtility.postCheckDatabaseVersion(context, sourceDatabaseFile, destinationDatabaseFile);
		/**
		 * Copy global settings from the restored database into shared preferences
		 */
		{
			SQLiteDatabase currentSqLiteDatabase = null;
			Cursor smsReplyGlobalSettingCursor = null;
			try {
				currentSqLiteDatabase = SQLiteDatabase.openDatabase(destinationDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, null);
				// Reads only the row with _id 1; if it is absent, shared preferences are left as
				// they were.
				smsReplyGlobalSettingCursor = currentSqLiteDatabase.query(
					"SMSReply_Global_Settings",
					null,
					"_id = ? ",
					new String[] {
						String.valueOf(1)
					},
					null, null, null
					);
				if ((smsReplyGlobalSettingCursor != null)
					&& smsReplyGlobalSettingCursor.moveToFirst()) {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Only a stored 1 becomes true; 0, 2 or a null column value read as 0 all
					// become false.
					editor.putBoolean(context.getString(R.string.preference_sms_reply_enable_avoid_excessive_reply),
						1 == smsReplyGlobalSettingCursor.getInt(smsReplyGlobalSettingCursor.getColumnIndex("enable_avoid_excessive_reply")));
					editor.putBoolean(context.getString(R.string.preference_sms_reply_show_notification),
						1 == smsReplyGlobalSettingCursor.getInt(smsReplyGlobalSettingCursor.getColumnIndex("should_notification_display_in_notification_bar")));
					editor.putBoolean(context.getString(R.string.preference_sms_reply_do_not_send_reply_message_on_roaming),
						1 == smsReplyGlobalSettingCursor.getInt(smsReplyGlobalSettingCursor.getColumnIndex("do_not_send_reply_message_on_roaming")));
					// commit writes synchronously, so the preferences are in place before the
					// service is started below.
					editor.commit();
				}
			} finally {
				if (smsReplyGlobalSettingCursor != null) {
					try {
						smsReplyGlobalSettingCursor.close();
					} catch (Throwable t) {
						Log.e(LOG_TAG, "Fail to close smsReplyGlobalSettingCursor!", t);
					}
				}
				if (currentSqLiteDatabase != null) {
					try {
						currentSqLiteDatabase.close();
					} catch (Throwable t) {
						Log.e(LOG_TAG, "Fail to close currentSqLiteDatabase!", t);
					}
				}
			}
		}
		{
			SQLiteDatabase currentSqLiteDatabase = null;
			Cursor smsScheduleGlobalSettingCursor = null;

			try {
				// Each block opens its own connection and closes it in its finally, so a failure
				// in the reply block does not leave a handle open here.
				currentSqLiteDatabase = SQLiteDatabase.openDatabase(destinationDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, null);
				smsScheduleGlobalSettingCursor = currentSqLiteDatabase.query(
					"SMS_Schedule_Global_Settings",
					null,
					"_id = ? ",
					new String[] {
						String.valueOf(1)
					},
					null, null, null
					);
				if ((smsScheduleGlobalSettingCursor != null) && smsScheduleGlobalSettingCursor.moveToFirst()) {
					SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
					SharedPreferences.Editor editor = sharedPreferences.edit();

					editor.putBoolean(context.getString(R.string.preference_sms_schedule_do_not_send_schedule_message_on_roaming),
						1 == smsScheduleGlobalSettingCursor.getInt(smsScheduleGlobalSettingCursor.getColumnIndex("do_not_send_schedule_message_on_roaming")));
					editor.commit();
				}
			} finally {
				if (smsScheduleGlobalSettingCursor != null) {
					try {
						smsScheduleGlobalSettingCursor.close();
					} catch (Throwable t) {
						Log.e(LOG_TAG, "Fail to close smsScheduleGlobalSettingCursor!", t);
					}
				}
				if (currentSqLiteDatabase != null) {
					try {
						currentSqLiteDatabase.close();
					} catch (Throwable t) {
						Log.e(LOG_TAG, "Fail to close currentSqLiteDatabase!", t);
					}
				}
			}

		}
		/**
		 * Notify data updated
		 */
		context.getContentResolver().notifyChange(SmsReplyContract.SmsReplies.CONTENT_URI, null);
		// Together with the line above, this tells observers of replies, reply histories,
		// schedules and sending recipients that the underlying file changed, so their cursors
		// re-query.
		context.getContentResolver().notifyChange(SmsReplyContract.ReplyHistories.CONTENT_URI, null);
		context.getContentResolver().notifyChange(SmsScheduleContract.SmsSchedules.CONTENT_URI, null);
		context.getContentResolver().notifyChange(SmsScheduleContract.SmsScheduleSendingRecordRecipients.CONTENT_URI, null);
		/**
		 * Start up service
		 */
		{
			// The service is started with an empty extras bundle once the restore has finished.
			Intent startNeededServiceIntent = new Intent(context, StartNeededService.class);
			startNeededServiceIntent.putExtras(new Bundle());
			context.startService(startNeededServiceIntent);
			Log.d(LOG_TAG, "Start StartNeededService!");

		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1 at end of file; a failure to close either stream
	 * is logged instead of thrown.
	 */
	private static void copyFile(File source, File destination)
		throws IOException {
		FileInputStream fileInputStream = null;
		OutputStream outputStream = null;
		try {
			fileInputStream = new FileInputStream(source);
			outputStream = new FileOutputStream(destination);
			byte[] buf = new byte[1024];
			int len;
			while ((len = fileInputStream.read(buf)) > 0) {
				outputStream.write(buf, 0, len);
			}
			outputStream.flush();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Faile to close File Input Stream.!", e);
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(LOG_TAG, "Faile to close File Output Stream.!", e);
				}
			}
		}
	}

	/**
	 * Only delete all rows in table, however do not drop table.
	 */
	private static void deleteEnvironmentSetting(SQLiteDatabase sqLiteDatabase) {
		// Rows are removed but the table stays, so the schema still matches what the helper
		// expects.
		sqLiteDatabase.execSQL("DELETE FROM Phone_Utility_Global_Settings");
		Log.d(LOG_TAG, "Delete all Environment Setting related tables.");
	}

	/**
	 * Only delete all rows in table, however do not drop table.
	 */
	private static void deleteSmsReply(SQLiteDatabase sqLiteDatabase) {
		
		{
			/**
			 * Reset SMS reply global settings
			 */
			ContentValues globalSettingContentValues = new ContentValues();
			// Rather than deleting row 1, this sets its two flags to 1 and leaves
			// do_not_send_reply_message_on_roaming as it was; without a row 1 the update changes
			// nothing.
			globalSettingContentValues.put(
							"enable_avoid_excessive_reply",
							Integer.valueOf(1)
							);
			globalSettingContentValues.put(
							"should_notification_display_in_notification_bar",
							Integer.valueOf(1)
							);
			sqLiteDatabase.update(
							"SMSReply_Global_Settings",
							globalSettingContentValues,
							"_id = ?",
							new String[] {
								String.valueOf(1)
							}
							);
		}
		/**
		 * Delete all SMS Replies
		 */
		sqLiteDatabase.execSQL("DELETE FROM SMS_Reply_SMSReplies");
		/**
		 * Delete all SMS Reply Activation Records
		 */
		sqLiteDatabase.execSQL("DELETE FROM SMS_Reply_ActivationRecords");
		Log.d(LOG_TAG, "Delete all SMS Reply related tables.");
	}

	/**
	 * Only delete all rows in table, however do not drop table.
	 */
	private static void deleteSmsSchedule(SQLiteDatabase sqLiteDatabase) {
		// SMS_Schedule_Global_Settings is not touched here, unlike the reply global settings row.
		sqLiteDatabase.execSQL("DELETE FROM SMS_Schedules");
		sqLiteDatabase.execSQL("DELETE FROM SMS_Schedule_Sending_Records");
		sqLiteDatabase.execSQL("DELETE FROM SMS_Schedule_Sending_Record_Recipients");
		Log.d(LOG_TAG, "Delete all SMS Reply related tables.");
	}

	/**
	 * Reads each file's stored version through getVersion; whenever the method returns, the result
	 * is true, and its only caller ignores it.
	 */
	private static boolean preCheckDatabaseVersion(File sourceDatabaseFile, File destinationDatabaseFile)
		throws DatabaseVersionDoesNotMatchException, SQLiteException {
		boolean result = true;
		SQLiteDatabase sourceSqLiteDatabase = SQLiteDatabase.openDatabase(sourceDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, null);
		SQLiteDatabase destinationSqLiteDatabase = SQLiteDatabase.openDatabase(destinationDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, null);
		int sourceVersion = sourceSqLiteDatabase.getVersion();
		int destinationVersion = destinationSqLiteDatabase.getVersion();
		// Only a strictly newer source is rejected: source 5 against destination 4 throws, while 4
		// against 5 or 4 against 4 passes.
		if (sourceVersion > destinationVersion) {
			String message = new StringBuilder()
				.append("sourceVersion").append(": ").append(sourceVersion).append(", ")
				.append("destinationVersion").append(": ").append(destinationVersion)
				.toString();
			// Both connections are closed before the exception is thrown, so the caller holds no
			// open handles.
			sourceSqLiteDatabase.close();
			destinationSqLiteDatabase.close();
			throw new DatabaseVersionDoesNotMatchException(message);
		}
		sourceSqLiteDatabase.close();
		destinationSqLiteDatabase.close();
		return result;
	}

	private static boolean postCheckDatabaseVersion(Context context, File sourceDatabaseFile, File destinationDatabaseFile)
		throws DatabaseVersionDoesNotMatchException, SQLiteException {
		boolean result = true;
		SQLiteDatabase sourceSqLiteDatabase = SQLiteDatabase.openDatabase(sourceDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, null);
		SQLiteDatabase destinationSqLiteDatabase = SQLiteDatabase.openDatabase(destinationDatabaseFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE, null);
		int sourceVersion = sourceSqLiteDatabase.getVersion();
		int destinationVersion = destinationSqLiteDatabase.getVersion();

		// A new helper is built only to call its onUpgrade directly on the open destination
		// connection.
		PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(context);
		phoneUtilitySQLiteOpenHelper.onUpgrade(destinationSqLiteDatabase, sourceVersion, destinationVersion);
		sourceSqLiteDatabase.close();
		destinationSqLiteDatabase.close();
		return result;
	}
}
