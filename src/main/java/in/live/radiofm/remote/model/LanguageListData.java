package in.live.radiofm.remote.model;

/**
 * A language entry: the ISO 639-2 code used to query its stations, the full name shown, the
 * country code and a "#RRGGBB" background colour.
 */
public class LanguageListData {

    private String mId;
    private String mLanguageCode;
    private String mLanguageName;
    private String mCountryCode;
    private String mLanguageColor;

    public void setId(String id) {
        this.mId = id;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.mLanguageCode = languageCode;
    }

    public String getLanguageName() {
        return mLanguageName;
    }

    public void setLanguageName(String languageName) {
        this.mLanguageName = languageName;
    }

    public void setCountryCode(String countryCode) {
        this.mCountryCode = countryCode;
    }

    public String getLanguageColor() {
        return mLanguageColor;
    }

    public void setLanguageColor(String languageColor) {
        this.mLanguageColor = languageColor;
    }
}
