/*
 * Shared constants: the content provider authority, a log tag, the name of the public
 * external-storage folder used for backups, and loader IDs.
 */
package org.ixbevia.phoneUtility;

public interface PhoneUtilityConstant {
	public static final String AUTHORITY = "org.ixbevia.phoneUtility.provider";
	public static final String LOG_TAG = "PhontUtility";
	public static final String ROOT_FOLDER_NAME = "PhontUtility";
	/**
	 * Loader IDs; each must differ from the others used on the same LoaderManager.
	 */
	public static final int INIT_LOADER_SMS_REPLY_ID = 0x2001;
	public static final int INIT_LOADER_SMS_REPLY_HISTORY_RECORD_ID = 0x2002;
	public static final int INIT_LOADER_CONTACT_GROUP_ID = 0x0801;
	public static final int INIT_LOADER_SMS_SCHEDULE_ID = 0x2011;
	public static final int INIT_LOADER_SMS_SCHEDULE_RECORD_ID = 0x2012;
	public static final int INIT_LOADER_SMS_SCHEDULE_HISTORY_RECORD_ID = 0x2013;
}
