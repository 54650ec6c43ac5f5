/*
 * Overrides the product model with a delivery model and checks that ProductInfo reports a delivery
 * product, not a mini product, and not the IR charge variant.
 */
package com.qualefen.coreservice.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** A delivery robot's model, in a JVM of its own (see ProductInfoTest). */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoDeliveryTest {

    @Test
    public void aDeliveryModelIsNoMiniProduct() {
        ShadowSystemProperties.override("ro.product.model", "OS-R-DR01S");

        assertFalse(ProductInfo.isMiniProduct());
        assertTrue(ProductInfo.isDeliveryProduct());
        assertFalse(ProductInfo.isSaiphChargeIr());
    }
}
