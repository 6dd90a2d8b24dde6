package after.glow.editor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Wraps the "history" and "ignore" tables. open() must run before any other method, because
 * database stays null until then.
 */
public final class DatabaseAccess {

	private final Context context;
	private SQLiteDatabase database;
	private DatabaseHelper dbHelper;

	public DatabaseAccess(final Context context) {
		this.context = context;
	}

	public DatabaseAccess open() {

		// Each open() builds a new helper. DatabaseHelper.onCreate creates the tables on the first
		// open of a fresh database.
		dbHelper = new DatabaseHelper(context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Insert the userId into the ignore table
	 * @param userId to be inserted into ignore table
	 * @return the rowId of the inserted row
	 */
	public long insertIgnoreItem(final String userId) {
		final ContentValues initialValues = new ContentValues();
		initialValues.put("userId", userId);
		// userId is the primary key, so inserting an existing id fails, and insert returns -1
		// instead of a row id.
		return database.insert("ignore", null, initialValues);
	}

	/**
	 * Check in the history database if title exists
	 * @param title - title to find in the database
	 * @return a cursor to the found title
	 */
	public Cursor findHistory(final String title) {

		// title is the primary key, so at most one row matches. The cursor is left on its first
		// row, and getCount still reports the total.
		final Cursor result = database.query(true, "history",
				new String[]{"title"},
				"title = ?", new String[]{String.valueOf(title)},
				null, null, null, null);
		if ((result != null)) {
			result.moveToFirst();
		}
		return result;
	}

	/**
	 * Delete all entries from the history database
	 * @return boolean indicating success or not
	 */
	public boolean deleteAllHistory() {
		// Also returns false when the table was already empty, not only on failure.
		return database.delete("history", null, null) > 0;
	}


	/**
	 * Return all the entries from the history database
	 * @return a cursor object to the entries
	 */
	public Cursor getAllHistory() {
		// Newest first. History.getAllHistory relies on this order to keep the 100 most recent
		// titles.
		return database.query("history", new String[]{"title"},
				null, null, null, null, "lastmodified DESC");
	}

	/**
	 * Update the title modified time to now
	 * @return boolean indicating success or failure
	 */
	public boolean updateHistory(final String title) {
		final ContentValues args = new ContentValues();
		args.put("title", title);
		args.put("lastmodified", System.currentTimeMillis());
		// Sets lastmodified to now in epoch milliseconds. Returns false when no row has this
		// title.
		return database.update("history", args,
				"title = ?",
				new String[]{String.valueOf(title)}) > 0;
	}

	/**
	 * Find an entry in the ignore database
	 * @param userId - userID to find in the ignore database
	 * @return a Cursor object pointing to the first matching userId
	 */
	public Cursor findIgnoreItem(final String userId) {

		final Cursor result = database.query(true, "ignore",
				new String[]{"userId"},
				"userId = ?", new String[]{String.valueOf(userId)},
				null, null, null, null);

		if ((result != null)) {
			result.moveToFirst();
		}
		return result;
	}

	/**
	 * Update the ignore table entry
	 * @param userId - usedId to update in the ignore database
	 * @return boolean indicating success or failure
	 */
	public boolean updateIgnoreItem(final String userId) {
		final ContentValues args = new ContentValues();
		args.put("userId", userId);
		// Writes userId back as its own value, so the result only shows whether the row exists.
		return database.update("ignore", args,
				"userId = ?",
				new String[]{String.valueOf(userId)}) > 0;
	}


	/**
	 *
	 * @param title - the title entry to remove from the database
	 * @return boolean indicating success or failure
	 */
	public boolean deleteHistoryItem(final String title) {
		return database.delete("history", "title = ?", new String[]{String.valueOf(title)}) > 0;
	}


	/**
	 * Delete an entry from the ignore database.
	 * @param nickId - the userId of the entry to remove from the database
	 * @return boolean indicating success or failure
	 */
	public boolean deleteIgnoreItem(final String nickId) {
		return database.delete("ignore", "userId = ?", new String[]{String.valueOf(nickId)}) > 0;
	}

	/**
	 *
	 * @param title - title to insert into the history database
	 * @return a long representing the rowId of the inserted row
	 */
	public long insertHistory(final String title) {
		final ContentValues initialValues = new ContentValues();
		initialValues.put("title", title);
		initialValues.put("lastmodified", System.currentTimeMillis());
		// A duplicate title returns -1, so callers check findHistory before inserting.
		return database.insert("history", null, initialValues);
	}
}
