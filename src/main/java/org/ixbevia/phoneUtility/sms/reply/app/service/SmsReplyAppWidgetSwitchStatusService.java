/*
 * Toggles the active state of the SMS reply bound to one app widget and redraws every widget that
 * shows that same reply. onHandleIntent reads EXTRA_APPWIDGET_ID and resolves it through the
 * SmsReplyAppWidgetIds table to a reply id. It reads that reply's title from SmsReplies and
 * collects all widget ids linked to the reply. It then asks SmsReplyService to switch the status,
 * and on success updates each collected widget through SmsReplyAppWidgetProvider with the new
 * state and title. Errors reported by the service become message codes posted to ToastHandler,
 * which runs on the main looper and shows a short toast.
 */
package org.ixbevia.phoneUtility.sms.reply.app.service;

import android.app.IntentService;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ixbevia.phoneUtility.R;
import org.ixbevia.phoneUtility.sms.reply.appwidget.SmsReplyAppWidgetProvider;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;
import org.ixbevia.phoneUtility.sms.reply.service.SmsReplyService;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoPhoneMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoReplyMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.NoSmsMessageException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeExpiredException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.ReplyDateTimeInvalidException;
import org.ixbevia.phoneUtility.sms.reply.service.exception.SmsReplyNotExistException;

public class SmsReplyAppWidgetSwitchStatusService extends IntentService {

    /**
     * Context arguments key: sms reply id
     */
    public static final String ARGUMENTS_SMS_REPLY_ID = "arguments_sms_reply_id";

    private static final String LOG_TAG =
            SmsReplyAppWidgetSwitchStatusService.class.getName();

    /**
     * Built in onCreate on the main looper, so toasts requested from the worker thread are shown
     * on the UI thread. It is cleared in onDestroy.
     */
    private Handler handler;
    /**
     * Created per service instance with this service as its context, and released in onDestroy.
     */
    private SmsReplyService smsReplyService;

