/*
 * Checks that TopIRImageBean.toBytes writes a fixed 32-byte header and then the raw image bytes,
 * by reading the result back with a DataInputStream in the same field order.
 */
package com.qualefen.coreservice.client.ashmem;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopIRImageBeanTest {

    @Test
    public void toBytesWritesTheHeaderThenTheImage() throws Exception {
        byte[] image = {1, 2, 3, 4, 5, 6};
        byte[] bytes = new TopIRImageBean(1_700_000_000_123L, 2, 3, 2, 3, 6, image).toBytes();

        // The header is one int type, one long timestamp and five ints, so 4 + 8 + 5 × 4 = 32
        // bytes; with six image bytes the result is 38 bytes.
        assertEquals(32 + image.length, bytes.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        assertEquals(ShareDataType.TOPIR_IMG.getType(), in.readInt());
        assertEquals(1_700_000_000_123L, in.readLong());
        // Java evaluates array initializers from left to right, so the five ints are read in the
        // order they were written.
        int[] header = {in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()};
        assertArrayEquals(new int[]{2, 3, 2, 3, 6}, header);
        byte[] rest = new byte[image.length];
        in.readFully(rest);
        assertArrayEquals(image, rest);
    }
}
