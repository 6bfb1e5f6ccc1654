package com.vincent.b.a.a.task;

import android.os.AsyncTask;

import com.vincent.b.a.a.listener.ProgressCallback;

import org.apache.b.d.d;
import org.apache.b.g.b_2;
import org.apache.b.g.c.c;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PageExportTask extends AsyncTask<Void, Integer, Boolean> implements d.a_2 {

    private String inputPath;
    private String outputDir;
    private String outputPrefix;
    private String password;
    private String baseName;
    private String outputSuffix;
    private int splitMode;
    private int splitSize;
    private int groupSize;
    private ProgressCallback listener;

    /**
     * Splits the document and saves each part as a pdf file next to the input file.
     *
     * @param splitDoc the document to split
     */
    private void exportPages(b_2 splitDoc) throws IOException {
        d splitter = new d();
        splitter.a(this);
        splitter.b(splitMode);
        splitter.c(splitSize);
        splitter.a(groupSize);
        List<b_2> docList = splitter.a(splitDoc);

        // save and close each part
        for (int i = 0; i < docList.size(); i++) {
            b_2 document = docList.get(i);
            // Parts are numbered from 0. For example, prefix P, base report, suffix S and i 2 give
            // dir/Preport S 2.pdf.
            document.a(outputDir + "/" + outputPrefix + baseName + " " + outputSuffix + " " + i + ".pdf");
            document.close();
        }

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        File input = new File(inputPath);

        if (!input.exists()) return false;

        // This is case-sensitive: a.pdf becomes a, but a.PDF keeps its whole name as baseName.
        int extensionIndex = input.getName().lastIndexOf(".pdf");
        baseName = extensionIndex < 0 ? input.getName() : input.getName().substring(0, extensionIndex);
        outputDir = input.getParent();

        try {

            // A null password uses the single-argument overload.
            exportPages(password == null ? b_2.a(input) : b_2.a(input, password));
            return true;

        } catch (c e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Both caught exceptions end here, so the listener gets onFailure.
        return false;
    }

    /**
     * Receives page progress from the splitter.
     */
    @Override
    public void a(int pageNumber) {
        // This runs inside doInBackground via the splitter. publishProgress hands the value to
        // onProgressUpdate on the main thread.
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
            listener.onProgress(values[0]);
        }
    }

}