    /**
     * Construct.
     */
    public SmsReplyAppWidgetSwitchStatusService() {
        super(SmsReplyAppWidgetSwitchStatusService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new ToastHandler(getMainLooper());
        this.smsReplyService = new SmsReplyService(this);
        Log.i(LOG_TAG, "Create " + LOG_TAG);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping both references lets them be collected once the IntentService has stopped.
        this.handler = null;
        this.smsReplyService = null;
        Log.i(LOG_TAG, "Destory " + LOG_TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // Kept as INVALID_APPWIDGET_ID when there are no extras or the extra is absent, so both
        // cases end in the error log below.
        int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

        {
            final Bundle extras = intent.getExtras();
            if (extras != null) {
                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        }

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            Log.e(LOG_TAG, "appWidgetId is invalid!");

        } else {
            // Stays 0 when the first lookup finds no row, and the later queries then run with id
            // 0.
            long smsReplyId = 0L;
            String title = null;
            // Collects every widget id linked to the same reply, including the one in the intent
            // when its row exists. This lets all widgets for one reply be redrawn together.
            final List<Integer> appwidgetIds = new ArrayList<Integer>();
            {
                Cursor queryCursor = null;
                // All three queries share one try block. Any failure, a null cursor included, is
                // logged, and the method goes on with whatever values were read before it.
                try {
                    queryCursor =
                            getContentResolver().query(
                                    SmsReplyContract.SmsReplyAppWidgetIds.CONTENT_URI,
                                    new String[] {
                                            "r_smsReplyId",
                                    },
                                    "app_widget_it" + " = ? ",
                                    new String[] {
                                            String.valueOf(appWidgetId)
                                    },
                                    null, null);

                    // Only the first matching row is used if several match.
                    if (queryCursor.moveToFirst()) {
                        smsReplyId =
                                queryCursor.getLong(
                                        queryCursor.getColumnIndex(
                                                "r_smsReplyId"));
                    }
                    // Each cursor is closed before the variable is reassigned, because the finally
                    // block only sees the last one.
                    queryCursor.close();

                    queryCursor =
                            getContentResolver().query(
                                    SmsReplyContract.SmsReplies.CONTENT_URI,
                                    new String[] {
                                            "title"
                                    },
                                    "_id" + " = ? ",
                                    new String[] {
                                            String.valueOf(smsReplyId)
                                    },
                                    null, null);

                    // A reply id with no SmsReplies row leaves title null, and that null is passed
                    // on to the widget update unchanged.
                    if (queryCursor.moveToFirst()) {
                        title =
                                queryCursor.getString(
                                        queryCursor.getColumnIndex(
                                                "title"));
                    }
                    queryCursor.close();

                    queryCursor =
                            getContentResolver().query(
                                    SmsReplyContract.SmsReplyAppWidgetIds.CONTENT_URI,
                                    new String[] {
                                            "app_widget_it"
                                    },
                                    "r_smsReplyId" + " = ?",
                                    new String[] {
                                            String.valueOf(smsReplyId)
                                    },
                                    null, null);

                    // The moveToFirst check guards the do-while, so an empty result adds no ids
                    // instead of reading a row that is not there.
                    if (queryCursor.moveToFirst()) {
                        do {
                            appwidgetIds.add(
                                    Integer.valueOf(
                                            queryCursor.getInt(
                                                    queryCursor.getColumnIndex(
                                                            "app_widget_it"))));

                        } while (queryCursor.moveToNext());
                    }

                } catch (Throwable t) {
                    Log.e(LOG_TAG, "Unknown Error!", t);

                } finally {
                    // Closes whichever cursor is still held, including one the normal path already
                    // closed. A failure to close is logged and not rethrown.
                    if (queryCursor != null) {
                        try {
                            queryCursor.close();
                        } catch (Throwable t) {
                            Log.e(LOG_TAG, "Fail to close cursor", t);
                        }
                    }
                }
            }

            boolean isActivated = false;

            // The service returns the new state. Each of the first six exceptions it declares maps
            // to one toast code below. Every handler returns early, so no widget is redrawn when
            // the switch fails.
            try {
                isActivated =
                        smsReplyService.switchSmsReplyActivateStatus(smsReplyId);

            } catch (NoPhoneMessageException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                // obtainMessage takes a recycled Message already targeted at this handler. The
                // toast appears later on the main thread while this worker returns.
                final Message message =
                        handler.obtainMessage();
                message.what = ToastHandler.WHAT_NO_PHONE_MESSAGE;
                handler.sendMessage(message);
                return;

            } catch (NoReplyMessageException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                final Message message =
                        handler.obtainMessage();
                message.what = ToastHandler.WHAT_NO_REPLY_MESSAGE;
                handler.sendMessage(message);
                return;

            } catch (NoSmsMessageException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                final Message message =
                        handler.obtainMessage();
                message.what = ToastHandler.WHAT_NO_SMS_MESSAGE;
                handler.sendMessage(message);
                return;

            } catch (ReplyDateTimeInvalidException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                final Message message =
                        handler.obtainMessage();
                message.what = ToastHandler.WHAT_DATE_TIME_INVALID_MESSAGE;
                handler.sendMessage(message);
                return;

            } catch (SmsReplyNotExistException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                final Message message =
                        handler.obtainMessage();
                message.what = ToastHandler.WHAT_NOT_EXIST_MESSAGE;
                handler.sendMessage(message);
                return;

            } catch (ReplyDateTimeExpiredException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                final Message message =
                        handler.obtainMessage();
                message.what = ToastHandler.WHAT_DATE_TIME_EXPIRED_MESSAGE;
                handler.sendMessage(message);
                return;

            } catch (RemoteException e) {
                // These two are only logged. The stored state is left as it was, so the widgets
                // keep showing it and are not redrawn.
                Log.e(LOG_TAG, e.getMessage(), e);
                return;

            } catch (OperationApplicationException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                return;
            }

            {
                // Reached only after a successful switch. The same new state and the title read
                // earlier are pushed to each linked widget.
                final AppWidgetManager appWidgetManager =
                        AppWidgetManager.getInstance(this);

                for (Integer appId : appwidgetIds) {
                    SmsReplyAppWidgetProvider.updateAppWidget(
                            this, appWidgetManager,
                            smsReplyId, appId,
                            isActivated, title);
                }
            }
        }
    }

    /**
     * An inner class, not static, so getString and getApplicationContext resolve against the
     * enclosing service.
     */
    class ToastHandler extends Handler {

        /**
         * Values of Message.what sent by onHandleIntent, where each one selects a single string
         * resource in handleMessage.
         */
        public static final int WHAT_NO_REPLY_MESSAGE = 129;
        public static final int WHAT_NO_PHONE_MESSAGE = 130;
        public static final int WHAT_NO_SMS_MESSAGE = 131;
        public static final int WHAT_DATE_TIME_EXPIRED_MESSAGE = 132;
        public static final int WHAT_DATE_TIME_INVALID_MESSAGE = 133;
        public static final int WHAT_NOT_EXIST_MESSAGE = 134;

        /**
         * Construct.
         *
         * @param looper A Looper object whose message
         *               queue will be used. Must not be null.
         */
        public ToastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Codes not listed in the switch keep this empty string as the toast text.
            String sendMessage = "";
            switch (msg.what) {
                case ToastHandler.WHAT_NO_REPLY_MESSAGE: {
                    sendMessage =
                            getString(R.string.sms_reply_error_no_reply_message);
                    break;
                }
                case ToastHandler.WHAT_NO_PHONE_MESSAGE: {
                    sendMessage =
                            getString(R.string.sms_reply_error_no_phone_message);
                    break;
                }
                case ToastHandler.WHAT_NO_SMS_MESSAGE: {
                    sendMessage =
                            getString(R.string.sms_reply_error_no_sms_message);
                    break;
                }
                case ToastHandler.WHAT_DATE_TIME_EXPIRED_MESSAGE: {
                    sendMessage =
                            getString(R.string.sms_reply_error_reply_date_time_has_expired);
                    break;
                }
                case ToastHandler.WHAT_DATE_TIME_INVALID_MESSAGE: {
                    sendMessage =
                            getString(R.string.sms_reply_error_reply_date_time_is_invalid);
                    break;
                }
                case ToastHandler.WHAT_NOT_EXIST_MESSAGE: {
                    sendMessage =
                            getString(R.string.sms_reply_error_not_exist_please_remove_this_widget);
                    break;
                }
            }

            // Runs on the main thread because the handler was built on getMainLooper, so the toast
            // is created and shown there with the application context.
            final Toast toast =
                    Toast.makeText(
                            getApplicationContext(),
                            sendMessage,
                            Toast.LENGTH_SHORT);
            toast.show();
        }
    }
}
