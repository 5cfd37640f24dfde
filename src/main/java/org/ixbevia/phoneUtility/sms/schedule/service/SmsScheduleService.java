/*
 * Stores, reads, copies and switches on or off SMS schedules, and works out when each schedule
 * should next send. insertOrUpdate writes the schedule row, its recipient rows and the
 * invalidation of earlier sending records as one content provider batch. It then re-reads the
 * saved row, computes next_schedule_date_time with nextScheduleTimeInMilliseconds and writes that
 * value back. switchActivatedStatus works on the SQLite database directly inside a transaction: it
 * checks the row, flips is_activated and starts SmsScheduleSendingService with the schedule id,
 * the new state and the modification time. All times are epoch milliseconds, and insertOrUpdate
 * stores schedule and end times truncated to the whole minute.
 */
package org.ixbevia.phoneUtility.sms.schedule.service;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.sms.schedule.app.service.SmsScheduleSendingService;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsSchedule;
import org.ixbevia.phoneUtility.sms.schedule.database.dataModel.SmsScheduleRecipient;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleRecipients;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsScheduleSendingRecords;
import org.ixbevia.phoneUtility.sms.schedule.provider.SmsScheduleContract.SmsSchedules;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.EndDateTimeHasExpiredException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NextScheduleTimeIsEarlierThanEndDateTimeException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NoMessageException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.NoRecipientsException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.ScheduleTimeHasExpiredException;
import org.ixbevia.phoneUtility.sms.schedule.service.exception.SmsScheduleDoesNotExistException;

/**
 * Keeps one Context for content resolver calls, string lookups and service starts, and one open
 * helper for the direct database work in switchActivatedStatus and getSendingCount.
 */
public class SmsScheduleService {

	/**
	 * Unit factors for nextScheduleTimeInMilliseconds: a repeat interval is first turned into
	 * seconds with the *_IN_SECONDS values, then scaled to milliseconds with
	 * SECONDS_IN_MILLISECONDS.
	 */
	private static final long SECONDS_IN_MILLISECONDS = 1000l;
	private static final long MINUTE_IN_SECONDS = 60l;
	private static final long HOUR_IN_SECONDS = 60 * 60l;
	private static final long DAY_IN_SECONDS = 60 * 60 * 24l;
	/**
	 * One week is 604800000 ms; casting the first factor to long makes the whole product evaluate
	 * in long arithmetic.
	 */
	private static final long WEEK_IN_MILLISECONDS = (long) 1000 * 60 * 60 * 24 * 7l;
	private static final String LOG_TAG = SmsScheduleService.class.getName();
	private Context context;
	/**
	 * switchActivatedStatus and getSendingCount each get a database from this helper and close it
	 * in their own finally block.
	 */
	private PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper;

	/**
	 * The context is kept for every later call, and the helper is built from it once.
	 */
	public SmsScheduleService(Context context) {
		this.context = context;
		this.phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(
				this.context);
	}

