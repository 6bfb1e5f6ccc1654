/*
 * Describes one chooser entry, which is one of two kinds. The first is a PDF on disk, with its
 * name, path, size, page count and selection state. The second, built through withLastModified, is
 * a day header that carries only a timestamp. Instances are passed between components as
 * Parcelables. They can be ordered by name with compare, or by time with DATE_COMPARATOR.
 */
package com.tallator.pdfeditor.chooser.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.Comparator;

public class PdfFile implements Parcelable, Comparator {
    public static final Creator<PdfFile> CREATOR = new Creator<PdfFile>() {
        @Override
        public PdfFile createFromParcel(Parcel in) {
            return new PdfFile(in);
        }

        @Override
        public PdfFile[] newArray(int size) {
            return new PdfFile[size];
        }
    };
    /**
     * The result equals Long.compare of the two timestamps in every case, because the -1 branch is
     * taken only when file1's time is earlier, where Long.compare also gives -1. Example: 100
     * against 200 gives -1 and 200 against 100 gives 1, so a sort puts the oldest first.
     */
    public static Comparator<PdfFile> DATE_COMPARATOR = new Comparator<PdfFile>() {
        @Override
        public int compare(PdfFile file1, PdfFile file2) {
            return (!file1.isDateKnown() || file1.lastModified >= file2.lastModified) ? Long.compare(file1.lastModified, file2.lastModified) : -1;
        }
    };
    /**
     * totalPage and lastPage are only stored and parceled here; pages is the count the chooser
     * displays.
     */
    private int totalPage;
    private String name;
    private String path;
    private int pages;
    private long size;
    private long lastModified;
    /**
     * This is true only for entries made through withLastModified; the adapters treat such entries
     * as date headers.
     */
    private boolean dateKnown;
    private boolean selected;
    private boolean marked;
    private int lastPage;

    public PdfFile() {
        this.marked = false;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other shifts every later field.
     */
    protected PdfFile(Parcel in) {
        this.name = in.readString();
        this.path = in.readString();
        this.pages = in.readInt();
        this.size = in.readLong();
        this.lastModified = in.readLong();
        // Booleans travel as single bytes, and any nonzero byte means true.
        this.dateKnown = in.readByte() != 0;
        this.selected = in.readByte() != 0;
        this.marked = in.readByte() != 0;
        this.lastPage = in.readInt();
        this.totalPage = in.readInt();
    }

    public PdfFile(String path) {
        this.path = path;

        File file = new File(path);
        // Only names ending in lowercase .pdf get their details filled in; for any other path only
        // path is set and name stays null.
        if(file.getName().endsWith(".pdf")) {
            setName(file.getName());
            setLastModified(file.lastModified());
            setSize(file.length());
            // Replaces the given path with its absolute form.
            setPath(file.getAbsolutePath());
            setPages(0);
            setMarked(false);
        }
    }

    public String getName() {
        return this.name;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPath() {
        return this.path;
    }

    public void setLastPage(int lastPage) {
        this.lastPage = lastPage;
    }

    /**
     * Orders by name, ignoring case; both arguments must be PdfFile, or the cast throws
     * ClassCastException.
     */
    public int compare(Object lhs, Object rhs) {
        return ((PdfFile) lhs).getName().compareToIgnoreCase(((PdfFile) rhs).getName());
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public int getPages() {
        return this.pages;
    }

    /**
     * Sets the time, marks the entry as a date header, and returns this so the call can be chained
     * right after construction.
     */
    public PdfFile withLastModified(long lastModified) {
        this.lastModified = lastModified;
        this.dateKnown = true;
        return this;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public long getSize() {
        return this.size;
    }

    public int describeContents() {
        return 0;
    }

    public long getLastModified() {
        return this.lastModified;
    }

    public boolean isDateKnown() {
        return this.dateKnown;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public int getLastPage() {
        return this.lastPage;
    }

    public int getTotalPage() {
        return this.totalPage;
    }

    /**
     * The write order here is the contract with the Parcel constructor above.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeInt(this.pages);
        dest.writeLong(this.size);
        dest.writeLong(this.lastModified);
        dest.writeByte((byte) (this.dateKnown ? 1 : 0));
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeByte((byte) (this.marked ? 1 : 0));
        dest.writeInt(this.lastPage);
        dest.writeInt(this.totalPage);
    }

}
