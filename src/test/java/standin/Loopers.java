/*
 * Polls a condition while draining the main looper, sleeping 20 ms between rounds so background
 * threads can post more work. After the deadline it drains and checks once more, so a condition
 * met right at the timeout still counts.
 */
package standin;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: runs the main looper while the SDK's background threads work, until a condition holds. */
public final class Loopers {
    private Loopers() {
    }

    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
