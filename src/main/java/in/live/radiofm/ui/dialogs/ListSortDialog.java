/*
 * Bottom sheet that lets the user pick a sort order for the list named by the key passed to
 * newInstance. When the view is created it sets a title and reads the saved sort index ("Country"
 * uses the country preference, every other key the station one), builds the adapter with that
 * index preselected, then fills it with option labels. Row taps only update currentSortType. Apply
 * saves it to the matching preference, logs a sort event, passes the index to the host and
 * dismisses, while Close dismisses without saving. The context the dialog attaches to must
 * implement ItemClickListener.
 */
package in.live.radiofm.ui.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.live.radiofm.R;
import in.live.radiofm.media.models.SortingModel;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.ui.adapters.SortingListAdapter;
import in.live.radiofm.utils.datalogs.FirebaseAnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class ListSortDialog extends BottomSheetDialogFragment implements View.OnClickListener, SortingListAdapter.ItemClickedListener {

    private TextView mTitle;
    private ImageView mCloseDialog_iv;
    private RecyclerView mSortOptions_rv;
    private SortingListAdapter mAdapter;
    private List<SortingModel> mSortingList;
    private Button mApply_btn;
    private static String ARG_SORT = "arg_sort";
    private ItemClickListener mListener;
    /**
     * The chosen option's row index, used directly as the saved preference value and as the
     * adapter's selected position.
     */
    private int currentSortType = 0;
    /**
     * Read from the arguments in onCreate; onViewCreated and onClick call equals on it, so the
     * dialog must be created through newInstance.
     */
    private String mSortData;

    /**
     * The key goes into the arguments bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static ListSortDialog newInstance(String sortData) {
        ListSortDialog dialogFragment = new ListSortDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_SORT, sortData);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSortData = getArguments().getString(ARG_SORT);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_sorting_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitle = view.findViewById(R.id.tvTitle);
        mCloseDialog_iv = view.findViewById(R.id.ivClose);
        mSortOptions_rv = view.findViewById(R.id.rvList);
        mApply_btn = view.findViewById(R.id.btnApply);

        mCloseDialog_iv.setOnClickListener(this);
        mApply_btn.setOnClickListener(this);

        mSortOptions_rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSortingList = new ArrayList<>();

        // Only "Country" gets the country title and preference; every other key, including unknown
        // ones, gets the station title and the station preference.
        if (mSortData.equals("Country")) {
            mTitle.setText(getString(R.string.sort_country_dialog_title));
            currentSortType = PreferenceHelper.getCountrySortPref(getActivity());
        } else if (mSortData.equals("CountryStation")) {
            mTitle.setText(getString(R.string.sort_station_dialog_title));
            currentSortType = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else if (mSortData.equals("Recommended")) {
            mTitle.setText(getString(R.string.sort_station_dialog_title));
            currentSortType = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else if (mSortData.equals("Favorites")) {
            mTitle.setText(getString(R.string.sort_station_dialog_title));
            currentSortType = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else if (mSortData.equals("Recent")) {
            mTitle.setText(getString(R.string.sort_station_dialog_title));
            currentSortType = PreferenceHelper.getCountryStationSortPref(getActivity());
        } else {
            mTitle.setText(getString(R.string.sort_station_dialog_title));
            currentSortType = PreferenceHelper.getCountryStationSortPref(getActivity());
        }

        // The adapter receives the saved index so the current choice appears checked; mSortingList
        // is still empty here and is filled by setListData.
        mAdapter = new SortingListAdapter(getActivity(), currentSortType, mSortingList);
        mAdapter.setClickListener(this);
        mSortOptions_rv.setAdapter(mAdapter);
        // Must run after mAdapter is assigned, since setListData hands the labels to the adapter.
        setListData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, because Apply calls mListener without a null check.
        if (context instanceof ItemClickListener) {
            mListener = (ItemClickListener) context;
        } else {

            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference to the context the dialog was attached to.
        mListener = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivClose:
                dismissAllowingStateLoss();
                break;
            case R.id.btnApply:
                // Mirrors the loading branches: "Country" saves the country preference, and every
                // other key saves the station preference and logs "Stations".
                if (mSortData.equals("Country")) {
                    PreferenceHelper.setCountrySortPref(getActivity(), currentSortType);
                    FirebaseAnalyticsHelper.getInstance().sendSortEvent("Country");
                } else if (mSortData.equals("CountryStation")) {
                    PreferenceHelper.setCountryStationSortPref(getActivity(), currentSortType);
                    FirebaseAnalyticsHelper.getInstance().sendSortEvent("Stations");
                } else {
                    PreferenceHelper.setCountryStationSortPref(getActivity(), currentSortType);
                    FirebaseAnalyticsHelper.getInstance().sendSortEvent("Stations");
                }

                // The host receives the same index that was just saved.
                mListener.onItemClick(currentSortType);
                dismissAllowingStateLoss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClicked(int position) {
        // The tapped row's position becomes the sort type directly, so tapping the third row sets
        // 2.
        currentSortType = position;
    }

    private void setListData() {
        String[] sortingModes;

        // The "Station" branch and the fallback load the same array; the order of each array's
        // items defines which index means which sort order.
        if (mSortData.equals("Country")) {
            sortingModes = getResources().getStringArray(R.array.sort_dialog_items_countries);
        } else if (mSortData.equals("Station")) {
            sortingModes = getResources().getStringArray(R.array.sort_dialog_items_stations);
        } else {
            sortingModes = getResources().getStringArray(R.array.sort_dialog_items_stations);
        }
        // Every model starts unselected; the checked radio button comes only from the adapter's
        // selected position.
        for (String sort : sortingModes) {
            SortingModel model = new SortingModel(sort, false);
            mSortingList.add(model);
        }
        mAdapter.setDataList(mSortingList);
    }

    public interface ItemClickListener {
        void onItemClick(int clickPosition);
    }
}
