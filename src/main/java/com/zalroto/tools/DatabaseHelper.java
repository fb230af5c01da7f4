/*
 * Owns the app's SQLite database, with a stationBean table of favourite stations and a cache
 * table, and offers list, exists, insert and delete operations on stations. getInstance shares one
 * helper per process. Every station method catches any exception, prints it and returns its
 * default result: an empty or partial list, or false. Schema changes take effect through VERSION:
 * moving from version 1 to 2 drops both tables and recreates them, so saved stations are lost on
 * that upgrade.
 */
package com.zalroto.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalroto.power.bean.StationBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Sqlite帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Lazily created by getInstance and kept for the life of the process.
     */
    static DatabaseHelper instance;

    /**
     * 数据库版本
     */
    public static final int VERSION = 2;

    public DatabaseHelper(Context context) {
        // DB_NAME is the database file name "zalroto.db", not a table name.
        super(context, DatabaseHelper.DB_NAME, null, VERSION);
    }

    /**
     * The first context passed in is the one the shared helper keeps; later calls ignore their
     * argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    public static final String DB_NAME = "zalroto" + ".db";
    public static final String STATION_TABLE = "stationBean";

    /**
     * 获得本地收藏的电站
     *
     * @return
     */
    public List<StationBean> getAllStations() {
        // The cursor indices follow the order of colums: 1 englishName, 2 stationId, 3
        // stationName, 4 picture and 6 stationStatus. Columns 0 (id) and 5 (time) are fetched but
        // not mapped, so reordering the array means changing these indices too.
        List<StationBean> list = new ArrayList<StationBean>();
        try {
            SQLiteDatabase database = getReadableDatabase();
            String colums[] = {"id", "englishName", "stationId", "stationName", "picture", "time", "stationStatus"};
            Cursor cursor = database.query(STATION_TABLE, colums, null, null, null, null, null);
            // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
            // never runs and an empty list is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                StationBean bean = new StationBean();
                bean.setStationId(cursor.getInt(2));
                bean.setEnglishName(cursor.getString(1));
                bean.setStationName(cursor.getString(3));
                bean.setPicture(cursor.getString(4));
                bean.setStatus(cursor.getInt(6));
                list.add(bean);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public boolean hasStation(int stationId) {
        boolean flag = false;
        try {
            SQLiteDatabase database = getReadableDatabase();
            // Counts rows that match on the station id; any match, including duplicates, gives
            // true.
            Cursor cursor = database.query(STATION_TABLE, null, "stationId=? ", new String[]{stationId + ""}, null, null, null);
            if (cursor.getCount() > 0) {
                flag = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 收藏一个电站
     *
     * @param bean
     * @return
     */
    public boolean insertStation(StationBean bean) {
        // Duplicate stations are not checked here; a caller that wants one row per station should
        // check hasStation first.
        boolean flag = false;
        try {
            SQLiteDatabase database = getReadableDatabase();
            ContentValues values = new ContentValues();
            values.put("englishName", bean.getEnglishName());
            values.put("stationId", bean.getStationId());
            values.put("stationName", bean.getStationName());
            values.put("stationStatus", bean.getStatus());
            // The save time is stored as a string of epoch milliseconds in a TEXT column.
            values.put("time", System.currentTimeMillis() + "");
            values.put("picture", bean.getPicture());
            database.insert(STATION_TABLE, null, values);
            // true means only that the insert call did not throw; the row id it returns is not
            // looked at.
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 删除一个电站
     *
     * @param stationId
     * @return
     */
    public boolean deleteStation(int stationId) {
        boolean flag = false;
        try {
            SQLiteDatabase database = getReadableDatabase();
            //删除电站数据
            int row = database.delete(STATION_TABLE, "stationId=?", new String[]{stationId + ""});
            if (row > 0) {
                flag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 新建表格
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // stationStatus is NOT NULL while the text columns allow null; source is never written by
        // this class.
        String sql = "CREATE TABLE [stationBean] (" +
                "[id] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "[stationId] INTEGER  NOT NULL," +
                "[stationName] TEXT  NULL," +
                "[englishName] TEXT  NULL," +
                "[time] TEXT NULL," +
                "[stationStatus] INTEGER  NOT NULL," +
                "[picture] TEXT NULL," +
                "[source] INTEGER  NULL);";
        db.execSQL(sql);

        // 新建缓存
        sql = "CREATE TABLE [cache]  (" +
                "[id] INTEGER  PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "[cacheName] TEXT," +
                "[cacheContent] TEXT);";
        db.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the exact 1 to 2 upgrade does anything; any other pair of versions leaves the
        // schema as it is.
        if (oldVersion == 1 && newVersion == 2) {
            // 删除之前的
            db.execSQL("DROP TABLE IF EXISTS stationBean");
            db.execSQL("DROP TABLE IF EXISTS cache");
            onCreate(db);
        }
    }
}
