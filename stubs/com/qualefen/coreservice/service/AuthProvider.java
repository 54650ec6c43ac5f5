/*
 * Stand-in for the app-authorisation store, a content provider of the core service app on the
 * robot (authority com.qualefen.coreservice.AuthProvider), built on the SDK's BaseProvider and
 * SQLiteTable: table "AuthInfo" (pkgName, pkgSign, appId, isAuth), a row per package (pkgName is
 * unique, so an insert for a package replaces its row), in memory, empty at start.
 * The host registers it, e.g. Robolectric.setupContentProvider(AuthProvider.class, AUTHORITY).
 */
package com.qualefen.coreservice.service;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualefen.coreservice.data.provider.BaseProvider;
import com.qualefen.coreservice.data.provider.Column;
import com.qualefen.coreservice.data.provider.SQLiteTable;

import java.util.Collections;
import java.util.List;

public class AuthProvider extends BaseProvider {

    public static final String AUTHORITY = "com.qualefen.coreservice.AuthProvider";

    @Override
    public List<SQLiteTable> getTables() {
        return Collections.singletonList(new SQLiteTable("AuthInfo", AUTHORITY)
                .addColumn("pkgName", Column.Constraint.UNIQUE, Column.DataType.TEXT)
                .addColumn("pkgSign", Column.DataType.TEXT)
                .addColumn("appId", Column.DataType.TEXT)
                .addColumn("isAuth", Column.DataType.INTEGER));
    }

    @Override
    public SQLiteOpenHelper getDBHelper() {
        return new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                getTables().get(0).create(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }
}
