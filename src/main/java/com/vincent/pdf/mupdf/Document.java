/*
 * Wraps a native document opened from a file path, giving password checks, the outline, the page
 * count and page loading.
 */
package com.vincent.pdf.mupdf;

public class Document {
	protected long nativeHandle;
	protected String filePath;

	static {
		Context.loadNativeLibrary();
	}

	protected static native Document openNativeWithPath(String path, Object cookie);

	public static Document open(String path, android.content.Context context) {
		// The Android context goes in the cookie parameter, and the path is stored on the returned
		// object afterwards.
		Document doc = openNativeWithPath(path, context);
		doc.filePath = path;
		return doc;
	}

	protected native void finalize();

	public void destroy() {
		finalize();
		nativeHandle = 0;
	}

	public native boolean needsPassword();
	public native boolean authenticatePassword(String pwd);

	public native Outline[] loadOutline();
	public native int countPages();
	public native Page loadPage(int number);
}
