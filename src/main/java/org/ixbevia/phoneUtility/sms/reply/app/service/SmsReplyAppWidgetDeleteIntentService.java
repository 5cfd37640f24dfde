/*
 * Removes the stored links for app widgets whose ids arrive in the intent's EXTRA_APPWIDGET_IDS
 * array. onHandleIntent runs on the IntentService worker thread. It builds one parameterised IN
 * clause that covers every id and passes it to the content resolver's delete on the
 * SmsReplyAppWidgetIds table. It then logs how many rows were removed, and keeps no state between
 * intents.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;

public class SmsReplyAppWidgetDeleteIntentService extends IntentService {

    /**
     * Context arguments key: sms reply id
     */
    public static final String ARGUMENTS_SMS_REPLY_ID = "arguments_sms_reply_id";

    private static final String LOG_TAG =
            SmsReplyAppWidgetDeleteIntentService.class.getName();

    /**
     * Construct.
     */
    public SmsReplyAppWidgetDeleteIntentService() {
        super(SmsReplyAppWidgetDeleteIntentService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Stays null when the intent has no extras, so that case ends in the same error log as an
        // empty array.
        int[] appWidgetIds = null;

        {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            }
        }

        if (appWidgetIds == null || appWidgetIds.length == 0) {
            Log.e(LOG_TAG, "appWidgetIds is empty!");

        } else {
            try {
                final int lenAppWidgetIds =
                        appWidgetIds.length;
                final List<String> listAppWidgetIds =
                        new ArrayList<String>();

                // The first placeholder is added before the loop so that each later one gets a
                // comma in front. For ids {5, 9, 12} this gives "?,?,?" and the arguments "5",
                // "9", "12", which match one to one.
                final StringBuilder whereBuilder =
                        new StringBuilder();

                {
                    whereBuilder.append("?");
                    listAppWidgetIds.add(
                            String.valueOf(appWidgetIds[0]));
                    int index = 1;
                    for (; index < lenAppWidgetIds; index++) {
                        whereBuilder.append(",?");
                        listAppWidgetIds.add(
                                String.valueOf(appWidgetIds[index]));
                    }
                }

                // The result is the number of rows removed. Ids with no stored row add nothing, so
                // repeating the same delete reports 0.
                final int delCount =
                        getContentResolver().delete(
                                SmsReplyContract.SmsReplyAppWidgetIds.CONTENT_URI,
                                "app_widget_it" +
                                        " IN (" + whereBuilder.toString() + " )",
                                listAppWidgetIds.toArray(
                                        new String[listAppWidgetIds.size()]));

                Log.d(LOG_TAG,
                        "Delete " + delCount + " SmsReplyAppWidget. appWidgetIds: "
                        + Arrays.toString(appWidgetIds));

            } catch (Throwable t) {
                // Any exception from the provider is logged and swallowed, so the intent still
                // completes without rethrowing.
                Log.e(LOG_TAG, "Unknown Error!", t);
            }
        }
    }
}
