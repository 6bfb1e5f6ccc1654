package com.vincent.pdf;

import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.vincent.b.a.a.listener.DocumentCallback;
import com.vincent.b.a.a.listener.ProgressCallback;
import com.vincent.b.a.a.model.PageRotation;
import com.vincent.b.a.a.task.DocumentLoadTask;
import com.vincent.b.a.a.task.DocumentRotateTask;
import com.vincent.b.a.a.task.PageExportTask;
import com.vincent.b.a.a.task.PageRotateTask;
import com.vincent.b.a.a.task.PdfLockTask;
import com.vincent.b.a.a.task.PdfMergeTask;
import com.vincent.b.a.a.task.PdfSplitTask;
import com.vincent.b.a.a.task.SplitTask;
import com.vincent.b.a.a.task.WatermarkTask;

import java.util.List;

/**
 * Collects options for PDF operations. Each operation method builds a fresh task from the current
 * options, cancels the previous task of the same kind, then starts the new one. Options changed
 * afterwards do not reach a task already started.
 */
public class PdfBuilder {
    private String sourcePath, prefixName, suffixName, outputDir;
    private String destinationPath;
    private List<String> sourcePaths;
    /**
     * Options that are never set reach the tasks as these defaults. For `textColor`, -1 is the
     * same int as opaque white (0xFFFFFFFF).
     */
    private float textSize = -1, rotation = -1, scale = 1;
    private int textColor = -1, textAlpha = -1;
    private boolean enableOption;
    private Typeface typeface;
    private ProgressCallback listener;
    private PdfMergeTask mergeTask;
    private DocumentLoadTask passwordTask;
    private PageExportTask extractTask;
    private PdfSplitTask rangeTask;
    private WatermarkTask watermarkTask;
    private PdfLockTask convertTask;
    private DocumentRotateTask scaleTask;
    private PageRotateTask collageTask;
    private SplitTask splitTask;
    private Alignment alignment;

    public enum Alignment {
        TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_MIDDLE, CENTER, BOTTOM_MIDDLE, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT
    }

    //    ---------------------------------------------------------
    // TASK CREATION
    //    ---------------------------------------------------------

    public PdfBuilder(String sourcePath, String outputDir) {
        // With this constructor `sourcePaths` stays null and has no setter, so `merge()` always
        // throws.
        this.sourcePath = sourcePath;
        this.outputDir = outputDir;
    }

    public PdfBuilder(List<String> sourcePath, String outputFile) {
        // This constructor leaves `sourcePath` null and nothing else sets it, so every operation
        // except `merge` throws `IllegalArgumentException`.
        this.sourcePaths = sourcePath;
        this.destinationPath = outputFile;
    }

    public PdfBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public PdfBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public PdfBuilder setTypeface(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    public PdfBuilder setAlignment(Alignment alignment) {
        this.alignment = alignment;
        return this;
    }

    public PdfBuilder setListener(ProgressCallback listener) {
        this.listener = listener;
        return this;
    }

    //--------------------------------------------------
    // OPERATION EXECUTION METHOD
    //--------------------------------------------------

    public PdfBuilder setDestinationPath(String destinationPath) {
        this.destinationPath = destinationPath;
        return this;
    }

    public void merge() {
        if (sourcePaths == null || destinationPath == null)
            throw new IllegalArgumentException("List source path and destination path must be provided and not be null!!!");

        // `cancel(true)` allows interrupting the worker thread; a task that has already finished
        // is unaffected.
        if (mergeTask != null)
            mergeTask.cancel(true);
        mergeTask = new PdfMergeTask(sourcePaths, destinationPath);
        mergeTask.setCallback(listener);
        // An AsyncTask instance can run only once, which is why each call creates a new task
        // instead of re-executing the old one.
        mergeTask.execute();
    }

    public void extractPageRange(int startsFrom, int endsTo) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        // Only zero is rejected; negative or reversed bounds go straight to `PdfSplitTask`.
        if (startsFrom == 0 || endsTo == 0) {
            throw new IllegalArgumentException("Page number or range was not defined or equals zero");
        }

        if (rangeTask != null)
            rangeTask.cancel(true);
        rangeTask = new PdfSplitTask(sourcePath, startsFrom, endsTo, outputDir);
        // `destinationPath` is passed on even when it was never set.
        rangeTask.setOutputPath(destinationPath);
        rangeTask.setCallback(listener);
        rangeTask.setPrefix(prefixName);
        rangeTask.setSuffix(suffixName);
        rangeTask.execute();
    }

