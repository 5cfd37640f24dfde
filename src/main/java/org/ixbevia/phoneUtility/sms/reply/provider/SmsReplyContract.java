/*
 * Defines the fixed names that the SMS auto-reply content provider and its clients share: one
 * authority, one content URI per table, column name strings and the integer codes stored in type
 * columns. Each nested class stands for one table and implements BaseColumns, so each table also
 * gets the standard _ID and _COUNT names. Every content URI is built by appending the table name
 * to AUTHORITY_URI, so a URI and its table name always agree. Child tables point back to a reply
 * row through an "r_smsReplyId" column, except reply histories, which point to an activation
 * record instead.
 */
package org.ixbevia.phoneUtility.sms.reply.provider;

import android.app.Activity;
import android.net.Uri;
import android.provider.BaseColumns;
import android.telephony.SmsManager;

public final class SmsReplyContract {
	/**
	 * Content resolvers reach the provider only when its declared authority is exactly this
	 * string, so both must change together.
	 */
	public static final String AUTHORITY = "org.ixbevia.phoneUtility.smsReply.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

	// Sms Reply Table

	public static class SmsReplies implements BaseColumns {
		public static final String SMS_REPLIES = "smsReplies";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SMS_REPLIES);

		public static final String TITLE = "title";
		public static final String SHOULD_RESPONSE_FROM_SMS = "should_response_from_sms";
		public static final String SHOULD_RESPONSE_FROM_PHONE = "should_response_from_phone";
		public static final String PHONE_MESSAGE = "phone_message";
		public static final String SMS_MESSAGE = "sms_message";
		/**
		 * The constant name and the stored column name differ; queries use the string,
		 * "use_different_message".
		 */
		public static final String PHONE_SMS_USE_DIFFERENT_MESSAGE = "use_different_message";

		public static final String REPLY_MODE = "reply_mode";
		/**
		 * The reply mode values reuse the ReplyToSpecificNumbers type codes, so REPLY_MODE holds
		 * 129 for a direct reply and 130 for replying to specific numbers, and changing those
		 * codes changes how stored modes read back.
		 */
		public static final int REPLY_MODE_VALUE_REPLY_DIRECTLY = ReplyToSpecificNumbers.FROM_CONTACT_TYPE;
		public static final int REPLY_MODE_VALUE_REPLY_TO_SPECIFIC_NUMBERS = ReplyToSpecificNumbers.USER_INPUT_TYPE;

		public static final String REPLY_DATE_TIME_TYPE = "reply_date_time_mode_type";
		/**
		 * These codes, 129 to 132, are stored in REPLY_DATE_TIME_TYPE. The same numbers mean other
		 * things in other tables (129 is also ReplyTimesModes.ALWAYS_TYPE), so a code only has
		 * meaning together with its own column.
		 */
		public static final int REPLY_DATE_TIME_MODE_ALWAYS_TYPE = 129;
		public static final int REPLY_DATE_TIME_MODE_EXPIRED_AFTER_TYPE = 130;
		public static final int REPLY_DATE_TIME_MODE_PERIOD_TYPE = 131;
		public static final int REPLY_DATE_TIME_MODE_REPEAT_TYPE = 132;

		public static final String EXPIRATED_AFTER_MILLISECONDS = "reply_date_time_mode_expired_after_milliseconds";
		public static final String PERIOD_START_DATE_TIME = "reply_date_time_mode_start_date_time";
		public static final String PERIOD_END_DATE_TIME = "reply_date_time_mode_end_date_time";
		public static final String REPEAT_START_TIME = "reply_date_time_mode_repeat_start_time";
		public static final String REPEAT_END_TIME = "reply_date_time_mode_repeat_end_time";
		public static final String IS_MONDAY_ENABLE = "reply_date_time_mode_is_monday_enable";
		public static final String IS_TUESDAY_ENABLE = "reply_date_time_mode_is_tuesday_enable";
		public static final String IS_WEDNESDAY_ENABLE = "reply_date_time_mode_iswednesday_enable";
		public static final String IS_THURSDAY_ENABLE = "reply_date_time_mode_is_thursday_enable";
		public static final String IS_FRIDAY_ENABLE = "reply_date_time_mode_is_friday_enable";
		public static final String IS_SATURDAY_ENABLE = "reply_date_time_mode_is_saturday_enable";
		public static final String IS_SUNDAY_ENABLE = "reply_date_time_mode_is_sunday_enable";

