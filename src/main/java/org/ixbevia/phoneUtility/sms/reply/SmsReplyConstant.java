/*
 * Collects the constants the SMS reply feature shares: a log tag, activity request codes,
 * preference keys, broadcast action names for sent and delivered replies, and a marker string for
 * an unknown number.
 */
package org.ixbevia.phoneUtility.sms.reply;

public interface SmsReplyConstant {
	public static final String LOG_TAG = "PhontUtility_SMS_Reply";

	/**
	 * The request codes are all distinct, so a result handler can tell which pick returned: 0x40xx
	 * codes are for direct picks and 0x41xx codes are for contact group picks.
	 */
	public static final int REQUEST_CODE_RESPONSE_NUMBER_FROM_PICK_CONTENT = 0x4001;
	public static final int REQUEST_CODE_NONE_REPLY_NUMBER_PICK_CONTENT = 0x4002;
	public static final int REQUEST_CODE_REPLY_TO_SPECIFIC_NUMBER_PICK_CONTENT = 0x4003;

	public static final int REQUEST_CODE_RESPONSE_NUMBER_FROM_PICK_CONTACT_GROUP_CONTENT = 0x4101;
	public static final int REQUEST_CODE_NONE_REPLY_LIST_FROM_PICK_CONTACT_GROUP_CONTENT = 0x4102;
	public static final int REQUEST_CODE_REPLY_TO_SPECIFIC_NUMBER_FROM_PICK_CONTACT_GROUP_CONTENT = 0x4103;

	public static final String PREFERENCE_ENABLE_AVOID_EXCESSIVE_REPLY = "preference_enable_avoid_excessive_reply";

	public static final String PREFERENCE_SHOULD_NOTIFICATION_DISPLAY_ON_STATUS_BAR = "preference_should_notification_display_on_status_bar";

	public static final String SMS_DELIVERY_INTENT = "org.ixbevia.phoneUtility.intent.action.SMS_REPLY_DELIVERY_SMS";

	public static final String SMS_SENT_INTENT = "org.ixbevia.phoneUtility.intent.action.SMS_REPLY_SENT_SMS";

	public static final String UNKNOWN_NUMBER = "-1";
}
