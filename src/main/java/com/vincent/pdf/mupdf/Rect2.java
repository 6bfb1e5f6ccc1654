/*
 * Float rectangle that transforms to a bounding box and tests for emptiness and point containment.
 */
package com.vincent.pdf.mupdf;

public class Rect2 {
	static {
		Context.loadNativeLibrary();
	}

	public float left;
	public float top;
	public float right;
	public float bottom;

	public Rect2() {
		left = top = right = bottom = 0;
	}

	public Rect2(float l, float t, float r, float b) {
		left = l;
		top = t;
		right = r;
		bottom = b;
	}

	/**
	 * Changes this rectangle in place and returns it: the x range is sorted left and right times
	 * a, plus sorted top and bottom times c, plus e, and y uses b, d and f. For [0 0 10 20] with
	 * a=2, b=0, c=0, d=-1, e=5, f=100 the result is [5 80 25 100].
	 */
	public Rect2 transform(Matrix2 ctm) {
		float l, t, r, b;
		float ll, tt, rr, bb;
		float temp;

		l = left * ctm.a;
		r = right * ctm.a;
		if (l > r) {
			temp = l;
			l = r;
			r = temp;
		}

		t = top * ctm.c;
		b = bottom * ctm.c;
		if (t > b) {
			temp = t;
			t = b;
			b = temp;
		}

		ll = l + (t + ctm.e);
		rr = r + (b + ctm.e);

		l = left * ctm.b;
		r = right * ctm.b;
		if (l > r) {
			temp = l;
			l = r;
			r = temp;
		}

		t = top * ctm.d;
		b = bottom * ctm.d;
		if (t > b) {
			temp = t;
			t = b;
			b = temp;
		}

		tt = l + (t + ctm.f);
		bb = r + (b + ctm.f);

		left = ll;
		top = tt;
		right = rr;
		bottom = bb;

		return this;
	}

	public boolean isEmpty() {
		return left == right || top == bottom;
	}

	public boolean contains(float x, float y) {
		if (isEmpty())
			return false;
		// Half-open, so points on the left and top edges count but points on the right and bottom
		// edges do not.
		return x >= left && x < right && y >= top && y < bottom;
	}

	public String toString() {
		return "[" + left + " " + top + " " + right + " " + bottom + "]";
	}
}
