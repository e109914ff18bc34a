/*
 * Holds the settings of one browsing filter: names, endpoint, boolean flags, sort, genre ids and
 * friend ids. It can be built from a database cursor row, from an endpoint name plus a Context, or
 * from JSON. Both JSON constructors go through initFilter, which hands the sort fields to
 * FilterSort and reads the id arrays. toJsonString writes the sort fields, genres and friends back
 * at the top level of one object, so its output can be passed to the String constructor; the
 * boolean flags and names are not part of that JSON.
 */
package com.dorlavia.data.utils;

import android.content.Context;
import android.database.Cursor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.dorlavia.streamnation.R;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter implements Serializable {
    @JsonProperty("name")
    private String mFilterName;
    @JsonProperty("endpoint")
    private String mEndpointName;
    @JsonProperty("currently_playing")
    private boolean mCurrentlyPlaying;
    @JsonProperty("unwatched_only")
    private boolean mUnwatchedOnly;
    @JsonProperty("currently_playing_first")
    private boolean mCurrentlyPlayingFirst;
    @JsonProperty("own_only")
    private boolean mOwnOnly;
    @JsonProperty("friends_only")
    private boolean mFriendsOnly;
    @JsonProperty("offline_only")
    private boolean mOfflineOnly;

    @JsonProperty("filter")
    private FilterSort mFilterSort;

    @JsonProperty("genres")
    private ArrayList<Long> mGenres;
    /**
     * Unlike its neighbours this field has no JsonProperty annotation; it is filled from the
     * cursor column category_friendsid or from the JSON "friends" array.
     */
    private ArrayList<Long> mFromFriendsIds;

    @JsonProperty("type")
    private String mFilterType;

    @JsonProperty("tagName")
    private String mTagName;



    /**
     * Leaves every field null or false, including the sort.
     */
    public Filter() {}

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor before
     * calling.
     */
    public Filter(Cursor c) {
        // A null or closed cursor leaves every field at its default and mFilterSort null.
        if(c != null && !c.isClosed()) {
            // Set fields from cursor
            mFilterName = c.getString(c.getColumnIndex("category_name"));
            mEndpointName = c.getString(c.getColumnIndex("category_endpoint"));
            // Integer flag columns count as true only when greater than zero, so both 0 and
            // negative values give false.
            mUnwatchedOnly = c.getInt(c.getColumnIndex("category_unwatched_only")) > 0;
            mCurrentlyPlayingFirst = c.getInt(c.getColumnIndex("category_currently_playing_first")) > 0;
            mCurrentlyPlaying = c.getInt(c.getColumnIndex("category_currently_playing")) > 0;
            mOwnOnly = c.getInt(c.getColumnIndex("category_own_only")) > 0;
            mFriendsOnly = c.getInt(c.getColumnIndex("category_friends_only")) > 0;
            mOfflineOnly = c.getInt(c.getColumnIndex("category_offline_only")) > 0;
            mTagName = c.getString(c.getColumnIndex("category_tag_name"));

            /* Genres */
            String genres = c.getString(c.getColumnIndex("category_genres"));
            // A null or empty column leaves mGenres null rather than an empty list.
            if (genres != null && genres.length() > 0) {
                // The pattern also removes spaces around commas, so "3, 7 ,12" splits into "3",
                // "7" and "12".
                List<String> genreList = Arrays.asList(genres.split("\\s*,\\s*"));
                mGenres = new ArrayList<Long>(genreList.size());

                for (int i = 0; i < genreList.size(); i++) {
                    // A non-numeric entry is skipped after its stack trace is printed, so "3,x,7"
                    // yields [3, 7].
                    try {
                        mGenres.add(Long.parseLong(genreList.get(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            /* From Friends IDs */
            String friendsId = c.getString(c.getColumnIndex("category_friendsid"));
            if (friendsId != null && friendsId.length() > 0) {
                List<String> friendsList = Arrays.asList(friendsId.split("\\s*,\\s*"));
                mFromFriendsIds = new ArrayList<Long>(friendsList.size());

                for (int i = 0; i < friendsList.size(); i++) {
                    // There is no try block here, so a non-numeric friend id throws
                    // NumberFormatException out of the constructor.
                    mFromFriendsIds.add(Long.parseLong(friendsList.get(i)));
                }
            }

            /* Type filter (cover_missing) */
            mFilterType = c.getString(c.getColumnIndex("category_type"));

            /* Set Sort data */
            mFilterSort = new FilterSort();
            // The sort comes from the no-argument FilterSort constructor plus setters, so its key
            // and name stay null.
            mFilterSort.setOrder(c.getString(c.getColumnIndex("category_filter_order")));
            mFilterSort.setSort(c.getString(c.getColumnIndex("category_filter_sort_by")));
        }
    }

    /**
     * Builds one of the fixed filters (files, offline, or unrecognized) from an endpoint name;
     * endpointName is compared with equalsIgnoreCase before any null check.
     */
    public Filter(String endpointName, String filterType, boolean offlineOnly, Context context) {
        // With a null context nothing is set, not even mOfflineOnly or mFilterType.
        if(context != null ) {
            // The files branch wins over offlineOnly and filterType for naming, and stores the
            // endpoint as lowercase "files" whatever case was passed in.
            if(endpointName.equalsIgnoreCase("files")){
                mFilterName = context.getString(R.string.files);
                mEndpointName = "files";

                mTagName = "Files";
            }else{
                // Any endpoint other than shows, albums or playlists keeps the first resource id
                // and tag set below.
                if (offlineOnly) {
                    // String resource holding the display name of the endpoint
                    int fullNameRes = 2131296610;
                    mTagName = "Movies Available Offline";
                    if (endpointName.equalsIgnoreCase("shows")) {
                        fullNameRes = 2131296613;
                        mTagName = "Shows Available Offline";
                    } else if (endpointName.equalsIgnoreCase("albums")) {
                        fullNameRes = 2131296347;
                        mTagName = "Albums Available Offline";
                    } else if (endpointName.equalsIgnoreCase("playlists")) {
                        fullNameRes = 2131296561;
                        mTagName = "Playlists Available Offline";
                    }

                    mFilterName = context.getString(R.string.available_offline, context.getString(fullNameRes));
                    // The formatted name gets its first character upper-cased.
                    mFilterName = Character.toUpperCase(mFilterName.charAt(0)) + mFilterName.substring(1);
                    // The endpoint is kept exactly as passed, unlike the files branch.
                    mEndpointName = endpointName;
                } else if (filterType != null && filterType.equalsIgnoreCase("cover_missing")) {
                    mEndpointName = endpointName;
                    mFilterName = context.getString(R.string.unrecognized);

                    mTagName = "Unrecognized";
                }
            }
            mOfflineOnly = offlineOnly;
            mFilterType = filterType;
        }
    }

    /**
     * Constructor that receives a filter string as json
     * @param filterJsonString String that should contain a valid json string
     */
    public Filter(String filterJsonString) {
        if(filterJsonString != null) {
            try {
                initFilter(new JSONObject(filterJsonString));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Constructor that receives a JSONObject
     *
     * @param json Valid filter JSONObject
     */
    public Filter(JSONObject json) {
        if(json != null) {
            initFilter(json);
        }
    }

    /**
     * Shared by both JSON constructors; the caller has already checked that json is non-null.
     */
    private void initFilter(JSONObject json) {
        try {
            // Create filter sort object
            mFilterSort = new FilterSort(json);

            /* Genres */
            if (json.has("genres")) {
                JSONArray filterGenres = json.getJSONArray("genres");
                mGenres = new ArrayList<Long>(filterGenres.length());
                for (int i = 0; i < filterGenres.length(); i++) {
                    // getLong on a non-numeric element throws JSONException, which ends this loop,
                    // keeps the ids already added and skips the friends block.
                    mGenres.add(filterGenres.getLong(i));
                }
            }
            /* From Friends IDs */
            if (json.has("friends")) {
                JSONArray filterGenres = json.getJSONArray("friends");
                mFromFriendsIds = new ArrayList<Long>(filterGenres.length());
                for (int i = 0; i < filterGenres.length(); i++) {
                    mFromFriendsIds.add(filterGenres.getLong(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to convert this filter object to a json string
     * @return a json string that represents the filter
     */
    public String toJsonString() {
        // Produces the top-level shape initFilter and FilterSort read, so the string round-trips
        // through the String constructor for sort, genres and friends.
        JSONObject jsonFilter = new JSONObject();
        try {
            // With no sort, no sort keys are written; a null name or order adds no key, because
            // org.json put removes the key when the value is null.
            if(mFilterSort != null) {
                jsonFilter.put("sort_by", mFilterSort.getSort());
                jsonFilter.put("order", mFilterSort.getOrder());
                jsonFilter.put("name", mFilterSort.getName());
            }

            // Empty lists are left out, so reading the string back leaves them null rather than
            // empty.
            if(mGenres != null && mGenres.size() > 0)
                jsonFilter.put("genres", new JSONArray(mGenres));

            if(mFromFriendsIds != null && mFromFriendsIds.size() > 0)
                jsonFilter.put("friends", new JSONArray(mFromFriendsIds));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // For example, sort "title", order "asc" and genres [3, 7] give an object with sort_by,
        // order and genres keys, whose order is not fixed.
        return jsonFilter.toString();
    }

    /**
     * Method to convert the friends of this filter to a json array
     * @return a json array with the friends ids, or null if none are set
     */
    public JSONArray getFriendsJson() {
        // Returns null when the list is unset but an empty array when it is empty, unlike
        // toJsonString, which leaves empty lists out.
        JSONArray friendsJson = null;

        if(mFromFriendsIds != null) {
            friendsJson = new JSONArray();

            for (int i = 0; i < mFromFriendsIds.size(); i++)
                friendsJson.put(mFromFriendsIds.get(i));
        }

        return friendsJson;
    }

    /**
     * Method to convert the genres of this filter to a json array
     * @return a json array with the genres ids, or null if none are set
     */
    public JSONArray getGenresJson() {
        JSONArray genreArray = null;

        // Same null-versus-empty rule as getFriendsJson.
        if(mGenres != null) {
            genreArray = new JSONArray();

            for (int i = 0; i < mGenres.size(); i++)
                genreArray.put(mGenres.get(i));
        }

        return genreArray;
    }

    public FilterSort getFilterSort() {
        return mFilterSort;
    }

    public void setFilterSort(FilterSort sort) {
        this.mFilterSort = sort;
    }

    /**
     * Null-safe shortcut for callers that need only the sort field and not the whole FilterSort.
     */
    public String getSortBy() {
        if (mFilterSort != null)
            return mFilterSort.getSort();
        return null;
    }

    public ArrayList<Long> getGenres() {
        return mGenres;
    }

    public void setGenres(ArrayList<Long> genres) {
        this.mGenres = genres;
    }

    public ArrayList<Long> getFromFriendsIds() {
        return mFromFriendsIds;
    }

    public void setFromFriendsIds(ArrayList<Long> fromFriendsIds) {
        this.mFromFriendsIds = fromFriendsIds;
    }

    public String getSortOrder() {
        if (mFilterSort != null)
            return mFilterSort.getOrder();
        return null;
    }

    /**
     * Only the two id lists count; the boolean flags and the sort are ignored.
     */
    public boolean hasAnyFilterSet() {
        return (mGenres != null && mGenres.size() > 0) || (mFromFriendsIds != null && mFromFriendsIds.size() > 0);
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFilterName(String filterName) {
        this.mFilterName = filterName;
    }

    public boolean isUnwatchedOnly() {
        return mUnwatchedOnly;
    }

    public void setUnwatchedOnly(boolean unwatchedOnly) {
        this.mUnwatchedOnly = unwatchedOnly;
    }

    public String getEndpointName() {
        return mEndpointName;
    }

    public void setEndpointName(String endpointName) {
        this.mEndpointName = endpointName;
    }

    public boolean isCurrentlyPlayingFirst() {
        return mCurrentlyPlayingFirst;
    }

    public void setCurrentlyPlayingFirst(boolean currentlyPlayingFirst) {
        this.mCurrentlyPlayingFirst = currentlyPlayingFirst;
    }

    public boolean isOwnOnly() {
        return mOwnOnly;
    }

    public void setOwnOnly(boolean ownOnly) {
        this.mOwnOnly = ownOnly;
    }

    public boolean isFriendsOnly() {
        return mFriendsOnly;
    }

    public void setFriendsOnly(boolean friendsOnly) {
        this.mFriendsOnly = friendsOnly;
    }

    public String getFilterType() {
        return mFilterType;
    }

    public void setFilterType(String filterType) {
        this.mFilterType = filterType;
    }

    public boolean isOfflineOnly() {
        return mOfflineOnly;
    }

    public void setOfflineOnly(boolean offlineOnly) {
        this.mOfflineOnly = offlineOnly;
    }

    public String getTagName() {
        // Falls back to the endpoint name, so filters built from a cursor row with no tag name
        // still return a label.
        return mTagName != null ? mTagName : mEndpointName;
    }

    public boolean isCurrentlyPlaying() { return mCurrentlyPlaying; }
}
