/*
 * Base for rendering targets that wrap a native handle, where destroy frees the native object and
 * zeroes the handle.
 */
package com.vincent.pdf.mupdf;

public abstract class Device {
	protected long nativeHandle;

	static {
		Context.loadNativeLibrary();
	}

	protected Device(long nativeHandle) {
		this.nativeHandle = nativeHandle;
	}

	protected native void finalize();

	public void destroy() {
		finalize();
		nativeHandle = 0;
	}
}
