/*
 * Keeps an integer time per media id, a set of liked ids and alarm records in a local SQLite
 * database with three tables, media, like and alarm, each keyed by an integer id. Callers share
 * one helper from getInstance. Each data method opens the database itself and returns plain values
 * or Alarm lists, closing its cursor first. Insert and replace methods return false when SQLite
 * returns -1, while the update methods always return true.
 */
package vn.briveren.media.vinaphonetv.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import vn.briveren.media.vinaphonetv.model.Alarm;

public class DBHelper extends SQLiteOpenHelper {
    private final String TAG = getClass().getSimpleName();

    public static final String DATABASE_NAME = "VinaPhoneTV.db";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built helper to
     * other threads.
     */
    private static volatile DBHelper instance = null;

    /**
     * Only the context of the first call is used; later calls get the same helper whatever context
     * they pass.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which drops all
     * three tables.
     */
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This column order fixes the indices read in getAlarm and getAllAlarm, id at 0 through
        // status at 6, so any reordering must be repeated there.
        db.execSQL("create table media (id integer primary key, time integer)");
        db.execSQL("create table like (id integer primary key)");
        db.execSQL("create table alarm (id integer primary key, name text, time text, repeat integer, type integer, isgroup integer, status integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades keep no data: each table is dropped and rebuilt through onCreate, whatever the
        // two version numbers are.
        db.execSQL("DROP TABLE IF EXISTS media");
        db.execSQL("DROP TABLE IF EXISTS like");
        db.execSQL("DROP TABLE IF EXISTS alarm");
        onCreate(db);
    }

    public boolean replaceMedia(int id, int time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("time", time);
        // replace inserts a new row or overwrites the row with the same id, so unlike insertMedia
        // it succeeds for an id already stored.
        long res = db.replace("media", null, contentValues);
        if (res == -1) {
            Log.e(TAG, "replace media error " + id + ":" + time);
            return false;
        }
        Log.i(TAG, "replace media success " + id + ":" + time);
        return true;
    }

    public boolean insertAlarm(int id, String name, String time, int repeat, int type, int group) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("time", time);
        contentValues.put("repeat", repeat);
        contentValues.put("type", type);
        contentValues.put("isgroup", group);
        // New alarms always start with status FAILED (0); updateAlarm changes it later.
        contentValues.put("status", Constant.FAILED);
        // Inserting an id that already exists breaks the primary key; insert returns -1 instead of
        // throwing, giving false.
        long res = db.insert("alarm", null, contentValues);
        if (res == -1) {
            Log.e(TAG, "insert alarm error " + id + ":" + time);
            return false;
        }
        Log.i(TAG, "insert alarm success " + id + ":" + time);
        return true;
    }

    public boolean updateAlarm(int id, int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("status", status);
        // The count of changed rows is ignored, so true comes back even when no alarm has this id.
        db.update("alarm", contentValues, "id = ?", new String[]{String.valueOf(id)});
        return true;
    }

    public boolean checkAlarm(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The int id is concatenated into the SQL; the result is true when at least one row
        // matches.
        Cursor res = db.rawQuery("select id from alarm where id=" + id, null);
        boolean hasData = res.moveToNext();
        res.close();
        return hasData;
    }

    public ArrayList<Alarm> getAlarm(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Alarm> list = new ArrayList<>();
        // Because id is the primary key, at most one row matches, so the list holds zero or one
        // alarm.
        Cursor res = db.rawQuery("select * from alarm where id=" + id, null);
        if (res.moveToNext() && !res.isAfterLast()) {
            Alarm alarm = new Alarm();
            alarm.ID = res.getInt(0);
            alarm.Name = res.getString(1);
            alarm.Time = res.getString(2);
            alarm.Repeat = res.getInt(3);
            alarm.Type = res.getInt(4);
            alarm.IsGroup = res.getInt(5);
            alarm.Status = res.getInt(6);
            list.add(alarm);
        }
        res.close();
        return list;
    }

    public ArrayList<Alarm> getAllAlarm() {
        ArrayList<Alarm> list = new ArrayList<Alarm>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from alarm", null);
        // moveToFirst returns false on an empty table, so an empty list comes back without reading
        // any row.
        if (res.moveToFirst()) {
            do {
                Alarm alarm = new Alarm();
                alarm.ID = res.getInt(0);
                alarm.Name = res.getString(1);
                alarm.Time = res.getString(2);
                alarm.Repeat = res.getInt(3);
                alarm.Type = res.getInt(4);
                alarm.IsGroup = res.getInt(5);
                alarm.Status = res.getInt(6);
                list.add(alarm);
            } while (res.moveToNext());
        }
        res.close();
        return list;
    }

    public boolean insertLike(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        long res = db.insert("like", null, contentValues);
        if (res == -1) {
            Log.e(TAG, "insert like error " + id);
            return false;
        }
        Log.i(TAG, "insert like success " + id);
        return true;
    }

    public boolean checkLike(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select id from like where id=" + id, null);
        boolean hasData = res.moveToNext();
        res.close();
        return hasData;
    }

    /**
     * Returns the number of rows removed, 0 or 1 since id is unique.
     */
    public int deleteLike(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("like",
                "id = ? ",
                new String[]{String.valueOf(id)});
    }

    public boolean insertMedia(int id, int time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("time", time);
        // Returns false for an id that already has a row; replaceMedia covers that case.
        long res = db.insert("media", null, contentValues);
        if (res == -1) {
            Log.e(TAG, "insert media error " + id);
            return false;
        }
        return true;
    }

    public int getTime(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select time from media where id=" + id, null);
        // A missing row gives 0, so it cannot be told apart from a stored time of 0.
        int time = 0;
        if (res.moveToNext()) {
            time = res.getInt(0);
        }
        res.close();
        return time;
    }

    public int numberOfRows() {
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts media rows only; likes and alarms are not included.
        return (int) DatabaseUtils.queryNumEntries(db, "media");
    }

    public boolean updateMedia(int id, int time) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("time", time);
        // The affected-row count is dropped, so true is returned even for an unknown id.
        db.update("media", contentValues, "id = ?", new String[]{String.valueOf(id)});
        return true;
    }

    public int deleteMedia(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete("media",
                "id = ? ",
                new String[]{String.valueOf(id)});
    }
}
