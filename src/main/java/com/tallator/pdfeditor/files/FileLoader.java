/*
 * Lists files off the main thread and hands them back on it. doInBackground turns the path in
 * args[0] into a sorted list of CloudFile entries, and onPostExecute passes that list to the
 * FileLoadListener.
 */
package com.tallator.pdfeditor.files;

import android.os.AsyncTask;

import com.vincent.cloud.entry.CloudFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class FileLoader extends AsyncTask<String, Void, ArrayList<CloudFile>> {

    public interface FileLoadListener {
        void onFilesLoaded(ArrayList<CloudFile> files);
    }

    private FileLoadListener listener;

    public FileLoader(FileLoadListener listener) {
        this.listener = listener;

    }

    @Override
    protected ArrayList<CloudFile> doInBackground(String... args) {
        return loadFiles(args);
    }

    @Override
    protected void onPostExecute(ArrayList<CloudFile> result) {
        deliverFiles(result);
    }

    protected ArrayList<CloudFile> loadFiles(String... args){
        File folder = new File(args[0]);
        ArrayList<CloudFile> fileItems = new ArrayList<>();
        // A missing path, or a task cancelled before listing starts, gives an empty list rather
        // than null.
        if (!folder.exists() || isCancelled()) {
            return fileItems;
        }
        if (folder.isDirectory()){
            // Only the folder's direct children are listed, not the contents of its subfolders.
            // listFiles returns null on an I/O error, which leaves the list empty.
            File[] files = folder.listFiles();

            if (files != null) {
                for (File file : files) {
                    CloudFile item = new CloudFile(file);
                    fileItems.add(item);
                }
            }
        }else{
            CloudFile item = new CloudFile(folder);
            fileItems.add(item);
        }
        // Sorted by the natural ordering of CloudFile.
        Collections.sort(fileItems);
        return fileItems;
    }

    protected void deliverFiles(ArrayList<CloudFile> result) {
        super.onPostExecute(result);
        if (result != null) {
            listener.onFilesLoaded(result);
        }
    }
}
