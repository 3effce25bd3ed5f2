/*
 * Shows genres as a grid of name and image, filtered by a case-insensitive substring of the genre
 * name. The Filter from getFilter builds its matches from the full list on its worker thread, and
 * publishResults swaps in the shown list on the main thread and redraws everything. Clicks report
 * the genre at the tapped position of the shown list to an optional listener.
 */
package in.live.radiofm.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.live.radiofm.R;
import in.live.radiofm.remote.model.GenreListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Genre grid with a filter. mGenreDataList is the full list and mFilteredList is the shown subset.
 */
public class HomeGenresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * One view type for every position, so onCreateViewHolder always inflates the same genre item.
     */
    private static final int VIEW_TYPE_LIST_ITEM = 11102;
    private Context mContext;
    private List<GenreListData> mGenreDataList;
    private List<GenreListData> mFilteredList;

    public HomeGenresAdapter(Context mContext, List<GenreListData> mGenreDataList) {
        this.mContext = mContext;
        this.mGenreDataList = mGenreDataList;
        // Both fields refer to the same caller list until setDataList or a filter replaces
        // mFilteredList.
        mFilteredList = mGenreDataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_genre_list_item, parent, false);
        return new GenreViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        try {
            // Positions index the shown list, the same list getItemCount counts, not the full one.
            GenreListData model = mFilteredList.get(position);
            final GenreViewHolder genreadapterViewHolder = (GenreViewHolder) holder;

            if (model != null) {
                genreadapterViewHolder.genreName.setText(model.getName());
                // The genre image is loaded by Glide with the context kept from the constructor.
                Glide.with(mContext).load(model.getGenreImage()).into(genreadapterViewHolder.genreImage_iv);

            }
        } catch (Exception e) {
            // An exception during binding is only printed, leaving the row partly bound.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // The query is lowercased but not trimmed, so "ROCK" matches "Classic Rock", while
                // " rock" with a leading space matches only names with a space before "rock".
                String charString = charSequence.toString().toLowerCase();
                List<GenreListData> shownList;
                if (charString.isEmpty()) {
                    // An empty query restores the full list.
                    shownList = mGenreDataList;
                } else {
                    List<GenreListData> filteredList = new ArrayList<>();
                    for (int i = 0; i < mGenreDataList.size(); i++) {
                        GenreListData listData = mGenreDataList.get(i);

                        if (listData.getName().toLowerCase().contains(charString)) {
                            filteredList.add(listData);
                        }
                    }

                    shownList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shownList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The values are cast to ArrayList, and an empty query hands back mGenreDataList
                // itself, so that list must be an ArrayList, which setDataList ensures.
                mFilteredList = (ArrayList<GenreListData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public void setDataList(List<GenreListData> genreList) {

        // Both lists become fresh copies of the input, which also drops any active filter since
        // the shown list equals the full one again.
        mGenreDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();
        mGenreDataList.addAll(genreList);
        mFilteredList.addAll(genreList);
        notifyDataSetChanged();
    }


    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

    private class GenreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView genreName;
        private ImageView genreImage_iv;


        public GenreViewHolder(View itemView) {
            super(itemView);

            genreName = itemView.findViewById(R.id.id_genre_name_tv);
            genreImage_iv = itemView.findViewById(R.id.genre_iv);


            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap that arrives while a layout is pending has no adapter position and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (mListener != null) {
                // The genre passed is taken from the shown list, so with a filter active the
                // listener gets the item the user actually saw.
                mListener.onGenreClicked(view, getAdapterPosition(), mFilteredList.get(getAdapterPosition()));
            }
        }
    }


    /**
     * Replaces any previous listener; null turns genre clicks off.
     */
    public void setGenreClickListener(GenreClickListener listener) {
        mListener = listener;
    }


    public interface GenreClickListener {
        public void onGenreClicked(View v, int position, GenreListData genreListModel);
    }


    private GenreClickListener mListener;
}
