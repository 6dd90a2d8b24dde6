package after.glow.editor.storage;

import after.glow.editor.wikiApplication;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import java.util.Vector;

/**
 * Static wrapper over the history table. Each method does nothing and returns false or null while
 * wikiApplication.databaseAccess is null.
 */
public final class History {

    /**
     * Delete all history entries from the database.
     * @modifies Database
     * @effects Clear the history database of titles
     * @return true if delete successful, else false
     */
    public static boolean deleteAllHistory() {
        boolean delete_result = false;
        if (wikiApplication.databaseAccess != null) {
            try {
                delete_result = wikiApplication.databaseAccess.deleteAllHistory();
                Log.d("fanapp", "History.DeleteAllHistory(). delete_result=" + delete_result);
            }
            catch (SQLException e) {
                Log.e("fanapp", "History.DeleteAllHistory() e=" + e);
            }
        }

        return delete_result;
    }

    /**
     * Delete an item from the page history table.
     * @param title the title of the item to delete
     * @modifies Database
     * @effects Remove the title from the page history database
     * @return boolean indicating success or failure of the delete
     */
    public static boolean deleteHistoryItem(String title) {
        boolean result = false;

        if (wikiApplication.databaseAccess != null) {
            // Titles are stored with each ' replaced by {quote}, so "Bob's" becomes "Bob{quote}s".
            // Lookups must encode the same way.
            title = title.replace("'", "{quote}");
            try {
                result = wikiApplication.databaseAccess.deleteHistoryItem(title);
            }
            catch (SQLException e) {
                Log.e("fanapp", "History.DeleteFromHistory() e=" + e);
            }
        }
        return result;
    }

    /**
     * Get all the titles in the history database.
     * @return a Vector<String> containing all history entries
     */
    public static Vector<String> getAllHistory() {
        // Stays null, not empty, when there are no rows or the query fails.
        Vector<String> vector_history_titles = null;

        if (wikiApplication.databaseAccess != null) {
            Cursor cursor = null;

            try {
                cursor = wikiApplication.databaseAccess.getAllHistory();

                if(cursor.getCount() > 0) {
                    int kount = 0;
                    while (cursor.moveToNext()) {

                        if (vector_history_titles == null) {
                            vector_history_titles = new Vector<String>();
                        }

                        String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                        // \Q...\E matches {quote} literally and turns it back into '.
                        title = title.replaceAll("\\Q{quote}\\E", "\'");

                        // Rows come newest first, so only the 100 most recent are returned. Rows
                        // 101 and later are deleted during the read. deleteHistoryItem re-encodes
                        // the decoded title, so it matches the stored form.
                        if (kount < 100) {
                            vector_history_titles.add(title);
                        }
                        else {
                            deleteHistoryItem(title);
                        }
                        kount++;
                    }
                }
            } catch (SQLException e) {
                Log.e("fanapp", "History.GetAllHistory() e=" + e);
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return vector_history_titles;
    }

    /**
     * Add or update the title in the history database.
     * @param title the title to add or update
     * @modifies Database
     * @effects Create or modify existing entry in the database
     */
    public static void markTitleViewed(String title) {

        if (wikiApplication.databaseAccess != null) {

            Cursor cursor = null;
            // Encoded before the lookup so it matches the stored form.
            title = title.replace("'", "{quote}");
            try {
                cursor = wikiApplication.databaseAccess.findHistory(title);

                // An existing title gets a fresh timestamp, which moves it to the top of
                // getAllHistory.
                if(cursor.getCount() > 0) { //Title already exists so update it.
                    wikiApplication.databaseAccess.updateHistory(title);
                }
                else { //New history so insert title.
                    wikiApplication.databaseAccess.insertHistory(title);
                }
            }
            catch (SQLException e) {
                Log.e("fanapp", "History.MarkTitleViewed() e=" + e);
            }
            if (cursor != null){
                cursor.close();
            }
        }
    }
}
