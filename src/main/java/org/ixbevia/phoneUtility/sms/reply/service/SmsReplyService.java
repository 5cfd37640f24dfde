/*
 * Stores and changes auto-reply rules, each an SmsReply row with four kinds of child rows:
 * response numbers, reply-to-specific numbers, no-reply numbers and reply-times modes.
 * insertOrUpdate turns a whole SmsReply object graph into one list of ContentProviderOperation
 * steps. The parent comes first, and for each child list a delete of stale rows comes before that
 * list's inserts and updates. read rebuilds the graph with one query for the parent and one per
 * child list, and copy chains read and insertOrUpdate after clearing every id.
 * switchSmsReplyActivateStatus validates a rule and flips it on or off. turnOffSmsReply switches a
 * rule off once its time window has ended. After a change, the app widgets bound to the reply are
 * redrawn and a scheduling or notification intent service is started.
 */
package org.ixbevia.phoneUtility.sms.reply.service;

import android.appwidget.AppWidgetManager;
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
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyNotificationIntentService;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyScheduleNotifyNotificationInentService;
import org.ixbevia.phoneUtility.sms.reply.appwidget.SmsReplyAppWidgetProvider;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumber;
import org.ixbevia.phoneUtility.sms.reply.database.dataModel.NoneReplyNumberFromContact;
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
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoPhoneMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoReplyMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoSmsMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeExpiredException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeInvalidException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.SmsReplyNotExistException;
import org.ixbevia.phoneUtility.sms.reply.util.DateTimeUtil;

/**
 * Reads and writes SMS replies and their child rows through the provider with authority
 * "org.ixbevia.phoneUtility.smsReply.provider". turnOffSmsReply is the exception and opens the
 * database directly.
 */
public class SmsReplyService
{
	/**
	 * Boolean flags are stored as the integers 1 and 0. The read methods treat only a stored 1 as
	 * true, so any other number in a flag column reads back as false. FALSE_VALUE below is the
	 * matching 0.
	 */
	private final static Integer TRUE_VALUE = Integer.valueOf(1);
	private final static Integer FALSE_VALUE = Integer.valueOf(0);
	
	private final static String LOG_TAG = SmsReplyService.class.getName();
	
	/**
	 * Every method goes through this Context for the content resolver, localized strings, the
	 * widget manager and startService. It is set once in the constructor and never replaced, so
	 * the service needs a Context that stays usable for as long as the instance is used.
	 */
	private Context context = null;
	
