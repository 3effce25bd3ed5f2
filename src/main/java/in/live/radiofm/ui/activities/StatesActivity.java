/*
 * Shows a two-column grid of states for one country, loaded page by page from a remote list task,
 * with a search box that filters the loaded rows and a pull-to-refresh that reloads from page one.
 * The country code comes from a serialized CountryListData extra when present, otherwise from the
 * app-wide code. getStatesData replaces the list and records the total page count. Reaching the
 * bottom of the grid advances mPageIndex, and getMoreStatesList then appends further pages while
 * the index stays within that count. Tapping a state opens StateStationsActivity with the country
 * and state objects.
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
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.asynctask.GetStatesListTask;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.StatesListModel;
import in.live.radiofm.ui.adapters.StatesListAdapter;
import in.live.radiofm.utils.adshelper.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's click listener, the search box's text watcher, the refresh listener and
 * the banner callback, so all four call back into this one instance.
 */
public class StatesActivity extends AppCompatActivity implements StatesListAdapter.StateClickListener,TextWatcher,
        SwipeRefreshLayout.OnRefreshListener, NativeAdLoader.OnBannerAdListener {

    private AdView adView;

    /**
     * Number of the last requested page, starting at 1. getStatesData resets it to 1, and each
     * extra page overwrites it with the server's current page.
     */
    private int mPageIndex = 1;
    /**
     * Page count read from the first page's "totalpages". It stays 0 until a first page is parsed,
     * so the scroll listener fetches nothing before then.
     */
    private int mTotalPages;
    /**
     * Country code sent with every page request, first and later pages alike.
     */
    private String mCountryCode;

    /**
     * Set only when the launching intent carries the country extra; it is forwarded unchanged to
     * StateStationsActivity when a state is tapped.
     */
    private CountryListData mCountryListData;

    /**
     * Holds the most recently started request; the progress dialog's back key cancels whichever
     * task this field points to at that moment.
     */
    private GetStatesListTask mGetStatesTask;
    private ProgressDialog mProgressDialog;

    /**
     * Backing list for the grid. getStatesData swaps in a new list, while getMoreStatesList
     * appends to the current one.
     */
    private List<StatesListModel> mStatesData;
    private StatesListAdapter mAdapter;

    /**
     * Its visibility also serves as the "extra page in progress" flag that the scroll listener
     * checks before asking for more.
     */
    private LinearLayout mLoadMore_lyt;
    private ImageView mNoConnection_iv;
    private EditText mStateSearch_edt;
    private RecyclerView mStates_rv;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated views pick up dark or light
        // styling from the current default night mode.
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_states);

        if (getIntent() != null && getIntent().hasExtra("country_station_country_name")){
            mCountryListData = (CountryListData) getIntent().getSerializableExtra("country_station_country_name");
            mCountryCode = mCountryListData.getCountryCode();
        }else {
            mCountryCode = AppApplication.getCountryCode();
        }

        // The banner request is asynchronous; the loaded view arrives later through
        // onBannerAdLoaded.
        NativeAdLoader.getInstance().getHomeBannerAd(this);

        Toolbar toolbar = findViewById(R.id.home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.tab_states);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mStates_rv = findViewById(R.id.states_recycler_view);
        mStateSearch_edt = findViewById(R.id.states_edit_text);
        mNoConnection_iv = findViewById(R.id.empty_message_iv);
        mLoadMore_lyt = findViewById(R.id.load_more_lyt);

        // The grid has two columns.
        mStates_rv.setLayoutManager(new GridLayoutManager(getApplicationContext(),2));
        mStatesData = new ArrayList<>();
        // The adapter starts with an empty list; real rows are handed over later through
        // setDataList.
        mAdapter = new StatesListAdapter(this,mStatesData);
        mAdapter.setStateClickListener(this);
        mStates_rv.setAdapter(mAdapter);

        mStateSearch_edt.addTextChangedListener(this);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        // When offline at start, no request is made and the empty image replaces the grid until a
        // pull to refresh succeeds.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())){
            getStatesData();
        }else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStates_rv.setVisibility(View.GONE);
        }

        mStates_rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // canScrollVertically(1) is false once the list can no longer scroll down; while a
                // page request runs the load-more row shows and nothing more is asked.
                // mPageIndex goes up every time the scroll state changes at the bottom, even when
                // no request is made. The next page is fetched only while the index stays within
                // mTotalPages.
                if (!recyclerView.canScrollVertically(1) && mLoadMore_lyt.getVisibility() != View.VISIBLE) {
                    //code to fetch more data for endless scrolling
                    mPageIndex++;
                    // With totalpages 3, reaching the bottom after page 1 makes the index 2 and
                    // fetches it. After page 3 the index becomes 4, which is above 3, so nothing
                    // is fetched.
                    if (mPageIndex <= mTotalPages){
                        getMoreStatesList();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (adView != null){
            adView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The up arrow just finishes this screen, returning to whatever started it.
     */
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
        // A close icon is shown while there is text and a microphone icon when the box is empty;
        // both sit at the end of the field.
        if (s.length() > 0){
            mStateSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_close_grey600_18dp,0);
            mStateSearch_edt.setCompoundDrawablePadding(20);
        }else {
            mStateSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_microphone_grey600_24dp,0);
            mStateSearch_edt.setCompoundDrawablePadding(20);
        }
        // Filtering runs only once rows exist. Clearing the text also scrolls back to the top of
        // the restored list.
        if (mAdapter != null && mStatesData.size() > 0) {
            mAdapter.getFilter().filter(s);
            if (s.length() == 0){
                mStates_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before super handles the event, because the touch itself may move focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);

        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Raw screen coordinates are moved into the coordinate space of the view's parent, the
            // same space as getLeft and getTop. Example: with the view at screen x 100 and left
            // 40, a tap at raw x 90 gives x = 90 + 40 - 100 = 30, which is below 40 and so
            // outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // The keyboard is hidden only when the finger lifts outside the focused text field's
            // bounds.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onRefresh() {
        // A pull to refresh reloads from the first page. When offline, it shows the same empty
        // state as at start-up.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())){
            getStatesData();
        }else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mStates_rv.setVisibility(View.GONE);
            setRefreshing(false);
        }
    }

    @Override
    public void onBannerAdLoaded(com.google.android.gms.ads.AdView adaptiveAdView) {
        // The container is cleared first so repeated loads do not stack banners; a null ad view
        // leaves it empty.
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.removeAllViews();
        if (adaptiveAdView != null) {
            // A view can have only one parent, so the ad view is detached from any earlier
            // container before being added here.
            if (adaptiveAdView.getParent() != null) {
                ((ViewGroup)adaptiveAdView.getParent()).removeView(adaptiveAdView);
            }
            adContainer.addView(adaptiveAdView);
        }
    }

    @Override
    public void onStateClicked(View view, int position, StatesListModel data) {
        // When offline, a toast is shown instead of navigating. A null state is ignored.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            if (data != null) {
                Intent intent = new Intent(getApplicationContext(), StateStationsActivity.class);
                intent.putExtra("countryData",mCountryListData);
                intent.putExtra("stateData",data);
                startActivity(intent);
            }
        }else {
            Toast.makeText(getApplicationContext(),getString(R.string.no_network),Toast.LENGTH_SHORT).show();
        }
    }

    private void getStatesData(){
        // Every full load starts again from page 1, which is also what a refresh relies on.
        mPageIndex = 1;
        mGetStatesTask = new GetStatesListTask(mCountryCode, String.valueOf(mPageIndex), new GetStatesListTask.CallBack() {

            @Override
            public void onStart() {
                // A new dialog is built for each request. Its back-key handler cancels the task,
                // and returning false still lets the dialog handle the key itself.
                mProgressDialog = new ProgressDialog(StatesActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        try {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetStatesTask != null) {
                                    mGetStatesTask.cancelAsync();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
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
                    // The dialog and spinner are cleared before parsing, so the screen settles
                    // even when parsing later throws.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (response != null && response.length() != 0){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        // The page count is read before success is checked, so a reply with
                        // success 0 still updates it. A missing key throws JSONException, which is
                        // caught below and leaves the views unchanged.
                        mTotalPages = jsonObject.getInt("totalpages");

                        if (success == 1){
                            if (jsonObject.has("data")) {
                                JSONArray statesArray = jsonObject.getJSONArray("data");

                                if (statesArray.length() > 0) {
                                    // A fresh list replaces earlier rows, so a refresh does not
                                    // duplicate them. An empty "data" array keeps the rows already
                                    // shown.
                                    mStatesData = new ArrayList<>();
                                    for (int i = 0; i < statesArray.length(); i++) {
                                            JSONObject itemObj = statesArray.getJSONObject(i);

                                            StatesListModel model = new StatesListModel();
                                            // If any item lacks one of these four keys, the whole
                                            // page is dropped, because the list reaches the
                                            // adapter only after the loop ends.
                                            model.setStateId(itemObj.getString("id"));
                                            model.setStateName(itemObj.getString("state_name"));
                                            model.setStateCode(itemObj.getString("cc_code"));
                                            model.setStateImage(itemObj.getString("image"));

                                            mStatesData.add(model);
                                    }

                                    if (mStatesData != null) {
                                        mAdapter.setDataList(mStatesData);
                                        mStates_rv.setVisibility(View.VISIBLE);
                                        mNoConnection_iv.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        // A reply with success 0 swaps the grid for the empty image.
                        if (success == 0){
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                            mStates_rv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    mStates_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ex) {
                }
            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception ex) {
                }
                // A failed request shows what an empty reply shows.
                onComplete(null);
            }
        });
    }

    /**
     * Loads the page in mPageIndex and appends it, showing the load-more row instead of a dialog.
     */
    private void getMoreStatesList(){

        // The next page is requested with the same country code as the first page.
        mGetStatesTask = new GetStatesListTask(mCountryCode, String.valueOf(mPageIndex), new GetStatesListTask.CallBack() {
            @Override
            public void onStart() {
                mLoadMore_lyt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onComplete(String response) {
                mLoadMore_lyt.setVisibility(View.GONE);
                if (response != null && response.length() != 0){
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int success = jsonObject.getInt("success");
                        // The server's current page replaces the locally incremented index, so the
                        // next scroll continues from the server's numbering.
                        mPageIndex = jsonObject.getInt("curentpage");
                        if (success == 1){
                            if (jsonObject.has("data")) {
                                JSONArray statesArray = jsonObject.getJSONArray("data");

                                if (statesArray.length() > 0) {
                                    List<StatesListModel> tempList = new ArrayList<>();

                                    for (int i = 0; i < statesArray.length(); i++) {
                                        JSONObject itemObj = statesArray.getJSONObject(i);

                                        StatesListModel model = new StatesListModel();
                                        model.setStateId(itemObj.getString("id"));
                                        model.setStateName(itemObj.getString("state_name"));
                                        model.setStateCode(itemObj.getString("cc_code"));
                                        model.setStateImage(itemObj.getString("image"));

                                        tempList.add(model);
                                    }
                                    // New rows are appended to the shared list, and then the whole
                                    // list is handed to the adapter again.
                                    mStatesData.addAll(tempList);
                                    if (mStatesData != null) {
                                        mAdapter.setDataList(mStatesData);
                                        mStates_rv.setVisibility(View.VISIBLE);
                                        mNoConnection_iv.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // After an empty reply, the grid is hidden only when offline; when online, the
                    // rows already shown stay visible.
                    if (!NetworkAPIHandler.isNetworkAvailable(getApplicationContext())){
                        mStates_rv.setVisibility(View.GONE);
                        mNoConnection_iv.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancel() {
                try {
                    mLoadMore_lyt.setVisibility(View.GONE);
                }catch (Exception e){
                }
            }

            @Override
            public void onError() {
                try {
                    mLoadMore_lyt.setVisibility(View.GONE);
                }catch (Exception e){
                }
                // A failed request shows what an empty reply shows.
                onComplete(null);
            }
        });
    }

    /**
     * Changes the spinner state 30 ms later through a Handler bound to the calling thread's
     * looper. The null check covers calls made before the layout field is set.
     */
    private void setRefreshing(final boolean refreshing) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null)
                    swipeRefreshLayout.setRefreshing(refreshing);
            }
        }, 30);
    }
}
