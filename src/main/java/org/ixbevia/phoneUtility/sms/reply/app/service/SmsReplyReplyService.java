/*
 * Sends automatic SMS replies to incoming calls or messages according to stored reply rules,
 * handling each request on IntentService's worker thread under a partial wake lock. onHandleIntent
 * filters each activated rule by source type, time window, allowed senders and excluded numbers,
 * picks the message, and then either sends at once or uses AlarmManager to schedule a delayed
 * intent back to this same service. That delayed intent re-enters onHandleIntent as
 * ACTION_TYPE_DELAY and sends only if the rule is unchanged and the sender has not since been
 * called back or the message read. Both paths end in sendMessages, which applies the five-minute
 * excessive-reply checks and the reply-count limit against the history table before
 * WriteReplyHistoryRunnable records one history row per message part and sends. The SQLite helper
 * and SmsReplyService are shared state, created in onCreate and dropped in onDestroy.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.sms.reply.util.DateTimeUtil;
import org.ixbevia.phoneUtility.util.AlarmManagerUtility;

/**
 * IntentService hands each start intent to onHandleIntent on one worker thread, one at a time, and
 * stops the service when its queue is empty. So the rule loop, history checks and sends of one
 * intent finish before the next intent begins.
 */
public class SmsReplyReplyService extends IntentService{
	/**
	 * Tag of the wake lock; LOG_TAG holds the same class name and is the one used for log output.
	 */
	private final static String TAG = SmsReplyReplyService.class.getName();
	private final static String LOG_TAG = SmsReplyReplyService.class.getName();
	/**
	 * Extras keys. The public ones are what a sender of a normal request fills in; the private
	 * ones are written only into the delayed intents this class builds for itself and are read
	 * back in the delayed branch.
	 */
	public final static String ARGUMENTS_ACTION_TYPE = "arguments_action_type";
	private final static String ARGUMENTS_SMS_REPLY_ID = "arguments_sms_reply_id";
	private final static String ARGUMENTS_INCOMING_NUMBER = "arguments_incoming_number";
	private final static String ARGUMENTS_REPLY_NUMBERS = "arguments_reply_numbers";
	private final static String ARGUMENTS_SMS_REPLY_MODIFICATION_DATE_TIME = "arguments_sms_reply_modification_date_time";
	private final static String ARGUMENTS_MESSAGE = "arguments_message";
	private final static String ARGUMENTS_SMS_INBOX_ID = "arguments_sms_inbox_id";
	/**
	 * The message bodies and inbox id lists run parallel to the numbers list: entry i belongs to
	 * number i, and the SMS paths read them with that same index.
	 */
	public final static String ARGUMENTS_SMS_MESSAGE_BODIES = "smsMessageBody";
	public final static String ARGUMENTS_SMS_INBOX_IDS = "arguments_sms_inbox_ids";
	public final static String ARGUMENTS_CURRENT_DATE_TIME_IN_MILLISECONDS = "currentDateTimeInMilliseconds";
	public final static String ARGUMENTS_NUMBERS = "arguments_incoming_numbers";
	public final static String ARGUMENTS_NUMBERS_TYPE = "numbersType";
	/**
	 * Source of the numbers, a call or an SMS. The value is stored in each history row as
	 * sourceFrom, and any other value makes onHandleIntent return without work.
	 */
	public final static int NUMBERS_TYPE_PHONE = 128;
	public final static int NUMBERS_TYPE_SMS = 129;
	/**
	 * 5 * 60 * 1000 = 300,000 ms, the window of both excessive-reply checks, counted back from the
	 * moment each check runs.
	 */
	private static final long FIVE_MINUTES_IN_MILLISECONDS = 1000 * 60 * 5;
	/**
	 * Lives from onCreate to onDestroy; the check methods get a readable database from it on every
	 * call and close that database before returning.
	 */
	private PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper = null;
	/**
	 * A normal request is matched against every activated rule; a delayed request names one rule
	 * and is checked again before sending. An intent without this extra counts as normal.
	 */
	public final static int ACTION_TYPE_NORMAL = 129;
	private final static int ACTION_TYPE_DELAY = 130;
	private SmsReplyService smsReplyService;
	/**
	 * Partial wake lock that keeps the CPU running, even with the screen off, while queued intents
	 * are handled; held from onCreate to onDestroy.
	 */
	private PowerManager.WakeLock wakeLock;
	public SmsReplyReplyService() {
		// The name is given to IntentService's worker thread.
		super(SmsReplyReplyService.class.getName());
	}
	