	/**
	 * Saves the schedule as one applyBatch call in this order: the schedule insert or update, any
	 * recipient deletes, one insert or update per recipient, and on update the invalidation of
	 * earlier sending records. After the batch it writes the recomputed next send time, notifies
	 * observers of SmsSchedules.CONTENT_URI and returns the schedule URI. The recipient list is
	 * iterated without a null check, so it must be non-null, even if empty.
	 */
	public Uri insertOrUpdate(SmsSchedule smsSchedule)
			throws RemoteException, OperationApplicationException {

		if (null == smsSchedule) {
			throw new IllegalArgumentException("smsSchedule is null!");
		}

		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
		// Only a null schedule id selects insert; any other id, including 0, is sent as an update
		// by _id.
		boolean isInsert = true;
		ContentValues smsScheduleContentValues = new ContentValues();
		if (null != smsSchedule.getId()) {
			isInsert = false;
		}

		// put field value
		smsScheduleContentValues
				.put("subject",
						TextUtils.isEmpty(smsSchedule.getSubject()) ? ""
								: smsSchedule.getSubject());

		// A null or empty subject and a null or empty message are both stored as an empty string,
		// never as SQL NULL.
		smsScheduleContentValues
				.put("message",
						TextUtils.isEmpty(smsSchedule.getMessage()) ? ""
								: smsSchedule.getMessage());

		// keep seconds and milliseconds to 00
		Calendar scheduleDateTimeCalendar = Calendar.getInstance();
		// The schedule time is required and is truncated to the minute; for example, 10:15:42.300
		// is stored as 10:15:00.000.
		scheduleDateTimeCalendar.setTimeInMillis(smsSchedule
				.getScheduleDateTime().getTime());
		scheduleDateTimeCalendar.set(Calendar.MILLISECOND, 00);
		scheduleDateTimeCalendar.set(Calendar.SECOND, 00);
		smsScheduleContentValues.put("schedule_date_time",
				scheduleDateTimeCalendar.getTimeInMillis());

		// This value is provisional: after the batch, the computed next send time overwrites it in
		// a separate update.
		smsScheduleContentValues.put(
				"next_schedule_date_time",
				scheduleDateTimeCalendar.getTimeInMillis());
		smsScheduleContentValues.put("repeat_type",
				smsSchedule.getRepeatType());
		// When repeat_every is null, the key is left out of the values, so an update carries no
		// value for that column.
		if (null != smsSchedule.getRepeatEvery()) {
			smsScheduleContentValues.put("repeat_every",
					smsSchedule.getRepeatEvery());
		}
		// Weekday flags are stored as 1 or 0; read and nextScheduleTimeInMilliseconds treat only 1
		// as selected.
		smsScheduleContentValues.put("repeat_on_sunday",
				smsSchedule.isRepeatOnSunday() ? 1 : 0);
		smsScheduleContentValues.put("repeat_on_monday",
				smsSchedule.isRepeatOnMonday() ? 1 : 0);
		smsScheduleContentValues.put("repeat_on_tuesday",
				smsSchedule.isRepeatOnTuesday() ? 1 : 0);
		smsScheduleContentValues.put("repeat_on_wednesday",
				smsSchedule.isRepeatOnWednesday() ? 1 : 0);
		smsScheduleContentValues.put("repeat_on_thursday",
				smsSchedule.isRepeatOnThursday() ? 1 : 0);
		smsScheduleContentValues.put("repeat_on_friday",
				smsSchedule.isRepeatOnFriday() ? 1 : 0);
		smsScheduleContentValues.put("repeat_on_saturday",
				smsSchedule.isRepeatOnSaturday() ? 1 : 0);
		smsScheduleContentValues.put("is_activated",
				smsSchedule.isActivated() ? 1 : 0);
		smsScheduleContentValues.put("end_type",
				smsSchedule.getEndType());
		if (null != smsSchedule.getEndAfterTimes()) {
			smsScheduleContentValues.put("end_after_times",
					smsSchedule.getEndAfterTimes());
		}
		// The end time is truncated to the minute in the same way, so the comparisons in
		// switchActivatedStatus see minute-aligned values on both sides.
		if (null != smsSchedule.getEndOnSpecificDateTime()) {
			// keep seconds and milliseconds to 00
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(smsSchedule.getEndOnSpecificDateTime()
					.getTime());
			calendar.set(Calendar.MILLISECOND, 00);
			calendar.set(Calendar.SECOND, 00);
			smsScheduleContentValues.put(
					"end_on_specific_date_time",
					calendar.getTimeInMillis());
		}

		// creation_date_time is set only on insert, so an update keeps the original value, while
		// modification_date_time is refreshed on every save.
		if (isInsert) {
			smsScheduleContentValues.put("creation_date_time",
					System.currentTimeMillis());
		}
		smsScheduleContentValues.put(
				"modification_date_time",
				System.currentTimeMillis());

		// This is the schedule operation's position in the batch; it is always 0 because that
		// operation is added first, and the same index is used afterwards to read the batch
		// results.
		int insertSmsScheduleIndex = 0;
		if (isInsert) {
			// insert
			insertSmsScheduleIndex = contentProviderOperations.size();
			contentProviderOperations.add(ContentProviderOperation
					.newInsert(SmsSchedules.CONTENT_URI)
					.withValues(smsScheduleContentValues).build());

		} else { // update
			// An update matches only the row whose _id equals the schedule id.
			contentProviderOperations.add(ContentProviderOperation
					.newUpdate(SmsSchedules.CONTENT_URI)
					.withSelection("_id = ? ",
							new String[] { smsSchedule.getId().toString() })
					.withValues(smsScheduleContentValues).build());
		}

		// delete most of recipients (except retained recipient)
		if (!isInsert) {
			// On update, recipients that already have an id are kept and updated in place, and
			// every other recipient row of the schedule is deleted. For example, stored ids 4, 5
			// and 6 with incoming ids 4 and 6 plus one new recipient give the selection
			// reference_sms_schedule_id = ? AND _id NOT IN (?,?) with arguments [scheduleId, 4,
			// 6], which deletes row 5.
			if (null != smsSchedule.getSmsScheduleRecipients()
					&& 0 != smsSchedule.getSmsScheduleRecipients().size()) {

				// recipients need to update or insert
				List<String> smsScheduleRecipientIds = new ArrayList<String>();
				for (SmsScheduleRecipient smsScheduleSmsRecipient : smsSchedule
						.getSmsScheduleRecipients()) {
					// A recipient with a null or 0 id is not kept by the delete, so any stored row
					// for it is removed.
					if (null == smsScheduleSmsRecipient.getId()
							|| smsScheduleSmsRecipient.getId() == 0l) { // insert
						// do nothing
					} else { // update
						smsScheduleRecipientIds.add(smsScheduleSmsRecipient
								.getId().toString());
					}
				}
				// The NOT IN form needs at least one id because generatePlaceHolder throws below
				// 1; with none kept, the delete-all branch runs instead.
				if (smsScheduleRecipientIds.size() > 0) {
					// need to update recipients
					List<String> whereArgs = new ArrayList<String>();
					// The schedule id comes first and the kept ids follow, matching the order of
					// the ? marks in the selection.
					whereArgs.add(smsSchedule.getId().toString());
					whereArgs.addAll(smsScheduleRecipientIds);
					contentProviderOperations.add(ContentProviderOperation
							.newDelete(SmsScheduleRecipients.CONTENT_URI)
							.withSelection(
									"reference_sms_schedule_id = ?  AND _id NOT IN ("
											+ generatePlaceHolder(smsScheduleRecipientIds
													.size()) + ")",
									whereArgs.toArray(new String[whereArgs
											.size()])).build());

				} else {
					// delete all recipients, insert recipient later
					contentProviderOperations.add(ContentProviderOperation
							.newDelete(SmsScheduleRecipients.CONTENT_URI)
							.withSelection(
									"reference_sms_schedule_id = ? ",
									new String[] { smsSchedule.getId()
											.toString() }).build());
				}
			} else {
				// delete all recipients
				contentProviderOperations.add(ContentProviderOperation
						.newDelete(SmsScheduleRecipients.CONTENT_URI)
						.withSelection(
								"reference_sms_schedule_id = ? ",
								new String[] { smsSchedule.getId().toString() })
						.build());
			}
		}

		// Recipient writes come after the deletes in the batch, so newly inserted rows cannot be
		// caught by the NOT IN delete.
		for (SmsScheduleRecipient smsScheduleSmsRecipient : smsSchedule
				.getSmsScheduleRecipients()) {
			ContentProviderOperation.Builder builder;
			// Only a null recipient id produces an insert; any other id becomes an update matched
			// by _id.
			if (null == smsScheduleSmsRecipient.getId()) { // insert
				builder = ContentProviderOperation
						.newInsert(SmsScheduleRecipients.CONTENT_URI)
						.withValue(
								"creation_date_time",
								System.currentTimeMillis());
				if (isInsert) {
					// For a new schedule the id is unknown until the batch runs, so the back
					// reference fills reference_sms_schedule_id with the id from the result URI at
					// insertSmsScheduleIndex.
					builder.withValueBackReference(
							"reference_sms_schedule_id",
							insertSmsScheduleIndex);
				} else {
					builder.withValue(
							"reference_sms_schedule_id",
							smsSchedule.getId());
				}
			} else {
				builder = ContentProviderOperation
						.newUpdate(SmsScheduleRecipients.CONTENT_URI)
						.withSelection(
								"_id = ? ",
								new String[] { smsScheduleSmsRecipient.getId()
										.toString() });
			}
			// Type, phone number and modification time are written for both inserted and updated
			// recipients.
			builder.withValue("type",
					smsScheduleSmsRecipient.getType());
			builder.withValue("phoneNumber",
					smsScheduleSmsRecipient.getPhoneNumber());
			builder.withValue(
					"modification_date_time",
					System.currentTimeMillis());
			// TYPE_CHOOSE_FROM_CONTACT: contact recipient, TYPE_CHOOSE_FROM_CONTACT_GROUP: group recipient
			if (smsScheduleSmsRecipient.getType() == SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT
					|| smsScheduleSmsRecipient.getType() == SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT_GROUP) {
				// Name is written only for contact and contact-group recipients, and group name
				// only for group recipients; for other types these columns get no value from this
				// batch.
				builder.withValue("name",
						smsScheduleSmsRecipient.getName());
				if (smsScheduleSmsRecipient.getType() == SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT_GROUP) {
					builder.withValue(
							"groupName",
							smsScheduleSmsRecipient.getGroupName());
				}
			}
			contentProviderOperations.add(builder.build());
		}

		// Editing a schedule marks all its existing sending records as not valid, so
		// getSendingCount, which counts only valid records, starts again from 0.
		if (!isInsert) {
			// invalidate old sending records
			contentProviderOperations.add(ContentProviderOperation
					.newUpdate(SmsScheduleSendingRecords.CONTENT_URI)
					.withSelection(
							"reference_sms_schedule_id = ? ",
							new String[] { smsSchedule.getId().toString() })
					.withValue("is_valid", 0).build());
		}

		// apply sql batch
		ContentProviderResult[] results = context.getContentResolver()
				.applyBatch("org.ixbevia.phoneUtility.smsSchedule.provider",
						contentProviderOperations);

		// For an insert this is the new schedule's URI; an update result carries a count and no
		// URI, so the URI is built from the schedule id instead.
		Uri result = results[insertSmsScheduleIndex].uri;
		if (null == result) {
			result = ContentUris.withAppendedId(SmsSchedules.CONTENT_URI,
					smsSchedule.getId());
		}

		// update next schedule date time
		long nextSchedule = nextScheduleTimeInMilliseconds(result);
		// The next time was computed by re-querying the row as just saved; this second write is
		// its own provider call and is not part of the batch.
		ContentValues updateScheduleContentValues = new ContentValues();
		updateScheduleContentValues.put(
				"next_schedule_date_time", nextSchedule);
		context.getContentResolver().update(result,
				updateScheduleContentValues, null, null);

		// The notification is sent after the second write, so observers see the final next send
		// time.
		context.getContentResolver().notifyChange(SmsSchedules.CONTENT_URI,
				null);

		// Only an edited schedule that is inactive starts the sending service here, with the id
		// and a false activation flag; switchActivatedStatus starts the same service in both
		// directions.
		if (!isInsert && !smsSchedule.isActivated()) {
			// an edited smsSchedule that is not activated is passed to the
			// sending service as not to be activated
			Intent smsScheduleServiceIntent = new Intent(context,
					SmsScheduleSendingService.class);
			smsScheduleServiceIntent.putExtra(
					"arguments_sms_schedule_id",
					smsSchedule.getId());
			smsScheduleServiceIntent.putExtra(
					"arguments_sms_should_activated",
					false);
			context.startService(smsScheduleServiceIntent);
		}
		return result;
	}

