/*
 * Declares an activity type that adds nothing to the platform Activity.
 */
package org.ixbevia.phoneUtility.app.activity;

import android.app.Activity;

public class EnableEditPasswordProtectionActivity extends Activity {
}
