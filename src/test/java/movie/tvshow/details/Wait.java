/*
 * Between checks it idles the main looper and then sleeps 50 ms of real time, so work that other
 * threads post to the looper runs on the test thread. The condition is tested after each idle, and
 * the test fails with the given label once 30 seconds of wall-clock time have passed.
 */
package movie.tvshow.details;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds: network answers arrive from other threads. */
public final class Wait {
    private Wait() {
    }

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is tested only after the condition, so a condition that becomes true on
            // the last pass still succeeds.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure and keeps the cause.
                throw new AssertionError(e);
            }
        }
    }
}
