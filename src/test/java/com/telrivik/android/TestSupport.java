package com.telrivik.android;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the job tests: the stub server, waiting for replies, logging in. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() {
        StubServer.start(8742);
    }

    /** Runs the main looper until cond holds; Ion's replies arrive from its own threads. */
    public static void waitFor(Callable<Boolean> cond) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (cond.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("waited 10 s in vain");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
