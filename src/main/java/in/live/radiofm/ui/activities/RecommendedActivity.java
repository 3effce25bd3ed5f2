/*
 * Shows a searchable, sortable list of recommended radio stations and starts playback of a tapped
 * station. onCreate fills the list from the ApiDataHelper cache when it has one; otherwise it
 * calls getRecommendedData, whose callbacks parse the JSON reply into StationModel items, put an
 * ad row first, store the list in the cache and show it. The list, the adapter and the sort choice
 * live in shared fields: setStationsDataAdapter reorders mRecommendedData and hands it to the
 * adapter, and typed text filters it through the adapter. Row taps, row menu taps, sort choices,
 * refresh swipes and event-bus messages all come back through the listener methods this class
 * implements.
 */
package in.live.radiofm.ui.activities;

import android.app.Activity;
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
import in.live.radiofm.remote.asynctask.GetRecommendedListTask;
import in.live.radiofm.remote.helper.ApiDataHelper;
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
 * The activity is its own listener for search typing, row and row-menu taps, swipe refresh and the
 * sort dialog, so all of those callbacks act on the fields below.
 */
public class RecommendedActivity extends MediaBaseActivity implements TextWatcher, FeaturedStationAdapter.SearchedItemChildClickedListener,
        FeaturedStationAdapter.SearchedItemClickedListener, SwipeRefreshLayout.OnRefreshListener, ListSortDialog.ItemClickListener {

    private ImageView mNoConnection_iv;
    /**
     * Holds the sort code used by setStationsDataAdapter: 0 for cached order, 1 for A to Z, 2 for
     * Z to A and 3 for genre; any other value leaves the list untouched.
     */
    private int currentSortType = 0;
    private RecyclerView mStations_rv;
    private ProgressDialog mProgressDialog;
    private EditText mStationSearch_edt;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FeaturedStationAdapter mAdapter;
    /**
     * Kept so that the progress dialog's back-key handler can cancel the request that is running.
     */
    private GetRecommendedListTask mGetRecommendedTask;
    /**
     * Holds StationModel rows and a GoogleNativeAdModel row together, which is why the element
     * type is Object.
     */
    private List<Object> mRecommendedData;
    /**
     * Orders stations by name ignoring case, through upper-casing: "abc" and "Abd" become "ABC"
     * and "ABD", so "abc" comes first.
     */
    private static Comparator<Object> aToZSort = new Comparator<Object>() {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof StationModel && o2 instanceof StationModel) {
                StationModel model1 = (StationModel) o1;
                StationModel model2 = (StationModel) o2;
                return model1.getStationName().toUpperCase().
                        compareTo(model2.getStationName().toUpperCase());
            }
            // Any pair with a non-station element, such as the ad row, compares as 1 whichever
            // order it is given in.
            return 1;
        }
    };

    /**
     * Same as aToZSort with the operands swapped, giving a descending name order.
     */
    private static Comparator<Object> zToASort = new Comparator<Object>() {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof StationModel && o2 instanceof StationModel) {
                StationModel model1 = (StationModel) o1;
                StationModel model2 = (StationModel) o2;
                return model2.getStationName().toUpperCase().
                        compareTo(model1.getStationName().toUpperCase());
            }
            return 1;
        }
    };


    /**
     * This orders stations by genre from Z to A. A null genre throws inside the
     * try, and the pair then compares as 1 like a non-station pair.
     */
    private static Comparator<Object> genreSort = new Comparator<Object>() {

        @Override
        public int compare(Object o1, Object o2) {
            try {
                if (o1 instanceof StationModel && o2 instanceof StationModel) {
                    StationModel model1 = (StationModel) o1;
                    StationModel model2 = (StationModel) o2;
                    return model2.getStationGenre().toUpperCase().
                            compareTo(model1.getStationGenre().toUpperCase());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            return 1;
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated layout picks up the
        // light or dark styles.
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_recommended);
        Toolbar toolbar = findViewById(R.id.id_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.str_home_heading_language_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mStations_rv = findViewById(R.id.country_recycler_view);
        mStationSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mStations_rv.setLayoutManager(layoutManager);

        mRecommendedData = new ArrayList<>();
        mAdapter = new FeaturedStationAdapter(this, mRecommendedData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);

        mStationSearch_edt.addTextChangedListener(this);

        // A list cached by an earlier fetch is shown at once with no network call.
        if (ApiDataHelper.getInstance().isRecommendedStationListAvailable()) {
            mRecommendedData.addAll(ApiDataHelper.getInstance().getRecommendedStationsList());
            if (mAdapter != null) {
                // With sort 0, setStationsDataAdapter clears the list and refills it from the same
                // cache, so the entries added above are replaced rather than doubled.
                currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                setStationsDataAdapter(currentSortType);
            } else {
                mStations_rv.setAdapter(new FeaturedStationAdapter(this, mRecommendedData));
            }
        } else {
            // Without a cache and without a network, the empty-state image takes the list's place.
            if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                getRecommendedData();
            } else {
                mNoConnection_iv.setVisibility(View.VISIBLE);
                mStations_rv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onEventReceived runs only while the
        // activity is visible; the two calls must stay paired.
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
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // The right-hand icon switches between a close icon while there is text and a microphone
        // icon when the field is empty.
        int length = charSequence.length();
        if (length > 0) {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_grey600_18dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_microphone_grey600_24dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        }
        // Filtering is handed to the adapter and skipped while no data is loaded; clearing the
        // text scrolls back to the top of the full list.
        if (mAdapter != null && mRecommendedData.size() > 0) {
            mAdapter.searchFor(charSequence.toString());
            if (charSequence.length() == 0) {
                mStations_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before the event is dispatched, because dispatching can move focus; the
        // keyboard check runs only when an EditText had focus before the touch.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int[] scrcoords = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the field's parent coordinates so it can be compared
            // with getLeft and getRight: a field at screen x 100 with left 16, touched at raw x
            // 50, gives 50 + 16 - 100 = -34, which is left of 16 and so outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Hide the keyboard when the touch ends outside the focused text field
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        // The result of normal dispatch is returned unchanged, so hiding the keyboard never
        // consumes the touch.
        return ret;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.country_favorite_fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The sort action opens the sort sheet; the item is still passed to the superclass
        // afterwards.
        if (item.getItemId() == R.id.action_sort) {
            showBottomSheet();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int sortType) {
        setStationsDataAdapter(sortType);
    }

    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        showPopup(view, position);
    }

    @Override
    public void onSearchedItemClicked(View view, StationModel stationModel, int position) {
        // Position -1 and positions past the end of mRecommendedData are ignored.
        if (position == -1) return;
        if (position >= mRecommendedData.size()) {
            return;
        }
        try {
            // Playback needs both a network and a connected media controller; with no network a
            // toast is shown, and with no controller the tap does nothing.
            boolean isConnected = NetworkAPIHandler.isNetworkAvailable(getApplicationContext());
            if (isConnected) {
                if (isMediaControllerConnected()) {
                    if (stationModel != null) {
                        AppApplication.getInstance().setCurrentModel(stationModel);
                        // The adapter's current list, which may be filtered and may hold the ad
                        // row, becomes the playlist, starting at the tapped position.
                        MediaDataHelper.getInstance().setCurrentPlaylist(mAdapter.getDataList(), position);
                        MediaControllerCompat.getMediaController(RecommendedActivity.this).getTransportControls().play();
                        AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Recommended");
                        Intent intent = new Intent(getApplicationContext(), NewPlayerActivity.class);
                        startActivity(intent);
                    }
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
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getRecommendedData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStations_rv.setVisibility(View.GONE);
        }
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType messageType) {
        // Only event type 2200 is handled, by redrawing every row; other types are ignored.
        switch (messageType.getEventType()) {
            case 2200:
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * Builds the request task with callbacks that manage the progress dialog, the refresh spinner,
     * parsing and the empty state; the dialog appears in onStart and each of the other callbacks
     * dismisses it.
     */
    public void getRecommendedData() {
        mGetRecommendedTask = new GetRecommendedListTask(new GetRecommendedListTask.CallBack() {
            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(RecommendedActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                // The back key cancels the task, and returning false lets the dialog still handle
                // the key itself.
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                                if (mGetRecommendedTask != null) {
                                    mGetRecommendedTask.cancelAsync();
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
            public void onComplete(String response) {
                try {
                    // The dialog and spinner are cleared before parsing, so they go away whatever
                    // the reply turns out to be.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject responseObj = new JSONObject(response);
                        // Both keys must be present: a missing success or message key throws
                        // JSONException, which is caught below, and the views are left as they
                        // were.
                        int successValue = responseObj.getInt("success");
                        responseObj.getString("message");
                        if (successValue == 1) {
                            if (responseObj.has("data")) {
                                Object object = responseObj.get("data");
                                // The data value may be an array of stations or a string; an empty
                                // string shows the empty state, while a non-empty string or an
                                // empty array leaves the views unchanged.
                                if (object instanceof JSONArray) {
                                    JSONArray array = responseObj.getJSONArray("data");
                                    if (array.length() > 0) {
                                        // mRecommendedData is pointed at a fresh list here, and
                                        // the adapter receives it through setDataList further
                                        // down.
                                        mRecommendedData = new ArrayList<>();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject dataObject = array.getJSONObject(i);
                                            StationModel model = new StationModel();
                                            // Each of these keys is required; one missing in any
                                            // element throws and aborts the whole list.
                                            model.setStationId(dataObject.getString("st_id"));
                                            model.setStationName(dataObject.getString("name"));
                                            model.setStationImage(dataObject.getString("image"));
                                            model.setStationGenre(dataObject.getString("genre"));
                                            model.setStationRegion(dataObject.getString("region"));
                                            model.setStationStreamLink(dataObject.getString("st_link"));
                                            model.setStationCountryName(dataObject.getString("country_name"));
                                            // paid_station is optional, but when it is present
                                            // subscribe_type must be present as well.
                                            if(dataObject.has("paid_station")){
                                                model.setPaidStation(dataObject.getString("paid_station"));
                                                model.setSubscriptionType(dataObject.getString("subscribe_type"));
                                            }
                                            mRecommendedData.add(model);
                                        }

                                        if (mRecommendedData != null && mRecommendedData.size() > 0) {
                                            // The ad row is inserted at index 0 only when at least
                                            // one station was parsed.
                                            addNativeAdModel();
                                        }

                                        // The cache is filled so that later visits and sort 0 can
                                        // reuse this list without another request.
                                        ApiDataHelper.getInstance().setRecommendedStationList(mRecommendedData);

                                        if (mAdapter != null) {
                                            // The station sort preference, as in onCreate.
                                            currentSortType = PreferenceHelper.getCountryStationSortPref(RecommendedActivity.this.getApplicationContext());
                                            setStationsDataAdapter(currentSortType);
                                        }
                                        mNoConnection_iv.setVisibility(View.GONE);
                                        mStations_rv.setVisibility(View.VISIBLE);
                                    }
                                } else if (object instanceof String) {
                                    String dataString = responseObj.getString("data");
                                    if (dataString.length() == 0) {
                                        mStations_rv.setVisibility(View.GONE);
                                        mNoConnection_iv.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else if (successValue == 0) {
                            // A success value of 0 shows the empty state; any value other than 0
                            // or 1 changes nothing.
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
                // Exceptions from dismissing or refreshing are dropped so that cancelling never
                // crashes the activity.
                try {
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
        });
    }


    private void showPopup(View view, int position) {
        // The bounds check uses the adapter's list, which is the one the tapped row came from, not
        // mRecommendedData.
        if (position == -1) return;
        if (mAdapter.getDataList().size() > position) {
            Object object = mAdapter.getDataList().get(position);
            // Only station rows get a menu; the ad row and any other object are ignored.
            if (object instanceof StationModel) {
                final StationModel model = (StationModel) object;
                if (model != null) {
                    PopupMenu popup = new PopupMenu(RecommendedActivity.this, view);
                    popup.inflate(R.menu.stations_drop_down_menu);
                    if (AppApplication.getInstance().isStationInFavorite(model)) {
                        // The first menu item's title reflects the station's current favourite
                        // state, so the same item either adds or removes it.
                        popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
                    } else {
                        popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));
                    }
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            try {
                                switch (item.getItemId()) {
                                    case R.id.id_station_menu_add_favorite:
                                        try{
                                            // Favourite state is checked again at click time, so
                                            // the toggle follows the state as it is then rather
                                            // than when the menu opened.
                                            if (AppApplication.getInstance().isStationInFavorite(model)) {
                                                AppApplication.getInstance().removeStationFromFavorite(model);
                                            } else {
                                                AppApplication.getInstance().addToFavorite(model);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;

                                    case R.id.id_station_menu_share:
                                        try{
                                            AppApplication.getInstance().shareStation(model);
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        break;
                                }
                            } catch (Exception e) {

                            }
                            // Returning false leaves the click unconsumed for any other handler.
                            return false;
                        }
                    });
                    popup.show();
                }
            }
        }

    }

    private void addNativeAdModel() {
        try {
            GoogleNativeAdModel model = new GoogleNativeAdModel();
            // Index 0 puts the ad row at the head of the list; sort types 1 to 3 then order it
            // through the comparators' fixed result of 1.
            mRecommendedData.add(0, model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRefreshing(final boolean refreshing) {
        // A Handler created with no arguments uses the calling thread's looper, so this must be
        // called on a thread that has one; the 30 ms delay posts the spinner change rather than
        // applying it inline.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);
    }

    public void showBottomSheet() {
        // The activity implements ListSortDialog.ItemClickListener, and its onItemClick applies
        // whatever order is chosen here.
        ListSortDialog f = ListSortDialog.newInstance("Station");
        f.show(getSupportFragmentManager(), "TAG");
    }

    private void defaultListData() {
        try {
            // Restores the cached order; after a fetch in this activity that cache already holds
            // the ad row first, so no extra ad is added here.
            mRecommendedData.clear();
            mRecommendedData.addAll(ApiDataHelper.getInstance().getRecommendedStationsList());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStationsDataAdapter(int sortType) {
        // Cases 1 to 3 sort mRecommendedData in place and then hand the same list to the adapter;
        // case 0 rebuilds it from the cache first.
        switch (sortType) {
            case 0:
                defaultListData();
                mAdapter.setDataList(mRecommendedData);
                break;
            case 1:
                Collections.sort(mRecommendedData, aToZSort);
                mAdapter.setDataList(mRecommendedData);
                break;
            case 2:
                Collections.sort(mRecommendedData, zToASort);
                mAdapter.setDataList(mRecommendedData);
                break;
            case 3:
                Collections.sort(mRecommendedData, genreSort);
                mAdapter.setDataList(mRecommendedData);
                break;
        }
    }
}
