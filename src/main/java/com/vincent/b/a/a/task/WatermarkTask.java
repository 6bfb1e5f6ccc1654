/*
 * Stamps one image onto every page of a PDF and saves it over the input file. The stamp content is
 * chosen by calling useText or useBitmap before execute. doInBackground turns that content into an
 * Android Bitmap with rotation, scale and alpha applied, then copies its pixels into a lossless
 * PDF image that all pages share. For each page, computePosition places the image on the crop box
 * according to the alignment and stores the result in positionX and positionY for writeWatermark.
 * With a password, the saved file is protected again by that password.
 */
package com.vincent.b.a.a.task;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.PDPageContentStream;

import com.vincent.pdf.PdfBuilder.Alignment;
import com.vincent.pdf.image.BitmapSampler;
import com.vincent.b.a.a.listener.ProgressCallback;

public class WatermarkTask extends AsyncTask<Void, Integer, Boolean> {

    // input file
    private String inputPath;
    /**
     * Opens the input. An empty or null value also decides that the saved file carries no
     * protection.
     */
    private String password;

    // options
    private int alpha = 128;
    /**
     * Applies to image and bitmap content only; a text stamp is sized by textSize alone.
     */
    private float scale = 1.0f;
    /**
     * In degrees, passed to Android Matrix.postRotate, which turns clockwise in the y-down bitmap
     * coordinates.
     */
    private float rotation = 0;
    private Alignment gravity = Alignment.CENTER;
    /**
     * Null until useText or useBitmap is called; prepareBitmap switches on it, so execute must
     * follow one of them.
     */
    private ContentType contentType;

    // watermark as text
    private Typeface typeface = Typeface.DEFAULT;
    private int color = Color.BLACK;
    private float textSize = 72.0f;
    private String text;

    // watermark as picture
    private String imagePath;
    /**
     * Holds the caller's bitmap for BITMAP content; prepareBitmap replaces it with the finished
     * stamp that applyWatermark reads.
     */
    private Bitmap bitmap;

    // watermark position
    private int positionX;
    /**
     * Together with positionX, the lower-left corner of the stamp in page units, rewritten by
     * computePosition before each draw.
     */
    private int positionY;

    private ProgressCallback callback;

    /**
     * Set by applyWatermark to the loaded document.
     */
    private PDDocument document;

    public WatermarkTask(String path, String password, int alpha, float rotation, Alignment gravity) {
        this.inputPath = path;
        this.password = password;
        // A negative alpha keeps 128, half opacity on the 0 to 255 scale that Paint.setAlpha uses.
        if (alpha >= 0) this.alpha = alpha;
        this.rotation = rotation;
        if (gravity != null) this.gravity = gravity;
    }

    public WatermarkTask useBitmap(Bitmap bitmap, float scale) {
        this.contentType = ContentType.BITMAP;
        this.bitmap = bitmap;
        // A negative scale keeps 1.0.
        if (scale >= 0) this.scale = scale;

        return this;
    }

    /**
     * Must run before applyWatermark, which takes the stamp's size and pixels from bitmap.
     */
    private void prepareBitmap() {
        switch (contentType) {
            case TEXT:
                bitmap = renderText();
                break;
            case IMAGE:
                bitmap = renderImage();
                break;
            case BITMAP:
                rotateBitmap();
                break;
            default:
                break;
        }
    }

    /**
     * APPEND draws after the existing content, so the stamp lies on top. The final true resets the
     * graphics state first, so transforms left by the page content do not shift it. The stamp is
     * drawn at one page unit per pixel.
     */
    private void writeWatermark(PDDocument outDoc, PDPage page, PDImageXObject stamp) throws IOException {
        computePosition(page, stamp);
        PDPageContentStream cs = new PDPageContentStream(outDoc, page, PDPageContentStream.AppendMode.APPEND, true, true);
        cs.drawImage(stamp, positionX, positionY, stamp.getWidth(), stamp.getHeight());
        cs.close();
    }

    private void applyWatermark() throws IOException {
        File inputFile = new File(inputPath);
        if (!inputFile.exists()) {
            throw new FileNotFoundException(inputPath);
        }

        // load source document
        document = PDDocument.load(inputFile, password);

        // remove security when no password is given
        if (password == null || password.isEmpty()) {
            if (document.isEncrypted()) {
                document.setAllSecurityToBeRemoved(true);
            }
        } else if (document.isEncrypted()) {
            // the result stays protected by the same password
            StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, document.getCurrentAccessPermission());
            // As in DocumentRotateTask, the permissions of the opening password carry over, with a
            // 256-bit key.
            policy.setEncryptionKeyLength(256);
            document.protect(policy);
        }

        // generate stamp
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        // getPixels yields packed ARGB ints, the layout that TYPE_INT_ARGB takes in setRGB, so no
        // conversion is needed. Example: a 200x50 bitmap fills 10000 ints with row stride 200.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        image.setRGB(0, 0, bitmap.getWidth(), bitmap.getHeight(), pixels, 0, bitmap.getWidth());
        // One image object is created and drawn on every page, so the file stores its pixels once.
        PDImageXObject stamp = LosslessFactory.createFromImage(document, image);

        // process every page
        for (int page = 0; page < document.getNumberOfPages(); page++) {
            // A cancel stops the loop, yet the pages stamped so far are still saved over the
            // input.
            if (isCancelled()) {
                break;
            }

            // The zero-based page index reaches onProgress unchanged.
            publishProgress(page);

            // load page
            PDPage targetPage = document.getPage(page);

            // write watermark
            writeWatermark(document, targetPage, stamp);
        }

