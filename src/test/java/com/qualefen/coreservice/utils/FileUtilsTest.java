/*
 * Checks that FileUtils' vision-record switch follows the enable field of enableRecord.json in
 * external storage: off while the file is absent, then on and off as the file is rewritten between
 * reads.
 */
package com.qualefen.coreservice.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void theVisionRecordSwitchFollowsEnableRecordJson() throws Exception {
        File config = new File(Environment.getExternalStorageDirectory(), "enableRecord.json");
        assertFalse(FileUtils.isEnableVisionRecordForTest());

        // The storage directory may not exist in the test sandbox yet; each assertion reads again
        // after a write, so the switch must not be cached from an earlier read.
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), "{\"enable\":true}".getBytes(StandardCharsets.UTF_8));
        assertTrue(FileUtils.isEnableVisionRecordForTest());

        Files.write(config.toPath(), "{\"enable\":false}".getBytes(StandardCharsets.UTF_8));
        assertFalse(FileUtils.isEnableVisionRecordForTest());
    }
}
