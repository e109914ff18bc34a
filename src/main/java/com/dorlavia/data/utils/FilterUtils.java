/*
 * Holds per-screen list filters and refresh flags in a process-wide singleton. Each filter is
 * loaded lazily from the default shared preferences, or a default sort is built and stored right
 * away. Filters are written back as JSON strings. The static addFilters overloads turn a Filter
 * into request parameters: the screen-level overload picks the filter (the stored library filter
 * by key, otherwise the category's selected filter), and the three-argument overload writes sort,
 * genre, friend, playlist type, watched, playing and offline entries into the caller's map.
 * Refresh flags live only in memory.
 */
package com.dorlavia.data.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dorlavia.CoreNationApp.FilterScreen;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Keeps the list filters and their refresh state, persisted in the default shared preferences.
 */
public class FilterUtils {
    /**
     * Single shared instance, created on the first call to sharedInstance.
     */
    private static FilterUtils sInstance = null;
    /**
     * In-memory cache of filters keyed by preference name such as "movies_mosaic"; its keys are
     * also the set that saveAllFilters writes and resetAllFilters removes.
     */
    private HashMap<String, Filter> mFilterHashMap = new HashMap<String, Filter>();
    /**
     * Refresh flags keyed by the HomeItemType name alone, or that name followed by the
     * FilterScreen name, e.g. Movies with FilterScreenLibrary gives "MoviesFilterScreenLibrary"; a
     * missing key reads as false.
     */
    private HashMap<String, Boolean> mRefreshHashMap = new HashMap<String, Boolean>();
    private boolean mNeedRefresh = false;
    /**
     * Suffixes appended by getFilterKey after a type prefix to form a preference key.
     */
    public static final String FILTER_SUB_MOSAIC = "mosaic";
    public static final String FILTER_SUB_LIB = "lib";
    public static final String FILTER_SUB_TRACK = "track";
    public static final String FILTER_SUB_ARTIST = "artist";
    public static final String FILTER_SUB_ALBUM = "album";
    /**
     * Prefixes end in an underscore so getFilterKey yields keys like "music_album".
     */
    public static final String HOME_FILTER_MOVIES = "movies_";
    public static final String HOME_FILTER_PHOTOS = "photos_";
    public static final String HOME_FILTER_MUSIC = "music_";
    public static final String HOME_FILTER_TVSHOW = "tvshow_";

    /**
     * Stored under the "offline_only" preference on each saveAllFilters call.
     */
    private Boolean mDownloadedOnly = false;

    /**
     * Access to shared instance
     */
    public static FilterUtils sharedInstance() {
        if (sInstance == null) {
            sInstance = new FilterUtils();
        }
        return sInstance;
    }

    /**
     * Checks the filter type first for movies, shows, musics or photos, ignoring case; if it is
     * null or unmatched, the endpoint name is checked for movies, shows or musics only; anything
     * else, or a null category, yields Movies. Example: filter type "Photos" gives Photos, but a
     * null filter type with endpoint "photos" falls through to Movies.
     */
    public HomeItemType getHomeItemTypeForCategory(Filter category) {
        if (category == null) {
            return HomeItemType.Movies;
        } else if (category.getFilterType() != null) {
            if (category.getFilterType().equalsIgnoreCase("movies")) {
                return HomeItemType.Movies;
            } else if (category.getFilterType().equalsIgnoreCase("shows")) {
                return HomeItemType.TvShows;
            } else if (category.getFilterType().equalsIgnoreCase("musics")) {
                return HomeItemType.Musics;
            } else if (category.getFilterType().equalsIgnoreCase("photos")) {
                return HomeItemType.Photos;
            }
        }
        if (category.getEndpointName().equalsIgnoreCase("movies")) {
            return HomeItemType.Movies;
        } else if (category.getEndpointName().equalsIgnoreCase("shows")) {
            return HomeItemType.TvShows;
        } else if (category.getEndpointName().equalsIgnoreCase("musics")) {
            return HomeItemType.Musics;
        }
        return HomeItemType.Movies;//by default.
    }

