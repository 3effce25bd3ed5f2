/*
 * Runs a station search screen. A search starts from the keyboard's search action or from a tapped
 * trending-tag chip. Trending tags are fetched when the view is created and there is a network,
 * and they show while the box is empty. Search JSON is parsed into StationModel rows, a
 * GoogleNativeAdModel row is put at index 0, and the list goes to SearchStationAdapter, whose row
 * and overflow clicks call back here. A row tap hands the list and position to MediaDataHelper,
 * starts playback through the host activity's media controller and opens NewPlayerActivity. When
 * an interstitial ad is loaded, a search waits until the ad closes.
 */
package in.live.radiofm.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.media.utils.MediaDataHelper;
import in.live.radiofm.remote.asynctask.GetSearchedListTask;
import in.live.radiofm.remote.asynctask.GetTrendingSearchTagsTask;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.GoogleNativeAdModel;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.ui.activities.MediaBaseActivity;
import in.live.radiofm.ui.activities.NewPlayerActivity;
import in.live.radiofm.ui.adapters.SearchStationAdapter;
import in.live.radiofm.utils.EventBusMessageType;
import in.live.radiofm.utils.adshelper.InterstitialAdHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the adapter's row-click and child-click listener and as the search box's editor-action
 * listener, so the adapter callbacks and the keyboard action all land in this one class.
 */
public class SearchFragment extends Fragment implements SearchStationAdapter.SearchedItemChildClickedListener, SearchStationAdapter.SearchedItemClickedListener, TextView.OnEditorActionListener {

    private RecyclerView mSearch_rv;
    /**
     * Rows behind the adapter: StationModel entries, plus a GoogleNativeAdModel at index 0 after a
     * successful search. Click handlers check positions against this list, so it must match what
     * the adapter shows.
     */
    private List<Object> mSearchData;
    private SearchStationAdapter mAdapter;
    /**
     * One dialog reference shared by the trending and search requests. Each onStart overwrites it,
     * so it holds the most recently shown dialog.
     */
    private ProgressDialog mProgressDialog;
    private ImageView mClear_iv;
    private EditText mSearch_edt;
    /**
     * Kept as a field so the progress dialog's back-key handler can cancel the running search.
     */
    private GetSearchedListTask mGetSearchedTask;
    private ConstraintLayout mTrendingSearch_cl;
    private ChipGroup mTrendingSearchChipGroup;
    private TextView mSearchEmpty_tv;
    /**
     * Kept as a field so the progress dialog's back-key handler can cancel the running trending
     * request.
     */
    private GetTrendingSearchTagsTask mTrendingSearchTask;

    /**
     * A public no-argument constructor lets the framework recreate the fragment after a
     * configuration change or process restore.
     */
    public SearchFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {

        super.onAttach(context);

        // Registration is paired with the unregister in onDetach. Registering the same subscriber
        // twice would make EventBus throw, so both calls must stay in matching lifecycle methods.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering on detach stops events from reaching a fragment that no longer has an
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_search, container, false);

    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Trending Search
        mTrendingSearch_cl = view.findViewById(R.id.trending_searches_cl);
        mTrendingSearchChipGroup = view.findViewById(R.id.search_tags_cg);


        mSearch_rv = view.findViewById(R.id.search_rv);
        mSearch_rv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mSearchData = new ArrayList<>();
        // The adapter starts with an empty list. A later search replaces both mSearchData and the
        // adapter's list through setDataList.
        mAdapter = new SearchStationAdapter(getActivity(), mSearchData);

        // Row taps and overflow taps both call back into this fragment, which reads the tapped
        // item from mSearchData.
        mAdapter.setSearchedItemClickListener(SearchFragment.this);
        mAdapter.setSearchedItemChildClickListener(SearchFragment.this);

        mSearch_rv.setAdapter(mAdapter);

        mSearchEmpty_tv = view.findViewById(R.id.id_search_heading);

        mSearch_edt = view.findViewById(R.id.toolbar_search_edt);
        mClear_iv = view.findViewById(R.id.clear_icon_iv);

        // The keyboard's search key is handled by onEditorAction below.
        mSearch_edt.setOnEditorActionListener(this);

