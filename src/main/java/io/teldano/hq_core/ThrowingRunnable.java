/*
 * Like Runnable, but run may throw any Throwable; retryIOOnException accepts it.
 */
package io.teldano.hq_core;

public interface ThrowingRunnable {
    void run() throws Throwable;
}
