/*
 * Checks the app's SQLite schema through DBHelper: a shared helper inserts one row into each of
 * four tables and reads it back. One test runs it on a new database; the other first makes a
 * version-3 file named in.live.radio.fm holding only the favorites and user station tables, so
 * DBHelper opens an older database instead of creating one. SQLiteOpenHelper runs onUpgrade, not
 * onCreate, when the stored version is lower, so that test covers the upgrade path.
 */
package in.live.radiofm.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The database holds every table DBHelper names, on a new install and after an update from version 3. */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /** Writes and reads a row in each of the tables version 4 adds. */
    private static void useTheSearchReportAndConversationTables() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Each row is table, column, value; one column is enough because the test checks only that
        // the table exists and takes a row.
        String[][] rows = {
                {DBHelper.TABLE_RECENT_SEARCHES, DBHelper.RECENT_SEARCHED_ITEM_NAME, "jazz"},
                {DBHelper.TABLE_SEARCH_API_BACKUP, DBHelper.SEARCH_API_TYPE, "station"},
                {DBHelper.TABLE_REPORTED_STATIONS, DBHelper.REPORTED_STATION_ID, "12"},
                {DBHelper.TABLE_NOTIFY_USER_CONVERSATION, DBHelper.NOTIFY_USER_CONVERSATION_ID, "c1"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put(row[1], row[2]);
            // insertOrThrow throws if the table or column is missing, failing the test with the
            // SQL error.
            db.insertOrThrow(row[0], null, values);
            Cursor rowsRead = db.query(row[0], null, null, null, null, null, null);
            // A count of 1 also needs each table to be empty before the insert.
            assertEquals(1, rowsRead.getCount());
            rowsRead.close();
        }
        db.close();
    }

    @Test
    public void aNewInstallHasTheSearchReportAndConversationTables() {
        useTheSearchReportAndConversationTables();
    }

    @Test
    public void anUpdateFromVersion3AddsTheSearchReportAndConversationTables() {
        // a database the previous version made: its tables, without the four
        SQLiteOpenHelper version3 = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "in.live.radio.fm", null, 3) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(DBHelper.CREATE_FAVORITES);
                db.execSQL(DBHelper.CREATE_USER_STATION);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // Opening writes the file at version 3, and closing releases it before DBHelper opens the
        // same database.
        version3.getWritableDatabase().close();
        useTheSearchReportAndConversationTables();
    }
}
