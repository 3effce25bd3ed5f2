/*
 * Shows stations in a RecyclerView from a list of Objects, binding only StationModel entries to a
 * search-row layout and marking the playing station, favorite stations and paid stations from the
 * application's shared state. setDataList fills two private copies, one shown and one kept whole.
 * searchFor filters the whole copy by name or by the genre and region text, then animateTo edits
 * the shown copy in place with one notification per item so RecyclerView can animate each change.
 * Row taps go to two optional listeners, while the heart button toggles the favorite itself and
 * rebinds its row.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.model.StationModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter for a list of mixed objects in which only StationModel entries are bound and filtered.
 * mStationDataList is the list on screen, and mFullStationList is the full copy that searches filter
 * against.
 */
public class HomeFeaturedStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every position reports this one view type, so onCreateViewHolder ignores viewType and always
     * inflates the same search-row layout.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private Context context;
    /**
     * removeItem, addItem and moveItem edit this list in place, so its indices are exactly the
     * adapter positions RecyclerView holds and passes to onBindViewHolder and the click listeners.
     */
    private List<Object> mStationDataList;
    private List<Object> mFullStationList;

    /**
     * The list passed in is used as it is, not copied. mFullStationList stays null until setDataList is
     * called, so searchFor must not run before then.
     */
    public HomeFeaturedStationAdapter(Context context, List<Object> mStationDataList) {
        this.mStationDataList = mStationDataList;
        this.context = context;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_custom_stations_search_row, parent, false);
        return new StationAdapterViewHolder(view);


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        try {

            // Entries that are not StationModel bind nothing, so their holder keeps whatever it
            // showed when it was last bound.
            if (mStationDataList.get(position) instanceof StationModel) {
                StationModel stationModel = (StationModel) mStationDataList.get(position);

                // The cast holds because onCreateViewHolder only ever creates
                // StationAdapterViewHolder.
                final StationAdapterViewHolder stationAdapterViewHolder = (StationAdapterViewHolder) holder;

                if (stationModel != null) {
                    stationAdapterViewHolder.stationName_tv.setText(stationModel.getStationName());
                    stationAdapterViewHolder.stationGenre_tv.setText(getStationDetailsText(stationModel));
                    stationAdapterViewHolder.stationRegion_tv.setText(stationModel.getStationCountryName());
                    // The more button carries the bound model as its tag, so code holding only
                    // that view can read the station back.
                    stationAdapterViewHolder.stationMore_ib.setTag(stationModel);

                    // A null or empty image URL sets the default drawable directly and starts no
                    // Glide request.
                    if (TextUtils.isEmpty(stationModel.getStationImage())) {
                        stationAdapterViewHolder.stationImg_iv.setImageResource(R.drawable.ic_station_default);
                    } else {
                        // Glide crops the image to fill the view, then rounds its corners by 12
                        // pixels; the default drawable shows while loading and again if the load
                        // fails.
                        Glide.with(context)
                                .load(stationModel.getStationImage())
                                .dontAnimate()
                                .transform(new CenterCrop(), new RoundedCorners(12))
                                .apply(new RequestOptions()
                                        .error(R.drawable.ic_station_default)
                                        .placeholder(R.drawable.ic_station_default))
                                .into(stationAdapterViewHolder.stationImg_iv);
                    }

                    // Highlight the row of the station that is currently selected in the player
                    if (AppApplication.getInstance().getCurrentModel() != null) {
                        String stationId = AppApplication.getInstance().getCurrentModel().getStationId();

                        // The comparison ignores case, so ids "ABC12" and "abc12" count as the
                        // same station; the row's own station id must be non-null here, or the
                        // exception lands in the catch below.
                        if (stationModel.getStationId().equalsIgnoreCase(stationId)) {
                            stationAdapterViewHolder.mParent_cl.setBackgroundColor(Color.parseColor("#335661a9"));

                            // The animated indicator shows only while the selected station is
                            // actually playing; a selected but paused station keeps the tint
                            // without it.
                            if (AppApplication.getInstance().isPlaying()) {

                                stationAdapterViewHolder.mCurrentPlaying_iv.setVisibility(View.VISIBLE);
                                Glide.with(context).load(R.raw.current_playing).into(stationAdapterViewHolder.mCurrentPlaying_iv);
                            } else {
                                stationAdapterViewHolder.mCurrentPlaying_iv.setVisibility(View.GONE);
                            }

                        } else {
                            // Both the indicator and the background are reset for other stations
                            // because holders are reused and may still show the selected row's
                            // state.
                            stationAdapterViewHolder.mCurrentPlaying_iv.setVisibility(View.GONE);
                            stationAdapterViewHolder.mParent_cl.setBackgroundColor(Color.TRANSPARENT);

                        }
                    }


                    // The heart icon is set in both branches on every bind, since a reused holder
                    // may carry the other icon.
                    if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
                        stationAdapterViewHolder.favorite_ib.setImageResource(R.drawable.ic_heart_filled_24dp);
                    } else {
                        stationAdapterViewHolder.favorite_ib.setImageResource(R.drawable.ic_heart_outline_24_blue_outline);
                    }


                    // This check runs after the highlight, so a paid station's drawable background
                    // replaces the selection tint; the null check lets stations without the flag
                    // skip it, and "y" counts the same as "Y".
                    if (stationModel.getPaidStation() != null && stationModel.getPaidStation().equalsIgnoreCase("Y")) {
                        stationAdapterViewHolder.mParent_cl.setBackgroundResource(R.drawable.ic_station_paid_weekly_bg);
                    }

                    // Records, on the row container, the position used for this bind.
                    stationAdapterViewHolder.mParent_cl.setTag(position);
                }
            }


        } catch (Exception e) {
            // An exception anywhere in binding is printed and the row is left with whatever was
            // set before it.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count includes non-station entries, which still take up a row.
        return mStationDataList.size();
    }

    /**
     * Copies into two new ArrayLists so the in-place edits of animateTo touch neither the full
     * list nor the caller's list; this is also the only place mFullStationList is set.
     */
    public void setDataList(List<Object> stationList) {

        mStationDataList = new ArrayList<>();
        mFullStationList = new ArrayList<>();
        mStationDataList.addAll(stationList);
        mFullStationList.addAll(stationList);
        // The whole content is replaced, so a full refresh is sent rather than per-item
        // notifications.
        notifyDataSetChanged();
    }

    // Joins genre and region with ", " by stripping the brackets from the set's string form
    private String getStationDetailsText(StationModel stationModel) {

        // A LinkedHashSet keeps genre before region and drops an exact repeat, so genre "Pop" and
        // region "Pop" give "Pop", while "Pop" and "Delhi" give "Pop, Delhi".
        Set<String> temp = new LinkedHashSet<>();

        if (!TextUtils.isEmpty(stationModel.getStationGenre())) {
            temp.add(stationModel.getStationGenre());
        }

        if (!TextUtils.isEmpty(stationModel.getStationRegion())) {
            temp.add(stationModel.getStationRegion());
        }

        // With neither genre nor region the result is an empty string, which the search treats as
        // matching nothing but an empty query.
        if (temp.isEmpty()) {
            return "";
        }

        String name = temp.toString();
        return name.substring(1, name.length() - 1);

    }


    /**
     * Filtering and the list edits both run on the calling thread, and RecyclerView expects its
     * notifications on the main thread.
     */
    public void searchFor(String text) {

        final List<Object> filteredModelList = getFilteredList(text);
        animateTo(filteredModelList);
    }

    private List<Object> getFilteredList(String text) {
        final List<Object> filteredModelList = new ArrayList<>();

        // A null or empty query shows every entry of the full list, non-station objects included.
        if (!TextUtils.isEmpty(text)) {
            String query = text.trim().toLowerCase();

            final int length = query.length();

            // A query made only of spaces, such as "   ", trims to length 0 and also restores the
            // full list.
            if (length == 0) {
                filteredModelList.addAll(mFullStationList);
            } else {

                for (int i = 0; i < mFullStationList.size(); i++) {

                    // For a real query only StationModel entries can match; every other object is
                    // left out of the result.
                    if (mFullStationList.get(i) instanceof StationModel) {
                        StationModel stationModel = (StationModel) mFullStationList.get(i);
                        String name = stationModel.getStationName();

                        if (TextUtils.isEmpty(name)) {
                            name = "";
                        }

                        // Matching also covers the genre and region text, so the query "delhi"
                        // keeps a station whose region is "Delhi" even if its name lacks that
                        // word.
                        String genre = getStationDetailsText(stationModel);

                        if (name.toLowerCase().contains(query.trim().toLowerCase()) || genre.toLowerCase().contains(query.trim().toLowerCase())) {
                            filteredModelList.add(stationModel);
                        }
                    }
                }
            }
        } else {
            filteredModelList.addAll(mFullStationList);
        }
        return filteredModelList;
    }

    // Turns the shown list into the given one with item-level notifications
    public void animateTo(final List<Object> models) {
        // The three passes run in this order. For example, shown [A, B, C] and target [C, A]:
        // removals drop B giving [A, C], additions find nothing missing, and moves walking
        // backwards shift A from 0 to 1, giving [C, A].
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(final List<Object> newModels) {
        // Walking from the end means removing index i never shifts the entries still to be
        // visited.
        for (int i = mStationDataList.size() - 1; i >= 0; i--) {
            final Object model = mStationDataList.get(i);
            // contains compares with equals, so two distinct objects that are equal count as the
            // same row.
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(final List<Object> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            // After the removal pass the shown list holds only entries that are also in the
            // target, so inserting each missing entry at its target index keeps the earlier
            // indices lined up.
            if (!mStationDataList.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(final List<Object> newModels) {
        // Walking targets from the end puts each entry in place from the back, and entries already
        // at their target index send no notification.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = mStationDataList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public Object removeItem(int position) {
        final Object model = mStationDataList.remove(position);
        // The notification uses the same index that was removed, keeping RecyclerView's positions
        // in step with the list.
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Object model) {
        mStationDataList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Object model = mStationDataList.remove(fromPosition);
        mStationDataList.add(toPosition, model);
        // Remove-then-add at toPosition matches how RecyclerView reads a move from fromPosition to
        // toPosition.
        notifyItemMoved(fromPosition, toPosition);
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

    private class StationAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView stationImg_iv, mCurrentPlaying_iv;
        private TextView stationName_tv, stationGenre_tv, stationRegion_tv;
        private ImageButton favorite_ib, stationMore_ib;
        private ConstraintLayout mParent_cl;

        public StationAdapterViewHolder(View itemView) {
            super(itemView);

            mParent_cl = itemView.findViewById(R.id.parent);

            stationName_tv = itemView.findViewById(R.id.station_name_tv);
            stationGenre_tv = itemView.findViewById(R.id.station_genre_tv);
            stationRegion_tv = itemView.findViewById(R.id.station_region_tv);

            stationImg_iv = itemView.findViewById(R.id.station_icon_iv);
            mCurrentPlaying_iv = itemView.findViewById(R.id.current_playing_iv);

            favorite_ib = itemView.findViewById(R.id.favorite_ib);
            stationMore_ib = itemView.findViewById(R.id.more_option_ib);
            // The more button gets a fixed grey tint once per holder rather than on every bind.
            stationMore_ib.setColorFilter(Color.parseColor("#656565"));
            stationMore_ib.setOnClickListener(this);

            favorite_ib.setOnClickListener(this);

            // The holder handles clicks on the row and on both buttons, and onClick tells them
            // apart by view id.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // This can be NO_POSITION (-1) while a layout is pending; such taps are ignored.
            int pos = getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;

            switch (view.getId()) {
                case R.id.favorite_ib:

                    // The favorite is toggled in the application's shared state, then only this
                    // row is rebound so its heart icon flips.
                    if (mStationDataList.get(pos) instanceof StationModel) {
                        StationModel stationModel = (StationModel) mStationDataList.get(pos);
                        if (AppApplication.getInstance().isStationInFavorite(stationModel)) {
                            AppApplication.getInstance().removeStationFromFavorite(stationModel);
                        } else {
                            AppApplication.getInstance().addToFavorite(stationModel);
                        }

                        notifyItemChanged(pos);
                    }

                    break;

                case R.id.more_option_ib:
                    // A null listener means the tap is ignored; the position passed indexes the
                    // shown list, not the full one.
                    if (mChildListener != null) {
                        mChildListener.onSearchedItemChildClicked(view, getAdapterPosition());
                    }

                    break;

                default:

                    if (mListener != null) {
                        mListener.onSearchedItemClicked(view, getAdapterPosition());
                    }


                    break;
            }

        }
    }

    /**
     * Replaces any previous listener; passing null turns row clicks off.
     */
    public void setSearchedItemClickListener(SearchedItemClickedListener listener) {
        mListener = listener;
    }

    public void setSearchedItemChildClickListener(SearchedItemChildClickedListener childListener) {
        mChildListener = childListener;
    }


    public interface SearchedItemClickedListener {
        public void onSearchedItemClicked(View v, int position);
    }

    public interface SearchedItemChildClickedListener {
        public void onSearchedItemChildClicked(View v, int position);
    }

    private SearchedItemClickedListener mListener;
    private SearchedItemChildClickedListener mChildListener;

}
