/*
 * Shows a three-column grid of languages loaded from the network, filters it as the user types,
 * and opens the station list for a tapped language. onCreate wires the views and adapter and, when
 * a network is available, calls getLanguages, which builds the list task with its callbacks;
 * pull-to-refresh takes the same path through onRefresh. The callbacks show a progress dialog,
 * parse the JSON reply into LanguageListData items, hand them to the adapter, and switch between
 * the grid and the empty-message image. mLanguagesData is shared by the parser and the search
 * filter, and the filter runs only once that list is non-empty.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.AdView;

import in.live.radiofm.R;
import in.live.radiofm.remote.asynctask.GetLanguagesListTask;
import in.live.radiofm.remote.helper.Constants;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.LanguageListData;
import in.live.radiofm.ui.adapters.LanguagesAdapter;
import in.live.radiofm.utils.GridSpacingItemDecoration;
import in.live.radiofm.utils.adshelper.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, text-change, refresh and banner-ad listener, so each of those callbacks
 * lands in a method of this class.
 */
public class LanguagesActivity extends AppCompatActivity implements LanguagesAdapter.LanguageClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener,
        NativeAdLoader.OnBannerAdListener {

    private ProgressDialog mProgressDialog;
    /**
     * Kept in a field so the back-key handler in the progress dialog can cancel the request.
     */
    private GetLanguagesListTask mGetLanguagesTask;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AdView adView;
    private RecyclerView mLanguages_rv;
    /**
     * Backing list for the grid. A fresh list replaces it each time a non-empty reply is parsed,
     * and its size decides whether the search filter runs.
     */
    private List<LanguageListData> mLanguagesData;
    private EditText mLanguageSearch_et;
    private LanguagesAdapter mAdapter;
    /**
     * Shown instead of the grid when there is no network, or when a reply fails, is empty, or
     * carries success 0.
     */
    private ImageView mNoConnection_iv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the dark or light theme depending on the night mode
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES)
            setTheme(R.style.darkTheme);
        else
            setTheme(R.style.AppTheme);

        // Inflated only after setTheme, so the views take the chosen theme's attributes. The
        // layout and its ids carry country names but hold the language grid and search box here.
        setContentView(R.layout.activity_countries);

        // The banner comes back through onBannerAdLoaded, which this activity implements.
        NativeAdLoader.getInstance().getHomeBannerAd(this);

        Toolbar toolbar = findViewById(R.id.id_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.str_home_heading_recommended_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mLanguages_rv = findViewById(R.id.country_recycler_view);
        mLanguageSearch_et = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);

        mLanguages_rv.setLayoutManager(new GridLayoutManager(this, 3));
        // Uses the same span count of 3 as the layout manager, so the spacing lines up with the
        // columns.
        mLanguages_rv.addItemDecoration(new GridSpacingItemDecoration(3, 5, true));
        // Starts empty so the adapter has a list before any data arrives; onTextChanged skips
        // filtering while it stays empty.
        mLanguagesData = new ArrayList<>();
        mAdapter = new LanguagesAdapter(this, mLanguagesData);
        mAdapter.setLanguageClickListener(this);
        mLanguages_rv.setAdapter(mAdapter);

        mLanguageSearch_et.addTextChangedListener(this);
        mLanguageSearch_et.setHint(getString(R.string.language_search_hint));

        // Without a network no request is built, and the grid is hidden behind the empty image.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getLanguages();
        } else {
            // Show no connection
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mLanguages_rv.setVisibility(View.GONE);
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
    public void onLanguageClicked(View view, int position, LanguageListData data) {
        if (data != null) {
            startActivity(new Intent(getApplicationContext(), LanguageStationsActivity.class)
                    .putExtra("languageName", data.getLanguageName())
                    .putExtra("languageCode", data.getLanguageCode()));
            // Sets the slide animation for this transition; it has to follow startActivity to take
            // effect.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    /**
     * Builds the language-list request and stores it in mGetLanguagesTask. The dialog, parsing and
     * view switching all happen in the callbacks below.
     */
    private void getLanguages() {
        mGetLanguagesTask = new GetLanguagesListTask(new GetLanguagesListTask.CallBack() {
            @Override
            public void onStart() {
                // Each request makes a new dialog and replaces the reference to any earlier one.
                mProgressDialog = new ProgressDialog(LanguagesActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        try {
                            // Back cancels the request, and because false is returned the dialog
                            // still closes as normal.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetLanguagesTask != null) {
                                    mGetLanguagesTask.cancelAsync();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false; // let the dialog handle the key as usual
                    }
                });

                // A tap outside cannot dismiss the dialog, so while loading, back is the user's
                // way out, and it also cancels the request.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(String responseString) {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // setRefreshing posts its change, so the spinner stops about 30 ms later
                    // rather than at once.
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (responseString != null && responseString.length() != 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // If success is missing, getInt throws a JSONException; the catch below
                        // logs it and the views stay as they were.
                        int mSuccess = jsonObject.getInt("success");
                        if (mSuccess == 1) {
                            if (jsonObject.has("data")) {
                                // Random color code
                                Constants.getRandomColor();
                                JSONArray contentArray = jsonObject.getJSONArray("data");
                                // An empty array changes nothing, so the old list and the old
                                // visibility remain.
                                if (contentArray.length() > 0) {
                                    // A new list is built rather than the old one cleared, so the
                                    // adapter gets a fresh reference on each load.
                                    mLanguagesData = new ArrayList<>();

                                    for (int i = 0; i < contentArray.length(); i++) {
                                        JSONObject mObject = contentArray.getJSONObject(i);
                                        LanguageListData data = new LanguageListData();
                                        // Every key is required. A missing one throws and ends the
                                        // whole parse, so items added before it never reach the
                                        // adapter.
                                        data.setId(mObject.getString("id"));
                                        data.setLanguageCode(mObject.getString("iso_lc_code3"));
                                        data.setLanguageName(mObject.getString("lc_full_name"));
                                        data.setCountryCode(mObject.getString("country_code"));
                                        data.setLanguageColor(mObject.getString("colour_code")); // Language background color
                                        mLanguagesData.add(data);
                                    }

                                    // showing languages according to the language list.
                                    if (mLanguagesData != null) {
                                        // mLanguagesData now points at this new list, which is
                                        // what onTextChanged checks before it filters.
                                        mAdapter.setDataList(mLanguagesData);
                                    }
                                    // shows the language list and hides the empty view
                                    mLanguages_rv.setVisibility(View.VISIBLE);
                                    mNoConnection_iv.setVisibility(View.GONE);
                                }
                            }
                        } else if (mSuccess == 0) {
                            // show No result found
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                            mLanguages_rv.setVisibility(View.GONE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // String received is either null or empty show No result found
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    mLanguages_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                try {
                    // Only closes the dialog and stops the spinner; the grid and the empty image
                    // keep their previous state.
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
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The trailing icon becomes a close mark while there is text and goes back to the
        // microphone when the box is empty.
        if (s.length() > 0) {
            mLanguageSearch_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_grey600_18dp, 0);
            mLanguageSearch_et.setCompoundDrawablePadding(20);
        } else {
            mLanguageSearch_et.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_microphone_grey600_24dp, 0);
            mLanguageSearch_et.setCompoundDrawablePadding(20);
        }
        // Filtering waits until data has loaded; for example, typing before the reply arrives
        // leaves the grid untouched.
        if (mAdapter != null && mLanguagesData.size() > 0) {
            mAdapter.getFilter().filter(s);
            if (s.length() == 0) {
                // Clearing the query brings the full list back to the top.
                mLanguages_rv.scrollToPosition(0);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up closes this screen instead of going to a parent activity.
        finish();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent m) {
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(m);
        if (v instanceof EditText) {
            // Focus is read again after dispatch, because the touch may have moved it.
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Turns the raw screen point into the field's parent coordinates. For example, a field
            // with left 40 drawn at screen x 100, tapped at raw x 30, gives 30 + 40 - 100 = -30.
            // That is below 40, so the tap is outside.
            float x = m.getRawX() + w.getLeft() - scrcoords[0];
            float y = m.getRawY() + w.getTop() - scrcoords[1];
            if (m.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow((getWindow().getCurrentFocus()).getWindowToken(), 0);
            }
            return ret;
        }
        return ret;
    }

    @Override
    public void onRefresh() {
        // With a network a new request is built. Otherwise the empty image is shown and the
        // spinner is stopped here, since no callback will stop it.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getLanguages();
        } else {
            // show No Internet connection
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mLanguages_rv.setVisibility(View.GONE);
            setRefreshing(false);
        }
    }

    /**
     * Posts the spinner change 30 ms later on the calling thread's looper instead of applying it
     * at once.
     */
    private void setRefreshing(final boolean isRefreshing) {
        // Make sure setRefreshing() is called after the layout is done with everything else.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            }
        }, 30);
    }


    @Override
    public void onBannerAdLoaded(com.google.android.gms.ads.AdView adView) {
        LinearLayout adContainer = findViewById(R.id.banner_container);
        adContainer.removeAllViews();
        if (adView != null) {
            // A view can have only one parent, so the ad is detached from any earlier container
            // first; addView would throw otherwise.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            adContainer.addView(adView);
        }
    }
}
