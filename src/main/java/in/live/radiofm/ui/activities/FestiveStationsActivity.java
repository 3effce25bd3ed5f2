/*
 * Fetches a station list as JSON through GetFestiveStationsListTask, turns each entry into a
 * StationModel, puts a GoogleNativeAdModel at the front and shows the result in a RecyclerView
 * under the toolbar title "Festive". A fetch runs at creation and on swipe-to-refresh, and only
 * when NetworkAPIHandler reports a connection; otherwise an empty-state image replaces the list.
 * After each successful fetch the saved sort preference is applied, and the sort dialog can
 * reorder the list later, with an untouched copy kept so the fetched order can be restored. Typing
 * in the search field filters through the adapter, tapping a station hands the shown list to
 * MediaDataHelper as the playlist and starts playback, and a row's child view opens a favorite and
 * share menu. EventBus registration follows onStart and onStop, so redraw events arrive only while
 * the screen is started.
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
import in.live.radiofm.remote.asynctask.GetFestiveStationsListTask;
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
 * The activity is itself the listener for everything it wires up in onCreate: the search field's
 * text watcher, the adapter's row and child clicks, the swipe refresh and the sort dialog's
 * result.
 */
public class FestiveStationsActivity extends MediaBaseActivity implements TextWatcher,
        FeaturedStationAdapter.SearchedItemChildClickedListener, FeaturedStationAdapter.SearchedItemClickedListener,
        SwipeRefreshLayout.OnRefreshListener, ListSortDialog.ItemClickListener {

    /**
     * mStationsData is the list the adapter shows and the player gets as its playlist.
     * mDefaultStationsData keeps the order as fetched, with the ad entry at index 0, so sort
     * type 0 can restore it after an A-Z, Z-A or genre sort has reordered the shown list.
     */
    private List<Object> mStationsData, mDefaultStationsData;
    private RecyclerView mStations_rv;
    private EditText mStationSearch_edt;
    private FeaturedStationAdapter mAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * Kept so the progress dialog's back-key handler can cancel the running request.
     */
    private GetFestiveStationsListTask mGetStationsTask;
    private ImageView mNoConnection_iv;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set from the saved sort preference after each successful fetch.
     */
    private int currentSortType = 0;

    /*
     * Sorting Comparators
     * */
    private static Comparator<Object> aToZSort = new Comparator<Object>() {
        @Override
        public int compare(Object object, Object object1) {
            // An item that is not a StationModel, such as the native ad entry, sorts before every
            // station and equal to another one, so the ad stays at the top.
            if (object instanceof StationModel && object1 instanceof StationModel) {
                StationModel station = (StationModel) object;
                StationModel station1 = (StationModel) object1;
                // Upper-casing both names makes the order ignore case, so "beat" and "Bass"
                // compare as "BEAT" against "BASS" and Bass comes first.
                return station.getStationName().toUpperCase().compareTo(station1.getStationName().toUpperCase());
            }
            return Boolean.compare(object instanceof StationModel, object1 instanceof StationModel);
        }
    };

    private static Comparator<Object> zToASort = new Comparator<Object>() {
        @Override
        public int compare(Object object, Object object1) {
            if (object instanceof StationModel && object1 instanceof StationModel) {
                StationModel station = (StationModel) object;
                StationModel station1 = (StationModel) object1;
                // The names are compared second against first, which gives Z to A among stations.
                return station1.getStationName().toUpperCase().compareTo(station.getStationName().toUpperCase());
            }
            // With the ad as the first argument, Boolean.compare(false, true) returns -1, so the
            // ad still sorts before every station in this descending order too.
            return Boolean.compare(object instanceof StationModel, object1 instanceof StationModel);
        }
    };

    private static Comparator<Object> genreSort = new Comparator<Object>() {
        @Override
        public int compare(Object object, Object object1) {
            try {
                if (object instanceof StationModel && object1 instanceof StationModel) {
                    StationModel station = (StationModel) object;
                    StationModel station1 = (StationModel) object1;
                    // Comparing the second genre against the first puts genres in descending
                    // order, so "ROCK" comes before "POP".
                    return station1.getStationGenre().toUpperCase().compareTo(station.getStationGenre().toUpperCase());
                }
                return Boolean.compare(object instanceof StationModel, object1 instanceof StationModel);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when something in the comparison throws; the pair is then reported as
            // first greater than second.
            return 1;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme follows the app-wide night mode and is set before setContentView so the
        // inflated views pick it up.
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_recommended);
        Toolbar toolbar = findViewById(R.id.id_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Festive");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
        mStations_rv = findViewById(R.id.country_recycler_view);
        mStationSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        mStations_rv.setLayoutManager(new LinearLayoutManager(FestiveStationsActivity.this));
        mStationsData = new ArrayList<>();
        mDefaultStationsData = new ArrayList<>();
        // The adapter starts on the empty list; fetched data reaches it later through setDataList,
        // since getStationsData replaces mStationsData with a new list.
        mAdapter = new FeaturedStationAdapter(FestiveStationsActivity.this, mStationsData);
        mAdapter.setSearchedItemClickListener(this);
        mAdapter.setSearchedItemChildClickListener(this);
        mStations_rv.setAdapter(mAdapter);
        mStationSearch_edt.addTextChangedListener(this);

        // Without a connection no fetch is made and only the empty-state image shows.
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
        // Registration here is balanced by the unregister in onStop, so the subscriber is never
        // registered twice and gets no events while stopped.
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
        // The right-hand icon shows a close mark while there is text and a microphone when the
        // field is empty.
        if (s.length() > 0) {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_grey600_18dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mStationSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_microphone_grey600_24dp, 0);
            mStationSearch_edt.setCompoundDrawablePadding(20);
        }

        if (mAdapter != null) {
            // Filtering is skipped until data has loaded; clearing the text also scrolls back to
            // the first row.
            if (mStationsData.size() > 0) {
                mAdapter.searchFor(s.toString());
                if (s.length() == 0) {
                    mStations_rv.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before the event is dispatched, so the check below applies only when an
        // EditText held focus as the touch began.
        View view = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (view instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the view's parent coordinates. For a view whose
            // left is 16 and which sits at screen x 100, a tap at raw x 50 gives 50 + 16 - 100 =
            // -34, which is left of 16 and so outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lift outside the focused field's bounds hides the keyboard; taps
            // inside it leave the keyboard up.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }
        return ret;
    }

    @Override
    public void onSearchedItemChildClicked(View view, int clickedPosition) {
        showPopup(view, clickedPosition);
    }

    @Override
    public void onSearchedItemClicked(View clickedView, StationModel station, int clickedPosition) {
        // Rejects the adapter's -1 position and any position past the end of the shown list.
        if (clickedPosition == -1 || clickedPosition >= mStationsData.size()) {
            return;
        }
        try {
            if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                // With no connected media controller or no station the tap is ignored silently;
                // only a missing network shows a message.
                if (isMediaControllerConnected() && station != null) {
                    AppApplication.getInstance().setCurrentModel(station);
                    // The playlist is the whole shown list, including the ad entry;
                    // clickedPosition indexes into that same list.
                    MediaDataHelper.getInstance().setCurrentPlaylist(mAdapter.getDataList(), clickedPosition);
                    MediaControllerCompat.getMediaController(this).getTransportControls().play();
                    AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Festive");
                    // The player screen opens after play has been requested, so it starts on the
                    // station just set as current.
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
        // A refresh while offline shows the empty image and stops the spinner at once, since no
        // fetch callback will run to stop it.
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
        getMenuInflater().inflate(R.menu.country_favorite_fragment_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        // The sort dialog does not return a value here; its choice arrives later through
        // onItemClick.
        if (i == R.id.action_sort) {
           showBottomSheet();
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * Response callback from ListSortDialog
     * */
    @Override
    public void onItemClick(int pos) {
        // pos is used directly as the sort type and applied to the list as it is now shown.
        setStationsDataAdapter(pos);
    }

    @Subscribe
    public void onEventReceived(EventBusMessageType event) {
        int eventType = event.getEventType();
        // Only event type 2200 causes a redraw of all rows; every other event type is ignored.
        if (eventType == 2200) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            return;
        }
    }
    private void setRefreshing(final boolean isRefreshing) {
        // The no-argument Handler posts to the calling thread's looper, and the change takes
        // effect 30 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(isRefreshing);
            }
        }, 30);
    }

    public void getStationsData() {
        // The callback's onStart shows a progress dialog; onComplete, onError and onCancel each
        // dismiss it and stop the refresh spinner when a dialog exists.
        mGetStationsTask = new GetFestiveStationsListTask(new GetFestiveStationsListTask.CallBack() {
            @Override
            public void onStart() {
                // A new dialog is made for every fetch and the field is overwritten, so the
                // callbacks dismiss the latest one.
                mProgressDialog = new ProgressDialog(FestiveStationsActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {
                        try {
                            // Pressing back while the dialog shows cancels the request; returning
                            // false still lets the dialog handle the key itself.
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
                // Touches outside cannot dismiss the dialog, so back is the only way the user can
                // cut the wait short.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        setRefreshing(false);
                    }
                } catch (Exception e) {
                }
                // A failed request shows what an empty reply shows.
                onComplete(null);
            }

            @Override
            public void onCancel() {
                // A cancelled fetch leaves the shown list and the empty-state image as they were.
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        setRefreshing(false);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onComplete(String result) {
                try {
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty reply, including the null passed in by onError, hides the list
                // and shows the empty-state image.
                if (result == null || result.length() == 0) {
                    mStations_rv.setVisibility(View.GONE);
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    return;
                }

                try {
                    JSONObject jsnObj = new JSONObject(result);
                    // Both "success" and "message" must be present; a missing key throws
                    // JSONException, which is caught below and leaves the views as they were.
                    int responseCode = jsnObj.getInt("success");
                    // The value is discarded; the call only makes a missing "message" key abort
                    // parsing.
                    jsnObj.getString("message");

                    if (responseCode == 1) {
                        if (jsnObj.has("data")) {
                            Object obj = jsnObj.get("data");
                            // "data" may be an array of stations or a string; each shape is
                            // handled separately.
                            if (obj instanceof JSONArray) {
                                JSONArray stationlist = jsnObj.getJSONArray("data");

                                // An empty array changes nothing: the previous list and view
                                // visibility stay as they were.
                                if (stationlist.length() > 0) {
                                    mStationsData = new ArrayList<Object>();
                                    for (int i = 0; i < stationlist.length(); i++) {
                                        JSONObject stationJsonObj = stationlist.getJSONObject(i);
                                        StationModel mStationModel = new StationModel();
                                        // Every key read with getString here is required; one
                                        // missing key in any entry throws and stops the whole
                                        // parse.
                                        mStationModel.setStationId(stationJsonObj.getString("st_id"));
                                        mStationModel.setStationName(stationJsonObj.getString("name"));
                                        mStationModel.setStationImage(stationJsonObj.getString("image"));
                                        mStationModel.setStationGenre(stationJsonObj.getString("genre"));
                                        mStationModel.setStationRegion(stationJsonObj.getString("region"));
                                        mStationModel.setStationStreamLink(stationJsonObj.getString("st_link"));
                                        mStationModel.setStationCountryName(stationJsonObj.getString("country_name"));
                                        // "paid_station" is optional, but when it is present
                                        // "subscribe_type" must be present too.
                                        if (stationJsonObj.has("paid_station")) {
                                            mStationModel.setPaidStation(stationJsonObj.getString("paid_station"));
                                            mStationModel.setSubscriptionType(stationJsonObj.getString("subscribe_type"));
                                        }
                                        mStationsData.add(mStationModel);
                                    }
                                    if (mStationsData != null && mStationsData.size() > 0) {
                                        // With three stations parsed the list becomes four items,
                                        // the ad at index 0. The copy into mDefaultStationsData is
                                        // made after the ad is added and before any sort.
                                        addNativeAdModel();
                                        mDefaultStationsData.clear();
                                        mDefaultStationsData.addAll(mStationsData);
                                    }
                                    if (mAdapter != null) {
                                        // The saved preference chooses the first ordering, and
                                        // setStationsDataAdapter passes the new list to the
                                        // adapter.
                                        currentSortType = PreferenceHelper.getCountryStationSortPref(getApplicationContext());
                                        setStationsDataAdapter(currentSortType);
                                    }
                                    mNoConnection_iv.setVisibility(View.GONE);
                                    mStations_rv.setVisibility(View.VISIBLE);
                                }
                            } else if (obj instanceof String) {
                                String val = jsnObj.getString("data");
                                // Only an empty string shows the empty-state image; any other
                                // string leaves the views unchanged.
                                if (val.length() == 0) {
                                    mStations_rv.setVisibility(View.GONE);
                                    mNoConnection_iv.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (responseCode == 0) {
                        mStations_rv.setVisibility(View.GONE);
                        mNoConnection_iv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPopup(View v, int adapterPosition) {

        // Bounds are checked against the adapter's own list, the same list the position came from.
        if ((adapterPosition == -1) || (mAdapter.getDataList().size() <= adapterPosition)) {
            return;
        }

        // The ad row and anything else that is not a StationModel get no menu.
        if (!(mAdapter.getDataList().get(adapterPosition) instanceof StationModel)) {
            return;
        }

        final StationModel model = (StationModel) mAdapter.getDataList().get(adapterPosition);

        if (model != null) {

            PopupMenu popup = new PopupMenu(this, v);
            //Inflating the Popup using xml file
            popup.inflate(R.menu.stations_drop_down_menu);
            if (AppApplication.getInstance().isStationInFavorite(model)) {
                // The first item's title reflects the favorite state when the menu opens.
                popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
            } else {
                popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));
            }
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        switch (item.getItemId()) {
                            case R.id.id_station_menu_add_favorite:
                                try {
                                    // The state is checked again at click time, so the action
                                    // toggles whatever the current state is.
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
                    } catch (Exception e) {

                    }

                    // Returning false reports the click as not consumed.
                    return false;
                }
            });

            popup.show(); //showing popup menu
        }
    }

    private void addNativeAdModel() {
        try {
            // Index 0 puts the ad above every station in the fetched order, and the comparators
            // keep it first after sorting.
            mStationsData.add(0, new GoogleNativeAdModel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showBottomSheet() {
        ListSortDialog listSortDialog = ListSortDialog.newInstance("Station");
        listSortDialog.show(getSupportFragmentManager(), "TAG");
    }

    private void defaultListData() {
        try {
            // Before the first fetch the saved copy is empty, so this empties the shown list.
            mStationsData.clear();
            mStationsData.addAll(mDefaultStationsData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 0: default order, 1: A to Z, 2: Z to A, 3: by genre
    private void setStationsDataAdapter(int sortType) {
        // Sort types outside 0 to 3 leave both the list and the adapter unchanged.
        switch (sortType) {
            case 0: {
                defaultListData();
                mAdapter.setDataList(mStationsData);
                break;
            }
            case 1: {
                // Collections.sort is stable and works on the order currently shown, so ties keep
                // their earlier order; a genre sort after an A to Z sort leaves names A to Z
                // within each genre.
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
