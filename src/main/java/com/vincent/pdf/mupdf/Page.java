/*
 * Wraps a native page that reports its bounds, links and search hits, and renders to a Device
 * directly or through a DisplayList.
 */
package com.vincent.pdf.mupdf;

public class Page {
	private long nativeHandle;

	static {
		Context.loadNativeLibrary();
	}

	public native Rect2 getBounds();
	public native DisplayList toDisplayList(boolean useAnnots);
	public native Link[] getLinks();
	public native SearchResult[] search(String needle);

	public native void run(Device dev, Matrix2 ctm, Cookie cookie);

	protected native void finalize();

	public void destroy() {
		finalize();
		nativeHandle = 0;
	}
}
