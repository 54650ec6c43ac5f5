/*
 * Describes one SQLite table as a name, a content provider authority and an ordered list of
 * columns, and builds the SQL to create or drop it. Columns are added through chainable addColumn
 * calls, and getCreateString turns them into a CREATE TABLE statement. getAuthority and
 * getTableName supply the pair that BaseProvider registers in its UriMatcher.
 */
package com.qualefen.coreservice.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLiteTable {
    private String mTableName;
    private String mAuthority;
    private ArrayList<Column> mColumnsDefinitions = new ArrayList<>();

    public SQLiteTable(String tableName, String authority, boolean addIdColumn) {
        mTableName = tableName;
        mAuthority = authority;
        if (addIdColumn) {
            // When requested, _id is always the first column, because later columns are appended
            // after it.
            mColumnsDefinitions.add(new Column("_id", Column.Constraint.AUTO_INCREMENT, Column.DataType.INTEGER));
        }
    }

    public SQLiteTable(String tableName, String authority) {
        this(tableName, authority, true);
    }

    public String getAuthority() {
        return mAuthority;
    }


    public Uri getContentUri() {
        return Uri.parse("content://" + mAuthority + "/" + mTableName);
    }

    public String getContentType() {
        return "vnd.android.cursor.dir/" + mTableName;
    }

    public String getTableName() {
        return mTableName;
    }

    public void create(SQLiteDatabase db) {
        db.execSQL(getCreateString());
    }

    /**
     * Empty in this class, so calling it or importData has no effect unless a subclass overrides
     * them.
     */
    public void update(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void importData(Context context, SQLiteDatabase db) {

    }

    public void delete(final SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + mTableName);
    }

    private List<Column> getColumns() {
        return mColumnsDefinitions;
    }

    public SQLiteTable addColumn(String columnName,
                                 Column.DataType dataType) {
        mColumnsDefinitions.add(new Column(columnName, null, dataType));
        return this;
    }

    public SQLiteTable addColumn(String columnName,
                                 Column.Constraint constraint,
                                 Column.DataType dataType) {
        mColumnsDefinitions.add(new Column(columnName, constraint, dataType));
        return this;
    }

    public String getCreateString() {
        Column column;
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ");
        builder.append(mTableName);
        builder.append("(");
        // lastCol marks the final column so that no comma follows it; with no columns it is -1 and
        // the result is CREATE TABLE IF NOT EXISTS t();.
        int lastCol = getColumns().size() - 1;
        Iterator<Column> iterator = getColumns().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            column = iterator.next();
            // Each entry is the column name, the enum name of its data type, then the constraint's
            // toString text when one is set; for example, addColumn("count", INTEGER) gives count
            // INTEGER.
            builder.append(column.getColumnName()).append(String.format(" %s", column.getDataType().name()));
            Column.Constraint constraint = column.getConstraint();
            if (constraint != null) {
                builder.append(String.format(" %s", constraint.toString()));
            }
            if (i < lastCol) {
                builder.append(",");
            }
            i += 1;
        }
        builder.append(");");
        return builder.toString();
    }
}
