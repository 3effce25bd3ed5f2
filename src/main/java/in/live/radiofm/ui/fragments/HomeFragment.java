/*
 * Builds a home screen of five station lists (states, countries, genres, languages and featured
 * stations), all filled from one JSON response, with a native ad slot and pull-to-refresh.
 * onCreate preloads a home interstitial, and onViewCreated wires each RecyclerView to an adapter
 * over a list field and starts the first load through getHomeData. The GetHomeListTask callback
 * parses the response and replaces those list fields and the adapters' data together. Click
 * handlers later index the same fields by adapter position and usually open the next screen only
 * after the interstitial closes or fails to load. Load success or failure is reported to an
 * optional HomePlayerUpdate host so it can show or hide a banner.
 */
package in.live.radiofm.ui.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.asynctask.GetHomeListTask;
import in.live.radiofm.remote.helper.Constants;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.GenreListData;
import in.live.radiofm.remote.model.LanguageListData;
import in.live.radiofm.remote.model.StatesListModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.CountriesActivity;
import in.live.radiofm.ui.activities.CountryStationsActivity;
import in.live.radiofm.ui.activities.FestiveStationsActivity;
import in.live.radiofm.ui.activities.GenreStationsActivity;
import in.live.radiofm.ui.activities.GenresActivity;
import in.live.radiofm.ui.activities.LanguageStationsActivity;
import in.live.radiofm.ui.activities.LanguagesActivity;
import in.live.radiofm.ui.activities.MediaBaseActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.activities.RecommendedActivity;
import in.live.radiofm.ui.activities.StateStationsActivity;
import in.live.radiofm.ui.activities.StatesActivity;
import in.live.radiofm.ui.adapters.HomeCountriesAdapter;
import in.live.radiofm.ui.adapters.HomeFeaturedStationAdapter;
import in.live.radiofm.ui.adapters.HomeGenresAdapter;
import in.live.radiofm.ui.adapters.HomeLanguagesAdapter;
import in.live.radiofm.ui.adapters.HomeStatesAdapter;
import in.live.radiofm.utils.SimpleDividerItemDecoration;
import in.live.radiofm.utils.adshelper.CountryInterstitialAdLoader;
import in.live.radiofm.utils.adshelper.HomeInterstitialAdLoader;
import in.live.radiofm.utils.adshelper.NativeAdLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object serves as the listener for the subheading views, every adapter, swipe refresh and
 * native ad loading; onViewCreated registers it with each of them, so each callback below can
 * reach the shared list fields.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        HomeCountriesAdapter.ItemClickedListener,
        HomeGenresAdapter.GenreClickListener, HomeFeaturedStationAdapter.SearchedItemClickedListener,
        HomeLanguagesAdapter.LanguageClickListener,
        HomeFeaturedStationAdapter.SearchedItemChildClickedListener, SwipeRefreshLayout.OnRefreshListener,
        NativeAdLoader.OnNativeAdListener, HomeStatesAdapter.StateClickListener {

    /**
     * Intent extra key under which a clicked CountryListData is passed to StatesActivity or
     * CountryStationsActivity; it is public so other classes can read the same key.
     */
    public static final String ACT_COUNTRY_MODEL = "country_station_country_name";

    /**
     * Optional host callback, set through setHomePlayerUpdateListener. Every use checks for
     * null, so the fragment works without a host listener, but then the banner-ad state is never
     * reported.
     */
    private HomePlayerUpdate mListener;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView mEmptyData_tv;
    private NestedScrollView mContent_nsv;
    /**
     * Container that receives the inflated native ad view; populateNativeAdView empties it before
     * adding, so it holds at most one ad at a time.
     */
    private FrameLayout mNativeAd_fl;

    private List<CountryListData> mCountriesDataList;
    /**
     * Typed as Object rather than StationModel, so every reader checks instanceof before casting;
     * onComplete itself only ever adds StationModel rows.
     */
    private List<Object> mStationDataList;
    private HomeCountriesAdapter mCountriesAdapter;
    private HomeFeaturedStationAdapter mStationsAdapter;
    private ProgressDialog mProgressDialog;
    /**
     * A null value here means no home request has been made yet. onViewCreated only starts the
     * first load while this is null, so recreating the view does not fetch the data again; the
     * rows already loaded are kept instead.
     */
    private GetHomeListTask mGetHomeDataTask;

    private List<GenreListData> mGenreDataList;
    private HomeGenresAdapter mGenresAdapter;

    private List<LanguageListData> mLanguageDataList;
    private HomeLanguagesAdapter mLanguagesAdapter;
    private NativeBannerAd mNativeBannerAd;
    /**
     * The last country clicked; the interstitial callbacks read this field when they fire, so a
     * second click before they run replaces the country that gets opened.
     */
    private CountryListData mCountryModel;

    private ConstraintLayout mStates_cl;
    private List<StatesListModel> mStatesDataList;
    private HomeStatesAdapter mStatesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preloading here lets the later showInterstitialAd calls in the click handlers have an ad
        // ready; it runs once per fragment creation, not per view creation.
        HomeInterstitialAdLoader.getInstance().loadInterstitialAd(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = view.findViewById(R.id.id_swipe_refresh);
        mEmptyData_tv = view.findViewById(R.id.empty_data_tv);
        mContent_nsv = view.findViewById(R.id.home_nested_scroll_view);
        mNativeAd_fl = view.findViewById(R.id.native_ad_layout);
        RecyclerView countryRecyclerView = view.findViewById(R.id.id_home_country_list_rv);
        RecyclerView genreRecyclerView = view.findViewById(R.id.id_home_genre_list_rv);
        RecyclerView languageRecyclerView = view.findViewById(R.id.id_home_recommended_list_rv);
        RecyclerView stationRecyclerView = view.findViewById(R.id.id_home_language_list_rv);
        TextView mCountrySubHeading_tv = view.findViewById(R.id.id_country_tab_sub_heading_tv);
        TextView mGenreSubHeading_tv = view.findViewById(R.id.id_genre_tab_sub_heading_tv);
        TextView mLanguageSubHeading_tv = view.findViewById(R.id.id_language_tab_sub_heading_tv);
        TextView mRecommendationSubHeading_tv = view.findViewById(R.id.id_recommended_tab_sub_heading_tv);

        // Each list gets an empty backing list on the first creation, and keeps its rows when the
        // view is recreated, since no new load runs then. onComplete later replaces each list and
        // passes it to the adapter through setDataList.
        countryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        countryRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        if (mCountriesDataList == null) mCountriesDataList = new ArrayList<>();
        mCountriesAdapter = new HomeCountriesAdapter(getActivity(), mCountriesDataList, false);
        mCountriesAdapter.setClickListener(this);
        countryRecyclerView.setAdapter(mCountriesAdapter);

        genreRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        genreRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        if (mGenreDataList == null) mGenreDataList = new ArrayList<>();
        mGenresAdapter = new HomeGenresAdapter(getActivity(), mGenreDataList);
        mGenresAdapter.setGenreClickListener(this);
        genreRecyclerView.setAdapter(mGenresAdapter);

        // Despite its id, id_home_recommended_list_rv holds the languages adapter, and
        // id_home_language_list_rv (below) holds the vertical featured-stations adapter. onClick
        // follows the same swap of headings and screens.
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        languageRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        if (mLanguageDataList == null) mLanguageDataList = new ArrayList<>();
        mLanguagesAdapter = new HomeLanguagesAdapter(getActivity(), mLanguageDataList);
        mLanguagesAdapter.setLanguageClickListener(this);
        languageRecyclerView.setAdapter(mLanguagesAdapter);

        stationRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        if (mStationDataList == null) mStationDataList = new ArrayList<>();
        mStationsAdapter = new HomeFeaturedStationAdapter(getActivity(), mStationDataList);
        mStationsAdapter.setSearchedItemClickListener(this);
        mStationsAdapter.setSearchedItemChildClickListener(this);
        stationRecyclerView.setAdapter(mStationsAdapter);

        // When offline, no task is created and mGetHomeDataTask stays null, so a later
        // onViewCreated with a working network still starts the first load.
        if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
            if (mGetHomeDataTask == null) {
                getHomeData();
            }
        } else {
            // The offline state swaps the scroll content for the error text and tells the host
            // that no home data is loaded, so it can drop its banner.
            mContent_nsv.setVisibility(View.GONE);
            mEmptyData_tv.setVisibility(View.VISIBLE);
            mEmptyData_tv.setText(getString(R.string.error_internet_text));
            if (mListener != null) {
                mListener.updateHomeBannerAd(false);
            }
        }
        // The four subheadings share one click handler, onClick, which tells them apart by view
        // id.
        mCountrySubHeading_tv.setOnClickListener(this);
        mGenreSubHeading_tv.setOnClickListener(this);
        mLanguageSubHeading_tv.setOnClickListener(this);
        mRecommendationSubHeading_tv.setOnClickListener(this);

        // Pulling down calls onRefresh, which reloads even when data is already present.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);

        mStates_cl = view.findViewById(R.id.home_states_layout_cl);
        TextView mStatesSubHeading_tv = view.findViewById(R.id.states_tab_sub_heading_tv);
        RecyclerView mStatesRecyclerView = view.findViewById(R.id.home_states_list_rv);

        mStatesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        mStatesRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(getActivity()));
        if (mStatesDataList == null) mStatesDataList = new ArrayList<>();
        mStatesAdapter = new HomeStatesAdapter(getActivity(), mStatesDataList);
        mStatesAdapter.setStateClickListener(this);
        mStatesRecyclerView.setAdapter(mStatesAdapter);
        // The states section starts hidden until there is at least one state; on a recreated view
        // that already holds states it is shown at once without waiting for a load.
        mStates_cl.setVisibility(mStatesDataList.isEmpty() ? View.GONE : View.VISIBLE);

        mStatesSubHeading_tv.setOnClickListener(this);
    }

    /**
     * Each subheading opens its full-list screen with a slide-in transition; ids not listed here
     * do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_country_tab_sub_heading_tv:
                // Only the countries subheading preloads the country interstitial before opening
                // CountriesActivity; the other subheadings load no ad.
                CountryInterstitialAdLoader.getInstance().loadInterstitialAd(getActivity());
                startActivity(new Intent(getActivity(), CountriesActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.id_genre_tab_sub_heading_tv:
                startActivity(new Intent(getActivity(), GenresActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            // The language subheading opens RecommendedActivity and the recommended subheading
            // opens LanguagesActivity, matching the swapped list ids set up in onViewCreated.
            case R.id.id_language_tab_sub_heading_tv:
                startActivity(new Intent(getActivity(), RecommendedActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.id_recommended_tab_sub_heading_tv:
                startActivity(new Intent(getActivity(), LanguagesActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
            case R.id.states_tab_sub_heading_tv:
                startActivity(new Intent(getActivity(), StatesActivity.class));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Handles taps in the countries list. The network is checked first, so offline a toast appears
     * and no ad is shown.
     */
    @Override
    public void onItemClicked(Object object) {
        if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
            // Objects other than CountryListData are ignored silently, with neither navigation nor
            // a message.
            if (object instanceof CountryListData) {
                mCountryModel = (CountryListData) object;
                // The country screen opens only after the interstitial is closed or fails to load.
                // Both callbacks hold the same routing, so any change to one must be made to the
                // other.
                HomeInterstitialAdLoader.getInstance().showInterstitialAd(getActivity(), new HomeInterstitialAdLoader.HomeOnAdListener() {
                    @Override
                    public void onAdLoadFailed() {
                        // Level "2" and level "1" both open StatesActivity with the country as
                        // extra; any other value, for example "0", opens CountryStationsActivity.
                        // The comparison ignores case.
                        if (mCountryModel.getStateLevel().equalsIgnoreCase("2")) {
                            startActivity(new Intent(getActivity(), StatesActivity.class)
                                    .putExtra(ACT_COUNTRY_MODEL, mCountryModel));
                        } else if (mCountryModel.getStateLevel().equalsIgnoreCase("1")) {
                            startActivity(new Intent(getActivity(), StatesActivity.class)
                                    .putExtra(ACT_COUNTRY_MODEL, mCountryModel));
                        } else {
                            startActivity(new Intent(getActivity(), CountryStationsActivity.class)
                                    .putExtra(ACT_COUNTRY_MODEL, mCountryModel));
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (mCountryModel.getStateLevel().equalsIgnoreCase("2")) {
                            startActivity(new Intent(getActivity(), StatesActivity.class)
                                    .putExtra(ACT_COUNTRY_MODEL, mCountryModel));
                        } else if (mCountryModel.getStateLevel().equalsIgnoreCase("1")) {
                            startActivity(new Intent(getActivity(), StatesActivity.class)
                                    .putExtra(ACT_COUNTRY_MODEL, mCountryModel));
                        } else {
                            startActivity(new Intent(getActivity(), CountryStationsActivity.class)
                                    .putExtra(ACT_COUNTRY_MODEL, mCountryModel));
                        }
                    }
                });
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Releases the native banner held in mNativeBannerAd and clears the field, so a later onStop
     * with no banner does nothing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mNativeBannerAd != null) {
            mNativeBannerAd.destroy();
            mNativeBannerAd = null;
        }
    }

    /**
     * Pull-to-refresh handler. With a network it always starts a new load and replaces
     * mGetHomeDataTask, even when a load already ran.
     */
    @Override
    public void onRefresh() {
        // Offline, the spinner must be stopped here, since no task callback will ever stop it;
        // then the same error state as in onViewCreated is shown.
        if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
            getHomeData();
        } else {
            setRefreshing(false);
            mContent_nsv.setVisibility(View.GONE);
            mEmptyData_tv.setVisibility(View.VISIBLE);
            mEmptyData_tv.setText(getString(R.string.error_internet_text));
            if (mListener != null) {
                mListener.updateHomeBannerAd(false);
            }
        }
    }

    /**
     * Each resume rebinds the current station list and asks for a fresh home native ad; any
     * exception is printed so the resume itself still completes.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mStationDataList != null && mStationsAdapter != null) {
                // Pushes the field's list back into the adapter, so the adapter shows whatever
                // list onComplete last stored, even if it was replaced while the fragment was
                // paused.
                mStationsAdapter.setDataList(mStationDataList);
            }
            NativeAdLoader.getInstance().loadHomeNativeAd(getActivity(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the swipe spinner 30 ms later through a Handler on the calling thread rather than at
     * once; the null check lets this run safely before or after the view exists.
     */
    private void setRefreshing(final boolean refreshing) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }
        }, 30L);
    }

    /**
     * Creates a new GetHomeListTask and stores it in mGetHomeDataTask, which the back-key handler
     * uses to cancel it. onStart shows a progress dialog, and each of onComplete, onCancel and
     * onError dismisses it, stops the spinner and sets the content or error view.
     */
    private void getHomeData() {
        mGetHomeDataTask = new GetHomeListTask(new GetHomeListTask.CallBack() {
            @Override
            public void onStart() {
                try {
                    // A new dialog is built on every start; the field always points at the newest
                    // one, which is the one the end callbacks dismiss.
                    mProgressDialog = new ProgressDialog(getActivity());
                    mProgressDialog.setMessage(getString(R.string.please_wait));
                    mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            try {
                                // Any back key event on the dialog asks the task to cancel;
                                // returning false leaves the key to the dialog's own handling as
                                // well.
                                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                    if (mGetHomeDataTask != null) {
                                        mGetHomeDataTask.cancelAsync();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    });
                    // Touches outside the dialog do not dismiss it, so only the back key or a task
                    // callback ends the wait.
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onComplete(String result) {
                try {
                    // The dialog is dismissed first, whatever the result, so it never outlives the
                    // request.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                    // A null or empty result skips parsing entirely, leaving the content and error
                    // views exactly as they were before the load.
                    if (result != null && result.length() != 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Lists change only when success is 1. With any other value every
                            // block below is skipped, yet the content view is still shown and the
                            // host is told the data loaded.
                            if (jsonObject.getInt("success") == 1) {
                                //States Data
                                if (jsonObject.has("state_data")) {
                                    JSONArray mStateJsonArray = jsonObject.getJSONArray("state_data");
                                    // A present but empty state_data array hides the whole states
                                    // section, whereas the other sections simply keep their
                                    // previous rows when their array is empty.
                                    if (mStateJsonArray.length() > 0) {
                                        // A new list replaces the field and is handed to the
                                        // adapter, so the field and the adapter stay in step; the
                                        // click handlers depend on that when they index the field
                                        // by adapter position.
                                        mStatesDataList = new ArrayList<>();
                                        int mStatesCount = mStateJsonArray.length();
                                        // Only the first 15 states are kept: a 20-entry array
                                        // gives 15 rows, while a 3-entry array gives 3.
                                        if (mStatesCount > 15) {
                                            mStatesCount = 15;
                                        }
                                        for (int index = 0; index < mStatesCount; index++) {
                                            JSONObject stateObject = mStateJsonArray.getJSONObject(index);
                                            StatesListModel mModel = new StatesListModel();
                                            // getString throws JSONException when a key is
                                            // missing, so a single state row without "cc_code"
                                            // aborts the rest of the parse and lands in the
                                            // JSONException handler below.
                                            mModel.setStateId(stateObject.getString("id"));
                                            mModel.setStateName(stateObject.getString("state_name"));
                                            mModel.setStateCode(stateObject.getString("cc_code"));
                                            mModel.setStateImage(stateObject.getString("image"));
                                            mStatesDataList.add(mModel);
                                        }
                                        if (mStatesDataList != null) {
                                            mStatesAdapter.setDataList(mStatesDataList);
                                        }
                                        mStates_cl.setVisibility(View.VISIBLE);
                                    } else {
                                        mStates_cl.setVisibility(View.GONE);
                                    }
                                }
                                //Countries Data.
                                if (jsonObject.has("country")) {
                                    JSONArray mCountryJsonArray = jsonObject.getJSONArray("country");
                                    if (mCountryJsonArray.length() > 0) {
                                        // Countries are not capped; every entry in the array
                                        // becomes a row, in the order the response gives.
                                        mCountriesDataList = new ArrayList<>();
                                        for (int index = 0; index < mCountryJsonArray.length(); index++) {
                                            JSONObject countryObject = mCountryJsonArray.getJSONObject(index);
                                            CountryListData mData = new CountryListData();
                                            mData.setCountryCode(countryObject.getString("cc"));
                                            mData.setCountryFlagImage(countryObject.getString("image"));
                                            mData.setCountryStationCount(countryObject.getString("total_radio_stations"));
                                            mData.setCountryName(countryObject.getString("c_name"));
                                            // level_of_state is stored as a string and later
                                            // compared against "1" and "2" in onItemClicked to
                                            // choose the next screen.
                                            mData.setStateLevel(countryObject.getString("level_of_state"));
                                            mCountriesDataList.add(mData);
                                        }
                                        if (mCountriesAdapter != null) {
                                            mCountriesAdapter.setDataList(mCountriesDataList);
                                        }
                                    }
                                }
                                //Genre Data.
                                if (jsonObject.has("genre")) {
                                    Constants.getRandomColor();
                                    JSONArray mGenreJsonArray = jsonObject.getJSONArray("genre");
                                    if (mGenreJsonArray.length() > 0) {
                                        // Genre order matters, because onGenreClicked treats
                                        // position 0 specially and opens FestiveStationsActivity
                                        // for it.
                                        mGenreDataList = new ArrayList<>();
                                        for (int index = 0; index < mGenreJsonArray.length(); index++) {
                                            JSONObject genreObject = mGenreJsonArray.getJSONObject(index);
                                            GenreListData mData = new GenreListData();
                                            mData.setId(genreObject.getString("id"));
                                            mData.setName(genreObject.getString("name"));
                                            mData.setGenreImage(genreObject.getString("genre_image"));
                                            mGenreDataList.add(mData);
                                        }
                                        if (mGenreDataList != null) {
                                            mGenresAdapter.setDataList(mGenreDataList);
                                        }
                                    }
                                }
                                //Language Data.
                                if (jsonObject.has("language_data")) {
                                    Constants.getRandomColor();
                                    JSONArray mLangJsonArray = jsonObject.getJSONArray("language_data");
                                    if (mLangJsonArray.length() > 0) {
                                        // The language id, code, name, country code and colour are
                                        // all required; a row missing any of them ends the parse.
                                        mLanguageDataList = new ArrayList<>();
                                        for (int index = 0; index < mLangJsonArray.length(); index++) {
                                            JSONObject langObject = mLangJsonArray.getJSONObject(index);
                                            LanguageListData mData = new LanguageListData();
                                            mData.setId(langObject.getString("id"));
                                            mData.setLanguageCode(langObject.getString("iso_lc_code3"));
                                            mData.setLanguageName(langObject.getString("lc_full_name"));
                                            mData.setCountryCode(langObject.getString("country_code"));
                                            mData.setLanguageColor(langObject.getString("colour_code"));
                                            mLanguageDataList.add(mData);
                                        }
                                        if (mLanguageDataList != null) {
                                            mLanguagesAdapter.setDataList(mLanguageDataList);
                                        }
                                    }
                                }
                                //Stations Data.
                                if (jsonObject.has("data")) {
                                    JSONArray mStationsJsonArray = jsonObject.getJSONArray("data");
                                    if (mStationsJsonArray.length() > 0) {
                                        // Each station row becomes a StationModel; the same list
                                        // later becomes the playback playlist in
                                        // onSearchedItemClicked.
                                        mStationDataList = new ArrayList<>();
                                        for (int index = 0; index < mStationsJsonArray.length(); index++) {
                                            JSONObject stationObject = mStationsJsonArray.getJSONObject(index);
                                            StationModel mData = new StationModel();
                                            mData.setStationId(stationObject.getString("st_id"));
                                            mData.setStationName(stationObject.getString("name"));
                                            mData.setStationImage(stationObject.getString("image"));
                                            mData.setStationGenre(stationObject.getString("genre"));
                                            mData.setStationRegion(stationObject.getString("region"));
                                            mData.setStationStreamLink(stationObject.getString("st_link"));
                                            mData.setStationCountryName(stationObject.getString("country_name"));
                                            mData.setPaidStation(stationObject.getString("paid_station"));
                                            mData.setSubscriptionType(stationObject.getString("subscribe_type"));
                                            mStationDataList.add(mData);
                                        }
                                        if (mStationDataList != null) {
                                            mStationsAdapter.setDataList(mStationDataList);
                                        }
                                    }
                                }
                            }
                            // The content is shown only after every present section parsed without
                            // a JSONException.
                            mContent_nsv.setVisibility(View.VISIBLE);
                            mEmptyData_tv.setVisibility(View.GONE);
                            // True is reported for any non-empty result that parsed, including one
                            // whose success value was not 1.
                            if (mListener != null) {
                                mListener.updateHomeBannerAd(true);
                            }
                        } catch (JSONException e) {
                            // Sections parsed before the failing one stay applied. For example, a
                            // genre row missing "genre_image" leaves the new states and countries
                            // in place but keeps the old languages and stations, and the error
                            // text covers everything.
                            e.printStackTrace();
                            mContent_nsv.setVisibility(View.GONE);
                            mEmptyData_tv.setVisibility(View.VISIBLE);
                            mEmptyData_tv.setText(AppApplication.getInstance().getString(R.string.error_empty_text));
                            if (mListener != null) {
                                mListener.updateHomeBannerAd(false);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other exception also switches to the error view. The activity is checked
                    // before use, and only then are the error text set and a native ad requested
                    // again.
                    e.printStackTrace();
                    mContent_nsv.setVisibility(View.GONE);
                    mEmptyData_tv.setVisibility(View.VISIBLE);
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        mEmptyData_tv.setText(getActivity().getString(R.string.error_empty_text));
                        NativeAdLoader.getInstance().loadHomeNativeAd(getActivity(), HomeFragment.this);
                    }
                    if (mListener != null) {
                        mListener.updateHomeBannerAd(false);
                    }
                }
            }

            // Runs when the task is cancelled, for example by the back key on the progress dialog;
            // it shows the same empty-data error as a failed request and reports no data to the
            // host.
            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                    mContent_nsv.setVisibility(View.GONE);
                    mEmptyData_tv.setVisibility(View.VISIBLE);
                    mEmptyData_tv.setText(getString(R.string.error_empty_text));
                    if (mListener != null) {
                        mListener.updateHomeBannerAd(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same handling as onCancel: dialog dismissed, spinner stopped, error text shown and
            // the banner reported as not loaded; the try keeps any exception from escaping the
            // callback.
            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    setRefreshing(false);
                    mContent_nsv.setVisibility(View.GONE);
                    mEmptyData_tv.setVisibility(View.VISIBLE);
                    mEmptyData_tv.setText(getString(R.string.error_empty_text));
                    if (mListener != null) {
                        mListener.updateHomeBannerAd(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles a tap on a featured station. Non-station entries are skipped before any ad is shown;
     * for a station, playback starts only after the interstitial closes or fails to load.
     */
    @Override
    public void onSearchedItemClicked(View view, final int position) {
        if (mStationDataList.get(position) instanceof StationModel) {
            // Both callbacks hold the same playback steps, so a change to one must be made to the
            // other.
            HomeInterstitialAdLoader.getInstance().showInterstitialAd(getActivity(), new HomeInterstitialAdLoader.HomeOnAdListener() {
                @Override
                public void onAdLoadFailed() {
                    // The station is read from the list when the callback fires, using the
                    // position captured at tap time.
                    StationModel currentModel = (StationModel) mStationDataList.get(position);
                    try {
                        if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                            // The host activity is cast to MediaBaseActivity; when its media
                            // controller is not connected, nothing happens and no message is
                            // shown.
                            if (((MediaBaseActivity) getActivity()).isMediaControllerConnected()) {
                                // Whatever is playing is paused first, before the new station and
                                // playlist are stored and play() is sent.
                                if (((MediaBaseActivity) getActivity()).isPlaying()) {
                                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().pause();
                                }
                                AppApplication.getInstance().setCurrentModel(currentModel);
                                MediaDataHelper.getInstance().setCurrentPosition(position);
                                // The whole featured list becomes the playlist, with the tapped
                                // index as its start, so next and previous move through the home
                                // stations.
                                MediaDataHelper.getInstance().setCurrentPlaylist(mStationDataList, position);
                                MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                                AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Home");
                                // The player screen opens after play() is sent and the "Home" play
                                // event is logged.
                                startActivity(new Intent(getActivity(), NewPlayerActivity.class));
                            }
                        } else {
                            // The network is checked only after the ad, so the user can see an
                            // interstitial and then get this toast.
                            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed() {
                    StationModel currentModel = (StationModel) mStationDataList.get(position);
                    try {
                        if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                            if (((MediaBaseActivity) getActivity()).isMediaControllerConnected()) {
                                if (((MediaBaseActivity) getActivity()).isPlaying()) {
                                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().pause();
                                }
                                AppApplication.getInstance().setCurrentModel(currentModel);
                                MediaDataHelper.getInstance().setCurrentPosition(position);
                                MediaDataHelper.getInstance().setCurrentPlaylist(mStationDataList, position);
                                MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();
                                AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Home");
                                startActivity(new Intent(getActivity(), NewPlayerActivity.class));
                            }
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }

    /**
     * A tap on a row's child view opens the favourite and share menu for that row.
     */
    @Override
    public void onSearchedItemChildClicked(View view, int position) {
        showPopup(view, position);
    }

    /**
     * Handles a genre tap. The name is read from mGenreDataList by position when the ad callback
     * fires, not from the model argument.
     */
    @Override
    public void onGenreClicked(View view, final int position, GenreListData model) {
        HomeInterstitialAdLoader.getInstance().showInterstitialAd(getActivity(), new HomeInterstitialAdLoader.HomeOnAdListener() {
            @Override
            public void onAdLoadFailed() {
                // Position 0 always opens FestiveStationsActivity, whatever genre sits there. Any
                // other position sends that row's name as "genre"; position 2, for example, sends
                // the third genre's name.
                if (position == 0) {
                    startActivity(new Intent(getActivity(), FestiveStationsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), GenreStationsActivity.class).putExtra("genre", mGenreDataList.get(position).getName()));
                }
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }

            @Override
            public void onAdClosed() {
                if (position == 0) {
                    startActivity(new Intent(getActivity(), FestiveStationsActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), GenreStationsActivity.class).putExtra("genre", mGenreDataList.get(position).getName()));
                }
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Handles a language tap. Name and code are read from mLanguageDataList by position after the
     * interstitial, so the list must still match the adapter when the callback fires.
     */
    @Override
    public void onLanguageClicked(View view, final int position, LanguageListData model) {
        HomeInterstitialAdLoader.getInstance().showInterstitialAd(getActivity(), new HomeInterstitialAdLoader.HomeOnAdListener() {
            @Override
            public void onAdLoadFailed() {
                // The language screen receives both "languageName" and "languageCode" extras taken
                // from the same row.
                startActivity(new Intent(getActivity(), LanguageStationsActivity.class).putExtra(
                        "languageName", mLanguageDataList.get(position).getLanguageName()).putExtra(
                        "languageCode", mLanguageDataList.get(position).getLanguageCode()));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }

            @Override
            public void onAdClosed() {
                startActivity(new Intent(getActivity(), LanguageStationsActivity.class).putExtra(
                        "languageName", mLanguageDataList.get(position).getLanguageName()).putExtra(
                        "languageCode", mLanguageDataList.get(position).getLanguageCode()));
                getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
            }
        });
    }

    /**
     * Shows a popup menu anchored on the tapped view, offering to favourite or share the station
     * at stationPosition.
     */
    private void showPopup(View view, final int stationPosition) {
        // Returns without a menu for position -1, a position past the end (a 4-item list rejects
        // position 4), or a non-station entry.
        if (stationPosition == -1 || mStationDataList.size() <= stationPosition
                || !(mStationDataList.get(stationPosition) instanceof StationModel))
            return;
        final StationModel model = (StationModel) mStationDataList.get(stationPosition);
        // A menu needs a live activity, so a missing or finishing activity also ends here.
        if (model == null || getActivity() == null || getActivity().isFinishing()) return;
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.stations_drop_down_menu);
        // The station is captured as a final local when the menu opens, so a later refresh of the
        // list does not change which station the menu acts on.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    switch (item.getItemId()) {
                        case R.id.id_station_menu_add_favorite:
                            AppApplication.getInstance().addToFavorite(model);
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
                // Returning false reports the click as not consumed; items other than favourite
                // and share do nothing.
                return false;
            }
        });
        popup.show();
    }

    /**
     * May be set at any time; every call site checks for null, so updates sent before this is set
     * are simply lost.
     */
    public void setHomePlayerUpdateListener(HomePlayerUpdate mListener) {
        this.mListener = mListener;
    }

    /**
     * Callback contract for the hosting screen, set through setHomePlayerUpdateListener.
     */
    public interface HomePlayerUpdate {
        public void updateHomePlayer();

        /**
         * Receives true after a non-empty response parses, and false when offline, cancelled,
         * failed or unparsable, so the host can show or hide its banner to match.
         */
        public void updateHomeBannerAd(boolean isHomeDataLoaded);
    }

    /**
     * Builds a native ad view from the layout, binds headline, body, call to action and media,
     * then puts it in the ad container.
     */
    private void populateNativeAdView(NativeAd nativeAd) {
        // Inflated with no parent, so the layout's root layout parameters are not applied from the
        // XML; the view takes the container's defaults when added.
        NativeAdView adView = (NativeAdView) getLayoutInflater()
                .inflate(R.layout.layout_native_ad_view_item, null);
        TextView mainText_tv = adView.findViewById(R.id.native_ad_title);
        mainText_tv.setText(nativeAd.getHeadline());
        adView.setHeadlineView(mainText_tv);
        TextView bodyText_tv = adView.findViewById(R.id.native_ad_body);
        bodyText_tv.setText(nativeAd.getBody());
        adView.setBodyView(bodyText_tv);
        Button ctaButton = adView.findViewById(R.id.native_ad_call_to_action);
        ctaButton.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(ctaButton);
        MediaView mediaView = adView.findViewById(R.id.native_ad_icon);
        adView.setMediaView(mediaView);
        // setNativeAd comes after every asset view is registered, so the ad is bound to views that
        // are already set.
        adView.setNativeAd(nativeAd);

        mainText_tv.setBackgroundColor(Color.TRANSPARENT);
        bodyText_tv.setBackgroundColor(Color.TRANSPARENT);
        mediaView.setBackgroundColor(Color.TRANSPARENT);

        // The container is emptied before adding, so repeated loads, one per onResume, replace the
        // ad rather than stacking views.
        if (mNativeAd_fl.getParent() != null) {
            mNativeAd_fl.removeAllViews();
        }
        mNativeAd_fl.addView(adView);
    }

    /**
     * The ad is applied 5 ms later; by then the fragment may have been removed or hidden.
     */
    @Override
    public void onNativeAdLoaded(final NativeAd nativeAd) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // An ad that arrives while the fragment is detached or not visible is dropped
                // rather than added to a view that no one can see.
                if (HomeFragment.this.isAdded() && HomeFragment.this.isVisible()) {
                    populateNativeAdView(nativeAd);
                }
            }
        }, 5);
    }

    /**
     * Handles a state tap. Unlike the other lists, it shows no interstitial and does no network
     * check before opening the state screen.
     */
    @Override
    public void onStateClicked(View view, int position, StatesListModel model) {
        // The whole state model is sent under the "stateData" extra, and the intent uses the
        // tapped view's context rather than getActivity().
        startActivity(new Intent(view.getContext(), StateStationsActivity.class).putExtra("stateData", model));
    }
}
