/*
 * Groups the chooser entries of one directory and caches their count, total size and number of
 * selected entries. The cached values change only when updateTotals or countSelected walk the
 * list, or when setSelectedCount sets the count directly. Callers must therefore call the matching
 * method after changing the files or a file's selection, because setFiles alone leaves the cached
 * values stale.
 */
package com.tallator.pdfeditor.chooser.model;

import java.util.ArrayList;
import java.util.List;

public class PdfFolder {
    private String name;
    private String path;
    private long totalSize;
    private int fileCount;
    private int selectedCount = 0;
    private List<PdfFile> files = new ArrayList<>();

    public String getName() {
        return this.name;
    }

    public void setSelectedCount(int selectedCount) {
        this.selectedCount = selectedCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFiles(List<PdfFile> files) {
        this.files = files;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTotalSize() {
        return this.totalSize;
    }

    public int getFileCount() {
        return this.fileCount;
    }

    public List<PdfFile> getFiles() {
        return this.files;
    }

    public int getSelectedCount() {
        return this.selectedCount;
    }

    /**
     * Counts and sums every entry in files without checking isDateKnown, so any header entries add
     * to fileCount and totalSize.
     */
    public void updateTotals() {
        int fileCount = 0;
        long totalSize = 0;
        for (PdfFile file : this.files) {
            fileCount++;
            totalSize += file.getSize();
        }
        this.totalSize = totalSize;
        this.fileCount = fileCount;
    }

    public void countSelected() {
        int selectedCount = 0;
        for (PdfFile file : this.files) {
            if (file.isSelected()) {
                selectedCount++;
            }
        }
        this.selectedCount = selectedCount;
    }

    public boolean hasSelection() {
        // Reads the cached count, so the answer is only current after countSelected has run.
        return this.selectedCount > 0;
    }
}
