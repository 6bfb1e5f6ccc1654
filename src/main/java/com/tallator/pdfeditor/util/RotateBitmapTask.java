/*
 * Rotates and then scales a bitmap in doInBackground, and passes the new bitmap to an optional
 * listener from onPostExecute.
 */
package com.tallator.pdfeditor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;

/**
 * Makes a rotated and scaled copy of a bitmap off the UI thread and hands it back on the UI thread.
 */
public class RotateBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    private final Bitmap source;
    private final float rotation;
    private final float scale;
    private final OnRotateListener listener;

    public RotateBitmapTask(Bitmap source, float rotation, float scale, OnRotateListener listener) {
        this.source = source;
        this.rotation = rotation;
        this.scale = scale;
        this.listener = listener;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // postScale after postRotate scales the already rotated image. For example, a 200×100
        // source with rotation 90 and scale 0.5 comes out 50×100. The final true asks for
        // filtering.
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // With a null listener the finished bitmap is dropped.
        if (listener != null) {
            listener.onRotated(bitmap);
        }
    }

    public interface OnRotateListener {
        void onRotated(Bitmap bitmap);
    }
}
