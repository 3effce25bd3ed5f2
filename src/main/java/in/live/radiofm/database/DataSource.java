/*
 * Stores and reads a radio app's local records in SQLite: a launch counter, favourite stations,
 * recently played stations, alarms and stations the user added. Each record is copied between a
 * StationModel or AlarmModel and a row of ContentValues or a Cursor. getAppCounter opens and
 * closes the database by itself. Every other method uses the database field directly, so open()
 * must have run first and close() must not have run since. All methods share one cursor field;
 * each query replaces it and closes it before returning.
 */
package in.live.radiofm.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import in.live.radiofm.remote.model.AlarmModel;
import in.live.radiofm.remote.model.StationModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DataSource {

	/**
	 * Writable handle taken from the helper in open(); it stays assigned after close(), so only
	 * the open/close order keeps it usable.
	 */
	private SQLiteDatabase database;
	private DBHelper dbHelper;
	/**
	 * Shared by every query method; it holds only the cursor of the most recent query, which that
	 * method closes before returning.
	 */
	private Cursor cursor;

	public DataSource(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	/**
	 * Must run before any method except getAppCounter. getWritableDatabase can throw SQLException
	 * when the database cannot be opened.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the helper's database, so the database field must not be used again until open() is
	 * called.
	 */
	public void close() {
		dbHelper.close();
	}

	/**
	 * Opens and closes the database itself, so after it returns the database is closed and open()
	 * is needed before other calls. With incrementCount true, a stored 4 becomes 5 and 5 is
	 * returned. With false, 4 is returned unchanged. On an empty table the first row is inserted
	 * with 1 or 0 and that value is returned.
	 */
	public int getAppCounter(boolean incrementCount) {
		// count doubles as the increment flag and as the value to insert when the table has no row
		// yet.
		int count = incrementCount ? 1 : 0;
		this.open();
		cursor = database.query("radio_app_counter",
				new String[] { "times" }, null, null, null, null, null);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int storedCount = cursor.getInt(cursor
					.getColumnIndex("times"));
			// The update has no where clause, so it rewrites the times column of every row in the
			// table; storedCount is bumped locally so the return value matches what was written.
			if (count != 0) {
				ContentValues args = new ContentValues();
				args.put("times", storedCount + 1);
				database.update("radio_app_counter", args, null, null);
				storedCount++;
			}
			count = storedCount;
		} else if (cursor.getCount() == 0) {
			ContentValues args = new ContentValues();
			args.put("times", count);
			database.insert("radio_app_counter", null, args);
		} else {
			count = 0;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Closes the whole helper, not just this cursor.
		this.close();
		return count;
	}

	/**
	 * Returns every favourite as a StationModel, newest first, or an empty list when there are
	 * none; never null.
	 */
	public List<StationModel> getFavoriteList() {

		List<StationModel> modelList = new ArrayList<StationModel>();

		// Ordering by rowid DESC puts the most recently inserted favourite first; reading rowid
		// below relies on DBHelper.FAV_ALL_COLUMNS naming it.
		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				null, null, null, null, "rowid" + " DESC", null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				StationModel stationModel = new StationModel();

				// The integer rowid is stored on the model as a string.
				stationModel.setRowId(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("rowid"))));
				stationModel.setStationId(cursor.getString(cursor
						.getColumnIndex("station_id")));
				stationModel.setStationName(cursor.getString(cursor
						.getColumnIndex("stream_name")));
				stationModel.setStationGenre(cursor.getString(cursor
						.getColumnIndex("genre")));
				stationModel.setStationCountryName(cursor.getString(cursor
						.getColumnIndex("country")));
				stationModel.setStationStreamLink(cursor.getString(cursor
						.getColumnIndex("media_link")));
				stationModel.setStationImage(cursor.getString(cursor
						.getColumnIndex("fav_image_url")));
				modelList.add(stationModel);
				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return modelList;
	}

	/**
	 * True when at least one row with this station_id was deleted; false when none matched.
	 */
	public boolean removeFavorite(String stationId) {

		return (database.delete("radio_favorites_table", "station_id"
				+ "=?", new String[] { stationId }) > 0);
	}

	/**
	 * stationId selects the row to change, while the new values come from the model, so the row's
	 * station_id can be changed to the model's id. Returns true only if a row matched.
	 */
	public boolean updateFavorite(StationModel stationModel, String stationId) {

		ContentValues fav_values = new ContentValues();
		fav_values.put("station_id",
				stationModel.getStationId());
		fav_values.put("stream_name",
				stationModel.getStationName());
		fav_values.put("media_link",
				stationModel.getStationStreamLink());
		fav_values.put("country",
				stationModel.getStationCountryName());
		fav_values.put("genre",
				stationModel.getStationGenre());
		fav_values.put("fav_image_url",
				stationModel.getStationImage());

		return (database.update("radio_favorites_table", fav_values,
				"station_id" + "=?", new String[] { stationId }) > 0);

	}

	/**
	 * Refuses duplicates by station_id: returns false without writing when the station is already
	 * a favourite. Otherwise insert returns the new row id, or -1 on failure, so a positive id
	 * means success.
	 */
	public boolean addToFavorite(StationModel stationModel) {

		if (isAlreadyInFavorites(stationModel.getStationId())) {
			return false;
		}

		ContentValues args = new ContentValues();
		args.put("station_id",
				stationModel.getStationId());
		args.put("stream_name",
				stationModel.getStationName());
		args.put("media_link",
				stationModel.getStationStreamLink());
		args.put("country",
				stationModel.getStationCountryName());
		args.put("genre",
				stationModel.getStationGenre());
		args.put("fav_image_url",
				stationModel.getStationImage());

		return (database.insert("radio_favorites_table", null, args) > 0);
	}

	/**
	 * Counts the rows by fetching all favourite columns and reading the cursor's row count.
	 */
	public int getFavoriteListSize() {
		int size = 0;
		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				null, null, null, null, null);

		size = cursor.getCount();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return size;
	}

	/**
	 * True when any favourite row has this station_id; addToFavorite uses it to avoid duplicate
	 * rows.
	 */
	public boolean isAlreadyInFavorites(String stationId) {
		boolean stationPresent = false;

		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				"station_id" + "=?", new String[] { stationId },
				null, null, null);

		if (cursor.getCount() > 0) {
			stationPresent = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return stationPresent;
	}

	/**
	 * Builds the model from the first matching row only, or returns null when no favourite has
	 * this id. The cursor is closed on both branches before returning.
	 */
	public StationModel getSingleFavoriteStation(String stationId) {
		StationModel stationModel = null;

		cursor = database.query("radio_favorites_table", DBHelper.FAV_ALL_COLUMNS,
				"station_id" + "=?", new String[] { stationId },
				null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			stationModel = new StationModel();

			stationModel.setRowId(String.valueOf(cursor.getInt(cursor
					.getColumnIndex("rowid"))));
			stationModel.setStationId(cursor.getString(cursor
					.getColumnIndex("station_id")));
			stationModel.setStationName(cursor.getString(cursor
					.getColumnIndex("stream_name")));
			stationModel.setStationGenre(cursor.getString(cursor
					.getColumnIndex("genre")));
			stationModel.setStationCountryName(cursor.getString(cursor
					.getColumnIndex("country")));
			stationModel.setStationStreamLink(cursor.getString(cursor
					.getColumnIndex("media_link")));
			stationModel.setStationImage(cursor.getString(cursor
					.getColumnIndex("fav_image_url")));
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return stationModel;
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return null;
		}

	}

	/**
	 * Returns the stored times_played of the station's recent row, or -1 when the station is not
	 * in the recent table. addToRecent treats -1 as "insert new" and any other value as the
	 * current play count.
	 */
	private int isAlreadyInRecent(String stationId) {

		// -1 is the not-found marker; a stored count is never negative under addToRecent, which
		// starts at 0 and only adds one.
		int times = -1;
		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS,
				"station_id" + "=?", new String[] { stationId },
				null, null, null);

		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// times_played is read as text and parsed, so a non-numeric stored value makes
				// parseInt throw NumberFormatException.
				times = Integer.parseInt(cursor.getString(cursor
						.getColumnIndex("times_played")));
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return times;
	}

	/**
	 * Returns all recent stations ordered by last_played_date, latest first, or an empty list.
	 * Unlike favourites, it fills region, play time and play count, and does not set rowId.
	 */
	public List<StationModel> getAllRecent() {

		List<StationModel> recentList = new ArrayList<StationModel>();
		// last_played_date holds epoch milliseconds, so descending order is newest play first.
		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS,
				null, null, null, null, "last_played_date" + " DESC", null);

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				StationModel streamInfo = new StationModel();
				streamInfo.setStationId(cursor.getString(cursor
						.getColumnIndex("station_id")));
				streamInfo.setStationName(cursor.getString(cursor
						.getColumnIndex("stream_name")));
				streamInfo.setStationGenre(cursor.getString(cursor
						.getColumnIndex("genre")));
				streamInfo.setStationCountryName(cursor.getString(cursor
						.getColumnIndex("country")));
				streamInfo.setStationStreamLink(cursor.getString(cursor
						.getColumnIndex("media_link")));
				streamInfo.setStationRegion(cursor.getString(cursor
						.getColumnIndex("city")));
				streamInfo.setLastPlayedTime(cursor.getLong(cursor
						.getColumnIndex("last_played_date")));
				streamInfo.setTimesPlayed(cursor.getString(cursor
						.getColumnIndex("times_played")));
				streamInfo.setStationImage(cursor.getString(cursor
						.getColumnIndex("rec_image_url")));

				recentList.add(streamInfo);
				cursor.moveToNext();
			}

		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return recentList;
	}

	/**
	 * Clears the whole recent table; false only when it was already empty.
	 */
	public boolean removeAllRecent() {
		return (database.delete("radio_recent_table", null, null) > 0);
	}

	public boolean removeRecentAtId(String stationId) {
		return (database.delete("radio_recent_table", "station_id"
				+ "=?", new String[] { stationId }) > 0);
	}

	/**
	 * Returns the single most recently played station, or null when the recent table is empty.
	 */
	public StationModel getMostRecentStation() {

		StationModel recentModel = null;
		// The limit "1" makes the loop below run at most once.
		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS,
				null, null, null, null,
				"last_played_date" + " DESC", "1");

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				recentModel = new StationModel();
				recentModel.setStationId(cursor.getString(cursor
						.getColumnIndex("station_id")));
				recentModel.setStationName(cursor.getString(cursor
						.getColumnIndex("stream_name")));
				recentModel.setStationGenre(cursor.getString(cursor
						.getColumnIndex("genre")));
				recentModel.setStationCountryName(cursor.getString(cursor
						.getColumnIndex("country")));
				recentModel.setStationStreamLink(cursor.getString(cursor
						.getColumnIndex("media_link")));
				recentModel.setStationRegion(cursor.getString(cursor
						.getColumnIndex("city")));
				recentModel.setLastPlayedTime(cursor.getLong(cursor
						.getColumnIndex("last_played_date")));
				recentModel.setTimesPlayed(cursor.getString(cursor
						.getColumnIndex("times_played")));
				recentModel.setStationImage(cursor.getString(cursor
						.getColumnIndex("rec_image_url")));

				cursor.moveToNext();
			}

		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return recentModel;
	}

	/**
	 * Row count of the recent table, found by querying every row.
	 */
	public int getRecentListSize() {
		int size = 0;
		cursor = database.query("radio_recent_table", DBHelper.REC_ALL_COLUMNS,
				null, null, null, null, null);

		size = cursor.getCount();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return size;
	}

	/**
	 * Records a play. A known station has its row rewritten with a play count one higher and the
	 * current time. A new station is inserted with count "0". Returns the same model object
	 * updated with the play time, or null on a missing id or a failed write.
	 */
	public StationModel addToRecent(StationModel stationModel) {

		// A null model or an empty station id is rejected before any query, since the id is the
		// lookup key for both branches.
		if (stationModel == null
				|| TextUtils.isEmpty(stationModel.getStationId())) {
			return null;
		}

		// Despite the name, this value is the stored play count, not a row id.
		int recentId = isAlreadyInRecent(stationModel.getStationId());
		// Wall-clock epoch milliseconds, used both as the stored last_played_date and on the
		// returned model.
		long timeInMillis = Calendar.getInstance().getTimeInMillis();

		// Existing row: update it in place, so a station never has two recent rows through this
		// path.
		if (recentId != -1) {

			ContentValues args_update = new ContentValues();
			args_update
					.put("station_id", stationModel.getStationId());
			args_update.put("stream_name",
					stationModel.getStationName());
			args_update.put("media_link",
					stationModel.getStationStreamLink());
			args_update.put("country",
					stationModel.getStationCountryName());
			args_update.put("genre",
					stationModel.getStationGenre());
			// stream_type is always written as an empty string on both branches.
			args_update.put("stream_type", "");
			args_update.put("city",
					stationModel.getStationRegion());
			// Play count goes up by one: stored 0 becomes 1, stored 3 becomes 4.
			args_update.put("times_played", (recentId + 1));
			args_update.put("last_played_date", timeInMillis);
			args_update.put("rec_image_url",
					stationModel.getStationImage());

			// Only the play time is copied back to the model here; its times played and row id are
			// left as the caller set them.
			if (database.update("radio_recent_table", args_update,
					"station_id" + "=?",
					new String[] { stationModel.getStationId() }) > 0) {
				stationModel.setLastPlayedTime(timeInMillis);
				return stationModel;
			} else {
				return null;
			}
		} else {

			// New station: first play is stored with count "0", so the count equals plays after
			// the first.
			ContentValues args_new = new ContentValues();
			args_new.put("station_id", stationModel.getStationId());
			args_new.put("stream_name",
					stationModel.getStationName());
			args_new.put("media_link",
					stationModel.getStationStreamLink());
			args_new.put("country",
					stationModel.getStationCountryName());
			args_new.put("genre",
					stationModel.getStationGenre());
			args_new.put("stream_type", "");
			args_new.put("city",
					stationModel.getStationRegion());
			args_new.put("times_played", "0");
			args_new.put("last_played_date", timeInMillis);
			args_new.put("rec_image_url",
					stationModel.getStationImage());

			// insert returns the new rowid, or -1 when the insert fails.
			long id = database.insert("radio_recent_table", null, args_new);

			// On success the model receives the new row id as a string plus the stored time and
			// count.
			if (id != -1) {
				stationModel.setLastPlayedTime(timeInMillis);
				stationModel.setRowId(String.valueOf(id));
				stationModel.setTimesPlayed("0");
				return stationModel;
			}
		}
		return null;
	}

	/**
	 * Writes one alarm row from the model; true when insert returns a positive row id.
	 */
	public boolean insertAlarm(AlarmModel alarmModel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("station_id_alarm",
				alarmModel.getAlarmStationId());
		initialValues.put("station_name_alarm",
				alarmModel.getAlarmStationName());
		initialValues.put("station_genre_alarm",
				alarmModel.getAlarmStationGenre());
		initialValues.put("station_country_alarm",
				alarmModel.getAlarmStationCountry());
		initialValues.put("station_alarm_id", alarmModel.getAlarmId());
		initialValues.put("station_program_name_alarm",
				alarmModel.getAlarmProgramName());
		initialValues
				.put("days_of_week_of_alarm", alarmModel.getDaysOfWeek());

		// The boolean flags are stored as 1/0 integers; getAlarmsList and getAlarm read them back
		// by comparing with 1.
		initialValues.put("is_alarm_repeating", alarmModel.isRepeat());
		initialValues.put("station_alarm_time", alarmModel.getAlarmTime());
		initialValues.put("is_alarm_active", alarmModel.isActive());

		return (database.insert("alarm_tbl", null, initialValues) > 0);
	}

	/**
	 * id is matched against station_alarm_id (the alarm's own id), not the station id. All
	 * columns, including station_alarm_id itself, are overwritten from the model.
	 */
	public boolean updateAlarm(AlarmModel alarmModel, String id) {
		ContentValues initialValues = new ContentValues();
		initialValues.put("station_id_alarm",
				alarmModel.getAlarmStationId());
		initialValues.put("station_name_alarm",
				alarmModel.getAlarmStationName());
		initialValues.put("station_genre_alarm",
				alarmModel.getAlarmStationGenre());
		initialValues.put("station_country_alarm",
				alarmModel.getAlarmStationCountry());
		initialValues.put("station_alarm_id", alarmModel.getAlarmId());
		initialValues.put("station_program_name_alarm",
				alarmModel.getAlarmProgramName());
		initialValues
				.put("days_of_week_of_alarm", alarmModel.getDaysOfWeek());

		initialValues.put("is_alarm_repeating", alarmModel.isRepeat());
		initialValues.put("station_alarm_time", alarmModel.getAlarmTime());
		initialValues.put("is_alarm_active", alarmModel.isActive());

		return (database.update("alarm_tbl", initialValues,
				"station_alarm_id" + "=?", new String[] { id }) > 0);
	}

	/**
	 * Returns every alarm in the table's natural order, or an empty list.
	 */
	public List<AlarmModel> getAlarmsList() {
		List<AlarmModel> alarmList = new ArrayList<AlarmModel>();
		cursor = database.query("alarm_tbl",
				DBHelper.ALARM_ALL_COLUMNS, null, null, null, null, null, null);

		if (cursor.getCount() > 0) {

			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				AlarmModel alarm_model = new AlarmModel();
				alarm_model
						.setAlarmStationId(cursor.getString(cursor
								.getColumnIndex("station_id_alarm")));
				alarm_model.setAlarmStationName(cursor.getString(cursor
						.getColumnIndex("station_name_alarm")));
				alarm_model
						.setAlarmStationGenre(cursor.getString(cursor
								.getColumnIndex("station_genre_alarm")));
				alarm_model.setAlarmStationCountry(cursor.getString(cursor
						.getColumnIndex("station_country_alarm")));
				alarm_model.setAlarmId(cursor.getInt(cursor
						.getColumnIndex("station_alarm_id")));
				alarm_model.setAlarmProgramName(cursor.getString(cursor
						.getColumnIndex("station_program_name_alarm")));

				alarm_model.setAlarmTime(cursor.getLong(cursor
						.getColumnIndex("station_alarm_time")));

				// Any stored value other than 1 reads back as false.
				alarm_model.setRepeat(cursor.getInt(cursor
						.getColumnIndex("is_alarm_repeating")) == 1);

				alarm_model.setDaysOfWeek(cursor.getString(cursor
						.getColumnIndex("days_of_week_of_alarm")));

				alarm_model.setActive(cursor.getInt(cursor
						.getColumnIndex("is_alarm_active")) == 1);

				alarmList.add(alarm_model);
				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return alarmList;
	}

	/**
	 * Looks up by alarm id and returns the first match, or null when none exists.
	 */
	public AlarmModel getAlarm(String id) {
		AlarmModel alarm_model = null;

		cursor = database.query("alarm_tbl",
				DBHelper.ALARM_ALL_COLUMNS, "station_alarm_id" + "=?",
				new String[] { id }, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			alarm_model = new AlarmModel();
			alarm_model
					.setAlarmStationId(cursor.getString(cursor
							.getColumnIndex("station_id_alarm")));
			alarm_model.setAlarmStationName(cursor.getString(cursor
					.getColumnIndex("station_name_alarm")));
			alarm_model.setAlarmStationGenre(cursor.getString(cursor
					.getColumnIndex("station_genre_alarm")));
			alarm_model.setAlarmStationCountry(cursor.getString(cursor
					.getColumnIndex("station_country_alarm")));
			alarm_model.setAlarmId(cursor.getInt(cursor
					.getColumnIndex("station_alarm_id")));
			alarm_model.setAlarmProgramName(cursor.getString(cursor
					.getColumnIndex("station_program_name_alarm")));

			alarm_model.setAlarmTime(cursor.getLong(cursor
					.getColumnIndex("station_alarm_time")));

			alarm_model.setRepeat(cursor.getInt(cursor
					.getColumnIndex("is_alarm_repeating")) == 1);

			alarm_model.setDaysOfWeek(cursor.getString(cursor
					.getColumnIndex("days_of_week_of_alarm")));

			alarm_model.setActive(cursor.getInt(cursor
					.getColumnIndex("is_alarm_active")) == 1);
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return alarm_model;
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return null;
		}
	}

	/**
	 * Deletes all alarms; false only when the table was already empty.
	 */
	public boolean deleteAlarm() {
		return database.delete("alarm_tbl", null, null) > 0;
	}

	/**
	 * Deletes by the model's numeric alarm id, converted to a string for the where argument.
	 */
	public boolean deleteAlarm(AlarmModel model) {
		return database
				.delete("alarm_tbl", "station_alarm_id" + "=?",
						new String[] { String.valueOf(model.getAlarmId()) }) > 0;

	}

	/**
	 * Matches on station_id_alarm, so this tells whether any alarm exists for a station, not for
	 * an alarm id.
	 */
	public boolean checkIfAlarmExist(String id) {
		boolean stationPresent = false;

		cursor = database.query("alarm_tbl",
				DBHelper.ALARM_ALL_COLUMNS, "station_id_alarm"
						+ "=?", new String[] { id }, null, null, null);

		if (cursor.getCount() > 0) {
			stationPresent = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return stationPresent;
	}

	/**
	 * Removes every alarm attached to this station id, which can be more than one row; unlike
	 * deleteAlarm(model), it is keyed by station.
	 */
	public boolean removeAlarm(String id) {
		return (database.delete("alarm_tbl",
				"station_id_alarm" + "=?", new String[] { id }) > 0);
	}

	// USER STATIONS
	public List<StationModel> getUserStationsList() {

		// Same mapping as getFavoriteList but reads the user station table; image URLs reuse the
		// fav_image_url column name. Newest first, never null.
		List<StationModel> modelList = new ArrayList<StationModel>();

		cursor = database.query("user_stations_table",
				DBHelper.USER_STATION_ALL_COLUMNS, null, null, null, null,
				"rowid" + " DESC", null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				StationModel stationModel = new StationModel();

				stationModel.setRowId(String.valueOf(cursor.getInt(cursor
						.getColumnIndex("rowid"))));
				stationModel.setStationId(cursor.getString(cursor
						.getColumnIndex("station_id")));
				stationModel.setStationName(cursor.getString(cursor
						.getColumnIndex("stream_name")));
				stationModel.setStationGenre(cursor.getString(cursor
						.getColumnIndex("genre")));
				stationModel.setStationCountryName(cursor.getString(cursor
						.getColumnIndex("country")));
				stationModel.setStationStreamLink(cursor.getString(cursor
						.getColumnIndex("media_link")));
				stationModel.setStationImage(cursor.getString(cursor
						.getColumnIndex("fav_image_url")));
				modelList.add(stationModel);
				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return modelList;
	}

	/**
	 * Deletes the user station rows with this station_id; true when any were removed.
	 */
	public boolean removeStation(String stationId) {

		return (database.delete("user_stations_table",
				"station_id" + "=?",
				new String[] { stationId }) > 0);
	}

	/**
	 * stationId picks the existing row, and the model can replace its station_id; true only when a
	 * row matched.
	 */
	public boolean updateStation(StationModel stationModel, String stationId) {

		ContentValues fav_values = new ContentValues();
		fav_values.put("station_id",
				stationModel.getStationId());
		fav_values.put("stream_name",
				stationModel.getStationName());
		fav_values.put("media_link",
				stationModel.getStationStreamLink());
		fav_values.put("country",
				stationModel.getStationCountryName());
		fav_values.put("genre",
				stationModel.getStationGenre());
		fav_values.put("fav_image_url",
				stationModel.getStationImage());

		return (database.update("user_stations_table", fav_values,
				"station_id" + "=?",
				new String[] { stationId }) > 0);

	}

	/**
	 * Like addToFavorite: returns false without writing when the station id is already present,
	 * else true when insert yields a positive row id.
	 */
	public boolean addToUserStations(StationModel stationModel) {

		if (isAlreadyInUserStations(stationModel.getStationId())) {
			return false;
		}

		ContentValues args = new ContentValues();
		args.put("station_id",
				stationModel.getStationId());
		args.put("stream_name",
				stationModel.getStationName());
		args.put("media_link",
				stationModel.getStationStreamLink());
		args.put("country",
				stationModel.getStationCountryName());
		args.put("genre",
				stationModel.getStationGenre());
		args.put("fav_image_url",
				stationModel.getStationImage());

		return (database.insert("user_stations_table", null, args) > 0);
	}

	/**
	 * Number of user stations, taken from a full-table query's row count.
	 */
	public int getUserStationsListSize() {
		int size = 0;
		cursor = database.query("user_stations_table",
				DBHelper.USER_STATION_ALL_COLUMNS, null, null, null, null, null);

		size = cursor.getCount();

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return size;
	}

	/**
	 * True when any user station row has this station_id; addToUserStations relies on it to keep
	 * ids unique.
	 */
	public boolean isAlreadyInUserStations(String stationId) {
		boolean stationPresent = false;

		cursor = database.query("user_stations_table",
				DBHelper.USER_STATION_ALL_COLUMNS,
				"station_id" + "=?",
				new String[] { stationId }, null, null, null);

		if (cursor.getCount() > 0) {
			stationPresent = true;
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return stationPresent;
	}

	/**
	 * Returns the first user station matching the id, with its rowid as a string, or null when
	 * none matches. The cursor is closed on both branches.
	 */
	public StationModel getSingleUserStation(String stationId) {
		StationModel stationModel = null;

		cursor = database.query("user_stations_table",
				DBHelper.USER_STATION_ALL_COLUMNS,
				"station_id" + "=?",
				new String[] { stationId }, null, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			stationModel = new StationModel();

			stationModel.setRowId(String.valueOf(cursor.getInt(cursor
					.getColumnIndex("rowid"))));
			stationModel.setStationId(cursor.getString(cursor
					.getColumnIndex("station_id")));
			stationModel.setStationName(cursor.getString(cursor
					.getColumnIndex("stream_name")));
			stationModel.setStationGenre(cursor.getString(cursor
					.getColumnIndex("genre")));
			stationModel.setStationCountryName(cursor.getString(cursor
					.getColumnIndex("country")));
			stationModel.setStationStreamLink(cursor.getString(cursor
					.getColumnIndex("media_link")));
			stationModel.setStationImage(cursor.getString(cursor
					.getColumnIndex("fav_image_url")));
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return stationModel;
		} else {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			return null;
		}

	}

}
