package cn.selnetix.fu.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the _nsp_dwload table on the database's first open, at schema version 1; onUpgrade does
 * nothing for later versions.
 */
final class DownloadDbHelper extends SQLiteOpenHelper {
	final DownloadDb downloadDb;

	public DownloadDbHelper(DownloadDb downloadDb, Context context, String name) {
		super(context, name, null, 1);
		this.downloadDb = downloadDb;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// SQLite does not enforce the declared lengths, so varchar(32) does not cut longer URLs or
		// names. Every column is not null with a default, and no primary key is declared.
		StringBuilder sql = new StringBuilder(1024)
				.append("CREATE TABLE IF NOT EXISTS _nsp_dwload (")
				.append("pkg_name varchar(32) not null default '',")
				.append("app_name varchar(32) not null default '',")
				.append("icon varchar(32) not null default '',")
				.append("url varchar(32) not null default '',")
				.append("status int(1) not null default 0,")
				.append("completed int (11) not null default 0,")
				.append("total int(11) not null default '0',")
				.append("isSdcard int(1) not null default 0,")
				.append("filepath varchar(128) not null default '')");

		db.execSQL(sql.toString());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int currentVersion) {
	}
}
