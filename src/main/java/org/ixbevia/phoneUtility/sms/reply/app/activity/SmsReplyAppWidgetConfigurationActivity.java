/*
 * Lets the user pick which SMS reply a newly placed home-screen widget is tied to. A CursorLoader
 * fills the list from the SMS replies content URI. Tapping a row stores a link between that reply
 * id and the widget id, reads the reply's title and activation flag, redraws the widget through
 * SmsReplyAppWidgetProvider, and returns RESULT_OK with the widget id. Leaving without a pick
 * keeps the RESULT_CANCELED set at the start.
 */
package org.ixbevia.phoneUtility.sms.reply.app.activity;

import android.app.Activity;
import android.app.LoaderManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.sms.reply.appwidget.SmsReplyAppWidgetProvider;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.widget.SmsReplyAppWidgetListCursorAdapter;

public class SmsReplyAppWidgetConfigurationActivity extends Activity
		implements LoaderManager.LoaderCallbacks<Cursor> {
	private static final String LOG_TAG = SmsReplyAppWidgetConfigurationActivity.class.getName();

	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private ListView smsReplyAppWidgetListView = null;
	private SmsReplyAppWidgetListCursorAdapter smsReplyAppWidgetListCursorAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first so that backing out, or the early finish when the widget id is missing,
		// reports a cancel to the widget host.
		setResult(RESULT_CANCELED);
		this.setContentView(R.layout.sms_reply_appwidget_configure);
		smsReplyAppWidgetListView = (ListView) findViewById(R.id.smsReplyAppwidgetConfigureListView);
		smsReplyAppWidgetListCursorAdapter = new SmsReplyAppWidgetListCursorAdapter(this, null, 0);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent, which leads to the
			// finish below.
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}

		this.smsReplyAppWidgetListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					final Context context = SmsReplyAppWidgetConfigurationActivity.this;
					final AppWidgetManager localAppWidgetManager = AppWidgetManager.getInstance(context);
					// The clicked row id serves both as r_smsReplyId in the link row and as the
					// _id for the lookup below.
					long smsReplyId = id;

					final PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(
							getApplicationContext());

					SQLiteDatabase sqLiteDatabase = null;
					String smsReplyTitle = null;
					// If the lookup finds no row, these stay null and false, and the widget is
					// still updated with those values.
					boolean isSmsReplyActivated = false;
					Cursor cursor = null;

					try {
						sqLiteDatabase = phoneUtilitySQLiteOpenHelper.getWritableDatabase();

						sqLiteDatabase.beginTransaction();

						final ContentValues createSmsReplyAppWidgetIdContentValues = new ContentValues();
						createSmsReplyAppWidgetIdContentValues.put("r_smsReplyId",
								Long.valueOf(id));
						createSmsReplyAppWidgetIdContentValues.put("app_widget_it",
								Integer.valueOf(SmsReplyAppWidgetConfigurationActivity.this.appWidgetId));
						Long smsReplyAppWidgetId = sqLiteDatabase.insert(
								"SMS_Reply_SmsReplyAppWidgetIds", null,
								createSmsReplyAppWidgetIdContentValues);
						// Marked successful right after the insert, so the link commits at
						// endTransaction even if the read below, which runs inside the same
						// transaction, fails.
						sqLiteDatabase.setTransactionSuccessful();
						Log.d(LOG_TAG,"Create SmsReplyAppWidgetId. id: " + smsReplyAppWidgetId);

						cursor = sqLiteDatabase.query("SMS_Reply_SMSReplies", new String[] { "title",
								"is_activated" }, "_id = ? ",
								new String[] { String.valueOf(id) }, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
							smsReplyTitle = cursor.getString(cursor.getColumnIndex("title"));
							// The flag is stored as an integer; only 1 counts as activated, so 0
							// or any other value gives false.
							isSmsReplyActivated = cursor.getInt(cursor.getColumnIndex("is_activated")) == 1;
						}
					} catch (Throwable t) {
						Log.e(LOG_TAG,"Database operation error!", t);
					} finally {
						// Ending the transaction here commits the insert, since it was already
						// marked successful. The cursor and the database are closed after that.
						sqLiteDatabase.endTransaction();
						if (cursor != null) {
							try {
								cursor.close();
							} catch (Throwable t) {
								Log.e(SmsReplyAppWidgetConfigurationActivity.LOG_TAG,
										"Fail to close cursor", t);
							}
						}
						if (sqLiteDatabase != null) {
							try {
								sqLiteDatabase.close();
							} catch (Throwable t) {
								Log.e(SmsReplyAppWidgetConfigurationActivity.LOG_TAG,
										"Fail to close sqLiteDatabase", t);
							}
						}
					}

					// Runs after the database has been closed, using only the title and flag
					// copied out of the cursor.
					SmsReplyAppWidgetProvider.updateAppWidget(context, localAppWidgetManager, smsReplyId,
							SmsReplyAppWidgetConfigurationActivity.this.appWidgetId, isSmsReplyActivated,
							smsReplyTitle);

					Intent resultValue = new Intent();
					resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
							SmsReplyAppWidgetConfigurationActivity.this.appWidgetId);
					// RESULT_OK together with the widget id tells the host that configuration is
					// done; without it, the earlier RESULT_CANCELED stands.
					setResult(RESULT_OK, resultValue);
					finish();
				} catch (Throwable t) {
					Log.e(LOG_TAG,"Unknown Error!", t);
				}
			}
		});

		smsReplyAppWidgetListView.setAdapter(smsReplyAppWidgetListCursorAdapter);
		smsReplyAppWidgetListCursorAdapter.notifyDataSetChanged();

		// Loader 0 reports to this activity's callbacks, and its cursor reaches the list through
		// onLoadFinished.
		this.getLoaderManager().initLoader(0, null, this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		smsReplyAppWidgetListView = null;
		smsReplyAppWidgetListCursorAdapter = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// A null projection, selection and sort order request every column of every reply, in the
		// provider's default order.
		return new CursorLoader(this, SmsReplyContract.SmsReplies.CONTENT_URI, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty result is swapped in as well, so removed replies leave the list.
		if (data != null) {
			if (smsReplyAppWidgetListCursorAdapter != null) {
				// swapCursor hands back the old cursor without closing it, so closing stays with
				// the loader that owns it.
				smsReplyAppWidgetListCursorAdapter.swapCursor(data);
				smsReplyAppWidgetListCursorAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
