/*
 * Loads the native PDF library once per process, trying three library names in turn, and then
 * initializes it. The native-backed classes call loadNativeLibrary from their static blocks.
 */
package com.vincent.pdf.mupdf;

public class Context {
	private static boolean loaded;

	static {
		loadNativeLibrary();
	}

	public static void loadNativeLibrary() {
		if (!loaded) {
			// Set before loading, so later calls return at once even if this attempt throws.
			loaded = true;
			try {
				System.loadLibrary("vincent_pdf");
			} catch (UnsatisfiedLinkError e) {
				try {
					System.loadLibrary("vincent_pdf64");
				} catch (UnsatisfiedLinkError e64) {
					try {
						System.loadLibrary("vincent_pdf32");
					} catch (UnsatisfiedLinkError e32) {
						throw e32;
					}
				}
			}
			if (initNative() < 0)
				throw new RuntimeException("cannot initialize mupdf library");
		}
	}

	private static native int initNative();
}
