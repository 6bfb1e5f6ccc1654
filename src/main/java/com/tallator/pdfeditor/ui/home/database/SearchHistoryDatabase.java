/*
 * Stores search keywords in a SQLite table, one row per insert, and returns them newest first.
 * addKeyword removes any stored copy that matches after trimming, inserts the keyword again so it
 * moves to the front, then trims the table to the count from AppUtils.getHistoryItemCount by
 * deleting the oldest row. Each method that opens the writable database closes it before
 * returning.
 */
package com.tallator.pdfeditor.ui.home.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallator.pdfeditor.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDatabase extends SQLiteOpenHelper {

    private static SearchHistoryDatabase instance;

    /**
     * Synchronized so only one helper is created; the context passed on later calls is ignored.
     */
    public static synchronized SearchHistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryDatabase(context, "SearchHistoryDatabase", null, 1);
        }
        return instance;
    }

    public SearchHistoryDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        String createTable = "CREATE TABLE SearchHistory"
                + "(key_id INTEGER PRIMARY KEY AUTOINCREMENT ,"
                + "key_search TEXT)";

        database.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // A version change discards all saved history.
        String dropTable = "DROP TABLE IF EXISTS SearchHistory";
        database.execSQL(dropTable);
        onCreate(database);
    }

    /**
     * Removes at most one row per call; addKeyword adds exactly one row before calling it, so with
     * a limit of 10 an eleventh keyword leads to one deletion and 10 rows remain.
     */
    private void trimHistory() {
        if (getHistory().size() > AppUtils.getHistoryItemCount()) {
            removeOldest();
        }
    }

    private void removeOldest() {
        SQLiteDatabase db = this.getWritableDatabase();
        // The first row the cursor returns is deleted as the oldest, the same read order that
        // getHistory treats as oldest first.
        String selectQuery = "SELECT  * FROM SearchHistory";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            deleteById(cursor.getInt(cursor.getColumnIndex("key_id")));
        }
        cursor.close();
        db.close();
    }

    /**
     * Both sides are trimmed, so " pdf" and "pdf " count as the same keyword.
     */
    private boolean containsKeyword(String keyword) {
        List<String> list = getHistory();
        for (String key : list) {
            if (key.trim().equals(keyword.trim())) {
                return true;
            }
        }
        return false;
    }

    public List<String> getHistory() {
        List<String> keywordList = new ArrayList<>();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM SearchHistory";
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            // Inserting each row at index 0 reverses the read order: rows read as a, b, c give the
            // list [c, b, a].
            do {
                // Newest entries first
                keywordList.add(0, cursor.getString(cursor.getColumnIndex("key_search")));
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return keywordList;
    }

    public void deleteById(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("SearchHistory", "key_id = " + id, null);
        db.close();
    }

    public void addKeyword(String keyword) {
        // Removing and then reinserting gives the keyword a new key_id, which moves it to the
        // front of getHistory.
        // Stored entries that match only after trimming are removed too.
        if (containsKeyword(keyword)) {
            for (String key : getHistory()) {
                if (key.trim().equals(keyword.trim())) removeKeyword(key);
            }
        }
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The keyword is stored as given, without trimming.
        values.put("key_search", keyword);

        db.insert("SearchHistory", null, values);
        db.close();

        // Trimming runs after the insert so the new keyword counts toward the limit and the row
        // removed is an older one.
        trimHistory();
    }

    /**
     * Deletes every row whose stored text equals keyword exactly, with no trimming, unlike
     * containsKeyword.
     */
    public void removeKeyword(String keyword) {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM SearchHistory WHERE key_search = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[] {String.valueOf(keyword)});
        if (cursor.moveToFirst()) {
            do {
                deleteById(cursor.getInt(cursor.getColumnIndex("key_id")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
    }

}
