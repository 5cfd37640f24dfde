/*
 * Gathers the constants that clients use to talk to the SMS schedule content provider: one
 * authority, a base content URI, and a nested class per table giving its CONTENT_URI, column names
 * and integer codes. Each CONTENT_URI is the base URI with the table string appended as a path
 * segment. The nested classes extend BaseColumns, which adds the standard _ID and _COUNT names,
 * and have private constructors, so they only serve as constant holders.
 */
package org.ixbevia.phoneUtility.sms.schedule.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SmsScheduleContract {
    /**
     * ContentResolver picks the provider by this authority, so a URI built here reaches the
     * provider only if this string matches the authority the provider registers.
     */
    public static final String AUTHORITY = "org.ixbevia.phoneUtility.smsSchedule.provider";

    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public static final class SmsSchedules implements BaseColumns {
        public static final String SMS_SCHEDULES = "smsSchedules";
        /**
         * Resolves to the authority URI followed by the segment smsSchedules.
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SMS_SCHEDULES);

        private SmsSchedules() {
        }

        /**
         * Repeat codes run consecutively from 1025 to 1032, and the same numbers are reused by the
         * end-type and recipient-type codes, so a stored integer only has meaning together with
         * the column it came from.
         */
        public static final int REPEAT_TYPE_NONE = 1025;
        public static final int REPEAT_TYPE_EVERY_SECOND = 1026;
        public static final int REPEAT_TYPE_EVERY_MINUTE = 1027;
        public static final int REPEAT_TYPE_HOURLY = 1028;
        public static final int REPEAT_TYPE_DAILY = 1029;
        public static final int REPEAT_TYPE_WEEKLY = 1030;
        public static final int REPEAT_TYPE_MONTHLY = 1031;
        public static final int REPEAT_TYPE_YEARLY = 1032;

        /**
         * For instance, 1026 is END_TYPE_AFTER_TIMES here but REPEAT_TYPE_EVERY_SECOND above, so
         * comparing codes across the two groups gives false matches.
         */
        public static final int END_TYPE_NEVER = 1025;
        public static final int END_TYPE_AFTER_TIMES = 1026;
        public static final int END_TYPE_ON_SPECIFIC_DATETIME = 1027;

        /**
         * END_AFTER_TIMES and END_ON_SPECIFIC_DATE_TIME are separate columns next to END_TYPE,
         * whose codes name those two cases alongside never.
         */
        public static final String END_TYPE = "end_type";
        public static final String END_AFTER_TIMES = "end_after_times";
        public static final String END_ON_SPECIFIC_DATE_TIME = "end_on_specific_date_time";

        public static final String SCHEDULE_DATE_TIME = "schedule_date_time";
        public static final String SUBJECT = "subject";
        public static final String REPEAT_TYPE = "repeat_type";
        public static final String REPEAT_EVERY = "repeat_every";
        /**
         * The stored column string is summ_count, not a form of the constant's name, so queries
         * must go through the constant.
         */
        public static final String SUMMARY_COUNT = "summ_count";
        public static final String MESSAGE = "message";
        public static final String IS_ACTIVATED = "is_activated";
        public static final String NEXT_SCHEDULE_DATE_TIME = "next_schedule_date_time";

        /**
         * Seven per-weekday columns, with Sunday first.
         */
        public static final String REPEAT_ON_SUNDAY = "repeat_on_sunday";
        public static final String REPEAT_ON_MONDAY = "repeat_on_monday";
        public static final String REPEAT_ON_TUESDAY = "repeat_on_tuesday";
        public static final String REPEAT_ON_WEDNESDAY = "repeat_on_wednesday";
        public static final String REPEAT_ON_THURSDAY = "repeat_on_thursday";
        public static final String REPEAT_ON_FRIDAY = "repeat_on_friday";
        public static final String REPEAT_ON_SATURDAY = "repeat_on_saturday";

        public static final String CREATION_DATE_TIME = "creation_date_time";
        public static final String MODIFICATION_DATE_TIME = "modification_date_time";

    }

    public static final class SmsScheduleRecipients implements BaseColumns {
        public static final String SMS_SCHEDULE_RECIPIENTS = "smsScheduleRecipients";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SMS_SCHEDULE_RECIPIENTS);

        private SmsScheduleRecipients() {
        }

        public static final int TYPE_USER_INPUT = 1025;
        public static final int TYPE_CHOOSE_FROM_CONTACT_GROUP = 1026;
        public static final int TYPE_CHOOSE_FROM_CONTACT = 1027;

        /**
         * GROUP_NAME and PHONE_NUMBER use camelCase strings while most other columns use
         * underscores, so column names cannot be derived by one rule.
         */
        public static final String GROUP_NAME = "groupName";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String REFERENCE_SMS_SCHEDULE_ID = "reference_sms_schedule_id";

        public static final String CREATION_DATE_TIME = "creation_date_time";
        public static final String MODIFICATION_DATE_TIME = "modification_date_time";

    }

    /**
     * The private constructor stops instantiation and stops any subclass from being declared
     * outside SmsScheduleContract.
     */
    public static class SmsScheduleGlobalSettings implements BaseColumns {
        private SmsScheduleGlobalSettings() {
        }

        /**
         * CONTENT_URI ends in exactly this segment, so code that matches this table by path must
         * use this string.
         */
        public static final String SMS_SCHEDULE_GLOBAL_SETTINGS = "smsReplyGlobalSettings";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SMS_SCHEDULE_GLOBAL_SETTINGS);

        public static final String DO_NOT_SEND_SCHEDULE_MESSAGE_ON_ROAMING = "do_not_send_schedule_message_on_roaming";

    }

    public static final class SmsScheduleSendingRecords implements BaseColumns {
        public static final String SMS_SCHEDULE_SENDING_RECORDS = "smsScheduleSendingRecords";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, SMS_SCHEDULE_SENDING_RECORDS);

        private SmsScheduleSendingRecords() {
        }

        public static final String MESSAGE = "message";
        public static final String REFERENCE_SMS_SCHEDULE_ID = "reference_sms_schedule_id";

        public static final String IS_VALID = "is_valid";

        public static final String CREATION_DATE_TIME = "creation_date_time";
    }

    public static final class SmsScheduleSendingRecordRecipients implements BaseColumns {
        /**
         * Built like the other CONTENT_URI values: the authority URI followed by the table string.
         */
        public static final String SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS = "smsScheduleSendingRecordRecipients";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                SMS_SCHEDULE_SENDING_RECORD_RECIPIENTS);

        private SmsScheduleSendingRecordRecipients() {
        }

        public static final String NAME = "name";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String REFERENCE_SCHEDULE_SENDING_RECORD_ID = "reference_schedule_sending_record_id";

        public static final String CREATION_DATE_TIME = "creation_date_time";
        public static final String SENDING_STATUS = "sending_status";
        public static final String MESSAGE = "message";
    }
}