        // save file
        document.save(inputPath);
        // release resources
        document.close();
    }

    /**
     * TEXT renders from text, IMAGE from imagePath, and BITMAP from the bitmap given to useBitmap.
     */
    public enum ContentType {
        TEXT, IMAGE, BITMAP
    }

    /**
     * A null typeface keeps Typeface.DEFAULT, and a size of zero or less keeps 72. The color's own
     * alpha is replaced by the alpha field when drawn, because setAlpha follows setColor.
     */
    public WatermarkTask useText(String text, Typeface typeface, int color, float size) {
        this.contentType = ContentType.TEXT;
        this.text = text;
        if (typeface != null) this.typeface = typeface;
        this.color = color;
        if (size > 0) this.textSize = size;

        return this;
    }

    /**
     * Example: left 0, right 612 and stamp.getWidth() 101 give CENTER x = 306 - 50 = 256, because
     * stamp.getWidth() / 2 is integer division. Alignments without a case keep the previous position,
     * which starts at 0,0.
     */
    private void computePosition(PDPage page, PDImageXObject stamp) {
        // Positions are truncated to whole units because positionX and positionY are ints.
        int x = 0, y = 0;
        float left = page.getCropBox().getLowerLeftX();
        float bottom = page.getCropBox().getLowerLeftY();
        float right = page.getCropBox().getUpperRightX();
        float top = page.getCropBox().getUpperRightY();

        switch (gravity) {
            case TOP_LEFT:
                x = (int) left;
                // The cast applies to top alone, before stamp.getHeight() is subtracted.
                y = (int) top - stamp.getHeight();
                break;
            case TOP_MIDDLE:
                x = (int) ((right + left) / 2) - (stamp.getWidth() / 2);
                y = (int) top - stamp.getHeight();
                break;
            case TOP_RIGHT:
                // A right-aligned stamp ends at the crop box's right edge; right 612 and width 101
                // give x 511.
                x = (int) right - (stamp.getWidth());
                y = (int) top - stamp.getHeight();
                break;
            case MIDDLE_LEFT:
                x = (int) left;
                y = (int) ((top + bottom) / 2) - (stamp.getHeight() / 2);
                break;
            case MIDDLE_RIGHT:
                x = (int) right - stamp.getWidth();
                y = (int) ((top + bottom) / 2) - (stamp.getHeight() / 2);
                break;
            case BOTTOM_LEFT:
                x = (int) left;
                y = (int) bottom;
                break;
            case BOTTOM_MIDDLE:
                x = (int) ((right + left) / 2) - (stamp.getWidth() / 2);
                y = (int) bottom;
                break;
            case BOTTOM_RIGHT:
                x = (int) right - (stamp.getWidth());
                y = (int) bottom;
                break;
            case CENTER:
                x = (int) ((right + left) / 2) - (stamp.getWidth() / 2);
                y = (int) ((top + bottom) / 2) - (stamp.getHeight() / 2);
                break;
            default:
                return;
        }

        positionX = x;
        positionY = y;
    }

    /**
     * The bitmap is sized to the text's advance width and its ascent-plus-descent height, each
     * rounded to nearest, then copied through the rotation matrix with filtering. The copy grows
     * to hold the rotated bounds, so 300x80 rotated by 90 becomes 80x300.
     */
    private Bitmap renderText() {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(color);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setAlpha(alpha);
        textPaint.setTypeface(typeface);

        // distance from the top of the text body to its baseline
        float baseline = -textPaint.ascent(); // ascent() is negative

        // determine width of text
        int width = (int) (textPaint.measureText(text) + 0.5f);
        int height = (int) (baseline + textPaint.descent() + 0.5f);

        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);

        // render text
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // Drawing at y = baseline puts the top of the ascent at row 0, so no glyph part is clipped
        // at the top.
        c.drawText(text, 0, baseline, textPaint);

        // rotate
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private Bitmap renderImage() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Calling postScale after postRotate applies the rotation first and then the scale, both
        // about the origin, while drawing onto a canvas the size of the decoded image.
        matrix.postScale(scale, scale);

        // decode
        Bitmap original = new BitmapSampler().decodeSampledBitmap(imagePath);

        Bitmap finalBitmap = Bitmap.createBitmap(original.getWidth(),
                original.getHeight(), Bitmap.Config.ARGB_8888);

        // set alpha
        Paint paint = new Paint();
        paint.setAlpha(alpha);

        // rotate
        Canvas canvas = new Canvas(finalBitmap);
        canvas.drawBitmap(original, matrix, paint);

        return finalBitmap;
    }

    /**
     * Replaces bitmap with a rotated, scaled copy sized to the transformed bounds; for example,
     * scale 0.5 and rotation 0 turn 400x200 into 200x100. The copy is then redrawn through the
     * alpha paint. If createBitmap returns null, bitmap stays the caller's original.
     */
    private void rotateBitmap() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);

        // rotate
        Bitmap rotatedBitmap = Bitmap.createBitmap(
                bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // set alpha to bitmap
        if (rotatedBitmap != null) {
            rotatedBitmap.setHasAlpha(true);

            // set alpha
            Paint paint = new Paint();
            // Paint alpha multiplies each pixel's own alpha, so 128 halves the opacity of the
            // whole image.
            paint.setAlpha(alpha);

            // draw onto a new bitmap with the alpha applied
            bitmap = Bitmap.createBitmap(rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(rotatedBitmap, 0, 0, paint);
        }
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /**
     * The stamp is prepared first because applyWatermark needs it. An IOException ends as false
     * without a logged stack trace.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            prepareBitmap();
            applyWatermark();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (callback != null) {
            if (result) {
                callback.onSuccess();
            } else {
                callback.onFailure();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (callback != null) {
            callback.onProgress(values[0]);
        }
    }
}
