package com.vincent.pdf.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class BitmapSampler {
    /**
     * Example: 4000x3000 against 300x300 gives a width ratio of 13 and a height ratio of 10. The
     * shorter side wins, so the result is 10.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // Images not larger than the request on either side keep inSampleSize 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);

            // Use the ratio of the shorter side as inSampleSize value.
            inSampleSize = width > height ? heightRatio : widthRatio;
        }
        Log.d("BitmapSampler", "calculateInSampleSize: SCALE == " + inSampleSize);
        return inSampleSize;
    }

    public Bitmap decodeSampledBitmap(String path) {
        final int reqWidth = 300;
        final int reqHeight = 300;

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only fills outWidth and outHeight, and no pixels are decoded.
        BitmapFactory.decodeFile(path, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
