/*
 * Shows a paged list of radio stations for the state passed in the launching intent under the key
 * "stateData", with search, sorting, favorites, sharing and playback. onCreate wires the views
 * and, when the network is up, getStationsData fetches page 1 behind a progress dialog. Scrolling
 * to the bottom calls getMoreStationList for each later page, and the load-more row stays visible
 * while that request runs. Replies are parsed into StationModel objects in mStationsData, with an
 * ad model put at index 0 of the first page, while mDefaultStationsData keeps the unsorted order
 * so setStationsDataAdapter can sort in place or restore it. Tapping a station hands the adapter's
 * list to MediaDataHelper as the playlist and starts playback through the media controller.
 */
package in.live.radiofm.ui.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import in.live.radiofm.remote.asynctask.GetStateStationListTask;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.StatesListModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.adapters.CountryStationAdapter;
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
 * Acts as the listener for its own search field, row clicks, row child-view clicks,
 * pull-to-refresh and the sort dialog, so each of those callbacks below works on this activity's
 * fields.
 */
public class StateStationsActivity extends MediaBaseActivity implements
        TextWatcher,
        CountryStationAdapter.SearchedItemClickedListener,
        CountryStationAdapter.SearchedItemChildClickedListener,
        SwipeRefreshLayout.OnRefreshListener,
        ListSortDialog.ItemClickListener {

    private EditText mStationSearch_edt;
    private ImageView mNoConnection_iv;
    private RecyclerView mStations_rv;
    private LinearLayout mLoadMore_lyt;
    /**
     * List handed to the adapter. A first-page load replaces it with a new list, sorting reorders
     * it in place, and later pages are appended to it. It can hold a GoogleNativeAdModel as well
     * as StationModel entries, hence the Object element type.
     */
    private List<Object> mStationsData;
    /**
     * Copy of the server order (ad first, then pages in arrival order) used to undo a sort; it is
     * filled only after a first page with at least one station.
     */
    private List<Object> mDefaultStationsData;
    private CountryStationAdapter mAdapter;
    /**
     * Last task built by either loader; the progress dialog's back key cancels whichever task this
     * field holds at that moment.
     */
    private GetStateStationListTask mGetStationsTask;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * State whose code and name are sent with each page request and whose name titles the toolbar;
     * it is read from the intent and may be null.
     */
    private StatesListModel mStateListData;
    /**
     * Page to request: 1 for the first load, raised by the scroll listener, then overwritten by
     * the "curentpage" value of each reply.
     */
    private int mPageIndex = 1;
    /**
     * Page count from the first-page reply's "totalpages"; it stays 0 until a first page parses,
     * so no later page is requested before that.
     */
    private int mTotalPages;
    /**
     * Sort type last read from preferences: 0 server order, 1 name A to Z, 2 name Z to A, 3 genre,
     * as handled by setStationsDataAdapter.
     */
    private int currentSortType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated views use the dark or light
        // style that matches the current night mode.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_recommended);

        // Without this extra the toolbar falls back to the default title; the same fallback is
        // used when the state name is empty.
        mStateListData = (StatesListModel) getIntent().getSerializableExtra("stateData");
        Toolbar homeToolbar = findViewById(R.id.id_home_toolbar);
        if (mStateListData != null) {
            if (!TextUtils.isEmpty(mStateListData.getStateName())) {
                homeToolbar.setTitle(mStateListData.getStateName());
            } else {
                homeToolbar.setTitle(R.string.station_toolbar_default_title);
            }
        } else {
            homeToolbar.setTitle(R.string.station_toolbar_default_title);
        }
        setSupportActionBar(homeToolbar);

        // Shows the up arrow; onSupportNavigateUp closes the activity when it is pressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mStations_rv = findViewById(R.id.country_recycler_view);
        mStationSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        mLoadMore_lyt = findViewById(R.id.id_load_more_lyt);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        mStations_rv.setLayoutManager(manager);

        // Both lists start empty, so a search typed before any page arrives is not passed to the
        // adapter, because onTextChanged checks the size first.
        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();

        // The adapter reports row taps and child-view taps back to this activity through the two
        // listeners set next.
        mAdapter = new CountryStationAdapter(StateStationsActivity.this, mStationsData);
        mAdapter.setSearchedItemChildClickListener(StateStationsActivity.this);
        mAdapter.setSearchedItemClickListener(StateStationsActivity.this);
        mStations_rv.setAdapter(mAdapter);

        mStationSearch_edt.addTextChangedListener(this);

        // With no network only the empty-state image is shown; pull-to-refresh is then the way to
        // retry.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }

        // The scroll listener only requests later pages once mTotalPages has been set by a parsed
        // first page.
        mStations_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reached the bottom: load the next page if there is one and none is loading (the
                // load-more row shows while a page request runs)
                if (!recyclerView.canScrollVertically(1) && mLoadMore_lyt.getVisibility() != View.VISIBLE) {
                    // mPageIndex is incremented on every scroll state change at the bottom, even when
                    // no request is made, so repeated flings past the last page push it above
                    // mTotalPages; the next first-page load resets it.
                    mPageIndex++;
                    // Example: with totalpages 3, reaching the bottom after page 1 raises the
                    // index to 2 and requests page 2. Once page 3 is loaded, the next bottom reach
                    // makes the index 4, and no request is sent.
                    if (mPageIndex <= mTotalPages)
                        getMoreStationList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so type 2200 events are handled only while the activity
        // is visible; onStop unregisters so the bus stops delivering to a stopped activity.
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
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A non-empty query shows a close icon at the right end of the field, and clearing the
        // text removes it.
        if (s.length() > 0) {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_close_grey600_18dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, 0, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        }
        if (mAdapter != null) {
            // Filtering is left to the adapter's searchFor and is skipped while no stations are
            // loaded; when the query becomes empty, the list jumps back to its first row.
            if (mStationsData.size() > 0) {
                mAdapter.searchFor(s.toString());

                if (s.length() == 0) {
                    mStations_rv.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before the event is dispatched, because the touch itself can move focus;
        // the keyboard is hidden only when an EditText had focus at that point.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        // Hide the keyboard when the user taps outside the focused EditText
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the screen tap point into the same coordinates as the view's left, top,
            // right and bottom. Example: a view at screen x 100 with left 20, tapped at raw x 50,
            // gives 50 + 20 - 100 = -30, which is left of 20, so the tap is outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lifting outside the field hides the keyboard; the event has already
            // reached its target, since ret was computed first.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom()) ) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getWindow()
                        .getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onSearchedItemClicked(View v, StationModel model, int position) {
        // A position of -1 means no row, and a position at or beyond the list size is ignored;
        // both leave playback unchanged.
        if (position != -1) {
            if (position < mStationsData.size()) {
                try {
                    if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                        // Nothing happens while the media controller is not connected or the model
                        // is null. Otherwise the adapter's current list and the tapped position
                        // are stored as the current playlist before play is sent, and then the
                        // player screen opens.
                        if (isMediaControllerConnected() && model != null) {
                            AppApplication.getInstance().setCurrentModel(model);
                            MediaDataHelper.getInstance().setCurrentPlaylist(
                                    mAdapter.getDataList(),
                                    position
                            );
                            MediaControllerCompat
                                    .getMediaController(StateStationsActivity.this)
                                    .getTransportControls()
                                    .play();
                            AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Country");
                            startActivity(new Intent(getApplicationContext(), NewPlayerActivity.class));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.no_network),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSearchedItemChildClicked(View v, int adapterPosition) {
        // The clicked child view anchors the popup, and showPopup does its own position checks.
        showPopup(v, adapterPosition);
    }

    @Override
    public void onRefresh() {
        // Refresh reloads from page 1. The spinner is stopped by the request callbacks, or right
        // here when offline.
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
        final int id = item.getItemId();

        // Only the sort action is handled here; every item still goes on to the superclass.
        if (id == R.id.action_sort) {
            showBottomSheet();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int sortType) {
        // Applies the picked order to the loaded list at once.
        setStationsDataAdapter(sortType);
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        // Only events of type 2200 redraw all rows; other types are ignored.
        if (event.getEventType() == 2200) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void getStationsData() {
        // Always restarts from page 1 and replaces the list; mStateListData must be set, since its
        // code and name go into the request.
        mPageIndex = 1;
        mGetStationsTask = new GetStateStationListTask(
                mStateListData.getStateCode(),
                mStateListData.getStateName(),
                mPageIndex,
                new GetStateStationListTask.CallBack() {
            @Override
            public void onStart() {
                // A new dialog is made on each start, and only the one held in mProgressDialog is
                // dismissed by the callbacks below.
                mProgressDialog = new ProgressDialog(StateStationsActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the running task; returning false leaves the key for
                            // the dialog's own handling as well.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetStationsTask != null) {
                                    mGetStationsTask.cancelAsync();
                                }
                            }
                        } catch (Exception ignored) {

                        }
                        return false;
                    }
                });

                // Taps outside do not close the dialog, so only back or a finished request removes
                // it.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(String response) {
                try {
                    // The dialog and the spinner are stopped before parsing, so they end even when
                    // the reply turns out to be unusable.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null && response.length() != 0) {
                    try {
                        JSONObject data = new JSONObject(response);
                        // The keys success, message, curentpage and totalpages must all be
                        // present. A missing key throws JSONException, which is only printed, and
                        // the current list and views stay as they were.
                        int status = data.getInt("success");
                        data.getString("message");
                        mPageIndex = data.getInt("curentpage");
                        mTotalPages = data.getInt("totalpages");
                        // Status 1 with data means stations, and status 0 means none, shown as the
                        // empty image; any other status changes nothing.
                        if (status == 1) {
                            if (data.has("data")) {
                                Object object = data.get("data");
                                // The data field may be an array of stations or a string; an empty
                                // string is shown as the empty image.
                                if (object instanceof JSONArray) {
                                    JSONArray jsonArray = data.getJSONArray("data");

                                    // An empty array leaves the old list and views untouched.
                                    if (jsonArray.length() > 0) {
                                        // A fresh list is built, and the adapter only receives it
                                        // when setStationsDataAdapter passes it on. Each of the
                                        // nine fields read below must be present, or the whole
                                        // reply is dropped by the JSONException catch.
                                        mStationsData = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            StationModel stationData = new StationModel();
                                            stationData.setStationId(
                                                    jsonObject.getString("st_id")
                                            );
                                            stationData.setStationName(
                                                    jsonObject.getString("name")
                                            );
                                            stationData.setStationImage(
                                                    jsonObject.getString("image")
                                            );
                                            stationData.setStationGenre(
                                                    jsonObject.getString("genre")
                                            );
                                            stationData.setStationRegion(
                                                    jsonObject.getString("region")
                                            );
                                            stationData.setStationStreamLink(
                                                    jsonObject.getString("st_link")
                                            );
                                            stationData.setStationCountryName(
                                                    jsonObject.getString("country_name")
                                            );
                                            stationData.setPaidStation(
                                                    jsonObject.getString("paid_station")
                                            );
                                            stationData.setSubscriptionType(
                                                    jsonObject.getString("subscribe_type")
                                            );

                                            mStationsData.add(stationData);
                                        }

                                        if (mStationsData != null && mStationsData.size() > 0) {
                                            // Inserted at index 0 before the default copy is
                                            // taken.
                                            addNativeAdModel();
                                            // mDefaultStationsData holds the unsorted first
                                            // page plus the ad; later pages are appended to it, and
                                            // sort type 0 copies it back.
                                            mDefaultStationsData.clear();
                                            mDefaultStationsData.addAll(mStationsData);
                                        }

                                        if (mAdapter != null) {
                                            // The stored sort choice is applied to every fresh
                                            // first page, so a refresh keeps the stored order.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(
                                                    getApplicationContext()
                                            );
                                            setStationsDataAdapter(currentSortType);
                                        }

                                        // The views switch back to the list only when at least one
                                        // station arrived.
                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);
                                    }

                                } else if (object instanceof String) {
                                    String objectString = data.getString("data");
                                    if (objectString.length() == 0) {
                                        mStations_rv.setVisibility(View.GONE);
                                        mNoConnection_iv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else if (status == 0) {
                            mStations_rv.setVisibility(View.GONE);
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null or empty reply, which onError also produces, replaces the list with
                    // the empty image.
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCancel() {
                try {
                    // Cancelling only stops the dialog and the spinner; the list and views keep
                    // their previous state.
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
                    // Dismissing here means the later onComplete(null) finds no dialog showing, so
                    // it only hides the list and shows the empty image.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ignored) {

                }
                // A failed request shows what an empty reply shows.
                onComplete(null);
            }
        });
    }

    /**
     * Loads page mPageIndex, which the scroll listener has already raised, and appends it to the
     * current list.
     */
    private void getMoreStationList() {
        mGetStationsTask = new GetStateStationListTask( mStateListData.getStateCode(),
                mStateListData.getStateName(), mPageIndex, new GetStateStationListTask.CallBack() {
            @Override
            public void onStart() {
                // The visible load-more row also tells the scroll listener that a request is
                // running, so no second page is requested until the row hides.
                mLoadMore_lyt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(String response) {

                // Hidden first, on every outcome, so paging can resume.
                mLoadMore_lyt.setVisibility(View.GONE);

                if (response != null && response.length() != 0) {
                    try {
                        JSONObject data = new JSONObject(response);
                        int status = data.getInt("success");
                        data.getString("message");
                        // Only curentpage is read back here; mTotalPages keeps the value from the
                        // first page.
                        mPageIndex = data.getInt("curentpage");
                        if (status == 1) {
                            if (data.has("data")) {
                                // getJSONArray throws when data is a string, so a string reply
                                // ends in the catch with nothing appended.
                                JSONArray jsonArray = data.getJSONArray("data");

                                if (jsonArray.length() > 0) {
                                    List<StationModel> tempNewDataList = new ArrayList<>();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        StationModel stationData = new StationModel();
                                        stationData.setStationId(
                                                jsonObject.getString("st_id")
                                        );
                                        stationData.setStationName(
                                                jsonObject.getString("name")
                                        );
                                        stationData.setStationImage(
                                                jsonObject.getString("image")
                                        );
                                        stationData.setStationGenre(
                                                jsonObject.getString("genre")
                                        );
                                        stationData.setStationRegion(
                                                jsonObject.getString("region")
                                        );
                                        stationData.setStationStreamLink(
                                                jsonObject.getString("st_link")
                                        );
                                        stationData.setStationCountryName(
                                                jsonObject.getString("country_name")
                                        );
                                        stationData.setPaidStation(
                                                jsonObject.getString("paid_station")
                                        );
                                        stationData.setSubscriptionType(
                                                jsonObject.getString("subscribe_type")
                                        );

                                        tempNewDataList.add(stationData);
                                    }

                                    // New stations are appended to the current list, which may
                                    // already be sorted, so later pages are not placed into the
                                    // chosen order; the default order gets them too.
                                    mStationsData.addAll(tempNewDataList);
                                    mDefaultStationsData.addAll(tempNewDataList);

                                    if (mAdapter != null) {
                                        // The same list object is passed again so the adapter gets
                                        // the appended rows.
                                        mAdapter.setDataList(mStationsData);
                                    }

                                    mStations_rv.setVisibility(View.VISIBLE);
                                    mNoConnection_iv.setVisibility(View.GONE);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    // An empty reply hides the list only when the network is gone; while the
                    // network is up, the loaded rows stay.
                    if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                        mStations_rv.setVisibility(View.GONE);
                        mNoConnection_iv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancel() {
                try {
                    mLoadMore_lyt.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onError() {
                try {
                    // Hides the row before onComplete(null) runs; that call hides it again and
                    // shows the empty image only when offline.
                    mLoadMore_lyt.setVisibility(View.GONE);
                } catch (Exception ignored) {

                }
                // A failed request shows what an empty reply shows.
                onComplete(null);
            }
        });
    }

    private void showPopup(View v, int adapterPosition) {
        // The position is checked against the adapter's list, which can include the ad row, so
        // only StationModel entries get a menu.
        if (adapterPosition != -1) {
            if (mAdapter.getDataList().size() > adapterPosition) {
                Object object = mAdapter.getDataList().get(adapterPosition);
                if (object instanceof StationModel) {
                    final StationModel model = (StationModel) object;
                    if (model != null) {
                        PopupMenu popup = new PopupMenu(this, v);
                        popup.inflate(R.menu.stations_drop_down_menu);
                        // The first menu item is relabelled as remove or add, depending on whether
                        // the station is already a favorite, and its click toggles the same way.
                        if (AppApplication.getInstance().isStationInFavorite(model)) {
                            popup.getMenu().getItem(0).setTitle(
                                    getString(R.string.menu_station_favorite_remove)
                            );
                        } else {
                            popup.getMenu().getItem(0).setTitle(
                                    getString(R.string.menu_station_favorite)
                            );
                        }

                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                try {
                                    // Favorite toggles between add and remove based on the
                                    // station's current state, and share passes the station to the
                                    // application; errors in either are printed.
                                    switch (item.getItemId()) {
                                        case R.id.id_station_menu_add_favorite:

                                            try {
                                                if (AppApplication
                                                        .getInstance()
                                                        .isStationInFavorite(model)){
                                                    AppApplication
                                                            .getInstance()
                                                            .removeStationFromFavorite(model);
                                                } else {
                                                    AppApplication
                                                            .getInstance()
                                                            .addToFavorite(model);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;

                                        case R.id.id_station_menu_share:

                                            try {
                                                AppApplication
                                                        .getInstance()
                                                        .shareStation(model);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                } catch (Exception ignored) {

                                }
                                // Returning false reports the click as not consumed; the chosen
                                // action has already run.
                                return false;
                            }
                        });

                        popup.show();
                    }
                }
            }
        }
    }

    private void addNativeAdModel() {
        try {
            GoogleNativeAdModel adModel = new GoogleNativeAdModel();
            // Index 0 makes the ad the top row of the first page, and the comparators keep it
            // there after sorting.
            mStationsData.add(0, adModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRefreshing(final boolean isRefreshing) {

        // The spinner state is applied 30 ms later on a Handler bound to the calling thread's
        // looper; the null check covers a refresh layout that was never found.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30L);
    }

    public void showBottomSheet() {
        // Created for the "Station" list type; this activity implements its ItemClickListener, and
        // onItemClick applies the picked order.
        final ListSortDialog sortDialog = ListSortDialog.newInstance("Station");
        sortDialog.show(getSupportFragmentManager(), "TAG");
    }

    /**
     * Anything that is not a StationModel, such as the ad, sorts before every station and equal to
     * another such item. Station names must not be null, because toUpperCase is called on them.
     */
    private static Comparator<Object> aToZSort =  new Comparator<Object>() {
        @Override
        public int compare(Object stationModel1, Object stationModel2) {
            if (stationModel1 instanceof StationModel && stationModel2 instanceof StationModel) {
                StationModel model1 = (StationModel) stationModel1;
                StationModel model2 = (StationModel) stationModel2;
                // Names are compared upper-cased, so "alpha" and "Alpha" tie and "beta" sorts
                // after "ALPHA".
                return model1
                        .getStationName()
                        .toUpperCase().
                        compareTo(model2
                                .getStationName()
                                .toUpperCase()
                        );
            }
            // Reached when at least one item is not a station: Boolean.compare(false, true) is -1,
            // so an ad compared with a station comes first, and two non-stations give 0.
            return Boolean.compare(stationModel1 instanceof StationModel, stationModel2 instanceof StationModel);
        }
    };

    /**
     * Reverses the operands of the A-to-Z comparison to sort names descending; non-station items
     * sort first the same way.
     */
    private static Comparator<Object> zToASort =  new Comparator<Object>() {
        @Override
        public int compare(Object stationModel1, Object stationModel2) {
            if (stationModel1 instanceof StationModel && stationModel2 instanceof StationModel) {
                StationModel model1 = (StationModel) stationModel1;
                StationModel model2 = (StationModel) stationModel2;

                // Example: for "ALPHA" and "BETA" this computes BETA compared to ALPHA, which is
                // positive, so BETA is placed first.
                return model2
                        .getStationName()
                        .toUpperCase()
                        .compareTo(model1
                                .getStationName()
                                .toUpperCase()
                        );
            }
            return Boolean.compare(stationModel1 instanceof StationModel, stationModel2 instanceof StationModel);
        }
    };

    /**
     * This sorts by genre, descending and case-insensitive; non-station items sort
     * first; a null genre throws inside the try and is treated as 1.
     */
    private static Comparator<Object> genreSort =  new Comparator<Object>() {
        @Override
        public int compare(Object stationModel1, Object stationModel2) {
            try {
                if (stationModel1 instanceof StationModel && stationModel2 instanceof StationModel) {
                    StationModel model1 = (StationModel) stationModel1;
                    StationModel model2 = (StationModel) stationModel2;

                    // Genres are compared upper-cased with the operands reversed, so "Rock" sorts
                    // before "Pop".
                    return model2
                            .getStationGenre()
                            .toUpperCase()
                            .compareTo(model1
                                    .getStationGenre()
                                    .toUpperCase()
                            );
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 1;
            }

            // Reached for any pair with a non-station item, which keeps the ad ahead of all
            // stations as in the name sorts.
            return Boolean.compare(stationModel1 instanceof StationModel, stationModel2 instanceof StationModel);
        }
    };

    /**
     * Restores the server order: the first page with the ad at index 0, then the later pages.
     */
    private void defaultListData(){
        try {
            // Clears and refills the same list object, so the adapter keeps a valid reference;
            // before any first page the copy is empty, and so is the result.
            mStationsData.clear();
            mStationsData.addAll(mDefaultStationsData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStationsDataAdapter(int sortType) {
        // Types 1 to 3 reorder mStationsData in place and hand the same list to the adapter; a
        // type outside 0 to 3 leaves the list and the adapter as they are.
        switch (sortType) {
            case 0:
                defaultListData();
                mAdapter.setDataList(mStationsData);
                break;
            case 1:
                // Sorting is done in place on mStationsData, so mDefaultStationsData is the
                // only copy of the original order.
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
            default:
                break;
        }
    }
}