	/**
	 * Runs before the first onHandleIntent, so both collaborators exist for every handled intent.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		this.phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(this);
		this.smsReplyService = new SmsReplyService(this);
		
		final PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
		// Acquired without a timeout, so only the release in onDestroy ends it.
		wakeLock.acquire();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.phoneUtilitySQLiteOpenHelper.close();
		this.smsReplyService = null;
		this.phoneUtilitySQLiteOpenHelper = null;
		// Released only while held, since releasing a reference-counted lock that is not held
		// throws.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	/**
	 * Handles one request. A normal request loops over the activated rules and, for each incoming
	 * number, decides the recipients and the message, then sends or schedules a delayed copy of
	 * the request. A delayed request re-checks its one rule and sends to the recipients it
	 * carries. Every reply goes through sendMessages.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		try{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			String keyString = getString(R.string.preference_sms_reply_do_not_send_reply_message_on_roaming);
			// Defaults to false, so replies go out while roaming unless the setting is on. This
			// runs before the extras are read, so delayed intents that fire while roaming are
			// dropped too.
			boolean notSendReplyMessageOnRoaming = sharedPreferences.getBoolean(keyString, false);
			if(notSendReplyMessageOnRoaming == true){
				// check roaming or not
				TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
				if( telephonyManager != null && telephonyManager.isNetworkRoaming() ){
					return;
				}
			}
			// Without extras the intent does nothing.
			Bundle bundle = intent.getExtras();
			if(bundle != null){
				String message = null;
				List<String> phoneNumbers = null;
				// Either list may be null; both are read only on the SMS paths, with the same
				// index as the number.
				ArrayList<String> smsMessageBodies = bundle.getStringArrayList(ARGUMENTS_SMS_MESSAGE_BODIES);
				ArrayList<String> smsInboxIds = bundle.getStringArrayList(ARGUMENTS_SMS_INBOX_IDS);
				int actionType = bundle.getInt(ARGUMENTS_ACTION_TYPE, ACTION_TYPE_NORMAL);
				// Event time of the request. Rule time windows, and the call log search for
				// delayed call replies, are measured against it rather than against the clock at
				// handling time.
				long currentDateTimeInMilliseconds = bundle.getLong(ARGUMENTS_CURRENT_DATE_TIME_IN_MILLISECONDS);
				// No default, so a missing type reads as 0 and is rejected below.
				int numbersType = bundle.getInt(ARGUMENTS_NUMBERS_TYPE);
				keyString = getString(R.string.preference_sms_reply_enable_avoid_excessive_reply);
				// Global excessive-reply setting, default true. It applies to every send of this
				// intent, alongside each rule's own enable_avoid_excessive_reply flag.
				boolean enableAvoidExcessiveReply = sharedPreferences.getBoolean(keyString, true);
				
				if( (numbersType != NUMBERS_TYPE_PHONE) && (numbersType != NUMBERS_TYPE_SMS)){
					Log.e(LOG_TAG, "numberType: " + numbersType + " is not on support lists");
					return;
				}
				
				if( (actionType != ACTION_TYPE_NORMAL) && (actionType != ACTION_TYPE_DELAY)){
					Log.e(LOG_TAG, "actionType: " + actionType + " is not on support lists");
					return;
				}
				
				boolean isAllowedReply = false;
				if(actionType == ACTION_TYPE_NORMAL || actionType == ACTION_TYPE_DELAY){
					if(actionType != ACTION_TYPE_DELAY){
						Cursor smsRepliesCursor = null;
						try{
							if(actionType == ACTION_TYPE_NORMAL){
								// Activated rules in creation order. Each matching rule replies on
								// its own, so two rules can both answer one number unless an
								// excessive-reply check blocks the later send; this order decides
								// which sends first.
								smsRepliesCursor = this.getContentResolver().query(SmsReplyContract.SmsReplies.CONTENT_URI, null, "is_activated = ?", new String[]{String.valueOf(1)}, "createion_dateTime ASC");
							}
							if(smsRepliesCursor != null){
								// With no activated rule, the numbers are never read and nothing
								// is sent.
								if(smsRepliesCursor.moveToFirst()){
									if(numbersType == NUMBERS_TYPE_PHONE){
										phoneNumbers = bundle.getStringArrayList(ARGUMENTS_NUMBERS);
									}else if(numbersType == NUMBERS_TYPE_SMS){
										phoneNumbers = bundle.getStringArrayList(ARGUMENTS_NUMBERS);
									}
									
									do{
										// Read with getInt and widened to long; this id keys every
										// child-table query, the activation record lookup and the
										// delayed intent.
										long smsReplyId = smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndex("_id"));
										// check should Response From
										if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("should_response_from_phone")) == 0 && numbersType == NUMBERS_TYPE_PHONE ){
											Log.d(LOG_TAG, "Should not reply to Phone.");
											continue;
										}
										// Together with the check above, a rule answers only the
										// sources it is set for; a 0 flag skips the whole rule for
										// this intent.
										if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("should_response_from_sms")) == 0 && numbersType == NUMBERS_TYPE_SMS){
											Log.d(LOG_TAG, "Should not reply to SMS.");
											continue;
										}
										
										// check time
										boolean isMatchDateTime = false;
										// Each mode may set isMatchDateTime; a mode value not
										// listed leaves it false, and the rule is skipped.
										int replyDateTimeModeType = smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndex("reply_date_time_mode_type"));
										switch(replyDateTimeModeType){
										// The always mode matches at any time. The period mode
										// matches from the start time inclusive to the end time
										// exclusive. Both columns must be non-null.
										case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_ALWAYS_TYPE:{
											isMatchDateTime = true;
											break;
										}
										case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_PERIOD_TYPE:{
											if(!smsRepliesCursor.isNull(smsRepliesCursor.getColumnIndex("reply_date_time_mode_start_date_time")) &&
												!smsRepliesCursor.isNull(smsRepliesCursor.getColumnIndex("reply_date_time_mode_end_date_time"))){
												if (currentDateTimeInMilliseconds >= smsRepliesCursor.getLong(smsRepliesCursor.getColumnIndex("reply_date_time_mode_start_date_time")) &&
													currentDateTimeInMilliseconds < smsRepliesCursor.getLong(smsRepliesCursor.getColumnIndex("reply_date_time_mode_end_date_time"))) {
													isMatchDateTime = true;
												}
											}
											break;
										}
										// The expired-after mode matches for the stored milliseconds
										// after activation. For example, activation at 1,000 with 500
										// matches from 1,000 up to 1,499.
										case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE:{
											if(!smsRepliesCursor.isNull(smsRepliesCursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds"))){
												long expiredAfterMilliseconds = smsRepliesCursor.getLong(smsRepliesCursor.getColumnIndex("reply_date_time_mode_expired_after_milliseconds"));
												long activationDateTimeInMilliseconds = smsRepliesCursor.getLong(smsRepliesCursor.getColumnIndex("activation_date_time"));
												if(currentDateTimeInMilliseconds >= activationDateTimeInMilliseconds &&
														currentDateTimeInMilliseconds < (activationDateTimeInMilliseconds + expiredAfterMilliseconds)){
													isMatchDateTime = true;
												}
											}
											break;
										}
										// Only the hour and minute of the stored start and end
										// values matter here, read in the device's default time
										// zone; their dates are ignored.
										case SmsReplyContract.SmsReplies.REPLY_DATE_TIME_MODE_REPEAT_TYPE:{
											Calendar currentCalendar = Calendar.getInstance();
											currentCalendar.setTimeInMillis(currentDateTimeInMilliseconds);
											int currentHours = currentCalendar.get(Calendar.HOUR_OF_DAY);
											int currentMinutes = currentCalendar.get(Calendar.MINUTE);
											
											Calendar startCalendar = Calendar.getInstance();
											startCalendar.setTimeInMillis(
													smsRepliesCursor.getLong(smsRepliesCursor.getColumnIndex("reply_date_time_mode_repeat_start_time")));
											
											Calendar endCalendar = Calendar.getInstance();
											endCalendar.setTimeInMillis(
													smsRepliesCursor.getLong(smsRepliesCursor.getColumnIndex("reply_date_time_mode_repeat_end_time")));
											
											// when end calendar time is before start calendar, user want end calendar to next day
											if(endCalendar.getTimeInMillis() <= startCalendar.getTimeInMillis()){
												// Adding a day leaves HOUR_OF_DAY and MINUTE as they
												// were, so the minute values below come out the same
												// either way.
												endCalendar.add(Calendar.DAY_OF_YEAR, 1);
											}
											
											// Minutes since midnight. Equal start and end fall
											// into the next-day case and give a full day: 08:00 to
											// 08:00 becomes 480 to 1920, and 07:00 becomes 420 +
											// 1440 = 1860, which lies inside it.
											int startMinutes = startCalendar.get(Calendar.HOUR_OF_DAY) * 60 + startCalendar.get(Calendar.MINUTE);
											int endMinutes = endCalendar.get(Calendar.HOUR_OF_DAY) * 60 + endCalendar.get(Calendar.MINUTE);
											// a period crossing midnight ends on the next day
											if(startMinutes >= endMinutes){
												// Example: 22:00 to 06:00 gives startMinutes 1320
												// and endMinutes (6 + 24) * 60 = 1800. 23:00 (1380)
												// matches, while 07:00 (420) becomes 1860 and does
												// not.
												endMinutes = endCalendar.get(Calendar.HOUR_OF_DAY) + 24;
												endMinutes = endMinutes * 60 + endCalendar.get(Calendar.MINUTE);
												// After midnight the current time is measured past
												// 24:00 too, so 02:00 (1560) matches 22:00 to 06:00.
												if(currentHours * 60 + currentMinutes < startMinutes){
													currentHours += 24;
												}
											}
											int currentMinutesOfDay = currentHours * 60 + currentMinutes;
											// Start is inclusive and end is exclusive: with 22:00
											// to 06:00, 06:00 itself (1800) does not match.
											if(currentMinutesOfDay >= startMinutes && currentMinutesOfDay < endMinutes){
												isMatchDateTime = true;
											}
											
											if(!DateTimeUtil.isNeverRepeat(smsRepliesCursor) && isMatchDateTime){
												// repeating: check the enabled days of week
												int currentDayOfWeek = currentCalendar.get(Calendar.DAY_OF_WEEK);
												// Runs only after a time match and only when
												// DateTimeUtil.isNeverRepeat says the rule repeats.
												// It uses today's weekday, so the part of an
												// overnight window after midnight follows the next
												// day's flag.
												switch(currentDayOfWeek){
												case Calendar.SUNDAY:{
													if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_date_time_mode_is_sunday_enable")) == 0){
														isMatchDateTime = false;
													}
													break;
												}
												case Calendar.MONDAY:{
													if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_date_time_mode_is_monday_enable")) == 0){
														isMatchDateTime = false;
													}
													break;
												}
												case Calendar.TUESDAY:{
													if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_date_time_mode_is_tuesday_enable")) == 0){
														isMatchDateTime = false;
													}
													break;
												}
												case Calendar.WEDNESDAY:{
													if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_date_time_mode_iswednesday_enable")) == 0){
														isMatchDateTime = false;
													}
													break;
												}
												case Calendar.THURSDAY:{
													if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_date_time_mode_is_thursday_enable")) == 0){
														isMatchDateTime = false;
													}
													break;
												}
												case Calendar.FRIDAY:{
													if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_date_time_mode_is_friday_enable")) == 0){
														isMatchDateTime = false;
													}
													break;
												}
												case Calendar.SATURDAY:{
													if(smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_date_time_mode_is_saturday_enable")) == 0){
														isMatchDateTime = false;
													}
													break;
												}
												}
											}
											break;
										}
										}
										// Both number types read the same key; without a numbers
										// list no rule can reply, and each rule is skipped.
										if(phoneNumbers == null){
											continue;
										}
										if(isMatchDateTime == false){
											Log.d(LOG_TAG, "Not match in ReplyDateTimeMode");
											continue;
										}

										// Each incoming number is handled on its own: replyNumbers
										// and isAllowedReply start fresh, and index also picks the
										// matching SMS body and inbox id.
										for(int index = 0, count = phoneNumbers.size(); index<count; index++){
											List<String> replyNumbers = new ArrayList<>();
											isAllowedReply = false;
												
											String phoneNumber = phoneNumbers.get(index);
											Cursor cursor = null;
											try{
												// Sender rows of this rule, oldest first; the loop
												// ends at the first row that allows the number. A
												// rule with no sender rows never allows a reply.
												cursor = this.getContentResolver().query(SmsReplyContract.ResponseNumberFrom.CONTENT_URI, null,
													"r_smsReplyId = ?",
													new String[]{String.valueOf(smsReplyId)},
													"creationDateTime ASC");
												  
												if (cursor.moveToFirst()) {
													do {
														int responseNumberFromType;
														responseNumberFromType = cursor.getInt(cursor.getColumnIndex("response_number_from_type"));
														// All numbers allows any number. All numbers in my
														// contacts allows only numbers found in contacts, and
														// all numbers not in my contacts only numbers that are
														// not. A failed contacts query leaves that row not allowing.
														switch (responseNumberFromType) {
														case SmsReplyContract.ResponseNumberFrom.ALL_NUMBERS_TYPE: {
															isAllowedReply = true;
															break;
														}
														case SmsReplyContract.ResponseNumberFrom.ALL_NUMBERS_IN_MY_CONTACTS_TYPE: {
															Cursor contactsCursor = null;
															try {
																// search contacts table
																contactsCursor = this.getContentResolver().query(
																			   Uri.withAppendedPath(
																			   ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
																			   Uri.encode(phoneNumber)),
																			   new String[] { ContactsContract.PhoneLookup._ID },
																			   null, null, null);
																// PhoneLookup matches by phone number using the
																// contacts provider's own matching; any returned row
																// counts as found.
																if (contactsCursor.moveToFirst()) {
																	isAllowedReply = true;
																} else {
																	Log.d(LOG_TAG, "Not find Number:" + phoneNumber
																			+ " in contacts");
																}
															} catch (Throwable throwable) {
																Log.e(LOG_TAG, "Query contact fileter uri fail!", throwable);
															} finally {
																try {
																	if (contactsCursor != null) {
																		contactsCursor.close();
																		contactsCursor = null;
																	}
																} catch (Throwable throwable) {
																	Log.e(LOG_TAG, "Close contactCursor fail!", throwable);
																}
															}
															break;
														}
														case SmsReplyContract.ResponseNumberFrom.ALL_NUMBERS_NOT_IN_MY_CONTACTS_TYPE: {
															Cursor contactsCursor = null;
															try {
																// search contacts table
																contactsCursor = this.getContentResolver().query(
																			   Uri.withAppendedPath(
																			   ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
																			   Uri.encode(phoneNumber)),
																			   new String[] { ContactsContract.PhoneLookup._ID },
																			   null, null, null);
																// Here a found contact means this row gives no
																// permission; only an empty lookup allows the reply.
																if (contactsCursor.moveToFirst()) {
																	Log.d(LOG_TAG, "Find Number:" + phoneNumber
																			+ " in contacts");
																} else {
																	isAllowedReply = true;
																}
															} catch (Throwable throwable) {
																Log.e(LOG_TAG, "Query contact fileter uri fail!", throwable);
															} finally {
																try {
																	if (contactsCursor != null) {
																		contactsCursor.close();
																		contactsCursor = null;
																	}
																} catch (Throwable throwable) {
																	Log.e(LOG_TAG, "Close contactCursor fail!", throwable);
																}
															}
															break;
														}
														case SmsReplyContract.ResponseNumberFrom.CHOOSE_FROM_CONTACTS_TYPE:
														case SmsReplyContract.ResponseNumberFrom.USER_INPUT_TYPE:
														case SmsReplyContract.ResponseNumberFrom.NUMBERS_FROM_CONTACT_GROUP_TYPE: {
															// PhoneNumberUtils.compare tolerates formatting
															// differences, so the stored number need not match
															// the incoming one character for character.
															if (PhoneNumberUtils.compare(this, phoneNumber,
																	cursor.getString(cursor.getColumnIndexOrThrow("phoneNumber")))) {
																isAllowedReply = true;
																break;
															}
															// no number match: go on with the keyword check
														}
														case SmsReplyContract.ResponseNumberFrom.MATCH_SMS_KEYWORD_TYPE: {
															// Keyword rows apply only to SMS; for calls such a
															// row neither allows nor blocks.
															if(numbersType == NUMBERS_TYPE_SMS){
																String smsMessage = smsMessageBodies.get(index);
																String keyword = null;
																if (!cursor.isNull(cursor.getColumnIndexOrThrow("sms_keyword"))) {
																	keyword = cursor.getString(cursor.getColumnIndexOrThrow("sms_keyword"));
																}
																
																// Only the body is lowercased before the search:
																// body "Call Me" becomes "call me", which contains
																// the keyword "me". An empty body or keyword never
																// matches.
																if(!TextUtils.isEmpty(smsMessage) && !TextUtils.isEmpty(keyword) && 
																   (smsMessage.toLowerCase().indexOf(keyword) > -1)){
																	isAllowedReply = true;
																}
															}
															
															break;
														}
														}
														// Stops at the first allowing row, so later rows are
														// not read.
														if (isAllowedReply == true) {
															break;
														}
													} while (cursor.moveToNext());

												}
												
											}finally{
												if(cursor != null){
													try{
														cursor.close();
													}catch(Throwable throwable){
														Log.e(LOG_TAG, "Fail to close responseNumberFromCursor", throwable);
													}
												}
											}

											// From here on, isAllowedReply means the number passed
											// the sender rules. The steps below build the
											// recipients, remove excluded ones, choose the
											// message, and then send or defer.
											if(isAllowedReply){
												// process reply to specific number here
												Cursor replyToSpecificNumberCursor = null;
												int replyMode;
												// reply_mode decides who gets the reply, which need
												// not be the number that triggered it.
												replyMode = smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("reply_mode"));

												// Reply directly answers the incoming number. Reply to
												// specific numbers answers the stored numbers and ignores
												// rows of other types. With no stored rows,
												// replyNumbers stays empty and nothing is sent.
												switch (replyMode) {
												case SmsReplyContract.SmsReplies.REPLY_MODE_VALUE_REPLY_DIRECTLY: {
													isAllowedReply = true;
													replyNumbers.add(phoneNumber);
													break;
												}
												case SmsReplyContract.SmsReplies.REPLY_MODE_VALUE_REPLY_TO_SPECIFIC_NUMBERS: {
													try {

														replyToSpecificNumberCursor = this.getContentResolver().query(
																SmsReplyContract.ReplyToSpecificNumbers.CONTENT_URI,
																null,
																"r_smsReplyId = ? ",
																new String[] { String.valueOf(smsReplyId) },
																"_id ASC");
														// Only the three listed types add a number; other
														// stored types are ignored.
														if (replyToSpecificNumberCursor.moveToFirst()) {
															do {
																int replyToSpecificNumberType = replyToSpecificNumberCursor
																		.getInt(replyToSpecificNumberCursor
																				.getColumnIndex("reply_to_specific_number_type"));
																switch (replyToSpecificNumberType) {
																case SmsReplyContract.ReplyToSpecificNumbers.FROM_CONTACT_TYPE:
																case SmsReplyContract.ReplyToSpecificNumbers.USER_INPUT_TYPE:
																case SmsReplyContract.ReplyToSpecificNumbers.NUMBERS_FROM_CONTACT_GROUP_TYPE: {
																	replyNumbers
																			.add(replyToSpecificNumberCursor.getString(replyToSpecificNumberCursor
																					.getColumnIndex("phoneNumber")));
																	break;
																}
																}

															} while (replyToSpecificNumberCursor.moveToNext());
															isAllowedReply = true;
														}

													} catch (Throwable throwable) {
														Log.e(LOG_TAG, "Unknown Error!", throwable);
													} finally {
														try {
															if (replyToSpecificNumberCursor != null) {
																replyToSpecificNumberCursor.close();
																replyToSpecificNumberCursor = null;
															}

														} catch (Throwable throwable) {
															Log.e(LOG_TAG, "Fail to close replyToSpecificNumberCursor", throwable);
														}

													}
													break;
												}
												default:
													Log.e(LOG_TAG, "Reply Mode does not match any one. Serious error!");
													isAllowedReply = false;
													break;
												}
											}
											
											if(isAllowedReply){
												// use a loop to check replyNumbers
												Cursor noneReplyNumbersCursor = null;
												try {
													// Exclusion rows are applied after the recipients
													// are built, so they can remove the incoming number
													// as well as numbers added by
													// reply-to-specific-numbers.
													noneReplyNumbersCursor = this.getContentResolver().query(
															SmsReplyContract.NoneReplyNumbers.CONTENT_URI,
															null,
															"r_smsReplyId = ? ",
															new String[] { String.valueOf(smsReplyId) },
															"_id ASC");
													if (noneReplyNumbersCursor.moveToFirst()) {
														String replyToNumber;
														do {
															Iterator<String> iterator = replyNumbers.iterator();
															// check each reply to number is available or not
															while (iterator.hasNext()) {
																replyToNumber = iterator.next();

																// The cursor stays on one exclusion row for the
																// whole inner loop, so every remaining number is
																// tested against that row before the next row is
																// read.
																int noneReplyNumberType = noneReplyNumbersCursor.getInt(noneReplyNumbersCursor
																		.getColumnIndex("none_reply_number_type"));
																switch (noneReplyNumberType) {
																// All numbers in my contacts removes numbers found in
																// contacts. Choose from contact, user input and numbers
																// from contact group remove numbers that compare equal to
																// the stored phoneNumber. Match SMS keyword removes every
																// number when the SMS body contains the keyword.
																case SmsReplyContract.NoneReplyNumbers.ALL_NUMBERS_IN_MY_CONTACTS_TYPE:
																	// in contacts or not
																	Cursor contactsCursor = null;
																	try {
																		// search contacts table
																		contactsCursor = this
																				.getContentResolver().query(
																						Uri.withAppendedPath(
																								ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
																								Uri.encode(replyToNumber)),
																						new String[] { ContactsContract.PhoneLookup._ID },
																						null, null, null);
																		if (contactsCursor.moveToFirst()) {
																			// Removing through the iterator keeps the loop
																			// valid; removing from replyNumbers directly would
																			// throw ConcurrentModificationException.
																			iterator.remove();
																			Log.d(LOG_TAG, "Remove number: "
																					+ replyToNumber + " because this number is in contacts.");
																		}

																	} catch (Throwable throwable) {
																		Log.e(LOG_TAG, "Query contact fileter uri fail!",
																				throwable);
																	} finally {
																		try {
																			if (contactsCursor != null) {
																				contactsCursor.close();
																				contactsCursor = null;
																			}
																		} catch (Throwable throwable) {
																			Log.e(LOG_TAG, "Query contact fileter uri fail!",
																					throwable);
																		}
																	}
																	break;
																case SmsReplyContract.NoneReplyNumbers.CHOOSE_FROM_CONTACT_TYPE:
																case SmsReplyContract.NoneReplyNumbers.USER_INPUT_TYPE:
																case SmsReplyContract.NoneReplyNumbers.NUMBERS_FROM_CONTACT_GROUP_TYPE: {
																	String noneReplyNumber = noneReplyNumbersCursor
																			.getString(noneReplyNumbersCursor
																					.getColumnIndexOrThrow("phoneNumber"));
																	if (PhoneNumberUtils.compare(this, replyToNumber, noneReplyNumber)) {
																		iterator.remove();
																		Log.d(LOG_TAG, "Remove number: "
																				+ replyToNumber
																				+ " because this number is match: "
																				+ noneReplyNumber);
																	}
																	break;
																}
																case SmsReplyContract.NoneReplyNumbers.MATCH_SMS_KEYWORD_TYPE:
																	// For calls, keyword exclusion rows remove nothing.
																	if(numbersType == NUMBERS_TYPE_SMS){
																		String smsMessage = smsMessageBodies.get(index);
																		String keyword = noneReplyNumbersCursor.getString(noneReplyNumbersCursor.getColumnIndexOrThrow("sms_keyword"));
																		if (smsMessage.toLowerCase().indexOf(keyword) > -1) {
																			iterator.remove();
																			Log.d(LOG_TAG, "Remove number: "
																					+ replyToNumber
																					+ " because this message contains: "
																					+ keyword);
																		}																		
																	}
																	break;
																}
															}
														} while (noneReplyNumbersCursor.moveToNext());

													}
												} catch (Throwable throwable) {
													// A failed query or lookup here is logged, and the
													// list as filtered up to that point is used.
													Log.e(LOG_TAG, "Unknown Error!", throwable);
												} finally {
													try {
														if (noneReplyNumbersCursor != null) {
															noneReplyNumbersCursor.close();
															noneReplyNumbersCursor = null;
														}
													} catch (Throwable throwable) {
														Log.e(LOG_TAG, "Fail to close noneReplyNumberCursor",
																throwable);
													}
												}

												// This is still true even if every recipient was
												// removed; the empty list then reaches sendMessages
												// or a delayed intent, and no SMS is sent.
												if(isAllowedReply){
													// choose the reply message
													String messageToReply = null;
													// use_different_message 0 sends phone_message to
													// both sources; otherwise calls get phone_message
													// and SMS gets sms_message.
													if (smsRepliesCursor.getInt(smsRepliesCursor.getColumnIndexOrThrow("use_different_message")) == 0) {
														// same message
														messageToReply = smsRepliesCursor.getString(smsRepliesCursor.getColumnIndexOrThrow("phone_message"));
													} else{
														if(numbersType == NUMBERS_TYPE_PHONE){
															messageToReply = smsRepliesCursor.getString(smsRepliesCursor.getColumnIndexOrThrow("phone_message"));
														}else if(numbersType == NUMBERS_TYPE_SMS){
															messageToReply = smsRepliesCursor.getString(smsRepliesCursor.getColumnIndexOrThrow("sms_message"));
														}
														else{
															Log.e(LOG_TAG, "Number type does not match.");
														}													
													}
													// An empty or null message ends handling of this
													// number: no delay is scheduled and nothing is sent.
													if(TextUtils.isEmpty(messageToReply)){
														// no message
														Log.v(LOG_TAG, "message is empty. do nothing!");
													}else{

														if(isAllowedReply){															
															// check for special actions -->

															/*
															 * check for enableNotResponseToResponseCall. only
															 * call log can enable this setting int to boolean
															 */
															if (numbersType == NUMBERS_TYPE_PHONE
																&& smsRepliesCursor.getInt(smsRepliesCursor
																.getColumnIndexOrThrow("enable_not_response_to_response_call")) == 1
																&& !smsRepliesCursor.isNull(smsRepliesCursor
																.getColumnIndex("delay_time_for_not_response_to_response_call"))) {

																/*
																 * delay ms indicate the time difference between
																 * start query and end query. If difference
																 * exists, this program won't reply to user.
																 */
																long delayMilliseconds = smsRepliesCursor
																		.getLong(smsRepliesCursor
																				.getColumnIndex("delay_time_for_not_response_to_response_call"));
																// Only a positive delay defers the reply; 0 or less
																// falls through to the immediate send. The fire time
																// is the clock now plus the delay: 120,000 ms at
																// 1,000,000 gives 1,120,000.
																if (delayMilliseconds > 0) {
																	long notResponseToResponseCallResponseDateTimeInMilliseconds = System
																			.currentTimeMillis()
																			+ delayMilliseconds;
																	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
																	Intent delayIntent = new Intent();
																	// PendingIntent matching ignores extras but compares
																	// categories. The rule id joined to the fire time,
																	// such as 7 and 1120000 giving "71120000", keeps
																	// each delayed intent its own PendingIntent despite
																	// the shared request code 0.
																	delayIntent.addCategory(String.valueOf(smsReplyId) + notResponseToResponseCallResponseDateTimeInMilliseconds);
																	delayIntent.setClass(this, SmsReplyReplyService.class);
																	// The extras carry what the delayed branch needs
																	// without rerunning the rule matching: the chosen
																	// message, the filtered recipients, and the rule's
																	// modification time as a stamp to compare later.
																	delayIntent.putExtra(ARGUMENTS_MESSAGE,
																			messageToReply);
																	delayIntent.putExtra(ARGUMENTS_INCOMING_NUMBER,
																			phoneNumber);
																	delayIntent.putExtra(
																			ARGUMENTS_REPLY_NUMBERS,
																			replyNumbers.toArray(new String[replyNumbers.size()]));
																	delayIntent.putExtra(
																			ARGUMENTS_SMS_REPLY_MODIFICATION_DATE_TIME,
																			smsRepliesCursor
																					.getLong(smsRepliesCursor
																							.getColumnIndexOrThrow("modification_dateTime")));
																	delayIntent.putExtra(ARGUMENTS_NUMBERS_TYPE,
																			numbersType);
																	delayIntent.putExtra(ARGUMENTS_ACTION_TYPE,
																			ACTION_TYPE_DELAY);
																	
																	// not response to this --> use
																	// original datetime
																	delayIntent.putExtra(ARGUMENTS_CURRENT_DATE_TIME_IN_MILLISECONDS,
																			currentDateTimeInMilliseconds);
																	delayIntent.putExtra(ARGUMENTS_SMS_REPLY_ID, smsReplyId); 
																	// FLAG_ONE_SHOT lets this PendingIntent be sent only
																	// once.
																	PendingIntent pendingIntent = PendingIntent.getService(
																			this, 0,
																			delayIntent,
																			PendingIntent.FLAG_ONE_SHOT);																	
																	AlarmManagerUtility.setAlarm(alarmManager, AlarmManager.RTC, notResponseToResponseCallResponseDateTimeInMilliseconds, pendingIntent);
																	
																	// Cleared so the immediate send below is skipped;
																	// the delayed intent sends instead if its own checks
																	// pass.
																	isAllowedReply = false;
																}
															}
															
