/*
 * Walks the given directories recursively on a background thread, gathering every file whose name
 * ends in ".pdf" into PdfFolder objects keyed by the parent directory's absolute path. Once
 * scanning ends, each folder's files are sorted by date and, unless a flat list was asked for,
 * interleaved with date header entries. On the main thread the result goes to the callback either
 * as one flat list of files or as a list of folders. The folder map is filled in doInBackground
 * and only read again in onPostExecute.
 */
package com.tallator.pdfeditor.scan;

import android.os.AsyncTask;

import com.tallator.pdfeditor.chooser.model.PdfFile;
import com.tallator.pdfeditor.chooser.model.PdfFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdfFileScanTask extends AsyncTask<Void, PdfFolder, Void> {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 fits in an int, so the int multiplication does not overflow
     * before it is widened to long.
     */
    private final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000;
    private final String PDF_EXTENSION = ".pdf";
    private ScanCallback callback;
    private List<String> paths;
    private boolean flatList;
    /**
     * Keyed by a parent directory's absolute path, so PDFs found in the same directory always end
     * up in the same folder object.
     */
    private Map<String, PdfFolder> folderMap;

    public PdfFileScanTask(ScanCallback callback, List<String> paths, boolean isFlatList) {
        this.callback = callback;
        this.paths = paths;
        this.flatList = isFlatList;
        folderMap = new HashMap<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (paths.size() > 0) {
            for (String dir : paths) {
                File scanDirectory = new File(dir);
                // Paths that do not exist are skipped without any report.
                if (scanDirectory.exists()) {
                    scanFile(scanDirectory);
                }
            }
        }
        // Runs only after every path is scanned, so sorting sees each folder's complete list; it
        // also runs when the task was cancelled partway through.
        insertDateHeaders();
        return null;
    }

    private void insertDateHeaders() {
        for (PdfFolder folder : folderMap.values()) {
            List<PdfFile> list = folder.getFiles();
            Collections.sort(list, PdfFile.DATE_COMPARATOR);
            // In flat mode the sorted list is kept as it is, with no headers.
            if (!flatList) {
                List<PdfFile> listWithHeaders = new ArrayList<>();
                long lastTime = 0;
                for (int i = 0; i < list.size(); i++) {
                    PdfFile file = list.get(i);
                    // The day index counts whole days since the epoch: a file modified at
                    // 90,000,000 ms and one at 172,799,999 ms are both day 1 and share one header.
                    // A header goes before the first file and before any file whose day index
                    // exceeds that of the last header.
                    if (i == 0 || (file.getLastModified() / ONE_DAY_MILLIS - lastTime > 0)) {
                        // A header is a PdfFile that carries only the timestamp of the file it
                        // precedes.
                        PdfFile dateHeader = new PdfFile()
                                .withLastModified(file.getLastModified());
                        lastTime = dateHeader.getLastModified() / ONE_DAY_MILLIS;
                        listWithHeaders.add(dateHeader);
                    }
                    listWithHeaders.add(file);
                }
                folder.setFiles(listWithHeaders);
            }
        }
    }

    private void scanFile(File fileOrDir) {
        // Cancellation is checked at every file and directory, so a cancelled scan stops
        // descending at the next entry.
        if (fileOrDir.exists() && !isCancelled()) {
            if (fileOrDir.isDirectory()) {
                File[] files = fileOrDir.listFiles();
                // listFiles returns null when a directory cannot be read; such directories are
                // skipped.
                if (files != null)
                    for (File f : files) {
                        scanFile(f);
                    }
            } else {
                String name = fileOrDir.getName();
                // The match is case-sensitive, so a name ending in ".PDF" is not collected.
                if (name.endsWith(PDF_EXTENSION)) {
                    PdfFile file = new PdfFile();
                    file.setName(fileOrDir.getName());
                    file.setLastModified(fileOrDir.lastModified());
                    file.setSize(fileOrDir.length());
                    file.setPath(fileOrDir.getAbsolutePath());
                    file.setSelected(false);
                    if (folderMap.containsKey(fileOrDir.getParentFile().getAbsolutePath())) {
                        folderMap.get(fileOrDir.getParentFile().getAbsolutePath()).getFiles().add(file);
                        folderMap.get(fileOrDir.getParentFile().getAbsolutePath()).updateTotals();
                    } else {
                        PdfFolder folder = new PdfFolder();
                        folder.setName(fileOrDir.getParentFile().getName());
                        folder.setPath(fileOrDir.getParentFile().getAbsolutePath());
                        folder.getFiles().add(file);
                        folder.updateTotals();
                        folderMap.put(folder.getPath(), folder);
                        // Progress is published once per newly found folder, not once per file.
                        publishProgress(folder);
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (callback != null) {
            // Flat mode joins each folder's date-sorted files in the map's iteration order, so the
            // combined list is not sorted across folders.
            if (flatList) {
                List<PdfFile> files = new ArrayList<>();
                for (PdfFolder folder : folderMap.values()) {
                    files.addAll(folder.getFiles());
                }
                callback.onFilesScanned(files);
            } else {
                callback.onFoldersScanned(new ArrayList<PdfFolder>(folderMap.values()));
            }
        }
    }

    @Override
    protected void onProgressUpdate(PdfFolder... progress) {
        super.onProgressUpdate(progress);
    }

    public interface ScanCallback {
        void onFoldersScanned(List<PdfFolder> folders);

        void onFilesScanned(List<PdfFile> files);
    }
}
