package in.live.radiofm.remote.model;

/**
 * A genre entry: id, name and the URL of its image (the server's "genre_image").
 */
public class GenreListData {

    private String mId;
    private String mName;
    private String mGenreImage;

    public void setId(String id) {
        this.mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getGenreImage() {
        return mGenreImage;
    }

    public void setGenreImage(String genreImage) {
        this.mGenreImage = genreImage;
    }
}
