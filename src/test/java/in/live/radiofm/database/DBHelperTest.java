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
        ContentValues search = new ContentValues();
        search.put(DBHelper.RECENT_SEARCHED_ITEM_NAME, "jazz");
        db.insertOrThrow(DBHelper.TABLE_RECENT_SEARCHES, null, search);
        ContentValues backup = new ContentValues();
        backup.put(DBHelper.SEARCH_API_TYPE, "station");
        db.insertOrThrow(DBHelper.TABLE_SEARCH_API_BACKUP, null, backup);
        ContentValues reported = new ContentValues();
        reported.put(DBHelper.REPORTED_STATION_ID, "12");
        db.insertOrThrow(DBHelper.TABLE_REPORTED_STATIONS, null, reported);
        ContentValues conversation = new ContentValues();
        conversation.put(DBHelper.NOTIFY_USER_CONVERSATION_ID, "c1");
        db.insertOrThrow(DBHelper.TABLE_NOTIFY_USER_CONVERSATION, null, conversation);
        for (String table : new String[]{DBHelper.TABLE_RECENT_SEARCHES, DBHelper.TABLE_SEARCH_API_BACKUP,
                DBHelper.TABLE_REPORTED_STATIONS, DBHelper.TABLE_NOTIFY_USER_CONVERSATION}) {
            Cursor rows = db.query(table, null, null, null, null, null, null);
            assertEquals(1, rows.getCount());
            rows.close();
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
        version3.getWritableDatabase().close();
        useTheSearchReportAndConversationTables();
    }
}
