/*
 * Collects PDF operation settings through chained setters and starts one background task per
 * operation. One constructor takes a single `sourcePath` with its password; the other takes a list
 * of `sourcePaths` and a destination for merging. Each operation method checks its required paths
 * and cancels the previous task held in that operation's field. It then builds a new task from the
 * current settings and the shared `ProgressCallback` and executes it. Settings must be made before
 * the operation call, because a task reads them only when it is built.
 */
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

public class PdfBuilder {
    private String sourcePath, prefixName, suffixName, password;
    private String destinationPath;
    private List<String> sourcePaths;
    /**
     * `rotation`, `textSize`, `alpha` and `textColor` start at -1 and `scale` starts at 1. These
     * values reach the watermark tasks unchanged unless a setter replaces them.
     */
    private float rotation = -1, textSize = -1, scale = 1;
    private int alpha = -1, textColor = -1;
    private boolean enableOption;
    private Typeface typeface;
    private ProgressCallback listener;
    /**
     * Each task field holds the latest task for one operation, so the next call of that operation,
     * or `cancelAll`, can cancel it.
     */
    private PdfMergeTask mergeTask;
    private DocumentLoadTask loadTask;
    private PageExportTask exportTask;
    private PdfSplitTask extractTask;
    private WatermarkTask watermarkTask;
    private PdfLockTask lockTask;
    private DocumentRotateTask rotateTask;
    private PageRotateTask editTask;
    private SplitTask splitTask;
    private Alignment alignment;

    /**
     * Passed as is to `WatermarkTask` to place the watermark; it stays null when `setAlignment` is
     * never called.
     */
    public enum Alignment {
        TOP_LEFT, MIDDLE_LEFT, BOTTOM_LEFT, TOP_MIDDLE, CENTER, BOTTOM_MIDDLE, TOP_RIGHT, MIDDLE_RIGHT, BOTTOM_RIGHT
    }

    //    ---------------------------------------------------------
    // TASK CREATION
    //    ---------------------------------------------------------

    public PdfBuilder(String sourcePath, String password) {
        // Every operation except `merge` requires `sourcePath`, which only this constructor sets.
        this.sourcePath = sourcePath;
        this.password = password;
    }

    public PdfBuilder(List<String> sourcePaths, String outputFile) {
        // A builder made this way can only merge: `sourcePath` stays null, so every other
        // operation throws `IllegalArgumentException`.
        this.sourcePaths = sourcePaths;
        this.destinationPath = outputFile;
    }

    public PdfBuilder setRotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    /**
     * Stored as `alpha`, which both watermark methods pass to `WatermarkTask`.
     */
    public PdfBuilder setOpacity(int alpha) {
        this.alpha = alpha;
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
        // Read by `merge`, `extractPageRange` and `editPages`; on a merge builder this replaces
        // the destination given to the constructor.
        this.destinationPath = destinationPath;
        return this;
    }

    public void merge() {
        // The check runs before any cancel, so an invalid call leaves a running merge untouched.
        if (sourcePaths == null || destinationPath == null)
            throw new IllegalArgumentException("List source path and destination path must be provided and not be null!!!");

        // `cancel(true)` allows the running task's thread to be interrupted. The field is then
        // replaced so that later calls and `cancelAll` target the new task.
        if (mergeTask != null)
            mergeTask.cancel(true);
        mergeTask = new PdfMergeTask(sourcePaths, destinationPath);
        mergeTask.setCallback(listener);
        mergeTask.execute();
    }

    public void extractPageRange(int startsFrom, int endsTo) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        // Only zero is rejected. Negative or reversed bounds such as 5 to 2 reach `PdfSplitTask`
        // unchanged, along with a `destinationPath` that may still be null.
        if (startsFrom == 0 || endsTo == 0) {
            throw new IllegalArgumentException("Page number or range was not defined or equals zero");
        }