		public static final String ENABLE_NOT_RESPONSE_TO_READ_MESSAGE = "enable_not_response_for_read_message";
		public static final String DELAY_TIME_FOR_NOT_RESPONSE_TO_READ_MESSAGE = "delay_time_for_not_response_for_read_message";

		public static final String ENABLE_NOT_RESPONSE_TO_RESPONSE_CALL = "enable_not_response_to_response_call";
		public static final String DELAY_TIME_FOR_NOT_RESPONSE_TO_RESPONSE_CALL = "delay_time_for_not_response_to_response_call";

		public static final String ENABLE_RINGER_MODE_SILENT = "enable_ringer_mode_silent";

		public static final String ENABLE_AVOID_EXCESSIVE_REPLY = "enable_avoid_excessive_reply";

		public static final String NOTIFY_AFTER_SENDING_MESSAGE = "notify_after_sendind_message";
		public static final String IS_ACTIVATED = "is_activated";
		public static final String CREATEION_DATE_TIME = "createion_dateTime";
		public static final String MODIFICATION_DATE_TIME = "modification_dateTime";
		public static final String ACTIVATION_DATE_TIME = "activation_date_time";

		/**
		 * The private constructor blocks instances; the class exists only to hold constants.
		 */
		private SmsReplies() {
		}
	}

	// Reply Times Mode Table

	public static class ReplyTimesModes implements BaseColumns {
		public static final String REPLY_TIMES_MODES = "replyTimesModes";
		/**
		 * Resolves to the base URI plus "/replyTimesModes".
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, REPLY_TIMES_MODES);
		
		public static final String TYPE = "reply_times_mode_type";
		public static final int ALWAYS_TYPE = 129;
		/**
		 * TYPE holds 129 or 130, and the other columns of the row sit beside that code.
		 */
		public static final int LIMITED_TIMES_TYPE = 130;
		
		public static final String TIMES = "times";
		public static final String ACTIVATION_DATE_TIME = "activationDateTime";
		/**
		 * These column strings are camelCase ("activationDateTime", "isActivated"), unlike the
		 * snake_case strings behind the same constant names in SmsReplies, so constants from one
		 * class must not be used to query another table.
		 */
		public static final String IS_ACTIVATED = "isActivated";
		/**
		 * A foreign key to the SmsReplies _ID that this row belongs to.
		 */
		public static final String REFERENCE_SMS_REPLY_ID = "r_smsReplyId";

		private ReplyTimesModes() {
		}
	}

	// Reply History Table

	public static class ReplyHistories implements BaseColumns {
		public static final String REPLY_HISTORIES = "replyHistories";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, REPLY_HISTORIES);
		
		public static final String SOURCE_FROM = "sourceFrom";
		public static final int REPLY_HISTORY_SOURCE_FROM_VALUE_PHONE = 128;
		public static final int REPLY_HISTORY_SOURCE_FROM_VALUE_SMS = 129;

		public static final String REPLY_MESSAGE = "replYMessage";
		public static final String CREATION_DATE_TIME = "creationDateTime";
		public static final String NAME = "name";
		public static final String PHONE_NUMBER = "phoneNumber";
		public static final String REPLY_STATUS = "reply_status";

		/**
		 * Status codes reuse Activity.RESULT_OK (-1) and the SmsManager send error codes (1 to 4),
		 * so the result code of a sent-SMS broadcast can be stored and compared without
		 * translation.
		 */
		public static final int REPLY_STATUS_RESULT_OK = Activity.RESULT_OK;
		public static final int REPLY_STATUS_RESULT_ERROR_GENERIC_FAILURE = SmsManager.RESULT_ERROR_GENERIC_FAILURE;
		public static final int REPLY_STATUS_RESULT_ERROR_RADIO_OFF = SmsManager.RESULT_ERROR_RADIO_OFF;
		public static final int REPLY_STATUS_RESULT_ERROR_NULL_PDU = SmsManager.RESULT_ERROR_NULL_PDU;
		public static final int REPLY_STATUS_RESULT_ERROR_NO_SERVICE = SmsManager.RESULT_ERROR_NO_SERVICE;

		/**
		 * A history row links to an ActivationRecords row rather than straight to SmsReplies, so
		 * it is tied to one activation of a reply.
		 */
		public static final String REFERENCE_SMS_ACTIVATION_RECORDS_ID = "r_activationRecordsId";

		private ReplyHistories() {
		}
	}

	// None Reply Numbers Table

	public static class NoneReplyNumbers implements BaseColumns {
		/**
		 * The table name and URI path segment are "noReplyNumbers", which differs from the
		 * constant's name.
		 */
		public static final String NONE_REPLY_NUMBERS = "noReplyNumbers";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, NONE_REPLY_NUMBERS);
		
		public static final String TYPE = "none_reply_number_type";
		/**
		 * Codes run from 129 to 134 but are not declared in numeric order: 132 is the keyword
		 * match and 133 the prefix match. The same kinds of entry have different numbers in the
		 * other number tables (user input is 131 here, 130 in ReplyToSpecificNumbers, 133 in
		 * ResponseNumberFrom).
		 */
		public static final int ALL_NUMBERS_IN_MY_CONTACTS_TYPE = 129;
		public static final int CHOOSE_FROM_CONTACT_TYPE = 130;
		public static final int USER_INPUT_TYPE = 131;
		public static final int NUMBERS_BEGIN_WITH_TYPE = 133;
		public static final int NUMBERS_FROM_CONTACT_GROUP_TYPE = 134;
		public static final int MATCH_SMS_KEYWORD_TYPE = 132;

		public static final String PHONE_NUMBER = "phoneNumber";
		public static final String NAME = "name";
		public static final String GROUP_NAME = "group_name";
		public static final String CREATION_DATE_TIME = "creationDateTime";
		public static final String REFERENCE_SMS_REPLY_ID = "r_smsReplyId";

		/**
		 * Column for the prefix that a number is matched against.
		 */
		public static final String NUMBERS_BEGIN_WITH = "numbers_begin_with";
		
		public static final String SMS_KEYWORD = "sms_keyword";

		private NoneReplyNumbers() {
		}
	}

	// Reply to specific Table

	public static class ReplyToSpecificNumbers implements BaseColumns {
		public static final String REPLY_TO_SPECIFIC_NUMBERS = "replyToSpecificNumbers";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, REPLY_TO_SPECIFIC_NUMBERS);
		
		public static final String TYPE = "reply_to_specific_number_type";
		/**
		 * Codes stored in TYPE for this table only; FROM_CONTACT_TYPE and USER_INPUT_TYPE are also
		 * what SmsReplies.REPLY_MODE stores.
		 */
		public static final int FROM_CONTACT_TYPE = 129;
		public static final int USER_INPUT_TYPE = 130;
		public static final int NUMBERS_FROM_CONTACT_GROUP_TYPE = 131;

		public static final String CREATION_DATE_TIME = "creationDateTime";
		public static final String NAME = "name";
		public static final String PHONE_NUMBER = "phoneNumber";
		public static final String GROUP_NAME = "group_name";
		public static final String REFERENCE_SMS_REPLY_ID = "r_smsReplyId";

		private ReplyToSpecificNumbers() {
		}
	}
	
	// Response Number From Table

		public static class ResponseNumberFrom implements BaseColumns {
			public static final String RESPONSE_NUMBER_FROMS = "responseNumberFroms";
			public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, RESPONSE_NUMBER_FROMS);
			
			public static final String TYPE = "response_number_from_type";
			/**
			 * This table has eight codes, 129 to 136, which cover the same kinds of number lists
			 * as NoneReplyNumbers but with different numbers, so a TYPE value must be compared
			 * only with constants from this class.
			 */
			public static final int ALL_NUMBERS_TYPE = 129;
			public static final int ALL_NUMBERS_IN_MY_CONTACTS_TYPE = 130;
			public static final int ALL_NUMBERS_NOT_IN_MY_CONTACTS_TYPE = 131;
			public static final int CHOOSE_FROM_CONTACTS_TYPE = 132;
			public static final int USER_INPUT_TYPE = 133;
			public static final int MATCH_SMS_KEYWORD_TYPE = 134;
			public static final int NUMBERS_BEGIN_WITH_TYPE = 135;
			public static final int NUMBERS_FROM_CONTACT_GROUP_TYPE = 136;

			public static final String PHONE_NUMBER = "phoneNumber";
			public static final String NAME = "name";
			public static final String GROUP_NAME = "group_name";
			public static final String CREATION_DATE_TIME = "creationDateTime";
			public static final String REFERENCE_SMS_REPLY_ID = "r_smsReplyId";

			public static final String NUMBERS_BEGIN_WITH = "numbers_begin_with";

			/**
			 * Column for the keyword text that MATCH_SMS_KEYWORD_TYPE rows compare against.
			 */
			public static final String SMS_KEYWORD = "sms_keyword";

			private ResponseNumberFrom() {
			}
		}

	// Activation Records Table

	public static class ActivationRecords implements BaseColumns {
		/**
		 * Each row records one activation state of a reply, with the time of the change, and
		 * ReplyHistories rows reference it.
		 */
		public static final String ACTIVATION_RECORDS = "activationRecords";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, ACTIVATION_RECORDS);
		
		public static final String IS_ACTIVATED = "isActivated";
		public static final String CREATION_DATE_TIME = "creationDateTime";
		public static final String REFERENCE_SMS_REPLY_ID = "r_smsReplyId";

		private ActivationRecords() {
		}
	}

	// Sms Reply Global Settings Table

	public static class SmsReplyGlobalSettings implements BaseColumns {
		/**
		 * This table has no reference column, so its settings apply to every reply rather than to
		 * one SmsReplies row.
		 */
		public static final String SMS_REPLY_GLOBAL_SETTINGS = "smsReplyGlobalSettings";
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SMS_REPLY_GLOBAL_SETTINGS);
		
		/**
		 * Same column string as SmsReplies.ENABLE_AVOID_EXCESSIVE_REPLY, but it lives in this
		 * separate table.
		 */
		public static final String ENABLE_AVOID_EXCESSIVE_REPLY = "enable_avoid_excessive_reply";
		public static final String SHOULD_NOTIFICATION_DISPLAY_IN_NOTIFICATION_BAR = "should_notification_display_in_notification_bar";
		public static final String DO_NOT_SEND_REPLY_MESSAGE_ON_ROAMING = "do_not_send_reply_message_on_roaming";
		public static final String TURN_ON_SILENT_WHEN_REPLY_IS_ON = "turn_on_silent_when_reply_is_on";

		private SmsReplyGlobalSettings() {
		}
	}

	// Reply widget table
	public static class SmsReplyAppWidgetIds implements BaseColumns {
		/**
		 * Maps app widget ids to the reply row each widget refers to, through
		 * REFERENCE_SMS_REPLY_ID.
		 */
		public static final String SMS_REPLY_APP_WIDGET_IDS = "smsReplyAppWidgetIds";

		public static final String APP_WIDGET_ID = "app_widget_it";
		public static final String REFERENCE_SMS_REPLY_ID = "r_smsReplyId";
		
		/**
		 * Declared after the columns, but built the same way as the other content URIs, from the
		 * base URI plus the table name.
		 */
		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SMS_REPLY_APP_WIDGET_IDS);

		private SmsReplyAppWidgetIds() {
		}
	}
}
