package com.vincent.pdf.mupdf;

/**
 * One hit of Page.search: the box of the matched text, in page coordinates.
 */
public class SearchResult {
	public Rect2 bounds;

	public SearchResult(Rect2 bounds) {
		this.bounds = bounds;
	}
}
