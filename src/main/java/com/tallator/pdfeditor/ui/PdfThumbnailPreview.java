/*
 * Custom image view that previews a watermark over a page image, drawn either as text or as a
 * bitmap. Callers set watermark properties through plain setters, which only store values, then
 * call refresh to recompute. Text mode sizes the paint from the view-to-page width ratio and
 * redraws at once. Image mode hands the bitmap to an asynchronous rotate task, whose onRotated
 * callback stores the result and places it. Both paths share contentWidth/contentHeight and
 * offsetX/offsetY, which computeOffsets fills from the chosen position and the view size recorded
 * in onSizeChanged.
 */
package com.tallator.pdfeditor.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import com.tallator.pdfeditor.util.RotateBitmapTask;

public class PdfThumbnailPreview extends AppCompatImageView implements RotateBitmapTask.OnRotateListener {
  /**
   * renderedBitmap holds the rotated and scaled result delivered to onRotated; watermarkBitmap is
   * the source image set by callers.
   */
  private Bitmap renderedBitmap, watermarkBitmap;
  /**
   * Size of the current watermark in view pixels, measured from the text in text mode or taken
   * from renderedBitmap in image mode; computeOffsets reads it.
   */
  private int contentHeight, contentWidth;
  private Paint paint;
  private int drawableHeight, drawableWidth;
  private float extraScaleDefault;
  private float watermarkRotation;
  private int watermarkAlpha;

  private float watermarkTextSize;
  private float watermarkScale;
  private int watermarkTextColor;
  /**
   * Top-left corner of the watermark inside the view, rewritten by computeOffsets on each refresh.
   */
  private int offsetX, offsetY;
  private String watermarkText = "";

  private WatermarkMode watermarkMode;
  private WatermarkPosition watermarkPosition;
  private Typeface watermarkTypeface;

  /**
   * Destination rectangle for the image watermark, reused across draws and set in
   * updateImageBounds.
   */
  private Rect bounds;
  private int viewWidth, viewHeight;
  /**
   * Positive distance from the text top to its baseline, the negated paint ascent.
   */
  private float textAscent;

  /**
   * Page size in document units; text and image scaling divide by these, so image mode needs them
   * set before refresh.
   */
  private int documentRealWidth, documentRealHeight;

  private RotateBitmapTask renderTask;

