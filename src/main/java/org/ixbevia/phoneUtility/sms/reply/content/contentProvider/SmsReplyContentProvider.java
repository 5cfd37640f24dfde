/*
 * Serves nine SQLite tables through Android's content provider API. Each table has one collection
 * URI and one numeric single-row URI under a single authority. Every entry point first maps the
 * URI to a table name through a static UriMatcher, turns a single-row URI into an _id condition,
 * and rejects anything unmatched. Reads go straight to the helper's readable database. Insert,
 * update, delete and applyBatch run inside a per-thread PhoneUtilityTransaction held in a
 * ThreadLocal, so single operations issued by a batch on the same thread join the batch's
 * transaction instead of opening their own. Finishing a transaction sends one change notification
 * on the contract's authority URI.
 */
package org.ixbevia.phoneUtility.sms.reply.content.contentProvider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilityTransaction;
import org.ixbevia.phoneUtility.sms.reply.provider.SmsReplyContract;

/**
 * Acts both as the content provider and as the SQLiteTransactionListener that startTransaction
 * hands to each transaction it opens, so the transaction callbacks at the end of the class come
 * back to this instance.
 */
public class SmsReplyContentProvider extends ContentProvider implements SQLiteTransactionListener {
    private static final String      LOG_TAG           = SmsReplyContentProvider.class.getSimpleName();
    /**
     * Evaluated once when the class is initialised, so changing the log level for LOG_TAG
     * afterwards does not switch verbose logging on or off in this process.
     */
    private static final boolean     VERBOSE_LOGGING   = Log.isLoggable(LOG_TAG, Log.VERBOSE);
    /**
     * Package-visible key. startTransaction registers the writable database with a transaction
     * under this key, and insert, update and delete fetch it back with the same key.
     */
    static final String              SMS_REPLY_CONTACT_TAG = "sms_reply_contact_tag";

    // URI ID tags.
    private static final int                 SMS_REPLY_GLOBAL_SETTING               = 129;
    /**
     * Each table gets a collection code and the next integer for its single-row form. The values
     * only need to be distinct within this matcher.
     */
    private static final int                 SMS_REPLY_GLOBAL_SETTING_ID            = 130;

    private static final int                 SMS_REPLY = 131;
    private static final int                 SMS_REPLY_ID = 132;

    private static final int                 SMS_REPLY_TIMES_MODE = 133;
    private static final int                 SMS_REPLY_TIMES_MODE_ID = 134;

    private static final int                 RESPONSE_NUMBER_FROM = 135;
    private static final int                 RESPONSE_NUMBER_FROM_ID = 136;

    private static final int                 REPLY_TO_SPECIFIC_NUMBER = 137;
    private static final int                 REPLY_TO_SPECIFIC_NUMBER_ID = 138;

    private static final int                 NONE_REPLY_NUMBER = 139;
    private static final int                 NONE_REPLY_NUMBER_ID = 140;

    private static final int                 ACTIVATION_RECORD = 141;
    private static final int                 ACTIVATION_RECORD_ID = 142;

    private static final int                 SMS_REPLY_REPLY_HISTORY = 143;
    private static final int                 SMS_REPLY_REPLY_HISTORY_ID = 144;

    private static final int                 SMS_REPLY_APP_WIDGET_ID = 145;
    private static final int                 SMS_REPLY_APP_WIDGET_ID_ID = 146;

