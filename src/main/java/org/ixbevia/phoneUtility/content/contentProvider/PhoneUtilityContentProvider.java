/*
 * Content provider that exposes the Phone_Utility_Global_Settings table under the GlobalSettings
 * path, with a numeric id path for one row. Reads go straight to a readable database. insert,
 * update, delete and applyBatch write through a PhoneUtilityTransaction kept in a ThreadLocal, so
 * writes made on the same thread while a batch runs share the batch's transaction.
 * startTransaction and endTransaction are paired in try/finally, and only the call that owns the
 * transaction finishes it, clears the holder and notifies observers of the authority URI.
 * applyBatch first waits on writeAccessLatch, which onCreate opens at once.
 */
package org.ixbevia.phoneUtility.content.contentProvider;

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

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilitySQLiteOpenHelper;
import org.ixbevia.phoneUtility.database.sqlite.PhoneUtilityTransaction;
import org.ixbevia.phoneUtility.provider.PhoneUtilityContract;

public class PhoneUtilityContentProvider
    extends ContentProvider
    implements SQLiteTransactionListener
{
    /**
     * Tag under which the writable database is registered with, and fetched from, each
     * transaction.
     */
    static final String PHONE_UTILITY_CONTACT_TAG =
        "phont_utility_contact_tag";

    private PhoneUtilitySQLiteOpenHelper phoneUtilitySQLiteOpenHelper;
    /**
     * One transaction per thread; null while the thread has none open.
     */
    private ThreadLocal<PhoneUtilityTransaction> phoneUtilityTransactionHolder =
        new ThreadLocal<PhoneUtilityTransaction>();
    /**
     * Gate for applyBatch; a count of zero lets callers through.
     */
    private volatile CountDownLatch writeAccessLatch;
    
    private static final int GLOBAL_SETTINGS = 129;
    private static final int GLOBAL_SETTINGS_ID = 130;

    private static final UriMatcher uriMatcher;
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(
            "org.ixbevia.phoneUtility.provider",
            "GlobalSettings",
            GLOBAL_SETTINGS);
        // "#" matches only a numeric segment, so GlobalSettings/5 gives GLOBAL_SETTINGS_ID, while
        // GlobalSettings/abc gives NO_MATCH and an IllegalArgumentException.
        uriMatcher.addURI(
            "org.ixbevia.phoneUtility.provider",
            "GlobalSettings/#",
            GLOBAL_SETTINGS_ID);
    }
    
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        
        int matchResult = uriMatcher.match(uri);
        
        switch(matchResult) {
        case GLOBAL_SETTINGS:
        case GLOBAL_SETTINGS_ID:
        {
            String tableName = "Phone_Utility_Global_Settings";
            
            switch(matchResult) {
            case GLOBAL_SETTINGS:
                break;
            case GLOBAL_SETTINGS_ID:
                String id = uri.getLastPathSegment();
                // The row id is ANDed with any caller selection. GlobalSettings/5 with "name=?"
                // becomes "_id=5 AND (name=?)", and with no selection it becomes just "_id=5".
                selection = "_id=" + id
                    + (!TextUtils.isEmpty(selection) ? 
                        " AND (" + selection + ')' : "");
                break;
            }
            
            // Reuses the thread's batch transaction when called from applyBatch, and the finally
            // then leaves it open for the batch to end.
            PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(false);
            try {
                SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(PHONE_UTILITY_CONTACT_TAG);
                // Returns the deleted row count. An exception skips markSuccessful, and
                // endTransaction still runs.
                int result = db.delete(tableName, selection, selectionArgs);
                phoneUtilityTransaction.markSuccessful(false);
                return result;
            } finally {
                endTransaction(false);
            }
        }
        default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        /**
         * This method is used for avoiding implement ContentProvider.
         */
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        
        int matchResult = uriMatcher.match(uri);
        
        switch(matchResult) {
        case GLOBAL_SETTINGS:
        {
            String tableName = "Phone_Utility_Global_Settings";
            
            PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(false);
            try {
                SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(PHONE_UTILITY_CONTACT_TAG);
                long rowId = db.insert(tableName, null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive row id marks the
                // write successful; a new row 7 returns GlobalSettings/7.
                if (rowId > 0) {
                    Uri rowUri = ContentUris.withAppendedId(uri, rowId);
                    phoneUtilityTransaction.markSuccessful(false);
                    return rowUri;
                }
                // Thrown inside try, so the finally still ends the transaction, which was not
                // marked successful.
                throw new SQLException("Failed to insert row into " + uri);
            } finally {
                endTransaction(false);
            }
        }
        // Inserting at a given id is refused.
        case GLOBAL_SETTINGS_ID:
            throw new UnsupportedOperationException("Insert with id does nost support!, matchResult: " + matchResult);
        default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public boolean onCreate() {
        phoneUtilitySQLiteOpenHelper = new PhoneUtilitySQLiteOpenHelper(getContext());
        // A latch made with count 1 and counted down at once is already open, so waitForAccess
        // returns without blocking.
        writeAccessLatch = new CountDownLatch(1);
        writeAccessLatch.countDown();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int matchResult = uriMatcher.match(uri);
        
        switch(matchResult) {
        case GLOBAL_SETTINGS:
        case GLOBAL_SETTINGS_ID:
        {
            String tableName = "Phone_Utility_Global_Settings";
            
            switch(matchResult) {
            case GLOBAL_SETTINGS:
                break;
            case GLOBAL_SETTINGS_ID:
                // SQLiteQueryBuilder combines this WHERE part with the caller's selection using
                // AND when the query runs.
                queryBuilder.appendWhere(
                    "_id=" + uri.getLastPathSegment());
                break;
            }
            
            queryBuilder.setTables(tableName);
            // Reads do not join the thread's transaction.
            SQLiteDatabase database = phoneUtilitySQLiteOpenHelper.getReadableDatabase();
            
            Cursor cursor = queryBuilder.query(
                database, projection, selection, selectionArgs, null, null, sortOrder);
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            
            return cursor;
        }
        default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs)
    {
        int matchResult = uriMatcher.match(uri);
        
        switch(matchResult) {
        case GLOBAL_SETTINGS:
        case GLOBAL_SETTINGS_ID:
        {
            String tableName = "Phone_Utility_Global_Settings";
            
            switch(matchResult) {
            case GLOBAL_SETTINGS:
                break;
            case GLOBAL_SETTINGS_ID:
                String id = uri.getLastPathSegment();
                selection = "_id=" + id
                    + (!TextUtils.isEmpty(selection) ? 
                        " AND (" + selection + ')' : "");
                break;
            }
            
            PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(false);
            try {
                SQLiteDatabase db = phoneUtilityTransaction.getDbForTag(PHONE_UTILITY_CONTACT_TAG);
                
                // Returns the number of rows changed.
                int result = db.update(tableName, values, selection, selectionArgs);
                phoneUtilityTransaction.markSuccessful(false);
                return result;
            } finally {
                endTransaction(false);
            }
        }
        default: throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }
    
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
        throws OperationApplicationException
    {
        // A null list gives null rather than an empty array.
        if (operations == null) {
            return null;
        }
        
        waitForAccess(writeAccessLatch);
        ContentProviderResult[] results = new ContentProviderResult[operations.size()];
        int i = 0;
        // Passing true makes this the owning transaction. Under endTransaction's rule, the insert,
        // update and delete calls made by the operations reuse it, and their endTransaction(false)
        // calls leave it open.
        PhoneUtilityTransaction phoneUtilityTransaction = startTransaction(true);
        try {
            // Each operation's result is stored in order. An exception from any operation skips
            // markSuccessful, and the finally still ends the transaction.
            for (ContentProviderOperation operation : operations) {
                results[i++] = operation.apply(this, results, i);
            }
            phoneUtilityTransaction.markSuccessful(true);
            return results;
        } finally {
            endTransaction(true);
        }
    }
    
    /**
     * Block until our control over the provider has been released.
     */
    private void waitForAccess(final CountDownLatch latch) {
        // A null latch means no gate.
        if (latch == null) return;
        while (true) {
            try {
                latch.await();
                return;
            } catch (final InterruptedException e) {
                // Restores the interrupt flag and waits again, so the method only returns once the
                // latch is open.
                Thread.currentThread().interrupt();
            }
        }
    }
    
    /**
     * Returns the thread's open transaction if there is one. Otherwise it starts a new one on the
     * writable database, with this provider as its listener, and stores it for the thread.
     */
    private PhoneUtilityTransaction startTransaction(boolean callerIsBatch) {
        PhoneUtilityTransaction transaction = phoneUtilityTransactionHolder.get();
        if (transaction == null) {
            transaction = new PhoneUtilityTransaction(callerIsBatch);
            // Without an open helper, the transaction is stored with no database under the tag.
            if (phoneUtilitySQLiteOpenHelper != null) {
                transaction.startTransactionForDb(
                    phoneUtilitySQLiteOpenHelper.getWritableDatabase(),
                    PHONE_UTILITY_CONTACT_TAG, this);
            }
            phoneUtilityTransactionHolder.set(transaction);
        }
        return transaction;
    }
    
    /**
     * Database transactions are allowed in {@link #update}, {@link #insert},
     * {@link #delete}, and {@link #applyBatch}. The transaction held by the
     * current thread is only ended when it is not a batch transaction, or
     * when the caller is the batch itself.
     */
    private void endTransaction(boolean callerIsBatch) {
        PhoneUtilityTransaction transaction = phoneUtilityTransactionHolder.get();
        // For example, a delete inside applyBatch finds a batch transaction and passes false, so
        // nothing happens here. applyBatch's own call then notifies once for the whole batch and
        // finishes it.
        if ((transaction != null) && ((!transaction.isBatch()) || callerIsBatch)) {
            // Send notification for this insert, update, delete, or batch operation.
            getContext().getContentResolver().notifyChange(
                PhoneUtilityContract.AUTHORITY_URI, null);

            transaction.finish(callerIsBatch);
            // Clearing the holder lets the next write on this thread start a fresh transaction.
            phoneUtilityTransactionHolder.set(null);
        }
    }
    
    /**
     * Do nothing.
     */
    @Override
    public void onBegin() {
        
    }

    /**
     * Do nothing.
     */
    @Override
    public void onCommit() {
    }

    /**
     * Do nothing.
     */
    @Override
    public void onRollback() {
    }
}