	/**
	 * Reads the schedule, clears its id and every recipient id so that insertOrUpdate inserts new
	 * rows, and saves it switched off. The localized platform copy label is appended in
	 * parentheses to the subject, for example "Hi(Copy)" on an English device. It returns null
	 * when the id has no row, because read returns null then. An id of 0 makes read return
	 * defaults, which are then inserted.
	 */
	public Uri copy(long smsScheduleId) throws RemoteException,
			OperationApplicationException {

		Uri uri = null;
		SmsSchedule smsSchedule = read(smsScheduleId);
		if (null != smsSchedule) {
			smsSchedule.setId(null);
			// set subject as copy no
			smsSchedule.setSubject(smsSchedule.getSubject() + "("
					+ context.getString(android.R.string.copy) + ")");
			Date creationDateTime = new Date();
			// The copy is stored switched off, and because it is an insert, insertOrUpdate does
			// not start the sending service for it.
			smsSchedule.setActivated(false);

			smsSchedule.setCreationDateTime(creationDateTime);
			smsSchedule.setModificationDateTime(creationDateTime);

			if (null != smsSchedule.getSmsScheduleRecipients()) {
				for (SmsScheduleRecipient smsScheduleSmsRecipient : smsSchedule
						.getSmsScheduleRecipients()) {
					smsScheduleSmsRecipient.setId(null);
					smsScheduleSmsRecipient
							.setCreationDateTime(creationDateTime);
				}
			}

			uri = insertOrUpdate(smsSchedule);
		}
		return uri;
	}

