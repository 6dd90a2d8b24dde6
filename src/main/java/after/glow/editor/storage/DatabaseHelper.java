/*
 * Opens the app's SQLite database and, on first use, creates a history table keyed by title with a
 * last-modified time and an ignore table keyed by userId.
 */
package after.glow.editor.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "wiki2";
	/**
	 * Raising this number makes onUpgrade run on existing databases, which drops and recreates
	 * both tables.
	 */
	private static final int DATABASE_VERSION = 1;

	DatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(final SQLiteDatabase database) {
		// Because title is the primary key, a second insert of the same title is rejected instead
		// of adding a row.
		database.execSQL("CREATE TABLE history (title TEXT PRIMARY KEY, lastmodified BIGINT);");
		database.execSQL("CREATE TABLE ignore (userId TEXT PRIMARY KEY);");
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Log.w("WikiMobileDbHelper", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");

		// Every stored history title and ignored user is lost before onCreate runs again.
		db.execSQL("DROP TABLE IF EXISTS history;");
		db.execSQL("DROP TABLE IF EXISTS ignore;");
		onCreate(db);
	}
}
