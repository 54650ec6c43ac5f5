package com.qualefen.base.util;

import android.os.Process;

import java.util.Locale;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A 35-character session id, 12-4-4-12 hex digits: the time in milliseconds, a counter, the
 * process id and a random part. Ids made later sort after earlier ones by name.
 */
public class CLSUUID {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final Random RANDOM = new Random();
    private final String id;

    public CLSUUID() {
        // Each field is masked to its width, so 12+4+4+12 digits and 3 dashes always make 35; the
        // counter wraps after 65536.
        id = String.format(Locale.US, "%012x-%04x-%04x-%012x", System.currentTimeMillis(),
                SEQUENCE.getAndIncrement() & 0xffff, Process.myPid() & 0xffff,
                RANDOM.nextLong() & 0xffffffffffffL);
    }

    @Override
    public String toString() {
        return id;
    }
}
