/*
 * Turns string-array resources into lists of FilterSort sort options for a given content type and
 * filter screen, and turns those lists back into their display names. getSortFilter picks which
 * trio of name, attribute and order arrays to read, and convertToFilterSort joins them index by
 * index.
 */
package com.dorlavia.streamnation.utils;

import android.content.Context;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.utils.FilterSort;
import com.dorlavia.streamnation.R;

import java.util.ArrayList;

public class FilterHelper {

    /**
     * Returns null when any argument is null or the combination has no arrays. The library screen
     * uses the library arrays for any type. On the mosaic, album, artist and song screens, Movies
     * and TvShows get their own arrays whatever the screen, while Musics picks by album, artist or
     * song screen. For example, Musics with FilterScreenMosaic gives null.
     */
    public static ArrayList<FilterSort> getSortFilter(CoreNationApp.HomeItemType type, CoreNationApp.FilterScreen screen, Context context) {

        ArrayList<FilterSort> result = null;

        if (type != null && screen != null && context!= null) {
            if (screen == CoreNationApp.FilterScreen.FilterScreenLibrary) {
                result = convertToFilterSort(context, R.array.array_filter_library_names, R.array.array_filter_library_attribute, R.array.array_filter_library_order);
            } else if (screen == CoreNationApp.FilterScreen.FilterScreenMosaic ||
                    screen == CoreNationApp.FilterScreen.FilterScreenAlbum ||
                    screen == CoreNationApp.FilterScreen.FilterScreenArtist ||
                    screen == CoreNationApp.FilterScreen.FilterScreenSong) {
                if (type == CoreNationApp.HomeItemType.Movies) {
                    result = convertToFilterSort(context, R.array.array_filter_movie_names, R.array.array_filter_movie_attribute, R.array.array_filter_movie_order);
                } else if (type == CoreNationApp.HomeItemType.TvShows) {
                    result = convertToFilterSort(context, R.array.array_filter_tv_show_names, R.array.array_filter_tv_show_attribute, R.array.array_filter_tv_show_order);
                } else if (type == CoreNationApp.HomeItemType.Musics) {
                    if (screen == CoreNationApp.FilterScreen.FilterScreenAlbum) {
                        result = convertToFilterSort(context, R.array.array_filter_music_names, R.array.array_filter_music_attribute, R.array.array_filter_music_order);
                    } else if (screen == CoreNationApp.FilterScreen.FilterScreenArtist) {
                        result = convertToFilterSort(context, R.array.array_filter_music_artist_names, R.array.array_filter_music_artist_attribute, R.array.array_filter_music_artist_order);
                    } else if (screen == CoreNationApp.FilterScreen.FilterScreenSong) {
                        result = convertToFilterSort(context, R.array.array_filter_music_song_names, R.array.array_filter_music_song_attribute, R.array.array_filter_music_song_order);
                    }
                }
            }
        }

        return result;
    }

    private static ArrayList<FilterSort> convertToFilterSort(Context context, int idArrayNames, int idArrayAttribute, int idArrayOrder) {
        return convertToFilterSort(context.getResources().getStringArray(idArrayNames), context.getResources().getStringArray(idArrayAttribute), context.getResources().getStringArray(idArrayOrder));
    }

    /**
     * Each entry takes the name, order and attribute at the same index, in that argument order.
     * names sets the length, so attributes and orders need at least as many entries or an
     * ArrayIndexOutOfBoundsException is thrown. If any array is null the result is null.
     */
    private static ArrayList<FilterSort> convertToFilterSort(String[] names, String[] attributes, String[] orders) {

        ArrayList<FilterSort> result = null;

        if (names != null && attributes != null && orders != null) {
            result = new ArrayList<>(names.length);

            for(int i = 0; i < names.length; i++) {
                result.add(new FilterSort(names[i], orders[i], attributes[i]));
            }
        }

        return result;
    }

    /**
     * Keeps list order, so index i of the names matches index i of filters; a null list gives
     * null.
     */
    public static ArrayList<String> filterSortToString(ArrayList<FilterSort> filters) {

        ArrayList<String> result = null;

        if (filters != null) {
            result = new ArrayList<>(filters.size());

            for(int i =0; i < filters.size(); i++) {
                result.add(filters.get(i).getName());
            }
        }

        return result;
    }

}
