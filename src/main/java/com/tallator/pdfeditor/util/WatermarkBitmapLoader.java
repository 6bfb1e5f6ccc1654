package com.tallator.pdfeditor.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vincent.pdf.image.BitmapSampler;

/**
 * Decodes the watermark image: a picked file, sampled down, or one of the sample drawables.
 */
public class WatermarkBitmapLoader extends BitmapSampler {

    public Bitmap decodeFile(String path) {
        return decodeSampledBitmap(path);
    }

    public Bitmap decodeResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }
}
