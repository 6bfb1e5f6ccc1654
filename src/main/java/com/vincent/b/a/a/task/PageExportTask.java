/*
 * Loads a PDF on a background thread, with a password if one is set, and splits its pages into
 * several PDF files saved in the input's folder. doInBackground sets baseName and outputDir before
 * exportPages reads them. The task registers itself as the splitter's page listener, so page
 * numbers reach the callback on the UI thread, and onPostExecute turns the boolean result into
 * onSuccess or onFailure.
 */
package com.vincent.b.a.a.task;

import android.os.AsyncTask;

import com.vincent.b.a.a.listener.ProgressCallback;

import org.apache.pdfbox.multipdf.PageProgressListener;
import org.apache.pdfbox.multipdf.ProgressSplitter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PageExportTask extends AsyncTask<Void, Integer, Boolean> implements PageProgressListener {

    private String inputPath;
    private String outputDir;
    private String outputPrefix;
    private String password;
    /**
     * Derived in doInBackground from the input file name, not passed in.
     */
    private String baseName;
    private String outputSuffix;
    private int startPage;
    private int endPage;
    private int splitAtPage;
    private ProgressCallback listener;

    /**
     * Splits the document and saves each part as a pdf file next to the input file.
     *
     * @param splitDoc the document to split
     */
    private void exportPages(PDDocument splitDoc) throws IOException {
        ProgressSplitter splitter = new ProgressSplitter();
        splitter.setPageProgressListener(this);
        splitter.setStartPage(startPage);
        splitter.setEndPage(endPage);
        splitter.setSplitAtPage(splitAtPage);
        List<PDDocument> docList = splitter.split(splitDoc);

        // save and close each part
        for (int i = 0; i < docList.size(); i++) {
            PDDocument document = docList.get(i);
            // Parts are numbered from 0, so with baseName "a", an empty prefix and the suffix
            // "part", the first file is <dir>/a part 0.pdf.
            document.save(outputDir + "/" + outputPrefix + baseName + " " + outputSuffix + " " + i + ".pdf");
            document.close();
        }

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File input = new File(inputPath);

        // A missing file fails the task before anything is opened, so onPostExecute calls
        // onFailure.
        if (!input.exists()) return false;

        // Only the last lowercase ".pdf" is cut, so "report.pdf" gives "report" while "report.PDF"
        // keeps its full name.
        int extensionIndex = input.getName().lastIndexOf(".pdf");
        baseName = extensionIndex < 0 ? input.getName() : input.getName().substring(0, extensionIndex);
        outputDir = input.getParent();

        // InvalidPasswordException is an IOException, so a wrong password and any load, split or
        // save error all end in false.
        try {

            // A null password uses the single-argument overload. The source is closed after export.
            try (PDDocument source = password == null ? PDDocument.load(input) : PDDocument.load(input, password)) {
                exportPages(source);
            }
            return true;

        } catch (InvalidPasswordException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Receives page progress from the splitter.
     */
    @Override
    public void onPageProgress(int pageNumber) {
        // Runs on the background thread, and publishProgress hands the page number to
        // onProgressUpdate on the UI thread.
        publishProgress(pageNumber);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (listener != null) {
            if (success) {
                listener.onSuccess();
            }else {
                listener.onFailure();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (listener != null) {
            // Only the first value is passed on, because each onPageProgress call publishes a
            // single page number.
            listener.onProgress(values[0]);
        }
    }

}
