/*
 * Shows a searchable three-column grid of radio genres and opens a station list when one is
 * tapped. onCreate builds the toolbar, grid, search box and swipe refresh, then fills the grid
 * from ApiDataHelper when it reports genres, otherwise fetches them or shows the no-connection
 * image. The fetch callback parses the JSON reply into GenreListData, stores the list back into
 * ApiDataHelper and hands it to the adapter, so a later onCreate takes the cached path. Typing
 * filters the adapter, pulling down repeats the fetch, and a tap outside the focused field hides
 * the keyboard.
 */
package in.live.radiofm.ui.activities;

import android.app.ProgressDialog;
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
import in.live.radiofm.remote.asynctask.GetGenresListTask;
import in.live.radiofm.remote.helper.ApiDataHelper;
import in.live.radiofm.remote.helper.Constants;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.GenreListData;
import in.live.radiofm.ui.adapters.GenresAdapter;
import in.live.radiofm.utils.GridSpacingItemDecoration;
import in.live.radiofm.utils.adshelper.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenresActivity extends AppCompatActivity implements GenresAdapter.GenreClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener, NativeAdLoader.OnBannerAdListener {

    private RecyclerView mGenres_rv;
    private EditText mGenreSearch_edt;
    /**
     * Shared with the adapter at creation; a successful fetch replaces it with a new list and
     * passes that through setDataList, and its size gates filtering in onTextChanged.
     */
    private List<GenreListData> mGenresData;
    private GenresAdapter mAdapter;
    private ImageView mNoConnection_iv;
    private ProgressDialog mProgressDialog;
    private AdView adView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Kept so the progress dialog's back key can cancel the running request.
     */
    private GetGenresListTask mGetGenresTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is chosen from the app-wide night mode and must be set before setContentView,
        // or the layout inflates with the default theme.
        if(AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES){
            setTheme(R.style.darkTheme);
        }else{
            setTheme(R.style.AppTheme);
        }
        setContentView(R.layout.activity_countries);

        // The banner arrives later through onBannerAdLoaded, because this activity is passed as
        // the listener.
        NativeAdLoader.getInstance().getHomeBannerAd(GenresActivity.this);

        Toolbar toolbar = findViewById(R.id.id_home_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.tab_genre);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout = findViewById(R.id.id_swipe_refresh);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mGenres_rv = findViewById(R.id.country_recycler_view);
        mGenreSearch_edt = findViewById(R.id.country_edit_text);
        mNoConnection_iv = findViewById(R.id.id_empty_message_iv);

        // The span count of 3 matches the 3 columns given to the spacing decoration below.
        mGenres_rv.setLayoutManager(new GridLayoutManager(GenresActivity.this, 3));
        mGenres_rv.addItemDecoration(new GridSpacingItemDecoration(3, 5, true));
        mGenresData = new ArrayList<>();
        mAdapter = new GenresAdapter(GenresActivity.this, mGenresData);
        mAdapter.setGenreClickListener(this);
        mGenres_rv.setAdapter(mAdapter);
        mGenreSearch_edt.addTextChangedListener(this);
        mGenreSearch_edt.setHint(getString(R.string.genre_search_hint));

        // When ApiDataHelper already holds genres, the grid is filled without any network request.
        if (ApiDataHelper.getInstance().isGenresAvailable()) {
            mGenresData.addAll(ApiDataHelper.getInstance().getGenres());
            if (mAdapter != null) {
                mAdapter.setDataList(mGenresData);
            } else {
                mGenres_rv.setAdapter(new GenresAdapter(GenresActivity.this, mGenresData));
            }
        } else {
            if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                getGenresData();
            } else {
                // With no cache and no network, the grid is swapped for the no-connection image
                // until a refresh succeeds.
                mNoConnection_iv.setVisibility(View.VISIBLE);
                mGenres_rv.setVisibility(View.GONE);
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
    public void onGenreClicked(View view, int position, GenreListData data) {
        if (data != null) {
            // The match ignores case, so "festive" or "FESTIVE" also opens
            // FestiveStationsActivity, which gets no extra; every other name is sent as the
            // "genre" extra.
            if (data.getName().equalsIgnoreCase("Festive")) {
                startActivity(new Intent(getApplicationContext(), FestiveStationsActivity.class));
            } else {
                startActivity(new Intent(getApplicationContext(), GenreStationsActivity.class).putExtra("genre", data.getName()));
            }
            // This applies the slide animation to the activity just started.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        }
    }

    private void getGenresData() {
        // onStart shows a blocking progress dialog, and onComplete, onCancel and onError each
        // dismiss it and stop the refresh spinner.
        mGetGenresTask = new GetGenresListTask(new GetGenresListTask.CallBack() {

            @Override
            public void onStart() {
                mProgressDialog = new ProgressDialog(GenresActivity.this);
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode,
                                         KeyEvent event) {

                        try {
                            // Back cancels the request, and returning false still lets the dialog
                            // handle the key itself.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetGenresTask != null)
                                    mGetGenresTask.cancelAsync();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return false;
                    }
                });
                // Taps outside cannot close the dialog, so it goes away only through back or a
                // callback.
                mProgressDialog.setCanceledOnTouchOutside(false);
                mProgressDialog.show();
            }

            @Override
            public void onComplete(String response) {
                try {
                    // The isShowing check matters because onError calls onComplete(null), which
                    // reaches this dismissal a second time.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A null or empty reply, including the one passed from onError, hides the grid and
                // shows the no-connection image.
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject rootJsonObject = new JSONObject(
                                response);
                        // A missing or non-numeric "success" throws JSONException, which the catch
                        // below swallows, leaving the current views unchanged.
                        int isSuccess = rootJsonObject
                                .getInt("success");
                        // The value is discarded, but a missing "message" key still throws and
                        // skips the rest of the parsing.
                        rootJsonObject
                                .getString("message");

                        // A "success" of 1 fills the grid and 0 shows the no-connection image; any
                        // other value changes nothing.
                        if (isSuccess == 1) {
                            if (rootJsonObject.has("genre")) {
                                Constants.getRandomColor();
                                JSONArray genresArray = rootJsonObject.getJSONArray("genre");
                                // An empty "genre" array keeps the list and views already shown.
                                if (genresArray.length() > 0) {
                                    mGenresData = new ArrayList<>();
                                    GenreListData genresObject = null;
                                    // Each element needs string "name", "id" and "genre_image"
                                    // keys; if one is missing, the throw ends the loop before the
                                    // list is cached or handed to the adapter.
                                    for (int i = 0; i < genresArray.length(); i++) {
                                        JSONObject jsonObject = genresArray.getJSONObject(i);
                                        genresObject = new GenreListData();
                                        genresObject.setName(jsonObject.getString("name"));
                                        genresObject.setId(jsonObject.getString("id"));
                                        genresObject.setGenreImage(jsonObject.getString("genre_image"));
                                        mGenresData.add(genresObject);
                                    }
                                    // Caching here is what lets the next onCreate take the
                                    // ApiDataHelper branch.
                                    ApiDataHelper.getInstance().setGenresList(mGenresData);
                                    if (mAdapter != null)
                                        mAdapter.setDataList(mGenresData);
                                    // Visibility is restored here because an earlier failure may
                                    // have hidden the grid.
                                    mGenres_rv.setVisibility(View.VISIBLE);
                                    mNoConnection_iv.setVisibility(View.GONE);
                                }
                            }
                        } else if (isSuccess == 0) {
                            mNoConnection_iv.setVisibility(View.VISIBLE);
                            mGenres_rv.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    mNoConnection_iv.setVisibility(View.VISIBLE);
                    mGenres_rv.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    // Stops the spinner that a pull-to-refresh started.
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

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            // The icon shows a close symbol while there is text and a microphone when the field is
            // empty.
            mGenreSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_grey600_18dp, 0);
            mGenreSearch_edt.setCompoundDrawablePadding(20);
        } else {
            mGenreSearch_edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_microphone_grey600_24dp, 0);
            mGenreSearch_edt.setCompoundDrawablePadding(20);
        }
        // Filtering waits until genres are loaded; clearing the text also scrolls back to the
        // first row.
        if (mAdapter != null && mGenresData.size() > 0) {
            mAdapter.getFilter().filter(s);
            if (s.length() == 0)
                mGenres_rv.scrollToPosition(0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes this activity and returns to whatever opened it.
        finish();
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the check runs only if an EditText was focused when
        // the touch arrived; w is read again afterwards because the touch may have moved focus.
        View v = getCurrentFocus();
        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // This turns screen coordinates into the coordinates of w's parent. For example, with
            // w at screen x 100 and left 40, a raw x of 90 gives 30, which is left of 40 and so
            // counts as outside.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            // Only a finger lift outside the field's bounds hides the keyboard, so a press that
            // starts a drag does not.
            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
            }
        }
        return ret;
    }

    @Override
    public void onRefresh() {
        // A refresh always re-requests the list and ignores the ApiDataHelper cache.
        if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
            getGenresData();
        } else {
            mNoConnection_iv.setVisibility(View.VISIBLE);
            mGenres_rv.setVisibility(View.GONE);
            // No request starts here, so the spinner has to be stopped directly.
            setRefreshing(false);
        }
    }

    private void setRefreshing(final boolean enable) {
        // The Handler binds to the calling thread's Looper, and the update runs 30 ms later rather
        // than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(enable);
                }
            }
        }, 30);
    }

    @Override
    public void onBannerAdLoaded(com.google.android.gms.ads.AdView adView) {
        LinearLayout bannerAdContainer = findViewById(R.id.banner_container);
        // Old banners are removed first, so a null ad leaves the container empty.
        bannerAdContainer.removeAllViews();
        if (adView != null) {
            // A View can have only one parent, and addView throws if the ad is still attached
            // elsewhere.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            bannerAdContainer.addView(adView);
        }
    }
}
