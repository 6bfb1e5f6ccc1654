package com.vincent.b.a.a.task;

import android.os.AsyncTask;

import com.vincent.b.a.a.listener.ProgressCallback;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Splits one PDF into two files at splitPoint. Progress and the result reach the listener on the
 * main thread through onProgressUpdate and onPostExecute.
 */
public class SplitTask extends AsyncTask<Void, Integer, Boolean> {

    private String inputPath;
    private String password;
    private final String extension = ".pdf";
    private ProgressCallback listener;
    private int splitPoint = 1;
    private String firstPath;
    private String secondPath;

    /**
     * @param inputPath path of pdf file.
     * @param splitPoint which page document should be splitted before.
     * @param password password of the pdf file
     * @param firstPath path of the first part, ending in .pdf
     * @param secondPath path of the second part, ending in .pdf
     */
    public SplitTask(String inputPath, int splitPoint, String password, String firstPath, String secondPath) {
        this.inputPath = inputPath;
        this.password = password;
        this.splitPoint = splitPoint;
        this.firstPath = firstPath;
        this.secondPath = secondPath;
    }

    /**
     * Splits the pdf file into two documents at the split point.
     */
    private void splitFile () throws IOException {
        File input = new File(inputPath);
        if( input.exists() ) {
            PDDocument inputDocument = PDDocument.load(input, password);
            PDDocument doc1 = new PDDocument();
            PDDocument doc2 = new PDDocument();

            // A point outside 1 to getNumberOfPages() - 1 is rejected: one of the two loops below
            // would have no indexes to copy, or would ask for a page that does not exist.
            if( splitPoint <= 0 || splitPoint >= inputDocument.getNumberOfPages() ) {
                inputDocument.close();
                doc1.close();
                doc2.close();
                throw new IllegalArgumentException("Split point must lie between the first and the last page");
            }

            // Indexes 0 to splitPoint-1 go to doc1 and the rest go to doc2. Both loops stop early
            // once the task is cancelled.
            for(int n=0; n<splitPoint && !isCancelled(); n++) {
                // Progress reports the zero-based index, and the count carries on through the
                // second loop. For example, splitPoint 3 reports 0,1,2 and then 3,4.
                publishProgress(n);
                doc1.importPage(inputDocument.getPage(n));
            }

            for(int n=splitPoint; n<inputDocument.getNumberOfPages() && !isCancelled(); n++) {
                publishProgress(n);
                doc2.importPage(inputDocument.getPage(n));
            }

            // A given name is a full path that ends in .pdf. Without one, the full input file name
            // including .pdf is kept. For example, /sdcard/a.pdf gives /sdcard/a.pdf splitted 1.pdf.
            String outputPath = (firstPath != null && !firstPath.isEmpty())
                    ? firstPath
                    : input.getParent() + "/" + input.getName() + " splitted 1" + extension;
            doc1.save(outputPath);

            outputPath = (secondPath != null && !secondPath.isEmpty())
                    ? secondPath
                    : input.getParent() + "/" + input.getName() + " splitted 2" + extension;
            doc2.save(outputPath);

            doc1.close();
            doc2.close();
            inputDocument.close();
        } else {
            throw new FileNotFoundException(inputPath);
        }
    }


    @Override
    protected Boolean doInBackground(Void... strings) {
        try {
            splitFile();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setListener(ProgressCallback listener) {
        this.listener = listener;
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
            listener.onProgress(values[0]);
        }
    }
}
