package after.glow.editor.storage;

import after.glow.editor.wikiApplication;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

/**
 * Static helpers over wikiApplication.databaseAccess for the ignore table. An SQLException is
 * logged and turns into a false or null result, not a thrown error.
 */
public final class IgnoreItem {

    /**
     * Delete an entry from the ignore database.
     * @param nickId - the userId of the entry to remove from the database
     * @modifies Database
     * @effects Remove the nickId from the database
     */
    public static boolean deleteIgnoreItem(final String nickId) {
        boolean delete_result = false;
        try {
            delete_result = wikiApplication.databaseAccess.deleteIgnoreItem(nickId);
            Log.d("fanapp", "IgnoreItem.DeleteFromIgnoreItem() nickId=" + nickId + ". delete_result=" + delete_result);
        } catch (SQLException e) {
            Log.e("fanapp", "IgnoreItem.DeleteFromIgnoreItem() e=" + e);
        }
        return delete_result;
    }

    /**
     * Get an item from the ignore database if it exists.
     * @param nickId - the userId to look for
     * @return the userId if found, or null
     */
    public static String getIgnoreItem(final String nickId) {
        String returnId = null;
        Cursor cursor = null;
        try {
            cursor = wikiApplication.databaseAccess.findIgnoreItem(nickId);

            // findIgnoreItem has already moved to the first row. Checking the count first makes an
            // empty result return null.
            if(cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    returnId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            Log.e("fanapp", "IgnoreItem.GetIgnoreItem() e=" + e);
        }
        // The cursor is closed after the try, so it is released both on success and after a caught
        // SQLException.
        if (cursor != null) {
            cursor.close();
        }

        return returnId;
    }
}
