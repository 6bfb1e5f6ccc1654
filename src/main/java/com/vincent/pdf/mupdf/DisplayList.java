/*
 * Wraps a native display list that can be replayed onto a Device, and draw runs it with a null
 * area.
 */
package com.vincent.pdf.mupdf;

public class DisplayList {
	private long nativeHandle;

	static {
		Context.loadNativeLibrary();
	}

	protected native void finalize();

	public void destroy() {
		finalize();
		nativeHandle = 0;
	}

	public native void run(Device dev, Matrix2 ctm, Rect2 area, Cookie cookie);

	public void draw(Device dev, Matrix2 ctm, Cookie cookie)
	{
		run(dev, ctm, null, cookie);
	}
}
