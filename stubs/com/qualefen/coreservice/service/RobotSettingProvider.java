/*
 * Stand-in for the robot-setting store, a content provider of the core service app on the robot
 * (authority com.qualefen.coreservice.robotsettingprovider), built on the SDK's BaseProvider and
 * SQLiteTable. Table "setting", one row per key (id, value), in memory, seeded from a plain
 * key=value file such as stubs/robot-settings.properties. An update notifies .../setting/<key>,
 * the URI the SDK's observers watch. The host registers it, e.g.
 * ContentProviderController.of(new RobotSettingProvider(file)).create(AUTHORITY).
 */
package com.qualefen.coreservice.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.qualefen.coreservice.data.provider.BaseProvider;
import com.qualefen.coreservice.data.provider.Column;
import com.qualefen.coreservice.data.provider.SQLiteTable;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class RobotSettingProvider extends BaseProvider {

    public static final String AUTHORITY = "com.qualefen.coreservice.robotsettingprovider";

    private final File settings;

    public RobotSettingProvider(File settings) {
        this.settings = settings;
    }

    @Override
    public List<SQLiteTable> getTables() {
        return Collections.singletonList(new SQLiteTable("setting", AUTHORITY)
                .addColumn("id", Column.Constraint.UNIQUE, Column.DataType.TEXT)
                .addColumn("value", Column.DataType.TEXT));
    }

    @Override
    public SQLiteOpenHelper getDBHelper() {
        return new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                getTables().get(0).create(db);
                Properties rows = new Properties();
                try (Reader in = new FileReader(settings)) {
                    rows.load(in);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                for (String key : rows.stringPropertyNames()) {
                    ContentValues row = new ContentValues();
                    row.put("id", key);
                    row.put("value", rows.getProperty(key));
                    db.insert("setting", null, row);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The SDK updates one key at a time ("id=?"); its observers hear that key's URI. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = super.update(uri, values, selection, selectionArgs);
        if (rows > 0) {
            getContext().getContentResolver().notifyChange(Uri.withAppendedPath(uri, selectionArgs[0]), null);
        }
        return rows;
    }
}
