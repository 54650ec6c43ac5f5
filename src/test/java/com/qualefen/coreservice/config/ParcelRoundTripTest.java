/*
 * Checks that a ServiceConfig parsed from JSON and a SceneEntity keep their values after being
 * written to an Android Parcel and read back through their CREATORs; Robolectric supplies a
 * working Parcel on the JVM.
 */
package com.qualefen.coreservice.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Rewinds the parcel to its start; without this the creator would begin reading after the
        // last written byte and get nothing back.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        // The copy has already been read out, so the parcel can go back to the pool before the
        // copy is returned.
        parcel.recycle();
        return copy;
    }

    @Test
    public void serviceConfigAndSceneEntityRoundTripThroughAParcel() {
        // The JSON has no public config entry, so getPublicConfig is expected to stay null after
        // the round trip.
        ServiceConfig config = new Gson().fromJson("{\"serviceName\":\"head\",\"是否启用\":true,"
                + "\"service\":\"com.robot.head\",\"配置项\":{\"speed\":3},\"自检项\":{\"camera\":1}}",
                ServiceConfig.class);
        ServiceConfig copy = roundTrip(config, ServiceConfig.CREATOR);
        assertEquals("head", copy.getServiceName());
        assertTrue(copy.isEnable());
        assertEquals("com.robot.head", copy.getService());
        assertEquals(3, copy.getConfig().get("speed").getAsInt());
        assertTrue(copy.isInspection());
        assertNull(copy.getPublicConfig());

        SceneEntity scenes = new SceneEntity();
        scenes.setScenes(Arrays.asList("chat", "guide"));
        // The scene list must come back with the same entries in the same order.
        assertEquals(Arrays.asList("chat", "guide"), roundTrip(scenes, SceneEntity.CREATOR).getScenes());
    }
}
