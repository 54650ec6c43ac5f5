/*
 * Registers the setting providers through AppLauncher, then drives two content URIs through the
 * application's ContentResolver. For the AuthInfo table it checks the reported MIME type, two
 * inserts, an update and a delete by pkgName, the cursor's column layout and remaining row, and
 * the change notifications the table sends. It then reads robot_language from the robot setting
 * provider.
 */
package com.qualefen.coreservice.data.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.lenovo.orionrobot.AppLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseProviderTest {

    @Test
    public void theStandInsKeepTheirTablesThroughTheResolver() {
        // Done first so that the providers behind both URIs are registered before the resolver is
        // asked for them.
        AppLauncher.registerSettingProviders(new File("stubs/robot-settings.properties"));
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri authInfo = Uri.parse("content://com.qualefen.coreservice.AuthProvider/AuthInfo");
        List<Uri> heard = new ArrayList<>();
        // notifyForDescendants is false, so only notifications for the AuthInfo URI itself are
        // collected; with a null Handler, onChange is called directly on the notifying thread
        // rather than posted.
        resolver.registerContentObserver(authInfo, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                heard.add(uri);
            }
        });

        assertEquals("vnd.android.cursor.dir/AuthInfo", resolver.getType(authInfo));
        ContentValues row = new ContentValues();
        row.put("pkgSign", "sign");
        row.put("appId", "app");
        row.put("isAuth", 0);
        // One ContentValues is reused and only pkgName is overwritten, so the two inserted rows
        // differ only in their package.
        for (String pkg : new String[]{"com.example.a", "com.example.b"}) {
            row.put("pkgName", pkg);
            resolver.insert(authInfo, row);
        }
        ContentValues granted = new ContentValues();
        granted.put("isAuth", 1);
        // Each selection matches exactly one package, so the update and the delete must each
        // report one affected row.
        assertEquals(1, resolver.update(authInfo, granted, "pkgName=?", new String[]{"com.example.a"}));
        assertEquals(1, resolver.delete(authInfo, "pkgName=?", new String[]{"com.example.b"}));

        try (Cursor rows = resolver.query(authInfo, null, null, null, null)) {
            // The provider is expected to put _id ahead of the declared columns, which keep their
            // declared order.
            assertArrayEquals(new String[]{"_id", "pkgName", "pkgSign", "appId", "isAuth"}, rows.getColumnNames());
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            // Only com.example.a is left after deleting com.example.b; it was inserted first, so
            // its _id is 1, and its isAuth (column 4) reads 1 after the update.
            assertEquals(1, rows.getLong(0));
            assertEquals("com.example.a", rows.getString(1));
            assertEquals(1, rows.getInt(4));
        }
        // inserts, the update and the delete tell the table's watchers
        assertEquals(Arrays.asList(authInfo, authInfo, authInfo, authInfo), heard);

        Uri setting = Uri.parse("content://com.qualefen.coreservice.robotsettingprovider/setting");
        // The projection asks only for value, so column 0 of the row selected by id=robot_language
        // holds the setting.
        try (Cursor rows = resolver.query(setting, new String[]{"value"}, "id=?", new String[]{"robot_language"}, null)) {
            rows.moveToFirst();
            assertEquals("zh_CN", rows.getString(0));
        }
    }
}
