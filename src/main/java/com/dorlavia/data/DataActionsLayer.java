/*
 * Pushes a user's changes to movies, TV shows, episodes and generic contents to the server as PUT
 * requests. Most methods first tag a Mixpanel event, then write the change into the local database
 * through DNDatabaseHelper, and only then queue a StreamnationStringRequest on the app's shared
 * request queue, so local state reflects the change before the server replies. Success responses
 * go to listeners from the unnamed package. The movie, TV show and episode updates pass their id
 * and requested values to their error listeners. The two dontResume methods also reset the resume
 * fields on the passed model object.
 */
package com.dorlavia.data;

import android.content.Context;

import com.android.volley.Request;
import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.URLManager;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.utils.MixpanelUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.WatchEpisodeErrorListener;
import unnamed.MovieStateErrorListener;
import unnamed.LikeTVShowErrorListener;
import unnamed.IgnoreErrorListenerA;
import unnamed.IgnoreErrorListenerB;
import unnamed.IgnoreErrorListenerC;
import unnamed.IgnoreResponseListenerA;
import unnamed.IgnoreResponseListenerB;
import unnamed.IgnoreResponseListenerC;
import unnamed.IgnoreResponseListenerD;
import unnamed.IgnoreResponseListenerE;
import unnamed.IgnoreResponseListenerF;

public class DataActionsLayer {

    /**
     * Puts a content on the server.
     * @param params
     */
    public static void putContent(Map<String, String> params, Context c) {
        // With no Context nothing happens, because both the URL and the API version header come
        // from Context resources.
        if (c != null) {
            String content_Id = params.get("content_id");
            // A missing or non-numeric content_id makes Long.parseLong throw NumberFormatException
            // before any request is built.
            long contentId = Long.parseLong(content_Id);
            String contentUrl = URLManager.getContentUrl(c, contentId);

            // The caller's whole params map, content_id included, goes to the request unchanged,
            // and StreamnationStringRequest sends it both as form parameters and as extra headers.
            StreamnationStringRequest request = new StreamnationStringRequest(Request.Method.PUT, contentUrl, params, new IgnoreResponseListenerA(), new IgnoreErrorListenerA(), c.getString(R.string.currentApi));
            // The tag joins the method name and the id, so each content gets its own tag, e.g.
            // putContent42.
            CoreNationApp.getInstance().addToRequestQueue(request, "putContent" + content_Id);
        }
    }

