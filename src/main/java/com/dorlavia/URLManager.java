/*
 * Builds request URLs for the app's web service calls by mapping each request type to an endpoint
 * held in Android string resources and adding query parameters. getUrlForRequestType picks a base
 * path for each type. It moves identifiers out of a copy of the parameter map and into the path,
 * and encodes the remaining entries through urlEncodedString. For several list types it then
 * appends fixed field lists and thumbnail-profile parameters. The getLibUrl overloads all end in
 * the six-argument form, which builds the library query from offset, page, limit, order and value.
 * Every method is static and reads its strings from the Context it is given, so no state is kept
 * between calls.
 */
package com.dorlavia;

import android.content.Context;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.utils.ContentUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * All members are static; results depend only on the arguments and the resource strings read at
 * call time.
 */
public class URLManager {

    // constants

    /**
     * Default number of items to pull
     */
    public static final int DEFAULT_NB_ITEMS = 30;

    // public

    /**
     * Builds the URL for the given web service request type
     *
     * @param applicationContext to fetch application context.
     * @param wsType web service ID
     * @param parameters URL parameters (may be null)
     * @return request URL string
     */
    public static String getUrlForRequestType(Context applicationContext, DataAccessLayer.WS_TYPE wsType, Map<String, String> parameters) {

        // Stays empty when wsType matches no branch; the result is then only "?" plus the encoded
        // parameters, or the empty string when parameters are null or empty.
        String urlForRequest = "";
        String urlParameters = "";

        // A null type yields null rather than an empty string, so callers must check for both.
        if (wsType == null) {
            return null;
        }

        // The library branch returns early and never reaches the shared parameter handling below;
        // with no parameters it uses the default library query of offset 0, page 1, limit 30,
        // ordered by title ascending.
        if (wsType == DataAccessLayer.WS_TYPE.WsTypeLibrary) {
            if (parameters == null) {
                urlForRequest = getLibUrl(applicationContext);
            }
            else {
                // The "?" is added before any check, so an empty non-null map yields the playlist
                // URI followed by a bare "?".
                urlForRequest = applicationContext.getString(R.string.kMNLibPlaylistURI) + "?";
                String types = parameters.get("types");

                if (types != null) {
                    // The copy keeps the caller's map unchanged; "types" is left out so it is not
                    // URL-encoded and is sent as a bracketed list instead.
                    Map<String, String> newParameters = new HashMap<>(parameters);
                    newParameters.remove("types");

                    urlParameters = urlEncodedString(newParameters);
                    urlForRequest += urlParameters;

                    List<String> myList = null;

                    // Trace: types "movie, show" splits on commas and the whitespace around them
                    // into movie and show, and the loop writes each quoted with nothing between
                    // them, giving &types=["movie""show"].
                    urlParameters = "&types=[";

                    // An empty types string leaves myList null, so the "&types=[" prefix is
                    // dropped and only the other parameters are sent.
                    if (types != null && types.length() > 0) {
                        myList = Arrays.asList(types.split("\\s*,\\s*"));
                    }

                    if (myList != null && myList.size() > 0) {
                        for (String current : myList) {
                            urlParameters += "\"" + current + "\"";
                        }
                        urlParameters += "]";

                        urlForRequest += urlParameters;
                    }
                }
                else {
                    urlForRequest += urlEncodedString(parameters);
                }
            }
            return urlForRequest;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies) {
            // The plain branches here set only the base URI and fall through to the shared query
            // building and the per-type suffixes at the end.
            urlForRequest = applicationContext.getString(R.string.kMNMoviesSearchURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteShows) {
            urlForRequest = applicationContext.getString(R.string.kMNTVShowsSearchURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic) {
            urlForRequest = applicationContext.getString(R.string.kMNMusicSearchURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypePhotoVideo) {
            urlForRequest = applicationContext.getString(R.string.kMNPhotosVideosSearchURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeLogin) {
            urlForRequest = getLoginUrl(applicationContext);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeTVShows) {
            urlForRequest = applicationContext.getString(R.string.kMNTVShowsURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeShowsUnrecognized) {
            // The unrecognized variants reuse the collection URI with a "/cover_missing" path and
            // then get the standard parameter handling.
            urlForRequest = applicationContext.getString(R.string.kMNTVShowsURI) + "/cover_missing";
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeUserMe) {
            urlForRequest = applicationContext.getString(R.string.kMNMeURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeMovies) {
            urlForRequest = applicationContext.getString(R.string.kMNMoviesURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeMoviesUnrecognized) {
            urlForRequest = applicationContext.getString(R.string.kMNMoviesURI) + "/cover_missing";
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeTracksUnrecognized) {
            urlForRequest = applicationContext.getString(R.string.kMNTracksURI) + "/cover_missing";
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeFriends) {
            urlForRequest = applicationContext.getString(R.string.kMNFriendsURI);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeMovieSources) {
            // The sources branches return early with no query and need a non-null map; a missing
            // id becomes the text "null" in the path through string concatenation, and the path is
            // passed as the format argument of the sources resource.
            urlParameters = applicationContext.getString(R.string.kMNMoviesURI) + "/" + parameters.get("movie_id");
            return applicationContext.getString(R.string.kMNSourcesFormattedURI, urlParameters);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeShowsSources) {
            urlParameters = applicationContext.getString(R.string.kMNEpisodesURI) + "/" + parameters.get("episode_id");
            return applicationContext.getString(R.string.kMNSourcesFormattedURI, urlParameters);
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbums || wsType == DataAccessLayer.WS_TYPE.WsTypeAlbum ||
                 wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumTracks || wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumSources) {

            // All four album types start from the album URI; WsTypeAlbums skips the block below
            // and falls through to the end, where it gets the album field list and thumbnail
            // profile.
            urlForRequest = applicationContext.getString(R.string.kMNAlbumURI);
            String album_id;
            Map<String, String> newParameters = null;

            if ( (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbum) ||
                 (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumTracks) ||
                 (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumSources) ) {

                // These types need a non-null map; the id is removed only from the copy, so the
                // caller's map keeps it.
                album_id = parameters.get("album_id");
                newParameters = new HashMap<>(parameters);
                newParameters.remove("album_id");

                if (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumTracks) {
                    urlForRequest += "/" + album_id + "/tracks";
                }
                else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumSources) {
                    urlForRequest += "/" + album_id + "/sources";
                }
                else {
                    // For a single album the profile query comes straight after "?"; with extra
                    // parameters, such as {album_id: 7, x: 1}, the next block adds "?x=1&" and the
                    // profile again, giving /7?<profile>?x=1&<profile>.
                    urlForRequest += "/" + album_id + "?" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
                }

                // Tracks and sources get a query only when entries besides album_id remain; with
                // album_id alone they return the bare path.
                if (newParameters != null && newParameters.size() > 0) {
                    urlForRequest += "?" + urlEncodedString(newParameters);

                    urlForRequest += "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
                }
                return urlForRequest;
            }
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeArtists || wsType == DataAccessLayer.WS_TYPE.WsTypeArtist || wsType == DataAccessLayer.WS_TYPE.WsTypeArtistAlbums) {

            // WsTypeArtists falls through to the end, where only the thumbnail profile is
            // appended.
            urlForRequest = applicationContext.getString(R.string.kMNArtistURI);
            String artist_id;
            Map<String, String> newParameters = null;

            if (wsType == DataAccessLayer.WS_TYPE.WsTypeArtist) {
                artist_id = parameters.get("artist_id");

                newParameters = new HashMap<>(parameters);
                newParameters.remove("artist_id");
                urlForRequest += "/" + artist_id;
                // A single artist always gets the profile: after "&" when other parameters were
                // encoded, otherwise straight after "?".
                if (newParameters != null && newParameters.size() > 0) {
                    urlForRequest += "?" + urlEncodedString(newParameters);
                    urlForRequest += "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
                } else {
                    urlForRequest += "?" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
                }
                return urlForRequest;
            }
            else if ( wsType == DataAccessLayer.WS_TYPE.WsTypeArtistAlbums) {
                // Artist albums get no profile, only the remaining encoded parameters.
                artist_id = parameters.get("artist_id");

                newParameters = new HashMap<>(parameters);
                newParameters.remove("artist_id");
                urlForRequest += "/" + artist_id + "/albums";
                if (newParameters != null && newParameters.size() > 0) {
                    urlForRequest += "?" + urlEncodedString(newParameters);
                }
                return urlForRequest;
            }
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypePlaylists || wsType == DataAccessLayer.WS_TYPE.WsTypePlaylist || wsType == DataAccessLayer.WS_TYPE.WsTypePlaylistSources) {

            String parent_id;
            // WsTypePlaylists falls through to the end, where a fixed type=track and the profile
            // are appended.
            urlForRequest = applicationContext.getString(R.string.kMNPlaylistURI);
            Map<String, String> newParameters = null;

            // Both single-playlist types take parent_id into the path, with "/sources" or
            // "/items", and add the profile only when other parameters remain.
            if (wsType == DataAccessLayer.WS_TYPE.WsTypePlaylistSources) {
                parent_id = parameters.get("parent_id");

                newParameters = new HashMap<>(parameters);
                newParameters.remove("parent_id");
                urlForRequest += "/" + parent_id + "/sources";

                if (newParameters != null && newParameters.size() > 0) {
                    urlForRequest += "?" + urlEncodedString(newParameters);

                    urlParameters = "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
                    urlForRequest += urlParameters;
                }
                return urlForRequest;
            }
            else if (wsType == DataAccessLayer.WS_TYPE.WsTypePlaylist) {
                parent_id = parameters.get("parent_id");

                newParameters = new HashMap<>(parameters);
                newParameters.remove("parent_id");
                urlForRequest += "/" + parent_id + "/items";

                if (newParameters != null && newParameters.size() > 0) {
                    urlForRequest += "?" + urlEncodedString(newParameters);

                    urlParameters = "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
                    urlForRequest += urlParameters;
                }
                return urlForRequest;
            }
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeTracks || wsType == DataAccessLayer.WS_TYPE.WsTypeTrack) {

            // WsTypeTracks falls through to the shared handling; a single track returns the track
            // path at once and ignores any other parameters.
            urlForRequest = applicationContext.getString(R.string.kMNTracksURI);

            if (wsType == DataAccessLayer.WS_TYPE.WsTypeTrack) {
                urlForRequest += "/" + parameters.get("track_id");
                return urlForRequest;
            }
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeContent || wsType == DataAccessLayer.WS_TYPE.WsTypeVideoContent) {
            String content_id = parameters.get("content_id");

            // Long.parseLong throws NumberFormatException when content_id is missing or not
            // numeric, and a null map throws before that.
            urlForRequest = getContentUrl(applicationContext, Long.parseLong(content_id));
            // Unlike the other branches this edits the caller's map in place; content_id is put
            // back once the query is built, so the map has the same entries afterwards.
            parameters.remove("content_id");

            urlParameters = urlEncodedString(parameters);
            // The "?" is added even when nothing remains; e.g. {content_id: "42", page: "2"} gives
            // <contents URI>42?page=2.
            urlForRequest += "?" + urlParameters;

            parameters.put("content_id", content_id);
            return urlForRequest;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypePlayback) {
            // Playback uses only content_id; other parameters are ignored.
            urlForRequest = getContentUrl(applicationContext, Long.parseLong(parameters.get("content_id")));
            return urlForRequest + "/playback";
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeTVShow || wsType == DataAccessLayer.WS_TYPE.WsTypeTVShowSeason) {

            String tvshow_id;

            // Needs a non-null map; a season request appends the value of the "seasons" key to the
            // path and drops all other parameters, while a show request encodes everything except
            // tvshow_id.
            tvshow_id = parameters.get("tvshow_id");

            Map<String, String> newParameters = new HashMap<>(parameters);
            newParameters.remove("tvshow_id");
            urlForRequest = applicationContext.getString(R.string.kMNTVShowsURI) + "/" + tvshow_id;

            if (wsType == DataAccessLayer.WS_TYPE.WsTypeTVShowSeason) {
                urlForRequest += "/seasons/" + parameters.get("seasons");
            } else if (newParameters != null && newParameters.size() > 0) {
                urlForRequest += "?" + urlEncodedString(newParameters);
            }
            return urlForRequest;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeMovie) {
            // A single movie ignores all parameters except movie_id and always requests the field
            // list from the movie profile resource.
            urlForRequest = applicationContext.getString(R.string.kMNMoviesURI) + "/" + parameters.get("movie_id");

            urlParameters = "?fields=[" + applicationContext.getString(R.string.kMNProfileMoviesVideo) + "]";
            urlForRequest += urlParameters;
            return urlForRequest;
        }

        // Shared query for the branches that fell through; the suffixes below start with "&" so
        // that they join the query begun here.
        if (parameters != null && parameters.size() > 0) {
            urlParameters = "?" + urlEncodedString(parameters);
            urlForRequest += urlParameters;
        }

        // Movies and TV shows fill the profile's second placeholder with the full profile, while
        // albums, artists, playlists and tracks pass the gallery profile twice.
        if (wsType == DataAccessLayer.WS_TYPE.WsTypeMovies) {
            urlParameters = "&fields=[" + applicationContext.getString(R.string.kMNProfileTVAndMovieSet) + "]";
            urlForRequest += urlParameters;
            urlParameters = "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileFull());
            urlForRequest += urlParameters;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeTVShows) {
            urlParameters = "&fields=[" + applicationContext.getString(R.string.kMNProfileTVSets) + "]";
            urlForRequest += urlParameters;
            urlParameters = "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileFull());
            urlForRequest += urlParameters;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeUserMe) {
            // UserMe is the only suffix that opens with "?", asking for the user fields named in
            // the resource to be expanded.
            urlParameters = "?expand=[" + applicationContext.getString(R.string.kMNUserFields) + "]";
            urlForRequest += urlParameters;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbums) {
            urlParameters = "&fields=[" + applicationContext.getString(R.string.kMNProfileAlbumSet) + "]";
            urlForRequest += urlParameters;
            urlParameters = "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
            urlForRequest += urlParameters;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeArtists) {
            urlParameters = "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
            urlForRequest += urlParameters;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypePlaylists) {
            // The playlists list always adds type=track ahead of the profile parameters.
            urlParameters = "&type=track&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
            urlForRequest += urlParameters;
        }
        else if (wsType == DataAccessLayer.WS_TYPE.WsTypeTracks) {
            urlParameters = "&" + applicationContext.getString(R.string.kMNProfileThumbnailGalleryArtistAlbumTrack, ContentUtils.getProfileGallery(parameters), ContentUtils.getProfileGallery(parameters));
            urlForRequest += urlParameters;
        }
        return urlForRequest;
    }

    /**
     * Defines the login URL
     *
     * @param applicationContext to fetch application context.
     * @return Login URL string.
     */
    public static String getLoginUrl(Context applicationContext) {

        // Also used by the WsTypeLogin branch of getUrlForRequestType.
        return applicationContext.getString(R.string.kMNLoginURI);
    }

    /**
     * Defines the signup URL
     *
     * @param applicationContext to fetch application context.
     * @return Signup URL string
     */
    public static String getSignup(Context applicationContext) {

        // Takes no parameters; returns the signup resource string as it stands.
        return applicationContext.getString(R.string.kMNSignupURI);
    }

    /**
     * Defines the forgot password url
     *
     * @param applicationContext to fetch application context.
     * @return Forgot password URL string
     */
    public static String getForgotPassword(Context applicationContext) {

        // Takes no parameters; returns the forgot-password resource string as it stands.
        return applicationContext.getString(R.string.kMNForgotPasswordURI);
    }

    /**
     * Defines lib root URL (initialised for alphabetical)
     *
     * @param applicationContext to fetch application context.
     * @return URL for initial lib pull
     */
    public static String getLibUrl(Context applicationContext) {

        // Alphabetical default: offset 0, page 1, limit 30, ordered by "title" ascending, the same
        // URL the library branch uses when no parameters are given.
        return getLibUrl(applicationContext, 0, 1, 30, "title", "asc");
    }

    /**
     * Defines lib root URL (written so this can be used either alphabetically or recents)
     *
     * @param applicationContext to fetch application context.
     * @param offset narrow this to a specific element, rather than from the beginning
     * @param page page of results to pull for
     * @param limit items to be listed per page
     * @return URL for lib pull
     */
    public static String getLibUrl(Context applicationContext, long offset, int page, int limit) {

        // Defaulting to date added
        return getLibUrl(applicationContext, offset, page, limit, "created_at", "order_created_at_desc");
    }

    /**
     * Defines lib root URL (written so this can be used either alphabetically or recents)
     *
     * @param applicationContext to fetch application context.
     * @param offset narrow this to a specific element, rather than from the beginning
     * @param page page of results to pull for
     * @param limit items to be listed per page
     * @param order string must indicate order to pull - if null, alphabetical
     * @param value string must indicate value to order by - if null, ASC
     * @return URL for lib pull
     */
    public static String getLibUrl(Context applicationContext, long offset, int page, int limit, String order, String value) {

        // Null order or value fall back to "title" and "asc"; neither is URL-encoded, so they must
        // already be valid in a query.
        String orderBy = order != null ? order : "title";
        String valueFor = value != null ? value : "asc";
        // Trace: offset 0, page 1, limit 30 with the defaults gives URI?<offset key>=0&<page
        // key>=1&<limit key>=30&<order key>=title&<value key>=asc.
        String url = applicationContext.getString(R.string.kMNLibPlaylistURI) + "?" + applicationContext.getString(R.string.kMNLibOffsetKey) + "=" + String.valueOf(offset);

        url += "&" + applicationContext.getString(R.string.kMNLibPageKey) + "=" + String.valueOf(page);
        url += "&" + applicationContext.getString(R.string.kMNLibLimitKey) + "=" + String.valueOf(limit);
        url += "&" + applicationContext.getString(R.string.kMNLibOrderKey) + "=" + orderBy;
        url += "&" + applicationContext.getString(R.string.kMNLibValueKey) + "=" + valueFor;

        return url;
    }

    /**
     * Defines the content endpoint URL
     *
     * @param applicationContext to fetch application context.
     * @param content_id the ID of the content we're looking at
     * @return URL of content
     */
    public static String getContentUrl(Context applicationContext, long content_id) {

        // The id is appended directly after the resource string with no separator added here.
        return applicationContext.getString(R.string.kMNContentsURI) + content_id;
    }

    /**
     * Gets the URL to query for collections
     *
     * @param applicationContext to fetch application context.
     * @return URL of collections
     */
    public static String getCollectionUrl(Context applicationContext) {

        return applicationContext.getString(R.string.kMNCollectionsURI);
    }

    // private

    /**
     * Generates a URL encoded string from the passed parameters, joined with '&'.
     * Entries with a null value are skipped.
     *
     * @param parameters (Map<String, String>)
     * @return url encoded string (String)
     */
    private static String urlEncodedString(Map<String, String> parameters) {

        // Pairs build up here; the first pair has no leading "&".
        String result = new String();
        String key;
        Object value;

        // Pairs follow the map's iteration order, which for the HashMap copies made above is not
        // fixed.
        for (Map.Entry<String, String> current : parameters.entrySet()) {

            key = current.getKey();
            value = current.getValue();

            String encodedValue = null;

            // Entries with null values are dropped, key and all; only values are encoded, and keys
            // are written as given.
            if (value != null) {
                try {
                    // Form encoding turns spaces into "+" and escapes reserved characters such as
                    // "&" and "=".
                    encodedValue = URLEncoder.encode(value.toString(), "UTF-8");

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Falls back to the raw value if encoding failed; UTF-8 is a charset every Java
                // platform must support.
                if (encodedValue == null) {
                    encodedValue = (String) value;
                }

                // Example: {a: "x y", b: null} gives "a=x+y".
                result = result.length() > 0 ? result + "&" + key + "=" + encodedValue : key + "=" + encodedValue;
            }
        }

        return result;
    }
}
