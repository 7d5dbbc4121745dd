/*
 * Gives out the app's SQLite database through one lazily created helper shared by all callers. It
 * creates the song, album, artist, playlist and user tables on first open, and drops and recreates
 * all of them when the schema version rises. getDatabase and closeDB are synchronized on the
 * class; closeDB drops both references so the next getDatabase opens a new helper.
 */
package com.zalnovel.come.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zalnovel.come.ComeConstants;
import com.zalnovel.come.sqlite.dao.AlbumDao;
import com.zalnovel.come.sqlite.dao.ArtistDao;
import com.zalnovel.come.sqlite.dao.PlaylistDao;
import com.zalnovel.come.sqlite.dao.SongDao;
import com.zalnovel.come.sqlite.dao.UserDao;

public class DBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DBHelper";

	private static DBHelper helper;
	private static SQLiteDatabase database;

	private DBHelper(Context context) {
		super(context, ComeConstants.DB_NAME, null, ComeConstants.DB_VERSION);
	}

	public static synchronized SQLiteDatabase getDatabase(Context context) {
		// A database closed elsewhere also leads to a new helper and connection.
		if (database == null || !database.isOpen()) {
			// The application context keeps the static helper from holding an activity alive.
			helper = new DBHelper(context.getApplicationContext());
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public static synchronized void closeDB() {
		if (helper != null) {
			helper.close();
		}
		helper = null;
		database = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d(TAG, "onCreate");
		db.execSQL(SongDao.createTableSQL());
		db.execSQL(AlbumDao.createTableSQL());
		db.execSQL(ArtistDao.createTableSQL());
		db.execSQL(PlaylistDao.createTableSQL());
		db.execSQL(UserDao.createTableSQL());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every row in these tables is discarded on upgrade; nothing is migrated.
		Log.d(TAG, "onUpgrade " + oldVersion + " -> " + newVersion);
		db.execSQL(SongDao.deleteTableSQL());
		db.execSQL(AlbumDao.deleteTableSQL());
		db.execSQL(ArtistDao.deleteTableSQL());
		db.execSQL(PlaylistDao.deleteTableSQL());
		db.execSQL(UserDao.deleteTableSQL());
		onCreate(db);
	}
}
