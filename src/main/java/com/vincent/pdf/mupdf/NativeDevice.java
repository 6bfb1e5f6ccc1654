/*
 * Device that keeps extra native-side state in holder and nativeRef, and destroy clears both after
 * the base class frees the handle.
 */
package com.vincent.pdf.mupdf;

public class NativeDevice extends Device {
	private Object holder;
	private long nativeRef;

	static {
		Context.loadNativeLibrary();
	}

	protected NativeDevice(long nativeHandle) {
		super(nativeHandle);
	}

	@Override
	public void destroy() {
		super.destroy();
		nativeRef = 0;
		holder = null;
	}

	public final native void close();

	protected native void finalize();
}
