/*
 * Holds the provider authority, plus the URI and column names that clients use to reach the global
 * settings through the content provider.
 */
package org.ixbevia.phoneUtility.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class PhoneUtilityContract {
	public static final String AUTHORITY = "org.ixbevia.phoneUtility.provider";
	public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
	
	private PhoneUtilityContract(){};
	
	/**
	 * BaseColumns adds the _ID and _COUNT column names to these settings columns.
	 */
	public static class PhoneUtilityGlobalSettings implements BaseColumns {
		public static final String GLOBAL_SETTINGS = "GlobalSettings";
		public static final String ENABLE_LAUNCH_PASSWORD_PROTECTION = "enable_launch_password_protection";
		public static final String LAUNCH_PASSWORD_PROTECTION_PASSWORD_DIGEST = "launch_password_protection_password_digest";

		public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, GLOBAL_SETTINGS);

		private PhoneUtilityGlobalSettings(){}
	}
}
