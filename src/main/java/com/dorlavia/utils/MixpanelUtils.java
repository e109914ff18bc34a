/*
 * Keeps one shared wrapper around a Mixpanel client, together with the string constants used as
 * event names, property keys and property values. Callers get the wrapper from getInstance, call
 * initMixPanel once with a Context to create the client, and then send events through tagEvent,
 * attach common properties with registerSuperProperties and push queued data with flushMixPanel.
 * Until initMixPanel has run, those three methods do nothing, so anything tracked earlier is
 * dropped rather than queued. getSectionForHomeType is a static helper that turns a home item type
 * into one of the section labels defined here.
 */
package com.dorlavia.utils;

import android.content.Context;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.R;

import org.json.JSONObject;
import com.mixpanel.android.mpmetrics.MixpanelAPI;


public class MixpanelUtils {

    /**
     * Client created by initMixPanel. It stays null until then, and every instance method checks
     * it, so calls made before initialization are silently ignored.
     */
    private MixpanelAPI mMixpanelAPI;

    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static MixpanelUtils sMixpanelUtils;

    /**
     * Return your singleton instance
     */
    public static MixpanelUtils getInstance() {
        // Created lazily: the first call builds the object and later calls return that same
        // object, so the client set by initMixPanel is seen by every caller.
        if (sMixpanelUtils == null) {
            sMixpanelUtils = new MixpanelUtils();
        }
        return sMixpanelUtils;
    }


    public static final String DISTINCT_ID = "distinct_id";

    // MARK: - Event Key
    public static final String ACCOUNT_TYPE = "Account Type";
    /**
     * Event names and property keys share this block. The text is sent to Mixpanel as is, so
     * changing a value means events under the old text and the new text are counted separately.
     */
    public static final String ALBUMS_AVAILABLE_OFFLINE = "Albums Available Offline";
    public static final String NETWORK = "Network";
    public static final String CONNECTIVITY_OFFLINE = "Offline";
    public static final String CONNECTIVITY_WIFI = "Wifi";
    public static final String CONNECTIVITY_MOBILE_NETWORKS = "Mobile Networks";
    public static final String START_SESSION = "Start Session";
    public static final String FIRST_SESSION = "First Session";
    public static final String WELCOME_CLICK = "Welcome Click";
    public static final String SIGNUP_FORM_VIEW = "Signup Form View";
    public static final String LOGIN_FORM_VIEW = "Login Form View";
    public static final String START_USING_CLICK = "Start Using Click";
    public static final String UNRECOGNIZED = "Unrecognized";
    public static final String MOVIES_AVAILABLE_OFFLINE = "Movies Available Offline";
    public static final String CATEGORY_CLICK = "Category click";
    public static final String SHOWS_AVAILABLE_OFFLINE = "Shows Available Offline";
    public static final String CHANGE_VIDEO_QUALITY = "Change Video Quality";
    public static final String PLAY_MUSIC = "Play Music";
    public static final String ORIGIN = "Origin";
    public static final String APPLICATION_TERMINATED = "Application Terminated";
    public static final String NOW_PLAYING = "Now Playing";
    public static final String PLAYLISTS_AVAILABLE_OFFLINE = "Playlists Available Offline";
    public static final String MANAGE_CONTENT_SUCCESS = "Manage Content Success";
    public static final String HOME_CLICK = "Home click";
    public static final String CATEGORY_SEARCH = "Search";
    public static final String DOWNLOAD = "Download";
    public static final String SEARCH_REQUEST = "Search Request";
    public static final String AUTOCOMPLETE_CLICK = "Auto-complete Click";
    /**
     * Several values repeat other constants: AUTOCOMPLETE_MOVIE and MOVIE are both "Movie", and
     * AUTOCOMPLETE_CAST and CAST are both "Cast". The sent text alone does not tell which constant
     * produced it.
     */
    public static final String AUTOCOMPLETE_ALBUMS = "Albums";
    public static final String AUTOCOMPLETE_ARTISTS = "Artists";
    public static final String AUTOCOMPLETE_CAST = "Cast";
    public static final String AUTOCOMPLETE_EPISODES = "Episodes";
    public static final String AUTOCOMPLETE_FRIENDS = "Friends";
    public static final String AUTOCOMPLETE_GENRE = "Genre";
    public static final String AUTOCOMPLETE_MOVIE = "Movie";
    public static final String AUTOCOMPLETE_PLAYLISTS = "Playlists";
    public static final String AUTOCOMPLETE_SERIES = "Series";
    public static final String AUTOCOMPLETE_SONGS = "Songs";
    public static final String CATEGORY_SEARCH_ALBUM = "Search / Albums";
    public static final String CATEGORY_SEARCH_ARTIST = "Search / Artists";
    public static final String CATEGORY_SEARCH_PLAYLIST = "Search / Playlists";
    public static final String CATEGORY_SEARCH_SONG = "Search / Songs";
    public static final String MUSIC_PLAYER_OPTION = "Music Player Option";
    public static final String SERVICE_PRESENTATION_PAGE = "Service Presentation Page";
    public static final String VIDEO_PLAYER_VIEW = "Video Player View";
    public static final String CONTENT_OVERLAY_VIEW = "Content Overlay View";
    public static final String PLAY_TRAILER = "Play Trailer";
    public static final String LOGIN_SUCCESS = "Login Success";
    public static final String SIGNUP_SUCCESS = "Signup Success";

