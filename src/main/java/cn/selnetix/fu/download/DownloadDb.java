/*
 * Stores one download record per package in a SQLite table created by DownloadDbHelper. The
 * database is opened in the constructor and reopened lazily by openDatabase after close. saveTask
 * keeps rows unique by deleting a package's record before inserting it again, and getTask reads
 * the record back into a Bundle.
 */
package cn.selnetix.fu.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

public final class DownloadDb {
    private SQLiteDatabase database = null;
    private DownloadDbHelper helper;
    private final int version = 1;

    public DownloadDb(Context context) {
        final String appPackageName = context.getPackageName();
        final String separaterStr = ".";
        // The package name must contain a dot: "com.example.app" gives "nspcom.db", while a name
        // with no dot makes indexOf return -1 and substring throw.
        String name = "nsp"
                + appPackageName.substring(0, appPackageName
                .indexOf(separaterStr)) + ".db";

        helper = new DownloadDbHelper(this, context, name);
        try {
            database = helper.getWritableDatabase();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the open database or tries again to open it; a failure is swallowed and null is
     * returned.
     */
    private SQLiteDatabase openDatabase() {
        if (database == null) {
            try {
                database = helper.getWritableDatabase();
            } catch (Exception e) {
            }
        }
        return database;
    }

    /**
     * 关闭Db
     */
    public final void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /**
     * 删除任务记录
     *
     * @param packageName 包名
     */
    public final void deleteTask(String packageName) {
        database = openDatabase();

        database.execSQL("delete from _nsp_dwload where pkg_name=?",
                new Object[]{String.valueOf(packageName)});
    }

    /**
     * 保存任务记录
     *
     * @param packageName 包名
     */
    public final void saveTask(String packageName, String appName, String url, int status,
                               int completed, int total, int isSdcard, String filepath) {
        // Deleting first keeps at most one row per package, since the table declares no key; it
        // also opens the database that the insert below uses.
        deleteTask(packageName);
        database.execSQL("insert into _nsp_dwload (pkg_name, app_name, url, status, completed, total, isSdcard, filepath)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{packageName, appName, url, status, completed, total, isSdcard, filepath});
    }

    /**
     * 获取任务信息
     *
     * @param pkg 包名
     * @return 任务的Bundle形式
     */
    public final Bundle getTask(String pkg) {
        database = openDatabase();
        String sql = "select * from _nsp_dwload where pkg_name = ?";
        Cursor cursor = database.rawQuery(sql, new String[]{String.valueOf(pkg)});
        Bundle bundle = null;

        // Only the first matching row is read. Columns are taken by position, in the order the
        // table is created: pkg_name, app_name, icon, url, status, completed, total, isSdcard,
        // filepath. With no row the result stays null.
        if (cursor.moveToNext()) {
            bundle = new Bundle();
            bundle.putString("pkg_name", cursor.getString(0));
            bundle.putString("app_name", cursor.getString(1));
            bundle.putString("icon", cursor.getString(2));
            bundle.putString("url", cursor.getString(3));
            bundle.putInt("status", cursor.getInt(4));
            bundle.putInt("completed", cursor.getInt(5));
            bundle.putInt("total", cursor.getInt(6));
            bundle.putInt("isSdcard", cursor.getInt(7));
            bundle.putString("filepath", cursor.getString(8));
        }

        cursor.close();

        return bundle;
    }

    @Override
    protected final void finalize() throws Throwable {
        // Closes a connection left open when the object is collected without close() having been
        // called.
        if (database != null) {
            database.close();
            database = null;
        }
        super.finalize();
    }
}
