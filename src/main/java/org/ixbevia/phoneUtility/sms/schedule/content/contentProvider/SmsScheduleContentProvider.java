/*
 * Exposes SQLite tables for SMS schedules, their global settings, recipients, sending records and
 * sending-record recipients through content URIs. Each call matches its URI to a code that picks a
 * table and, for URIs ending in a number, adds an _ID condition. Deletes, inserts and updates run
 * inside a per-thread PhoneUtilityTransaction on the writable database, while queries read the
 * readable database directly. applyBatch opens one batch transaction first so that the write calls
 * its operations make reuse it, and endTransaction notifies SmsScheduleContract.AUTHORITY_URI once
 * the owning caller ends it. delete, insert and applyBatch first wait on a latch that onCreate
 * leaves already open.
 */
package org.ixbevia.phoneUtility.sms.schedule.content.contentProvider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilityTransaction;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract;

/**
 * The provider is also the SQLiteTransactionListener it hands to startTransactionForDb; its three
 * callbacks at the end only write verbose log lines.
 */
public class SmsScheduleContentProvider extends ContentProvider implements SQLiteTransactionListener {
	private static final String LOG_TAG = "ScheduleContentProvide";
	/**
	 * Read once when the class loads, so raising the tag's log level later has no effect until the
	 * process restarts.
	 */
	private static final boolean VERBOSE_LOGGING = Log.isLoggable(LOG_TAG, Log.VERBOSE);

	/**
	 * Tag under which the writable database is registered in a {@link PhoneUtilityTransaction}.
	 */
	static final String SMS_SCHEDULES_CONTACT_TAG = "sms_scheule_contact_tag";

	/**
	 * Volatile so that a latch assigned on one thread is seen by writer threads; as onCreate
	 * builds it, its count is already zero and waitForAccess does not block.
	 */
	private volatile CountDownLatch              writeAccessLatch;
	/**
	 * Holds the transaction of the current thread, so insert, update or delete called from inside
	 * applyBatch on the same thread finds the batch's transaction instead of opening a second one;
	 * endTransaction resets it to null.
	 */
	private          ThreadLocal<PhoneUtilityTransaction> phoneUtilityTransactionHolder       = new ThreadLocal<>();

	/**
	 * Match codes returned by uriMatcher; they only need to differ from each other and from
	 * UriMatcher.NO_MATCH, and each collection code is followed by its single-row code.
	 */
	private static final int SMS_SCHEDULE_GLOBAL_SETTINGS               = 129;
	private static final int SMS_SCHEDULE_GLOBAL_SETTING_ID             = 130;
	private static final int SMS_SCHEDULES                              = 131;
	private static final int SMS_SCHEDULE_ID                            = 132;
	private static final int SMS_SCHEDULE_RECIPIENTS                    = 133;
	private static final int SMS_SCHEDULE_RECIPIENT_ID                  = 134;
	private static final int SMS_SCHEDULE_SENDING_RECORDS               = 135;
	private static final int SMS_SCHEDULE_SENDING_RECORD_ID             = 136;
	private static final int SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS     = 137;
	private static final int SMS_SCHEDULE_SENDING_RECORD_RECIPIENT_ID   = 138;


