/*
 * Holds a link's area, target page number and URI, which toString prints.
 */
package com.vincent.pdf.mupdf;

public class Link
{
	public Rect2 bounds;
	public String uri;
	public int pageNumber;

	public String toString()
	{
		return "Link(b=" + bounds + ",page=" + pageNumber + ",uri=" + uri + ")";
	}
}
