// Test helper beside the stand-in server: the SDK's REST and WebSocket answers arrive on OkHttp
// threads and are posted to the main looper, which Robolectric runs only when it is idled.
package de.valvidex.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.Supplier;

public final class MainLooper {
    private MainLooper() {
    }

    /** Idles the main looper until the supplier gives a value other than null or false (at most 10 s). */
    public static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // the looper's clock follows the real one, so delayed steps (timers, postDelayed) run too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("condition not met within 10 s");
    }
}