															/* 
															 * check for enableNotResponseForReadMessage. only
															 * sms inbox can enable this setting
															 */
															if (numbersType == NUMBERS_TYPE_SMS
																&& smsRepliesCursor.getInt(smsRepliesCursor
																.getColumnIndexOrThrow("enable_not_response_for_read_message")) == 1
																&& !smsRepliesCursor.isNull(smsRepliesCursor
																.getColumnIndex("delay_time_for_not_response_for_read_message"))) {

																/*
																 * delay ms indicate the time difference between
																 * start query and end query. If difference
																 * exists, this program won't reply to user.
																 */
																long delayMilliseconds = smsRepliesCursor
																		.getLong(smsRepliesCursor
																				.getColumnIndex("delay_time_for_not_response_for_read_message"));
																// Needs an inbox id at this index; without one the
																// reply is not deferred and goes out at once.
																if (delayMilliseconds > 0 && smsInboxIds != null && smsInboxIds.size() > index) {
																	String smsInboxId = smsInboxIds.get(index);
																	long notResponseForReadMessageResponseDateTimeInMilliseconds = System
																			.currentTimeMillis()
																			+ delayMilliseconds;
																	AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
																	Intent delayIntent = new Intent();
																	delayIntent.addCategory(String.valueOf(smsReplyId) + notResponseForReadMessageResponseDateTimeInMilliseconds);
																	delayIntent.setClass(this, SmsReplyReplyService.class);
																	delayIntent.putExtra(ARGUMENTS_MESSAGE,
																			messageToReply);
																	delayIntent.putExtra(
																			ARGUMENTS_REPLY_NUMBERS,
																			replyNumbers.toArray(new String[replyNumbers.size()]));
																	delayIntent.putExtra(
																			ARGUMENTS_SMS_REPLY_MODIFICATION_DATE_TIME,
																			smsRepliesCursor
																					.getLong(smsRepliesCursor
																							.getColumnIndexOrThrow("modification_dateTime")));
																	delayIntent.putExtra(ARGUMENTS_NUMBERS_TYPE,
																			numbersType);
																	delayIntent.putExtra(ARGUMENTS_ACTION_TYPE,
																			ACTION_TYPE_DELAY);
																	// This intent carries no incoming number or event
																	// time; the delayed branch reads those only for
																	// calls and uses the inbox id for SMS.
																	delayIntent.putExtra(ARGUMENTS_SMS_INBOX_ID,
																			smsInboxId);
																	delayIntent.putExtra(ARGUMENTS_SMS_REPLY_ID, smsReplyId); 
																	PendingIntent pendingIntent = PendingIntent.getService(
																			this, 0,
																			delayIntent,
																			PendingIntent.FLAG_ONE_SHOT);																	
																	AlarmManagerUtility.setAlarm(alarmManager, AlarmManager.RTC, notResponseForReadMessageResponseDateTimeInMilliseconds, pendingIntent);																	
																	
																	isAllowedReply = false;
																}
															}
															// end check for enableNotResponseForReadMessage setting																										
														}
														
														// Sends only when SmsReplyService returns an
														// activation record for the rule; with null, nothing
														// is sent and no history row is written.
														if(isAllowedReply){
															// get activation Record Id
															Long activationRecordId = smsReplyService.getActivationRecordId(smsReplyId);
															/*
															 * legal situation --> write to reply
															 * history table 
															 */
															if (activationRecordId != null) {
																sendMessages(
																	enableAvoidExcessiveReply,
																	replyNumbers.toArray(new String[replyNumbers.size()]),
																	smsRepliesCursor.getInt(smsRepliesCursor
																	.getColumnIndexOrThrow("enable_avoid_excessive_reply")) == 1,
																	smsReplyId,
																	activationRecordId,
																	messageToReply,
																	numbersType);
															}
														}
													}
												}
											}
										}
										
									}while(smsRepliesCursor.moveToNext());									
								}
							}
						}catch(Throwable throwable){
							// A failure anywhere in the rule loop is logged and ends the loop, so
							// rules after the failing one are not tried for this intent.
							Log.e(LOG_TAG, "Unknown Error!", throwable);
						}finally{
							if(smsRepliesCursor != null){
								try{
									smsRepliesCursor.close();
								}catch(Throwable throwable){
									Log.e(LOG_TAG, "Fail to close smsRepliesCursor", throwable);
								}
							}
						}
					}
					else{
						// delayed reply: check the stored settings again before sending
						long smsReplyId = bundle.getLong(ARGUMENTS_SMS_REPLY_ID, -1);
						message = bundle.getString(ARGUMENTS_MESSAGE);
						
						Cursor smsReplyCursor = null;			
						try{
							// The rule must still be present and activated; otherwise no row comes
							// back, and the delayed reply is dropped without a log entry.
							smsReplyCursor = this.getContentResolver().query(
									ContentUris.withAppendedId(SmsReplyContract.SmsReplies.CONTENT_URI, smsReplyId),
								    null,
								    "is_activated = ?", new String[] { String.valueOf(1) },
								    null);
							if(smsReplyCursor.moveToFirst()){
								// A mismatch between the stored modification_dateTime and the
								// value carried in the intent cancels the reply; a missing extra
								// reads as -1.
								long originalModificationDateTime = smsReplyCursor.getLong(smsReplyCursor.getColumnIndexOrThrow("modification_dateTime"));
								long currentModificationDateTime = bundle.getLong(ARGUMENTS_SMS_REPLY_MODIFICATION_DATE_TIME, -1);
								
								/*
								 * check original modification Date time with
								 * current modification Date time
								 * to make sure setting is still validate.
								 */
								if (originalModificationDateTime == currentModificationDateTime) {
									isAllowedReply = true;
								}
								
								if(isAllowedReply == false){
									return;
								}
								
								// For SMS, a read flag of 1 on the inbox row cancels the reply. If
								// the row is missing or the query fails, isAllowedReply stays true
								// and the reply goes ahead.
								if(numbersType == NUMBERS_TYPE_SMS){
									// check for other read devices at same time
									String smsInboxId = bundle.getString(ARGUMENTS_SMS_INBOX_ID);
									String[] projection = { "read"};
									String selection = "_id = ? ";
									Uri smsUri = Uri.parse("content://sms/inbox");
									Cursor smsInboxCursor = null;
									try{
										smsInboxCursor = this.getContentResolver().query(
												smsUri,
												projection,
												selection,
												new String[]{smsInboxId},
												null);
										// search in SMS inbox only now
			
										if(smsInboxCursor != null && smsInboxCursor.moveToFirst()){
											int readIntValue = smsInboxCursor.getInt(smsInboxCursor.getColumnIndex("read"));
											if(1 == readIntValue){
												// sms message might be read by other device
												isAllowedReply = false;
											}
											else{
												isAllowedReply = true;
											}
										}
									}catch(Throwable throwable){
										Log.e(LOG_TAG, "Unknown Error!", throwable);
									}finally{
										if(smsInboxCursor != null){
											try{
												smsInboxCursor.close();
											}catch(Throwable throwable){
												Log.e(LOG_TAG, "Fail to close cursor", throwable);
											}
										}
									}
									
								}
								
								if(isAllowedReply == false){
									return;
								}
								
								if(numbersType == NUMBERS_TYPE_PHONE){
									// check for other call log at same time
									String incomingNumber = bundle.getString(ARGUMENTS_INCOMING_NUMBER);
									Cursor callLogCursor = null;
									try{
										// Looks for outgoing calls (CallLog.Calls.OUTGOING_TYPE
										// being 2) since the original event time. Example: a
										// missed call at T, a call back at T + 60 s and a 120 s
										// delay; at T + 120 s the call back is found and no SMS
										// goes out. A failed query leaves the reply allowed.
										callLogCursor = this.getContentResolver()
															.query(Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI, Uri.encode(incomingNumber)),
															new String[]{CallLog.Calls.NUMBER}, CallLog.Calls.TYPE + " = 2 AND " + CallLog.Calls.DATE + " >= ? ", new String[]{String.valueOf(currentDateTimeInMilliseconds)}, CallLog.Calls.DATE + " DESC");
										if(callLogCursor.moveToFirst()){
											do{
												String phoneNumber = callLogCursor.getString(callLogCursor.getColumnIndex(CallLog.Calls.NUMBER));
												if(phoneNumber != null){
													// The filter URI already narrows by number; this
													// compare confirms each row before cancelling.
													if(PhoneNumberUtils.compare(this, incomingNumber, phoneNumber)){
														isAllowedReply = false;
														break;
													}
												}
											}while(callLogCursor.moveToNext());
										}
									}catch(Throwable throwable){
										Log.e(LOG_TAG, "Unknown Error!", throwable);
									}finally{
										if(callLogCursor != null){
											try{
												callLogCursor.close();
											}catch(Throwable throwable){
												Log.e(LOG_TAG, "Fail to close callLogCursor", throwable);
											}
										}
									}
								}
								
								if(isAllowedReply == false){
									return;
								}
								
								// reply message now - check avoid excessive reply is on or not
								
								String[] replyNumbers = bundle.getStringArray(ARGUMENTS_REPLY_NUMBERS);
								// The recipients read just above are those computed when the delay
								// was scheduled. Sender and exclusion rules are not run again,
								// while the rule's enable_avoid_excessive_reply flag is read fresh
								// from its row.
								Long activationRecordId = smsReplyService.getActivationRecordId(smsReplyId);
								
								if(TextUtils.isEmpty(message) == true){
									Log.e(LOG_TAG, "message is empty!");
									// do nothing
								}
								else if(activationRecordId != null){
									/*
									 *  avoid excessive reply settings
									 */
									sendMessages(
											enableAvoidExcessiveReply,
											replyNumbers,
											smsReplyCursor.getInt(smsReplyCursor.getColumnIndexOrThrow("enable_avoid_excessive_reply")) == 1,
											smsReplyId,
											activationRecordId,
											message,
											numbersType
									);
								}
								else{
									Log.e(LOG_TAG, "activationRecordId is null!");
								}
								
							}
						}catch(Throwable throwable){
							Log.e(LOG_TAG, "Unknown Error!", throwable);
						}finally{
							if(smsReplyCursor != null){
								try{
									smsReplyCursor.close();
								}catch(Throwable throwable){
									Log.e(LOG_TAG, "Fail to close smsReplyCursor!", throwable);
								}
							}
						}
					}
				}
			}
		}catch(Throwable throwable){
			throw throwable;
		}
	}
	
	private void sendSMSMessage(String message, String destinationAddress, long activationRecordId, int numbersType){
		// The send and the history insert run here, on the service's worker thread, so the checks
		// for the next number already count the history rows of this reply.
		new WriteReplyHistoryRunnable(this, message, destinationAddress, activationRecordId, numbersType).run();
	}
	
	/**
	 * Returns false if the number already has a history row with reply_status RESULT_OK (-1), or
	 * with no status yet while it is being sent, created within the last five minutes under any
	 * active activation record. For example, at now = 1,000,000,000 ms the window starts at
	 * 999,700,000. A query failure also returns false, so an error blocks the reply.
	 */
	private boolean checkGlobalAvoidExcessiveReply(String phoneNumber){
		boolean result = false;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try{
			sqLiteDatabase = phoneUtilitySQLiteOpenHelper.getReadableDatabase();
			// An activation record with no history row yields a NULL creationDateTime, which fails
			// the >= test, so only recent history rows reach the cursor. Rows of every rule count
			// here.
			String sql = 
							"SELECT phoneNumber FROM SMS_Reply_ActivationRecords " +
									"LEFT OUTER JOIN SMS_Reply_ReplyHistories " + 
									"ON SMS_Reply_ReplyHistories.r_activationRecordsId = SMS_Reply_ActivationRecords._id " +  
									"WHERE " +
									"SMS_Reply_ActivationRecords.isActivated = ? " + " " +
									"AND " +
									"SMS_Reply_ReplyHistories.creationDateTime >= ? " + " " +
									"AND " +
									"(SMS_Reply_ReplyHistories.reply_status = ? OR SMS_Reply_ReplyHistories.reply_status IS NULL) " + " " +
									"ORDER BY SMS_Reply_ReplyHistories.creationDateTime DESC ";
			cursor = sqLiteDatabase.rawQuery(
					sql, 
					new String[]{
							String.valueOf(1),
							String.valueOf(System.currentTimeMillis() - FIVE_MINUTES_IN_MILLISECONDS),
							String.valueOf(SmsReplyContract.ReplyHistories.REPLY_STATUS_RESULT_OK)
							});
			// One equal number blocks; otherwise every row is compared and result ends true.
			if(cursor.moveToFirst()){
				// iterate all reply history records 
				do{
					String phoneNumberFromDatabase = cursor.getString(cursor.getColumnIndex("phoneNumber"));
					if(PhoneNumberUtils.compare(this, phoneNumber, phoneNumberFromDatabase)){
						Log.d(LOG_TAG, "destinationAddress: " + phoneNumber + " and phoneNumber: " + phoneNumberFromDatabase + " are the same! Should not reply!");
						result = false;
						break;
					}
					result = true;
				}
				while(cursor.moveToNext());
			}else{
				/*
				 * If not found any reply history record, this meaning do not
				 * need to consider whole avoid excessive reply. Just by pass it.
				 */
				result = true;
			}
		}catch(Throwable throwable){
			Log.e(LOG_TAG, "Query reply history fail!", throwable);
		}finally{
			try{
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
			}catch(Throwable throwable){
				Log.e(LOG_TAG, "Close cursor fail!", throwable);
			}
			try{
				if(sqLiteDatabase != null){
					// The database is closed after each check, so the next check reopens it
					// through the helper.
					sqLiteDatabase.close();
				}
			}catch(Throwable throwable){
				Log.e(LOG_TAG, "Close sqLiteDatabase fail!", throwable);
			}
		}
		return result;
		
	}
	
	/**
	 * Applies the same five-minute test as checkGlobalAvoidExcessiveReply, but only to history
	 * under activated activation records of this rule, and only while the rule itself is
	 * activated. Returns false when a row compares equal to phoneNumber or when the query fails,
	 * and true otherwise. Example: at now = 600,000 ms, only rows created at 300,000 or later
	 * count.
	 */
	private boolean checkAvoidExcessiveReply(long smsReplyId, String phoneNumber){
		boolean result = false;
		SQLiteDatabase sqLiteDatabase = null;
		Cursor cursor = null;
		try{
			sqLiteDatabase = phoneUtilitySQLiteOpenHelper.getReadableDatabase();
			// The rule is joined through its activation records; if the rule is not activated, no
			// row passes and the check returns true.
			String sql = 
							"SELECT phoneNumber FROM SMS_Reply_ActivationRecords " +
									"LEFT OUTER JOIN SMS_Reply_ReplyHistories " + 
									"ON SMS_Reply_ReplyHistories.r_activationRecordsId = SMS_Reply_ActivationRecords._id " +
									"LEFT OUTER JOIN SMS_Reply_SMSReplies " +
									"ON SMS_Reply_ActivationRecords.r_smsReplyId = SMS_Reply_SMSReplies._id " +
									"WHERE " +
									"SMS_Reply_ActivationRecords.isActivated = 1" + " " +
									"AND " +
									"SMS_Reply_SMSReplies._id = ?" + " " +
									"AND " + 
									"SMS_Reply_SMSReplies.is_activated = ? " + " " +
									"AND " +
									"SMS_Reply_ReplyHistories.creationDateTime >= ? " + " " +
									"AND " +
									"(SMS_Reply_ReplyHistories.reply_status = ? OR SMS_Reply_ReplyHistories.reply_status IS NULL) " + " " +
									"ORDER BY SMS_Reply_ReplyHistories.creationDateTime DESC ";
			cursor = sqLiteDatabase.rawQuery(
					sql, 
					new String[]{
							String.valueOf(smsReplyId),
							String.valueOf(1),
							String.valueOf(System.currentTimeMillis() - FIVE_MINUTES_IN_MILLISECONDS),
							String.valueOf(SmsReplyContract.ReplyHistories.REPLY_STATUS_RESULT_OK)
							});
			if(cursor.moveToFirst()){
				// iterate all reply history records 
				do{
					String phoneNumberFromDatabase = cursor.getString(cursor.getColumnIndex("phoneNumber"));
					if(PhoneNumberUtils.compare(this, phoneNumber, phoneNumberFromDatabase)){
						Log.d(LOG_TAG, "destinationAddress: " + phoneNumber + " and phoneNumber: " + phoneNumberFromDatabase + " are the same! Should not reply!");
						result = false;
						break;
					}
					result = true;
				}
				while(cursor.moveToNext());
			}else{
				/*
				 * If not found any reply history record, this meaning do not
				 * need to consider whole avoid excessive reply. Just by pass it.
				 */
				result = true;
			}
		}catch(Throwable throwable){
			Log.e(LOG_TAG, "Query reply history fail!", throwable);
		}finally{
			try{
				if(cursor != null){
					cursor.close();
					cursor = null;
				}
			}catch(Throwable throwable){
				Log.e(LOG_TAG, "Close cursor fail!", throwable);
			}
			try{
				if(sqLiteDatabase != null){
					sqLiteDatabase.close();
				}
			}catch(Throwable throwable){
				Log.e(LOG_TAG, "Close sqLiteDatabase fail!", throwable);
			}
		}
		return result;
	}
	
	/**
	 * Returns whether the rule may send one more reply under its reply-times mode. Only the first
	 * activated mode row in id order is read; with none, or when a query fails, the answer is
	 * true.
	 */
	private boolean checkReplyTimes(long smsReplyId, Long activationRecordId){
		boolean isAllowedReply = true;
		Cursor replyTimesModeCursor = null;
		try{
			replyTimesModeCursor = this.getContentResolver().query(
					SmsReplyContract.ReplyTimesModes.CONTENT_URI, null,
					"r_smsReplyId = ? " + " " +
					"AND " +
					"isActivated = ? ",
					new String[]{String.valueOf(smsReplyId), String.valueOf(1)},
					"_id ASC");
			if(replyTimesModeCursor.moveToFirst()){
				int replyTimesModeType = replyTimesModeCursor.getInt(replyTimesModeCursor.getColumnIndex("reply_times_mode_type"));
				
				if(activationRecordId != null){
					switch(replyTimesModeType){
					// Only the limited-times type sets a cap; any other type leaves the reply
					// allowed.
					case SmsReplyContract.ReplyTimesModes.LIMITED_TIMES_TYPE:{
						long limitedTimes = replyTimesModeCursor.getLong(replyTimesModeCursor.getColumnIndexOrThrow("times"));
						SQLiteDatabase sqLiteDatabase = null;
						Cursor replyHistoriesCursor = null;
						try{
							// open sqlite database
							sqLiteDatabase = phoneUtilitySQLiteOpenHelper.getReadableDatabase();
							
							// query for the times of reply by activation record id
							replyHistoriesCursor = sqLiteDatabase.rawQuery(
									"SELECT count(_id) " + " FROM SMS_Reply_ReplyHistories WHERE " +
									"r_activationRecordsId = ? ",
									new String[]{activationRecordId.toString()}
									);
							replyHistoriesCursor.moveToFirst();
							// Counts every history row of this activation record, one per message
							// part, since WriteReplyHistoryRunnable inserts a row for each divided
							// part. Example: with times 3, two earlier two-part replies give 4, so
							// the reply is refused.
							long replyTimes = replyHistoriesCursor.getLong(0);
							if(replyTimes >= limitedTimes){
								isAllowedReply = false;
							}
						}catch(Throwable throwable){
							Log.e(LOG_TAG, "Unknown Error!", throwable);
						}finally{
							if(replyHistoriesCursor != null){
								try{
									replyHistoriesCursor.close();
								}catch(Throwable throwable){
									Log.e(LOG_TAG, "Fail to replyHistoriesCursor", throwable);
								}
							}
							
							if(sqLiteDatabase != null){
								try{
									sqLiteDatabase.close();
								}catch(Throwable throwable){
									Log.e(LOG_TAG, "Fail to sqLiteDatabase", throwable);
								}

							}
						}
						break;
					}
					}
				}
				else{
					// A mode row with a null activation record refuses the reply; sendMessages
					// always passes a value boxed from its long parameter.
					isAllowedReply = false;
				}
			}
		}catch(Throwable throwable){
			Log.e(LOG_TAG, "Unknown Error!", throwable);
		}finally{
			if(replyTimesModeCursor != null){
				try{
					replyTimesModeCursor.close();
				}catch(Throwable throwable){
					Log.e(LOG_TAG, "Fail to close replyTiemsModeCursor", throwable);
				}
			}
		}
		return isAllowedReply;
	}
	
	/**
	 * Sends the message to each number that passes, in array order. The checks are the global
	 * five-minute check when the preference is on, then the rule's own five-minute check when the
	 * rule enables it, then the reply count limit, each run only if the ones before it passed.
	 * Each send writes its history rows before the next number is checked, so a number listed
	 * twice is caught the second time by an enabled five-minute check, and the count limit can
	 * stop the list partway.
	 */
	private void sendMessages(boolean enableAvoidExcessiveReply, String[] phoneNumbers, boolean smsReplyEnableAvoidExcessiveReply, long smsReplyId, long activationRecordId, String message, int numbersType){
		for(String phoneNumber : phoneNumbers){
			// Entries equal to the string "-1" are skipped without any check.
			if("-1".equals(phoneNumber)){
				continue;
			}else{
				boolean isAllowedReply = true;
				// avoid excessive reply global settings
				if(enableAvoidExcessiveReply){
					/*
					 *  avoid excessive reply
					 */
					if (checkGlobalAvoidExcessiveReply(phoneNumber)) {
						// pass
					} else {
						isAllowedReply = false;
					}
				}

				// avoid excessive reply settings
				if (isAllowedReply && smsReplyEnableAvoidExcessiveReply) {
					// avoid excessive reply
					if (checkAvoidExcessiveReply(smsReplyId, phoneNumber)) {
						// pass
					} else {
						isAllowedReply = false;
					}
				}
				
				// check reply times
				if(isAllowedReply && checkReplyTimes(smsReplyId, activationRecordId)){
					// pass
					sendSMSMessage(message, phoneNumber, activationRecordId, numbersType);
				}else{
					// don't send the reply message
				}
			}
		}
	}
	/**
	 * Holds one reply and its target; run splits, records and sends it. The caller invokes run
	 * directly, so the history rows exist as soon as run returns, before any send result arrives.
	 */
	private class WriteReplyHistoryRunnable implements Runnable{
		private String message;
		private String destinationAddress;
		private Context context;
		private long activationRecordId;
		private int numbersType;
		public WriteReplyHistoryRunnable(Context context, String message, String destinationAddress, long activationRecordId, int numbersType) {
			this.context = context;
			this.message = message;
			this.destinationAddress = destinationAddress;
			this.activationRecordId = activationRecordId;
			this.numbersType = numbersType;
		}
		
		@Override
		public void run() {
			SmsManager smsManager = SmsManager.getDefault();
			// divideMessage splits text longer than one SMS into parts; a single part still goes
			// through sendMultipartTextMessage.
			ArrayList<String> texts = smsManager.divideMessage(message);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
			for(String text : texts){
				ContentValues values = new ContentValues();
				values.put("r_activationRecordsId", activationRecordId);
				values.put("phoneNumber", destinationAddress);
				values.put("sourceFrom", numbersType);
				values.put("replYMessage", text);
				// No reply_status is written here, so the row counts in both excessive-reply
				// checks through their IS NULL branch until a status is stored for it.
				values.put("creationDateTime", System.currentTimeMillis());
				Uri uri = this.context.getContentResolver().insert(SmsReplyContract.ReplyHistories.CONTENT_URI, values);
				
				// pending broadcasts for the sent and delivery results
				Intent sentIntent = new Intent("org.ixbevia.phoneUtility.intent.action.SMS_REPLY_SENT_SMS");
				// Setting the inserted row's URI as data makes each part's intent differ for
				// PendingIntent matching, so FLAG_UPDATE_CURRENT with request code 0 does not fold
				// all parts into one PendingIntent. The result broadcast also carries that row's
				// URI.
				sentIntent.setData(uri);
				sentIntent.putExtra("intentSmsDestinationAddress", destinationAddress);
				sentIntent.putExtra("intentSmsText", text);
				PendingIntent sentPendingIntent = PendingIntent.getBroadcast(this.context, 0, sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				Intent deliverIntent = new Intent("org.ixbevia.phoneUtility.intent.action.SMS_REPLY_DELIVERY_SMS");
				deliverIntent.setData(uri);
				PendingIntent deliveryPendingIntent = PendingIntent.getBroadcast(this.context, 0, deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				// Both lists grow in step with texts, one entry per part in the same order, since
				// sendMultipartTextMessage pairs them by position.
				sentIntents.add(sentPendingIntent);
				deliveryIntents.add(deliveryPendingIntent);
			}
			
			// A null service centre address makes SmsManager use the default one.
			smsManager.sendMultipartTextMessage(
					this.destinationAddress,
					null,
					texts,
					sentIntents,
					deliveryIntents);
		}
	};
	
}
