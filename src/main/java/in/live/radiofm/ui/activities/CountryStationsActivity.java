/*
 * Shows a paged, searchable and sortable list of radio stations for one country taken from the
 * launching Intent, and plays a station the user taps. A full load, on create or on swipe refresh,
 * fetches page 1 through GetCountryStationListTask, rebuilds mStationsData with an ad placeholder
 * at index 0, copies it into mDefaultStationsData and applies the saved sort mode. Scrolling to
 * the bottom fetches later pages and appends them to both lists. mStationsData is the list handed
 * to the adapter, which filters it as the user types. A tapped station becomes the current
 * playlist entry, an interstitial is shown, and playback and the player screen start once the ad
 * closes or fails.
 */
package in.live.radiofm.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.asynctask.GetCountryStationListTask;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.adapters.CountryStationAdapter;
import in.live.radiofm.ui.dialogs.ListSortDialog;
import in.live.radiofm.utils.EventBusMessageType;
import in.live.radiofm.utils.adshelper.CountryInterstitialAdLoader;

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
 * Acts as its own listener for search text, row taps, row menu taps, swipe refresh and sort-dialog
 * choices, so each of those callbacks below is wired to this instance in onCreate or by the
 * dialog.
 */
public class CountryStationsActivity extends MediaBaseActivity
        implements TextWatcher,
        CountryStationAdapter.SearchedItemClickedListener,
        CountryStationAdapter.SearchedItemChildClickedListener,
        SwipeRefreshLayout.OnRefreshListener,
        ListSortDialog.ItemClickListener {

    /**
     * Holds the most recent request, full or next page, so the progress dialog's back key can
     * cancel the one in flight.
     */
    private GetCountryStationListTask mGetStationsTask;
    private RecyclerView mStations_rv;
    private EditText mStationSearch_edt;
    private ImageView mNoConnection_iv;
    private CountryStationAdapter mAdapter;
    /**
     * mDefaultStationsData keeps the pages as they were loaded, with the ad at index 0, so
     * sort mode 0 can restore them.
     */
    private List<Object> mStationsData, mDefaultStationsData;
    private LinearLayout mLoadMore_lyt;
    /**
     * Pages start at 1; both counters are overwritten from the reply's curentpage and totalpages
     * fields, and mTotalPages stays 0 until a full load parses, so no next-page request can run
     * before that (page 2 <= 0 fails).
     */
    private int mPageIndex = 1;
    private int mTotalPages;
    /**
     * Null when the Intent carries no country; getStationsData then returns at once and the list
     * stays empty.
     */
    private CountryListData mCountryListData;
    /**
     * Created anew on each full load's start and dismissed on complete, cancel or error.
     */
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The interstitial is requested up front so it can already be loaded by the time a station
        // is tapped.
        CountryInterstitialAdLoader.getInstance().loadInterstitialAd(this);
        // The theme must be chosen before setContentView inflates the layout, or the views would
        // be styled with the manifest theme instead.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.darkTheme);
        else
            setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_recommended);

        // The country arrives as a Serializable extra; a missing or wrongly typed extra leaves
        // this null (or throws on the cast if the type differs).
        mCountryListData = (CountryListData) getIntent().getSerializableExtra("country_station_country_name");

        Toolbar toolbar = findViewById(R.id.id_home_toolbar);
        // Falls back to the default title both when no country was passed and when its name is
        // null or empty.
        if (mCountryListData != null) {
            if (!TextUtils.isEmpty(mCountryListData.getCountryName())) {
                toolbar.setTitle(mCountryListData.getCountryName());
            } else {
                toolbar.setTitle(R.string.station_toolbar_default_title);
            }
        } else {
            toolbar.setTitle(R.string.station_toolbar_default_title);
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mStations_rv = findViewById(R.id.country_recycler_view);
        mStationSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        mLoadMore_lyt = findViewById(R.id.id_load_more_lyt);
        // One item per row in a vertical list, which the bottom-of-list check in the scroll
        // listener relies on.
        mStations_rv.setLayoutManager(new LinearLayoutManager(this));

        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();
        // The adapter starts with the empty list; after each load it is handed the current list
        // through setDataList, since a full load replaces mStationsData with a new object.
        mAdapter = new CountryStationAdapter(this, mStationsData);
        mAdapter.setSearchedItemChildClickListener(this);
        mAdapter.setSearchedItemClickListener(this);
        mStations_rv.setAdapter(mAdapter);

        mStationSearch_edt.addTextChangedListener(this);

        // Without a network the empty-state image replaces the list and no request is made; a
        // later swipe refresh retries.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }

        mStations_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Reached the bottom of the list: load the next page if there is one and none is
                // loading (the load-more row shows while a page request runs)
                if (!recyclerView.canScrollVertically(1) && mLoadMore_lyt.getVisibility() != View.VISIBLE) {
                    // The page index advances before the check: with totalpages 3, reaching the
                    // bottom on page 3 makes it 4, 4 > 3, and no request is made.
                    mPageIndex += 1;
                    if (mPageIndex <= mTotalPages) {
                        getMoreStationList();
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onEventReceived runs while the screen is
        // visible and never after it stops.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes this screen, returning to whatever launched it.
        finish();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A close icon sits at the end of the field while it holds text and is removed when the
        // field is empty; the padding is set either way.
        if (s.length() > 0) {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_grey600_18dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        }

        // Filtering is skipped until some stations are loaded, so typing before the first reply
        // does nothing to the list.
        if (mAdapter != null && mStationsData.size() > 0) {
            mAdapter.searchFor(s.toString());
            if (s.length() == 0) {
                // Clearing the query scrolls back to the first row, where the ad placeholder sits
                // after a full load.
                mStations_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        // The event is dispatched first, so the focus check below sees the view focused after the
        // touch, not before it.
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int[] scrCords = new int[2];
            w.getLocationOnScreen(scrCords);
            // Maps the raw screen point into the focused view's parent coordinates: view at screen
            // x 100 with left 16 and a touch at raw x 50 gives 50 + 16 - 100 = -34, which is left
            // of 16, so the keyboard is hidden.
            float x = event.getRawX() + w.getLeft() - scrCords[0];
            float y = event.getRawY() + w.getTop() - scrCords[1];
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only an ACTION_UP outside the focused EditText hides the soft keyboard; taps
                // inside it leave the keyboard open.
                inputManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onSearchedItemClicked(View view, StationModel mItem, int position) {
        // Rejects -1 and positions past the end of mStationsData; the playlist below still uses
        // the adapter's list, which may be filtered.
        if (position != -1 && position < mStationsData.size()) {
            try {
                if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                } else {
                    // With no connected media controller the tap is ignored silently, since play()
                    // below needs that controller.
                    if (isMediaControllerConnected()) {
                        if (mItem != null) {
                            // The current model and playlist are set first: with no ad ready,
                            // onAdLoadFailed runs inside showInterstitialAd.
                            AppApplication.getInstance().setCurrentModel(mItem);
                            MediaDataHelper.getInstance().setCurrentPlaylist(mAdapter.getDataList(), position);
                            // Playback and opening the player only happen in the ad callbacks,
                            // once the interstitial is closed or fails to load.
                            CountryInterstitialAdLoader.getInstance().showInterstitialAd(this, new CountryInterstitialAdLoader.OnAdListener() {
                                @Override
                                public void onAdLoadFailed() {
                                    // Both ad callbacks do the same three steps: start playback of
                                    // the model set above, log a play event tagged Country, and
                                    // open the player screen.
                                    MediaControllerCompat.getMediaController(CountryStationsActivity.this).getTransportControls().play();
                                    AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Country");
                                    Intent mPlayerIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                                    startActivity(mPlayerIntent);
                                }

                                @Override
                                public void onAdClosed() {
                                    MediaControllerCompat.getMediaController(CountryStationsActivity.this).getTransportControls().play();
                                    AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Country");
                                    Intent mPlayerIntent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                                    startActivity(mPlayerIntent);
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the ad or playback path is only printed, so a failed tap
                // leaves the screen as it was.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        // The row's overflow view anchors the popup; guards in showPopup drop taps on the ad row
        // or stale positions.
        showPopup(view, position);
    }

    @Override
    public void onRefresh() {
        // A refresh is the same full load as on create, resetting to page 1 and re-applying the
        // saved sort.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getStationsData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
            // The spinner must be stopped here because no request callback will do it.
            setRefreshing(false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu supplies the sort action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.country_favorite_fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sort) {
            // The sort dialog reports its choice back through onItemClick.
            showBottomSheet();
        }

        // The superclass still sees every item, including the sort action after the sheet opens.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int mode) {
        // The sort dialog's mode goes straight to setStationsDataAdapter; values outside 0 to 3
        // change nothing.
        setStationsDataAdapter(mode);
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType messageType) {
        // Only this event type triggers a redraw of all rows, so row state read at bind time, such
        // as favourite titles, is refreshed.
        if (messageType.getEventType() == 2200) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void getStationsData() {
        if (mCountryListData == null) {
            return;
        }
        // A full load always restarts from page 1, whatever page scrolling had reached.
        mPageIndex = 1;
        mGetStationsTask = new GetCountryStationListTask(mCountryListData.getCountryCode(),
                mPageIndex,
                new GetCountryStationListTask.CallBack() {
                    @Override
                    public void onStart() {
                        // The dialog has no cancel listener of its own; the back key handler below
                        // is what cancels the request.
                        mProgressDialog = new ProgressDialog(CountryStationsActivity.this);
                        mProgressDialog.setMessage(getString(R.string.please_wait));
                        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                try {
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                        if (mGetStationsTask != null) {
                                            mGetStationsTask.cancelAsync();
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                // Returning false leaves the key unconsumed, so the dialog's own
                                // back handling still closes it after the task is cancelled.
                                return false;
                            }
                        });
                        // Touches outside cannot dismiss the dialog, so only the back key or the
                        // reply ends it.
                        mProgressDialog.setCanceledOnTouchOutside(false);
                        mProgressDialog.show();
                    }

                    @Override
                    public void onComplete(String result) {

                        try {
                            // Dismissing and stopping the spinner come first, so they happen even
                            // when the reply is empty or fails to parse.
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            setRefreshing(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty or null reply, including the one onError passes, shows the
                        // empty-state image in place of the list.
                        if (result == null || result.length() == 0) {
                            mStations_rv.setVisibility(View.GONE);
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                // success, message, curentpage and totalpages are all read before
                                // the status check; if any is missing getInt or getString throws,
                                // the catch below prints it, and the list is left untouched.
                                int status_code = jsonObject.getInt("success");
                                jsonObject.getString("message");
                                mPageIndex = jsonObject.getInt("curentpage");
                                mTotalPages = jsonObject.getInt("totalpages");
                                // Status 1 means stations may follow; status 0 shows the empty
                                // state; any other value changes nothing.
                                if (status_code == 1) {
                                    StationModel mModel;
                                    if (jsonObject.has("data")) {
                                        Object mData = jsonObject.get("data");
                                        if (mData instanceof JSONArray) {
                                            JSONArray stationsArray = jsonObject.getJSONArray("data");
                                            // An empty array leaves the previous list and
                                            // visibility as they were.
                                            if (stationsArray.length() > 0) {
                                                // A fresh list replaces mStationsData here, so
                                                // the list the adapter was built with is no longer
                                                // this field; setStationsDataAdapter below passes
                                                // the new list to the adapter.
                                                mStationsData = new ArrayList<>();
                                                for (int i = 0; i < stationsArray.length(); i++) {
                                                    JSONObject object = stationsArray.getJSONObject(i);
                                                    mModel = new StationModel();
                                                    mModel.setStationId(object.getString("st_id"));
                                                    mModel.setStationName(object.getString("name"));
                                                    mModel.setStationImage(object.getString("image"));
                                                    mModel.setStationGenre(object.getString("genre"));
                                                    mModel.setStationRegion(object.getString("region"));
                                                    mModel.setStationStreamLink(object.getString("st_link"));
                                                    mModel.setStationCountryName(object.getString("country_name"));
                                                    mModel.setPaidStation(object.getString("paid_station"));
                                                    mModel.setSubscriptionType(object.getString("subscribe_type"));
                                                    mStationsData.add(mModel);
                                                }
                                                // The ad placeholder is inserted before the snapshot
                                                // into mDefaultStationsData, so the "default"
                                                // order restored by sort mode 0 keeps the ad at
                                                // index 0.
                                                if (mStationsData != null && mStationsData.size() > 0) {
                                                    addNativeAdModel();
                                                    mDefaultStationsData.clear();
                                                    mDefaultStationsData.addAll(mStationsData);
                                                }
                                                if (mAdapter != null) {
                                                    // The saved sort preference is re-read on each full
                                                    // load, so a refresh keeps the order the user last
                                                    // chose.
                                                    currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                                    setStationsDataAdapter(currentSortType);
                                                }
                                                // Data arrived, so the empty-state image from an
                                                // earlier failure is hidden again.
                                                mNoConnection_iv.setVisibility(View.GONE);
                                                mStations_rv.setVisibility(View.VISIBLE);
                                            }
                                        } else if (mData instanceof String) {
                                            String mDataStr = jsonObject.getString("data");
                                            if (mDataStr.length() == 0) {
                                                mStations_rv.setVisibility(View.GONE);
                                                mNoConnection_iv.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                } else if (status_code == 0) {
                                    mStations_rv.setVisibility(View.GONE);
                                    mNoConnection_iv.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // A cancelled load stops the spinner and dialog but keeps the list
                            // already shown.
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
                });
    }

    private void getMoreStationList() {
        // No null check on the country is needed here: this runs only when mTotalPages is above 0,
        // which takes a parsed full load, and that returns early without a country.
        mGetStationsTask = new GetCountryStationListTask(mCountryListData.getCountryCode(),
                mPageIndex,
                new GetCountryStationListTask.CallBack() {
                    @Override
                    public void onStart() {
                        // The visible load-more row is also the in-flight marker the scroll
                        // listener checks, so a second bottom hit waits for this request to
                        // finish.
                        mLoadMore_lyt.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete(String result) {
                        mLoadMore_lyt.setVisibility(View.GONE);
                        // An empty reply shows the empty state only when the network is down;
                        // otherwise the loaded pages stay visible.
                        if (result == null || result.length() == 0) {
                            if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                                mStations_rv.setVisibility(View.GONE);
                                mNoConnection_iv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(result);
                                int status_code = jsonObject.getInt("success");
                                jsonObject.getString("message");
                                // Only curentpage is taken from later replies; mTotalPages keeps
                                // the value from the last full load.
                                mPageIndex = jsonObject.getInt("curentpage");
                                StationModel mModel;
                                if (status_code == 1) {
                                    if (jsonObject.has("data")) {
                                        // Here data must be an array; a string value makes
                                        // getJSONArray throw, the catch prints it and nothing is
                                        // appended.
                                        JSONArray stationsArray = jsonObject.getJSONArray("data");
                                        if (stationsArray.length() > 0) {
                                            List<StationModel> mCurrentStationsData;
                                            mCurrentStationsData = new ArrayList<>();
                                            for (int i = 0; i < stationsArray.length(); i++) {
                                                JSONObject object = stationsArray.getJSONObject(i);
                                                mModel = new StationModel();
                                                mModel.setStationId(object.getString("st_id"));
                                                mModel.setStationName(object.getString("name"));
                                                mModel.setStationImage(object.getString("image"));
                                                mModel.setStationGenre(object.getString("genre"));
                                                mModel.setStationRegion(object.getString("region"));
                                                mModel.setStationStreamLink(object.getString("st_link"));
                                                mModel.setStationCountryName(object.getString("country_name"));
                                                mModel.setPaidStation(object.getString("paid_station"));
                                                mModel.setSubscriptionType(object.getString("subscribe_type"));
                                                mCurrentStationsData.add(mModel);
                                            }
                                            // Later pages are appended to the list the adapter
                                            // currently shows and to mDefaultStationsData, so
                                            // sort mode 0 afterwards keeps them.
                                            mStationsData.addAll(mCurrentStationsData);
                                            mDefaultStationsData.addAll(mCurrentStationsData);
                                            if (mAdapter != null) {
                                                // New stations go at the end even while a sort mode
                                                // is active, since no sort runs for appended pages.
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
                        }
                    }

                    @Override
                    public void onCancel() {
                        try {
                            mLoadMore_lyt.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError() {
                        try {
                            mLoadMore_lyt.setVisibility(View.GONE);
                        } catch (Exception e) {
                        }
                        // A failed request shows what an empty reply shows.
                        onComplete(null);
                    }
                });
    }

    private void showPopup(View v, int position) {
        // Ignores -1, positions past the end of the adapter's list, the ad row and null rows.
        if (position == -1 || mAdapter.getDataList().size() <= position) {
            return;
        }
        if (!(mAdapter.getDataList().get(position) instanceof StationModel)) {
            return;
        }
        StationModel model = (StationModel) mAdapter.getDataList().get(position);
        if (model == null) {
            return;
        }
        PopupMenu listPopup = new PopupMenu(CountryStationsActivity.this, v);
        listPopup.inflate(R.menu.stations_drop_down_menu);

        // The first menu item's title is set each time the popup opens, so it reads add or remove
        // according to the station's current favourite state.
        if (AppApplication.getInstance().isStationInFavorite(model)) {
            listPopup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
        } else {
            listPopup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));
        }
        listPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    switch (item.getItemId()) {
                        case R.id.id_station_menu_add_favorite: {
                            try {
                                if (AppApplication.getInstance().isStationInFavorite(model)) {
                                    AppApplication.getInstance().removeStationFromFavorite(model);
                                } else {
                                    AppApplication.getInstance().addToFavorite(model);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        case R.id.id_station_menu_share: {
                            try {
                                AppApplication.getInstance().shareStation(model);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                } catch (Exception e) {
                }
                // Returning false for every item reports the click as not consumed; the actions
                // above have already run.
                return false;
            }
        });
        listPopup.show();
    }

    private void addNativeAdModel() {
        try {
            GoogleNativeAdModel adModel = new GoogleNativeAdModel();
            // The placeholder is put first so it shows as the top row and stays first under every
            // sort, since non-stations compare lower.
            mStationsData.add(0, adModel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRefreshing(final boolean refresh) {
        // The change is posted to the calling thread's looper and applied 30 ms later; a null
        // layout is skipped.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refresh);
                }
            }
        }, 30);
    }

    public void showBottomSheet() {
        // The dialog is told it sorts stations; its choice comes back through onItemClick.
        ListSortDialog bottomSheetDialogFragment = ListSortDialog.newInstance("Station");
        bottomSheetDialogFragment.show(getSupportFragmentManager(), "TAG");
    }

    /**
     * Mode last applied on a full load, read from the saved preference; 0 until then.
     */
    private int currentSortType = 0;
    /**
     * A StationModel is compared by name, ignoring case via upper-casing; a non-station, such as
     * the ad placeholder, sorts before every station and equal to another non-station.
     */
    private static Comparator<Object> aToZSort = new Comparator<Object>() {

        // Two stations compare by upper-cased name, so "abc" and "ABC" tie; for a station and the
        // ad, false < true puts the ad first.
        public int compare(Object o1, Object o2) {
            if (o1 instanceof StationModel && o2 instanceof StationModel) {
                StationModel obj1 = (StationModel) o1;
                StationModel obj2 = (StationModel) o2;
                return obj1.getStationName().toUpperCase().compareTo(obj2.getStationName().toUpperCase());
            }
            return Boolean.compare(o1 instanceof StationModel, o2 instanceof StationModel);
        }
    };

    private static Comparator<Object> zToASort = new Comparator<Object>() {

        // Reverses only the name comparison; the ad still sorts first because the non-station
        // comparison is not reversed.
        public int compare(Object o1, Object o2) {
            if (o1 instanceof StationModel && o2 instanceof StationModel) {
                StationModel obj1 = (StationModel) o1;
                StationModel obj2 = (StationModel) o2;
                return obj2.getStationName().toUpperCase().compareTo(obj1.getStationName().toUpperCase());
            }
            return Boolean.compare(o1 instanceof StationModel, o2 instanceof StationModel);
        }
    };
    /**
     * This orders stations by genre in descending order, non-stations first;
     * exceptions such as a null genre are logged and treated as 1.
     */
    private static Comparator<Object> genreSort = new Comparator<Object>() {

        public int compare(Object o1, Object o2) {
            try {
                if (o1 instanceof StationModel && o2 instanceof StationModel) {
                    StationModel obj1 = (StationModel) o1;
                    StationModel obj2 = (StationModel) o2;
                    // Stations with the same genre tie, and Collections.sort keeps tied items in
                    // their current relative order.
                    return obj2.getStationGenre().toUpperCase().compareTo(obj1.getStationGenre().toUpperCase());
                }
                return Boolean.compare(o1 instanceof StationModel, o2 instanceof StationModel);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached only after an exception, such as a null genre, so that comparison says o1
            // comes after o2.
            return 1;
        }
    };

    /**
     * Restores the order the pages were loaded in since the last full load, ad placeholder
     * included.
     */
    private void defaultListData() {
        // Clears and refills the list in place, so the adapter keeps the same list object it was
        // last handed.
        try {
            mStationsData.clear();
            mStationsData.addAll(mDefaultStationsData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Mode 0 restores load order, 1 sorts names A to Z, 2 Z to A, 3 genre descending; each sorts
     * mStationsData in place and hands it to the adapter, and any other mode leaves the list and
     * adapter unchanged.
     */
    private void setStationsDataAdapter(int mode) {
        switch (mode) {
            case 0: {
                defaultListData();
                mAdapter.setDataList(mStationsData);
                break;
            }
            case 1: {
                Collections.sort(mStationsData, aToZSort);
                mAdapter.setDataList(mStationsData);
                break;
            }
            case 2: {
                Collections.sort(mStationsData, zToASort);
                mAdapter.setDataList(mStationsData);
                break;
            }
            case 3: {
                Collections.sort(mStationsData, genreSort);
                mAdapter.setDataList(mStationsData);
                break;
            }
        }
    }
}
