/*
 * Shows a searchable, sortable four-column grid of countries and opens a country's station list
 * when a cell is tapped. onCreate fills mCountriesData from the ApiDataHelper cache when it has
 * countries, or else asks GetCountriesListTask to fetch them if the network is up. The fetch
 * callback parses the JSON reply, stores the list back into the cache and reapplies the saved
 * sort. CountriesAdapter is given that list, and setCountriesDataAdapter either sorts it in place
 * or, for the default order, refills it from the cache. Typing filters through the adapter's
 * filter, the sort dialog calls back into onItemClick, and swipe-to-refresh runs the fetch again.
 */
package in.live.radiofm.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdView;

import in.live.radiofm.R;
import in.live.radiofm.remote.asynctask.GetCountriesListTask;
import in.live.radiofm.remote.helper.ApiDataHelper;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.ui.adapters.CountriesAdapter;
import in.live.radiofm.ui.dialogs.ListSortDialog;
import in.live.radiofm.utils.GridSpacingItemDecoration;
import in.live.radiofm.utils.adshelper.CountryInterstitialAdLoader;
import in.live.radiofm.utils.adshelper.NativeAdLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountriesActivity extends AppCompatActivity implements CountriesAdapter.ItemClickedListener,
        TextWatcher, SwipeRefreshLayout.OnRefreshListener, ListSortDialog.ItemClickListener,
        NativeAdLoader.OnBannerAdListener {

    private RecyclerView mCountries_rv;
    private List<CountryListData> mCountriesData;
    private CountriesAdapter mAdapter;
    private EditText mCountriesSearch_edt;
    /**
     * Kept in a field so the progress dialog's back-key handler can reach the task and cancel it.
     */
    private GetCountriesListTask mGetCountriesTask;
    private ImageView mNoConnection_iv;
    private ProgressDialog mProgressDialog;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Holds the sort code read from PreferenceHelper before a sort; onItemClick passes the
     * dialog's code straight through and does not update this field.
     */
    private int currentSortType = 0;

    private com.facebook.ads.AdView adView;
    /**
     * Holds the country from the latest tap, because the ad callbacks that start the station
     * screen run later and read it from here.
     */
    private CountryListData mCountryModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts loading the interstitial at creation so it has time to be ready before a country
        // is tapped in onItemClick.
        CountryInterstitialAdLoader.getInstance().loadInterstitialAd(this);

        // The theme is chosen before setContentView below so that the inflated views use it.
        int currentNightMode = AppCompatDelegate.getDefaultNightMode();
        if (currentNightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }

        setContentView(R.layout.activity_countries);

        // The banner arrives later through onBannerAdLoaded, which this activity implements.
        NativeAdLoader.getInstance().getHomeBannerAd(this);

        Toolbar toolbar = findViewById(R.id.id_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.tab_countries);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        mCountries_rv = findViewById(R.id.country_recycler_view);
        mCountriesSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);
        // The column count 4 is repeated in the spacing decoration below; keep the two in step.
        mCountries_rv.setLayoutManager(new GridLayoutManager(this, 4));
        final int spacing = 5;
        mCountries_rv.addItemDecoration(new GridSpacingItemDecoration(4, spacing, true));

        // The adapter is given this same list instance, which later code changes in place with
        // addAll, clear and sort.
        mCountriesData = new ArrayList<>();
        mAdapter = new CountriesAdapter(this, mCountriesData);
        mAdapter.setClickListener(this);
        mCountries_rv.setAdapter(mAdapter);
        mCountriesSearch_edt.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // Use the cached country list when available
        if (ApiDataHelper.getInstance().isCountriesAvailable()) {
            // Copies the cached countries into the list the adapter already holds.
            mCountriesData.addAll(ApiDataHelper.getInstance().getCountries());
            if (mAdapter != null) {
                // Reads the saved sort code so the cached data appears in the user's chosen order.
                currentSortType = PreferenceHelper.getCountrySortPref(getApplicationContext());
                setCountriesDataAdapter(currentSortType);
            } else {
                mCountries_rv.setAdapter(new CountriesAdapter(CountriesActivity.this, mCountriesData));
            }
        } else {
            if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                getCountriesData();
            } else {
                // With no cache and no network, the placeholder image takes the grid's place until
                // a swipe refresh tries again.
                mNoConnection_iv.setVisibility(View.VISIBLE);
                mCountries_rv.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClicked(Object object) {
        // The network is checked first, so a tap without a connection only shows a toast, and no
        // ad or screen is started.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {

            if (object instanceof CountryListData) {
                mCountryModel = (CountryListData) object;

                // The station screen opens only from these callbacks, after the ad closes or when
                // it fails to load. Both build the same intent with the chosen country under the
                // key "country_station_country_name".
                CountryInterstitialAdLoader.getInstance().showInterstitialAd(this, new CountryInterstitialAdLoader.OnAdListener() {
                    @Override
                    public void onAdLoadFailed() {
                        Intent intent = new Intent(getApplicationContext(), CountryStationsActivity.class);
                        intent.putExtra("country_station_country_name", mCountryModel);
                        startActivity(intent);
                    }

                    @Override
                    public void onAdClosed() {
                        Intent intent = new Intent(getApplicationContext(), CountryStationsActivity.class);
                        intent.putExtra("country_station_country_name", mCountryModel);
                        startActivity(intent);
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        // Swaps the right-hand icon of the search field: a close icon while text is present and a
        // microphone icon when it is empty, with padding 20 either way.
        if (charSequence.length() > 0) {
            mCountriesSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_close_grey600_18dp, 0);
            mCountriesSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mCountriesSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_microphone_grey600_24dp, 0);
            mCountriesSearch_edt.setCompoundDrawablePadding(20);

        }
        if (mAdapter != null) {
            // Filtering is skipped while the list is empty, for example before the first fetch has
            // completed.
            if (mCountriesData.size() > 0) {
                mAdapter.getFilter().filter(charSequence);
                if (charSequence.length() == 0) {
                    // Clearing the query returns the grid to its first item.
                    mCountries_rv.scrollToPosition(0);
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /*
     * Hide keyboard onTouch outside of EditText
     * */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Focus is read before the event is dispatched, so the check below asks whether an
        // EditText held focus when the touch arrived.
        View v = getCurrentFocus();
        // The touch is always passed on normally, and its result is returned unchanged.
        boolean ret = super.dispatchTouchEvent(ev);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the focused view's parent coordinates so it can be
            // compared with getLeft and getRight. For a view at screen x 100 with left 16, a raw x
            // of 50 gives 50 + 16 - 100 = -34, which is below 16 and so outside.
            float x = ev.getRawX() + w.getLeft() - scrcoords[0];
            float y = ev.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard is hidden only when the finger lifts outside the field's bounds;
            // touches inside the field leave it open.
            if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus()
                        .getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onRefresh() {
        // Follows the same path as onCreate: a fresh fetch when online, or else the placeholder
        // image.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getCountriesData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mCountries_rv.setVisibility(View.GONE);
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

        // The sort item opens the dialog, and every item still falls through to the superclass
        // handler.
        if (id == R.id.action_sort) {
            showBottomSheet();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(int currentSortType) {
        setCountriesDataAdapter(currentSortType);
    }

    public void showBottomSheet() {
        ListSortDialog listSortDialog = ListSortDialog.newInstance("Country");
        listSortDialog.show(getSupportFragmentManager(), "TAG");
    }

    /**
     * Builds the fetch task with callbacks for start, completion, cancel and error. The progress
     * dialog is created in onStart and is dismissed by each of the other three.
     */
    private void getCountriesData() {
        mGetCountriesTask = new GetCountriesListTask(new GetCountriesListTask.CallBack() {
            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(CountriesActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            // The back key cancels the task, and returning false lets the dialog
                            // still handle back in its normal way.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetCountriesTask != null)
                                    mGetCountriesTask.cancelAsync();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false; // pass on to be processed as normal
                    }
                });
                // Touches outside do not dismiss the dialog, so back is the only way for the user
                // to leave during the fetch.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(String json) {
                try {
                    // The dialog and the refresh spinner are cleared before parsing, whatever the
                    // reply holds.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A null or empty reply shows the placeholder image.
                if (json != null && json.length() != 0) {

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // A missing "success", "message" or per-country key throws JSONException,
                        // which is caught and logged, so the screen keeps its current state.
                        int status = jsonObject.getInt("success");
                        jsonObject.getString("message");
                        // A status of 1 with a non-empty "data" array replaces the list, and 0
                        // shows the placeholder. Any other status, or an empty array, changes
                        // nothing on screen.
                        if (status == 1) {
                            if (jsonObject.has("data")) {
                                JSONArray data = jsonObject.getJSONArray("data");
                                if (data.length() > 0) {
                                    // A new list replaces the field. The adapter keeps the old one
                                    // until setCountriesDataAdapter hands it this one through
                                    // setDataList.
                                    mCountriesData = new ArrayList<CountryListData>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject countryObject = data.getJSONObject(i);
                                        CountryListData dataModel = new CountryListData();

                                        dataModel.setCountryCode(countryObject.getString("cc"));
                                        dataModel.setCountryFlagImage(countryObject.getString("image"));
                                        dataModel.setCountryStationCount(countryObject.getString("total_radio_stations"));
                                        dataModel.setCountryName(countryObject.getString("c_name"));
                                        dataModel.setStateLevel(countryObject.getString("level_of_state"));

                                        mCountriesData.add(dataModel);
                                    }

                                    // Cached so that later visits and the default sort can reload
                                    // the countries without the network.
                                    ApiDataHelper.getInstance().setCountriesList(mCountriesData);

                                    if (mAdapter != null) {
                                        // Rereads the saved sort so the fresh data appears in the
                                        // user's chosen order.
                                        currentSortType = PreferenceHelper.getCountrySortPref(getApplicationContext());
                                        setCountriesDataAdapter(currentSortType);
                                    }
                                    mCountries_rv.setVisibility(View.VISIBLE);
                                    mNoConnection_iv.setVisibility(View.GONE);
                                }
                            }
                        } else if (status == 0) {
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                            mCountries_rv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    mCountries_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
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

    private void setRefreshing(final boolean refreshing) {

        // Update the refresh indicator after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30);

    }

    /**
     * Compares upper-cased names so that case does not affect order: "Brazil" sorts before
     * "chile", and "india" equals "INDIA" with a result of 0. Items that are not CountryListData
     * compare as greater.
     */
    private static Comparator<Object> aToZSort = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof CountryListData && o2 instanceof CountryListData) {
                CountryListData data1 = (CountryListData) o1;
                CountryListData data2 = (CountryListData) o2;
                return data1.getCountryName().toUpperCase().compareTo(data2.getCountryName().toUpperCase());
            }
            return 1;
        }
    };

    /**
     * Same as aToZSort with the arguments swapped, which gives descending name order.
     */
    private static Comparator<Object> zToASort = new Comparator<Object>() {
        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof CountryListData && o2 instanceof CountryListData) {
                CountryListData data1 = (CountryListData) o1;
                CountryListData data2 = (CountryListData) o2;
                return data2.getCountryName().toUpperCase().compareTo(data1.getCountryName().toUpperCase());
            }
            return 1;
        }
    };

    /**
     * Parses the station counts as ints and puts higher counts first: counts 120 and 45 give -1,
     * so 120 comes first, and equal counts give 0. A count that is not numeric throws
     * NumberFormatException out of Collections.sort.
     */
    private static Comparator<Object> numbStationSort = new Comparator<Object>() {

        @Override
        public int compare(Object o1, Object o2) {
            if (o1 instanceof CountryListData && o2 instanceof CountryListData) {
                CountryListData data1 = (CountryListData) o1;
                CountryListData data2 = (CountryListData) o2;
                int firstData = Integer.parseInt(data1.getCountryStationCount());
                int secondData = Integer.parseInt(data2.getCountryStationCount());

                if (firstData == secondData)
                    return 0;
                else if (secondData < firstData)
                    return -1;
            }
            return 1;
        }
    };

    /**
     * Restores the cache's order by clearing the shared list and refilling it. An exception is
     * logged and can leave the list empty.
     */
    private void defaultListData() {
        try {
            mCountriesData.clear();
            mCountriesData.addAll(ApiDataHelper.getInstance().getCountries());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 0: default order, 1: A to Z, 2: Z to A, 3: by number of stations
    private void setCountriesDataAdapter(int currentSortType) {
        // Codes 1 to 3 sort the list in whatever order it already has, and only code 0 rereads the
        // cache. Codes outside 0 to 3 leave both the list and the adapter unchanged.
        switch (currentSortType) {
            case 0:
                defaultListData();
                mAdapter.setDataList(mCountriesData);
                break;
            case 1:
                Collections.sort(mCountriesData, aToZSort);
                mAdapter.setDataList(mCountriesData);
                break;
            case 2:
                Collections.sort(mCountriesData, zToASort);
                mAdapter.setDataList(mCountriesData);
                break;
            case 3:
                Collections.sort(mCountriesData, numbStationSort);
                mAdapter.setDataList(mCountriesData);
                break;
        }
    }

    @Override
    public void onBannerAdLoaded(com.google.android.gms.ads.AdView adView) {
        LinearLayout linearLayout = findViewById(R.id.banner_container);
        // The container is cleared even when no ad is passed, so an earlier banner is removed.
        linearLayout.removeAllViews();
        if (adView != null) {
            // A view can have only one parent, so the banner is detached from any earlier
            // container before addView, which would otherwise throw IllegalStateException.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            linearLayout.addView(adView);
        }
    }
}
