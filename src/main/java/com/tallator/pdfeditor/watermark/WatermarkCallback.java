package com.tallator.pdfeditor.watermark;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.vincent.pdf.PdfBuilder;

/**
 * Receives the final watermark settings. For text, alpha comes from 26 to 255, and rotation is the
 * seek bar progress minus 180.
 */
public interface WatermarkCallback {

    /**
     * Image watermark callback
     *
     * @param imageBitmap image bitmap
     * @param alpha alpha
     * @param alignment alignment
     * @param rotation rotation
     * @param scaleFactor scale factor
     */
    void applyImageWatermark(Bitmap imageBitmap, int alpha, PdfBuilder.Alignment alignment, float rotation, float scaleFactor);

    /**
     * Text watermark callback
     *
     * @param text watermark text content
     * @param typeface typeface
     * @param textSize size
     * @param alpha alpha
     * @param alignment alignment
     * @param rotation rotation
     * @param color text color
     */
    void applyTextWatermark(String text, Typeface typeface, float textSize, int alpha, PdfBuilder.Alignment alignment, float rotation, int color);

}