        if (extractTask != null)
            extractTask.cancel(true);
        extractTask = new PdfSplitTask(sourcePath, startsFrom, endsTo, password);
        extractTask.setOutputPath(destinationPath);
        extractTask.setCallback(listener);
        extractTask.setPrefix(prefixName);
        extractTask.setSuffix(suffixName);
        extractTask.execute();
    }

    public void splitAtPoint(int splitAt, String firstPath, String secondPath) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        // Only zero is rejected, and the two output paths come from the arguments rather than from
        // `destinationPath`.
        if (splitAt == 0) {
            throw new IllegalArgumentException("Split point must not be zero");
        }

        if (splitTask != null)
            splitTask.cancel(true);
        splitTask = new SplitTask(sourcePath, splitAt, password, firstPath, secondPath);
        splitTask.setListener(listener);
        splitTask.execute();
    }

    public void watermarkImage(Bitmap watermark) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (watermarkTask != null)
            watermarkTask.cancel(true);
        // `watermarkImage` and `watermarkText` share `watermarkTask`, so starting either cancels a
        // running watermark of the other kind. `scale` is used only here; `textSize`, `textColor`
        // and `typeface` are used only by `watermarkText`.
        watermarkTask = new WatermarkTask(sourcePath, password, alpha, rotation, alignment).useBitmap(watermark, scale);
        watermarkTask.setCallback(listener);
        watermarkTask.execute();
    }

    public void loadDocument(String password, DocumentCallback callback) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (loadTask != null)
            loadTask.cancel(true);
        // The `password` parameter shadows the field, so the stored password is left as it was,
        // and `callback` is used instead of `listener` for this task.
        loadTask = new DocumentLoadTask(sourcePath, password, callback);
        loadTask.execute();
    }

    public void editPages(List<PageRotation> rotations) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (editTask != null)
            editTask.cancel(true);
        // Every `PageRotation` in `rotations` is handed over together with `destinationPath`.
        editTask = new PageRotateTask(sourcePath, password, destinationPath, rotations);
        editTask.setCallback(listener);
        editTask.execute();
}

    public PdfBuilder setTextSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public PdfBuilder setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    /**
     * Sets the password that later operations give their tasks; `lock` takes its own argument
     * instead.
     */
    public PdfBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public void unlock() {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (lockTask != null)
            lockTask.cancel(true);
        // `unlock` and `lock` share `lockTask`, so each one cancels the other.
        lockTask = new PdfLockTask(sourcePath, password, enableOption).decrypt();
        lockTask.setCallback(listener);
        lockTask.execute();

    }

    public PdfBuilder setScale(float scaleBy) {
        this.scale = scaleBy;
        return this;
    }

    //--------------------------------------------------
    // MANAGEMENT OPERATOR
    //--------------------------------------------------

    public void cancelAll() {
        // The fields keep their cancelled tasks. A later `cancel` on them, as each operation makes
        // before replacing its task, has no further effect.
        if (loadTask != null)
            loadTask.cancel(true);

        if (mergeTask != null)
            mergeTask.cancel(true);

        if (exportTask != null)
            exportTask.cancel(true);

        if (extractTask != null)
            extractTask.cancel(true);

        if (lockTask != null)
            lockTask.cancel(true);

        if (watermarkTask != null)
            watermarkTask.cancel(true);

        if (rotateTask != null)
            rotateTask.cancel(true);

        if (editTask != null)
            editTask.cancel(true);

        if (splitTask != null)
            splitTask.cancel(true);
    }

    public void lock(String password) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (lockTask != null)
            lockTask.cancel(true);
        // The `password` argument goes to `encrypt()` without updating the field, so a following
        // `unlock` still uses the stored value.
        lockTask = new PdfLockTask(sourcePath, password, enableOption).encrypt();
        lockTask.setCallback(listener);
        lockTask.execute();
    }

    public void watermarkText(String watermark) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (watermarkTask != null)
            watermarkTask.cancel(true);
        // `typeface`, `textColor` and `textSize` are read from the fields here, so setters called
        // afterwards do not affect this task.
        watermarkTask = new WatermarkTask(sourcePath, password, alpha, rotation, alignment).useText(watermark, typeface, textColor, textSize);
        watermarkTask.setCallback(listener);
        watermarkTask.execute();
    }

    public void rotatePages(float degrees) {
        if (sourcePath == null)
            throw new IllegalArgumentException("Source path was not defined or was null!!!");

        if (rotateTask != null)
            rotateTask.cancel(true);
        // `degrees` goes straight to `DocumentRotateTask` and is not stored; `setRotation` applies
        // only to watermarks.
        rotateTask = new DocumentRotateTask(sourcePath, password, degrees);
        rotateTask.setCallback(listener);
        rotateTask.execute();
    }

}
