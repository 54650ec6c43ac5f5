/*
 * Stand-in for the error-info provider of the robot's system (outside), where the SDK's
 * ErrorInfoResolver inserts a row for each ANR. Built on the project's BaseProvider and
 * SQLiteTable: one table of the resolver's columns, in a database of its own; it takes the
 * inserts and answers queries, so a run can read the rows back.
 */
package errorinfo;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualefen.base.contentprovider.ErrorInfoResolver;
import com.qualefen.coreservice.data.provider.BaseProvider;
import com.qualefen.coreservice.data.provider.Column;
import com.qualefen.coreservice.data.provider.SQLiteTable;

import java.util.Collections;
import java.util.List;

public class ErrorInfoProvider extends BaseProvider {
    private static final SQLiteTable TABLE = new SQLiteTable(ErrorInfoResolver.TABLE, ErrorInfoResolver.AUTHORITY)
            .addColumn(ErrorInfoResolver.TYPE, Column.DataType.INTEGER)
            .addColumn(ErrorInfoResolver.FILE_NAME, Column.DataType.TEXT)
            .addColumn(ErrorInfoResolver.SHORT_MSG, Column.DataType.TEXT)
            .addColumn(ErrorInfoResolver.TIME_STAMP, Column.DataType.INTEGER);

    @Override
    public List<SQLiteTable> getTables() {
        return Collections.singletonList(TABLE);
    }

    @Override
    public SQLiteOpenHelper getDBHelper() {
        return new SQLiteOpenHelper(getContext(), "error_info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                TABLE.create(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
