/*
 * Owns a native cookie created in the constructor, and destroy frees it and zeroes the handle.
 */
package com.vincent.pdf.mupdf;

public class Cookie {
	private long nativeHandle;

	static {
		Context.loadNativeLibrary();
	}

	public Cookie() {
		nativeHandle = newNative();
	}

	public void destroy() {
		finalize();
		nativeHandle = 0;
	}

	private native long newNative();
	public native void abort();

	protected native void finalize();
}