        mSearch_edt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows whenever any character is present, whitespace included.
                if (s.length() > 0) {
                    mClear_iv.setVisibility(View.VISIBLE);

                } else {
                    mClear_iv.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Only trimmed text counts here. A box holding just spaces shows the clear icon,
                // yet still hides the results and brings back the trending tags.
                if (mSearch_edt.getText().toString().trim().length() == 0) {
                    mSearch_rv.setVisibility(View.GONE);
                    mSearchEmpty_tv.setText("");
                    mTrendingSearch_cl.setVisibility(View.VISIBLE);
                }
            }
        });

        // Setting the text to empty also fires afterTextChanged, which hides the results and shows
        // the trending block. The trending tags are then fetched again.
        mClear_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearch_edt.setText("");
                mSearchEmpty_tv.setText("");
                mSearch_edt.clearFocus();
                getTrendingData();
            }
        });


        // Touching the result list closes the soft keyboard so it does not cover the rows.
        mSearch_rv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the list still scrolls and rows
                // still receive clicks.
                return false;
            }
        });

        // Without a network the trending tags are not requested, and the trending block keeps
        // whatever chips it already has.
        if (NetworkAPIHandler.isNetworkAvailable(getActivity())) {
            getTrendingData();
        }


    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
    }

    /**
     * Returns true for the search action even when nothing is searched, which consumes the key.
     * Any other action returns false so the system's default handling runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

            final String searchString = mSearch_edt.getText().toString().trim();

            // With no network or a blank query the action is swallowed silently, with no message
            // shown.
            if (!NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                return true;
            }
            if (searchString.length() == 0) {
                return true;
            }

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            // When an interstitial is ready, the search runs only from the ad's close callback.
            // Otherwise it runs at once.
            if (InterstitialAdHelper.getInstance().isAdLoaded()) {
                InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                    @Override
                    public void onInterstitialAdClose() {
                        getSearchedData(searchString);
                    }
                });
            } else {
                getSearchedData(searchString);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Starts playback of a tapped result. It returns early on an out-of-range position, a missing
     * or finishing activity, or no network, which shows a toast. The cast assumes the host is a
     * MediaBaseActivity, and the surrounding catch absorbs any exception.
     */
    @Override
    public void onSearchedItemClicked(View view, StationModel mModel, int pos) {
        if (pos == -1) {
            return;
        }

        // Guards against a position left from rows the adapter still shows after mSearchData has
        // been replaced by a shorter list.
        if (pos >= mSearchData.size()) {
            return;
        }
        try {

            if (getActivity() == null) {
                return;
            }
            if (getActivity().isFinishing()) {
                return;
            }

            if (!NetworkAPIHandler.isNetworkAvailable(getActivity())) {
                Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                return;
            }
            // Nothing happens when the media controller is not connected, and no message is shown.
            if (((MediaBaseActivity) getActivity()).isMediaControllerConnected()) {
                if (((MediaBaseActivity) getActivity()).isPlaying()) {
                    // Pausing the current stream first means the play call below starts the new
                    // selection.
                    MediaControllerCompat.getMediaController(getActivity()).getTransportControls().pause();
                }
                AppApplication.getInstance().setCurrentModel(mModel);
                MediaDataHelper.getInstance().setCurrentPosition(pos);
                // The whole result list is passed as the playlist, the native-ad row at index 0
                // included. With three stations, the list has four entries and a tapped station
                // sits at position 1 to 3.
                MediaDataHelper.getInstance().setCurrentPlaylist(mSearchData, pos);
                MediaControllerCompat.getMediaController(getActivity()).getTransportControls().play();


                AppApplication.getInstance().getFireBaseAnalytics().sendPlayEvent("Search");

                // The player screen opens only after playback has been requested.
                Intent intent = new Intent(getActivity(), NewPlayerActivity.class);
                startActivity(intent);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The row's overflow tap opens the favorite/share popup anchored to the tapped view.
     */
    @Override
    public void onSearchedItemChildClicked(View view, int position) {

        showPopup(view, position);
    }


    @Subscribe
    public void onEventReceived(EventBusMessageType mEventBusMessage) {
        // Event type 2200 only redraws the existing rows; it does not change mSearchData.
        if (mEventBusMessage.getEventType() == 2200) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks for trending tags using the stored FCM id. The task reports through CallBack: onStart
     * shows the progress dialog, onComplete builds the chips, and onCancel and onError only
     * dismiss the dialog.
     */
    public void getTrendingData() {
        String mFCMId = PreferenceHelper.getUserFCMId(getActivity());
        mTrendingSearchTask = new GetTrendingSearchTagsTask(mFCMId, new GetTrendingSearchTagsTask.CallBack() {
            @Override
            public void onStart() {
                // Creating the dialog needs the activity, so onStart expects the fragment to be
                // attached.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        try {
                            // The back key cancels the running request. Returning false lets the
                            // dialog still handle the key in its usual way.
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mTrendingSearchTask != null) {
                                    mTrendingSearchTask.cancelAsync();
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
            public void onComplete(String result) {

                if (getActivity() == null) {
                    return;
                }
                if (getActivity().isFinishing()) {
                    return;
                }
                // The dialog is dismissed only after the activity checks, so a result that arrives
                // after the fragment is gone returns early.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                // An empty or null body leaves the current chips as they are.
                if (result == null || result.length() == 0) {

                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Chips are rebuilt only when success is 1 and a non-empty data array is
                    // present. A missing success key throws a JSONException, which is caught and
                    // only logged.
                    if (jsonObject.getInt("success") == 1) {
                        if (jsonObject.has("data")) {
                            JSONArray mJsonArray = jsonObject.getJSONArray("data");
                            if (mJsonArray.length() > 0) {

                                // Old chips are removed first, so fetching again, as the clear
                                // icon does, does not duplicate tags.
                                mTrendingSearchChipGroup.removeAllViews();
                                for (int i = 0; i < mJsonArray.length(); i++) {

                                    JSONObject mModelObject = mJsonArray.getJSONObject(i);

                                    final Chip chip = new Chip(mTrendingSearchChipGroup.getContext());
                                    chip.setText(mModelObject.getString("search_text"));
                                    // Chip ids are the array index, so the chips get ids 0, 1, 2
                                    // and so on.
                                    chip.setId(i);
                                    chip.setTextColor(getActivity().getResources().getColor(R.color.search_text_lm));
                                    chip.setChipBackgroundColor(getActivity().getResources().getColorStateList(R.color.browser_actions_bg_grey));

                                    // A chip tap copies its text into the search box and searches
                                    // for it. The box then holds the chip's text, and the clear
                                    // icon shows through the text watcher.
                                    chip.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (InterstitialAdHelper.getInstance().isAdLoaded()) {
                                                InterstitialAdHelper.getInstance().showInterstitialAd(getActivity(), new InterstitialAdHelper.OnInterstitialAdCloseListener() {
                                                    @Override
                                                    public void onInterstitialAdClose() {
                                                        mSearch_edt.setText(chip.getText().toString());
                                                        getSearchedData(chip.getText().toString());
                                                    }
                                                });
                                            } else {
                                                mSearch_edt.setText(chip.getText().toString());
                                                getSearchedData(chip.getText().toString());
                                            }
                                        }
                                    });
                                    mTrendingSearchChipGroup.addView(chip);

                                    // Set on every pass through the loop. The trending block shows
                                    // and the empty-result text hides once at least one chip is
                                    // added.
                                    mTrendingSearch_cl.setVisibility(View.VISIBLE);
                                    mSearchEmpty_tv.setVisibility(View.GONE);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Cancel and error only dismiss the dialog and leave the chips as they were.
            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Runs a remote station search and fills the list. onComplete parses each station from JSON,
     * while cancel and error only dismiss the progress dialog.
     */
    public void getSearchedData(String searchString) {
        // Starts loading the next interstitial, so a later search or chip tap can show it.
        InterstitialAdHelper.getInstance().loadInterstitialAd();
        AppApplication.getInstance().getFireBaseAnalytics().sendSearchEvent(searchString);
        // The callback mirrors the trending one. onStart opens the shared progress dialog and the
        // back key cancels this task.
        mGetSearchedTask = new GetSearchedListTask(searchString, new GetSearchedListTask.CallBack() {
            @Override
            public void onStart() {
                // This overwrites mProgressDialog, so if the trending request is still running,
                // its callbacks will now see this dialog.
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.please_wait));
                mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        try {
                            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                if (mGetSearchedTask != null) {
                                    mGetSearchedTask.cancelAsync();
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
                // As in the trending callback, a result that arrives after the fragment is
                // detached is dropped, since getString below needs it attached.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if (getActivity() == null) {
                    return;
                }
                // An empty or null body returns before the list is touched, so the previous
                // results stay visible.
                if (result == null || result.length() == 0) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int resultInt = jsonObject.getInt("success");
                    // The list is replaced before the data is parsed, so a failure or an empty
                    // result leaves mSearchData empty or partial while the adapter keeps the old
                    // rows. Both paths hide the list, so no old row can be tapped.
                    mSearchData = new ArrayList<>();
                    if (resultInt == 1) {
                        if (jsonObject.has("data")) {
                            JSONArray mJsonArray = jsonObject.getJSONArray("data");
                            if (mJsonArray.length() > 0) {
                                mSearchData = new ArrayList<>();

                                for (int i = 0; i < mJsonArray.length(); i++) {

                                    JSONObject mModelObject = mJsonArray.getJSONObject(i);

                                    StationModel mModel = new StationModel();
                                    // getString throws JSONException when any of these keys is
                                    // missing, which sends the whole response to the error text in
                                    // the catch below.
                                    mModel.setStationId(mModelObject.getString("st_id"));
                                    mModel.setStationName(mModelObject.getString("name"));
                                    mModel.setStationImage(mModelObject.getString("image"));
                                    mModel.setStationGenre(mModelObject.getString("genre"));
                                    mModel.setStationRegion(mModelObject.getString("region"));
                                    mModel.setStationStreamLink(mModelObject.getString("st_link"));
                                    mModel.setStationCountryName(mModelObject.getString("country_name"));

                                    // A station carrying paid_station must also carry
                                    // subscribe_type, or the read throws and the response is
                                    // handled as an error.
                                    if (mModelObject.has("paid_station")) {
                                        mModel.setPaidStation(mModelObject.getString("paid_station"));
                                        mModel.setSubscriptionType(mModelObject.getString("subscribe_type"));
                                    }

                                    mSearchData.add(mModel);
                                }
                                // The ad row is inserted only when at least one station was
                                // parsed, so it always sits ahead of real stations.
                                if (mSearchData != null) {
                                    if (mSearchData.size() > 0) {
                                        addNativeAdModel();
                                    }
                                }
                                if (mAdapter != null) {
                                    // The adapter gets the new list object, keeping it in step
                                    // with mSearchData for the click handlers.
                                    mAdapter.setDataList(mSearchData);
                                }
                                mTrendingSearch_cl.setVisibility(View.GONE);
                                mSearch_rv.setVisibility(View.VISIBLE);
                            } else {
                                // A success with an empty data array hides both the list and the
                                // trending block and shows the empty-data text.
                                mSearch_rv.setVisibility(View.GONE);
                                mTrendingSearch_cl.setVisibility(View.GONE);
                                mSearchEmpty_tv.setVisibility(View.VISIBLE);
                                mSearchEmpty_tv.setText(getString(R.string.search_empty_data_desc));

                            }
                        }
                    } else {
                        // Any success value other than 1 is treated as no results and shows the
                        // same empty-data text.
                        mTrendingSearch_cl.setVisibility(View.GONE);
                        mSearchEmpty_tv.setVisibility(View.VISIBLE);
                        mSearch_rv.setVisibility(View.GONE);
                        mSearchEmpty_tv.setText(getString(R.string.search_empty_data_desc));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                    // The old results are hidden, as mSearchData no longer matches their rows.
                    mTrendingSearch_cl.setVisibility(View.GONE);
                    mSearchEmpty_tv.setVisibility(View.VISIBLE);
                    mSearch_rv.setVisibility(View.GONE);
                    mSearchEmpty_tv.setText(getString(R.string.search_error_dec));
                }
            }

            // Cancel and error only dismiss the dialog. The list and text keep their previous
            // state.
            @Override
            public void onCancel() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                try {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Shows the favorite/share menu for one result. It returns without showing anything when the
     * position is out of range, the row is not a StationModel (such as the ad row at index 0) or
     * there is no activity.
     */
    private void showPopup(View v, int position) {
        if (position == -1) {
            return;
        }
        // Checks the position against mSearchData, which can be shorter than the rows the adapter
        // still displays.
        if (mSearchData.size() <= position) {
            return;
        }
        if (!(mSearchData.get(position) instanceof StationModel)) return;
        final StationModel model = (StationModel) mSearchData.get(position);
        if (getActivity() == null) {
            return;
        }
        if (model == null) return;
        PopupMenu popup = new PopupMenu(getActivity(), v);
        //Inflating the Popup using xml file
        popup.inflate(R.menu.stations_drop_down_menu);
        // The first menu item's title reflects the current favorite state, read when the popup
        // opens.
        if (AppApplication.getInstance().isStationInFavorite(model)) {
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite_remove));
        } else {
            popup.getMenu().getItem(0).setTitle(getString(R.string.menu_station_favorite));
        }

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    // Favorite toggles on the state at click time: a favorite is removed, anything
                    // else is added. Share hands the station to the application's share helper.
                    switch (item.getItemId()) {
                        case R.id.id_station_menu_add_favorite:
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

                // Returning false leaves the click unconsumed. The popup still closes after a
                // selection.
                return false;
            }
        });

        //Popup Menu
        popup.show();

    }


    /**
     * Puts one native-ad placeholder at the top of the results. With two parsed stations the list
     * becomes ad, station, station, so the stations shift to positions 1 and 2.
     */
    private void addNativeAdModel() {
        try {
            mSearchData.add(0, new GoogleNativeAdModel());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