    /**
     * Gives the filter-type strings that getHomeItemTypeForCategory recognises, so the two
     * round-trip; a null type gives "movies".
     */
    public String getCategoryTypeForHomeItemType(HomeItemType type) {
        if (type == null) {
            return "movies";
        }
        if (type == HomeItemType.Movies) {
            return "movies";
        } else if (type == HomeItemType.TvShows) {
            return "shows";
        } else if (type == HomeItemType.Musics) {
            return "musics";
        } else if (type == HomeItemType.Photos) {
            return "photos";
        }
        return "movies";//by default
    }

    /**
     * Reads only the per-screen key; a flag set with the type-only setNeedRefresh is a separate
     * key and is not consulted here.
     */
    public boolean needRefresh(HomeItemType type, FilterScreen screen) {
        Boolean refresh = mRefreshHashMap.get(type.name() + screen.name());
        return refresh == null ? false : refresh.booleanValue();
    }

    public boolean needRefresh(HomeItemType type) {
        Boolean refresh = mRefreshHashMap.get(type.name());
        return refresh == null ? false : refresh.booleanValue();
    }

    /**
     * An endpoint named "files" (any case) marks the library screen, every other endpoint the
     * mosaic screen, under the type derived from the category.
     */
    public void setNeedRefresh(Filter category, boolean refresh) {
        HomeItemType type = sharedInstance().getHomeItemTypeForCategory(category);
        if (category.getEndpointName().equalsIgnoreCase("files")) {
            setNeedRefresh(type, FilterScreen.FilterScreenLibrary, refresh);
        } else {
            setNeedRefresh(type, FilterScreen.FilterScreenMosaic, refresh);
        }
    }

    public void setNeedRefresh(HomeItemType type, boolean refresh) {
        mRefreshHashMap.put(type.name(), refresh);
    }

    public void setNeedRefresh(HomeItemType type, FilterScreen screen, boolean refresh) {
        mRefreshHashMap.put(type.name() + screen.name(), refresh);
    }

    public void addFilter(String key, Filter filter) {
        mFilterHashMap.put(key, filter);
    }

    /**
     * On a miss the filter is loaded from preferences or built as a default, then cached, so later
     * calls return the same object until resetAllFilters.
     */
    public Filter getFilter(Context context, String name) {
        //check if we ve the filter in the hashmap && create it
        Filter filter = mFilterHashMap.get(name);
        if (filter == null) {
            filter = getFilterFromFile(context, name);
            mFilterHashMap.put(name, filter);
        }
        return filter;
    }

