/*
 * Follows a rule widget under Robolectric from configuration to removal. A rule is stored and a
 * widget is created through the shadow AppWidgetManager. The configuration activity then binds the
 * widget to the rule, and a tap on the widget's button switches the rule on. Finally the deleted
 * broadcast must remove the widget's stored row. The widget view is fetched again from the shadow
 * manager after each step, so each check sees the latest views for that widget id.
 */
package org.ixbevia.phoneUtility.sms.reply.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.SmsReplySetup;
import org.ixbevia.phoneUtility.sms.reply.app.activity.SmsReplyAppWidgetConfigurationActivity;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class SmsReplyAppWidgetProviderTest {

	private final Application application = RuntimeEnvironment.getApplication();
	private final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(application);

	@Test
	public void configuredWidgetShowsItsRuleSwitchesItAndLosesItsRowWhenDeleted() throws Exception {
		SmsReplyService smsReplyService = new SmsReplyService(application);
		// insertOrUpdate returns the new row's URI, and its last path segment is the rule id.
		long smsReplyId = ContentUris.parseId(smsReplyService.insertOrUpdate(SmsReplySetup.rule(129)));
		int appWidgetId = shadowOf(appWidgetManager).createWidget(SmsReplyAppWidgetProvider.class, R.layout.sms_reply_widget);

		Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		Activity activity = Robolectric.buildActivity(SmsReplyAppWidgetConfigurationActivity.class, configure).setup().get();
		// Runs the main-thread work that has been posted, so the list is filled before its first
		// row is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		// Picking row 0, the rule stored above, must end the activity with RESULT_OK and draw the
		// widget in its switched-off state.
		shadowOf((ListView) activity.findViewById(R.id.smsReplyAppwidgetConfigureListView)).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		View widget = shadowOf(appWidgetManager).getViewFor(appWidgetId);
		assertEquals("Driving", ((TextView) widget.findViewById(R.id.smsReplyAppWidgetTextView)).getText().toString());
		assertEquals(R.drawable.sms_reply_widget_inactivated_normal, image(widget));

		// The click fires the button's pending intent, and the next line runs the service it
		// started.
		widget.findViewById(R.id.smsReplyAppWidgetImageButton).performClick();
		SmsReplySetup.runStartedServices();
		assertTrue(smsReplyService.read(smsReplyId).getIsActivated());
		assertEquals(R.drawable.sms_reply_widget_activated_normal, image(shadowOf(appWidgetManager).getViewFor(appWidgetId)));

		application.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		// Idling delivers the broadcast to the provider, and the following line runs any service
		// it started before the table is queried.
		shadowOf(Looper.getMainLooper()).idle();
		SmsReplySetup.runStartedServices();
		// The widget id is matched against the column as it is named. No matching row means the
		// binding was removed.
		Cursor rows = application.getContentResolver().query(SmsReplyContract.SmsReplyAppWidgetIds.CONTENT_URI, null,
				"app_widget_it = ?", new String[] { String.valueOf(appWidgetId) }, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	private static int image(View widget) {
		// Compares the resource id each drawable was created from, because the drawable objects
		// differ from one update to the next.
		return shadowOf(((ImageButton) widget.findViewById(R.id.smsReplyAppWidgetImageButton)).getDrawable()).getCreatedFromResId();
	}
}