    // UriMatcher, content provider must support
    private static final UriMatcher         uriMatcher           = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // A '#' matches one numeric path segment, so smsReplies/42 yields SMS_REPLY_ID. A path
        // such as smsReplies/abc matches nothing, and match returns NO_MATCH, which the default
        // branch of every entry point turns into an IllegalArgumentException.
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "smsReplyGlobalSettings", SMS_REPLY_GLOBAL_SETTING);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "smsReplyGlobalSettings/#", SMS_REPLY_GLOBAL_SETTING_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "smsReplies", SMS_REPLY);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "smsReplies/#", SMS_REPLY_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "replyTimesModes", SMS_REPLY_TIMES_MODE);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "replyTimesModes/#", SMS_REPLY_TIMES_MODE_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "responseNumberFroms", RESPONSE_NUMBER_FROM);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "responseNumberFroms/#", RESPONSE_NUMBER_FROM_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "replyToSpecificNumbers", REPLY_TO_SPECIFIC_NUMBER);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "replyToSpecificNumbers/#", REPLY_TO_SPECIFIC_NUMBER_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "noReplyNumbers", NONE_REPLY_NUMBER);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "noReplyNumbers/#", NONE_REPLY_NUMBER_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "activationRecords", ACTIVATION_RECORD);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "activationRecords/#", ACTIVATION_RECORD_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "replyHistories", SMS_REPLY_REPLY_HISTORY);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "replyHistories/#", SMS_REPLY_REPLY_HISTORY_ID);

        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "smsReplyAppWidgetIds", SMS_REPLY_APP_WIDGET_ID);
        uriMatcher.addURI("org.ixbevia.phoneUtility.smsReply.provider", "smsReplyAppWidgetIds/#", SMS_REPLY_APP_WIDGET_ID_ID);
    }

    /**
     * Holds at most one transaction per thread. startTransaction fills it and endTransaction
     * clears it, which lets nested calls on the same thread share one transaction.
     */
    private ThreadLocal<PhoneUtilityTransaction>   phoneUtilityTransactionHolder      = new ThreadLocal<PhoneUtilityTransaction>();
    private PhoneUtilitySQLiteOpenHelper           phoneUtilitySQLiteOpenHelper;
    /**
     * Gate checked by insert and applyBatch. onCreate creates it already counted down, so waiting
     * on it returns at once. Before onCreate it is null, which waitForAccess treats as open.
     */
    private volatile CountDownLatch                writeAccessLatch;

    /**
     * Resolves the table and the row condition from the URI before any transaction starts, so an
     * unknown URI throws without touching the database. For a single-row URI the id from the last
     * path segment goes in front of the caller's clause. Deleting .../smsReplies/5 with where
     * "read=1" runs "_id=5 AND (read=1)", and with an empty where it runs just "_id=5". Returns
     * the row count that SQLiteDatabase.delete reports.
     */
    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int             rowCount = 0;
        int             uriID = uriMatcher.match(uri);
        String          TABLE_NAME;

        switch (uriID) {
            case SMS_REPLY_GLOBAL_SETTING:
            case SMS_REPLY_GLOBAL_SETTING_ID:
                TABLE_NAME = "SMSReply_Global_Settings";

                // This nested switch adds the id condition only for the single-row code. For the
                // collection code the caller's where passes through unchanged, and a null where
                // makes SQLiteDatabase.delete remove every row of the table.
                switch (uriID) {
                    case SMS_REPLY_GLOBAL_SETTING_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            case SMS_REPLY:
            case SMS_REPLY_ID:
                TABLE_NAME = "SMS_Reply_SMSReplies";

                switch (uriID) {
                    case SMS_REPLY_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            case SMS_REPLY_TIMES_MODE:
            case SMS_REPLY_TIMES_MODE_ID:
                TABLE_NAME = "SMS_Reply_ReplyTimesMode";

                switch (uriID) {
                    case SMS_REPLY_TIMES_MODE_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            case RESPONSE_NUMBER_FROM:
            case RESPONSE_NUMBER_FROM_ID:
                TABLE_NAME = "SM_SReply_ResponseNumberFrom";

                switch (uriID) {
                    case RESPONSE_NUMBER_FROM_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            case REPLY_TO_SPECIFIC_NUMBER:
            case REPLY_TO_SPECIFIC_NUMBER_ID:
                TABLE_NAME = "SMS_Reply_ReplyToSpecificNumber";

                switch (uriID) {
                    case REPLY_TO_SPECIFIC_NUMBER_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            case NONE_REPLY_NUMBER:
            case NONE_REPLY_NUMBER_ID:
                TABLE_NAME = "SMS_Reply_NoneReplyNumber";

                switch (uriID) {
                    case NONE_REPLY_NUMBER_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            case ACTIVATION_RECORD:
            case ACTIVATION_RECORD_ID:
                TABLE_NAME = "SMS_Reply_ActivationRecords";

                switch (uriID) {
                    case ACTIVATION_RECORD_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            case SMS_REPLY_REPLY_HISTORY:
            case SMS_REPLY_REPLY_HISTORY_ID:
                TABLE_NAME = "SMS_Reply_ReplyHistories";

                switch (uriID) {
                    case SMS_REPLY_REPLY_HISTORY_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;

            case SMS_REPLY_APP_WIDGET_ID:
            case SMS_REPLY_APP_WIDGET_ID_ID:
                TABLE_NAME = "SMS_Reply_SmsReplyAppWidgetIds";

                switch (uriID) {
                    case SMS_REPLY_APP_WIDGET_ID_ID:
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");

                        where = FINAL_WHERE;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // Uses startTransaction(false). When called from applyBatch on the same thread, it reuses
        // the batch's transaction already held in the ThreadLocal.
        PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(false);
        try {
            SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(SMS_REPLY_CONTACT_TAG);
            rowCount = db.delete(TABLE_NAME, where, selectionArgs);
            // Reached only when delete returns without throwing. On an exception the transaction
            // is ended without this mark.
            phoneUtilityTransaction.markSuccessful(false);
        } finally {
            // Runs on success and on failure alike. When this call owns the transaction, listeners
            // are notified and the thread's slot is cleared even if the delete threw.
            endTransaction(false);
        }
        return rowCount;
    }

    /**
     * Returns null for every URI, including those the matcher knows, so callers get no MIME type
     * from this provider.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Accepts only collection URIs. A single-row URI throws UnsupportedOperationException and an
     * unmatched one throws IllegalArgumentException, both before any transaction starts. On
     * success it returns the request URI with the new row id appended: .../replyHistories with new
     * row 12 gives .../replyHistories/12.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Blocks until writeAccessLatch is open. Only insert and applyBatch wait here; update,
        // delete and query do not.
        waitForAccess(writeAccessLatch);

        String TABLE_NAME;
        int uriMatcherResult = uriMatcher.match(uri);

        switch (uriMatcherResult) {
            case SMS_REPLY_GLOBAL_SETTING: {
                TABLE_NAME = "SMSReply_Global_Settings";
                break;
            }
            case SMS_REPLY_GLOBAL_SETTING_ID:
            case SMS_REPLY_ID:
            case SMS_REPLY_TIMES_MODE_ID:
            case RESPONSE_NUMBER_FROM_ID:
            case REPLY_TO_SPECIFIC_NUMBER_ID:
            case NONE_REPLY_NUMBER_ID:
            case ACTIVATION_RECORD_ID:
            case SMS_REPLY_REPLY_HISTORY_ID:
            case SMS_REPLY_APP_WIDGET_ID_ID:
                // SQLite assigns the row id on insert and this method appends that id to the
                // returned URI, so an insert aimed at a single-row URI is refused.
                throw new UnsupportedOperationException("Insert with id does nost support!, matchResult: " + uriMatcherResult);
            case SMS_REPLY: {
                TABLE_NAME = "SMS_Reply_SMSReplies";
                break;
            }

            case SMS_REPLY_TIMES_MODE: {
                TABLE_NAME = "SMS_Reply_ReplyTimesMode";
                break;
            }

            case RESPONSE_NUMBER_FROM: {
                TABLE_NAME = "SM_SReply_ResponseNumberFrom";
                break;
            }

            case REPLY_TO_SPECIFIC_NUMBER: {
                TABLE_NAME = "SMS_Reply_ReplyToSpecificNumber";
                break;
            }

            case NONE_REPLY_NUMBER: {
                TABLE_NAME = "SMS_Reply_NoneReplyNumber";
                break;
            }

            case ACTIVATION_RECORD: {
                TABLE_NAME = "SMS_Reply_ActivationRecords";
                break;
            }

            case SMS_REPLY_REPLY_HISTORY: {
                TABLE_NAME = "SMS_Reply_ReplyHistories";
                break;
            }

            case SMS_REPLY_APP_WIDGET_ID: {
                TABLE_NAME = "SMS_Reply_SmsReplyAppWidgetIds";
                break;
            }

            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        // Same transaction handling as delete. The call joins a batch transaction already running
        // on this thread, or opens and later finishes its own.
        PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(false);
        try {
            SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(SMS_REPLY_CONTACT_TAG);
            // With a null nullColumnHack, an empty ContentValues cannot form a valid INSERT.
            // SQLiteDatabase.insert then returns -1, which ends in the SQLException below.
            long rowId = db.insert(TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 when the row is not written. Any id that is not
            // positive is treated as a failure and raised as SQLException, which also skips
            // markSuccessful.
            if (rowId > 0) {
                Uri _uri = ContentUris.withAppendedId(uri, rowId);
                // Marked before the return, so the finally block ends a transaction that is
                // already flagged successful.
                phoneUtilityTransaction.markSuccessful(false);
                return _uri;
            }

            throw new SQLException("Failed to insert row into " + uri);
        } finally {
            endTransaction(false);
        }
    }

    /**
     * Only builds the helper and the latch; no database is opened here. The first
     * getReadableDatabase or getWritableDatabase call happens later, in query or startTransaction.
     * Returning true reports the provider as loaded.
     */
    @Override
    public boolean onCreate() {
        phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(getContext());
        // A latch of one that is counted down immediately is already open, so waitForAccess never
        // blocks once onCreate has run.
        writeAccessLatch = new CountDownLatch(1);
        writeAccessLatch.countDown();
        return true;
    }

    /**
     * Unlike the write paths, reads bypass the ThreadLocal transaction and use the helper's
     * readable database directly. The single-row form adds "_id=N" through appendWhere, which
     * SQLiteQueryBuilder combines with the caller's selection. So .../noReplyNumbers/3 with
     * selection "x=?" returns only rows matching both. A non-empty sortOrder from the caller
     * always wins; otherwise each table uses its own default order.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        String TABLE_NAME;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;
        int uriId = uriMatcher.match(uri);
        switch (uriId)
        {
            case SMS_REPLY_GLOBAL_SETTING:
            case SMS_REPLY_GLOBAL_SETTING_ID:
                TABLE_NAME = "SMSReply_Global_Settings";

                // The default order is ascending _id. Only the replies, reply histories and app
                // widget id tables use a different default further down.
                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case SMS_REPLY_GLOBAL_SETTING_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;
            case SMS_REPLY:
            case SMS_REPLY_ID:
                TABLE_NAME = "SMS_Reply_SMSReplies";

                if (TextUtils.isEmpty(sortOrder)) {
                    // Replies default to ascending order on the createion_dateTime column.
                    orderBy = "createion_dateTime ASC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case SMS_REPLY_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }

                }
                break;

            case SMS_REPLY_TIMES_MODE:
            case SMS_REPLY_TIMES_MODE_ID:
                TABLE_NAME = "SMS_Reply_ReplyTimesMode";

                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case SMS_REPLY_TIMES_MODE_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;
            case RESPONSE_NUMBER_FROM:
            case RESPONSE_NUMBER_FROM_ID:
                TABLE_NAME = "SM_SReply_ResponseNumberFrom";

                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case RESPONSE_NUMBER_FROM_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;
            case REPLY_TO_SPECIFIC_NUMBER:
            case REPLY_TO_SPECIFIC_NUMBER_ID:
                TABLE_NAME = "SMS_Reply_ReplyToSpecificNumber";

                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case REPLY_TO_SPECIFIC_NUMBER_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;

            case NONE_REPLY_NUMBER:
            case NONE_REPLY_NUMBER_ID:
                TABLE_NAME = "SMS_Reply_NoneReplyNumber";

                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case NONE_REPLY_NUMBER_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;

            case ACTIVATION_RECORD:
            case ACTIVATION_RECORD_ID:
                TABLE_NAME = "SMS_Reply_ActivationRecords";

                if (TextUtils.isEmpty(sortOrder)) {
                    orderBy = "_id ASC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case ACTIVATION_RECORD_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;

            case SMS_REPLY_REPLY_HISTORY:
            case SMS_REPLY_REPLY_HISTORY_ID:
                TABLE_NAME = "SMS_Reply_ReplyHistories";

                if (TextUtils.isEmpty(sortOrder)) {
                    // Reply histories default to descending creationDateTime, newest first.
                    orderBy = "creationDateTime DESC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case SMS_REPLY_REPLY_HISTORY_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;

            case SMS_REPLY_APP_WIDGET_ID:
            case SMS_REPLY_APP_WIDGET_ID_ID:
                TABLE_NAME = "SMS_Reply_SmsReplyAppWidgetIds";

                if (TextUtils.isEmpty(sortOrder)) {
                    // App widget ids default to the highest _id first.
                    orderBy = "_id DESC ";
                } else {
                    orderBy = sortOrder;
                }

                switch (uriId)
                {
                    case SMS_REPLY_APP_WIDGET_ID_ID: {
                        qb.appendWhere("_id=" + uri.getLastPathSegment());
                        break;
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        // The table is set only after the switch, so every matched branch must assign TABLE_NAME.
        // Any id condition is already on the builder by this point.
        qb.setTables(TABLE_NAME);
        SQLiteDatabase db = phoneUtilitySQLiteOpenHelper.getReadableDatabase();
        // No grouping or having clause is used. The projection, selection and selection arguments
        // pass through unchanged.
        c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Ties the cursor to the request URI, so content observers watching that URI are told when
        // it should be requeried.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Builds the condition the same way as delete. Updating .../activationRecords/9 with where
     * "on=1" runs against "_id=9 AND (on=1)". It then applies values inside the thread's
     * transaction and returns the number of rows changed. Unlike insert, it does not wait on
     * writeAccessLatch.
     */
    @Override
    public int update(Uri uri, ContentValues values, String where,
                      String[] selectionArgs) {
        int rowCount = 0;

        int uriID = uriMatcher.match(uri);
        String TABLE_NAME;
        switch (uriID)
        {
            case SMS_REPLY_GLOBAL_SETTING:
            case SMS_REPLY_GLOBAL_SETTING_ID:
                TABLE_NAME = "SMSReply_Global_Settings";

                switch (uriID)
                {
                    case SMS_REPLY_GLOBAL_SETTING_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;

            case SMS_REPLY:
            case SMS_REPLY_ID:
                TABLE_NAME = "SMS_Reply_SMSReplies";

                switch (uriID)
                {
                    case SMS_REPLY_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;

            case SMS_REPLY_TIMES_MODE:
            case SMS_REPLY_TIMES_MODE_ID:
                TABLE_NAME = "SMS_Reply_ReplyTimesMode";

                switch (uriID)
                {
                    case SMS_REPLY_TIMES_MODE_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;
            case RESPONSE_NUMBER_FROM:
            case RESPONSE_NUMBER_FROM_ID:
                TABLE_NAME = "SM_SReply_ResponseNumberFrom";

                switch (uriID)
                {
                    case RESPONSE_NUMBER_FROM_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;

            case REPLY_TO_SPECIFIC_NUMBER:
            case REPLY_TO_SPECIFIC_NUMBER_ID:
                TABLE_NAME = "SMS_Reply_ReplyToSpecificNumber";

                switch (uriID)
                {
                    case REPLY_TO_SPECIFIC_NUMBER_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;

            case NONE_REPLY_NUMBER:
            case NONE_REPLY_NUMBER_ID:
                TABLE_NAME = "SMS_Reply_NoneReplyNumber";

                switch (uriID)
                {
                    case NONE_REPLY_NUMBER_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;

            case ACTIVATION_RECORD:
            case ACTIVATION_RECORD_ID:
                TABLE_NAME = "SMS_Reply_ActivationRecords";

                switch (uriID)
                {
                    case ACTIVATION_RECORD_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;

            case SMS_REPLY_REPLY_HISTORY:
            case SMS_REPLY_REPLY_HISTORY_ID:
                TABLE_NAME = "SMS_Reply_ReplyHistories";

                switch (uriID)
                {
                    case SMS_REPLY_REPLY_HISTORY_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;

            case SMS_REPLY_APP_WIDGET_ID:
            case SMS_REPLY_APP_WIDGET_ID_ID:
                TABLE_NAME = "SMS_Reply_SmsReplyAppWidgetIds";

                switch (uriID)
                {
                    case SMS_REPLY_APP_WIDGET_ID_ID: {
                        String id = uri.getLastPathSegment();
                        String FINAL_WHERE =      "_id=" + id + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");

                        where = FINAL_WHERE;
                    }
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Joins a batch transaction already running on this thread, and otherwise opens one that
        // the finally block finishes.
        PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(false);
        try {
            SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(SMS_REPLY_CONTACT_TAG);
            rowCount = db.update(TABLE_NAME, values, where, selectionArgs);
            phoneUtilityTransaction.markSuccessful(false);
        } finally {
            endTransaction(false);
        }
        return rowCount;
    }

    /**
     * Runs all operations in one transaction opened with callerIsBatch true. Each
     * ContentProviderOperation.apply calls back into this provider's insert, update or delete on
     * the same thread. The startTransaction(false) call inside those methods then finds the batch
     * transaction in the ThreadLocal and reuses it. If any operation throws, the loop stops,
     * markSuccessful(true) is skipped, and the exception propagates after endTransaction(true) has
     * run. A null list returns null without waiting or opening a transaction.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        if (operations == null) {
            return null;
        }
        waitForAccess(writeAccessLatch);

        int count = operations.size();

        // One result slot per operation, filled in order so that later operations can read earlier
        // results as back-references.
        ContentProviderResult[] results = new ContentProviderResult[count];

        int i = 0;
        PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(true);
        try {
            for (ContentProviderOperation operation : operations) {
                // The whole results array is passed so an operation can resolve back-references to
                // slots filled before it. The index i advances only after apply returns.
                results[i] = operation.apply(this, results, i + 1);
                i += 1;
            }
            phoneUtilityTransaction.markSuccessful(true);

            if (VERBOSE_LOGGING) {
                Log.v(LOG_TAG, Arrays.toString(results));
            }
        } finally {
            // Only this call, with callerIsBatch true, finishes the batch transaction. The
            // endTransaction(false) calls made inside each operation return without finishing it,
            // provided the held transaction reports isBatch().
            endTransaction(true);
        }
        return results;
    }

    /**
     * Waits until the latch is open and returns at once when it is null. An interrupt does not end
     * the wait: the thread's interrupt flag is restored and await is called again. The method
     * therefore returns only once the latch is open, and the caller still sees the interrupt
     * afterwards.
     */
    private void waitForAccess(CountDownLatch writeAccessLatch) {
        if (writeAccessLatch == null) return;
        while (true) {
            try {
                writeAccessLatch.await();
                return;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns the thread's current transaction if one exists, ignoring callerIsBatch in that case,
     * so the kind of the first caller decides the transaction's kind. Otherwise it creates a
     * transaction, registers the writable database under SMS_REPLY_CONTACT_TAG with this provider
     * as listener, and stores it for the thread. If the helper is still null, as before onCreate,
     * no database is registered.
     */
    private PhoneUtilityTransaction startTransaction(boolean callerIsBatch) {
        PhoneUtilityTransaction transaction = phoneUtilityTransactionHolder.get();
        if (transaction == null) {
            transaction = new PhoneUtilityTransaction(callerIsBatch);
            if (phoneUtilitySQLiteOpenHelper != null) {
                transaction.startTransactionForDb(phoneUtilitySQLiteOpenHelper.getWritableDatabase(), SMS_REPLY_CONTACT_TAG, this);
            }
            phoneUtilityTransactionHolder.set(transaction);
        }
        return transaction;
    }

    /**
     * Does nothing when this thread holds no transaction. Otherwise, subject to the batch rule
     * below, it sends one change notification for the whole authority, then finishes the
     * transaction and clears the ThreadLocal.
     */
    private void endTransaction(boolean callerIsBatch) {
        PhoneUtilityTransaction transaction = phoneUtilityTransactionHolder.get();
        // A batch transaction is only finished by the batch caller itself.
        if (transaction != null && (!transaction.isBatch() || callerIsBatch)) {
            // Sent before finish is called, and sent whether or not the transaction was marked
            // successful.
            getContext().getContentResolver().notifyChange(SmsReplyContract.AUTHORITY_URI, null);

            transaction.finish(callerIsBatch);
            // Clearing the slot lets the next startTransaction on this thread create a new
            // transaction instead of returning the finished one.
            phoneUtilityTransactionHolder.set(null);
        }
    }

    /**
     * All three listener callbacks only log, and only when verbose logging was enabled at class
     * initialisation. They do not change the transaction.
     */
    @Override
    public void onBegin() {
        if (VERBOSE_LOGGING) {
            Log.v(LOG_TAG, "onBeginTransaction");
        }
    }

    @Override
    public void onCommit() {
        if (VERBOSE_LOGGING) {
            Log.v(LOG_TAG, "commit transaction");
        }
    }

    @Override
    public void onRollback() {
        if (VERBOSE_LOGGING) {
            Log.v(LOG_TAG, "rollback transaction");
        }
    }
}
