/*
 * Keeps a SQLite table of recently opened PDF files with the time each was last opened and its
 * reading progress, behind one shared helper from getInstance. Reads sort by LastOpen newest first
 * and drop rows whose file no longer exists, deleting those rows as they go. addOrUpdate either
 * refreshes an existing row's time and pages or inserts a new row, while updatePath and
 * removeByPath follow renames and deletions by matching the stored path exactly.
 */
package com.tallator.pdfeditor.ui.home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallator.pdfeditor.util.FileUtils;

import java.util.ArrayList;

public class RecentBookDatabase extends SQLiteOpenHelper {

    /**
     * Snapshot of one table row; id is what updateProgress uses to address that row.
     */
    public class RecentBook {
        private int id;
        private String filePath;
        private long lastOpen;
        private int lastPage;
        private int totalPage;

        public RecentBook(int id, String filePath, long lastOpen, int lastPage, int totalPage) {
            this.id = id;
            this.filePath = filePath;
            this.lastOpen = lastOpen;
            this.lastPage = lastPage;
            this.totalPage = totalPage;
        }

        public String getFilePath() {
            return filePath;
        }

        public int getLastPage() {
            return lastPage;
        }

        public int getTotalPage() {
            return totalPage;
        }
    }

    private static RecentBookDatabase instance;

    /**
     * Synchronized so concurrent first calls build only one helper; later calls ignore their
     * context and get the same instance.
     */
    public static synchronized RecentBookDatabase getInstance(Context context) {
        if (instance == null) {
            // Schema version is 2; raising it runs onUpgrade on databases already on the device.
            instance = new RecentBookDatabase(context, "RecentBookDatabase", null, 2);
        }
        return instance;
    }

    public RecentBookDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // _id is assigned by SQLite, and every update and delete in this class addresses rows by
        // it.
        String createTable = "CREATE TABLE RecentBook"
                                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                                + "FilePath TEXT ,"
                                + "LastOpen LONG ,"
                                + "LastPage INTEGER ,"
                                + "TotalPage INTEGER)";

        database.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored recents and page
        // progress are lost on upgrade.
        String dropTable = "DROP TABLE IF EXISTS RecentBook";
        database.execSQL(dropTable);
        onCreate(database);
    }

    /**
     * Returns every row whose file still exists, newest open first; rows for missing files are
     * deleted while reading.
     */
    private ArrayList<RecentBook> getAllBooks() {
        ArrayList<RecentBook> bookList = new ArrayList<>();

        String selectQuery = "SELECT * FROM RecentBook ORDER BY LastOpen DESC";

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("FilePath"));
                long openTime = cursor.getLong(cursor.getColumnIndex("LastOpen"));
                int lastPage = cursor.getInt(cursor.getColumnIndex("LastPage"));
                int totalPage = cursor.getInt(cursor.getColumnIndex("TotalPage"));
                // Records whose file no longer exists are dropped
                if (FileUtils.fileExists(path)) {
                    bookList.add(new RecentBook(id, path, openTime, lastPage, totalPage));
                } else {
                    deleteById(id);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();

        return bookList;
    }

    /**
     * Changes only FilePath; the row keeps its open time and progress.
     */
    private void updateFilePathById(int id, String filePath) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("FilePath", filePath);

        db.update("RecentBook", values,"_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * LastOpen is set to the current time, so the book moves to the front of the LastOpen DESC
     * ordering; only the row matching book.id changes.
     */
    private void updateProgress(RecentBook book, int lastPage, int totalPage) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        long now = System.currentTimeMillis();
        values.put("LastOpen", now);
        values.put("LastPage", lastPage);
        values.put("TotalPage", totalPage);

        db.update("RecentBook", values, "_id = ?", new String[] {String.valueOf(book.id)});
    }

    private void deleteById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("RecentBook", "_id = " + id, null);
        db.close();
    }

    /**
     * LIMIT applies before missing files are filtered out, so the result can be shorter than
     * limit: with limit 5 and one of the five newest files gone from disk, four books are returned
     * and that row is deleted.
     */
    public ArrayList<RecentBook> getRecentBooks(int limit) {
        ArrayList<RecentBook> bookList = new ArrayList<>();

        String selectQuery = "SELECT * FROM RecentBook ORDER BY LastOpen DESC LIMIT " + limit ;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String path = cursor.getString(cursor.getColumnIndex("FilePath"));
                long openTime = cursor.getLong(cursor.getColumnIndex("LastOpen"));
                int lastPage = cursor.getInt(cursor.getColumnIndex("LastPage"));
                int totalPage = cursor.getInt(cursor.getColumnIndex("TotalPage"));
                if (FileUtils.fileExists(path)) {
                    bookList.add(new RecentBook(id, path, openTime, lastPage, totalPage));
                } else {
                    deleteById(id);
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return bookList;
    }

    /**
     * Deletes every row whose stored path equals filePath exactly.
     */
    public void removeByPath(String filePath) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM RecentBook WHERE FilePath = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(filePath)});
        if (cursor != null && cursor.moveToFirst()) {
            do {
                deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        }


        cursor.close();
        db.close();
    }

    /**
     * Paths are compared with equals, so one file reached through two different path strings gets
     * two separate rows.
     */
    public void addOrUpdate(String filePath, int lastPage, int totalPage) {
        if (filePath == null) {
            return;
        }

        // Check for update
        ArrayList<RecentBook> list = getAllBooks();
        // getAllBooks runs first, so rows for missing files are pruned before matching; only the
        // first match, the most recently opened, is updated.
        for (RecentBook book : list) {
            if (book.filePath.equals(filePath)) {
                updateProgress(book, lastPage, totalPage);
                return;
            }
        }

        // Add new record
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("FilePath", filePath);
        long now = System.currentTimeMillis();
        // A new row starts with the current time, so it ranks first in getRecentBooks.
        values.put("LastOpen", now);
        values.put("LastPage", lastPage);
        values.put("TotalPage", totalPage);

        db.insert("RecentBook", null, values);
    }

    /**
     * Points every row stored under oldPath at newPath; LastOpen and page progress are kept, so
     * the order of the recent list does not change.
     */
    public void updatePath(String oldPath, String newPath) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM RecentBook WHERE FilePath = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(oldPath)});
        if (cursor.moveToFirst()) {
            do {
                updateFilePathById(cursor.getInt(cursor.getColumnIndex("_id")), newPath);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

}
