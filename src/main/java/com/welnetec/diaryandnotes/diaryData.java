/*
 * Stores diary entries in one SQLite table and hands them to callers as maps of column name to
 * string value. The constructor opens diary.db at version 3 and records itself in the static
 * instance field; onCreate and onUpgrade keep the schema at eleven columns ending in color and
 * mood. The list queries sort by date, newest first, while the add, update, delete and detail
 * methods work on a single row by id. Every method opens its own database handle and closes it
 * before returning.
 */
package com.welnetec.diaryandnotes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class diaryData extends SQLiteOpenHelper {

    public static String db_name = "diary.db";
    /**
     * Raising this version makes SQLiteOpenHelper call onUpgrade with the old and new numbers on
     * the next open.
     */
    public static int db_ver = 3;

    private static String tablename = "diaries";

    /**
     * Holds the most recently constructed helper.
     */
    public static diaryData instance;

    public diaryData(Context c) {
        super(c, db_name, null, db_ver);
        instance = this;

    }

    public void onCreate(SQLiteDatabase db) {
        // diaryDetail reads columns by position, so this column order (id at 0 through mood at 10)
        // must stay as it is.
        db.execSQL("Create table " + tablename + "("
                + "id integer primary key AUTOINCREMENT,"
                + "title text,"
                + "content text,"
                + "d_day integer," + "d_month integer,"
                + "d_year integer,"
                + "photos text,"
                + "sounds text,"
                + "gps text," +
                " color integer default 0," +
                " mood integer default 0)");

    }

    /**
     * Adds the columns a database lacks for each version step handled here: color for 1 to 2, mood
     * for 2 to 3, and both, color first, for 1 to 3, which keeps color at position 9 and mood at
     * 10.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion == 1 && newVersion == 2)
            db.execSQL("ALTER TABLE " + tablename + " ADD COLUMN color integer default 0;");

        if (oldVersion == 2 && newVersion == 3)
            db.execSQL("ALTER TABLE " + tablename + " ADD COLUMN mood integer default 0;");

        if (oldVersion == 1 && newVersion == 3) {
            db.execSQL("ALTER TABLE " + tablename + " ADD COLUMN color integer default 0;");
            db.execSQL("ALTER TABLE " + tablename + " ADD COLUMN mood integer default 0;");
        }

    }

    /**
     * Returns every diary, newest date first, with ties on the same day broken by the higher id.
     */
    public ArrayList<HashMap<String, String>> diaries() {

        ArrayList<HashMap<String, String>> dlist = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        // SQLite may drop a subquery's ORDER BY, so the outermost ORDER BY names the whole order:
        // year, month, day, then the newest id first.
        Cursor cursor = db.rawQuery("SELECT * FROM" +
                "(SELECT * FROM" +
                "(SELECT * FROM" +
                " ((SELECT * FROM " + tablename + " ORDER by id DESC)) ORDER by d_day DESC) ORDER by d_month DESC) ORDER by d_year DESC, d_month DESC, d_day DESC, id DESC ", null);

        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                // Copies each column as a string, so numeric fields such as d_day arrive as text
                // and callers parse them.
                for (int index = 0; index < cursor.getColumnCount(); index++) {
                    String columnName = cursor.getColumnName(index);
                    String columnValue = cursor.getString(index);
                    map.put(columnName, columnValue);
                }
                dlist.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // The handle is closed after every read, so each call reopens the database.
        db.close();
        return dlist;
    }

    /**
     * Same ordering as diaries(), but keeps only rows whose title or content contains the search
     * text.
     */
    public ArrayList<HashMap<String, String>> diaries(String search) {

        ArrayList<HashMap<String, String>> dlist = new ArrayList<HashMap<String, String>>();

        SQLiteDatabase db = this.getReadableDatabase();
        String SQL = "SELECT * FROM" +
                "(SELECT * FROM" +
                "(SELECT * FROM" +
                " ((SELECT * FROM " + tablename + "  WHERE  (title LIKE ? or content LIKE ? ) OR  '%%' =?  ORDER by id DESC)) ORDER by d_day DESC) ORDER by d_month DESC) ORDER by d_year DESC, d_month DESC, d_day DESC, id DESC ";
        Log.e("SQLITE", SQL);
        // The text is wrapped in % wildcards for a substring LIKE match, e.g. "tea" becomes
        // "%tea%" and matches a title of "green tea".
        Cursor cursor = db.rawQuery(SQL, new String[]{"%" + search + "%","%" + search + "%"});
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<String, String>();
                for (int index = 0; index < cursor.getColumnCount(); index++) {
                    String columnName = cursor.getColumnName(index);
                    String columnValue = cursor.getString(index);
                    map.put(columnName, columnValue);
                }
                dlist.add(map);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();
        return dlist;
    }

    /**
     * Writes one new diary with every column but id, which SQLite assigns through AUTOINCREMENT.
     */
    public long addDiary(String title, String content, int d_day, int d_month, int d_year, String photos, String sounds, String gps, int color, int mood) {
        long inserted = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("content", content);
        cv.put("d_day", d_day);
        cv.put("d_month", d_month);
        cv.put("d_year", d_year);
        cv.put("photos", photos);
        cv.put("sounds", sounds);
        cv.put("gps", gps);
        cv.put("color", color);
        cv.put("mood", mood);
        // SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
        inserted = db.insert(tablename, null, cv);
        db.close();
        return inserted;
    }

    /**
     * Rewrites every field of the row with this id except color, which only updateColorDiary
     * changes.
     */
    public void updateDiary(int id, String title, String content, int d_day, int d_month, int d_year, String photos, String sounds, String gps, int mood) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("content", content);
        cv.put("d_day", d_day);
        cv.put("d_month", d_month);
        cv.put("d_year", d_year);
        cv.put("photos", photos);
        cv.put("sounds", sounds);
        cv.put("mood", mood);
        cv.put("gps", gps);
        db.update(tablename, cv, "id=" + id, null);
        db.close();
    }

    /**
     * Changes only the color column of one row, leaving its text, date and mood as they are.
     */
    public void updateColorDiary(int id, int color) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("color", color);
        db.update(tablename, cv, "id=" + id, null);
        db.close();
    }

    /**
     * Removes the row with this id; an id matching no row deletes nothing.
     */
    public void deleteDiary(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(tablename, "id=" + id, null);
        db.close();
    }

    /**
     * Returns one diary's fields without the id key, or an empty map when no row has this id.
     */
    public HashMap<String, String> diaryDetail(int id) {
        HashMap<String, String> detail = new HashMap<String, String>();
        String SQL = "SELECT * FROM " + tablename + " WHERE id=" + id;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(SQL, null);
        // moveToFirst fails on an empty result, so getCount is checked before any column is read.
        c.moveToFirst();
        if (c.getCount() > 0) {
            detail.put("title", c.getString(1));
            detail.put("content", c.getString(2));
            detail.put("d_day", c.getString(3));
            detail.put("d_month", c.getString(4));
            detail.put("d_year", c.getString(5));
            detail.put("photos", c.getString(6));
            detail.put("sounds", c.getString(7));
            detail.put("gps", c.getString(8));
            try {
                // If reading the color column throws, the map gets "0" instead, the same as the
                // column's default.
                detail.put("color", c.getString(9));
            } catch (Exception e) {
                detail.put("color", "0");
            }

            try {
                detail.put("mood", c.getString(10));
            } catch (Exception e) {
                detail.put("mood", "0");
            }

        }
        c.close();
        db.close();
        return detail;
    }

}
