/*
 * Renders the SMS reply home-screen widgets. For each widget id, onUpdate looks up a linked
 * reply's title and activation flag in the app's SQLite database. updateAppWidget then draws that
 * title, picks the activated or inactive button image and attaches a click intent that starts the
 * switch-status service with the widget id. onDeleted hands the removed ids to a separate delete
 * service. updateAppWidget is public and static, so other code can redraw one widget without a
 * system update broadcast.
 */
package org.ixbevia.phoneUtility.sms.reply.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyAppWidgetDeleteIntentService;
import org.ixbevia.phoneUtility.sms.reply.app.service.SmsReplyAppWidgetSwitchStatusService;

public class SmsReplyAppWidgetProvider extends AppWidgetProvider
{
	private static final String LOG_TAG = SmsReplyAppWidgetProvider.class.getName();

	/***
	 * Starts the service that removes the records of the deleted app widgets.
	 * @see android.appwidget.AppWidgetProvider#onDeleted(android.content.Context, int[])
	 */
	@Override
	public void onDeleted ( Context context, int[] appWidgetIds )
	{
		super.onDeleted( context, appWidgetIds );

		// The ids travel under the "appWidgetIds" key, which the delete service must read by the
		// same name; the provider itself touches no database on deletion.
		Intent appWidgetDeleteIntent = new Intent(context, SmsReplyAppWidgetDeleteIntentService.class);
		Bundle arguments = new Bundle();
		
		arguments.putIntArray(
				"appWidgetIds",
				appWidgetIds);
		appWidgetDeleteIntent.putExtras(arguments);
		context.startService(appWidgetDeleteIntent);
		Log.d(LOG_TAG, "Start SmsReplyAppWidgetDeleteIntentService!");
	}
	
	@Override
	public void onUpdate ( Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds )
	{
		super.onUpdate( context, appWidgetManager, appWidgetIds );

		Log.i(LOG_TAG, "Call SmsReplyAppWidgetDeleteIntentService onUpdate");
		
		PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(context);
		
		// The left outer join keeps a widget row even when no reply matches r_smsReplyId; the id
		// is bound as a string, so widget 42 is queried with "42".
		String getTitleAndIsActivatedString =
				"SELECT title, is_activated " +
				"FROM SMS_Reply_SmsReplyAppWidgetIds LEFT OUTER JOIN SMS_Reply_SMSReplies " +
				"ON SMS_Reply_SmsReplyAppWidgetIds.r_smsReplyId = SMS_Reply_SMSReplies._id " +
				"WHERE app_widget_it = ? ";
		for (int appWidgetId : appWidgetIds) {
			SQLiteDatabase sqLiteDatabase = null;
			Cursor cursor = null;
			
			try {
				// Each id opens its own database handle and closes it in the finally block, so one
				// failing widget is only logged and the loop goes on with the next id.
				sqLiteDatabase = phoneUtilitySQLiteOpenHelper.getReadableDatabase();
				// These defaults apply when no row exists for the id: an empty title and the
				// inactive image.
				String title = "";
				boolean isActivated = false;
				cursor = sqLiteDatabase.rawQuery(getTitleAndIsActivatedString, new String[]{appWidgetId + ""});
				if (cursor.moveToFirst()) {
					title = cursor.getString(cursor.getColumnIndex("title"));
					// Only a stored value of exactly 1 counts as activated; any other value leaves
					// the widget inactive.
					if (cursor.getInt(cursor.getColumnIndex("is_activated")) == 1) {
						isActivated = true;
					} else {
						isActivated = false;
					}
				}
				
				// Passes 0 as the reply id, so a click on a widget drawn here sends
				// arguments_sms_reply_id 0.
				updateAppWidget(context, appWidgetManager, 0L, appWidgetId, isActivated, title);
			} catch (Throwable throwable) {
				Log.e(LOG_TAG, "Database Operation Error!", throwable);
			} finally {
				if (cursor != null) {
					try {
						cursor.close();
					} catch (Throwable throwable) {
					}
				}
				if (sqLiteDatabase != null) {
					try {
						sqLiteDatabase.close();
					} catch (Throwable throwable) {
					}
				}
			}
		}
	}
	
	public static void updateAppWidget ( Context context, AppWidgetManager appWidgetManager,
			long smsReplyId, int appWidgetId, boolean isActivated, String title )
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.sms_reply_widget);

		remoteViews.setTextViewText(R.id.smsReplyAppWidgetTextView, title);
		
		// add listener
		Intent intent = new Intent(context,
				SmsReplyAppWidgetSwitchStatusService.class);
		
		// a distinct category per widget keeps the pending intents apart
		intent.addCategory(String.valueOf(appWidgetId));
		
		Bundle bundle = new Bundle();
		// These extra keys, appWidgetId and arguments_sms_reply_id, must match what the
		// switch-status service reads.
		bundle.putInt("appWidgetId",
				appWidgetId);
		bundle.putLong("arguments_sms_reply_id", smsReplyId);
		intent.putExtras(bundle);
		
		// Request code 0 is shared by every widget; FLAG_UPDATE_CURRENT overwrites the extras of a
		// matching pending intent with the newest ones, so redrawing widget 7 later replaces its
		// old reply id.
		PendingIntent pendingIntent = PendingIntent
				.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		remoteViews.setOnClickPendingIntent(R.id.smsReplyAppWidgetImageButton, pendingIntent);
		
		Log.d(LOG_TAG, "Set Cliek Pending Intent! appWidgetId: " + appWidgetId);
		
		if (isActivated) {
			remoteViews.setImageViewResource(R.id.smsReplyAppWidgetImageButton,
					R.drawable.sms_reply_widget_activated_normal);
		} else {
			remoteViews.setImageViewResource(R.id.smsReplyAppWidgetImageButton,
					R.drawable.sms_reply_widget_inactivated_normal);
		}

		// Instruct the widget manager to update the widget
		appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
	}
}
