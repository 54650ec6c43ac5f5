package com.qualefen.coreservice.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * ProductInfo reads the model once, when it loads: this class runs in a JVM of its own (the pom
 * forks one per ProductInfo test class), with a Mini robot's model; ProductInfoDeliveryTest has another.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoTest {

    @Test
    public void aMiniModelIsAMiniProduct() {
        // This must come before the first ProductInfo call. The model is read once when the class
        // loads, so a later override would have no effect.
        ShadowSystemProperties.override("ro.product.model", "OS-R-SD01B");

        assertTrue(ProductInfo.isMiniProduct());
        assertFalse(ProductInfo.isDeliveryProduct());
        // the hardware comes from /persist/orionoem/device.properties, which this machine lacks
        assertNull(ProductInfo.getDeviceProperties());
        assertFalse(ProductInfo.isMiniProductSupportMultiRobot());
    }
}
