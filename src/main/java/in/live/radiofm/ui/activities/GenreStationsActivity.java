/*
 * Shows the radio stations of one genre, named by the "genre" intent extra, in a searchable and
 * sortable list. On create, getStationsData asks for the list, and its callback parses the JSON
 * reply into StationModel rows. An ad model goes at the top of those rows. They are copied into an
 * unsorted snapshot, then passed through setStationsDataAdapter using the saved sort preference.
 * The sort dialog calls back into onItemClick to re-sort the same working list, while text in the
 * search box filters it through the adapter. Clicking a row starts playback through the media
 * controller and opens the player screen, and each row's popup menu toggles favorite or shares the
 * station.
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
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.asynctask.GetGenreStationListTask;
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
 * The activity is its own listener for search text, row clicks, row menu clicks, pull-to-refresh
 * and sort-dialog choices, so all of those routes end in the methods below.
 */
public class GenreStationsActivity extends MediaBaseActivity implements TextWatcher, FeaturedStationAdapter.SearchedItemChildClickedListener,
        FeaturedStationAdapter.SearchedItemClickedListener, SwipeRefreshLayout.OnRefreshListener,
        ListSortDialog.ItemClickListener {


    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mStations_rv;
    private FeaturedStationAdapter mAdapter;
    private EditText mStationSearch_edt;
    /**
     * Read once from the intent; used both as the toolbar title and as the request argument. It is
     * null when the extra is absent.
     */
    private String mSelectedGenre;

    /**
     * Working list given to the adapter; it is sorted in place and may hold the ad model at index
     * 0 as well as stations.
     */
    private List<Object> mStationsData;
    /**
     * Unsorted copy of the last successful load, ad included, used to restore sort type 0.
     */
    private List<Object> mDefaultStationsData;

    /**
     * Kept in a field so the progress dialog's back key can cancel the running request.
     */
    private GetGenreStationListTask mGetStationsTask;

    private ProgressDialog mProgressDialog;

    private ImageView mNoConnection_iv;

    /**
     * Index chosen in the sort dialog: 0 default, 1 A to Z, 2 Z to A, 3 genre.
     */
    private int currentSortType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView inflates the layout, or the views would not
        // pick it up.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_recommended);

        mSelectedGenre = getIntent().getStringExtra("genre");

        Toolbar toolbar = findViewById(R.id.id_home_toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(mSelectedGenre);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mStations_rv = findViewById(R.id.country_recycler_view);
        mStationSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);


        // The adapter starts on an empty list and gets real rows only after the request completes.
        mStations_rv.setLayoutManager(new LinearLayoutManager(this));

        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();
        mAdapter = new FeaturedStationAdapter(this, mStationsData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);

        mStationSearch_edt.addTextChangedListener(this);

        // Without a network no request is made; the empty-state image replaces the list until a
        // refresh succeeds.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is paired with onStop, so bus events reach this screen only while it is
        // visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On Navigate Back
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Closes the screen directly and returns true to mark the up action as handled.
        finish();
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // An empty box shows a microphone icon and a non-empty one shows a close icon, both with
        // 20 px padding.
        if (s.length() > 0) {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_grey600_18dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_microphone_grey600_24dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        }
        // Filtering runs only once stations are loaded; clearing the query also jumps back to the
        // first row.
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
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // Touch Listener For Close Keyboard Automatically
        // Focus is captured before the event is dispatched, so the check applies to the field that
        // had focus when the touch began.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen touch into the field's parent coordinates so it can be
            // compared with getLeft/getRight. Example: a field at screen x 100 with left 16 and a
            // touch at raw x 50 gives x = 50 + 16 - 100 = -34. That is below 16, so the touch is
            // outside the field.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];
            // The keyboard is hidden only when a finger lifts outside the focused field; touches
            // inside keep it open.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        // Row menu taps from the adapter go straight to the popup for that position.
        showPopup(view, position);
    }


    @Override
    public void onSearchedItemClicked(View view, StationModel entity, int position) {
        // A position of -1 or one past the list end is ignored.
        if (position != -1) {
            if (position < mStationsData.size()) {
                try {
                    // Nothing plays without a network or a connected media controller, and a null
                    // entity is skipped too.
                    if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    } else if (isMediaControllerConnected() && entity != null) {
                        // The current model and the playlist (the adapter's list with the clicked
                        // index) are stored before play() is sent. The player screen then opens
                        // after the analytics event. Any exception is printed and the click is
                        // dropped.
                        AppApplication.getInstance().setCurrentModel(entity);
                        MediaDataHelper.getInstance().setCurrentPlaylist(mAdapter.getDataList(), position);
                        MediaControllerCompat.getMediaController(this).getTransportControls().play();

                        AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("GenreStation");

                        Intent intent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // With a network the request callback stops the spinner. Without one it must be stopped
        // here, or it would keep spinning.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
            setRefreshing(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.country_favorite_fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sort) {
            // The sort choice comes back asynchronously through onItemClick; the item is still
            // passed on to the superclass.
            showBottomSheet();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int item) {
        // The dialog's item index is used directly as the sort type.
        setStationsDataAdapter(item);
    }

    /**
     * EventBus receiver
     *
     * @param busMessageType EventBus Data
     */
    @Subscribe
    public void onEventReceived(EventBusMessageType busMessageType) {
        // Only event type 2200 is handled, by re-binding every row; all other types are ignored.
        if (busMessageType.getEventType() == 2200) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    public void getStationsData() {

        // Each call replaces the stored task, so the back key cancels only the latest request.
        mGetStationsTask = new GetGenreStationListTask(new GetGenreStationListTask.CallBack() {
            @Override
            public void onStart() {
                // A new blocking dialog is created for each request, and tapping outside it does
                // not dismiss it.
                mProgressDialog = new ProgressDialog(GenreStationsActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the request. Returning false still lets the dialog's
                            // own back handling run.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetStationsTask != null) {
                                    mGetStationsTask.cancelAsync();
                                }
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(String result) {
                try {
                    // The dialog and spinner are cleared first, so they stop whatever the reply
                    // holds.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (result != null && result.length() != 0) {
                    try {
                        // The reply must hold an integer "success" and a string "message". If
                        // either is missing, getString or getInt throws, parsing stops in the
                        // catch below, and the views stay as they were.
                        JSONObject mainObject = new JSONObject(result);

                        int success = mainObject.getInt("success");
                        mainObject.getString("message");

                        if (success == 1) {
                            if (mainObject.has("data")) {
                                Object data = mainObject.get("data");

                                // Only a non-empty array changes the list; an empty array leaves
                                // the previous rows and views untouched.
                                if (data instanceof JSONArray) {
                                    JSONArray dataArray = mainObject.getJSONArray("data");
                                    if (dataArray.length() > 0) {
                                        // A fresh list replaces the old working list. Every
                                        // station object must carry all nine keys, or the loop
                                        // aborts at the first missing one.
                                        mStationsData = new ArrayList<>();
                                        for (int index = 0; index < dataArray.length(); index++) {
                                            JSONObject stationObject = dataArray.getJSONObject(index);
                                            StationModel model = new StationModel();
                                            model.setStationId(stationObject.getString("st_id"));
                                            model.setStationName(stationObject.getString("name"));
                                            model.setStationImage(stationObject.getString("image"));
                                            model.setStationGenre(stationObject.getString("genre"));
                                            model.setStationRegion(stationObject.getString("region"));
                                            model.setStationStreamLink(stationObject.getString("st_link"));
                                            model.setStationCountryName(stationObject.getString("country_name"));
                                            model.setPaidStation(stationObject.getString("paid_station"));
                                            model.setSubscriptionType(stationObject.getString("subscribe_type"));
                                            mStationsData.add(model);
                                        }

                                        if (mStationsData != null && mStationsData.size() > 0) {
                                            // The ad is inserted before the snapshot is taken.
                                            // Example: 3 stations give a list of 4 with the ad at
                                            // index 0, in both lists.
                                            addNativeAdModel();
                                            // mDefaultStationsData is the unsorted snapshot
                                            // that sort type 0 copies back; it must be refilled
                                            // after each load, or "default" would restore stale
                                            // stations.
                                            mDefaultStationsData.clear();
                                            mDefaultStationsData.addAll(mStationsData); //Add Default Data
                                        }

                                        if (mAdapter != null) {
                                            // The saved preference decides the starting order, so
                                            // a fresh load keeps the last chosen sort.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                            setStationsDataAdapter(currentSortType);
                                        }

                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);
                                    }
                                } else if (data instanceof String && mainObject.getString("data").length() == 0) {
                                    mStations_rv.setVisibility(View.GONE);
                                    mNoConnection_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        } else if (success == 0) {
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
                    // Cancel only clears the dialog and spinner; the list and views keep their
                    // previous state.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                }
                // A failed request shows what an empty reply shows.
                onComplete(null);
            }
        }, mSelectedGenre);
    }

    /**
     * Shows Bottom Sheet
     */
    public void showBottomSheet() {
        // The "Station" argument is passed to the dialog factory, and the dialog reports the
        // picked index back through onItemClick.
        ListSortDialog.newInstance("Station").show(getSupportFragmentManager(), "TAG");
    }

    /**
     * Compares names in upper case, so "abc" vs "Bcd" compares "ABC" with "BCD" and gives a
     * negative result, placing "abc" first.
     */
    private static Comparator<Object> aToZSort = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs instanceof StationModel && rhs instanceof StationModel) {
                StationModel leftItem = (StationModel) lhs;
                StationModel rightItem = (StationModel) rhs;
                return leftItem.getStationName().toUpperCase().compareTo(rightItem.getStationName().toUpperCase());
            }
            // A non-station item, such as the ad model, sorts before every station and equal to
            // another one, so the ad stays at the top.
            return Boolean.compare(lhs instanceof StationModel, rhs instanceof StationModel);
        }
    };

    /**
     * Same as aToZSort with the operands swapped, so names run from Z to A and the ad still sorts
     * first.
     */
    private static Comparator<Object> zToASort = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            if (lhs instanceof StationModel && rhs instanceof StationModel) {
                StationModel leftItem = (StationModel) lhs;
                StationModel rightItem = (StationModel) rhs;
                return rightItem.getStationName().toUpperCase().compareTo(leftItem.getStationName().toUpperCase());
            }
            return Boolean.compare(lhs instanceof StationModel, rhs instanceof StationModel);
        }
    };

    /**
     * This compares by genre, in descending order, since rightItem is compared
     * against leftItem.
     */
    private static Comparator<Object> genreSort = new Comparator<Object>() {
        // If any exception is thrown, for instance on a null genre, the pair is reported as 1,
        // left after right.
        @Override
        public int compare(Object lhs, Object rhs) {
            try {
                if (lhs instanceof StationModel && rhs instanceof StationModel) {
                    StationModel leftItem = (StationModel) lhs;
                    StationModel rightItem = (StationModel) rhs;
                    return rightItem.getStationGenre().toUpperCase().compareTo(leftItem.getStationGenre().toUpperCase());
                }
                return Boolean.compare(lhs instanceof StationModel, rhs instanceof StationModel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return 1;
        }
    };


    /**
     * Sets Data to the Adapter
     *
     * @param sortType Current Sort Type
     */
    private void setStationsDataAdapter(int sortType) {
        // 0: default order, 1: A to Z, 2: Z to A, 3: by genre
        switch (sortType) {
            // Collections.sort is stable, so stations with equal keys keep the order they had
            // before the call. A sort type outside 0 to 3 leaves the list and adapter as they are.
            case 0:
                defaultListData();
                mAdapter.setDataList(mStationsData);
                break;

            case 1:
                // Sorting happens in place on mStationsData, the list the adapter already
                // holds, so the default order survives only in mDefaultStationsData.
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


    /**
     * Restores the default station order
     */
    private void defaultListData() {
        // Refills the same list object the adapter holds instead of replacing it. Before any
        // successful load the snapshot is empty, so the list ends up empty.
        try {
            mStationsData.clear();
            mStationsData.addAll(mDefaultStationsData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows PopUp Menu
     *
     * @param view     Anchor view of the menu
     * @param position Position of the clicked item
     */
    private void showPopup(View view, int position) {
        // Bounds are checked against the adapter's list, the list the clicked position refers to.
        if (position != -1 && mAdapter.getDataList().size() > position) {

            // Only station rows get a menu; an ad row does nothing.
            if (mAdapter.getDataList().get(position) instanceof StationModel) {
                final StationModel model = (StationModel) mAdapter.getDataList().get(position);
                if (model != null) {
                    PopupMenu popup = new PopupMenu(this, view);
                    popup.inflate(R.menu.stations_drop_down_menu);

                    // The first menu item's title reflects the current favorite state: remove if
                    // saved, add if not.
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
                                            // The state is checked again at click time, so the
                                            // action toggles whatever the state is then, not what
                                            // the title showed.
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

                                    default:
                                        break;
                                }
                            } catch (Exception ex) {
                            }
                            // Returning false reports the click as not consumed.
                            return false;
                        }
                    });
                    popup.show();
                }
            }
        }
    }

    /**
     * Add Google NativeAd Model
     */
    private void addNativeAdModel() {
        try {
            // Index 0 puts the ad above every station; the sort comparators keep it there.
            mStationsData.add(0, new GoogleNativeAdModel());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set Refresh
     *
     * @param isRefreshing Refreshing
     */
    private void setRefreshing(final boolean isRefreshing) {
        // A new Handler binds to the calling thread's Looper. The spinner state is applied 30 ms
        // later, and only if the layout exists.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 30);
    }
}
