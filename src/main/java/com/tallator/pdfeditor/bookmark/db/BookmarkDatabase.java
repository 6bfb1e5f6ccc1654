/*
 * Stores page bookmarks in one SQLite table, Bookmark, keyed by a file path and a page number.
 * Callers reach it through the shared helper from getInstance. addBookmark asks hasBookmark first
 * and inserts only when no matching row exists, so a path and number pair added through it is kept
 * once. getBookmarks reads every number for a path back in ascending order. onCreate builds the
 * table and onUpgrade rebuilds it empty.
 */
package com.tallator.pdfeditor.bookmark.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallator.pdfeditor.util.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BookmarkDatabase extends SQLiteOpenHelper {

    private static BookmarkDatabase instance;

    public BookmarkDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so two threads can't both see null and build two helpers. Only the context from
     * the first call is kept and later ones are ignored. onCreate and onUpgrade run against the
     * name and version 1 given here.
     */
    public static synchronized BookmarkDatabase getInstance(Context context){
        if (instance == null){
            instance = new BookmarkDatabase(context, "BookmarkDatabase", null, 1);
        }
        return instance;
    }

    /**
     * Sorts the given list in place by natural Integer order and returns that same list, e.g. [5,
     * 1, 3] becomes [1, 3, 5].
     */
    private ArrayList<Integer> sortAscending(ArrayList<Integer> bookmarks) {
        Collections.sort(bookmarks, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return o1.compareTo(o2);
            }
        });
        return bookmarks;
    }

    /**
     * True when at least one row has this path and page number; both values are bound as strings
     * to the placeholders.
     */
    private boolean hasBookmark(String path, int bookmark) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM Bookmark WHERE path = ? AND bookmark = ?",
                new String[]{String.valueOf(path), String.valueOf(bookmark)});
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    public ArrayList<Integer> getBookmarks(String path){
        ArrayList<Integer> bookmarks = new ArrayList<>();

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT  * FROM Bookmark WHERE path = ?", new String[]{String.valueOf(path)});

        if (cursor.moveToFirst()) {
            do {
                // Rows are inserted at the front as they are read, but sortAscending below sets
                // the final order whatever order the rows came in.
                int bookmark = cursor.getInt(cursor.getColumnIndex("bookmark"));
                bookmarks.add(0, bookmark);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return sortAscending(bookmarks);
    }

    public void addBookmark(String path, int bookmark){
        if (!hasBookmark(path, bookmark)) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("path", path);
            values.put("bookmark", bookmark);
            db.insert("Bookmark", null, values);
            db.close();
        }else{
            DebugLog.log("jdoe", "Record Exist");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createString =
                "CREATE TABLE Bookmark(id INTEGER PRIMARY KEY AUTOINCREMENT ,path TEXT, bookmark INTEGER)";
        db.execSQL(createString);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards all stored bookmarks when the version is raised; onCreate
        // then builds it again empty.
        String dropString = "DROP TABLE IF EXISTS Bookmark";
        db.execSQL(dropString);
        onCreate(db);
    }
}