    public void splitAtPoint(int splitAt, String firstDocName, String secondDocName) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        // Negative split points pass this check.
        if (splitAt == 0) {
            throw new IllegalArgumentException("Split point must not be zero");
        }

        if (splitTask != null)
            splitTask.cancel(true);
        splitTask = new SplitTask(sourcePath, splitAt, outputDir, firstDocName, secondDocName);
        splitTask.setListener(listener);
        splitTask.execute();
    }

    public void watermarkImage(Bitmap watermark) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (watermarkTask != null)
            watermarkTask.cancel(true);
        // `watermarkImage` and `watermarkText` share `watermarkTask`, so starting either cancels a
        // running watermark of the other kind. `scale` is used only here; `rotation`, `textAlpha`
        // and `typeface` are used only by `watermarkText`.
        watermarkTask = new WatermarkTask(sourcePath, outputDir, textColor, textSize, alignment).useBitmap(watermark, scale);
        watermarkTask.setCallback(listener);
        watermarkTask.execute();
    }

    public void unlockWithPassword(String password, DocumentCallback callback) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (passwordTask != null)
            passwordTask.cancel(true);
        // Results arrive through the `callback` argument; `listener` is not used here.
        passwordTask = new DocumentLoadTask(sourcePath, password, callback);
        passwordTask.execute();
    }

    public void composeCollage(List<PageRotation> rotations) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (collageTask != null)
            collageTask.cancel(true);
        collageTask = new PageRotateTask(sourcePath, outputDir, destinationPath, rotations);
        collageTask.setCallback(listener);
        collageTask.execute();
}

    public PdfBuilder setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public PdfBuilder setOpacity(int textAlpha) {
        this.textAlpha = textAlpha;
        return this;
    }

    public PdfBuilder setOutputDir(String outputFile) {
        this.outputDir = outputFile;
        return this;
    }

    public void convert() {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (convertTask != null)
            convertTask.cancel(true);
        // `convert` and `convertToFormat` share `convertTask`, so each one cancels the other.
        convertTask = new PdfLockTask(sourcePath, outputDir, enableOption).decrypt();
        convertTask.setCallback(listener);
        convertTask.execute();

    }

    public PdfBuilder setScale(float scaleBy) {
        this.scale = scaleBy;
        return this;
    }

    //--------------------------------------------------
    // MANAGEMENT OPERATOR
    //--------------------------------------------------

    public void cancelAll() {
        // Cancelling only requests a stop. The references are kept, so calling this again is
        // harmless.
        if (passwordTask != null)
            passwordTask.cancel(true);

        if (mergeTask != null)
            mergeTask.cancel(true);

        if (extractTask != null)
            extractTask.cancel(true);

        if (rangeTask != null)
            rangeTask.cancel(true);

        if (convertTask != null)
            convertTask.cancel(true);

        if (watermarkTask != null)
            watermarkTask.cancel(true);

        if (scaleTask != null)
            scaleTask.cancel(true);

        if (collageTask != null)
            collageTask.cancel(true);

        if (splitTask != null)
            splitTask.cancel(true);
    }

    public void convertToFormat(String format) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (convertTask != null)
            convertTask.cancel(true);
        convertTask = new PdfLockTask(sourcePath, format, enableOption).encrypt();
        convertTask.setCallback(listener);
        convertTask.execute();
    }

    public void watermarkText(String watermark) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (watermarkTask != null)
            watermarkTask.cancel(true);
        watermarkTask = new WatermarkTask(sourcePath, outputDir, textColor, textSize, alignment).useText(watermark, typeface, textAlpha, rotation);
        watermarkTask.setCallback(listener);
        watermarkTask.execute();
    }

    public void rotatePages(float degrees) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (scaleTask != null)
            scaleTask.cancel(true);
        // `degrees` is passed on without a range check.
        scaleTask = new DocumentRotateTask(sourcePath, outputDir, degrees);
        scaleTask.setCallback(listener);
        scaleTask.execute();
    }

}
