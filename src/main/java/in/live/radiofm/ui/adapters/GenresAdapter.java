/*
 * Lists genres with a name and a Glide-loaded image, and narrows them with a case-insensitive name
 * filter. mGenreDataList is the source, and mFilteredList is what the rows show and what clicks
 * read. The filter computes a new shown list from the source, and publishResults swaps it in and
 * redraws all rows.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import in.live.radiofm.R;
import in.live.radiofm.remote.model.GenreListData;

import java.util.ArrayList;
import java.util.List;

/**
 * Purpose : Used along with {@link androidx.recyclerview.widget.RecyclerView}
 */
public class GenresAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private static final int VIEW_TYPE_LIST_ITEM = 11102;

    /**
     * Source list for filtering. The constructor makes the shown list the same object, while
     * setDataList gives each its own copy.
     */
    private List<GenreListData> mGenreDataList;
    private List<GenreListData> mFilteredList;

    private GenreClickListener mListener;
    private Context context;

    public GenresAdapter(Context context, List<GenreListData> mGenreDataList) {
        this.mGenreDataList = mGenreDataList;
        this.mFilteredList = mGenreDataList;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_genre_list_item, parent, false);
        return new GenresViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {

            // Rows read from the shown list, so positions match the current filter result.
            GenreListData genreListData = mFilteredList.get(position);
            GenresViewHolder genresViewHolder = (GenresViewHolder) holder;

            if (genreListData != null) {

                genresViewHolder.genreName.setText(genreListData.getName());
                // The image is loaded with no placeholder or error image set.
                Glide.with(context)
                        .load(genreListData.getGenreImage())
                        .into(genresViewHolder.genreImage);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    private class GenresViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView genreName;

        private ImageView genreImage;

        public GenresViewHolder(@NonNull View itemView) {
            super(itemView);

            genreName = itemView.findViewById(R.id.id_genre_name_tv);
            genreImage = itemView.findViewById(R.id.genre_image_iv);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps on a holder with no current position are ignored; otherwise the listener gets
            // the view, the position and the genre at that position in the shown list.
            if (getAdapterPosition() == RecyclerView.NO_POSITION)
                return;

            if (mListener != null) {
                mListener.onGenreClicked(v, getAdapterPosition(), mFilteredList.get(getAdapterPosition()));
            }
        }
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering off the main thread and publishResults on it, so only
        // publishResults assigns the shown list and notifies.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // The query is lower-cased but not trimmed, so " rock" only matches names that
                // contain a space before "rock".
                String searchString = charSequence.toString().toLowerCase();

                // Create a FilterResults object
                FilterResults results = new FilterResults();
                List<GenreListData> shownList;

                // If there is no search value, then add all original list items to filter list
                if (searchString.isEmpty()) {
                    // An empty query shows the source list object itself rather than a copy.
                    shownList = mGenreDataList;
                } else {
                    // Iterate in the original List and add it to filter list...
                    List<GenreListData> filterList = new ArrayList<>();
                    for (int i = 0; i < mGenreDataList.size(); i++) {

                        GenreListData genreListData = mGenreDataList.get(i);

                        if (genreListData.getName().toLowerCase().contains(searchString)) {
                            filterList.add(genreListData);
                        }
                    }

                    shownList = filterList;
                }

                results.values = shownList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Notify about filtered list to ui
                mFilteredList = (ArrayList<GenreListData>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Copies the input into both lists, which resets any active filter until it runs again.
     */
    public void setDataList(List<GenreListData> genreList) {
        mGenreDataList = new ArrayList<>();
        mFilteredList = new ArrayList<>();

        mGenreDataList.addAll(genreList);
        mFilteredList.addAll(genreList);
        notifyDataSetChanged();
    }

    public void setGenreClickListener(GenreClickListener listener) {
        this.mListener = listener;
    }

    public interface GenreClickListener {
        void onGenreClicked(View view, int pos, GenreListData genreModel);
    }

    /**
     * Every row uses the single genre layout, which onCreateViewHolder inflates without checking
     * the type.
     */
    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_LIST_ITEM;
    }

}
