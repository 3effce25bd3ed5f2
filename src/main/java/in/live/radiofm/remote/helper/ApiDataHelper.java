/*
 * Keeps in-memory lists of genres, countries, a country list, stations and recommended stations,
 * all reached through the single instance that getInstance takes from the application object. Each
 * setter replaces its field with a fresh ArrayList filled from the argument, so later changes to
 * the caller's list do not reach the stored one. Each is-available check returns true only when
 * that list has been set and holds at least one element.
 */
package in.live.radiofm.remote.helper;

import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.model.CountryListData;
import in.live.radiofm.remote.model.GenreListData;

import java.util.ArrayList;
import java.util.List;

public class ApiDataHelper {

    /**
     * Every list stays null until its setter runs, so a getter can return null; callers should
     * check the matching is-available method first.
     */
    private List<GenreListData> mGenresList;
    private List<CountryListData> mCountriesData;
    private List<Object> mCountryList;
    private List<Object> mStationList;
    private List<Object> mRecommendedStationsList;

    public static ApiDataHelper getInstance() {
        return AppApplication.getInstance().getApiDataHelper();
    }

    public boolean isGenresAvailable() {
        return mGenresList != null && mGenresList.size() > 0;
    }

    public List<GenreListData> getGenres() {
        return mGenresList;
    }

    public void setGenresList(List<GenreListData> list) {

        // On a null argument addAll throws NullPointerException, and the field is left as an empty
        // list.
        mGenresList = new ArrayList<>();
        mGenresList.addAll(list);

    }

    public List<CountryListData> getCountries() {
        return mCountriesData;
    }

    public void setCountriesList(List<CountryListData> list) {
        mCountriesData = new ArrayList<>();
        mCountriesData.addAll(list);
    }

    public boolean isCountriesAvailable() {

        return mCountriesData != null && mCountriesData.size() > 0;

    }

    public List<Object> getCountryList() {
        return mCountryList;
    }

    public void setCountryList(List<Object> list) {
        mCountryList = new ArrayList<>();
        mCountryList.addAll(list);
    }

    public boolean isCountryListAvailable() {

        return mCountryList != null && mCountryList.size() > 0;

    }

    public void setStationList(List<Object> list) {
        mStationList = new ArrayList<>();
        mStationList.addAll(list);
    }

    public List<Object> getStationList() {
        return mStationList;
    }

    public boolean isStationListAvailable() {

        return mStationList != null && mStationList.size() > 0;

    }

    public void setRecommendedStationList(List<Object> list) {
        mRecommendedStationsList = new ArrayList<>();
        mRecommendedStationsList.addAll(list);
    }

    public List<Object> getRecommendedStationsList() {
        return mRecommendedStationsList;
    }

    public boolean isRecommendedStationListAvailable() {
        return mRecommendedStationsList != null && mRecommendedStationsList.size() > 0;
    }



}