    /**
     * Save filter
     */
    public void saveFilter(Context context, String name, Filter filter) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Stored as JSON under the given name, the same form getFilterFromFile parses back; commit
        // writes synchronously.
        editor.putString(name, filter.toJsonString());
        editor.commit();
    }

    /**
     * Save all filters
     */
    public void saveAllFilters(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Writes every cached filter and the offline flag through one editor in a single commit.
        for (Map.Entry<String, Filter> entry : mFilterHashMap.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue().toJsonString());
        }
        editor.putBoolean("offline_only", mDownloadedOnly);
        editor.commit();
    }

    public void resetAllFilters(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (Map.Entry<String, Filter> entry : mFilterHashMap.entrySet()) {
            // Putting null removes the key from preferences, so the next getFilter rebuilds a
            // default filter.
            editor.putString(entry.getKey(), null);
        }
        editor.putBoolean("offline_only", false);
        editor.commit();
        // Cleared after the commit so cached filters and stored preferences both start empty.
        mFilterHashMap.clear();
    }

    /**
     * convert filter from json string
     */
    private Filter getFilterFromFile(Context context, String name) {
        SharedPreferences saveOption = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonString = saveOption.getString(name, null);
        // A missing key means nothing was saved for this name, so a default is built and saved
        // instead of parsing.
        if (jsonString == null) {
            Filter defaultFilter = defineDefaultFiler(context, name);
            return defaultFilter;
        } else {
            return new Filter(jsonString);
        }
    }

    /**
     * The only setting given is a default sort chosen from the key: the movies and TV show mosaic
     * keys get "desc" with "new_content", music_artist gets "asc" with "name", and the listed
     * library and album keys get "asc" with "title". Any other key, e.g. "photos_mosaic", gets no
     * sort.
     */
    private Filter defineDefaultFiler(Context context, String name) {
        Filter filter = new Filter();
        Filter featured = null;
        if (name == null) {
            featured = new Filter();
        }
        if (name.equalsIgnoreCase("movies_mosaic") || name.equalsIgnoreCase("tvshow_mosaic")) {
            filter.setFilterSort(new FilterSort("", "desc", "new_content"));
        } else if (name.equalsIgnoreCase("music_album")) {
            filter.setFilterSort(new FilterSort("", "asc", "title"));
        } else if (name.equalsIgnoreCase("music_artist")) {
            filter.setFilterSort(new FilterSort("", "asc", "name"));
        } else if (name.equalsIgnoreCase("music_lib")) {
            filter.setFilterSort(new FilterSort("", "asc", "title"));
        } else if (name.equalsIgnoreCase("movies_lib")) {
            filter.setFilterSort(new FilterSort("", "asc", "title"));
        } else if (name.equalsIgnoreCase("photos_lib")) {
            filter.setFilterSort(new FilterSort("", "asc", "title"));
        } else if (name.equalsIgnoreCase("tvshow_lib")) {
            filter.setFilterSort(new FilterSort("", "asc", "title"));
        }
        // Caching before saveAllFilters makes the new default part of the batch that is written.
        mFilterHashMap.put(name, filter);
        saveAllFilters(context);
        return filter;
    }


    /**
     * Mosaic-screen shortcut, so the filter comes from the category's selected filter rather than
     * a stored library filter.
     */
    public static void addFilters(Context context, HomeItemType type, Map<String, String> filters) {
        addFilters(context, type, FilterScreen.FilterScreenMosaic, filters);
    }


    /**
     * Adds parameters to filters and does nothing if type or filters is null or no user can be
     * restored. The Filter itself is changed: own-only and friends-only set its friend ids.
     */
    public static void addFilters(HomeItemType type, Map<String, String> filters, Filter filter) {
        if (type == null || filters == null) return;

        // Restores the saved user when none is loaded, because the own-only and friends-only
        // branches need the current user's id.
        if (UserSession.sharedInstance().getUserInfos() == null)
            UserSession.sharedInstance().restoreCurrentUser();
        if (UserSession.sharedInstance().getUserInfos() != null) {
            if (filter != null) {
                if (filter.getFilterSort() != null) {
                    filters.put("sort_by", filter.getFilterSort().getSort());
                    filters.put("order", filter.getFilterSort().getOrder());
                }
                if (filter.getGenres() != null && filter.getGenres().size() > 0) {
                    filters.put("genre_ids", filter.getGenresJson().toString());
                }
                // Own-only fills in the current user's id only when no friend ids are set yet;
                // friends-only replaces the list with every friend key except the current user.
                if (filter.isOwnOnly() && (filter.getFromFriendsIds() == null || filter.getFromFriendsIds().size() == 0)) {
                    ArrayList<Long> userIds = new ArrayList<Long>(1);
                    userIds.add(UserSession.sharedInstance().getUserInfos().getId());
                    filter.setFromFriendsIds(userIds);
                } else if (filter.isFriendsOnly()) {
                    Set<Long> keys = UserSession.sharedInstance().getFriends().keySet();
                    ArrayList<Long> userIds = new ArrayList<Long>(keys);
                    if (userIds.contains(UserSession.sharedInstance().getUserInfos().getId())) {
                        // Whether getId returns long or Long, this resolves to remove(Object),
                        // because a long cannot narrow to the int index overload, so the id value
                        // is removed.
                        userIds.remove(UserSession.sharedInstance().getUserInfos().getId());
                    }
                    filter.setFromFriendsIds(userIds);
                    // Photos get own=false here because the block below skips "own" for photos.
                    if (type == HomeItemType.Photos) {
                        filters.put("own", "false");
                    }
                }

                // Photos send the ids as "friends", movies, TV shows and music as "friend_ids",
                // and the non-photo types also get own=false; own-only therefore sends the user's
                // own id through this same path.
                if (filter.getFromFriendsIds() != null && filter.getFromFriendsIds().size() > 0) {
                    String param = "friends";
                    if (type == HomeItemType.Musics || type == HomeItemType.Movies || type == HomeItemType.TvShows)
                        param = "friend_ids";
                    filters.put(param, filter.getFriendsJson().toString());
                    if (type != HomeItemType.Photos) {
                        filters.put("own", "false");
                    }
                }

                // Playlist endpoints also need the item kind, one of track, movie or show; photos
                // add none.
                if (filter.getEndpointName() != null && filter.getEndpointName().equalsIgnoreCase("playlists")) {
                    if (type == HomeItemType.Musics) {
                        filters.put("type", "track");
                    } else if (type == HomeItemType.Movies) {
                        filters.put("type", "movie");
                    } else if (type == HomeItemType.TvShows) {
                        filters.put("type", "show");
                    }
                }

                if (filter.isUnwatchedOnly()) {
                    filters.put("watched", "false");
                }

                // currently_playing is sent only together with currently_playing_first.
                if (filter.isCurrentlyPlayingFirst()) {
                    filters.put("currently_playing_first", "true");
                    if (filter.isCurrentlyPlaying())
                        filters.put("currently_playing", "true");
                }
                if (filter.isOfflineOnly()) {
                    filters.put("offline_only", "true");
                }
            }
        }
    }

    /**
     * Library screens use the filter stored under getFilterKey, loaded or defaulted through
     * getFilter. Every other screen uses the filter CategoryUtils reports as selected for the
     * type's category string, e.g. "shows" for TvShows.
     */
    public static void addFilters(Context context, HomeItemType type, FilterScreen screen,
                                  Map<String, String> filters) {

        if (type == null || filters == null) return;

        if (UserSession.sharedInstance().getUserInfos() == null)
            UserSession.sharedInstance().restoreCurrentUser();
        if (UserSession.sharedInstance().getUserInfos() != null) {
            Filter filter = null;
            if (screen == FilterScreen.FilterScreenLibrary) {
                filter = sharedInstance().getFilter(context, getFilterKey(type, screen));
            } else {
                filter = CategoryUtils.sharedInstance().getSelectedFilter(sharedInstance().getCategoryTypeForHomeItemType(type));
            }
            if (filter != null) {
                addFilters(type, filters, filter);
            }
        }
    }


    /**
     * Joins a type prefix and a screen suffix, e.g. Musics with FilterScreenArtist gives
     * "music_artist"; a null or unlisted type or screen leaves that part empty.
     */
    public static String getFilterKey(HomeItemType kType, FilterScreen kScreen) {
        String name = "";
        if (kType == HomeItemType.Photos) {
            name = HOME_FILTER_PHOTOS;
        } else if (kType == HomeItemType.Movies) {
            name = HOME_FILTER_MOVIES;
        } else if (kType == HomeItemType.TvShows) {
            name = HOME_FILTER_TVSHOW;
        } else if (kType == HomeItemType.Musics) {
            name = HOME_FILTER_MUSIC;
        }
        if (kScreen == FilterScreen.FilterScreenMosaic) {
            name += FILTER_SUB_MOSAIC;
        } else if (kScreen == FilterScreen.FilterScreenLibrary) {
            name += FILTER_SUB_LIB;
        } else if (kScreen == FilterScreen.FilterScreenAlbum) {
            name += FILTER_SUB_ALBUM;
        } else if (kScreen == FilterScreen.FilterScreenArtist) {
            name += FILTER_SUB_ARTIST;
        } else if (kScreen == FilterScreen.FilterScreenSong) {
            name += FILTER_SUB_TRACK;
        }
        return name;
    }

    /**
     * Null input gives null. If the array itself cannot be parsed, the error is printed and null
     * is returned. An element that getInt rejects leaves a partly filled array with zeros after
     * it.
     */
    public static int[] getIntArrayFromJsonString(String raw) {
        int[] data = null;
        if (raw != null) {
            try {
                JSONArray array = new JSONArray(raw);
                data = new int[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    data[i] = array.getInt(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    /**
     * Same pattern as getIntArrayFromJsonString, with elements read through getString and unfilled
     * slots left null.
     */
    public static String[] getStringArrayFromJsonString(String raw) {
        String[] data = null;
        if (raw != null) {
            try {
                JSONArray array = new JSONArray(raw);
                data = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    data[i] = array.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return data;
    }
}