    public static final String SUPER_ORIGIN = "Super-Origin";

    // MARK: - General Value
    public static final String UNWATCHED = "Unwatched";
    public static final String WATCHED = "Watched";
    public static final String EXPAND = "Expand";
    public static final String REDUCE = "Reduce";
    public static final String EXPAND_REDUCE = "Expand / Reduce";
    public static final String PREVIOUS = "Previous";
    public static final String NEXT = "Next";
    public static final String NEXT_PREVIOUS = "Next / Previous";
    public static final String NEXT_EPISODE = "Next Episode";
    public static final String QUALITY = "Quality";
    public static final String RESOLUTION = "Resolution";
    public static final String MEDIUM = "Medium";
    public static final String AUTO = "Auto";
    public static final String APP = "App";
    public static final String MOVIE = "Movie";
    public static final String SHOW = "Show";
    public static final String TVSHOW = "TV Show";
    public static final String EPISODE = "Episode";
    public static final String MUSIC = "Music";
    public static final String SONG = "Song";
    public static final String ALBUM = "Album";
    public static final String ALBUM_FROM_MOSAIC = "Album from mosaic";
    public static final String ALBUM_SHUFFLE = "Album Shuffle";
    public static final String ARTIST = "Artist";
    public static final String PLAYLIST = "Playlist";
    public static final String PLAYLIST_FROM_MOSAIC = "Playlist from mosaic";
    public static final String PLAYLIST_SHUFFLE = "Playlist Shuffle";
    public static final String HOME_SECTION_MOVIES = "Movies";
    public static final String HOME_SECTION_TVSHOWS = "TV Shows";
    public static final String HOME_SECTION_PHOTOS = "Photos";
    /**
     * HOME_SECTION_MUSIC repeats the value of MUSIC, and HOME_SECTION_SETTINGS repeats
     * ORIGIN_SETTINGS. Editing one of a pair leaves the other unchanged.
     */
    public static final String HOME_SECTION_MUSIC = "Music";
    public static final String HOME_SECTION_SETTINGS = "Settings";
    public static final String TYPE = "Type";
    public static final String TYPE_PHOTO = "Photo";
    public static final String TYPE_VIDEO = "Video";
    public static final String SHUFFLE_ON = "Shuffle On";
    public static final String SHUFFLE_OFF = "Shuffle Off";
    public static final String REPEAT_ON = "Repeat On";
    public static final String REPEAT_OFF = "Repeat Off";
    public static final String SHARED = "Shared";
    public static final String LIKE = "Like";
    public static final String FAVORITE = "Favorite";
    public static final String UNFAVORITE = "Unfavorite";
    public static final String SUPER_CATEGORY = "Super-Category";
    public static final String PAGE = "Page";
    public static final String DETAIL_PAGE = "Detail page";
    public static final String CONTENT = "Content";
    public static final String FILES = "Files";
    public static final String OPTION = "Option";
    public static final String LOGIN_FACEBOOK = "Facebook";
    /**
     * LOGIN_EMAIL and EMAIL hold the same text but change independently.
     */
    public static final String LOGIN_EMAIL = "Email";
    public static final String SECTION = "Section";
    public static final String CAST = "Cast";
    public static final String OWN = "Own";
    public static final String FROM_FRIEND = "From Friend";
    public static final String EMAIL = "Email";
    public static final String CHROMECAST = "Chromecast";
    public static final String SECTION_TAP = "Tap";
    public static final String SECTION_SWIPE = "Swipe";
    public static final String ORIGIN_SETTINGS = "Settings";
    public static final String ORIGIN_ONBOARDING = "Onboarding";
    public static final String CLIENT = "Client";
    /**
     * Client labels are plain strings, and nothing in this class picks one of them.
     */
    public static final String ANDROID_CLIENT_SMARTPHONE = "Android Smartphone";
    public static final String ANDROID_CLIENT_TABLET = "Android Tablet";
    public static final String ANDROID_CLIENT_TV = "Android TV";

