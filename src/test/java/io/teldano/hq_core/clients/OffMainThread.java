package io.teldano.hq_core.clients;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Runs a blocking client call on its own thread while the main looper delivers the bind callbacks. */
final class OffMainThread {
    interface Call {
        String run() throws Throwable;
    }

    static String call(Call call) throws Throwable {
        Object[] outcome = new Object[1];
        Thread thread = new Thread(() -> {
            try {
                outcome[0] = call.run();
            } catch (Throwable th) {
                outcome[0] = th;
            }
        });
        thread.start();
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        if (outcome[0] instanceof Throwable) throw (Throwable) outcome[0];
        return (String) outcome[0];
    }
}
