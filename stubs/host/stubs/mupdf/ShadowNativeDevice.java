package stubs.mupdf;

import com.vincent.pdf.mupdf.NativeDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the native renderer (see ShadowDocument): closing a device forgets its target.
 */
@Implements(NativeDevice.class)
public class ShadowNativeDevice {
    @RealObject
    private NativeDevice realDevice;

    @Implementation
    protected void close() {
        ShadowDrawDevice.close(ReflectionHelpers.<Long>getField(realDevice, "nativeHandle"));
    }
}