    /**
     * Only the first call made while there is no client creates one, reading the token from the
     * mixpanel_token string resource. Later calls keep the existing client even when given another
     * Context. The Context must not be null, since its resources are read.
     */
    public void initMixPanel(Context context) {
        if (mMixpanelAPI == null) {
            mMixpanelAPI = MixpanelAPI.getInstance(context, context.getResources().getString(R.string.mixpanel_token));
        }
    }

    /**
     * Asks the client to send its queued events now. This has no effect before initMixPanel.
     */
    public void flushMixPanel() {
        if (mMixpanelAPI != null) {
            mMixpanelAPI.flush();
        }
    }

    /**
     * Same as tagEvent with no properties: the event is tracked with a null property object.
     */
    public void tagEvent(String event) {
        tagEvent(event, null);
    }

    /**
     * Forwards the event name and optional properties to MixpanelAPI.track. Before initMixPanel
     * the event is dropped, not stored for later.
     */
    public void tagEvent(String event, JSONObject jsonObject) {
        if (mMixpanelAPI != null) {
            mMixpanelAPI.track(event, jsonObject);
        }
    }

    /**
     * The Mixpanel client adds properties registered here to each event tracked afterwards. Before
     * initMixPanel the call has no effect.
     */
    public void registerSuperProperties(JSONObject superProperties) {
        if (mMixpanelAPI != null) {
            mMixpanelAPI.registerSuperProperties(superProperties);
        }
    }

    /**
     * Compares by identity against four types and falls back to the movies label.
     * HomeItemType.Photos gives "Photos", while Movies, any unlisted type and null all give
     * "Movies".
     */
    public static String getSectionForHomeType(HomeItemType homeItemType) {
        String section;
        if (homeItemType == HomeItemType.TvShows) {
            section = HOME_SECTION_TVSHOWS;
        } else if (homeItemType == HomeItemType.Photos) {
            section = HOME_SECTION_PHOTOS;
        } else if (homeItemType == HomeItemType.Musics) {
            section = HOME_SECTION_MUSIC;
        } else if (homeItemType == HomeItemType.Settings) {
            section = HOME_SECTION_SETTINGS;
        } else {
            section = HOME_SECTION_MOVIES;
        }
        return section;
    }
}