  public PdfThumbnailPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    watermarkScale = 1;
    extraScaleDefault = 1;
    watermarkPosition = WatermarkPosition.CENTER;
    watermarkMode = WatermarkMode.TEXT;
    initPaint();
  }

  /**
   * Draws nothing until a render has delivered a bitmap, or when that bitmap has been recycled.
   */
  private void drawWatermarkImage(final Canvas canvas) {
    if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
      canvas.drawBitmap(renderedBitmap, null, bounds, paint);
    }
  }

  private void initPaint() {
    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    bounds = new Rect();
  }

  private void drawWatermarkText(Canvas canvas) {
    canvas.save();
    // Rotates about the text's horizontal center and half its ascent height, so the text turns
    // around its own middle rather than the view origin.
    canvas.rotate(watermarkRotation, (offsetX + contentWidth / 2f), (offsetY + textAscent / 2));
    // drawText takes the baseline as y, so adding textAscent puts the top of the glyphs at
    // offsetY.
    canvas.drawText(watermarkText, offsetX, offsetY + textAscent, paint);
    canvas.restore();
  }

  private void updateTextWatermark() {
    float scalePdf = 1.0f;
    if (documentRealWidth != 0) {
      // For example, a 540 px view showing a 1080-unit page gives 0.5, so a 20 sp size at
      // scaledDensity 2 becomes 20 px; with a zero page width the factor stays 1.
      scalePdf = (1f * viewWidth) / documentRealWidth;
    }
    paint.setTextSize(watermarkTextSize * getResources().getDisplayMetrics().scaledDensity * scalePdf);
    paint.setColor(watermarkTextColor);
    paint.setTextAlign(Paint.Align.LEFT);
    paint.setAlpha(watermarkAlpha);
    paint.setTypeface(watermarkTypeface);
    textAscent = -paint.ascent();
    // Adding 0.5 before the int cast rounds to the nearest value, e.g. 37.6 becomes 38.
    contentWidth = (int) (0.5f + (paint.measureText(watermarkText)));
    contentHeight = (int) (0.5f + (textAscent + paint.descent()));
    computeOffsets();
    invalidate();
  }

  private void updateImageWatermark() {
    float scaleWidth = (viewWidth * 1f) / documentRealWidth;
    float scaleHeight = (viewHeight * 1f) / documentRealHeight;
    float viewScale;
    // Picks the larger of the two view-to-page ratios.
    if (scaleWidth > scaleHeight) {
      viewScale = scaleWidth;
    } else {
      viewScale = scaleHeight;
    }
    if (renderTask != null) {
      // Any earlier render is cancelled, even when the checks below start no new one.
      renderTask.cancel(true);
    }

    // viewScale is 0 while the view size is still 0, so nothing is rendered before onSizeChanged
    // has run.
    if (watermarkBitmap != null && watermarkBitmap.getHeight() > 0 && watermarkBitmap.getWidth() > 0 && viewScale > 0) {
      // Fit the image relative to a third of the document's real size
      float scaleImageWidth = watermarkBitmap.getWidth() * 1f / (documentRealWidth / 3f);
      float scaleImageHeight = watermarkBitmap.getHeight() * 1f / (documentRealHeight / 3f);
      float scaleImageBitmap;
      // Example: a 600x300 bitmap on a 1200x900 page is compared with 400x300, giving 1.5 and 1.0;
      // the larger, 1.5, is used.
      if (scaleImageWidth > scaleImageHeight) {
        scaleImageBitmap = scaleImageWidth;
      } else {
        scaleImageBitmap = scaleImageHeight;
      }
      // The field itself is changed, so getWatermarkScale afterwards returns the divided value.
      watermarkScale /= scaleImageBitmap;

      // Continuing the example, a scale of 1 becomes 1/1.5, and a 600x450 view of that page gives
      // viewScale 0.5, so the task receives about 0.33.
      renderTask = new RotateBitmapTask(watermarkBitmap, watermarkRotation, watermarkScale * viewScale, PdfThumbnailPreview.this);
      renderTask.execute();
    }
  }

  private void updateImageBounds() {
    // Until a render has completed, nothing is positioned or redrawn.
    if (renderedBitmap != null) {
      paint.setAlpha(watermarkAlpha);

      contentHeight = renderedBitmap.getHeight();
      contentWidth = renderedBitmap.getWidth();
      computeOffsets();
      // The bounds match the rendered bitmap's size, so it is drawn unscaled at the offset.
      bounds.set(offsetX, offsetY, offsetX + contentWidth, offsetY + contentHeight);
      invalidate();
    }
  }

  /**
   * Aligns the content box to one of nine anchor points using integer arithmetic. For a 600x800
   * view and 200x50 content, CENTER gives offsetX 200 and offsetY 375; content larger than the
   * view yields negative offsets.
   */
  private void computeOffsets() {
    switch (watermarkPosition) {
      case TOP_LEFT:
        offsetX = 0;
        offsetY = 0;
        break;
      case MIDDLE_LEFT:
        offsetX = 0;
        offsetY = viewHeight / 2 - contentHeight / 2;
        break;
      case BOTTOM_LEFT:
        offsetX = 0;
        offsetY = viewHeight - contentHeight;
        break;
      case TOP_MIDDLE:
        offsetX = viewWidth / 2 - contentWidth / 2;
        offsetY = 0;
        break;
      case CENTER:
        offsetX = viewWidth / 2 - contentWidth / 2;
        offsetY = viewHeight / 2 - contentHeight / 2;
        break;
      case BOTTOM_MIDDLE:
        offsetX = viewWidth / 2 - contentWidth / 2;
        offsetY = viewHeight - contentHeight;
        break;
      case TOP_RIGHT:
        offsetX = viewWidth - contentWidth;
        offsetY = 0;
        break;
      case MIDDLE_RIGHT:
        offsetX = viewWidth - contentWidth;
        offsetY = viewHeight / 2 - contentHeight / 2;
        break;
      case BOTTOM_RIGHT:
        offsetX = viewWidth - contentWidth;
        offsetY = viewHeight - contentHeight;
        break;
    }
  }

  // ================Public===========================//
  public void refresh() {
    switch (watermarkMode) {
      case TEXT:
        updateTextWatermark();
        break;
      case IMAGE:
        updateImageWatermark();
        break;
    }
  }

  /**
   * Callback from the render task started in updateImageWatermark.
   */
  @Override public void onRotated(Bitmap bitmap) {
    renderedBitmap = bitmap;
    updateImageBounds();
  }

  public int getWatermarkAlpha() {
    return watermarkAlpha;
  }

  public float getWatermarkRotation() {
    return watermarkRotation;
  }

  public float getWatermarkScale() {
    return watermarkScale;
  }

  /**
   * Draws the watermark on top of whatever the base image view paints.
   */
  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    switch (watermarkMode) {
      case TEXT:
        drawWatermarkText(canvas);
        break;
      case IMAGE:
        drawWatermarkImage(canvas);
        break;
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (getDrawable() != null) {
      drawableHeight = getDrawable().getIntrinsicHeight();
      drawableWidth = getDrawable().getIntrinsicWidth();
    }
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

  /**
   * Keeps the previous size when the view is laid out at 0x0, so later offsets are not computed
   * against zero.
   */
  @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w > 0 || h > 0) {
      viewWidth = w;
      viewHeight = h;
    }
  }

  public void setDocumentRealHeight(int height) {
    this.documentRealHeight = height;
  }

  public void setDocumentRealWidth(int documentRealWidth) {
    this.documentRealWidth = documentRealWidth;
  }

  public void setWatermarkText(String watermarkText) {
    this.watermarkText = watermarkText;
  }

  public void setWatermarkTextSize(float watermarkTextSize) {
    this.watermarkTextSize = watermarkTextSize;
  }

  public void setWatermarkTypeface(Typeface watermarkTypeface) {
    this.watermarkTypeface = watermarkTypeface;
  }

  public void setWatermarkAlpha(int watermarkAlpha) {
    this.watermarkAlpha = watermarkAlpha;
  }

  public void setWatermarkBitmap(Bitmap watermarkBitmap) {
    this.watermarkBitmap = watermarkBitmap;
  }

  public void setWatermarkMode(WatermarkMode watermarkMode) {
    this.watermarkMode = watermarkMode;
  }

  public void setWatermarkPosition(WatermarkPosition watermarkPosition) {
    this.watermarkPosition = watermarkPosition;
  }

  public void setWatermarkRotation(float watermarkRotation) {
    this.watermarkRotation = watermarkRotation;
  }

  public void setWatermarkScale(float watermarkScale) {
    this.watermarkScale = watermarkScale;
  }

  public void setWatermarkTextColor(int watermarkTextColor) {
    this.watermarkTextColor = watermarkTextColor;
  }

  public enum WatermarkMode {
    TEXT, IMAGE
  }

  public enum WatermarkPosition {
    TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_MIDDLE, CENTER, BOTTOM_MIDDLE, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT
  }
}
