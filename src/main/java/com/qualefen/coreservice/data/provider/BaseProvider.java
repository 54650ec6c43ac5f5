package com.qualefen.coreservice.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseProvider extends ContentProvider {
    private static final String TAG = BaseProvider.class.getSimpleName();
    /**
     * Static, so every BaseProvider instance in the process shares this single lock rather than
     * having one per provider.
     */
    static final Object DBLock = new Object();
    protected SQLiteOpenHelper mDBHelper;

    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Keyed by the same code given to mUriMatcher, which is the table's position in the getTables
     * list.
     */
    private final Map<Integer, SQLiteTable> mTables = new ConcurrentHashMap<>();

    public BaseProvider() {
        List<SQLiteTable> tables = getTables();
        if (tables != null) {
            SQLiteTable table;
            for (int i = 0; i < tables.size(); i++) {
                table = tables.get(i);
                // The list index doubles as the match code: for tables [a, b], a URI ending in /a
                // matches 0 and one ending in /b matches 1.
                mUriMatcher.addURI(table.getAuthority(), table.getTableName(), i);
                mTables.put(i, table);
            }
        }
    }

    @Override
    public boolean onCreate() {
        // The helper is fetched here, so mDBHelper stays null until the system calls onCreate, and
        // query, insert, delete and update all depend on it.
        mDBHelper = getDBHelper();
        return false;
    }

    public abstract List<SQLiteTable> getTables();

    public abstract SQLiteOpenHelper getDBHelper();

    @Override
    public String getType(Uri uri) {
        String type = null;
        // An unknown URI matches UriMatcher.NO_MATCH (-1), which has no entry in mTables, so the
        // result is null.
        int index = mUriMatcher.match(uri);
        SQLiteTable table = mTables.get(index);
        if (table != null) {
            type = table.getContentType();
        }
        return type;
    }

    /**
     * Uses the same lookup as getType, returning the table name, or null when the URI is not
     * registered.
     */
    protected String matchTable(Uri uri) {
        String tableName = null;
        int index = mUriMatcher.match(uri);
        SQLiteTable table = mTables.get(index);
        if (table != null) {
            tableName = table.getTableName();
        }
        return tableName;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (DBLock) {
            SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
            queryBuilder.setTables(matchTable(uri));

            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            String groupBy = null;
            String having = null;

            Cursor c = queryBuilder.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
            if (getContext() == null)
                return null;
            // Registers the cursor for change notifications on the URI, so notifyChange calls from
            // the write methods below reach its observers.
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return insert(uri, values, true);
    }

    public Uri insert(Uri uri, ContentValues values, boolean isNotifyChange) throws SQLException {
        synchronized (DBLock) {
            long rowId = 0;
            Uri rowUri = null;

            String tableName = matchTable(uri);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            // XXX START TRANSACTION
            db.beginTransaction();
            try {
                // CONFLICT_REPLACE replaces a row that clashes on a unique key instead of failing,
                // and the returned row id identifies the new row.
                rowId = db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
            } catch (Exception ex) {
                // Errors are only logged here; the transaction then ends without being marked
                // successful, so it rolls back and rowId stays 0, which triggers the exception
                // below.
                Log.e(TAG, ex.getMessage());
            } finally {
                db.endTransaction();
            }
            if (rowId <= 0)
                throw new SQLException("Failed to insert row into " + uri);
            rowUri = ContentUris.withAppendedId(uri, rowId);
            if (getContext() == null) {
                return null;
            }
            if (isNotifyChange) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return rowUri;
        }

    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return bulkInsert(uri, values, true);
    }

    public int bulkInsert(Uri uri, ContentValues[] values, boolean isNotifyChange) {
        synchronized (DBLock) {
            String tableName = matchTable(uri);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();

            int count = 0;
            // XXX START TRANSACTION
            db.beginTransaction();
            try {
                for (ContentValues contentValue : values) {
                    // CONFLICT_IGNORE skips clashing rows quietly (-1), so only the rows inserted
                    // are counted.
                    if (db.insertWithOnConflict(tableName, BaseColumns._ID, contentValue, SQLiteDatabase.CONFLICT_IGNORE) != -1) {
                        count++;
                    }
                }
                // All rows are committed together; the return inside try still runs the finally
                // block, so endTransaction completes before the count is returned.
                db.setTransactionSuccessful();
                if (getContext() == null)
                    return -1;
                if (isNotifyChange) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            } catch (Exception ex) {
                // Any failure rolls back every row of the batch and falls through to the
                // SQLException thrown after the finally block.
                Log.e(TAG, ex.getMessage());
            } finally {
                db.endTransaction();
            }
            throw new SQLException("Failed to insert row into " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return delete(uri, selection, selectionArgs, true);
    }

    public int delete(Uri uri, String selection, String[] selectionArgs, boolean isNotifyChange) {
        synchronized (DBLock) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String tableName = matchTable(uri);

            // XXX START TRANSACTION
            db.beginTransaction();
            int ret;
            try {
                // No catch here: an exception from delete rolls back the transaction in finally
                // and then propagates to the caller.
                ret = db.delete(tableName, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // Returns -1 when there is no context, even though the rows were already deleted and
            // committed.
            if (getContext() == null)
                return -1;
            if (isNotifyChange) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return ret;
        }
    }

    /**
     * Like insert and delete, this update calls notifyChange, so observers are told of the
     * changes.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (DBLock) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String tableName = matchTable(uri);

            int ret;
            // XXX START TRANSACTION
            db.beginTransaction();
            try {
                ret = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (getContext() == null)
                return -1;
            getContext().getContentResolver().notifyChange(uri, null);
            return ret;
        }
    }

    /**
     * Works like update above, but the caller chooses whether observers are notified, so a caller
     * can skip notification for this write.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs, boolean isNotifyChange) {
        synchronized (DBLock) {
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            String tableName = matchTable(uri);

            int ret;
            // XXX START TRANSACTION
            db.beginTransaction();
            try {
                ret = db.update(tableName, values, selection, selectionArgs);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            if (getContext() == null)
                return -1;
            if (isNotifyChange) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return ret;
        }
    }

}
