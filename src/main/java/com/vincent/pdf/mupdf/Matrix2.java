package com.vincent.pdf.mupdf;

/**
 * Affine transform [a b c d e f]: x' = a*x + c*y + e, y' = b*x + d*y + f.
 */
public class Matrix2 {
	public float a;
	public float b;
	public float c;
	public float d;
	public float e;
	public float f;

	public Matrix2(float a, float b, float c, float d, float e, float f) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	public Matrix2(float sx, float sy) {
		this(sx, 0, 0, sy, 0, 0);
	}
}
