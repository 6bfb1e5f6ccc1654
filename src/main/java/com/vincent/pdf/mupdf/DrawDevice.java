package com.vincent.pdf.mupdf;

import android.graphics.Bitmap;

/**
 * A device that draws into a Bitmap; the patch offsets say which part of the transformed page the
 * bitmap's top-left corner shows.
 */
public final class DrawDevice extends NativeDevice {
	static {
		Context.loadNativeLibrary();
	}

	public DrawDevice(Bitmap bitmap, int patchX, int patchY) {
		super(newNative(bitmap, patchX, patchY));
	}

	private static native long newNative(Bitmap bitmap, int patchX, int patchY);
}
