/*
 * Defines the names of the app's nine SQLite tables and their columns, the SQL that creates each
 * table, and the open helper that builds or upgrades the database file. SQLiteOpenHelper reads the
 * version stored in the file when the database is opened. A new file goes through onCreate, which
 * runs all nine create statements. A file stamped with a lower version goes through onUpgrade,
 * which adds only the tables that version lacks. Every create statement uses if not exists, so
 * running one against an existing table leaves that table and its rows unchanged.
 */
package in.live.radiofm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper stores this number in the database file; raising it makes the next open
     * call onUpgrade with the old number, so each new value needs a matching step there.
     */
    private final static int DBVersion = 4;
    /**
     * Name of the database file the helper opens in the app's database directory.
     */
    private final static String DBName = "in.live.radio.fm";

    public static final String REPORTED_STATION_ID = "station_id";
    public static final String REPORTED_STATION_NAME = "station_name";
    public static final String REPORTED_STATION_IMAGE = "station_img";
    public static final String REPORTED_STATION_COUNTRY = "station_country";
    public static final String REPORTED_STATION_GENRE = "station_genre";
    public static final String REPORTED_STATION_CITY = "station_city";
    public static final String REPORTED_STATION_STATE = "station_state";
    public static final String REPORTED_STATION_LANGUAGE = "station_language";
    public static final String REPORTED_STATION_FAILURE_TIME = "station_failure_time";

    /**
     * Favourites, recents and user stations reuse the plain column names station_id, stream_name,
     * media_link, genre and country, each in its own table, while most alarm columns carry an
     * _alarm suffix instead.
     */
    public static final String FAV_ID = "station_id";
    public static final String FAV_NAME = "stream_name";
    public static final String FAV_LINK = "media_link";
    public static final String FAV_GENRE = "genre";
    public static final String FAV_COUNTRY = "country";
    public static final String FAV_IMAGE = "fav_image_url";
    /**
     * rowid is the column SQLite keeps for every ordinary table; CREATE_FAVORITES does not declare
     * it, but it can still be selected and gives each favourite a unique row number.
     */
    public static final String FAV_ROW_ID = "rowid";

    public static final String REC_ID = "station_id";
    public static final String REC_NAME = "stream_name";
    public static final String REC_LINK = "media_link";
    public static final String REC_GENRE = "genre";
    public static final String REC_STREAM_TYPE = "stream_type";
    public static final String REC_CITY = "city";
    /**
     * Declared TEXT in CREATE_RECENT, so SQLite's text affinity stores play counts as strings.
     */
    public static final String REC_TIMES_PLAYED = "times_played";
    /**
     * The only INTEGER column of the recent table.
     */
    public static final String REC_LAST_PLAYED_DATE = "last_played_date";
    public static final String REC_COUNTRY = "country";
    public static final String REC_IMAGE = "rec_image_url";

    public static final String RECENT_SEARCHED_ITEM_NAME = "recent_searched_item_name";
    public static final String RECENT_SEARCHED_ITEM_TYPE = "recent_searched_item_type";
    public static final String RECENT_SEARCHED_ITEM_TIME = "recent_searched_item_time";

    public static final String SEARCH_API_TYPE = "search_api_type";
    public static final String SEARCH_API_DATE = "search_api_date";
    public static final String SEARCH_API_DATA = "search_api_data";

    public static final String NOTIFY_USER_CONVERSATION_ID = "notify_con_id";
    public static final String NOTIFY_USER_CONVERSATION_READ_STATUS = "notify_con_status";

    /**
     * Sole column of the app counter table, which has no key, so each insert adds a separate row.
     */
    public static final String AC_TIMES= "times";

    public static final String ALARM_ID = "station_alarm_id";
    public static final String ALARM_STATION_ID = "station_id_alarm";
    public static final String ALARM_STATION_NAME = "station_name_alarm";
    public static final String ALARM_STATION_GENRE = "station_genre_alarm";
    public static final String ALARM_STATION_COUNTRY = "station_country_alarm";
    public static final String ALARM_STATION_PROGRAM_NAME = "station_program_name_alarm";
    public static final String ALARM_TIME = "station_alarm_time";
    public static final String ALARM_IS_REPEAT = "is_alarm_repeating";
    public static final String ALARM_DAYS_OF_WEEK = "days_of_week_of_alarm";
    public static final String ALARM_STATUS = "is_alarm_active";

    /**
     * Reads SQLite's implicit rowid, as FAV_ROW_ID does for favourites.
     */
    public static final String USER_STATION_ROW_ID = "rowid";
    public static final String USER_STATION_ID = "station_id";
    public static final String USER_STATION_NAME = "stream_name";
    public static final String USER_STATION_LINK = "media_link";
    public static final String USER_STATION_GENRE = "genre";
    public static final String USER_STATION_COUNTRY = "country";
    public static final String USER_STATION_IMAGE = "fav_image_url";

    public static final String TABLE_APP_COUNTER =  "radio_app_counter";
    public static final String TABLE_FAVORITES = "radio_favorites_table";
    public static final String TABLE_RECENT = "radio_recent_table";
    public static final String TABLE_ALARM = "alarm_tbl";
    public static final String TABLE_USER_STATIONS = "user_stations_table";
    public static final String TABLE_RECENT_SEARCHES = "recent_searches_tbl";
    public static final String TABLE_SEARCH_API_BACKUP = "search_api_backup_tbl";
    public static final String TABLE_REPORTED_STATIONS = "reported_stations_tbl";
    public static final String TABLE_NOTIFY_USER_CONVERSATION = "notify_user_con_tbl";

    /**
     * Each array lists its table's columns for use as a query projection; the returned cursor
     * keeps array order, so in FAV_ALL_COLUMNS index 0 is rowid and index 1 is station_id.
     */
    public static final String[] FAV_ALL_COLUMNS = {FAV_ROW_ID, FAV_ID, FAV_NAME, FAV_LINK, FAV_GENRE, FAV_COUNTRY, FAV_IMAGE};
    public static final String[] REC_ALL_COLUMNS = {REC_ID, REC_NAME, REC_LINK, REC_GENRE, REC_STREAM_TYPE, REC_CITY, REC_TIMES_PLAYED, REC_LAST_PLAYED_DATE, REC_COUNTRY, REC_IMAGE};
    /**
     * Follows the declaration order of CREATE_ALARM_TABLE, with the station fields placed before
     * the alarm id.
     */
    public static final String[] ALARM_ALL_COLUMNS = {ALARM_STATION_ID, ALARM_STATION_NAME, ALARM_STATION_GENRE, ALARM_STATION_COUNTRY, ALARM_ID, ALARM_STATION_PROGRAM_NAME, ALARM_TIME, ALARM_IS_REPEAT, ALARM_DAYS_OF_WEEK, ALARM_STATUS};
    public static final String[] USER_STATION_ALL_COLUMNS = {USER_STATION_ROW_ID, USER_STATION_ID, USER_STATION_NAME, USER_STATION_LINK, USER_STATION_GENRE, USER_STATION_COUNTRY, USER_STATION_IMAGE};
    public static final String[] RECENT_SEARCHED_ALL_COLUMNS = {RECENT_SEARCHED_ITEM_NAME, RECENT_SEARCHED_ITEM_TYPE, RECENT_SEARCHED_ITEM_TIME};
    public static final String[] SEARCH_API_BACKUP_ALL_COLUMNS = {SEARCH_API_TYPE,SEARCH_API_DATE,SEARCH_API_DATA};
    public static final String[] NOTIFY_USER_CONVERSATION_ALL_COLUMNS = {NOTIFY_USER_CONVERSATION_ID,NOTIFY_USER_CONVERSATION_READ_STATUS};
    public static final String[] REPORTED_STATION_ALL_COLUMNS = {REPORTED_STATION_ID,REPORTED_STATION_NAME,REPORTED_STATION_IMAGE,REPORTED_STATION_COUNTRY,REPORTED_STATION_GENRE,REPORTED_STATION_CITY,REPORTED_STATION_STATE,REPORTED_STATION_LANGUAGE,REPORTED_STATION_FAILURE_TIME};



    /**
     * CREATE_FAVORITES and CREATE_USER_STATION are public, unlike the other create statements, and
     * they build two tables with the same six TEXT columns.
     */
    public static final String CREATE_FAVORITES = "create table if not exists "+TABLE_FAVORITES+"("+ FAV_ID +" TEXT, "+FAV_NAME+" TEXT, "+ FAV_LINK +" TEXT, "+FAV_GENRE+" TEXT, "+ FAV_COUNTRY +" TEXT, "+FAV_IMAGE+" TEXT);";

    private static final String CREATE_TBL_AC = "CREATE TABLE IF NOT EXISTS "+TABLE_APP_COUNTER+"( "+ AC_TIMES +" INTEGER);";

    /**
     * Alarm id, time, repeat flag and active flag are INTEGER, and the days of the week are kept
     * as one TEXT value.
     */
    private static final String CREATE_ALARM_TABLE = "create table if not exists "+TABLE_ALARM+"("+ALARM_STATION_ID+" TEXT, "+ALARM_STATION_NAME+" TEXT, "+ALARM_STATION_GENRE+" TEXT, "+ALARM_STATION_COUNTRY+" TEXT, "+ALARM_ID+" INTEGER, "+ALARM_STATION_PROGRAM_NAME+" TEXT, "+ALARM_TIME+" INTEGER, "+ALARM_IS_REPEAT+" INTEGER, "+ALARM_DAYS_OF_WEEK+" TEXT, "+ALARM_STATUS+" INTEGER);";

    public static final String CREATE_USER_STATION = "create table if not exists "+TABLE_USER_STATIONS+"("+ USER_STATION_ID +" TEXT, "+USER_STATION_NAME+" TEXT, "+ USER_STATION_LINK +" TEXT, "+USER_STATION_GENRE+" TEXT, "+ USER_STATION_COUNTRY +" TEXT, "+USER_STATION_IMAGE+" TEXT);";

    private static final String CREATE_RECENT_SEARCHES_TABLE = "create table if not exists "+TABLE_RECENT_SEARCHES+"("+RECENT_SEARCHED_ITEM_NAME+" TEXT, "+RECENT_SEARCHED_ITEM_TYPE+" TEXT, "+RECENT_SEARCHED_ITEM_TIME+" INTEGER);";
    private static final String CREATE_SEARCH_API_BACKUP_TABLE = "create table if not exists "+TABLE_SEARCH_API_BACKUP+"("+SEARCH_API_TYPE+" TEXT, "+SEARCH_API_DATE+" INTEGER, "+SEARCH_API_DATA+" TEXT);";
    private static final String CREATE_REPORTED_STATIONS_TABLE = "create table if not exists "+TABLE_REPORTED_STATIONS+"("+REPORTED_STATION_ID+" TEXT, "+REPORTED_STATION_NAME+" TEXT, "+REPORTED_STATION_IMAGE+" TEXT, "+REPORTED_STATION_COUNTRY+" TEXT, "+REPORTED_STATION_GENRE+" TEXT, "+REPORTED_STATION_CITY+" TEXT, "+REPORTED_STATION_STATE+" TEXT, "+REPORTED_STATION_LANGUAGE+" TEXT, "+REPORTED_STATION_FAILURE_TIME+" INTEGER);";
    private static final String CREATE_NOTIFY_USER_CONVERSATION_TABLE = "create table if not exists "+TABLE_NOTIFY_USER_CONVERSATION+"("+NOTIFY_USER_CONVERSATION_ID+" TEXT, "+NOTIFY_USER_CONVERSATION_READ_STATUS+" INTEGER);";

    private static final String CREATE_RECENT = "create table if not exists "+TABLE_RECENT+"("+ REC_ID +" TEXT, "+REC_NAME+" TEXT, "+ REC_LINK +" TEXT, "+REC_GENRE+" TEXT, "+ REC_STREAM_TYPE +" TEXT, "+REC_CITY+" TEXT, "+ REC_TIMES_PLAYED +" TEXT, "+REC_LAST_PLAYED_DATE+" INTEGER, "+ REC_COUNTRY +" TEXT, "+REC_IMAGE+" TEXT);";


    /**
     * Private, so callers go through the one-argument constructor, which fixes the file name and
     * the version; the null factory selects the default cursor.
     */
    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DBHelper(Context context) {
        this(context, DBName, null, DBVersion);
    }

    /**
     * SQLiteOpenHelper calls this only when the file has no stored version yet, and stamps version
     * 4 after it returns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // The nine tables are created one by one and errors are only printed. If one statement
        // throws, the tables after it in this block are not created.
        try {
           db.execSQL(CREATE_TBL_AC);
           db.execSQL(CREATE_FAVORITES);
           db.execSQL(CREATE_RECENT);
           db.execSQL(CREATE_ALARM_TABLE);
           db.execSQL(CREATE_USER_STATION);
           db.execSQL(CREATE_RECENT_SEARCHES_TABLE);
           db.execSQL(CREATE_SEARCH_API_BACKUP_TABLE);
           db.execSQL(CREATE_REPORTED_STATIONS_TABLE);
           db.execSQL(CREATE_NOTIFY_USER_CONVERSATION_TABLE);
        }
        catch (Exception e)
        {
            // Because the exception is caught, the helper still records version 4, so a later open
            // runs neither onCreate nor onUpgrade for any tables left missing.
            e.printStackTrace();
        }
    }

    /**
     * Called inside SQLiteOpenHelper's transaction when the stored version is below DBVersion;
     * newVersion is always 4 here, because DBVersion is the only version ever passed to the
     * superclass.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // An exception skips the remaining statements and is dropped without output; the helper
        // then still stamps version 4, so the upgrade is not retried.
        try {

            // Each old version takes its own branch. A version-1 database reaching 3 or later takes
            // the second branch and ends with the same alarm and user-station tables that onCreate
            // builds; every database reaching 4 then gets the four tables that version 4 adds.
            if (oldVersion == 1 && newVersion == 2)
            {
                db.execSQL(CREATE_ALARM_TABLE);

            }
            else if (oldVersion == 1 && newVersion >= 3)
            {
                db.execSQL(CREATE_ALARM_TABLE);
                db.execSQL(CREATE_USER_STATION);

            }
            else if (oldVersion == 2 && newVersion >= 3)
            {
                db.execSQL(CREATE_USER_STATION);

            }
            // This test reads newVersion rather than oldVersion, so it runs on every upgrade that
            // reaches 4, from version 1, 2 or 3; a later upgrade from 4 would run it again, and if
            // not exists turns those statements into no-ops.
            if (newVersion >= 4)
            {
                db.execSQL(CREATE_RECENT_SEARCHES_TABLE);
                db.execSQL(CREATE_SEARCH_API_BACKUP_TABLE);
                db.execSQL(CREATE_REPORTED_STATIONS_TABLE);
                db.execSQL(CREATE_NOTIFY_USER_CONVERSATION_TABLE);
            }
        } catch (Exception e)
        {

        }

    }

}