	public SmsReplyService(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Saves a reply and all its child lists with one applyBatch call and returns the reply's
	 * content URI. A null id means insert, and any other id means update of that row. The order of
	 * the operations matters for two reasons. New child rows refer back to the parent insert by
	 * its batch index. Each list's delete of stale rows must come before that list's inserts, or
	 * the delete would remove the rows just added. On update, the bound widgets are redrawn and
	 * the reply is rescheduled afterwards.
	 */
	public Uri insertOrUpdate(SmsReply smsReply) throws RemoteException, OperationApplicationException
	{
		if (smsReply == null)
		{
			throw new IllegalArgumentException("smsReply is null!");
		}
		
		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
		
		boolean isInsert = true;
		
		// The id alone picks the mode. An object that carries an id is written as an update, and
		// nothing checks first that such a row exists.
		if(smsReply.getId() != null)
		{
			isInsert = false;
		}
		
		// This is the batch index of the parent operation. It is read for the child
		// back-references and again when the result is picked after applyBatch. The parent
		// operation is always added first, so the index is 0 in both modes.
		int insertSmsReplyIndex = 0;
		
		//Insert or Update SmsReply
		{
			ContentValues smsReplyContentValues = new ContentValues();
			smsReplyContentValues.put("title", smsReply.getTitle());
			// A null Boolean is stored as 0, the same as false. The use_different_message and
			// is_activated flags below follow the same rule.
			smsReplyContentValues.put("should_response_from_phone", smsReply.getShouldResponseToMissedCall() != null && smsReply.getShouldResponseToMissedCall().booleanValue() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("should_response_from_sms", smsReply.getShouldResponseToSms() != null && smsReply.getShouldResponseToSms().booleanValue() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("use_different_message", smsReply.getMissedCallAndSmsUsedDifferentMessages() != null && smsReply.getMissedCallAndSmsUsedDifferentMessages().booleanValue() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("phone_message", smsReply.getPhoneMessage());
			// A null SMS message is saved as an empty string, while a null phone message is passed
			// in as it is.
			smsReplyContentValues.put("sms_message", smsReply.getSmsMessage() == null ? "" : smsReply.getSmsMessage());
			smsReplyContentValues.put("is_activated", smsReply.getIsActivated() != null && smsReply.getIsActivated() ? TRUE_VALUE : FALSE_VALUE);
			// When the object has no activation time, the current time is stored, so a saved row
			// always has one. Reply mode likewise falls back to REPLY_MODE_VALUE_REPLY_DIRECTLY.
			smsReplyContentValues.put("activation_date_time", smsReply.getActivationDateTime() == null ? new Date().getTime() : smsReply.getActivationDateTime().getTime());
			smsReplyContentValues.put("reply_mode", smsReply.getReplyMode() == null ? SmsReply.REPLY_MODE_VALUE_REPLY_DIRECTLY : smsReply.getReplyMode());
			if(isInsert)
			{
				// The creation time is written only on insert, so an update never overwrites the
				// stored creation time.
				smsReplyContentValues.put("createion_dateTime", smsReply.getCreationDateTime() == null ? System.currentTimeMillis() : smsReply.getCreationDateTime().getTime());
			}
			// The modification time takes the object's value when it has one and the current time
			// otherwise. On update, a Date kept from an earlier read is written back unchanged.
			smsReplyContentValues.put("modification_dateTime", smsReply.getModificationDateTime() == null ? System.currentTimeMillis() : smsReply.getModificationDateTime().getTime());

			smsReplyContentValues.put("enable_avoid_excessive_reply", smsReply.isEnableAvoidExcessiveReply() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("enable_not_response_for_read_message", smsReply.isEnableNotResponseToReadMessage() ? TRUE_VALUE : FALSE_VALUE);
			// The delay and expiry columns are written as SQL NULL instead of being left out. That
			// way, clearing a value on an update really erases the old stored value.
			if(smsReply.getDelayTimeForNotResponseToReadMessage() == null)
			{
				smsReplyContentValues.putNull("delay_time_for_not_response_for_read_message");
			}
			else
			{
				smsReplyContentValues.put("delay_time_for_not_response_for_read_message", smsReply.getDelayTimeForNotResponseToReadMessage());
			}
			
			smsReplyContentValues.put("enable_not_response_to_response_call", smsReply.isEnableNotResponseToRespondedMissedCall() ? TRUE_VALUE : FALSE_VALUE);
			if(smsReply.getDelayTimeForNotResponseToRespondedMissedCall() == null)
			{
				smsReplyContentValues.putNull("delay_time_for_not_response_to_response_call");
			}
			else
			{
				smsReplyContentValues.put("delay_time_for_not_response_to_response_call", smsReply.getDelayTimeForNotResponseToRespondedMissedCall());
			}
			smsReplyContentValues.put("notify_after_sendind_message", smsReply.isNotifyAfterSendingMessage() ? TRUE_VALUE : FALSE_VALUE);

			smsReplyContentValues.put("reply_date_time_mode_type", smsReply.getReplyDateTimeModeType());
			if(smsReply.getExpiredAfterMilliSeconds() == null)
			{
				smsReplyContentValues.putNull("reply_date_time_mode_expired_after_milliseconds");
			}
			else
			{
				smsReplyContentValues.put("reply_date_time_mode_expired_after_milliseconds", smsReply.getExpiredAfterMilliSeconds());
			}
			

			smsReplyContentValues.put("enable_ringer_mode_silent", smsReply.isEnableRingerModeSilent() ? TRUE_VALUE : FALSE_VALUE);
			
			// The period bounds default to the current time when unset and are cut down to whole
			// minutes. For example, 09:30:45.123 is stored as 09:30:00.000.
			Calendar periodBeginCalendar = Calendar.getInstance(); 
			if(smsReply.getPeriodStartDateTime() != null)
			{
				periodBeginCalendar.setTime(smsReply.getPeriodStartDateTime());
			}
			periodBeginCalendar.set(Calendar.MILLISECOND, 0);
			periodBeginCalendar.set(Calendar.SECOND, 0);
			
			Calendar periodEndCalendar = Calendar.getInstance();
			if(smsReply.getPeriodEndDateTime() != null)
			{
				periodEndCalendar.setTime(smsReply.getPeriodEndDateTime());
			}
			periodEndCalendar.set(Calendar.MILLISECOND, 0);
			periodEndCalendar.set(Calendar.SECOND, 0);
			smsReplyContentValues.put("reply_date_time_mode_start_date_time", periodBeginCalendar.getTimeInMillis());
			smsReplyContentValues.put("reply_date_time_mode_end_date_time", periodEndCalendar.getTimeInMillis());
			
			// The repeat bounds also default to now and lose their milliseconds. Only the end time
			// has its seconds set to zero here, so a start time of 08:15:30 keeps its 30 seconds.
			Calendar repeatBeginCalendar = Calendar.getInstance(); 
			if(smsReply.getRepeatStartTime() != null)
			{
				repeatBeginCalendar.setTime(smsReply.getRepeatStartTime());
			}
			repeatBeginCalendar.set(Calendar.MILLISECOND, 0);
			
			Calendar repeatEndCalendar = Calendar.getInstance();
			if(smsReply.getRepeatEndTime() != null)
			{
				repeatEndCalendar.setTime(smsReply.getRepeatEndTime());
			}
			repeatEndCalendar.set(Calendar.MILLISECOND, 0);
			repeatEndCalendar.set(Calendar.SECOND, 0);
			
			smsReplyContentValues.put("reply_date_time_mode_repeat_start_time", repeatBeginCalendar.getTimeInMillis());
			smsReplyContentValues.put("reply_date_time_mode_repeat_end_time", repeatEndCalendar.getTimeInMillis());

			// There is one 1-or-0 flag per weekday. turnOffSmsReply treats a repeat row with all
			// seven flags at 0 as ending at its stored repeat end time.
			smsReplyContentValues.put("reply_date_time_mode_is_sunday_enable", smsReply.isSundayEnable() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("reply_date_time_mode_is_monday_enable", smsReply.isMondayEnable() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("reply_date_time_mode_is_tuesday_enable", smsReply.isTuesdayEnable() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("reply_date_time_mode_iswednesday_enable", smsReply.isWednesdayEnable() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("reply_date_time_mode_is_thursday_enable", smsReply.isThursdayEnable() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("reply_date_time_mode_is_friday_enable", smsReply.isFridayEnable() ? TRUE_VALUE : FALSE_VALUE);
			smsReplyContentValues.put("reply_date_time_mode_is_saturday_enable", smsReply.isSaturdayEnable() ? TRUE_VALUE : FALSE_VALUE);
			
			if(isInsert)
			{
				// The index is recorded just before the add, so it points at the parent insert.
				// Later child inserts take the generated id through a back-reference to this
				// index.
				insertSmsReplyIndex = contentProviderOperations.size();
				contentProviderOperations.add(ContentProviderOperation.newInsert(SmsReplyContract.SmsReplies.CONTENT_URI).withValues(smsReplyContentValues).build());
			}
			else
			{
				// On update, the parent is matched by _id. The result of an update carries a row
				// count and no URI, which decides how the return value is built after the batch.
				contentProviderOperations.add(ContentProviderOperation.newUpdate(SmsReplyContract.SmsReplies.CONTENT_URI).withSelection("_id = ? ", new String[]{smsReply.getId().toString()}).withValues(smsReplyContentValues).build());
			}
		}
		
		//Delete old values which is not used.
		{
			if(!isInsert)
			{
				// Every activation record of an existing reply is set inactive. No new active
				// record is inserted here; switchSmsReplyActivateStatus does that when the reply
				// is turned on.
				ContentValues updateActivationRecord = new ContentValues();
				updateActivationRecord.put("isActivated", FALSE_VALUE);
				contentProviderOperations.add(
						ContentProviderOperation.newUpdate(SmsReplyContract.ActivationRecords.CONTENT_URI)
						.withSelection("r_smsReplyId = ? ",
								new String[]
										{ smsReply.getId().toString() })
						.withValues(updateActivationRecord)
						.build());
			}
			
			if(isInsert)
			{
				//Do not need.
			}
			else
			{
				// On update, a null or empty response-number list deletes all of this reply's
				// response-number rows.
				if (smsReply.getResponseNumberFroms() == null || smsReply.getResponseNumberFroms().size() == 0)
				{
					contentProviderOperations
							.add(ContentProviderOperation.newDelete(SmsReplyContract.ResponseNumberFrom.CONTENT_URI)
									.withSelection("r_smsReplyId = ? ", new String[]
								{ smsReply.getId().toString() }).build());
				}
				else
				{
					// Only ids other than null and 0 are collected. Those rows survive the delete
					// and are updated below; every other stored row of this reply is removed.
					// Example for reply 7 with stored rows 10, 11 and 12, and incoming ids 10 and
					// 12 plus one new item: the selection is r_smsReplyId = ? AND _id NOT IN (?,?)
					// with the arguments 7, 10 and 12, so row 11 is deleted.
					List<String> responseNumberFromIds = new ArrayList<String>();
					for (ResponseNumberFrom responseNumberFrom : smsReply.getResponseNumberFroms())
					{
						if(responseNumberFrom.getId() == null || responseNumberFrom.getId() == 0)
						{
							//New Data
						}
						else
						{
							responseNumberFromIds.add(responseNumberFrom.getId().toString());
						}
					}
					
					// If every incoming item is new, none of the stored rows are kept, so the
					// plain delete of all rows for this reply is used. generatePlaceHolder would
					// also reject a count of 0.
					if(responseNumberFromIds.size() > 0)
					{
					
						List<String> whereArgs = new ArrayList<String>();
						whereArgs.add(smsReply.getId().toString());
						whereArgs.addAll(responseNumberFromIds);
						contentProviderOperations.add(ContentProviderOperation.newDelete(SmsReplyContract.ResponseNumberFrom.CONTENT_URI).
								withSelection("r_smsReplyId = ?  AND _id NOT IN (" + generatePlaceHolder(responseNumberFromIds.size())
										+ ")",
										whereArgs.toArray(new String[whereArgs.size()])).build());
					}
					else
					{
						contentProviderOperations
						.add(ContentProviderOperation.newDelete(SmsReplyContract.ResponseNumberFrom.CONTENT_URI)
								.withSelection("r_smsReplyId = ? ", new String[]
							{ smsReply.getId().toString() }).build());
					}
				}
			}
		}
		
		//Insert or update new values.
		{
			// Each incoming response-number item becomes one insert or update. These operations
			// follow the delete above in the batch, so new rows are never matched by its NOT IN
			// selection.
			if(smsReply.getResponseNumberFroms() != null)
			{
				for (ResponseNumberFrom responseNumberFrom : smsReply.getResponseNumberFroms())
				{
					ContentValues responseNumberFromContentValues = new ContentValues();
					// The type column is always written, and the subclass decides which other
					// columns are filled. A subclass with no branch below, such as
					// ResponseNumberFromAllNumbersNotInMyContacts, stores only its type, just like
					// the two all-numbers types.
					responseNumberFromContentValues.put("response_number_from_type",
							responseNumberFrom.getType());
					
					if (responseNumberFrom instanceof ResponseNumberFromAllNumbers
							|| responseNumberFrom instanceof ResponseNumberFromAllNumbersInMyContacts)
					{
						//Do not use any column
					}
					else if (responseNumberFrom instanceof ResponseNumberFromChooseFromMyContacts)
					{
						ResponseNumberFromChooseFromMyContacts responseNumberFromContact = (ResponseNumberFromChooseFromMyContacts) responseNumberFrom;
						// A null name is written as SQL NULL, so an update clears a name stored
						// earlier. The phone number is put in as given.
						if (responseNumberFromContact.getName() == null)
						{
							responseNumberFromContentValues.putNull("name");
						}
						else
						{
							responseNumberFromContentValues.put("name", responseNumberFromContact.getName());
						}

						responseNumberFromContentValues.put("phoneNumber", responseNumberFromContact
								.getPhoneNumber());
					}
					else if (responseNumberFrom instanceof ResponseNumberFromUserInput)
					{
						ResponseNumberFromUserInput responseNumberFromUserInput = (ResponseNumberFromUserInput) responseNumberFrom;
						if (responseNumberFromUserInput.getName() == null)
						{
							responseNumberFromContentValues.putNull("name");
						}
						else
						{
							responseNumberFromContentValues.put("name", responseNumberFromUserInput.getName());
						}
						responseNumberFromContentValues.put("phoneNumber", responseNumberFromUserInput
								.getPhoneNumber());
					}
					else if (responseNumberFrom instanceof ResponseNumberFromMatchSmsWithKeyword)
					{
						// Keyword items store sms_keyword alongside their type and nothing else.
						responseNumberFromContentValues.put("sms_keyword", ((ResponseNumberFromMatchSmsWithKeyword)responseNumberFrom).getKeyword());
					}
					else if (responseNumberFrom instanceof ResponseNumberFromNumbersFromContactGroup)
					{
						// Contact-group items store name, group name and phone number. The name
						// and the group name become NULL when absent.
						ResponseNumberFromNumbersFromContactGroup responseNumberFromNumbersFromContactGroup = (ResponseNumberFromNumbersFromContactGroup) responseNumberFrom;
						if (responseNumberFromNumbersFromContactGroup.getName() == null)
						{
							responseNumberFromContentValues.putNull("name");
						}
						else
						{
							responseNumberFromContentValues.put("name", responseNumberFromNumbersFromContactGroup.getName());
						}
						if (responseNumberFromNumbersFromContactGroup.getGroupName() == null)
						{
							responseNumberFromContentValues.putNull("group_name");
						}
						else
						{
							responseNumberFromContentValues.put("group_name", responseNumberFromNumbersFromContactGroup.getGroupName());
						}
						responseNumberFromContentValues.put("phoneNumber", responseNumberFromNumbersFromContactGroup
								.getPhoneNumber());
					}
					
					ContentProviderOperation.Builder builder = null;
					// Only a null id leads to an insert, and its creation time defaults to now.
					// Any other id, including 0, is written as an update by _id.
					if(responseNumberFrom.getId() == null)
					{
						responseNumberFromContentValues.put("creationDateTime",
								responseNumberFrom.getCreationDateTime() == null ? System.currentTimeMillis() : responseNumberFrom.getCreationDateTime().getTime());

						builder = ContentProviderOperation.newInsert(SmsReplyContract.ResponseNumberFrom.CONTENT_URI);
						
						builder.withValues(responseNumberFromContentValues);
						// For a new parent, the child's r_smsReplyId is taken at apply time from
						// the parent insert's result URI. For an existing parent, the known id is
						// put in directly.
						if(isInsert)
						{
							builder.withValueBackReference("r_smsReplyId", insertSmsReplyIndex);
						}
						else
						{
							builder.withValue("r_smsReplyId", smsReply.getId());
						}
					}
					else
					{
						// An existing child is updated by its own _id. The update sets neither
						// r_smsReplyId nor creationDateTime, so the row keeps its parent and its
						// creation time.
						builder = ContentProviderOperation.newUpdate(SmsReplyContract.ResponseNumberFrom.CONTENT_URI)
								.withSelection("_id = ? ", new String[]{ responseNumberFrom.getId().toString() })
								.withValues(responseNumberFromContentValues);
					}
					
					contentProviderOperations.add(builder.build());
				}
			}
			
			if(!isInsert)
			{
				// This is the same stale-row removal as for response numbers, applied to
				// reply-to-specific-number rows. A null or empty list deletes them all; otherwise
				// only the rows whose ids are missing from the list are deleted.
				if (smsReply.getReplyToSpecificNumbers() == null || smsReply.getReplyToSpecificNumbers().size() == 0)
				{
					contentProviderOperations.add(ContentProviderOperation.newDelete(SmsReplyContract.ReplyToSpecificNumbers.CONTENT_URI)
							.withSelection("r_smsReplyId = ? ", new String[]
						{ smsReply.getId().toString() }).build());
				}
				else
				{
					List<String> replyToSpecificNumberIds = new ArrayList<String>();
					for (ReplyToSpecificNumber replyToSpecificNumber : smsReply.getReplyToSpecificNumbers())
					{
						if(replyToSpecificNumber.getId() == null || replyToSpecificNumber.getId() == 0)
						{
							//New Data
						}
						else
						{
							replyToSpecificNumberIds.add(replyToSpecificNumber.getId().toString());
						}
					}
					
					if(replyToSpecificNumberIds.size() > 0)
					{
						List<String> whereArgs = new ArrayList<String>();
						whereArgs.add(smsReply.getId().toString());
						whereArgs.addAll(replyToSpecificNumberIds);
						contentProviderOperations.add(ContentProviderOperation.newDelete(SmsReplyContract.ReplyToSpecificNumbers.CONTENT_URI).
								withSelection("r_smsReplyId = ?  AND _id NOT IN (" + generatePlaceHolder(replyToSpecificNumberIds.size())
										+ ")",
										whereArgs.toArray(new String[whereArgs.size()])).build());
					}
					else
					{
						contentProviderOperations.add(ContentProviderOperation.newDelete(SmsReplyContract.ReplyToSpecificNumbers.CONTENT_URI).
								withSelection("r_smsReplyId = ? ", new String[]
								{ smsReply.getId().toString() }).build());
					}
				}
			}
		}
		
		// Reply-to-specific-number items are written after their delete, with the same rule: a
		// null id inserts and any other id updates by _id.
		if(smsReply.getReplyToSpecificNumbers() != null)
		{
			for (ReplyToSpecificNumber replyToSpecificNumber : smsReply.getReplyToSpecificNumbers())
			{
				ContentValues replyToSpecificNumberContentValues = new ContentValues();
				replyToSpecificNumberContentValues.put("reply_to_specific_number_type",
						replyToSpecificNumber.getType());
				
				// User-input, contact and contact-group items all store phoneNumber. Names and
				// group names are written as NULL when absent.
				if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromUserInput)
				{
					ReplyToSpecificNumberFromUserInput replyToSpecificNumberFromUserInput = (ReplyToSpecificNumberFromUserInput) replyToSpecificNumber;
					replyToSpecificNumberContentValues.put("phoneNumber",
							replyToSpecificNumberFromUserInput.getPhoneNumber());
					if (replyToSpecificNumberFromUserInput.getName() == null)
					{
						replyToSpecificNumberContentValues.putNull("name");
					}
					else
					{
						replyToSpecificNumberContentValues.put("name", replyToSpecificNumberFromUserInput
								.getName());
					}
				}
				else if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromContact)
				{
					ReplyToSpecificNumberFromContact replyToSpecificNumberFromContact = (ReplyToSpecificNumberFromContact) replyToSpecificNumber;
					replyToSpecificNumberContentValues.put("phoneNumber",
							replyToSpecificNumberFromContact.getPhoneNumber());
					if (replyToSpecificNumberFromContact.getName() == null)
					{
						replyToSpecificNumberContentValues.putNull("name");
					}
					else
					{
						replyToSpecificNumberContentValues.put("name",
								replyToSpecificNumberFromContact.getName());
					}
				}
				else if (replyToSpecificNumber instanceof ReplyToSpecificNumberFromNumbersFromContactGroup)
				{
					ReplyToSpecificNumberFromNumbersFromContactGroup replyToSpecificNumberFromNumbersFromContactGroup = (ReplyToSpecificNumberFromNumbersFromContactGroup) replyToSpecificNumber;
					replyToSpecificNumberContentValues.put("phoneNumber",
							replyToSpecificNumberFromNumbersFromContactGroup.getPhoneNumber());
					if (replyToSpecificNumberFromNumbersFromContactGroup.getName() == null)
					{
						replyToSpecificNumberContentValues.putNull("name");
					}
					else
					{
						replyToSpecificNumberContentValues.put("name",
								replyToSpecificNumberFromNumbersFromContactGroup.getName());
					}

					if (replyToSpecificNumberFromNumbersFromContactGroup.getGroupName() == null)
					{
						replyToSpecificNumberContentValues.putNull("group_name");
					}
					else
					{
						replyToSpecificNumberContentValues.put("group_name",
								replyToSpecificNumberFromNumbersFromContactGroup.getGroupName());
					}
				}
				
				ContentProviderOperation.Builder builder = null;
				if (replyToSpecificNumber.getId() == null)
				{
					// A new row's creation time comes from the object, or from the current time
					// when the object has none.
					replyToSpecificNumberContentValues.put("creationDateTime",
							replyToSpecificNumber.getCreationDateTime() == null ? new Date().getTime() : replyToSpecificNumber
									.getCreationDateTime().getTime());
					
					builder = ContentProviderOperation.newInsert(SmsReplyContract.ReplyToSpecificNumbers.CONTENT_URI);
					builder.withValues(replyToSpecificNumberContentValues);
					if(isInsert)
					{
						builder.withValueBackReference("r_smsReplyId", insertSmsReplyIndex);
					}
					else
					{
						builder.withValue("r_smsReplyId", smsReply.getId()).withValues(replyToSpecificNumberContentValues);
					}
				}
				else
				{
					builder = ContentProviderOperation.newUpdate(SmsReplyContract.ReplyToSpecificNumbers.CONTENT_URI)
							.withSelection("_id = ? ", new String[]{ replyToSpecificNumber.getId().toString() })
							.withValues(replyToSpecificNumberContentValues);
				}
				
				contentProviderOperations.add(builder.build());
			}
		}
		
		if(!isInsert)
		{
			// On update, no-reply numbers get the same treatment as the other lists. An empty or
			// null list deletes all of this reply's rows, and otherwise rows whose ids are not in
			// the list are removed.
			if (smsReply.getNoneReplyNumbers() == null || smsReply.getNoneReplyNumbers().size() == 0)
			{
				contentProviderOperations.add(ContentProviderOperation.newDelete(SmsReplyContract.NoneReplyNumbers.CONTENT_URI).
						withSelection("r_smsReplyId = ? ", new String[]
					{ smsReply.getId().toString() }).build());
			}
			else
			{
				List<String> noneReplyNumberIds = new ArrayList<String>();
				for (NoneReplyNumber noneReplyNumber : smsReply.getNoneReplyNumbers())
				{
					if(noneReplyNumber.getId() == null || noneReplyNumber.getId() == 0)
					{
						//New Data.
					}
					else
					{
						noneReplyNumberIds.add(noneReplyNumber.getId().toString());
					}
				}
				
				if(noneReplyNumberIds.size() > 0)
				{
					List<String> whereArgs = new ArrayList<String>();
					whereArgs.add(smsReply.getId().toString());
					whereArgs.addAll(noneReplyNumberIds);
					contentProviderOperations.add(ContentProviderOperation.newDelete(SmsReplyContract.NoneReplyNumbers.CONTENT_URI).
							withSelection("r_smsReplyId = ?  AND _id NOT IN (" + generatePlaceHolder(noneReplyNumberIds.size())
									+ ")",
									whereArgs.toArray(new String[whereArgs.size()])).build());
				}
				else
				{
					contentProviderOperations.add(ContentProviderOperation.newDelete(SmsReplyContract.NoneReplyNumbers.CONTENT_URI).
							withSelection("r_smsReplyId = ? ", new String[]
							{ smsReply.getId().toString() }).build());
				}
			}
		}
		
		// Each no-reply item becomes an insert or update after the delete above.
		// NoneReplyNumberFromContacts stores only its type column.
		for (NoneReplyNumber noneReplyNumber : smsReply.getNoneReplyNumbers())
		{
			ContentValues noneReplyNumberContentValues = new ContentValues();
			noneReplyNumberContentValues.put("none_reply_number_type",
					noneReplyNumber.getType());
			
			if (noneReplyNumber instanceof NoneReplyNumberFromContacts)
			{
				// Do nothing
			}
			else if (noneReplyNumber instanceof NoneReplyNumberFromUserInput)
			{
				NoneReplyNumberFromUserInput noneReplyNumberFromUserInput = (NoneReplyNumberFromUserInput) noneReplyNumber;
				noneReplyNumberContentValues.put("phoneNumber",
						noneReplyNumberFromUserInput.getPhoneNumber());

				if (noneReplyNumberFromUserInput.getName() == null)
				{
					noneReplyNumberContentValues.putNull("name");
				}
				else
				{
					noneReplyNumberContentValues.put("name",
							noneReplyNumberFromUserInput.getName());
				}
			}
			else if (noneReplyNumber instanceof NoneReplyNumberFromContact)
			{
				NoneReplyNumberFromContact noneReplyNumberFromContact = (NoneReplyNumberFromContact) noneReplyNumber;
				noneReplyNumberContentValues.put("phoneNumber",
						noneReplyNumberFromContact.getPhoneNumber());

				if (noneReplyNumberFromContact.getName() == null)
				{
					noneReplyNumberContentValues.putNull("name");
				}
				else
				{
					noneReplyNumberContentValues.put("name",
							noneReplyNumberFromContact.getName());
				}
			}
			else if (noneReplyNumber instanceof NoneReplyNumberFromMatchSmsWithKeyword)
			{
				noneReplyNumberContentValues.put("sms_keyword",
						((NoneReplyNumberFromMatchSmsWithKeyword) noneReplyNumber)
								.getKeyword());
			}
			else if (noneReplyNumber instanceof NoneReplyNumberFromNumbersFromContactGroup)
			{
				NoneReplyNumberFromNumbersFromContactGroup noneReplyNumberFromNumbersFromContactGroup = (NoneReplyNumberFromNumbersFromContactGroup) noneReplyNumber;
				noneReplyNumberContentValues.put("phoneNumber",
						noneReplyNumberFromNumbersFromContactGroup.getPhoneNumber());

				if (noneReplyNumberFromNumbersFromContactGroup.getName() == null)
				{
					noneReplyNumberContentValues.putNull("name");
				}
				else
				{
					noneReplyNumberContentValues.put("name",
							noneReplyNumberFromNumbersFromContactGroup.getName());
				}

				if (noneReplyNumberFromNumbersFromContactGroup.getGroupName() == null)
				{
					noneReplyNumberContentValues.putNull("group_name");
				}
				else
				{
					noneReplyNumberContentValues.put("group_name",
							noneReplyNumberFromNumbersFromContactGroup.getGroupName());
				}
			}
			
			ContentProviderOperation.Builder builder = null;
			// A null id inserts a new row linked to the parent. Any other id updates that row by
			// _id and leaves its parent link and creation time as they are.
			if (noneReplyNumber.getId() == null)
			{
				noneReplyNumberContentValues.put("creationDateTime",
						noneReplyNumber.getCreationDateTime() == null ? new Date().getTime() : noneReplyNumber
								.getCreationDateTime().getTime());
				
				builder = ContentProviderOperation.newInsert(SmsReplyContract.NoneReplyNumbers.CONTENT_URI);
				builder.withValues(noneReplyNumberContentValues);
				if(isInsert)
				{
					builder.withValueBackReference("r_smsReplyId", insertSmsReplyIndex);
				}
				else
				{
					builder.withValue("r_smsReplyId", smsReply.getId());
				}
			}
			else
			{
				builder = ContentProviderOperation.newUpdate(SmsReplyContract.NoneReplyNumbers.CONTENT_URI)
						.withSelection("_id = ? ", new String[]{ noneReplyNumber.getId().toString() })
						.withValues(noneReplyNumberContentValues);
			}
			
			contentProviderOperations.add(builder.build());
		}
		
		// Reply-times modes are written with no delete step before them. On update, a stored mode
		// that is missing from the list stays in the table.
		if(smsReply.getReplyTimesModes() != null)
		{
			for(ReplyTimesMode replyTimesMode : smsReply.getReplyTimesModes())
			{
				ContentValues replyTimesModeContentValues = new ContentValues();
				
				// A null isActivated is stored as 0. A missing activation time falls back to the
				// current time.
				replyTimesModeContentValues.put("isActivated", replyTimesMode.getIsActivated() != null && replyTimesMode.getIsActivated() ? TRUE_VALUE : FALSE_VALUE);
				replyTimesModeContentValues.put("activationDateTime", replyTimesMode.getActivationDateTime() == null ? new Date().getTime() : replyTimesMode.getActivationDateTime().getTime());
				
				// This sets r_smsReplyId from the object's id, which is null for a new reply. For
				// inserts, the back-reference or the withValue call below sets the column again
				// when the batch runs.
				replyTimesModeContentValues.put("r_smsReplyId", smsReply.getId());
				replyTimesModeContentValues.put("reply_times_mode_type", replyTimesMode.getType());
				
				if (replyTimesMode instanceof ReplyTimesModeAlways)
				{
					//Do nothing
				}
				else if (replyTimesMode instanceof ReplyTimesModeLimitedTimes)
				{
					ReplyTimesModeLimitedTimes replyTimesModeLimitedTimes = (ReplyTimesModeLimitedTimes)replyTimesMode;
					// A limit of 0 is stored as 1, so a limited mode always allows at least one
					// reply. For example, times 0 is saved as 1 and times 5 as 5.
					replyTimesModeContentValues.put("times", replyTimesModeLimitedTimes.getTimes() == 0 ? 1 : replyTimesModeLimitedTimes.getTimes());
				}
				
				ContentProviderOperation.Builder builder = null;
				if(replyTimesMode.getId() == null)
				{
					builder = ContentProviderOperation.newInsert(SmsReplyContract.ReplyTimesModes.CONTENT_URI);
					builder.withValues(replyTimesModeContentValues);
					if(isInsert)
					{
						builder.withValueBackReference("r_smsReplyId", insertSmsReplyIndex);
					}
					else
					{
						builder.withValue("r_smsReplyId", smsReply.getId());
					}
				}
				else
				{
					builder = ContentProviderOperation.newUpdate(SmsReplyContract.ReplyTimesModes.CONTENT_URI).withSelection("_id = ? ", new String[]{replyTimesMode.getId().toString()}).withValues(replyTimesModeContentValues);
				}
				
				contentProviderOperations.add(builder.build());
			}
		}
		
		// All operations are applied in one applyBatch call to the reply provider. If it throws,
		// RemoteException or OperationApplicationException reaches the caller, and the widget and
		// scheduling steps below are skipped.
		ContentProviderResult[] results = context.getContentResolver().applyBatch("org.ixbevia.phoneUtility.smsReply.provider", contentProviderOperations);
			
		Uri result = null;
		
		// The parent operation is at index 0. For an insert, its result holds the new row's URI.
		// For an update, the result's URI is null, so the URI is built from the existing id
		// instead. For example, updating reply 7 returns CONTENT_URI with 7 appended.
		result = results[insertSmsReplyIndex].uri;
		
		if(result == null)
		{
			result = ContentUris.withAppendedId(SmsReplyContract.SmsReplies.CONTENT_URI, smsReply.getId());
		}
		
		// Only an update redraws widgets and restarts scheduling. An insert returns the new URI
		// right after the batch.
		if(!isInsert)
		{
			List<Integer> appwidgetIds = new ArrayList<Integer>();
			{
				Cursor cursor = null;
				try
				{
					// The widget ids bound to this reply are collected from the widget-id table. A
					// query failure is logged and leaves the list partly filled or empty, while
					// the save itself has already been applied.
					cursor = context.getContentResolver().query(SmsReplyContract.SmsReplyAppWidgetIds.CONTENT_URI, new String[] { "app_widget_it" }, "r_smsReplyId = ?", new String[]{ String.valueOf(smsReply.getId())}, null, null);
					if(cursor.moveToFirst())
					{
						do
						{
							appwidgetIds.add(cursor.getInt(cursor.getColumnIndex("app_widget_it")));
						}
						while(cursor.moveToNext());
					}
				}
				catch(Throwable throwable)
				{
					Log.e(LOG_TAG, "Update SmsReply: " + smsReply.getId() + " to inactivated error!", throwable);
				}
				finally
				{
					if(cursor != null)
					{
						try
						{
							cursor.close();
						}
						catch(Throwable throwable)
						{
							Log.e(LOG_TAG, "Unable to close cursor.", throwable);
						}
					}
				}
			}

			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			for(Integer appId : appwidgetIds)
			{
				// Each bound widget is redrawn with the title and activation flag from the saved
				// object, not from a fresh read of the row.
				SmsReplyAppWidgetProvider.updateAppWidget(context, appWidgetManager, smsReply.getId(), appId, smsReply.getIsActivated(), smsReply.getTitle());
			}
			
			// The schedule service gets an action type and this reply's id, so only this reply is
			// rescheduled.
			Intent scheduleNotifyNotificationServiceIntent = new Intent(context, SmsReplyScheduleNotifyNotificationInentService.class);
			Bundle argumentsForSchedule = new Bundle();
			argumentsForSchedule.putInt("arguments_action_type", SmsReplyScheduleNotifyNotificationInentService.ACTION_TYPE_SCHEDULE_SPECIFIC_SMS_REPLY);
			argumentsForSchedule.putLong("arguments_sms_reply_id", smsReply.getId());
			scheduleNotifyNotificationServiceIntent.putExtras(argumentsForSchedule);
			context.startService(scheduleNotifyNotificationServiceIntent);
			Log.d(LOG_TAG, "Start SmsReplyScheduleNotifyNotificationInentService!");
		}

		return result;
	}
	
	/**
	 * Duplicates a stored reply by reading it, clearing every id and saving the result as a new
	 * insert. Returns null when no reply has this id. The copy is always inactive, and its title
	 * gets the platform's localized copy label in parentheses. In English, a title of Work becomes
	 * Work(Copy).
	 */
	public Uri copy(long smsReplyId) throws RemoteException, OperationApplicationException
	{
		Uri uri = null;
		
		SmsReply smsReply = read(smsReplyId);
		
		if(smsReply != null)
		{
			Date creationDateTime = new Date();
			
			//SmsReply
			smsReply.setId(null);
			smsReply.setIsActivated(false);
			smsReply.setTitle(smsReply.getTitle() + "("+context.getString(android.R.string.copy)+")");
			
			// The copy's creation and modification times, and every child's time below, share one
			// instant.
			smsReply.setCreationDateTime(creationDateTime);
			smsReply.setModificationDateTime(creationDateTime);
			
			//ResponseNumberFroms
			if(smsReply.getResponseNumberFroms() != null)
			{
				for(ResponseNumberFrom responseNumberFrom : smsReply.getResponseNumberFroms())
				{
					// Clearing the child ids makes insertOrUpdate insert fresh child rows, linked
					// to the new parent by back-reference. With the ids kept, the original reply's
					// child rows would be updated instead.
					responseNumberFrom.setId(null);
					responseNumberFrom.setCreationDateTime(creationDateTime);
				}
			}
			
			//ReplyToSpecificNumbers
			if(smsReply.getReplyToSpecificNumbers() != null)
			{
				for(ReplyToSpecificNumber replyToSpecificNumber : smsReply.getReplyToSpecificNumbers())
				{
					replyToSpecificNumber.setId(null);
					replyToSpecificNumber.setCreationDateTime(creationDateTime);
				}
			}
			
			//NoneReplyNumbers
			if(smsReply.getNoneReplyNumbers() != null)
			{
				for(NoneReplyNumber noneReplyNumber : smsReply.getNoneReplyNumbers())
				{
					noneReplyNumber.setId(null);
					noneReplyNumber.setCreationDateTime(creationDateTime);
				}
			}
			
			//ReplyTimesMode
			if(smsReply.getReplyTimesModes() != null)
			{
				for(ReplyTimesMode replyTimesMode : smsReply.getReplyTimesModes())
				{
					replyTimesMode.setId(null);
					// Reply-times modes get the copy time as their activation time, since they
					// have no creation time.
					replyTimesMode.setActivationDateTime(creationDateTime);
				}
			}
			
			uri = insertOrUpdate(smsReply);
		}
		
		return uri;
	}
	
	/**
	 * Loads one reply with its four child lists, or returns null when no row has this id. Once the
	 * parent row exists, each child list is queried separately, sorted by _id ascending, and
	 * always attached, possibly empty. Every cursor is closed in its own finally block. Query
	 * exceptions are not caught and reach the caller; only failures to close are logged.
	 */
	public SmsReply read(Long id)
	{
		SmsReply result = null;

		Cursor smsReplyCursor = null;
		try
		{
			smsReplyCursor = context.getContentResolver().query(SmsReplyContract.SmsReplies.CONTENT_URI, null, "_id = ? ", new String[]
				{ id.toString() }, null, null);
			if (smsReplyCursor.moveToFirst())
			{
				result = new SmsReply();

				result.setId(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("_id")));
				result.setTitle(smsReplyCursor.getString(smsReplyCursor.getColumnIndex("title")));
				// Flags read back as true only when stored as exactly 1.
				result.setShouldResponseToMissedCall(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("should_response_from_phone")) == 1);
				result.setShouldResponseToSms(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("should_response_from_sms")) == 1);
				result.setMissedCallAndSmsUsedDifferentMessages(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("use_different_message")) == 1);
				result.setPhoneMessage(smsReplyCursor.getString(smsReplyCursor.getColumnIndex("phone_message")));
				result.setSmsMessage(smsReplyCursor.getString(smsReplyCursor.getColumnIndex("sms_message")));
				result.setIsActivated(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("is_activated")) == 1);

				Long activationDateTimeMilliSeconds = null;
				// Nullable timestamps are checked with isNull first, so a NULL column gives a null
				// Date. The creation and modification times below follow the same pattern.
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("activation_date_time")))
				{
					activationDateTimeMilliSeconds = smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("activation_date_time"));
				}
				result.setActivationDateTime(activationDateTimeMilliSeconds == null ? null : new Date(activationDateTimeMilliSeconds));
				
				result.setReplyMode(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_mode")));
				
				Long creationDateTimeMilliSeconds = null;
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("createion_dateTime")))
				{
					creationDateTimeMilliSeconds = smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("createion_dateTime"));
				}
				result.setCreationDateTime(creationDateTimeMilliSeconds == null ? null : new Date(creationDateTimeMilliSeconds));
				
				Long modificationDateTimeMilliSeconds = null;
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("modification_dateTime")))
				{
					modificationDateTimeMilliSeconds = smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("modification_dateTime"));
				}
				result.setModificationDateTime(modificationDateTimeMilliSeconds == null ? null : new Date(modificationDateTimeMilliSeconds));
				
				result.setEnableAvoidExcessiveReply(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("enable_avoid_excessive_reply")) == 1);
				result.setEnableNotResponseToReadMessage(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("enable_not_response_for_read_message")) == 1);
				// A NULL delay leaves the field at whatever SmsReply sets by default.
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("delay_time_for_not_response_for_read_message")))
				{
					result.setDelayTimeForNotResponseToReadMessage(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("delay_time_for_not_response_for_read_message")));
				}
				
				result.setEnableNotResponseToRespondedMissedCall(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("enable_not_response_to_response_call")) == 1);
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("delay_time_for_not_response_to_response_call")))
				{
					result.setDelayTimeForNotResponseToRespondedMissedCall(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("delay_time_for_not_response_to_response_call")));
				}
				// getColumnIndexOrThrow fails with an exception if this column is absent, while
				// the other lookups here use getColumnIndex.
				result.setEnableRingerModeSilent(smsReplyCursor.getInt(smsReplyCursor.getColumnIndexOrThrow("enable_ringer_mode_silent")) == 1);
				
				result.setNotifyAfterSendingMessage(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("notify_after_sendind_message")) == 1);
				
				// The mode type, expiry, period and repeat bounds are set only when the column is
				// not NULL. Otherwise the SmsReply defaults remain.
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_type")))
				{
					result.setReplyDateTimeModeType(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_type")));
				}
				
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds")))
				{
					result.setExpiredAfterMilliSeconds(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds")));
				}
				
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_start_date_time")))
				{
					result.setPeriodStartDateTime(new Date(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_start_date_time"))));
				}
				
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_end_date_time")))
				{
					result.setPeriodEndDateTime(new Date(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_end_date_time"))));
				}
				
				
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_repeat_start_time")))
				{
					result.setRepeatStartTime(new Date(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_repeat_start_time"))));
				}
				
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_repeat_end_time")))
				{
					result.setRepeatEndTime(new Date(smsReplyCursor.getLong(smsReplyCursor.getColumnIndex("reply_date_time_mode_repeat_end_time"))));
				}
				
				
				// Each weekday flag is set only when its column is not NULL, and is true only for
				// a stored 1.
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_sunday_enable")))
				{
					result.setSundayEnable(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_sunday_enable")) == 1);
				}
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_monday_enable")))
				{
					result.setMondayEnable(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_monday_enable")) == 1);
				}
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_tuesday_enable")))
				{
					result.setTuesdayEnable(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_tuesday_enable")) == 1);
				}
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_iswednesday_enable")))
				{
					result.setWednesdayEnable(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_iswednesday_enable")) == 1);
				}
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_thursday_enable")))
				{
					result.setThursdayEnable(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_thursday_enable")) == 1);
				}
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_friday_enable")))
				{
					result.setFridayEnable(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_friday_enable")) == 1);
				}
				if(!smsReplyCursor.isNull(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_saturday_enable")))
				{
					result.setSaturdayEnable(smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("reply_date_time_mode_is_saturday_enable")) == 1);
				}

				
				Cursor replyTimesModeCursor = null;
				try
				{
					// The stored type picks ReplyTimesModeAlways or ReplyTimesModeLimitedTimes,
					// and a limited mode also gets its times count.
					replyTimesModeCursor = context.getContentResolver().query(SmsReplyContract.ReplyTimesModes.CONTENT_URI, null, "r_smsReplyId = ? ", new String[]{id.toString()}, "_id ASC");

					List<ReplyTimesMode> replyTimesModes = new ArrayList<ReplyTimesMode>();
					// The list is attached before it is filled, so it is present even when the
					// reply has no rows of this kind. The other three child lists are attached the
					// same way.
					result.setReplyTimesModes(replyTimesModes);
					if(replyTimesModeCursor.moveToFirst())
					{
						do
						{
							ReplyTimesMode replyTimesMode = null;
							int type = replyTimesModeCursor.getInt(replyTimesModeCursor.getColumnIndex("reply_times_mode_type"));
							if(type == ReplyTimesMode.ALWAYS_TYPE)
							{
								replyTimesMode = new ReplyTimesModeAlways();
							}
							else if(type == ReplyTimesMode.LIMITED_TIMES_TYPE)
							{
								replyTimesMode = new ReplyTimesModeLimitedTimes();
								((ReplyTimesModeLimitedTimes)replyTimesMode).setTimes(replyTimesModeCursor.getInt(replyTimesModeCursor.getColumnIndex("times")));
							}
							
							replyTimesMode.setId(replyTimesModeCursor.getInt(replyTimesModeCursor.getColumnIndex("_id")));
							
							replyTimesMode.setIsActivated(replyTimesModeCursor.getInt(replyTimesModeCursor.getColumnIndex("isActivated")) == 1);
							
							Long replyTimesModeActivationDateTimeMilliSeconds = null;
							if(!replyTimesModeCursor.isNull(replyTimesModeCursor.getColumnIndex("activationDateTime")))
							{
								replyTimesModeActivationDateTimeMilliSeconds = replyTimesModeCursor.getLong(replyTimesModeCursor.getColumnIndex("activationDateTime"));
							}
							replyTimesMode.setActivationDateTime(replyTimesModeActivationDateTimeMilliSeconds == null ? null : new Date(replyTimesModeActivationDateTimeMilliSeconds));
							
							replyTimesModes.add(replyTimesMode);
						}
						while(replyTimesModeCursor.moveToNext());
					}
				}
				finally
				{
					if (replyTimesModeCursor != null)
					{
						try
						{
							replyTimesModeCursor.close();
						}
						catch (Throwable closeReplyTimesModeCursorThrowable)
						{
							Log.e(LOG_TAG, "Faile to close replyTimesModeCursor",  closeReplyTimesModeCursorThrowable);
						}
					}
				}
				
				Cursor responseNumberFromCursor = null;
				try
				{
					responseNumberFromCursor = context.getContentResolver().query(SmsReplyContract.ResponseNumberFrom.CONTENT_URI, null, "r_smsReplyId = ? ", new String[]
						{ id.toString() }, "_id ASC");

					List<ResponseNumberFrom> responseNumberFroms = new ArrayList<ResponseNumberFrom>();
					result.setResponseNumberFroms(responseNumberFroms);
					if (responseNumberFromCursor.moveToFirst())
					{
						do
						{
							ResponseNumberFrom responseNumberFrom = null;
							int type = responseNumberFromCursor.getInt(responseNumberFromCursor
									.getColumnIndex("response_number_from_type"));
							// The stored type column chooses the subclass. The three all-numbers
							// types carry no extra columns, keyword items read sms_keyword, and
							// contact, user-input and group items read name and phoneNumber, with
							// group items also reading group_name.
							if (type == ResponseNumberFrom.ALL_NUMBERS_TYPE)
							{
								responseNumberFrom = new ResponseNumberFromAllNumbers();
							}
							else if (type == ResponseNumberFrom.ALL_NUMBERS_IN_MY_CONTACTS_TYPE)
							{
								responseNumberFrom = new ResponseNumberFromAllNumbersInMyContacts();
							}
							else if (type == ResponseNumberFrom.ALL_NUMBERS_NOT_IN_MY_CONTACTS_TYPE)
							{
								responseNumberFrom = new ResponseNumberFromAllNumbersNotInMyContacts();
							}
							else if (type == ResponseNumberFrom.CHOOSE_FROM_CONTACTS_TYPE)
							{
								ResponseNumberFromChooseFromMyContacts responseNumberFromContact = new ResponseNumberFromChooseFromMyContacts();
								if (!responseNumberFromCursor.isNull(responseNumberFromCursor
										.getColumnIndex("name")))
								{
									responseNumberFromContact.setName(responseNumberFromCursor.getString(responseNumberFromCursor
											.getColumnIndex("name")));
								}
								responseNumberFromContact.setPhoneNumber(responseNumberFromCursor.getString(responseNumberFromCursor
										.getColumnIndex("phoneNumber")));

								responseNumberFrom = responseNumberFromContact;
							}
							else if (type == ResponseNumberFrom.USER_INPUT_TYPE)
							{
								ResponseNumberFromUserInput responseNumberFromUserInput = new ResponseNumberFromUserInput();
								if (!responseNumberFromCursor.isNull(responseNumberFromCursor
										.getColumnIndex("name")))
								{
									responseNumberFromUserInput.setName(responseNumberFromCursor.getString(responseNumberFromCursor
											.getColumnIndex("name")));
								}
								responseNumberFromUserInput.setPhoneNumber(responseNumberFromCursor.getString(responseNumberFromCursor
										.getColumnIndex("phoneNumber")));

								responseNumberFrom = responseNumberFromUserInput;
							}
							else if(type == ResponseNumberFrom.MATCH_SMS_KEYWORD_TYPE)
							{
								ResponseNumberFromMatchSmsWithKeyword responseNumberFromMatchSmsWithKeyword = new ResponseNumberFromMatchSmsWithKeyword();
								responseNumberFromMatchSmsWithKeyword.setKeyword(responseNumberFromCursor
										.getString(responseNumberFromCursor
												.getColumnIndex("sms_keyword")));

								responseNumberFrom = responseNumberFromMatchSmsWithKeyword;
							}
							else if(type == ResponseNumberFrom.NUMBERS_FROM_CONTACT_GROUP_TYPE)
							{
								ResponseNumberFromNumbersFromContactGroup responseNumberFromNumbersFromContactGroup = new ResponseNumberFromNumbersFromContactGroup();
								if(!responseNumberFromCursor.isNull(responseNumberFromCursor.getColumnIndex("group_name")))
								{
									responseNumberFromNumbersFromContactGroup.setGroupName(responseNumberFromCursor.getString(responseNumberFromCursor
											.getColumnIndex("group_name")));
								}
								if(!responseNumberFromCursor.isNull(responseNumberFromCursor.getColumnIndex("name")))
								{
									responseNumberFromNumbersFromContactGroup.setName(responseNumberFromCursor
											.getString(responseNumberFromCursor
													.getColumnIndex("name")));
								}
								responseNumberFromNumbersFromContactGroup.setPhoneNumber(responseNumberFromCursor
										.getString(responseNumberFromCursor
												.getColumnIndex("phoneNumber")));

								responseNumberFrom = responseNumberFromNumbersFromContactGroup;
							}
							
							// The id and creation time are read the same way for every subtype
							// once the subclass has been chosen.
							responseNumberFrom.setId(responseNumberFromCursor.getLong(responseNumberFromCursor
									.getColumnIndex("_id")));
							responseNumberFrom.setCreationDateTime(new Date(responseNumberFromCursor.getLong(responseNumberFromCursor
									.getColumnIndex("creationDateTime"))));

							responseNumberFroms.add(responseNumberFrom);
						}
						while (responseNumberFromCursor.moveToNext());
					}
				}
				finally
				{
					if (responseNumberFromCursor != null)
					{
						try
						{
							responseNumberFromCursor.close();
						}
						catch (Throwable closeResponseNumberFromCursorThrowable)
						{
							Log.e(LOG_TAG, "Faile to close responseNumberFromCursor",
									closeResponseNumberFromCursorThrowable);
						}
					}
				}
				
				Cursor replyToSpecificNumberCursor = null;
				try
				{
					replyToSpecificNumberCursor = context.getContentResolver().query(SmsReplyContract.ReplyToSpecificNumbers.CONTENT_URI, null, "r_smsReplyId = ? ", new String[]
						{ id.toString() }, "_id ASC");

					List<ReplyToSpecificNumber> replyToSpecificNumbers = new ArrayList<ReplyToSpecificNumber>();
					result.setReplyToSpecificNumbers(replyToSpecificNumbers);
					if (replyToSpecificNumberCursor.moveToFirst())
					{
						do
						{
							ReplyToSpecificNumber replyToSpecificNumber = null;
							int type = replyToSpecificNumberCursor.getInt(replyToSpecificNumberCursor
									.getColumnIndex("reply_to_specific_number_type"));
							// Reply-to-specific-number types map to contact, user-input or
							// contact-group subclasses. Each reads phoneNumber and a nullable
							// name, and the group type also reads group_name.
							if (type == ReplyToSpecificNumber.FROM_CONTACT_TYPE)
							{
								ReplyToSpecificNumberFromContact replyToSpecificNumberFromContact = new ReplyToSpecificNumberFromContact();
								if (!replyToSpecificNumberCursor.isNull(replyToSpecificNumberCursor
										.getColumnIndex("name")))
								{
									replyToSpecificNumberFromContact.setName(replyToSpecificNumberCursor
											.getString(replyToSpecificNumberCursor
													.getColumnIndex("name")));
								}
								replyToSpecificNumberFromContact.setPhoneNumber(replyToSpecificNumberCursor
										.getString(replyToSpecificNumberCursor
												.getColumnIndex("phoneNumber")));

								replyToSpecificNumber = replyToSpecificNumberFromContact;
							}
							else if (type == ReplyToSpecificNumber.USER_INPUT_TYPE)
							{
								ReplyToSpecificNumberFromUserInput replyToSpecificNumberFromUserInput = new ReplyToSpecificNumberFromUserInput();
								if (!replyToSpecificNumberCursor.isNull(replyToSpecificNumberCursor
										.getColumnIndex("name")))
								{
									replyToSpecificNumberFromUserInput.setName(replyToSpecificNumberCursor
											.getString(replyToSpecificNumberCursor
													.getColumnIndex("name")));
								}
								replyToSpecificNumberFromUserInput.setPhoneNumber(replyToSpecificNumberCursor
										.getString(replyToSpecificNumberCursor
												.getColumnIndex("phoneNumber")));

								replyToSpecificNumber = replyToSpecificNumberFromUserInput;
							}
							else if(type == ReplyToSpecificNumber.NUMBERS_FROM_CONTACT_GROUP_TYPE)
							{
								ReplyToSpecificNumberFromNumbersFromContactGroup replyToSpecificNumberFromNumbersFromContactGroup = new ReplyToSpecificNumberFromNumbersFromContactGroup();
								if(!replyToSpecificNumberCursor.isNull(replyToSpecificNumberCursor.getColumnIndex("name")))
								{
									replyToSpecificNumberFromNumbersFromContactGroup.setName(replyToSpecificNumberCursor
											.getString(replyToSpecificNumberCursor
													.getColumnIndex("name")));
								}
								if(!replyToSpecificNumberCursor.isNull(replyToSpecificNumberCursor
										.getColumnIndex("group_name")))
								{
									replyToSpecificNumberFromNumbersFromContactGroup.setGroupName(replyToSpecificNumberCursor
											.getString(replyToSpecificNumberCursor
													.getColumnIndex("group_name")));
								}
								replyToSpecificNumberFromNumbersFromContactGroup.setPhoneNumber(replyToSpecificNumberCursor
										.getString(replyToSpecificNumberCursor
												.getColumnIndex("phoneNumber")));

								replyToSpecificNumber = replyToSpecificNumberFromNumbersFromContactGroup;
							}

							replyToSpecificNumber
									.setId(replyToSpecificNumberCursor.getInt(replyToSpecificNumberCursor
											.getColumnIndex("_id")));
							replyToSpecificNumber.setCreationDateTime(new Date(replyToSpecificNumberCursor
									.getLong(replyToSpecificNumberCursor
											.getColumnIndex("creationDateTime"))));

							replyToSpecificNumbers.add(replyToSpecificNumber);
						}
						while (replyToSpecificNumberCursor.moveToNext());
					}
				}
				finally
				{
					if (replyToSpecificNumberCursor != null)
					{
						try
						{
							replyToSpecificNumberCursor.close();
						}
						catch (Throwable closeReplyToSpecificNumberCursorThrowable)
						{
							Log.e(LOG_TAG, "Faile to close replyToSpecificNumberCursor",
									closeReplyToSpecificNumberCursorThrowable);
						}
					}
				}

				Cursor noneReplyNumberCursor = null;
				try
				{
					noneReplyNumberCursor = context.getContentResolver().query(SmsReplyContract.NoneReplyNumbers.CONTENT_URI, null, "r_smsReplyId = ? ", new String[]
						{ id.toString() }, "_id ASC");

					List<NoneReplyNumber> noneReplyNumbers = new ArrayList<NoneReplyNumber>();
					result.setNoneReplyNumbers(noneReplyNumbers);
					if (noneReplyNumberCursor.moveToFirst())
					{
						do
						{
							NoneReplyNumber noneReplyNumber = null;
							int type = noneReplyNumberCursor.getInt(noneReplyNumberCursor
									.getColumnIndex("none_reply_number_type"));
							// No-reply types map to five subclasses. The all-contacts type reads
							// no extra column, and the keyword type reads sms_keyword only when it
							// is not NULL.
							if (type == NoneReplyNumber.ALL_NUMBERS_IN_MY_CONTACTS_TYPE)
							{
								NoneReplyNumberFromContacts noneReplyNumberFromContacts = new NoneReplyNumberFromContacts();

								noneReplyNumber = noneReplyNumberFromContacts;
							}
							else if (type == NoneReplyNumber.CHOOSE_FROM_CONTACT_TYPE)
							{
								NoneReplyNumberFromContact noneReplyNumberFromContact = new NoneReplyNumberFromContact();
								if (!noneReplyNumberCursor.isNull(noneReplyNumberCursor
										.getColumnIndex("name")))
								{
									noneReplyNumberFromContact.setName(noneReplyNumberCursor.getString(noneReplyNumberCursor
											.getColumnIndex("name")));
								}
								noneReplyNumberFromContact.setPhoneNumber(noneReplyNumberCursor.getString(noneReplyNumberCursor
										.getColumnIndex("phoneNumber")));

								noneReplyNumber = noneReplyNumberFromContact;
							}
							else if (type == NoneReplyNumber.USER_INPUT_TYPE)
							{
								NoneReplyNumberFromUserInput noneReplyNumberFromUserInput = new NoneReplyNumberFromUserInput();
								if (!noneReplyNumberCursor.isNull(noneReplyNumberCursor
										.getColumnIndex("name")))
								{
									noneReplyNumberFromUserInput.setName(noneReplyNumberCursor.getString(noneReplyNumberCursor
											.getColumnIndex("name")));
								}
								noneReplyNumberFromUserInput.setPhoneNumber(noneReplyNumberCursor.getString(noneReplyNumberCursor
										.getColumnIndex("phoneNumber")));

								noneReplyNumber = noneReplyNumberFromUserInput;
							}
							else if (type == NoneReplyNumber.MATCH_SMS_KEYWORD_TYPE)
							{
								NoneReplyNumberFromMatchSmsWithKeyword noneReplyNumberFromMatchSmsWithKeyword = new NoneReplyNumberFromMatchSmsWithKeyword();
								if (!noneReplyNumberCursor.isNull(noneReplyNumberCursor
										.getColumnIndex("sms_keyword")))
								{
									noneReplyNumberFromMatchSmsWithKeyword.setKeyword(noneReplyNumberCursor.getString(noneReplyNumberCursor
											.getColumnIndex("sms_keyword")));
								}
								noneReplyNumber = noneReplyNumberFromMatchSmsWithKeyword;

							}
							else if (type == NoneReplyNumber.NUMBERS_FROM_CONTACT_GROUP_TYPE)
							{
								NoneReplyNumberFromNumbersFromContactGroup noneReplyNumberFromNumbersFromContactGroup = new NoneReplyNumberFromNumbersFromContactGroup();
								if (!noneReplyNumberCursor.isNull(noneReplyNumberCursor
										.getColumnIndex("name")))
								{
									noneReplyNumberFromNumbersFromContactGroup.setName(noneReplyNumberCursor
											.getString(noneReplyNumberCursor
													.getColumnIndex("name")));
								}
								if (!noneReplyNumberCursor.isNull(noneReplyNumberCursor
										.getColumnIndex("group_name")))
								{
									noneReplyNumberFromNumbersFromContactGroup.setGroupName(noneReplyNumberCursor
											.getString(noneReplyNumberCursor
													.getColumnIndex("group_name")));
								}
								noneReplyNumberFromNumbersFromContactGroup.setPhoneNumber(noneReplyNumberCursor
										.getString(noneReplyNumberCursor
												.getColumnIndex("phoneNumber")));
								
								noneReplyNumber = noneReplyNumberFromNumbersFromContactGroup;
							}

							noneReplyNumber.setId(noneReplyNumberCursor.getInt(noneReplyNumberCursor
									.getColumnIndex("_id")));
							noneReplyNumber.setCreationDateTime(new Date(noneReplyNumberCursor
									.getLong(noneReplyNumberCursor
											.getColumnIndex("creationDateTime"))));

							noneReplyNumbers.add(noneReplyNumber);
						}
						while (noneReplyNumberCursor.moveToNext());
					}
				}
				finally
				{
					if (noneReplyNumberCursor != null)
					{
						try
						{
							noneReplyNumberCursor.close();
						}
						catch (Throwable closeNoneReplyNumberCursorThrowable)
						{
							Log.e(LOG_TAG, "Faile to close noneReplyNumberCursor", closeNoneReplyNumberCursorThrowable);
						}
					}
				}
			}
		}
		finally
		{
			if(smsReplyCursor != null)
			{
				try
				{
					smsReplyCursor.close();
				}
				catch(Throwable throwable)
				{
					Log.e(LOG_TAG, "Faile to close smsReplyCursor", throwable);
				}
			}
		}
		
		return result;
	}

	/**
	 * Returns the _id of an active activation record for this reply. Returns null when there is
	 * none or when the query fails; errors are logged, not thrown.
	 */
	public Long getActivationRecordId(long smsReplyId)
	{
		Long result = null;
		
		Cursor activationRecordCursor = null;
		try
		{
			// Only records with isActivated 1 for this reply match. No sort order is given, so if
			// several match, the cursor's first row is used.
			activationRecordCursor = context.getContentResolver().query(SmsReplyContract.ActivationRecords.CONTENT_URI, new String[] { "_id" }, "isActivated = ?  AND r_smsReplyId = ? ",  new String[]{ String.valueOf(1), String.valueOf(smsReplyId) }, null);
			if(activationRecordCursor.moveToFirst() && !activationRecordCursor.isNull(activationRecordCursor.getColumnIndexOrThrow("_id")) )
			{
				result = activationRecordCursor.getLong(activationRecordCursor.getColumnIndexOrThrow("_id"));
			}
		}
		catch(Throwable throwable)
		{
			Log.e(LOG_TAG, "Unknown Error!", throwable);
		}
		finally
		{
			if(activationRecordCursor != null)
			{
				try
				{
					activationRecordCursor.close();
				}
				catch(Throwable throwable)
				{
					Log.e(LOG_TAG, "Fail to closeactivationRecordCursor", throwable);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Flips a reply between active and inactive and returns true only when it was turned on. A
	 * missing reply throws SmsReplyNotExistException. When turning on, failed validation throws
	 * before anything is written; when turning off, errors are logged, not thrown. In both
	 * directions the bound widgets get the result, observers of the replies URI are notified and
	 * the schedule service is started for this id. synchronized serializes calls on one service
	 * instance only.
	 */
	public synchronized boolean switchSmsReplyActivateStatus( Long id)
			throws NoPhoneMessageException, NoReplyMessageException, NoSmsMessageException,
			ReplyDateTimeInvalidException, ReplyDateTimeExpiredException, SmsReplyNotExistException, RemoteException, OperationApplicationException
	{
		boolean result = false;
		
		SmsReply smsReply = read(id);
		if (smsReply == null)
		{
			String message = "SmsReply has been deleted. Id: " + id;
			throw new SmsReplyNotExistException(message);
		}

		ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<ContentProviderOperation>();
		// read always sets this flag from the stored column, so it is not null for a reply
		// returned by read.
		if (!smsReply.getIsActivated())
		{
			try
			{
				boolean shouldActivated = false;
				// Not activated, turn it on.
				{
					// With one shared message, only the phone message is required. With separate
					// messages both must be non-empty, and the phone message is checked first.
					if (!smsReply.getMissedCallAndSmsUsedDifferentMessages())
					{
						if (TextUtils.isEmpty(smsReply.getPhoneMessage()))
						{
							String message = "No message. Id: " + id;
							throw new NoReplyMessageException(message);
						}
					}
					else
					{
						if (TextUtils.isEmpty(smsReply.getPhoneMessage()))
						{
							String message = "No message. Id: " + id;
							throw new NoPhoneMessageException(message);
						}

						if (TextUtils.isEmpty(smsReply.getSmsMessage()))
						{
							String message = "No message. Id: " + id;
							throw new NoSmsMessageException(message);
						}
					}

					// Each of the four date-time modes sets shouldActivated once its checks pass.
					// A type that matches none of them leaves it false, so nothing is written, the
					// method returns false, and the widgets still show the reply as inactive.
					if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE)
					{
						shouldActivated = true;
					}
					else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE)
					{
						// This mode refuses an expiry of 0 milliseconds before anything is written.
						if (smsReply.getExpiredAfterMilliSeconds() == 0)
						{
							String message = "Expired After Error! Could not expired after 0!";
							throw new ReplyDateTimeInvalidException(message);
						}
						
						shouldActivated = true;
					}
					else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE)
					{
						Date currentDate = new Date();
						Date startDate = smsReply.getPeriodStartDateTime();
						Date endDate = smsReply.getPeriodEndDateTime();
						
						// A period needs its end strictly after its start and strictly after the
						// current time. Both failures throw ReplyDateTimeExpiredException. For
						// example, start 10:00 and end 10:00 fail the first test. Start 09:00 and
						// end 11:00, checked at 11:00, fail the second.
						if (startDate.getTime() >= endDate.getTime())
						{
							String message = "End time is earlier than start time.";
							throw new ReplyDateTimeExpiredException(message);
						}
						
						if (currentDate.getTime() >= endDate.getTime())
						{
							String message = "Has expired";
							throw new ReplyDateTimeExpiredException(message);
						}
						
						shouldActivated = true;
					}
					else if (smsReply.getReplyDateTimeModeType() == SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE)
					{
						// The stored repeat times are moved onto today's date. They keep their
						// hour, minute and second, while start gets millisecond 0 and end
						// millisecond 999.
						Calendar currentCalendar = Calendar.getInstance();
						
						Date startDate = smsReply.getRepeatStartTime();
						Date endDate = smsReply.getRepeatEndTime();
						
						Calendar startCalendar = Calendar.getInstance();
						Calendar endCalendar = Calendar.getInstance();
						
						startCalendar.setTime(startDate);
						endCalendar.setTime(endDate);
						
						int currentYear = currentCalendar.get(Calendar.YEAR);
						int currentMonth = currentCalendar.get(Calendar.MONTH);
						int currentDay = currentCalendar.get(Calendar.DAY_OF_YEAR);
						
						startCalendar.set(Calendar.YEAR, currentYear);
						startCalendar.set(Calendar.MONTH, currentMonth);
						startCalendar.set(Calendar.DAY_OF_YEAR, currentDay);
						startCalendar.set(Calendar.MILLISECOND, 0);
						
						endCalendar.set(Calendar.YEAR, currentYear);
						endCalendar.set(Calendar.MONTH, currentMonth);
						endCalendar.set(Calendar.DAY_OF_YEAR, currentDay);
						endCalendar.set(Calendar.MILLISECOND, 999);
						
						// When DateTimeUtil.isNeverRepeat is true, the window is fixed to a
						// concrete next occurrence and written back. Example at 23:00 with start
						// 22:00 and end 06:00: start has passed, so both move to tomorrow. End is
						// then not after start, so end moves one more day, giving tomorrow 22:00
						// until 06:00 the day after. At 08:00 with 09:00 to 17:00, the window
						// stays on today.
						if(DateTimeUtil.isNeverRepeat(smsReply))
						{
							if(currentCalendar.getTimeInMillis() > startCalendar.getTimeInMillis() )
							{
								startCalendar.add(Calendar.DAY_OF_YEAR, 1);
								endCalendar.add(Calendar.DAY_OF_YEAR, 1);
							}
							
							if(endCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis())
							{
								endCalendar.add(Calendar.DAY_OF_YEAR, 1);
							}
							
							// After the shifts above, start is at or after now and end is after
							// start. This check only fires if the calendar arithmetic breaks that
							// order.
							if(currentCalendar.getTimeInMillis() >= endCalendar.getTimeInMillis())
							{
								String message = "Should not happen!";
								throw new ReplyDateTimeInvalidException(message);
							}

							// This update goes through the resolver at once, outside the batch
							// below, so the new window is stored even if that batch fails
							// afterwards.
							ContentValues updateSmsReplyContentValues = new ContentValues();
							updateSmsReplyContentValues.put("reply_date_time_mode_repeat_start_time", startCalendar.getTimeInMillis());
							updateSmsReplyContentValues.put("reply_date_time_mode_repeat_end_time", endCalendar.getTimeInMillis());
							updateSmsReplyContentValues.put("reply_date_time_mode_type", SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE);
							
							updateSmsReplyContentValues.put("reply_date_time_mode_repeat_start_time", startCalendar.getTimeInMillis());
							updateSmsReplyContentValues.put("reply_date_time_mode_repeat_end_time", endCalendar.getTimeInMillis());
							context.getContentResolver().update(SmsReplyContract.SmsReplies.CONTENT_URI, updateSmsReplyContentValues, "_id = ?", new String[]{id.toString()});
							
							shouldActivated = true;
						}
						else
						{
							//should active
							shouldActivated = true;
						}
					}
				}
				// The turn-on batch first sets all earlier activation records of this reply
				// inactive and then inserts one active record. Next it marks the reply active,
				// with modification and activation times set to now. This order leaves exactly one
				// active record for the reply once the batch has run.
				if (shouldActivated)
				{
					{
						ContentProviderOperation.Builder updateActivationRecordsBuilder = ContentProviderOperation
								.newUpdate(SmsReplyContract.ActivationRecords.CONTENT_URI);

						ContentValues updateActivationRecord = new ContentValues();
						updateActivationRecord.put("isActivated", FALSE_VALUE);

						updateActivationRecordsBuilder.withSelection("r_smsReplyId = ? ",
								new String[]{id.toString() }).withValues(updateActivationRecord);

						contentProviderOperations.add(
								updateActivationRecordsBuilder.build());
					}
					{
						ContentProviderOperation.Builder insertActivationRecordsBuilder = ContentProviderOperation
								.newInsert(SmsReplyContract.ActivationRecords.CONTENT_URI);

						ContentValues insertActivationRecordContentValues = new ContentValues();
						insertActivationRecordContentValues.put("creationDateTime", new Date().getTime());
						insertActivationRecordContentValues.put("isActivated", TRUE_VALUE);
						insertActivationRecordContentValues.put("r_smsReplyId", id);
						contentProviderOperations.add(insertActivationRecordsBuilder.withValues(insertActivationRecordContentValues).build());
					}

					{
						Date currentDate = new Date();
						ContentValues smsReplyContentValues = new ContentValues();
						smsReplyContentValues.put("is_activated", TRUE_VALUE);
						smsReplyContentValues.put("modification_dateTime", currentDate.getTime());
						// turnOffSmsReply adds the expiry to activation_date_time. Activating
						// again therefore restarts an expired-after countdown from now.
						smsReplyContentValues.put("activation_date_time", currentDate.getTime());
						contentProviderOperations.add(ContentProviderOperation.newUpdate(SmsReplyContract.SmsReplies.CONTENT_URI).withSelection("_id = ? ", new String[]{id.toString()}).withValues(smsReplyContentValues).build());
					}
					
					context.getContentResolver().applyBatch("org.ixbevia.phoneUtility.smsReply.provider", contentProviderOperations);
					
					Log.i(LOG_TAG, "Successful turn on SmsReply which id is: " + id);
					
					result = true;
				}
			}
			catch (NoPhoneMessageException noPhoneMessageException)
			{
				// The five validation exceptions are logged and rethrown unchanged.
				// RemoteException and OperationApplicationException from applyBatch pass through
				// to the caller without logging.
				Log.e(LOG_TAG, "No phone message", noPhoneMessageException);

				throw noPhoneMessageException;
			}
			catch (NoReplyMessageException noReplyMessageException)
			{
				Log.e(LOG_TAG, "No reply message", noReplyMessageException);

				throw noReplyMessageException;
			}
			catch (NoSmsMessageException noSmsMessageException)
			{
				Log.e(LOG_TAG, "No SMS message", noSmsMessageException);

				throw noSmsMessageException;
			}
			catch (ReplyDateTimeInvalidException replyDateTimeInvalidException)
			{
				Log.e(LOG_TAG, "Reply Date Time is invalid!", replyDateTimeInvalidException);

				throw replyDateTimeInvalidException;
			}
			catch (ReplyDateTimeExpiredException replyDateTimeExpiredException)
			{
				Log.e(LOG_TAG, "Reply Date Time is expired!", replyDateTimeExpiredException);

				throw replyDateTimeExpiredException;
			}
		}
		else
		{
			try
			{
				{
					// Turning off sets only the currently active records inactive, clears
					// is_activated and updates the modification time. Any failure, including a
					// failed batch, is logged and not thrown, and result stays false.
					ContentValues activationRecordContentValues = new ContentValues();
					activationRecordContentValues.put("isActivated", FALSE_VALUE.toString());

					contentProviderOperations.add(ContentProviderOperation.newUpdate(SmsReplyContract.ActivationRecords.CONTENT_URI)
							.withValues(activationRecordContentValues)
							.withSelection("isActivated = ?  AND r_smsReplyId = ? ", new String[]
								{ TRUE_VALUE.toString(), id.toString() }).build());
				}
				
				{
					Date currentDate = new Date();
					
					ContentValues smsReplyContentValues = new ContentValues();
					smsReplyContentValues.put("is_activated", FALSE_VALUE);
					smsReplyContentValues.put("modification_dateTime", currentDate.getTime());
					contentProviderOperations.add(ContentProviderOperation.newUpdate(SmsReplyContract.SmsReplies.CONTENT_URI).withValues(smsReplyContentValues).withSelection("_id = ?", new String[]{id.toString()}).build());
				}
				
				context.getContentResolver().applyBatch("org.ixbevia.phoneUtility.smsReply.provider", contentProviderOperations);
				
				Log.i(LOG_TAG, "Successful turn off SmsReply which id is: " + id);
			}
			catch(Throwable throwable)
			{
				Log.e(LOG_TAG, "Update SmsReply: " + id + " to inactivated error!", throwable);
			}
		}
		
	
		// The widget lookup and redraw run in both directions. Each bound widget is drawn with
		// result as its activation state, so a skipped turn-on also shows as inactive.
		List<Integer> appwidgetIds = new ArrayList<Integer>();
		{
			Cursor cursor = null;
			try
			{
				cursor = context.getContentResolver().query(SmsReplyContract.SmsReplyAppWidgetIds.CONTENT_URI, new String[] { "app_widget_it" }, "r_smsReplyId = ?", new String[]{ String.valueOf(id)}, null);
				if(cursor.moveToFirst())
				{
					do
					{
						appwidgetIds.add(cursor.getInt(cursor.getColumnIndex("app_widget_it")));
					}
					while(cursor.moveToNext());
				}
			}
			catch(Throwable throwable)
			{
				Log.e(LOG_TAG, "Update SmsReply: " + id + " to inactivated error!", throwable);
			}
			finally
			{
				if(cursor != null)
				{
					try
					{
						cursor.close();
					}
					catch(Throwable throwable)
					{
						Log.e(LOG_TAG, "Unable to close sqlite.", throwable);
					}
				}
			}
		}
		
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		for(Integer appId : appwidgetIds)
		{
			SmsReplyAppWidgetProvider.updateAppWidget(context, appWidgetManager, id, appId, result, smsReply.getTitle());
		}
		
		
		// Observers of the replies URI are notified explicitly once the batches are done.
		context.getContentResolver().notifyChange(SmsReplyContract.SmsReplies.CONTENT_URI, null);
		
		{
			// The schedule service is started for this reply whether it was turned on, turned off
			// or left unchanged.
			Intent scheduleNotifyNotificationServiceIntent = new Intent(context, SmsReplyScheduleNotifyNotificationInentService.class);
			Bundle argumentsForSchedule = new Bundle();
			argumentsForSchedule.putInt("arguments_action_type", SmsReplyScheduleNotifyNotificationInentService.ACTION_TYPE_SCHEDULE_SPECIFIC_SMS_REPLY);
			argumentsForSchedule.putLong("arguments_sms_reply_id", id);
			scheduleNotifyNotificationServiceIntent.putExtras(argumentsForSchedule);
			
			context.startService(scheduleNotifyNotificationServiceIntent);
			
			Log.d(LOG_TAG, "Start SmsReplyScheduleNotifyNotificationInentService!");
		}
		
		return result;
	}
	
	/**
	 * Turns a reply off once its time window has ended, reading and writing the
	 * SMS_Reply_SMSReplies table inside one database transaction. The expired-after and period
	 * modes end at a stored instant. The repeat mode ends only when no weekday is enabled and its
	 * repeat end time has passed. A notification service is started when the row is turned off,
	 * when it is missing and when it is already inactive. Exceptions do not leave the method.
	 */
	public void turnOffSmsReply(long smsReplyId)
	{
		PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper = null;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try
		{
			// A new helper and a writable database are opened for each call and released in the
			// finally block.
			phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(
					context);
			sqLiteDatabase = phoneUtilitySQLiteOpenHelper.getWritableDatabase();

			// Changes commit only if setTransactionSuccessful is reached. An exception skips that
			// call, so endTransaction rolls the update back.
			sqLiteDatabase.beginTransaction();

			cursor = sqLiteDatabase.query("SMS_Reply_SMSReplies", null, "_id = ? ",
					new String[]
						{ String.valueOf(smsReplyId) }, null, null, null);
			if (cursor.moveToFirst())
			{
				boolean isActivated = false;
				{
					int isActivatedInt = cursor.getInt(cursor.getColumnIndex("is_activated"));
					if (isActivatedInt == 1)
					{
						isActivated = true;
					}
					else
					{
						isActivated = false;
					}
				}
				if (isActivated)
				{
					long currentTimeMillis = System.currentTimeMillis();
					boolean shouldTurnItOff = false;

					int replyDateTimeMode = cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_type"));
					// The always mode is never turned off here.
					if (replyDateTimeMode == SmsReply.REPLY_DATE_TIME_MODE_ALWAYS_TYPE)
					{
						shouldTurnItOff = false;
					}
					else if (replyDateTimeMode == SmsReply.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE)
					{
						// The end of an expired-after window is the activation time plus the
						// stored duration. For example, activation 1,000,000 plus 3,600,000 gives
						// 4,600,000, and the reply is turned off from that millisecond on.
						long activationDateTime = cursor.getLong(cursor.getColumnIndex("activation_date_time"));
						long expiredAfter = cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds"));

						long expiredAfterDateTime = activationDateTime + expiredAfter;

						if (currentTimeMillis >= expiredAfterDateTime)
						{
							shouldTurnItOff = true;
						}
					}
					else if (replyDateTimeMode == SmsReply.REPLY_DATE_TIME_MODE_PERIOD_TYPE)
					{
						// A period reply is turned off once the current time reaches the stored
						// end, equal times included.
						long periodEndDateTimeInMillis = cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_end_date_time"));
						if (currentTimeMillis >= periodEndDateTimeInMillis)
						{
							shouldTurnItOff = true;
						}
					}
					else if (replyDateTimeMode == SmsReply.REPLY_DATE_TIME_MODE_REPEAT_TYPE)
					{
						// A repeat reply with all seven weekday flags at 0 ends at its stored
						// repeat end time. With any weekday enabled, it is left on.
						if (cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_sunday_enable")) == 0
								&& cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_monday_enable")) == 0
								&& cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_tuesday_enable")) == 0
								&& cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_iswednesday_enable")) == 0
								&& cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_thursday_enable")) == 0
								&& cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_friday_enable")) == 0
								&& cursor.getInt(cursor.getColumnIndex("reply_date_time_mode_is_saturday_enable")) == 0)
						{
							long repeatEndTime = cursor.getLong(cursor.getColumnIndex("reply_date_time_mode_repeat_end_time"));
							
							if(currentTimeMillis >= repeatEndTime)
							{
								shouldTurnItOff = true;
							}
						}
						else
						{
							Log.d(LOG_TAG, "Repeat in some day!");
						}
					}
					else
					{
						Log.e(LOG_TAG, "replyDateTimeModeType does not match one! replyDateTimeModeType: " + replyDateTimeMode);
					}

					if (shouldTurnItOff)
					{
						ContentValues updateSmsReplyContentValues = new ContentValues();
						updateSmsReplyContentValues.put("is_activated", FALSE_VALUE);
						updateSmsReplyContentValues.put("modification_dateTime", currentTimeMillis);

						// The update count tells a row that still exists from one deleted in
						// between. notifyChange is sent in both cases.
						int updateCount = sqLiteDatabase.update("SMS_Reply_SMSReplies",
								updateSmsReplyContentValues, "_id = ? ", new String[]
									{ String.valueOf(smsReplyId) });
						
						context.getContentResolver().notifyChange(SmsReplyContract.SmsReplies.CONTENT_URI, null);

						if (updateCount > 0)
						{
							Log.d(LOG_TAG, "Update Sms Reply Id: " + smsReplyId + " to non-activated");
							
							// After a successful turn-off, the notification service is told to
							// handle this single reply by its id.
							Intent updateNotificationServiceIntent = new Intent(context, SmsReplyNotificationIntentService.class);
							Bundle arguments = new Bundle();
							arguments.putInt("arguments_action_type", SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_SINGLE);
							arguments.putLong("arguments_sms_reply_id", smsReplyId);
							updateNotificationServiceIntent.putExtras(arguments);
							context.startService(updateNotificationServiceIntent);
							
							Log.d(LOG_TAG, "Start SmsReplyNotificationIntentService!");
						}
						else
						{
							Log.d(LOG_TAG, "Sms Reply has been deleted. Id: " + smsReplyId);
						}
					}
					else
					{
						Log.d(LOG_TAG, "Should not Turn Sms Reply Id: " + smsReplyId + " to off!");
					}
				}
				else
				{
					// An inactive row starts the notification service with ACTION_TYPE_SMS_REPLY_RECHECK and no
					// reply id.
					Intent updateNotificationServiceIntent = new Intent(context,
							SmsReplyNotificationIntentService.class);
					Bundle arguments = new Bundle();
					arguments.putInt("arguments_action_type", SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_RECHECK);
					updateNotificationServiceIntent.putExtras(arguments);
					context.startService(updateNotificationServiceIntent);

					Log.d(LOG_TAG, "Sms Reply has been deleted. Id: " + smsReplyId);
				}
			}
			else
			{
				// A missing row starts the notification service with ACTION_TYPE_SMS_REPLY_SINGLE and this
				// reply id, the same as a successful turn-off.
				Intent updateNotificationServiceIntent = new Intent(context,
						SmsReplyNotificationIntentService.class);
				Bundle arguments = new Bundle();
				arguments.putInt("arguments_action_type", SmsReplyNotificationIntentService.ACTION_TYPE_SMS_REPLY_SINGLE);
				arguments.putLong("arguments_sms_reply_id", smsReplyId);
				updateNotificationServiceIntent.putExtras(arguments);
				context.startService(updateNotificationServiceIntent);

				Log.i(LOG_TAG, "Sms Reply is inactivated. Id: " + smsReplyId);
			}
			// This is reached only when every step above has run without an exception, including
			// the service starts.
			sqLiteDatabase.setTransactionSuccessful();
		}
		catch (Throwable throwable)
		{
			// Failures are not passed on to the caller; resources are still released below.
		}
		finally
		{
			// endTransaction runs before the database is closed. It commits when the transaction
			// was marked successful and rolls back otherwise.
			if (sqLiteDatabase != null)
			{
				sqLiteDatabase.endTransaction();
			}

			if (cursor != null && !cursor.isClosed())
			{
				try
				{
					cursor.close();
				}
				catch (Throwable closeCursor)
				{
					Log.e(LOG_TAG, "Fail to close cursor", closeCursor);
				}
			}

			if (sqLiteDatabase != null)
			{
				try
				{
					sqLiteDatabase.close();
				}
				catch (Throwable closeSqLiteDatabase)
				{
					Log.e(LOG_TAG, "Fail to close sqLiteDatabase", closeSqLiteDatabase);
				}
			}

			if (phoneUtilitySQLiteOpenHelper != null)
			{
				try
				{
					phoneUtilitySQLiteOpenHelper.close();
				}
				catch (Throwable closePhoneUtilitySQLiteOpenHelper)
				{
					Log.e(LOG_TAG, "Fail to close phoneUtilitySQLiteOpenHelper",
							closePhoneUtilitySQLiteOpenHelper);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the row exists and its is_activated value is 1; a missing row gives
	 * false. Query exceptions are not caught and reach the caller; only failures to close the
	 * cursor are logged.
	 */
	public boolean isActivated(Integer id)
	{
		boolean result = false;
		
		Cursor smsReplyCursor = null;
		try
		{
			smsReplyCursor = context.getContentResolver().query(SmsReplyContract.SmsReplies.CONTENT_URI, new String[] { "is_activated" }, "_id = ? ", new String[]
				{ id.toString() }, null);
			if (smsReplyCursor.moveToFirst())
			{
				if (1 == smsReplyCursor.getInt(smsReplyCursor.getColumnIndex("is_activated")))
				{
					result = true;
				}
				else
				{
					result = false;
				}
			}
		}
		finally
		{
			if(smsReplyCursor != null)
			{
				try
				{
					smsReplyCursor.close();
				}
				catch(Throwable closeSmsReplyCursor)
				{
					Log.e(LOG_TAG, "Fail to close smsReplyCursor", closeSmsReplyCursor);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Builds a comma-separated list of ? marks for an IN clause, one per argument. For example, 3
	 * gives ?,?,? and 1 gives ?. A length below 1 throws, so callers switch to a plain selection
	 * when no ids are kept.
	 */
	private String generatePlaceHolder(int length)
	{
		if (length < 1)
		{
			throw new RuntimeException("Do not need any placeholders.");
		}

		StringBuilder stringBuilder = new StringBuilder();

		stringBuilder.append("?");
		for (int i = 1; i < length; i++)
		{
			stringBuilder.append(",?");
		}

		return stringBuilder.toString();
	}
}
