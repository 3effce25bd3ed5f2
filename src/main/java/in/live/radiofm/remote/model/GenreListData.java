package in.live.radiofm.remote.model;

/**
 * A genre entry. The "genre colour" holds the genre's image URL (the server's "genre_image").
 */
public class GenreListData {

    private String mId;
    private String mName;
    private String mGenreColor;

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getGenreColor() {
        return mGenreColor;
    }

    public void setGenreColor(String genreColor) {
        this.mGenreColor = genreColor;
    }
}
