package com.seldenix.ssp.ad.imageloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The downloads' database: one row per URL with the file name, the file's length and the bytes
 * written so far, from which a stopped download resumes.
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String TABLE = "download_info";

    public DbHelper(Context context) {
        // Version 1 with an empty onUpgrade: changing the table needs a higher version and an
        // upgrade step, or old installs keep the old table.
        super(context, "nmssp_download.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The URL is the primary key, so a URL has one row. insert of a URL already present fails
        // and returns -1, so check isExist before insertData.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, file_name TEXT, length INTEGER, finished INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static ContentValues values(FileInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.getUrl());
        values.put("file_name", info.getFileName());
        values.put("length", info.getLength());
        values.put("finished", info.getFinished());
        return values;
    }

    public void insertData(SQLiteDatabase db, FileInfo info) {
        db.insert(TABLE, null, values(info));
    }

    public boolean isExist(SQLiteDatabase db, FileInfo info) {
        try (Cursor cursor = db.query(TABLE, null, "url = ?", new String[]{info.getUrl()}, null, null, null)) {
            // The cursor is closed when the try block ends, whatever the result.
            return cursor.moveToFirst();
        }
    }

    /**
     * The URL's download; with no row, a download of that URL with no name and nothing written.
     */
    public FileInfo queryData(SQLiteDatabase db, String url) {
        FileInfo info = new FileInfo(null, url);
        try (Cursor cursor = db.query(TABLE, new String[]{"file_name", "length", "finished"}, "url = ?",
                new String[]{url}, null, null, null)) {
            if (cursor.moveToFirst()) {
                info.setFileName(cursor.getString(0));
                info.setLength(cursor.getInt(1));
                info.setFinished(cursor.getInt(2));
            }
        }
        return info;
    }

    public void updateData(SQLiteDatabase db, FileInfo info) {
        db.update(TABLE, values(info), "url = ?", new String[]{info.getUrl()});
    }

    /**
     * Starts the URL's download over: nothing written yet.
     */
    public void resetData(SQLiteDatabase db, String url) {
        ContentValues values = new ContentValues();
        // Only the bytes written go back to 0; the file name and length stay as they were.
        values.put("finished", 0);
        db.update(TABLE, values, "url = ?", new String[]{url});
    }
}
