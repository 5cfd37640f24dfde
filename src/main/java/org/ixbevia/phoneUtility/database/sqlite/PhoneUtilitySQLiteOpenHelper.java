/*
 * Creates and migrates the app's SQLite database, which holds global settings, auto-reply rules
 * with their number filters, activation records and reply histories, and scheduled SMS messages
 * with their recipients and sending records. The framework calls onConfigure each time a
 * connection opens, then onCreate for a new file, or onUpgrade when the stored version is below
 * DATABASE_VERSION. onCreate runs the CREATE scripts and seeds one _id 1 row in each of the three
 * global-settings tables. onUpgrade applies one step per version, so a database at any older
 * version reaches version 4. Tables publishes the table names that callers query.
 */
package org.ixbevia.phoneUtility.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class PhoneUtilitySQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "PhoneUtility.sqlite";
	/**
	 * Raising this makes the framework call onUpgrade on existing databases, so each new value
	 * needs a matching step there and matching CREATE scripts for new installs.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final String LOG_TAG = PhoneUtilitySQLiteOpenHelper.class.getName();

	public PhoneUtilitySQLiteOpenHelper(final Context context) {
		this(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Only the factory is passed on: the file name and version given to super always come from the
	 * constants, whatever name and version the caller supplies.
	 */
	public PhoneUtilitySQLiteOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
	}
	@Override
	public void onCreate( final SQLiteDatabase db) {

		// Foreign-key enforcement is what makes the ON DELETE CASCADE and SET NULL clauses in the
		// scripts below act on this connection.
		configureSQLiteBaseSupportForeignKey(db);

		db.disableWriteAheadLogging();
		
		
		db.execSQL(PHONE_UTILITY_GLOBAL_SETTINGS_CREATE_SCRIPT);
		
		db.execSQL(SMS_REPLY_GLOBAL_SETTING_CREATE_SCRIPT);

		// The replies table is created before the five tables whose r_smsReplyId references it,
		// and ActivationRecords before ReplyHistories, which references it.
		db.execSQL(SMS_REPLY_CREATE_SCRIPT);

		db.execSQL(RESPONSE_NUMBER_FROM_CREATE_SCRIPT);

		db.execSQL(NONE_REPLY_NUMBER_CREATE_SCRIPT);

		db.execSQL(REPLY_TO_SPECIFIC_NUMBER_CREATE_SCRIPT);

		db.execSQL(REPLY_TIMES_MODE_CREATE_SCRIPT);

		db.execSQL(ACTIVATION_RECORD_CREATE_SCRIPT);

		db.execSQL(REPLY_HISTORY_CREATE_SCRIPT);

		db.execSQL(SMS_REPLY_APPWIDGET_ID_CREATE_SCRIPT);
		
		// The global-settings table has only an _id column, so the seeded row carries nothing but
		// its key.
		ContentValues phoneUtilityGlobalSettingContentValues = new ContentValues();
		phoneUtilityGlobalSettingContentValues.put("_id", 1);
		db.insert(Tables.GLOBAL_SETTINGS, null, phoneUtilityGlobalSettingContentValues);
		
		// The seeded values equal the column defaults; turn_on_silent_when_reply_is_on is not set,
		// so it gets its default 0.
		ContentValues replyGlobalSettingContentValues = new ContentValues();
		replyGlobalSettingContentValues.put("_id", 1);
		replyGlobalSettingContentValues.put("enable_avoid_excessive_reply", 1);
		replyGlobalSettingContentValues.put("should_notification_display_in_notification_bar", 1);
		replyGlobalSettingContentValues.put("do_not_send_reply_message_on_roaming", 0);
		
		db.insert(Tables.SMS.Reply.GLOBAL_SETTINGS, null, replyGlobalSettingContentValues);
		
		// The schedule tables are created after the reply settings are seeded, and
		// SMS_Schedule_Global_Settings must exist before initSmsScheduleGlobalSettings inserts
		// into it at the end.
		db.execSQL(SMS_SCHEDULE_GLOBAL_SETTING_CREATE_SCRIPT);
		
		db.execSQL(SMS_SCHEDULES_CREATE_SCRIPT);
		
		db.execSQL(SMS_SCHEDULE_RECIPIENTS_CREATE_SCRIPT);
		
		db.execSQL(SMS_SCHEDULE_SENDING_RECORDS_CREATE_SCRIPT);
		
		db.execSQL(SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS_CREATE_SCRIPT);
		
		initSmsScheduleGlobalSettings(db);
	}

	 /**
	  * Same as the public constructor but also hands errorHandler to the framework; the name and
	  * version arguments are likewise replaced by the constants.
	  */
	 private PhoneUtilitySQLiteOpenHelper(Context context, String name,SQLiteDatabase.CursorFactory factory, int version,DatabaseErrorHandler errorHandler) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION, errorHandler);
	}

	/**
	 * Read-only connections are skipped; writable ones get foreign-key checks turned on.
	 */
	private void configureSQLiteBaseSupportForeignKey(
				 final SQLiteDatabase db) {
			if (!db.isReadOnly()) {
				db.setForeignKeyConstraintsEnabled(true);
			}
		}

	 /**
	  * Runs on every connection open, before onCreate, onUpgrade or onOpen, so foreign keys are
	  * enforced for normal use too, not only during creation.
	  */
	 @Override
	public void onConfigure( final SQLiteDatabase db) {
		super.onConfigure(db);
		configureSQLiteBaseSupportForeignKey(db);
	}

	@Override
	public void onUpgrade( final SQLiteDatabase db, int oldVersion, final int newVersion) {
		Log.i(LOG_TAG,
				"Upgrading DB from version " + oldVersion + " to "
						+ newVersion);
		// The blocks run in sequence and each increments oldVersion, so later ones chain on. A
		// database at version 2 skips this block, runs upgradeTo3 (now 3), then upgradeTo4 (now
		// 4). setVersion records each version reached; the framework also stores newVersion once
		// onUpgrade returns.
		if (oldVersion == 1) {
			upgradeTo2(db);
			oldVersion++;
			db.setVersion(oldVersion);
		}
		if (oldVersion == 2) {
			upgradeTo3(db);
			oldVersion++;
			db.setVersion(oldVersion);
		}
		
		if (oldVersion == 3) {
			upgradeTo4(db);
			oldVersion++;
			db.setVersion(oldVersion);
		}
	}

	/**
	 * Existing reply rows get the new flag set to 0 and a NULL delay, since the delay column has
	 * no default.
	 */
	private void upgradeTo2(final SQLiteDatabase db) {
		db.execSQL("ALTER TABLE SMS_Reply_SMSReplies ADD COLUMN enable_not_response_to_response_call INTEGER DEFAULT 0 NOT NULL");

		db.execSQL("UPDATE  SMS_Reply_SMSReplies SET enable_not_response_to_response_call = 0 ");

		db.execSQL("ALTER TABLE SMS_Reply_SMSReplies ADD COLUMN delay_time_for_not_response_to_response_call INTEGER ");
	}

	private void upgradeTo3(final SQLiteDatabase db) {
		db.execSQL("ALTER TABLE SMS_Reply_SMSReplies ADD COLUMN enable_ringer_mode_silent INTEGER DEFAULT 0 NOT NULL");

		db.execSQL("UPDATE  SMS_Reply_SMSReplies SET enable_ringer_mode_silent = 0 ");

		// Rewrites the placeholder token in schedule messages; for example "Hi [<GIVEN_NAME>]"
		// becomes "Hi [<FIRST_NAME>]". In LIKE the underscore matches any single character, so the
		// filter can pick up near matches, but REPLACE changes only the exact token and leaves
		// those rows unchanged.
		db.execSQL("UPDATE  SMS_Schedules SET message =  REPLACE(message, '[<GIVEN_NAME>]', '[<FIRST_NAME>]') WHERE message LIKE '%[<GIVEN_NAME>]%'");
		
	}
	
	private void upgradeTo4(final SQLiteDatabase db) {
		// Any rows in the old settings table are discarded; the replacement table starts with just
		// the seeded row.
		db.execSQL("DROP TABLE phone_utility_enviroment_setting");
		
		db.execSQL(PHONE_UTILITY_GLOBAL_SETTINGS_CREATE_SCRIPT);
		
		// The same single _id 1 row that onCreate inserts.
		ContentValues phoneUtilityGlobalSettingContentValues = new ContentValues();
		phoneUtilityGlobalSettingContentValues.put("_id", 1);
		db.insert(Tables.GLOBAL_SETTINGS, null, phoneUtilityGlobalSettingContentValues);
		
		// SQLite accepts NOT NULL on an added column only because a default is given; existing
		// reply settings rows get 0.
		db.execSQL("ALTER TABLE SMSReply_Global_Settings ADD COLUMN do_not_send_reply_message_on_roaming INTEGER DEFAULT 0 NOT NULL");
		
		// SMS_Schedules already exists at this point (upgradeTo3 updates it), so only the schedule
		// settings table is new in version 4.
		db.execSQL(SMS_SCHEDULE_GLOBAL_SETTING_CREATE_SCRIPT);
		
		initSmsScheduleGlobalSettings(db);
	}
	
	/**
	 * Called from both onCreate and upgradeTo4, so fresh and upgraded databases end with the same
	 * single _id 1 row and roaming sending set to 0.
	 */
	private void initSmsScheduleGlobalSettings(final SQLiteDatabase db) {
		ContentValues smsScheduleContentValues = new ContentValues();
		smsScheduleContentValues.put("_id", 1L);
		smsScheduleContentValues.put(
				"do_not_send_schedule_message_on_roaming", 0);

		db.insert(Tables.SMS.Schedule.GLOBAL_SETTINGS, null,
				smsScheduleContentValues);
	}

	private static final String PHONE_UTILITY_GLOBAL_SETTINGS_CREATE_SCRIPT = "CREATE TABLE Phone_Utility_Global_Settings(_id INTEGER PRIMARY KEY)";
	
	private static final String SMS_REPLY_GLOBAL_SETTING_CREATE_SCRIPT = "CREATE TABLE SMSReply_Global_Settings(_id INTEGER PRIMARY KEY, enable_avoid_excessive_reply INTEGER NOT NULL DEFAULT 1, should_notification_display_in_notification_bar INTEGER NOT NULL DEFAULT 1, turn_on_silent_when_reply_is_on INTEGER NOT NULL DEFAULT 0, do_not_send_reply_message_on_roaming INTEGER NOT NULL DEFAULT 0 )";

	/**
	 * Includes the columns that upgradeTo2 and upgradeTo3 add, so a new install matches an
	 * upgraded database. The reply_mode default 129 is used as it stands.
	 */
	private static final String SMS_REPLY_CREATE_SCRIPT = "CREATE TABLE SMS_Reply_SMSReplies(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL, should_response_from_phone INTEGER NOT NULL DEFAULT 1, should_response_from_sms INTEGER NOT NULL DEFAULT 0, phone_message TEXT, use_different_message INTEGER NOT NULL DEFAULT 0, is_activated INTEGER NOT NULL DEFAULT 0, activation_date_time INTEGER, reply_mode INTEGER NOT NULL DEFAULT 129, sms_message TEXT, enable_avoid_excessive_reply INTEGER NOT NULL DEFAULT 1, enable_not_response_for_read_message INTEGER NOT NULL DEFAULT 0, delay_time_for_not_response_for_read_message INTEGER, enable_not_response_to_response_call INTEGER NOT NULL DEFAULT 0, delay_time_for_not_response_to_response_call INTEGER, enable_ringer_mode_silent INTEGER NOT NULL DEFAULT 0, createion_dateTime INTEGER NOT NULL , modification_dateTime INTEGER NOT NULL,  notify_after_sendind_message INTEGER NOT NULL DEFAULT 1, reply_date_time_mode_type INTEGER, reply_date_time_mode_expired_after_milliseconds INTEGER, reply_date_time_mode_start_date_time INTEGER, reply_date_time_mode_end_date_time INTEGER, reply_date_time_mode_repeat_start_time INTEGER, reply_date_time_mode_repeat_end_time INTEGER, reply_date_time_mode_is_sunday_enable INTEGER, reply_date_time_mode_is_monday_enable INTEGER, reply_date_time_mode_is_tuesday_enable INTEGER, reply_date_time_mode_iswednesday_enable INTEGER, reply_date_time_mode_is_thursday_enable INTEGER, reply_date_time_mode_is_friday_enable INTEGER, reply_date_time_mode_is_saturday_enable INTEGER )";

	/**
	 * Deleting a reply also deletes its response-number rows through the cascade.
	 */
	private static final String RESPONSE_NUMBER_FROM_CREATE_SCRIPT = "CREATE TABLE SM_SReply_ResponseNumberFrom(_id INTEGER PRIMARY KEY AUTOINCREMENT, creationDateTime INTEGER NOT NULL , r_smsReplyId INTEGER, response_number_from_type INTEGER NOT NULL,name TEXT, phoneNumber TEXT, sms_keyword TEXT,group_name TEXT, numbers_begin_with TEXT, FOREIGN KEY (r_smsReplyId) REFERENCES SMS_Reply_SMSReplies(_id) ON DELETE CASCADE)";

	private static final String NONE_REPLY_NUMBER_CREATE_SCRIPT = "CREATE TABLE SMS_Reply_NoneReplyNumber(_id INTEGER PRIMARY KEY AUTOINCREMENT, creationDateTime INTEGER NOT NULL , none_reply_number_type INTEGER NOT NULL,name TEXT, phoneNumber TEXT, sms_keyword TEXT,group_name TEXT, numbers_begin_with TEXT, r_smsReplyId INTEGER, FOREIGN KEY (r_smsReplyId) REFERENCES SMS_Reply_SMSReplies(_id) ON DELETE CASCADE)";

	private static final String REPLY_TO_SPECIFIC_NUMBER_CREATE_SCRIPT = "CREATE TABLE SMS_Reply_ReplyToSpecificNumber(_id INTEGER PRIMARY KEY AUTOINCREMENT, creationDateTime INTEGER NOT NULL , reply_to_specific_number_type INTEGER NOT NULL,name TEXT, phoneNumber TEXT, group_name TEXT, r_smsReplyId INTEGER, FOREIGN KEY (r_smsReplyId) REFERENCES SMS_Reply_SMSReplies(_id) ON DELETE CASCADE)";

	private static final String REPLY_TIMES_MODE_CREATE_SCRIPT = "CREATE TABLE SMS_Reply_ReplyTimesMode(_id INTEGER PRIMARY KEY AUTOINCREMENT, reply_times_mode_type INTEGER NOT NULL, times INTEGER , isActivated INTEGER NOT NULL DEFAULT 0, activationDateTime INTEGER , r_smsReplyId INTEGER, FOREIGN KEY (r_smsReplyId) REFERENCES SMS_Reply_SMSReplies(_id) ON DELETE CASCADE)";

	/**
	 * SET NULL keeps activation records after their reply is deleted; their r_smsReplyId just
	 * becomes NULL.
	 */
	private static final String ACTIVATION_RECORD_CREATE_SCRIPT = "CREATE TABLE SMS_Reply_ActivationRecords(_id INTEGER PRIMARY KEY AUTOINCREMENT, creationDateTime INTEGER NOT NULL , isActivated INTEGER NOT NULL DEFAULT 0, r_smsReplyId INTEGER, FOREIGN KEY (r_smsReplyId) REFERENCES SMS_Reply_SMSReplies(_id) ON DELETE SET NULL)";

	/**
	 * Histories cascade from activation records rather than replies, so they survive deletion of a
	 * reply but go with their activation record.
	 */
	private static final String REPLY_HISTORY_CREATE_SCRIPT = "CREATE TABLE SMS_Reply_ReplyHistories(_id INTEGER PRIMARY KEY AUTOINCREMENT, reply_status INTEGER ,phoneNumber TEXT NOT NULL, name TEXT, sourceFrom INTEGER NOT NULL DEFAULT 128, replYMessage TEXT, creationDateTime INTEGER NOT NULL , r_activationRecordsId INTEGER, FOREIGN KEY (r_activationRecordsId) REFERENCES SMS_Reply_ActivationRecords(_id) ON DELETE CASCADE)";

	/**
	 * Every widget row must point at a reply and is deleted along with it.
	 */
	private static final String SMS_REPLY_APPWIDGET_ID_CREATE_SCRIPT = "CREATE TABLE SMS_Reply_SmsReplyAppWidgetIds(_id INTEGER PRIMARY KEY AUTOINCREMENT, app_widget_it INTEGER NOT NULL, r_smsReplyId INTEGER NOT NULL,FOREIGN KEY (r_smsReplyId) REFERENCES SMS_Reply_SMSReplies(_id) ON DELETE CASCADE)";
	
	//SMS Schedule
	private static final String SMS_SCHEDULE_GLOBAL_SETTING_CREATE_SCRIPT = "CREATE TABLE SMS_Schedule_Global_Settings(_id INTEGER PRIMARY KEY, do_not_send_schedule_message_on_roaming INTEGER NOT NULL DEFAULT 0 )";
	
	private static final String SMS_SCHEDULES_CREATE_SCRIPT = "CREATE TABLE SMS_Schedules ( _id INTEGER PRIMARY KEY AUTOINCREMENT, subject TEXT, schedule_date_time INTEGER NOT NULL, repeat_type INTEGER NOT NULL, repeat_every INTEGER, repeat_on_sunday INTEGER NOT NULL, repeat_on_monday INTEGER NOT NULL, repeat_on_tuesday INTEGER NOT NULL, repeat_on_wednesday INTEGER NOT NULL, repeat_on_thursday INTEGER NOT NULL, repeat_on_friday INTEGER NOT NULL, repeat_on_saturday INTEGER NOT NULL, message TEXT, is_activated INTEGER NOT NULL, end_type INTEGER NOT NULL, end_after_times INTEGER, end_on_specific_date_time INTEGER, next_schedule_date_time INTEGER NOT NULL, creation_date_time INTEGER NOT NULL, modification_date_time INTEGER NOT NULL  ) ";
	
	/**
	 * Recipients are deleted with their schedule.
	 */
	private static final String SMS_SCHEDULE_RECIPIENTS_CREATE_SCRIPT = "CREATE TABLE SMS_Schedule_Recipients ( _id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER NOT NULL, phoneNumber TEXT NOT NULL, name TEXT, groupName TEXT, creation_date_time INTEGER NOT NULL, modification_date_time INTEGER NOT NULL, reference_sms_schedule_id INTEGER, FOREIGN KEY (reference_sms_schedule_id) REFERENCES SMS_Schedules(_id) ON DELETE CASCADE ) ";
	
	/**
	 * Sending records outlive their schedule, keeping the sent message with a NULL schedule
	 * reference.
	 */
	private static final String SMS_SCHEDULE_SENDING_RECORDS_CREATE_SCRIPT = "CREATE TABLE SMS_Schedule_Sending_Records ( _id INTEGER PRIMARY KEY AUTOINCREMENT, message TEXT NOT NULL, is_valid INTEGER NOT NULL, creation_date_time INTEGER NOT NULL, reference_sms_schedule_id INTEGER, FOREIGN KEY (reference_sms_schedule_id) REFERENCES SMS_Schedules(_id) ON DELETE SET NULL  ) ";
	
	/**
	 * Recipient rows outlive their sending record in the same way, each keeping its own phone
	 * number and message text.
	 */
	private static final String SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS_CREATE_SCRIPT = "CREATE TABLE SMS_Schedule_Sending_Record_Recipients ( _id INTEGER PRIMARY KEY AUTOINCREMENT, creation_date_time INTEGER NOT NULL, phoneNumber TEXT NOT NULL, message TEXT NOT NULL, sending_status INTEGER , reference_schedule_sending_record_id INTEGER, FOREIGN KEY (reference_schedule_sending_record_id) REFERENCES SMS_Schedule_Sending_Records(_id) ON DELETE SET NULL  ) ";

	/**
	 * These names must match the CREATE scripts. The upgrade methods write some of the same names
	 * as literals, so renaming a table means changing both places.
	 */
	public interface Tables {

		String GLOBAL_SETTINGS = "Phone_Utility_Global_Settings";
		
		public interface SMS {
			public interface Reply {
				String GLOBAL_SETTINGS = "SMSReply_Global_Settings";

				String REPLIES = "SMS_Reply_SMSReplies";

				/**
				 * The value matches the table name spelled in RESPONSE_NUMBER_FROM_CREATE_SCRIPT.
				 */
				String RESPONSE_NUMBER_FROM = "SM_SReply_ResponseNumberFrom";

				String NONE_REPLY_NUMBER = "SMS_Reply_NoneReplyNumber";

				String REPLY_TO_SPECIFIC_NUMBER = "SMS_Reply_ReplyToSpecificNumber";

				String REPLY_TIMES_MODE = "SMS_Reply_ReplyTimesMode";

				String ACTIVATION_RECORDS = "SMS_Reply_ActivationRecords";

				String REPLY_HISTORIES = "SMS_Reply_ReplyHistories";

				String APP_WIDGET_IDS = "SMS_Reply_SmsReplyAppWidgetIds";
			}

			public interface Schedule {
				String GLOBAL_SETTINGS = "SMS_Schedule_Global_Settings";
				
				String SCHEDULES = "SMS_Schedules";
				
				String RECIPIENTS = "SMS_Schedule_Recipients";
				
				String SENDING_RECORDS = "SMS_Schedule_Sending_Records";
				
				String SENDING_RECORD_RECIPIENTS = "SMS_Schedule_Sending_Record_Recipients";
			}
		}
		
	}

}