	private static final UriMatcher uriMatcher;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsReplyGlobalSettings",
				SMS_SCHEDULE_GLOBAL_SETTINGS);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsReplyGlobalSettings/#",
				SMS_SCHEDULE_GLOBAL_SETTING_ID);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsSchedules",
				SMS_SCHEDULES);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsSchedules/#",
				SMS_SCHEDULE_ID);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsScheduleRecipients",
				SMS_SCHEDULE_RECIPIENTS);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsScheduleRecipients/#",
				SMS_SCHEDULE_RECIPIENT_ID);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsScheduleSendingRecords",
				SMS_SCHEDULE_SENDING_RECORDS);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsScheduleSendingRecords/#",
				SMS_SCHEDULE_SENDING_RECORD_ID);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsScheduleSendingRecordRecipients",
				SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS);
		uriMatcher.addURI("org.ixbevia.phoneUtility.smsSchedule.provider", "smsScheduleSendingRecordRecipients/#",
				SMS_SCHEDULE_SENDING_RECORD_RECIPIENT_ID);
	}


	private PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper;


	@Override
	public boolean onCreate() {

		//enable strict mode to detect bad practices like disk reads on main thread
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());

		// startTransaction only registers a database when this helper is non-null, so it must be
		// set before any write arrives.
		phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(getContext());

		// Creating the latch with a count of one and counting it down at once leaves it open, so
		// every waitForAccess call passes straight through.
		writeAccessLatch = new CountDownLatch(1);
		writeAccessLatch.countDown();

		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Delete is a write, so it waits on the same latch as insert and applyBatch before
		// touching the database.
		waitForAccess(writeAccessLatch);

		int uriType = uriMatcher.match(uri);
		int deletedRows = 0;
		String tableName;


		switch (uriType) {
			// Single-row cases deliberately fall through into their collection case, which sets
			// the table name; for smsReplyGlobalSettings/7 with selection "enabled=1" the clause
			// becomes "_id=7 AND (enabled=1)", and with an empty selection just "_id=7".
			case SMS_SCHEDULE_GLOBAL_SETTING_ID:
				String smsScheduleGlobalSettingId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + smsScheduleGlobalSettingId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_GLOBAL_SETTINGS:
				tableName = "SMS_Schedule_Global_Settings";
				break;
			case SMS_SCHEDULE_ID:
				String smsScheduleId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + smsScheduleId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULES:
				tableName = "SMS_Schedules";
				break;
			case SMS_SCHEDULE_RECIPIENT_ID:
				String recipientId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + recipientId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_RECIPIENTS:
				tableName = "SMS_Schedule_Recipients";
				break;
			case SMS_SCHEDULE_SENDING_RECORD_ID:
				String sendingRecordId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + sendingRecordId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_SENDING_RECORDS:
				tableName = "SMS_Schedule_Sending_Records";

				break;
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENT_ID:
				// recipientId is the variable declared in the earlier recipients case, which is
				// still in scope here because all cases share the switch block.
				recipientId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + recipientId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS:
				tableName = "SMS_Schedule_Sending_Record_Recipients";

				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Inside applyBatch this returns the batch's transaction, and the endTransaction(false) in
		// the finally block then leaves it open, so commit and change notification happen once
		// when the batch ends.
		PhoneUtilityTransaction phoneUtilityTransaction =
				startTransaction(false);
		try {
			SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(SMS_SCHEDULES_CONTACT_TAG);

			// For a collection URI with a null or empty selection, SQLiteDatabase.delete removes
			// every row of the table and returns that count.
			deletedRows = db.delete(tableName, selection, selectionArgs);

			phoneUtilityTransaction.markSuccessful(false);
		} finally {
			endTransaction(false);
		}
		return deletedRows;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI, matched or not.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Wait for access needed for a write operation ...
		waitForAccess(writeAccessLatch);


		int uriType = uriMatcher.match(uri);
		long id = 0;
		String tableName;

		switch (uriType) {
			case SMS_SCHEDULE_GLOBAL_SETTINGS:
				tableName = "SMS_Schedule_Global_Settings";
				break;
			case SMS_SCHEDULES:
				tableName = "SMS_Schedules";
				break;
			case SMS_SCHEDULE_RECIPIENTS:
				tableName = "SMS_Schedule_Recipients";
				break;
			case SMS_SCHEDULE_SENDING_RECORDS:
				tableName = "SMS_Schedule_Sending_Records";

				break;
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS:
				tableName = "SMS_Schedule_Sending_Record_Recipients";
				break;
			// Single-row URIs are refused with UnsupportedOperationException, unlike unmatched
			// URIs, which get IllegalArgumentException from the default branch.
			case SMS_SCHEDULE_GLOBAL_SETTING_ID:
			case SMS_SCHEDULE_ID:
			case SMS_SCHEDULE_RECIPIENT_ID:
			case SMS_SCHEDULE_SENDING_RECORD_ID:
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENT_ID:
				throw new UnsupportedOperationException("The given uri does not support insert operation. " +
						"URI: " + uri);
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		PhoneUtilityTransaction phoneUtilityTransaction =
				startTransaction(false);
		try {

			SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(SMS_SCHEDULES_CONTACT_TAG);
			id = db.insert(tableName, null, values);
			// SQLiteDatabase.insert returns -1 on failure; throwing here skips markSuccessful, and
			// the finally block still ends the transaction.
			if (id <= 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			phoneUtilityTransaction.markSuccessful(false);
		} finally {
			endTransaction(false);
		}

		// The new row id is appended to the collection URI, so an insert into smsSchedules that
		// gets id 12 returns smsSchedules/12.
		return ContentUris.withAppendedId(uri, id);
	}


	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
	                    String[] selectionArgs, String sortOrder) {

		// Stays null for global settings, so the caller's sortOrder is only applied to the other
		// four tables.
		String _sortOrder = null;

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		int uriType = uriMatcher.match(uri);
		String tableName;

		switch (uriType) {
			case SMS_SCHEDULE_GLOBAL_SETTING_ID:
				// appendWhere puts the _id condition into the builder, which ANDs it with the
				// caller's selection when query runs; the case then falls through to set the
				// table.
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			case SMS_SCHEDULE_GLOBAL_SETTINGS:
				tableName = "SMS_Schedule_Global_Settings";
				break;
			case SMS_SCHEDULE_ID:
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			case SMS_SCHEDULES:
				tableName = "SMS_Schedules";
				// When sortOrder is null or empty, rows are ordered by creation_date_time, oldest
				// first.
				_sortOrder = TextUtils.isEmpty(sortOrder) ? "creation_date_time ASC " : sortOrder;
				break;
			case SMS_SCHEDULE_RECIPIENT_ID:
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			case SMS_SCHEDULE_RECIPIENTS:
				tableName = "SMS_Schedule_Recipients";
				_sortOrder = TextUtils.isEmpty(sortOrder) ? "creation_date_time ASC " : sortOrder;
				break;
			case SMS_SCHEDULE_SENDING_RECORD_ID:
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			case SMS_SCHEDULE_SENDING_RECORDS:
				tableName = "SMS_Schedule_Sending_Records";
				_sortOrder = TextUtils.isEmpty(sortOrder) ? "creation_date_time ASC " : sortOrder;
				break;
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENT_ID:
				queryBuilder.appendWhere(BaseColumns._ID + "=" + uri.getLastPathSegment());
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS:
				tableName = "SMS_Schedule_Sending_Record_Recipients";
				Map<String,String> projectionMap
						= new HashMap<>();

				projectionMap.put(
						"SMS_Schedule_Sending_Records.message",
						"message");

				_sortOrder = TextUtils.isEmpty(sortOrder) ? "creation_date_time ASC " : sortOrder;

				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		queryBuilder.setTables(tableName);


		// Reads use the readable database outside any transaction and do not wait on the access
		// latch.
		SQLiteDatabase database = phoneUtilitySQLiteOpenHelper.getReadableDatabase();
		// No GROUP BY or HAVING is applied; projection null returns all columns.
		Cursor cursor = queryBuilder.query(database, projection, selection,
				selectionArgs, null, null, _sortOrder);

		// Make sure that potential listeners are getting notified
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
	                  String[] selectionArgs) {
		// Builds the table and selection exactly as delete does, including the fall-through from
		// each single-row case into its collection case.
		int uriType = uriMatcher.match(uri);
		int rowsUpdated = 0;
		String tableName;

		switch (uriType) {
			case SMS_SCHEDULE_GLOBAL_SETTING_ID:
				String smsScheduleGlobalSettingId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + smsScheduleGlobalSettingId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_GLOBAL_SETTINGS:
				tableName = "SMS_Schedule_Global_Settings";
				break;
			case SMS_SCHEDULE_ID:
				String smsScheduleId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + smsScheduleId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULES:
				tableName = "SMS_Schedules";
				break;
			case SMS_SCHEDULE_RECIPIENT_ID:
				String recipientId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + recipientId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_RECIPIENTS:
				tableName = "SMS_Schedule_Recipients";
				break;
			case SMS_SCHEDULE_SENDING_RECORD_ID:
				String sendingRecordId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + sendingRecordId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_SENDING_RECORDS:
				tableName = "SMS_Schedule_Sending_Records";

				break;
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENT_ID:
				recipientId = uri.getLastPathSegment();
				selection = BaseColumns._ID + "=" + recipientId
						+ (!TextUtils.isEmpty(selection) ?
						" AND (" + selection + ")" : "");
			case SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS:
				tableName = "SMS_Schedule_Sending_Record_Recipients";

				break;
			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		// Shares the thread's transaction the same way as delete, so updates inside applyBatch
		// commit with the batch.
		PhoneUtilityTransaction phoneUtilityTransaction =
				startTransaction(false);
		try {
			SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(SMS_SCHEDULES_CONTACT_TAG);
			rowsUpdated = db.update(tableName, values, selection, selectionArgs);

			phoneUtilityTransaction.markSuccessful(false);
		} finally {
			endTransaction(false);
		}

		return rowsUpdated;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {

		ContentProviderResult[] results = null;
		// A null list returns null without waiting on the latch or starting a transaction.
		if (operations != null) {
			// Wait for access needed for a write operation ...
			waitForAccess(writeAccessLatch);
			results = new ContentProviderResult[operations.size()];
			int i = 0;

			// Starting the batch transaction before any operation runs makes every nested insert,
			// update and delete on this thread find it in phoneUtilityTransactionHolder.
			PhoneUtilityTransaction phoneUtilityTransaction =
					startTransaction(true);
			try {
				for (ContentProviderOperation operation : operations) {
					// The array index is taken before ++i runs, so each result lands at its
					// operation's position and i grows by one per operation; the third operation
					// stores into results[2] and passes 3.
					results[i] = operation.apply(this, results, ++i);
				}
				// Reached only when every operation applied without throwing; an exception skips
				// this line and the finally block still ends the batch.
				phoneUtilityTransaction.markSuccessful(true);
			} finally {
				endTransaction(true);
			}
		}
		return results;
	}

	/**
	 * Blocks until the given latch has been counted down, retrying when interrupted.
	 * Returns immediately if {@code accessLatch} is null.
	 *
	 * @param accessLatch - Latch to wait on.
	 */
	private void waitForAccess(CountDownLatch accessLatch) {
		if (accessLatch == null) {
			return;
		}

		// Retries the wait after an interrupt and sets the interrupt flag again once the wait is
		// over, so the caller can still see it.
		boolean interrupted = false;
		while (true) {
			try {
				// Returns at once when the count is already zero, as it is after onCreate.
				accessLatch.await();
				if (interrupted) {
					Thread.currentThread().interrupt();
				}
				return;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
	}


	/**
	 * Start a {@link PhoneUtilityTransaction} for the database, or return the one already
	 * active on this thread.
	 *
	 * @param callerIsBatch Specifies whether the caller of this methods is a
	 *                      {@link ContentProvider#applyBatch} operation.
	 *                      <p>
	 *                      A batch transaction is only ended, and the change notified, when
	 *                      the batch itself ends it.
	 */
	private PhoneUtilityTransaction startTransaction(boolean callerIsBatch) {
		PhoneUtilityTransaction transaction = phoneUtilityTransactionHolder.get();
		// A transaction is created only when this thread has none, so its batch flag is fixed by
		// the first caller; a non-batch call inside applyBatch gets the batch transaction back.
		if (transaction == null) {
			transaction = new PhoneUtilityTransaction(callerIsBatch);

			if (phoneUtilitySQLiteOpenHelper != null) {

				// Registers the writable database under SMS_SCHEDULES_CONTACT_TAG, which is the
				// tag the write methods later pass to getDbForTag, and passes this provider as the
				// listener.
				transaction.startTransactionForDb(phoneUtilitySQLiteOpenHelper.getWritableDatabase(),
						SMS_SCHEDULES_CONTACT_TAG, this);
			}


			phoneUtilityTransactionHolder.set(transaction);
		}
		return transaction;
	}


	/**
	 * End the database transaction of the current thread. If the active transaction is a
	 * batch transaction, {@code callerIsBatch} is checked to see if the request to finish
	 * came from a batch operation, since only the initiator of the transaction
	 * should actually finish it.
	 *
	 * @param callerIsBatch Specifies if the request to end the transaction is coming from a
	 *                      batch operation.
	 */
	private void endTransaction(boolean callerIsBatch) {
		PhoneUtilityTransaction transaction = phoneUtilityTransactionHolder.get();
		// A non-batch transaction ends on any call, while a batch transaction ends only when
		// callerIsBatch is true; an insert inside applyBatch calls this with false on a batch
		// transaction, so nothing happens until applyBatch's own call.
		if (transaction != null &&
				(!transaction.isBatch() || callerIsBatch)) {
			transaction.finish(callerIsBatch);
			// Clearing the holder lets the next write on this thread start a fresh transaction.
			phoneUtilityTransactionHolder.set(null);

			// notify that something changed, once the transaction has ended.
			getContext().getContentResolver()
					.notifyChange(SmsScheduleContract.AUTHORITY_URI, null);
		}
	}

	@Override
	public void onBegin() {
		// Each listener callback only logs, and only when verbose logging was enabled for LOG_TAG
		// at class load.
		if (VERBOSE_LOGGING) {
			Log.v(LOG_TAG, "onBeginTransaction");
		}
	}

	@Override
	public void onCommit() {
		if (VERBOSE_LOGGING) {
			Log.v(LOG_TAG, "commit transaction");
		}
	}

	@Override
	public void onRollback() {
		if (VERBOSE_LOGGING) {
			Log.v(LOG_TAG, "rollback transaction");
		}
	}
}
