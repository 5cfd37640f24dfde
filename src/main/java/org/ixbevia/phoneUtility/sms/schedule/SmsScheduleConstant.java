/*
 * Constants for the schedule feature: two int codes and two intent action strings, one named for
 * sent and one for delivery SMS broadcasts.
 */
package org.ixbevia.phoneUtility.sms.schedule;

public interface SmsScheduleConstant {
	public static final int REQUEST_CODE_RECIPIENT_FROM_PICK_CONTENT = 16385;
	public static final int REQUEST_CODE_RECIPIENTS_FROM_PICK_CONTACT_GROUP_CONTENT = 16641;

	public static final String SMS_DELIVERY_INTENT = "org.ixbevia.phoneUtility.intent.action.SMS_SCHEDULE_DELIVERY_SMS";
	public static final String SMS_SENT_INTENT = "org.ixbevia.phoneUtility.intent.action.SMS_SCHEDULE_SENT_SMS";
}