    /**
     * Puts a movie with the defined attributes.
     * @param params movie_id, is_liked, is_watched
     */
    public static void putMovie(Map<String, String> params, Context c) {

        String content_Id = params.get("movie_id");
        String liked = params.get("is_liked");
        String watched = params.get("is_watched");
        // Only the keys present in params are forwarded, renamed to like and watched. With neither
        // present, the PUT still goes out with an empty map.
        Map<String, String> requestParameters = new HashMap<>();
        if (liked != null) {
            requestParameters.put("like", liked);
            // MixPanel.
            try {
                JSONObject mixpanelData = new JSONObject();
                mixpanelData.put("Content", "Movie");
                // Boolean.valueOf is true only for the text true in any letter case, so an
                // is_liked of TRUE tags Favorite while 1 or yes tags Unfavorite.
                mixpanelData.put("Option", Boolean.valueOf(liked) ? "Favorite" : "Unfavorite");
                mixpanelData.put("Medium", "Detail page");
                MixpanelUtils.getInstance().tagEvent("Manage Content Success", mixpanelData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Save to DB.
            DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).likeMovie(Long.parseLong(content_Id), Boolean.valueOf(liked));
        }
        // Liked and watched are handled independently, so one call can update both in the database
        // and in a single request.
        if (watched != null) {
            // MixPanel.
            try {
                JSONObject mixpanelData = new JSONObject();
                mixpanelData.put("Content", "Movie");
                mixpanelData.put("Option", Boolean.valueOf(watched) ? "Watched" : "Unwatched");
                mixpanelData.put("Medium", "Detail page");
                MixpanelUtils.getInstance().tagEvent("Manage Content Success", mixpanelData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestParameters.put("watched", watched);
            // Save to DB.
            DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).watchedMovie(Long.parseLong(content_Id), Boolean.valueOf(watched));
        }
        // Build request.
        String putMovie = c.getString(R.string.putMovie) + "/" + content_Id;
        // The error listener gets the id and the requested liked and watched values, either of
        // which may be null.
        StreamnationStringRequest putMovieRequest = new StreamnationStringRequest(Request.Method.PUT, putMovie, requestParameters, new IgnoreResponseListenerB(),
                new MovieStateErrorListener(liked, content_Id, watched), c.getString(R.string.currentApi));
        CoreNationApp.getInstance().addToRequestQueue(putMovieRequest, "putMovie" + content_Id);
    }


    /**
     * Clears the resume position of a movie: the passed object's paused-at value goes to 0, the
     * database row is updated, then the server is told the movie is not currently playing.
     */
    public static void dontResumeMovie(Movie m, Context c) {
        // The id is turned into text for the URL and the tag, and parsed back to a long for the
        // database call.
        String content_Id = String.valueOf(m.getMovieId());
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("currently_playing", "false");
        m.setPausedAt(0);
        // Save to db
        DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).dontResumeMovie(Long.parseLong(content_Id));
        // Request.
        String putMovie = c.getString(R.string.putMovie) + "/" + content_Id;
        // Unlike putMovie, this request carries the currentJSONApi version header, and both of its
        // outcomes go to listeners from the unnamed package.
        StreamnationStringRequest putMovieRequest = new StreamnationStringRequest(Request.Method.PUT, putMovie, requestParameters, new IgnoreResponseListenerC(), new IgnoreErrorListenerB(), c.getString(R.string.currentJSONApi));
        CoreNationApp.getInstance().addToRequestQueue(putMovieRequest, "putMovie" + content_Id);
    }


    /**
     * Puts a TVShow with the defined attributes.
     * @param params tvshow_id, is_liked
     */
    public static void putTvShow(Map<String, String> params, Context c) {
        String content_Id = params.get("tvshow_id");
        // is_liked is not checked for null, so a null value is stored as false in the database and
        // appears as the text null in the URL query.
        String liked = params.get("is_liked");

        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("like", liked);

        // MixPanel.
        try {
            JSONObject mixpanelData = new JSONObject();
            mixpanelData.put("Content", "TV Show");
            mixpanelData.put("Option", Boolean.valueOf(liked) ? "Favorite" : "Unfavorite");
            mixpanelData.put("Medium", "Detail page");
            MixpanelUtils.getInstance().tagEvent("Manage Content Success", mixpanelData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Save to DB.
        DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).likeTVShow(Long.parseLong(content_Id), Boolean.valueOf(liked));

        // Build request.
        String putTvShow = c.getString(R.string.putTvShow) + "/" + content_Id + "?like=" + liked;
        // The like value travels twice, once in the URL query and once in the form parameters.
        StreamnationStringRequest putTvRequest = new StreamnationStringRequest(Request.Method.PUT, putTvShow, requestParameters, new IgnoreResponseListenerD(),
                new LikeTVShowErrorListener(content_Id, liked), c.getString(R.string.currentApi));
        CoreNationApp.getInstance().addToRequestQueue(putTvRequest, "putTvShow" + content_Id);

    }

    /**
     * Watches an episode.
     * @param params episode_id, is_watched
     */
    public static void putEpisode(Map<String, String> params, Context c) {
        String content_Id = params.get("episode_id");
        // As in putTvShow, a missing is_watched is stored in the database as false.
        String watched = params.get("is_watched");

        Map<String, String> requestParameters = new HashMap<String, String>();
        requestParameters.put("watched", watched);

        // MixPanel.
        try {
            JSONObject mixpanelData = new JSONObject();
            mixpanelData.put("Content", "TV Show");
            mixpanelData.put("Option", Boolean.valueOf(watched) ? "Watched" : "Unwatched");
            mixpanelData.put("Medium", "Detail page");
            MixpanelUtils.getInstance().tagEvent("Manage Content Success", mixpanelData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Save to DB.
        DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).watchEpisode(Long.parseLong(content_Id), Boolean.valueOf(watched));

        // Build request.
        String putEpisode = c.getString(R.string.putEpisode) + "/" + content_Id;
        // The error listener receives the episode id and the requested watched value.
        StreamnationStringRequest putMovieRequest = new StreamnationStringRequest(Request.Method.PUT, putEpisode, requestParameters, new IgnoreResponseListenerE(),
                new WatchEpisodeErrorListener(content_Id, watched), c.getString(R.string.currentApi));
        CoreNationApp.getInstance().addToRequestQueue(putMovieRequest, "putEpisode" + content_Id);
    }

    /**
     * Resets the show's resume position, season and episode to 0 in the passed object and in the
     * database, then marks it not currently playing on the server.
     */
    public static void dontResumeTVShow(TVShow tv, Context c) {
        String content_Id = String.valueOf(tv.getShowId());
        Map<String, String> requestParameters = new HashMap<>();
        requestParameters.put("currently_playing", "false");
        // The passed object is changed in place before the database write and the request are
        // made.
        tv.setPausedAt(0);
        tv.setSeasonNumber(0);
        tv.setEpisodeNumber(0);

        // Save to db
        DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).dontResumeTVShow(Long.parseLong(content_Id));

        String putShow = c.getString(R.string.putTvShow) + "/" + content_Id;
        // Like dontResumeMovie, this uses the currentJSONApi version header. Its tag spells
        // putTVShow with capitals, so it differs from the putTvShow tag used for likes.
        StreamnationStringRequest putMovieRequest = new StreamnationStringRequest(Request.Method.PUT, putShow, requestParameters, new IgnoreResponseListenerF(), new IgnoreErrorListenerC(), c.getString(R.string.currentJSONApi));
        CoreNationApp.getInstance().addToRequestQueue(putMovieRequest, "putTVShow" + content_Id);
    }
}