	/**
	 * For a null or 0 id, returns a new unsaved schedule with defaults and an empty recipient
	 * list. For a stored id, returns the row and its recipients from the provider, or null if no
	 * row matches. The recipient list is attached before any branch, so a non-null result always
	 * has a non-null list.
	 */
	public SmsSchedule read(Long id) {
		SmsSchedule smsSchedule = new SmsSchedule();
		List<SmsScheduleRecipient> smsScheduleSmsRecipients = new ArrayList<SmsScheduleRecipient>();
		smsSchedule.setSmsScheduleRecipients(smsScheduleSmsRecipients);

		// The defaults are: inactive, sent once, repeat every 10, never ending, end after 10
		// times, and a start one hour from now at the whole minute. For example, at 14:37:29 the
		// default start is 15:37:00.
		if (null == id || id == 0) {
			// set default value
			smsSchedule.setActivated(false);
			// REPEAT_TYPE_NONE is the once repeat type in nextScheduleTimeInMilliseconds.
			smsSchedule.setRepeatType(SmsSchedules.REPEAT_TYPE_NONE);
			smsSchedule.setRepeatEvery(10);
			smsSchedule.setSubject("");
			smsSchedule.setEndType(SmsSchedules.END_TYPE_NEVER);
			smsSchedule.setEndAfterTimes(10);
			// keep seconds and milliseconds to 00
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.HOUR_OF_DAY, 1);
			calendar.set(Calendar.MILLISECOND, 00);
			calendar.set(Calendar.SECOND, 00);
			smsSchedule.setScheduleDateTime(calendar.getTime());
		} else {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(
						ContentUris.withAppendedId(SmsSchedules.CONTENT_URI,
								id), null, null, null, null);
				// If moveToFirst fails, the id has no row and the method returns null.
				if (cursor.moveToFirst()) {
					smsSchedule.setId(id);
					// Nullable text and number columns are read back as null when SQL NULL;
					// getColumnIndexOrThrow throws if the provider omits a column.
					smsSchedule
							.setSubject(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("subject")) ? null
									: cursor.getString(cursor
											.getColumnIndexOrThrow("subject")));
					smsSchedule
							.setMessage(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("message")) ? null
									: cursor.getString(cursor
											.getColumnIndexOrThrow("message")));
					smsSchedule
							.setScheduleDateTime(new Date(
									cursor.getLong(cursor
											.getColumnIndexOrThrow("schedule_date_time"))));
					smsSchedule
							.setNextScheduleDateTime(new Date(
									cursor.getLong(cursor
											.getColumnIndexOrThrow("next_schedule_date_time"))));
					smsSchedule
							.setRepeatType(cursor.getInt(cursor
									.getColumnIndexOrThrow("repeat_type")));
					smsSchedule
							.setRepeatEvery(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_every")) ? null
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_every")));
					// A NULL weekday flag reads as false, and any value other than 1 also reads as
					// false.
					smsSchedule
							.setRepeatOnSunday(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_on_sunday")) ? false
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_on_sunday")) == 1);
					smsSchedule
							.setRepeatOnMonday(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_on_monday")) ? false
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_on_monday")) == 1);
					smsSchedule
							.setRepeatOnTuesday(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_on_tuesday")) ? false
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_on_tuesday")) == 1);
					smsSchedule
							.setRepeatOnWednesday(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_on_wednesday")) ? false
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_on_wednesday")) == 1);
					smsSchedule
							.setRepeatOnThursday(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_on_thursday")) ? false
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_on_thursday")) == 1);
					smsSchedule
							.setRepeatOnFriday(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_on_friday")) ? false
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_on_friday")) == 1);
					smsSchedule
							.setRepeatOnSaturday(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("repeat_on_saturday")) ? false
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("repeat_on_saturday")) == 1);
					// The schedule is active only when is_activated is exactly 1.
					smsSchedule
							.setActivated(1 == cursor.getInt(cursor
									.getColumnIndexOrThrow("is_activated")));
					smsSchedule
							.setEndType(cursor.getInt(cursor
									.getColumnIndexOrThrow("end_type")));
					smsSchedule
							.setEndAfterTimes(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("end_after_times")) ? null
									: cursor.getInt(cursor
											.getColumnIndexOrThrow("end_after_times")));
					smsSchedule
							.setEndOnSpecificDateTime(cursor
									.isNull(cursor
											.getColumnIndexOrThrow("end_on_specific_date_time")) ? null
									: new Date(
											cursor.getLong(cursor
													.getColumnIndexOrThrow("end_on_specific_date_time"))));
					// Recipients are fetched in a second query ordered by creation time, then
					// modification time, so they come back in the order they were added.
					Cursor smsScheduleRecipientsCursor = null;
					try {
						smsScheduleRecipientsCursor = context
								.getContentResolver()
								.query(SmsScheduleRecipients.CONTENT_URI,
										null,
										"reference_sms_schedule_id = ? ",
										new String[] { id.toString() },
										"creation_date_time ASC, modification_date_time ASC ",
										null);
						if (smsScheduleRecipientsCursor.moveToFirst()) {
							do {
								SmsScheduleRecipient smsScheduleSmsRecipient = new SmsScheduleRecipient();
								smsScheduleSmsRecipient
										.setId(smsScheduleRecipientsCursor
												.getLong(smsScheduleRecipientsCursor
														.getColumnIndexOrThrow("_id")));
								smsScheduleSmsRecipient
										.setType(smsScheduleRecipientsCursor
												.getInt(smsScheduleRecipientsCursor
														.getColumnIndexOrThrow("type")));
								smsScheduleSmsRecipient
										.setPhoneNumber(smsScheduleRecipientsCursor
												.getString(smsScheduleRecipientsCursor
														.getColumnIndexOrThrow("phoneNumber")));
								// TYPE_CHOOSE_FROM_CONTACT: contact recipient, TYPE_CHOOSE_FROM_CONTACT_GROUP: group recipient
								if (smsScheduleSmsRecipient.getType() == SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT
										|| smsScheduleSmsRecipient.getType() == SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT_GROUP) {
									// Name and group name are read only for the recipient types
									// that insertOrUpdate writes them for.
									smsScheduleSmsRecipient
											.setName(smsScheduleRecipientsCursor
													.getString(smsScheduleRecipientsCursor
															.getColumnIndexOrThrow("name")));
									if (smsScheduleSmsRecipient.getType() == SmsScheduleRecipients.TYPE_CHOOSE_FROM_CONTACT_GROUP) {
										smsScheduleSmsRecipient
												.setGroupName(smsScheduleRecipientsCursor
														.getString(smsScheduleRecipientsCursor
																.getColumnIndexOrThrow("groupName")));
									}
								}
								smsScheduleSmsRecipients
										.add(smsScheduleSmsRecipient);
							} while (smsScheduleRecipientsCursor.moveToNext());
						}
					} finally {
						// Errors while closing are swallowed, so a close failure cannot replace
						// the returned value or an exception already in flight.
						if (null != smsScheduleRecipientsCursor) {
							try {
								smsScheduleRecipientsCursor.close();
							} catch (Throwable t) {
								// do nothing
							}
						}
					}
				} else { // no this smsSchedule
					// A missing row is logged, and null is returned instead of the partly built
					// object.
					Log.e(LOG_TAG, "smsSchedule does not exist! id: " + id);
					smsSchedule = null;
				}
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Throwable t) {
						// do nothing
					}
				}
			}
		}
		return smsSchedule;
	}

	/**
	 * switch the activated status of this smsSchedule
	 * 
	 * @param smsScheduleId
	 * @return true if the smsSchedule is activated, false if it is
	 *         deactivated
	 * @throws NoMessageException
	 * @throws NoRecipientsException
	 * @throws ScheduleTimeHasExpiredException
	 * @throws SmsScheduleDoesNotExistException
	 * @throws EndDateTimeHasExpiredException
	 * @throws NextScheduleTimeIsEarlierThanEndDateTimeException
	 */
	public boolean switchActivatedStatus(long smsScheduleId)
			throws NoMessageException, NoRecipientsException,
			ScheduleTimeHasExpiredException,
			SmsScheduleDoesNotExistException, EndDateTimeHasExpiredException,
			NextScheduleTimeIsEarlierThanEndDateTimeException {

		// define activate status
		boolean shouldActivated;

		// All reads and writes share one transaction on the writable database.
		// setTransactionSuccessful runs only after both updates, so an exception thrown before it
		// means endTransaction in finally rolls the changes back.
		SQLiteDatabase sqLiteDatabase = null;
		Cursor smsScheduleCursor = null;
		// One timestamp serves three purposes: the reference for the end-time check, the stored
		// modification time, and the value passed to the sending service.
		long modificationDateTime = System.currentTimeMillis();

		try {
			sqLiteDatabase = phoneUtilitySQLiteOpenHelper
					.getWritableDatabase();
			sqLiteDatabase.beginTransaction();

			smsScheduleCursor = sqLiteDatabase.query(
					"SMS_Schedules", null,
					"_id = ? ",
					new String[] { String.valueOf(smsScheduleId) }, null, null,
					null);
			// The message, end time and recipient checks gate activation only, so a schedule that
			// breaks one can still be deactivated.
			if (!smsScheduleCursor.moveToFirst()) {
				// does not exist
				throw new SmsScheduleDoesNotExistException(smsScheduleId
						+ " does not exist.");
			} else {
				// The new state is the opposite of the stored one: any is_activated value other
				// than 1 leads to activation.
				shouldActivated = 1 != smsScheduleCursor
						.getInt(smsScheduleCursor
								.getColumnIndexOrThrow("is_activated"));
				// validate message content
				if (shouldActivated && (smsScheduleCursor
						.isNull(smsScheduleCursor
								.getColumnIndexOrThrow("message"))
						|| TextUtils
								.isEmpty(smsScheduleCursor.getString(smsScheduleCursor
										.getColumnIndexOrThrow("message"))))) {
					throw new NoMessageException("Message is empty");
				}

				// validate end date time (END_TYPE_ON_SPECIFIC_DATETIME: ends on specific date time)
				if (shouldActivated && smsScheduleCursor.getInt(smsScheduleCursor
						.getColumnIndexOrThrow("end_type")) == SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME) {
					// An end time at or before the captured time blocks activation; for example,
					// an end of 09:00 checked at 09:00:30 throws.
					long endDateTime = smsScheduleCursor
							.getLong(smsScheduleCursor
									.getColumnIndexOrThrow("end_on_specific_date_time"));
					if (endDateTime <= modificationDateTime) {
						throw new EndDateTimeHasExpiredException("endDateTime: "
								+ endDateTime + " >= currentTimeMillis: "
								+ modificationDateTime);
					}
				}

				// validate recipients
				Cursor recipientsCountCursor = null;
				try {
					// Recipients are counted directly in SMS_Schedule_Recipients within the same
					// transaction; the count runs in both directions but is only checked when
					// activating.
					recipientsCountCursor = sqLiteDatabase
							.rawQuery(
									"SELECT count(_id) FROM SMS_Schedule_Recipients WHERE reference_sms_schedule_id = ? ",
									new String[] { String
											.valueOf(smsScheduleId) });
					// A count(_id) aggregate always yields exactly one row, so moveToFirst
					// succeeds and getInt(0) is 0 when there are no recipients.
					recipientsCountCursor.moveToFirst();
					if (shouldActivated && recipientsCountCursor.getInt(0) == 0) {
						throw new NoRecipientsException("No Recipients");
					}
				} finally {
					if (null != recipientsCountCursor) {
						try {
							recipientsCountCursor.close();
						} catch (Throwable t) {
							Log.e(LOG_TAG, "Fail to close recipientsCount", t);
						}
					}
				}

				// prepare activate status update
				ContentValues smsScheduleContentValues = new ContentValues();
				// Checks run in this order: message, end time, recipients, next time not in the
				// past, then next time before the end time.
				if (shouldActivated) { // need to activate
					smsScheduleContentValues.put(
							"is_activated", 1);

					// the next schedule time must be after current time
					Long nextScheduleTime = nextScheduleTimeInMilliseconds(smsScheduleCursor);
					// The next time is derived from the stored settings in the current row. A
					// one-time schedule whose start has passed returns that past start, so
					// activating it throws here.
					if (nextScheduleTime <= System.currentTimeMillis()) {
						throw new ScheduleTimeHasExpiredException(new Date(
								nextScheduleTime).toString());
					}

					// validate schedule time and end time
					if (smsScheduleCursor.getInt(smsScheduleCursor
							.getColumnIndexOrThrow("end_type")) == SmsSchedules.END_TYPE_ON_SPECIFIC_DATETIME) {
						long endDateTime = smsScheduleCursor
								.getLong(smsScheduleCursor
										.getColumnIndexOrThrow("end_on_specific_date_time"));
						// The next send must fall strictly before the end time; equal times also
						// reject, and the exception carries both values for the caller.
						if (nextScheduleTime >= endDateTime) {
							NextScheduleTimeIsEarlierThanEndDateTimeException nextScheduleTimeIsEarlierThanEndDateTimeException = new NextScheduleTimeIsEarlierThanEndDateTimeException(
									"Next Schedule Date Time: "
											+ nextScheduleTime
											+ ", end Date Time: " + endDateTime);
							nextScheduleTimeIsEarlierThanEndDateTimeException
									.setNextScheduleDateTime(nextScheduleTime);
							nextScheduleTimeIsEarlierThanEndDateTimeException
									.setEndDateTime(endDateTime);
							throw nextScheduleTimeIsEarlierThanEndDateTimeException;
						}
					}

					// next_schedule_date_time is refreshed only when activating; deactivating
					// leaves it as stored.
					smsScheduleContentValues.put(
							"next_schedule_date_time",
							nextScheduleTime);
				} else { // deactivate
					smsScheduleContentValues.put(
							"is_activated", 0);
				}
				// The modification time is written in both directions, and the same value goes to
				// the sending service.
				smsScheduleContentValues.put(
						"modification_date_time",
						modificationDateTime);

				// update activate status
				if (sqLiteDatabase
						.update("SMS_Schedules",
								smsScheduleContentValues,
								"_id = ? ",
								new String[] { String.valueOf(smsScheduleId) }) == 0) {
					// No update
					// this object does not exist
					throw new SmsScheduleDoesNotExistException(smsScheduleId
							+ " does not exist.");
				} else {

					// invalidate old sending records
					ContentValues contentValues = new ContentValues();
					// Both activating and deactivating mark every earlier sending record of the
					// schedule as not valid, the same as an edit in insertOrUpdate.
					contentValues.put("is_valid", 0);
					sqLiteDatabase
							.update("SMS_Schedule_Sending_Records",
									contentValues,
									"reference_sms_schedule_id = ? ",
									new String[] { String
											.valueOf(smsScheduleId) });

					// This write goes straight to the database rather than through the provider,
					// so observers of SmsSchedules.CONTENT_URI are notified here.
					context.getContentResolver().notifyChange(
							SmsSchedules.CONTENT_URI, null);

					// Marks the transaction to commit; the commit itself happens when
					// endTransaction runs in finally.
					sqLiteDatabase.setTransactionSuccessful();

					// The service receives the schedule id, the new state and the modification
					// time under the keys that insertOrUpdate also uses for the id and state.
					Intent scheduleSendingServiceIntent = new Intent(context,
							SmsScheduleSendingService.class);
					Bundle bundle = new Bundle();
					bundle.putLong(
							"arguments_schedule_last_modification_date_time",
							modificationDateTime);
					bundle.putBoolean(
							"arguments_sms_should_activated",
							shouldActivated);
					bundle.putLong("arguments_sms_schedule_id",
							smsScheduleId);
					scheduleSendingServiceIntent.putExtras(bundle);
					context.startService(scheduleSendingServiceIntent);
					Log.d(LOG_TAG, "Start SmsScheduleSendingService!");
				}
			}
		} finally {
			// The cursor is closed before the transaction ends, and a close failure is only
			// logged.
			if (null != smsScheduleCursor) {
				try {
					smsScheduleCursor.close();
				} catch (Throwable t) {
					Log.e(LOG_TAG, "Fail to close cursor", t);
				}
			}
			if (null != sqLiteDatabase) {
				// endTransaction commits if setTransactionSuccessful ran and otherwise rolls back;
				// it runs only when a database was obtained, and always before close.
				sqLiteDatabase.endTransaction();
				try {
					sqLiteDatabase.close();
				} catch (Throwable t) {
					Log.e(LOG_TAG, "Fail to close sqLiteDatabase", t);
				}
			}
		}
		// Returns true when the schedule was switched on and false when it was switched off.
		return shouldActivated;
	}

	/**
	 * get next schedule time for this smsSchedule
	 * 
	 * @param uri
	 * @return null if the repeat type is unknown
	 */
	public Long nextScheduleTimeInMilliseconds(Uri uri) {
		// The URI must name an existing row, because the cursor is read right after moveToFirst
		// without checking its result.
		Cursor cursor = context.getContentResolver().query(uri, null, null,
				null, null);
		cursor.moveToFirst();
		Long nextScheduleTimeInMilliseconds = nextScheduleTimeInMilliseconds(cursor);
		// The cursor is closed here, so callers get only the computed value.
		cursor.close();
		return nextScheduleTimeInMilliseconds;
	}

	/**
	 * Computes the next send time in epoch milliseconds from the cursor's current row; it neither
	 * moves nor closes the cursor. For every type except weekly, a start time that is still at or
	 * after now, truncated to the minute, is returned unchanged. Otherwise the next point after
	 * now on the type's interval is found. An unrecognized repeat type returns null.
	 */
	public Long nextScheduleTimeInMilliseconds(Cursor cursor) {
		
		Long nextScheduleTime = null;
		int currentRepeatType = cursor.getInt(cursor
				.getColumnIndexOrThrow("repeat_type"));
		// The current time is captured once for the interval arithmetic; the comparisons below
		// read the clock again.
		long currentTimeInMillis = System.currentTimeMillis();
		long scheduleDateTime = cursor.getLong(cursor
				.getColumnIndexOrThrow("schedule_date_time"));

		// This minute-truncated copy of the start is used for comparisons and field lookups, while
		// scheduleDateTime keeps the raw stored value.
		Calendar scheduleDateTimeCalendar = Calendar.getInstance();
		scheduleDateTimeCalendar.setTimeInMillis(scheduleDateTime);
		scheduleDateTimeCalendar.set(Calendar.MILLISECOND, 00);
		scheduleDateTimeCalendar.set(Calendar.SECOND, 00);

		switch (currentRepeatType) {
		// For a one-time schedule whose start has passed, the raw past start is returned, and
		// callers such as switchActivatedStatus treat that as expired.
		case SmsSchedules.REPEAT_TYPE_NONE: // once
			if (scheduleDateTimeCalendar.getTimeInMillis() >= System
					.currentTimeMillis()) {
				Log.d(LOG_TAG, "schedule date time is after than current time!");
				nextScheduleTime = scheduleDateTimeCalendar.getTimeInMillis();
			} else {
				nextScheduleTime = scheduleDateTime;
			}
			break;
		// Minute, hourly and daily schedules share one path: the interval in seconds goes to
		// nextOccurenceTimeInMillis, and the result is then realigned to the minute, plus the
		// start's minute and hour where the type needs them.
		case SmsSchedules.REPEAT_TYPE_EVERY_MINUTE: // every n minutes
		case SmsSchedules.REPEAT_TYPE_HOURLY: // every n hours
		case SmsSchedules.REPEAT_TYPE_DAILY: // every n days
			Calendar alarmCalendar = Calendar.getInstance();

			if (scheduleDateTimeCalendar.getTimeInMillis() >= System
					.currentTimeMillis()) { // schedule time not reached yet
				nextScheduleTime = scheduleDateTimeCalendar.getTimeInMillis();
			} else { // schedule time passed, find the next occurrence after
						// current time
				Long repeatEvery = cursor.getLong(cursor
						.getColumnIndexOrThrow("repeat_every"));
				// repeat_every is converted to seconds; for example, hourly every 3 becomes 3 *
				// 3600 = 10800.
				if (SmsSchedules.REPEAT_TYPE_EVERY_MINUTE == currentRepeatType) { // MIN
					repeatEvery = repeatEvery * MINUTE_IN_SECONDS; // 60
				} else if (SmsSchedules.REPEAT_TYPE_HOURLY == currentRepeatType) { // HOUR
					repeatEvery = repeatEvery * HOUR_IN_SECONDS; // 60 * 60
				} else if (SmsSchedules.REPEAT_TYPE_DAILY == currentRepeatType) { // DAY
					repeatEvery = repeatEvery * DAY_IN_SECONDS; // 60 * 60 * 24
				}
				// Example: start 10:00:00, now 10:07:30, every 5 minutes (300 s). 450 s have
				// passed, 450 % 300 = 150, so 150 s are added, giving 10:10:00.
				long newNextAlarmTimeLong = nextOccurenceTimeInMillis(
						scheduleDateTime, currentTimeInMillis, repeatEvery,
						SECONDS_IN_MILLISECONDS);
				// Truncating to the minute can land at or before now, which is why each branch
				// below adds one more interval in that case.
				alarmCalendar.setTimeInMillis(newNextAlarmTimeLong);
				alarmCalendar.set(Calendar.MILLISECOND, 00);
				alarmCalendar.set(Calendar.SECOND, 00);

				// Example: every 1 minute at 10:07:30 gives 10:08:30, which truncates to 10:08:00;
				// that is still after now, so nothing is added.
				if (SmsSchedules.REPEAT_TYPE_EVERY_MINUTE == currentRepeatType) { // MIN
					if (alarmCalendar.getTimeInMillis() <= System
							.currentTimeMillis()) {
						alarmCalendar.add(Calendar.MINUTE,
								(int) (repeatEvery / MINUTE_IN_SECONDS));
					}
				} else if (SmsSchedules.REPEAT_TYPE_HOURLY == currentRepeatType) { // HOUR
					// change around minute if necessary
					alarmCalendar.set(Calendar.MINUTE,
							scheduleDateTimeCalendar.get(Calendar.MINUTE));
					// Hourly keeps the start's minute. Example: start 09:20, every 2 hours, now
					// 12:00: 9600 % 7200 = 2400 s, so 4800 s are added, giving 13:20, which is
					// already on minute 20 and after now.
					if (alarmCalendar.getTimeInMillis() <= System
							.currentTimeMillis()) {
						alarmCalendar.add(Calendar.HOUR_OF_DAY,
								(int) (repeatEvery / HOUR_IN_SECONDS));
					}
				} else if (SmsSchedules.REPEAT_TYPE_DAILY == currentRepeatType) { // DAY
					// change around minute&hour if necessary
					alarmCalendar.set(Calendar.MINUTE,
							scheduleDateTimeCalendar.get(Calendar.MINUTE));
					// Daily takes both hour and minute from the start and keeps the date of the
					// computed occurrence; if that moment is not after now, repeatEvery days are
					// added.
					alarmCalendar.set(Calendar.HOUR_OF_DAY,
							scheduleDateTimeCalendar.get(Calendar.HOUR_OF_DAY));
					Log.e(LOG_TAG, alarmCalendar.getTime().toString());
					if (alarmCalendar.getTimeInMillis() <= System
							.currentTimeMillis()) {
						alarmCalendar.add(Calendar.DAY_OF_YEAR,
								(int) (repeatEvery / DAY_IN_SECONDS));
					}
				}

				// The result is minute-aligned in every branch of this shared path.
				nextScheduleTime = alarmCalendar.getTimeInMillis();
			}
			break;
		case SmsSchedules.REPEAT_TYPE_WEEKLY: // specific days of the week
		{
			// For weekly schedules, repeat_every counts weeks.
			Long repeatEvery = cursor.getLong(cursor
					.getColumnIndexOrThrow("repeat_every"));
			// Weeks are whole 7-day blocks counted from the epoch. Their boundaries do not follow
			// Calendar's first day of week. Example: repeatEvery 2 and differenceInWeeks 3 give firstWeek
			// 1 and addWeeks 1, which moves to the next week of the cycle.
			long differenceInWeeks = currentTimeInMillis
					/ WEEK_IN_MILLISECONDS - scheduleDateTime
					/ WEEK_IN_MILLISECONDS;
			long firstWeek = differenceInWeeks % repeatEvery;
			int addWeeks = 0;
			if (firstWeek > 0) {
				addWeeks = repeatEvery.intValue() - (int) firstWeek;
			}
			// The working calendar starts from now, shifted by addWeeks and truncated to the
			// minute; its hour and minute are replaced later with the start's.
			Calendar newScheduleDateTimeCalendar = Calendar.getInstance();
			newScheduleDateTimeCalendar.add(Calendar.WEEK_OF_YEAR,
					addWeeks);
			// keep second and millisecond to 0
			newScheduleDateTimeCalendar.set(Calendar.MILLISECOND, 00);
			newScheduleDateTimeCalendar.set(Calendar.SECOND, 00);

			// check which day is selected
			// NOTE: Calendar.SUNDAY is the first day of a week
			int currentDay = Calendar.getInstance().get(
					Calendar.DAY_OF_WEEK);
			// #sunday
			boolean sunday = (1 == cursor
					.getInt(cursor
							.getColumnIndexOrThrow("repeat_on_sunday")));
			// #monday
			boolean monday = (1 == cursor
					.getInt(cursor
							.getColumnIndexOrThrow("repeat_on_monday")));
			// #tuesday
			boolean tuesday = (1 == cursor
					.getInt(cursor
							.getColumnIndexOrThrow("repeat_on_tuesday")));
			// #wednesday
			boolean wednesday = (1 == cursor
					.getInt(cursor
							.getColumnIndexOrThrow("repeat_on_wednesday")));
			// #thursday
			boolean thursday = (1 == cursor
					.getInt(cursor
							.getColumnIndexOrThrow("repeat_on_thursday")));
			// #friday
			boolean friday = (1 == cursor
					.getInt(cursor
							.getColumnIndexOrThrow("repeat_on_friday")));
			// #saturday
			boolean saturday = (1 == cursor
					.getInt(cursor
							.getColumnIndexOrThrow("repeat_on_saturday")));

			// if no day is selected, default should be schedule start day
			if (!sunday && !monday && !tuesday && !wednesday && !thursday
					&& !friday && !saturday) {
				// When no weekday flag is set, the start's weekday becomes the only selected day,
				// so at least one day is selected from here on.
				switch (scheduleDateTimeCalendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					sunday = true;
					break;
				case Calendar.MONDAY:
					monday = true;
					break;
				case Calendar.TUESDAY:
					tuesday = true;
					break;
				case Calendar.WEDNESDAY:
					wednesday = true;
					break;
				case Calendar.THURSDAY:
					thursday = true;
					break;
				case Calendar.FRIDAY:
					friday = true;
					break;
				case Calendar.SATURDAY:
					saturday = true;
					break;

				default:
					break;
				}
			}

			// Index 0 is Sunday through index 6 Saturday, so a day's index is its Calendar
			// DAY_OF_WEEK minus 1, with Calendar.SUNDAY being 1.
			boolean[] selectedDays = new boolean[7];
			selectedDays[0] = sunday;
			selectedDays[1] = monday;
			selectedDays[2] = tuesday;
			selectedDays[3] = wednesday;
			selectedDays[4] = thursday;
			selectedDays[5] = friday;
			selectedDays[6] = saturday;
			// dayMinimum and dayMaximum hold the DAY_OF_WEEK values of the first and last selected
			// days; for Monday, Wednesday and Friday they are 2 and 6.
			int dayMinimum = 0;
			int i;
			for (i = 0; i < selectedDays.length; i++) {
				if (selectedDays[i]) {
					dayMinimum = i + 1;
					break;
				}
			}

			// check which is maximum
			int dayMaximum = 0;
			for (i = selectedDays.length - 1; i >= 0; i--) {
				if (selectedDays[i]) {
					dayMaximum = i + 1;
					break;
				}
			}
			// If the start is still ahead, the result is the start itself or the first selected
			// day after it, at the start's time of day.
			if (scheduleDateTimeCalendar.getTimeInMillis() >= System
					.currentTimeMillis()) {
				// directly get service start time
				int startDay = scheduleDateTimeCalendar
						.get(Calendar.DAY_OF_WEEK);
				if (selectedDays[startDay - 1]) { // start day is selected,
					// use this day
					nextScheduleTime = scheduleDateTimeCalendar
							.getTimeInMillis();
				} else { // start day is not selected
					// Example: start Tuesday (3) with Monday, Wednesday and Friday selected
					// (maximum 6). The scan starts at index 3, which is Wednesday, so 3 + 1 - 3 =
					// 1 day is added.
					if (startDay < dayMaximum) { // check day which is after
						// start day
						i = startDay;
						while (!selectedDays[i]) {
							i++;
						}
						scheduleDateTimeCalendar.add(Calendar.DATE,
								i + 1 - startDay);
					} else { // first selected day after the repeat interval
						// Example: start Saturday (7) with Monday (minimum 2) selected, every 1
						// week. 2 - 7 = -5 days, then +7 days, gives the Monday two days after the
						// start.
						scheduleDateTimeCalendar.add(Calendar.DATE,
								dayMinimum - startDay);
						scheduleDateTimeCalendar
								.add(Calendar.DATE, repeatEvery.intValue() * 7);
					}
					nextScheduleTime = scheduleDateTimeCalendar
							.getTimeInMillis();
				}
			} else {
				if (dayMinimum == 0 && dayMaximum == 0) { // No day is
					// selected
					Long oldNextScheduleDateTime;
					if (cursor.isNull(cursor
							.getColumnIndexOrThrow("next_schedule_date_time"))) {
						oldNextScheduleDateTime = cursor.getLong(cursor
								.getColumnIndexOrThrow("schedule_date_time"));
					} else {
						oldNextScheduleDateTime = cursor
								.getLong(cursor
										.getColumnIndexOrThrow("next_schedule_date_time"));
					}

				} else {
					// Finds the first selected day at or after today by scanning 7 entries from
					// today's index modulo 7; differenceDays is negative when the hit wraps to an
					// earlier weekday. Example: today Thursday (5) with Monday and Tuesday
					// selected: the first hit is index 1, so differenceDays = 1 + 1 - 5 = -3.
					int differenceDays = 0;
					int longCurrentDay = currentDay
							+ selectedDays.length;
					for (i = currentDay - 1; i < longCurrentDay; i++) {
						if (selectedDays[i % 7]) {
							differenceDays = i % 7 + 1 - currentDay;
							break;
						}
					}

					// a selected day earlier in the week moves to the next
					// repeat interval, unless addWeeks has already moved there
					newScheduleDateTimeCalendar
							.add(Calendar.DAY_OF_YEAR,
									differenceDays < 0 && addWeeks == 0 ? 7 * repeatEvery
											.intValue() + differenceDays
											: differenceDays);

					// Hour and minute come from the start, and the date comes from the weekday
					// arithmetic. Continuing the Thursday example with every 1 week and addWeeks
					// 0, 7 - 3 = 4 days lands on next Monday.
					newScheduleDateTimeCalendar.set(Calendar.MINUTE,
							scheduleDateTimeCalendar.get(Calendar.MINUTE));
					newScheduleDateTimeCalendar
							.set(Calendar.HOUR_OF_DAY,
									scheduleDateTimeCalendar
											.get(Calendar.HOUR_OF_DAY));

					// If the chosen day's time has already passed, the schedule moves on. From the
					// last selected weekday or later, it jumps to the first selected day
					// repeatEvery weeks on; for example, Friday (6) with Monday and Friday every 2
					// weeks adds 14 + 2 - 6 = 10 days. Otherwise it moves to the next selected day
					// in the same week.
					if (newScheduleDateTimeCalendar.getTimeInMillis() <= System
							.currentTimeMillis() && differenceDays >= 0) {
						if (newScheduleDateTimeCalendar
								.get(Calendar.DAY_OF_WEEK) >= dayMaximum) {

							newScheduleDateTimeCalendar
									.add(Calendar.DATE,
											7
													* repeatEvery.intValue()
													+ dayMinimum
													- newScheduleDateTimeCalendar
															.get(Calendar.DAY_OF_WEEK));
						} else {
							// next selected day later in this week
							int dayOfWeek = 1;
							// The scan starts at index DAY_OF_WEEK, which is tomorrow. For
							// example, Monday (2) with Wednesday selected finds index 3, so 4 - 2
							// = 2 days are added.
							for (i = newScheduleDateTimeCalendar
									.get(Calendar.DAY_OF_WEEK); i < selectedDays.length; i++) {
								if (selectedDays[i]) {
									dayOfWeek = i + 1;
									break;
								}
							}
							newScheduleDateTimeCalendar.add(Calendar.DATE,
									dayOfWeek
											- newScheduleDateTimeCalendar
													.get(Calendar.DAY_OF_WEEK));
						}
					}
				}
				// The result takes its date from the weekday arithmetic and its hour and minute
				// from the start.
				nextScheduleTime = newScheduleDateTimeCalendar
						.getTimeInMillis();
			}
			break;
		}
		case SmsSchedules.REPEAT_TYPE_MONTHLY: // specific day of the month
			// check start time first
			if (scheduleDateTimeCalendar.getTimeInMillis() >= System
					.currentTimeMillis()) { // not expired
				nextScheduleTime = scheduleDateTimeCalendar.getTimeInMillis();
			} else { // expired
				// service will be restart on some day on certain month
				Long repeatEvery = cursor.getLong(cursor
						.getColumnIndexOrThrow("repeat_every"));

				// get constant time of schedule time as service start date
				int scheduleYear = scheduleDateTimeCalendar.get(Calendar.YEAR);
				int scheduleMonth = scheduleDateTimeCalendar
						.get(Calendar.MONTH);
				int scheduleDay = scheduleDateTimeCalendar
						.get(Calendar.DATE);
				int scheduleHour = scheduleDateTimeCalendar
						.get(Calendar.HOUR_OF_DAY);
				int scheduleMinute = scheduleDateTimeCalendar
						.get(Calendar.MINUTE);

				Calendar currentCalendar = Calendar.getInstance();
				int currentYear = currentCalendar.get(Calendar.YEAR);
				int currentMonth = currentCalendar.get(Calendar.MONTH);

				// Month count between schedule and now. It is never negative here because the
				// schedule time has passed. Example: schedule in January, now April, repeatEvery
				// 2. differenceMonths is 3, firstMonth is 1 and addMonth is 1, so the candidate
				// month is May.
				int differenceMonths = (currentYear * 12 + currentMonth)
						- (scheduleYear * 12 + scheduleMonth);
				int firstMonth = differenceMonths % repeatEvery.intValue();
				int addMonth = 0;
				if (firstMonth > 0) {
					addMonth = repeatEvery.intValue() - firstMonth;
				}
				// The calendar is built from now, with the day set to 1 before the month shift so
				// that adding months cannot overflow a short month. It then takes the start's hour
				// and minute.
				Calendar recurrentCalendar = Calendar.getInstance();
				// current time
				recurrentCalendar.set(Calendar.DATE, 1);
				recurrentCalendar.set(Calendar.MILLISECOND, 00);
				recurrentCalendar.set(Calendar.SECOND, 00);
				recurrentCalendar.set(Calendar.HOUR_OF_DAY,
						scheduleHour);
				recurrentCalendar.set(Calendar.MINUTE,
						scheduleMinute);
				recurrentCalendar.add(Calendar.MONTH, addMonth);
				// The start's day is clamped to the target month's length: a schedule on the 31st
				// fires on the 30th in April and on the 28th or 29th in February.
				if (scheduleDay > recurrentCalendar
						.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					recurrentCalendar.set(
							Calendar.DATE,
							recurrentCalendar
									.getActualMaximum(Calendar.DAY_OF_MONTH));
				} else {
					recurrentCalendar.set(Calendar.DATE, scheduleDay);
				}
				// If the candidate is at or before now, for example in the current month with the
				// day already past, it moves a full repeatEvery months on, again from day 1 and
				// clamped.
				if (recurrentCalendar.getTimeInMillis() <= System
						.currentTimeMillis()) {
					// recurrentCalendar now has old date time
					recurrentCalendar.set(Calendar.DATE, 1);
					recurrentCalendar.add(Calendar.MONTH,
							repeatEvery.intValue());
					if (scheduleDay > recurrentCalendar
							.getActualMaximum(Calendar.DAY_OF_MONTH)) {
						recurrentCalendar.set(
								Calendar.DATE,
								recurrentCalendar
										.getActualMaximum(Calendar.DAY_OF_MONTH));
					} else {
						recurrentCalendar.set(Calendar.DATE, scheduleDay);
					}
				}
				nextScheduleTime = recurrentCalendar.getTimeInMillis();
			}
			break;
		case SmsSchedules.REPEAT_TYPE_YEARLY: // every n years
			// check start time first
			if (scheduleDateTimeCalendar.getTimeInMillis() >= System
					.currentTimeMillis()) {
				nextScheduleTime = scheduleDateTimeCalendar.getTimeInMillis();
			} else {
				// service will be restart on some day on certain year
				Long repeatEvery = cursor.getLong(cursor
						.getColumnIndexOrThrow("repeat_every"));

				// get constant time of schedule time as service start date
				int scheduleYear = scheduleDateTimeCalendar.get(Calendar.YEAR);
				// month is zero-based
				int scheduleMonth = scheduleDateTimeCalendar
						.get(Calendar.MONTH);
				int scheduleDay = scheduleDateTimeCalendar
						.get(Calendar.DATE);
				int scheduleHour = scheduleDateTimeCalendar
						.get(Calendar.HOUR_OF_DAY);
				int scheduleMinute = scheduleDateTimeCalendar
						.get(Calendar.MINUTE);

				Calendar currentCalendar = Calendar.getInstance();
				int currentYear = currentCalendar.get(Calendar.YEAR);
				int differenceYears = (currentYear - scheduleYear);
				// Example: start year Y, now Y + 5, every 2 years: differenceYears is 5, firstYear
				// is 1 and addYear is 1, so the candidate year is Y + 6.
				int firstYear = differenceYears % repeatEvery.intValue();
				int addYear = 0;
				if (firstYear > 0) {
					addYear = repeatEvery.intValue() - firstYear;
				}
				Calendar recurrentCalendar = Calendar.getInstance();
				// current time
				recurrentCalendar.set(Calendar.DATE, 1);
				recurrentCalendar.set(Calendar.MILLISECOND, 00);
				recurrentCalendar.set(Calendar.SECOND, 00);
				recurrentCalendar.set(Calendar.HOUR_OF_DAY,
						scheduleHour);
				recurrentCalendar.set(Calendar.MINUTE,
						scheduleMinute);
				// The day was set to 1 before the month, so a current date of the 31st cannot roll
				// past a shorter start month.
				recurrentCalendar.set(Calendar.MONTH, scheduleMonth);
				recurrentCalendar.add(Calendar.YEAR, addYear);
				// Clamping handles a February 29 start: in a year that is not a leap year, the
				// schedule fires on February 28.
				if (scheduleDay > recurrentCalendar
						.getActualMaximum(Calendar.DAY_OF_MONTH)) {
					recurrentCalendar.set(
							Calendar.DATE,
							recurrentCalendar
									.getActualMaximum(Calendar.DAY_OF_MONTH));
				} else {
					recurrentCalendar.set(Calendar.DATE, scheduleDay);
				}
				// If this year's occurrence is at or before now, the year advances by repeatEvery
				// and the start's day is clamped again.
				if (recurrentCalendar.getTimeInMillis() <= System
						.currentTimeMillis()) {
					recurrentCalendar.set(Calendar.DATE, 1);
					recurrentCalendar.add(Calendar.YEAR,
							repeatEvery.intValue());
					if (scheduleDay > recurrentCalendar
							.getActualMaximum(Calendar.DAY_OF_MONTH)) {
						recurrentCalendar.set(
								Calendar.DATE,
								recurrentCalendar
										.getActualMaximum(Calendar.DAY_OF_MONTH));
					} else {
						recurrentCalendar.set(Calendar.DATE, scheduleDay);
					}
				}
				nextScheduleTime = recurrentCalendar.getTimeInMillis();
			}
			break;
		// Any other repeat type leaves the result null.
		default:
			break;
		}

		return nextScheduleTime;
	}

	/**
	 * get valid sending records count of this sms schedule
	 * 
	 * @param smsScheduleId
	 * @return
	 */
	public int getSendingCount(long smsScheduleId) {
		SQLiteDatabase sqLiteDatabase = null;
		Cursor recipientsCountCursor = null;
		int result = 0;
		try {
			// Opens its own readable database and closes it in finally; the aggregate always
			// yields one row, so 0 comes back when there are no valid records.
			sqLiteDatabase = phoneUtilitySQLiteOpenHelper
					.getReadableDatabase();

			// get valid sending records count for specific sms schedule
			recipientsCountCursor = sqLiteDatabase
					.rawQuery(
							"SELECT count(_id) FROM SMS_Schedule_Sending_Records WHERE reference_sms_schedule_id = ?  AND is_valid = ?",
							new String[] { String.valueOf(smsScheduleId),
									String.valueOf(1) });
			// Only records with is_valid 1 are counted; insertOrUpdate and switchActivatedStatus
			// set earlier records to 0.
			recipientsCountCursor.moveToFirst();
			result = recipientsCountCursor.getInt(0);
		} finally {
			if (null != recipientsCountCursor) {
				try {
					recipientsCountCursor.close();
				} catch (Throwable t) {
					Log.e(LOG_TAG, "Fail to close recipientsCount", t);
				}
			}
			if (null != sqLiteDatabase) {
				try {
					sqLiteDatabase.close();
				} catch (Throwable t) {
					Log.e(LOG_TAG, "Fail to close sqLiteDatabase", t);
				}
			}
		}
		return result;
	}

	/**
	 * get next occurrence time by input for repeat every times
	 * 
	 * 
	 * @param startTimeInMillis
	 * @param currentTimeInMillis
	 * @param times
	 *            , repeat every times
	 * @param offset
	 *            , what time unit, millisecond or second etc
	 * @return next occurrence time in milliseconds
	 */
	private long nextOccurenceTimeInMillis(long startTimeInMillis,
			long currentTimeInMillis, long times, long offset) {
		// base on input offset to get difference times between two input time
		long differenceTimes = (currentTimeInMillis / offset - startTimeInMillis
				/ offset) % times;
		// Both times are reduced to whole offset units before the modulo, and times must be
		// non-zero or the modulo throws ArithmeticException. The remainder measures how far into
		// the current interval now is, so times minus the remainder units are still left. Example:
		// start 0 s, now 450 s, times 300, offset 1000: 450 % 300 = 150, so the result is now +
		// 150000 ms. When the remainder is 0, a full interval is added, so for positive times the
		// result is always after now.
		long firstTimeOffset = times - differenceTimes;
		return firstTimeOffset * offset + currentTimeInMillis;
	}

	/**
	 * generate sql's ? placeholder
	 * 
	 * @param size
	 * @return
	 */
	private String generatePlaceHolder(int size) {
		// At least one placeholder is required; for example, a size of 3 gives ?,?,? for an IN
		// list.
		if (size < 1) {
			throw new RuntimeException("Do not need any placeholders.");
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("?");
			for (int i = 1; i < size; i++) {
				stringBuilder.append(",?");
			}
			return stringBuilder.toString();
		}
	}
}
