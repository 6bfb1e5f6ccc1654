package com.vincent.b.a.a.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.multipdf.PageProgressListener;
import org.apache.pdfbox.multipdf.ProgressPageExtractor;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import com.vincent.b.a.a.listener.ProgressCallback;

/**
 * Passes startPage and endPage to the extractor unchanged and saves its result next to the input,
 * or to outputPath when that is set.
 */
public class PdfSplitTask extends AsyncTask<Void, Integer, Boolean> implements PageProgressListener {

    private String inputPath;
    private int startPage;
    private int endPage;
    private String password;
    private final String extension = ".pdf";
    private String prefix = "";
    private String suffix = " extracted";
    private String outputPath;
    private ProgressCallback callback;

    private String baseName;
    private String folder;

    public PdfSplitTask(String path, int startPage, int endPage, String password) {
        this.inputPath = path;
        this.startPage = startPage;
        this.endPage = endPage;
        this.password = password;
    }

    private void extractPages(PDDocument doc) throws IOException {
        ProgressPageExtractor extractor = new ProgressPageExtractor(doc, startPage, endPage);
        extractor.setPageProgressListener(this);

        PDDocument extracted = extractor.extract();

        if (outputPath == null) {
            // With no prefix, /docs/report.pdf gives /docs/report extracted.pdf.
            outputPath = folder + "/" + prefix + baseName + suffix + extension;
        }

        extracted.save(outputPath);
        // cleanup
        extracted.close();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        File file = new File(inputPath);
        if (!file.exists()) {
            return false;
        }

        // The base name is everything before the last ".pdf", so report.pdf gives report. A name
        // without it, such as report.PDF, is kept whole.
        int extensionIndex = file.getName().lastIndexOf(extension);
        baseName = extensionIndex < 0 ? file.getName() : file.getName().substring(0, extensionIndex);
        folder = file.getParent();

        // The loaded document is closed on every path, also when extracting fails.
        try (PDDocument document = PDDocument.load(file, password)) {
            extractPages(document);

            return true;
        } catch (InvalidPasswordException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Called by the extractor through PageProgressListener. publishProgress hands the number to onProgressUpdate
     * on the main thread.
     */
    @Override
    public void onPageProgress(int newPageNumber) {
        publishProgress(newPageNumber);
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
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

    /**
     * A null value is ignored so the default stays, while an empty string is accepted.
     */
    public void setPrefix(String prefix) {
        if (prefix != null) this.prefix = prefix;
    }

    public void setSuffix(String suffix) {
        if (suffix != null) this.suffix = suffix;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }
}
