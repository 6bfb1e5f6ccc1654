package stubs.mupdf;

import android.graphics.Bitmap;

import com.vincent.pdf.mupdf.DrawDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native renderer (see ShadowDocument): a draw device's handle names its Bitmap
 * and patch offset until the device is closed (ShadowNativeDevice).
 */
@Implements(DrawDevice.class)
public class ShadowDrawDevice extends ShadowNativeDevice {
    private static final Map<Long, Target> targets = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong();

    static final class Target {
        final Bitmap bitmap;
        final int patchX;
        final int patchY;

        Target(Bitmap bitmap, int patchX, int patchY) {
            this.bitmap = bitmap;
            this.patchX = patchX;
            this.patchY = patchY;
        }
    }

    @Implementation
    protected static long newNative(Bitmap bitmap, int patchX, int patchY) {
        // Handles are sequential numbers from 1 that only key the targets map, not pointers to
        // native devices as in MuPDF.
        long handle = lastHandle.incrementAndGet();
        targets.put(handle, new Target(bitmap, patchX, patchY));
        return handle;
    }

    static Target target(long handle) {
        return targets.get(handle);
    }

    static void close(long handle) {
        targets.remove(handle);
    }
}
