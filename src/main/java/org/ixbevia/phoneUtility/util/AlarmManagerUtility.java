package org.ixbevia.phoneUtility.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;

public class AlarmManagerUtility {

    /**
     * From API 19 (KITKAT), set() may be deferred and batched. setExact keeps the requested trigger time.
     * Older versions deliver set() at the requested time.
     */
    public static void setAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(type, triggerAtMillis, operation);
        } else {
            alarmManager.set(type, triggerAtMillis, operation);
        }
    }

}
