/*
 * Holds, in one lazily created shared instance, the filter lists for each media category loaded
 * through DNDatabaseHelper and the selected filter index for each category. initFilters or
 * refreshFilter reload the lists and reset a category's selection to its first filter when its
 * list size changes, so a stored index keeps pointing inside the list. Callers then read the
 * current lists and the selected filter by category key.
 */
package com.dorlavia.data.utils;

import android.content.Context;

import com.dorlavia.data.database.DNDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryUtils {


    public static final String CATEGORY_MOVIES = "movies";
    public static final String CATEGORY_TVSHOWS = "shows";
    public static final String CATEGORY_MUSICS = "musics";
    public static final String CATEGORY_PHOTOS = "photos";
    public static final String CATEGORY_OFFLINE_ONLY = "offline_only";

    public static final String CATEGORY_FILES = "files";

    public static final String CATEGORY_PARAM = "category_type";

    private static CategoryUtils sInstance;
    /**
     * Maps a category key to its filter list; a key that is absent or was loaded as null gives
     * null to readers.
     */
    private HashMap<String, ArrayList<Filter>> mCategories = new HashMap<>(4);

    /**
     * Maps a category key to the chosen index in its list; a missing entry means index 0.
     */
    private HashMap<String, Integer> mSelectedCategory = new HashMap<>(4);


    public static final String ENDPOINT_MUSIC_PLAYLISTS = "playlists";
    public static final String ENDPOINT_MUSIC_TRACKS = "tracks";
    public static final String ENDPOINT_MUSIC_ALBUMS = "albums";
    public static final String ENDPOINT_MUSIC_ARTISTS = "artists";

    public static final String ENDPOINT_COVER_MISSING = "cover_missing";

    /**
     * Created on the first call and returned on every later call.
     */
    public static CategoryUtils sharedInstance() {
        if (sInstance == null) {
            sInstance = new CategoryUtils();
        }
        return sInstance;
    }

    /**
     * Reloads movies, shows, musics and photos, capturing the old lists before overwriting them so
     * their sizes can be compared. Example: movies held 3 filters with index 2 selected; a reload
     * that yields 2 filters resets the index to 0, so getSelectedFilter does not ask for position
     * 2. On the first call the old lists are null, so no reset happens and the default 0 applies.
     * Photos are reloaded, but their selection is never reset here.
     */
    public void initFilters(Context context) {

        if(mCategories == null){
            mCategories = new HashMap<>(4);
        }

        ArrayList<Filter> moviesFilters = DNDatabaseHelper.sharedInstance(context).getCategories(CATEGORY_MOVIES, context);
        ArrayList<Filter> oldMoviesFilters = mCategories.get(CATEGORY_MOVIES);


        ArrayList<Filter> showsFilters = DNDatabaseHelper.sharedInstance(context).getCategories(CATEGORY_TVSHOWS, context);
        ArrayList<Filter> oldShowsFilters = mCategories.get(CATEGORY_TVSHOWS);

        ArrayList<Filter> musicsFilters = DNDatabaseHelper.sharedInstance(context).getCategories(CATEGORY_MUSICS, context);
        ArrayList<Filter> oldMusicsFilters = mCategories.get(CATEGORY_MUSICS);


        ArrayList<Filter> photosFilters = DNDatabaseHelper.sharedInstance(context).getCategories(CATEGORY_PHOTOS, context);
        mCategories.put(CATEGORY_MOVIES, moviesFilters);
        mCategories.put(CATEGORY_TVSHOWS, showsFilters);
        mCategories.put(CATEGORY_MUSICS, musicsFilters);
        mCategories.put(CATEGORY_PHOTOS, photosFilters);


        //When the number of filters of a category has changed, select its first filter again.

        if(moviesFilters != null && oldMoviesFilters != null && oldMoviesFilters.size() != moviesFilters.size()) {
            setSelectedFilter(CATEGORY_MOVIES, 0);
        }

        if(showsFilters != null && oldShowsFilters != null && oldShowsFilters.size() != showsFilters.size()) {
            setSelectedFilter(CATEGORY_TVSHOWS, 0);
        }

        if(musicsFilters != null && oldMusicsFilters != null && oldMusicsFilters.size() != musicsFilters.size()) {
            setSelectedFilter(CATEGORY_MUSICS, 0);
        }

    }

    /**
     * Applies the same reload-and-reset rule as initFilters to a single category key.
     */
    public void refreshFilter(Context context, String categoryType) {

        if(mCategories != null) {
            ArrayList<Filter> oldFilters = mCategories.get(categoryType);
            ArrayList<Filter> filters = DNDatabaseHelper.sharedInstance(context).getCategories(categoryType, context);
            mCategories.put(categoryType, DNDatabaseHelper.sharedInstance(context).getCategories(categoryType, context));

            if(filters != null && oldFilters != null && oldFilters.size() != filters.size()) {
                setSelectedFilter(categoryType, 0);
            }
        }
    }






    public void setSelectedFilter(String type, int position) {
        if (mSelectedCategory == null)
            mSelectedCategory = new HashMap<>(4);

        mSelectedCategory.put(type, position);
    }

    /**
     * Returns null when the category has no list; otherwise the list must hold the stored index,
     * which with the default 0 means it must not be empty.
     */
    public Filter getSelectedFilter(String categoryType) {
        ArrayList<Filter> filterList = mCategories.get(categoryType);
        return filterList == null ? null : filterList.get(getSelectedFilterIndex(categoryType));
    }

    public int getSelectedFilterIndex(String categoryType) {
        return (mSelectedCategory != null && mSelectedCategory.get(categoryType) != null) ? mSelectedCategory.get(categoryType) : 0;
    }

    public ArrayList<Filter> getFilter(String categoryType) {
        return mCategories.get(categoryType);
    }

    /**
     * Same as getFilter, but also returns null when the map itself is null.
     */
    public ArrayList<Filter> getCategories(String categoryType) {
        return mCategories == null ? null : mCategories.get(categoryType);
    }

}
