/*
 * Shows the radio stations for one language, which arrive as the "languageCode" and "languageName"
 * intent extras, in a searchable, sortable and refreshable list. On create or swipe-refresh it
 * checks the network, then fetches the station JSON through GetLanguageStationsListTask. The
 * response is parsed into StationModel objects, a native ad placeholder is put at the front, and a
 * copy is kept in load order. The list is then ordered by the saved sort preference and handed to
 * FeaturedStationAdapter. Tapping a row starts playback through the media controller with the
 * whole list as the playlist, and the row's overflow menu toggles favorites or shares the station.
 */
package in.live.radiofm.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.asynctask.GetLanguageStationsListTask;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.adapters.FeaturedStationAdapter;
import in.live.radiofm.ui.dialogs.ListSortDialog;
import in.live.radiofm.utils.EventBusMessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own text watcher for the search box, its own click listener for adapter rows and
 * their overflow buttons, its own swipe-refresh listener, and its own callback for the sort
 * dialog.
 */
public class LanguageStationsActivity extends MediaBaseActivity implements TextWatcher,
        FeaturedStationAdapter.SearchedItemChildClickedListener, FeaturedStationAdapter.SearchedItemClickedListener
        , SwipeRefreshLayout.OnRefreshListener, ListSortDialog.ItemClickListener {

    private RecyclerView mStations_rv;
    private EditText mStationSearch_edt;
    private ImageView mNoConnection_iv;

    private FeaturedStationAdapter mAdapter;
    /**
     * mStationsData is the list the adapter shows and the one that gets sorted in place.
     * mDefaultStationsData keeps the order the stations arrived in, so sort type 0 can restore
     * it.
     */
    private List<Object> mStationsData, mDefaultStationsData;

    /**
     * Sorts by station name, ascending and ignoring case. An item that is not a StationModel, such
     * as the ad placeholder, sorts before every station and equal to another one, so the ad stays
     * at the top.
     */
    private static Comparator<Object> aToZSort = new Comparator<Object>() {

        @Override
        public int compare(Object stationModel1, Object stationModel2) {
            if (stationModel1 instanceof StationModel && stationModel2 instanceof StationModel) {
                StationModel model1 = (StationModel) stationModel1;
                StationModel model2 = (StationModel) stationModel2;
                return model1.getStationName().toUpperCase().compareTo(model2.getStationName().toUpperCase());
            } else {
                return Boolean.compare(stationModel1 instanceof StationModel, stationModel2 instanceof StationModel);
            }
        }
    };

    /**
     * Same as aToZSort but with the operands swapped, so names sort descending. Non-StationModel
     * items again sort first.
     */
    private static Comparator<Object> zToASort = new Comparator<Object>() {
        @Override
        public int compare(Object stationModel1, Object stationModel2) {
            if (stationModel1 instanceof StationModel && stationModel2 instanceof StationModel) {
                StationModel model1 = (StationModel) stationModel1;
                StationModel model2 = (StationModel) stationModel2;
                return model2.getStationName().toUpperCase().compareTo(model1.getStationName().toUpperCase());
            } else {
                return Boolean.compare(stationModel1 instanceof StationModel, stationModel2 instanceof StationModel);
            }
        }
    };

    /**
     * Compares getStationGenre() values in descending order, ignoring case. Any exception thrown
     * while comparing, for example from a null genre, is printed and treated as 1.
     */
    private static Comparator<Object> genreSort = new Comparator<Object>() {
        @Override
        public int compare(Object stationModel1, Object stationModel2) {
            try {
                if (stationModel1 instanceof StationModel && stationModel2 instanceof StationModel) {
                    StationModel model1 = (StationModel) stationModel1;
                    StationModel model2 = (StationModel) stationModel2;
                    return model2.getStationGenre().toUpperCase().compareTo(model1.getStationGenre().toUpperCase());
                } else {
                    return Boolean.compare(stationModel1 instanceof StationModel, stationModel2 instanceof StationModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 1;
        }
    };

    private String mSelectedLanguageCode, mSelectedLanguageName;
    private ProgressDialog mProgressDialog;
    private GetLanguageStationsListTask mGetLanguageStationTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView so the layout inflates with the dark or light
        // style that matches the app-wide night mode.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_recommended);
        // Either extra may be absent, in which case it is null. The code is passed to the fetch
        // task and the name is used as the toolbar title.
        mSelectedLanguageCode = getIntent().getStringExtra("languageCode");
        mSelectedLanguageName = getIntent().getStringExtra("languageName");
        setSupportActionBar(findViewById(R.id.id_home_toolbar));
        getSupportActionBar().setTitle(mSelectedLanguageName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mStations_rv = findViewById(R.id.country_recycler_view);
        mStationSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);

        mStations_rv.setLayoutManager(new LinearLayoutManager(this));
        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();
        // The adapter first gets the empty list. It gets the filled list later through setDataList
        // once data has loaded.
        mAdapter = new FeaturedStationAdapter(this, mStationsData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);

        mStationSearch_edt.addTextChangedListener(this);
        // Without a network the empty-state image replaces the list and no request is made. The
        // user can retry by swiping to refresh.
        if (NetworkAPIHandler.isNetworkAvailable(this.getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscriber is registered only between onStart and onStop, so onEventReceived never
        // runs while the activity is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The end-of-field icon shows a close glyph while there is text and a microphone glyph
        // when the box is empty. The 20 px padding is reapplied in both cases.
        if (s.length() > 0) {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_grey600_18dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_microphone_grey600_24dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        }
        // Filtering is skipped until stations have loaded. Clearing the query scrolls back to the
        // top so the restored full list starts at its first row.
        if (mAdapter != null && mStationsData.size() > 0) {
            mAdapter.searchFor(s.toString());
            if (s.length() == 0) {
                mStations_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The focused view is captured before the touch is dispatched. This way the keyboard check
        // only runs when a text field held focus as the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This converts the raw screen position into the field's parent coordinates. For
            // example, with the field's left at 40 and its screen x at 100, a touch at raw x 150
            // gives 150 + 40 - 100 = 90, which is compared against getLeft() and getRight().
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when the touch ends outside the focused text field
            if (event.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        showPopup(view, position);
    }

    @Override
    public void onSearchedItemClicked(View view, StationModel model, int position) {
        // This guards against adapter positions that are stale or unknown. A position of -1 or one
        // past the end of the current list does nothing.
        if (position == -1 || position >= mStationsData.size()) {
            return;
        }
        try {
            if (NetworkAPIHandler.isNetworkAvailable(this.getApplicationContext())) {
                // Playback starts only when the media controller is connected. Otherwise the tap
                // is silently ignored. The whole list, including the ad placeholder at index 0, is
                // passed as the playlist, with the tapped index as the current item.
                if (isMediaControllerConnected() && model != null) {
                    AppApplication.getInstance().setCurrentModel(model);
                    MediaDataHelper.getInstance().setCurrentPlaylist(mAdapter.getDataList(), position);
                    MediaControllerCompat.getMediaController(this).getTransportControls().play();
                    AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("GenreStation");
                    startActivity(new Intent(getApplicationContext(), NewPlayerActivity.class));
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // This repeats the check from onCreate. A refresh without a network shows the empty state
        // and stops the spinner.
        if (NetworkAPIHandler.isNetworkAvailable(this.getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
            setRefreshing(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.country_favorite_fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_sort) {
            // The dialog reports the chosen sort index back through onItemClick. Other menu items,
            // such as the up arrow, fall through to the superclass.
            showBottomSheet();
        }
        return super.onOptionsItemSelected(item);
    }

    public void showBottomSheet() {
        // The "Station" argument is passed unchanged to ListSortDialog.newInstance.
        ListSortDialog dialog = ListSortDialog.newInstance("Station");
        dialog.show(getSupportFragmentManager(), "TAG");
    }

    @Override
    public void onItemClick(int position) {
        // The position picked in the sort dialog is used directly as the sort type in
        // setStationsDataAdapter. Values outside 0 to 3 leave the list unchanged.
        setStationsDataAdapter(position);
    }

    public void getStationsData() {
        // A new task replaces the field on every call, so the back-key handler cancels only the
        // most recent request. The task is built with the callback, the selected language code and
        // the value 1.
        mGetLanguageStationTask = new GetLanguageStationsListTask(new GetLanguageStationsListTask.CallBack() {
            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(LanguageStationsActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                // Pressing back while the progress dialog is up cancels the task. Returning false
                // leaves the key unconsumed, so the dialog's own back handling still runs.
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetLanguageStationTask != null) {
                                    mGetLanguageStationTask.cancelAsync();
                                }
                            }
                        } catch (Exception ignored) {

                        }
                        return false;
                    }
                });
                // Touches outside the dialog do not dismiss it, so back is the only way out while
                // loading.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(String result) {
                try {
                    // The progress dialog and the swipe spinner are both cleared before parsing.
                    // They then stop even when the parse below fails.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (result != null && result.length() != 0) {
                    try {
                        JSONObject mainObj = new JSONObject(result);
                        // Both keys are read with getInt and getString, so if either "success" or
                        // "message" is missing a JSONException is thrown, caught below, and the
                        // screen stays as it was. The message value itself is not used.
                        int success = mainObj.getInt("success");
                        mainObj.getString("message");
                        if (success == 1) {
                            if (mainObj.has("data")) {
                                Object object = mainObj.get("data");
                                // "data" may be an array of stations or a string. Only an empty
                                // string switches to the empty state, while an empty array changes
                                // nothing on screen.
                                if (object instanceof JSONArray) {
                                    JSONArray dataArr = mainObj.getJSONArray("data");
                                    if (dataArr.length() > 0) {
                                        // A fresh list replaces the field. The adapter only sees
                                        // it after setStationsDataAdapter calls setDataList.
                                        mStationsData = new ArrayList<>();
                                        JSONObject mainDataObj;

                                        for (int i = 0; i < dataArr.length(); i++) {
                                            mainDataObj = dataArr.getJSONObject(i);
                                            StationModel stationModel = new StationModel();
                                            // Each key is read with getString, so one station
                                            // missing any of these fields throws JSONException.
                                            // That aborts the rest of the loop and skips the
                                            // adapter update.
                                            stationModel.setStationId(mainDataObj.getString("st_id"));
                                            stationModel.setStationName(mainDataObj.getString("name"));
                                            stationModel.setStationImage(mainDataObj.getString("image"));
                                            stationModel.setStationGenre(mainDataObj.getString("genre"));
                                            stationModel.setStationRegion(mainDataObj.getString("region"));
                                            stationModel.setStationStreamLink(mainDataObj.getString("st_link"));
                                            stationModel.setStationCountryName(mainDataObj.getString("country_name"));
                                            stationModel.setPaidStation(mainDataObj.getString("paid_station"));
                                            stationModel.setSubscriptionType(mainDataObj.getString("subscribe_type"));
                                            mStationsData.add(stationModel);
                                        }
                                        if (mStationsData != null && mStationsData.size() > 0) {
                                            // The ad placeholder goes in at index 0 before the
                                            // load-order copy is taken, so restoring the default
                                            // order also puts the ad back at the top.
                                            addNativeAdModel();
                                            mDefaultStationsData.clear();
                                            mDefaultStationsData.addAll(mStationsData);
                                        }
                                        if (mAdapter != null) {
                                            // The saved preference decides the first ordering. For
                                            // example, a stored 1 sorts the new list by name
                                            // ascending before it is shown.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                            setStationsDataAdapter(currentSortType);
                                        }
                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);
                                    }
                                } else if (object instanceof String) {
                                    if (mainObj.getString("data").length() == 0) {
                                        mStations_rv.setVisibility(View.GONE);
                                        mNoConnection_iv.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        } else if (success == 0) {
                            // A success value of 0 shows the empty state. Any value other than 0
                            // or 1 leaves the screen unchanged.
                            mStations_rv.setVisibility(View.GONE);
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ignored) {
                }
                // A failed request shows what an empty reply shows.
                onComplete(null);
            }
        }, mSelectedLanguageCode, 1);
    }

    /**
     * This rebuilds the shown list in place from the load-order copy, so the same list object the
     * adapter holds is reused.
     */
    private void defaultListData() {
        try {
            mStationsData.clear();
            mStationsData.addAll(mDefaultStationsData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cases 1 to 3 sort the current contents in place, while case 0 restores the load order first.
     * Every branch then hands the same list to the adapter.
     */
    private void setStationsDataAdapter(int sortType) {
        switch (sortType) {
            case 0:
                defaultListData();
                mAdapter.setDataList(mStationsData);
                break;
            case 1:
                Collections.sort(mStationsData, aToZSort);
                mAdapter.setDataList(mStationsData);
                break;
            case 2:
                Collections.sort(mStationsData, zToASort);
                mAdapter.setDataList(mStationsData);
                break;
            case 3:
                Collections.sort(mStationsData, genreSort);
                mAdapter.setDataList(mStationsData);
                break;
        }
    }


    @Subscribe
    public void onEventReceived(EventBusMessageType eventBusMessage) {
        // Only event type 2200 triggers a redraw of the adapter rows. All other event types are
        // ignored.
        if (eventBusMessage.getEventType() == 2200) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private void showPopup(View v, int position) {
        // This rejects -1, positions past the end, and non-station rows such as the ad
        // placeholder, so no menu opens for them.
        if (position == -1 || mAdapter.getDataList().size() <= position || !(mAdapter.getDataList().get(position) instanceof StationModel))
            return;

        final StationModel model = (StationModel) mAdapter.getDataList().get(position);
        if (model != null) {
            final PopupMenu popup = new PopupMenu(this, v);
            popup.inflate(R.menu.stations_drop_down_menu);
            // The first menu item's title is set to match the station's current favorite state
            // before the menu is shown.
            if (AppApplication.getInstance().isStationInFavorite(model)) {
                popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
            } else {
                popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case R.id.id_station_menu_add_favorite:
                                try {
                                    // The favorite state is checked again at click time, so the
                                    // toggle acts on the current state even if it changed after
                                    // the menu opened.
                                    if (AppApplication.getInstance().isStationInFavorite(model)) {
                                        AppApplication.getInstance().removeStationFromFavorite(model);
                                    } else {
                                        AppApplication.getInstance().addToFavorite(model);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case R.id.id_station_menu_share:
                                try {
                                    AppApplication.getInstance().shareStation(model);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                        }
                    } catch (Exception ignored) {
                    }
                    // Returning false tells PopupMenu the click was not consumed, after the action
                    // has already run.
                    return false;
                }
            });
            popup.show();
        }
    }


    private void addNativeAdModel() {
        try {
            GoogleNativeAdModel model = new GoogleNativeAdModel();
            // Inserting at index 0 shifts every station down by one, so station positions in the
            // list start at 1.
            mStationsData.add(0, model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {
        // The Handler is tied to the calling thread's looper, which is the main thread for these
        // callbacks. The spinner state changes 30 ms later rather than at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30);
    }

    /**
     * This is assigned in onCreate and null-checked in setRefreshing before use.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the last sort type read from preferences when data loaded. It starts at 0, the load
     * order.
     */
    private int currentSortType = 0;
}
