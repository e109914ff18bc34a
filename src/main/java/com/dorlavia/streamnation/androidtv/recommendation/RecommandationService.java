/*
 * Posts Android TV recommendation cards for movies and TV shows when the user has an auth token.
 * Each pass asks the web service for a few in-progress and recently added unwatched titles, first
 * movies (resume list, then recent list) and then shows in the same way. A single
 * RecommendationBuilder is reused for every card, and each card's notification id comes from its
 * slot number, so a later run reposts into the same slots and replaces earlier cards. Network
 * requests and Glide image loads block, which works here because onHandleIntent runs on the
 * IntentService worker thread. getJsonFromUrl is public and static and also serves the music
 * search provider.
 */
package com.dorlavia.streamnation.androidtv.recommendation;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dorlavia.CoreNationApp;
import com.dorlavia.URLManager;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.utils.Blur;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.bumptech.glide.Glide;

/**
 * Background service that periodically notifies the system about new recommendations using
 * Notifications.
 */
public class RecommandationService extends IntentService {
    /**
     * Pixel size that each poster is loaded at through Glide; public so other classes can use the
     * same card size.
     */
    public static final int CARD_WIDTH = 313;
    public static final int CARD_HEIGHT = 176;

    private static final String TAG = "RecommandationService";
    /**
     * Movie and show totals are each capped at 4 per run, of which at most 2 come from the resume
     * lists, so one run posts at most 8 cards.
     */
    private static final int MAX_RECOMMENDATIONS_MOVIE = 4;
    private static final int MAX_RECOMMENDATIONS_EPISODE = 4;

    private static final int MAX_RECOMMENDATIONS_MOVIE_RESUME = 2;
    private static final int MAX_RECOMMENDATIONS_EPISODE_RESUME = 2;


    /**
     * Looked up on the first intent and kept for later intents handled by the same service
     * instance.
     */
    private NotificationManager mNotificationManager;

    public RecommandationService() {
        super("RecommandationService");
    }

    @Override
    protected void onHandleIntent(Intent recommendationServiceStartIntent) {
        // Without an auth token the service does nothing, so no requests are made and existing
        // cards stay as they are.
        if(UserSession.sharedInstance().getAuthToken() != null) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) getApplicationContext()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
            }



            RecommendationBuilder builder = new RecommendationBuilder()
                    .setContext(getApplicationContext())
                    .setSmallIcon(R.drawable.app_icon_noti);

            // Movies
            ArrayList<Movie> movies = getResumeMovies();
            // count is the running movie slot; it also offsets the show slots so show cards follow
            // the movie cards.
            int count = 0;
            ArrayList<Movie> moviesRecent = getRecentMovies();
            // These arrays record ids already posted so the recent lists don't repeat a title
            // taken from the resume lists.
            long[] idMovies = new long[MAX_RECOMMENDATIONS_EPISODE];
            long[] ids = new long[MAX_RECOMMENDATIONS_EPISODE];
            if (movies != null){
                for (Movie movie : movies) {
                    if(movie != null) {
                        if (count < MAX_RECOMMENDATIONS_MOVIE_RESUME) {
                            // Because of the short-circuit, buildNotif runs only for ids not yet
                            // posted; a card that fails returns false and doesn't use up a slot,
                            // so the next movie reuses the same count.
                            if(!contains(idMovies, movie.getMovieId()) && buildNotif(builder, movie,count,getString(R.string.Continue_watching))) {
                                idMovies[count] = movie.getMovieId();
                                count++;
                            }
                        } else {
                            // Stops at the resume cap so the remaining slots are left for recent
                            // movies.
                            break;
                        }
                    }
                }
            }

            // Recent movies fill the slots left after resumed movies, up to 4 in total: with 1
            // resumed movie posted, up to 3 recent ones follow.
            if (count < MAX_RECOMMENDATIONS_EPISODE){
                if (moviesRecent != null) {
                    for (Movie movie : moviesRecent) {
                        if(movie != null) {
                            if (count < MAX_RECOMMENDATIONS_EPISODE) {
                                if(!contains(idMovies, movie.getMovieId()) && buildNotif(builder, movie, count, getString(2131296567))){
                                    idMovies[count] = movie.getMovieId();
                                    count++;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }

            // Show cards use slot count + countShow; with 3 movie cards posted, the first show
            // takes slot 3 and notification id 4.
            int countShow = 0;
            ArrayList<TVShow> tvShows = getResumeShows();
            ArrayList<TVShow> showsRecent = getRecentShows();
            if (tvShows != null){
                for (TVShow tvShow : tvShows) {
                    if(tvShow != null) {
                        if (countShow < MAX_RECOMMENDATIONS_EPISODE_RESUME) {
                            if (!contains(ids, tvShow.getShowId()) && buildNotif(builder, tvShow, count + countShow, getString(2131296573))) {
                                ids[countShow] = tvShow.getShowId();
                                countShow++;
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            // Recent shows fill the show slots left after the resume list, again up to 4 show
            // cards in total.
            if (countShow < MAX_RECOMMENDATIONS_EPISODE){
                if (showsRecent != null) {
                    for (TVShow tvShow : showsRecent) {
                        if(tvShow != null) {
                            if (countShow < MAX_RECOMMENDATIONS_EPISODE) {
                                if (!contains(ids, tvShow.getShowId()) && buildNotif(builder, tvShow, count + countShow, getString(2131296567))) {
                                    ids[countShow] = tvShow.getShowId();
                                    countShow++;
                                }
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * A plain linear scan that stops at the first equal element.
     */
    private static boolean contains(final long[] array, final long key) {
        boolean result = false;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == key) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Builds and posts one movie card. The builder is shared across calls, so each field set here
     * overwrites the previous card's value. A failed backdrop load falls back to the poster; any
     * other Exception or an OutOfMemoryError returns false.
     */
    private boolean buildNotif(RecommendationBuilder builder, Movie movie, int count, String desc){
        // The card id is the slot count, while the notification id posted below is count + 1, so
        // slot 0 shows as notification 1.
        builder.setBackground(movie.getCover())
                .setId(count)
                .setTitle(movie.getName())
                .setBgResColor(2131689500)
                .setDescription(desc)
                .setIntent(buildPendingIntent(movie));
        try {
            // get() blocks until Glide has decoded the bitmap or failed, which is only allowed off
            // the main thread.
            Bitmap posterArt = Glide.with(getApplicationContext())
                    .load(movie.getCover())
                    .asBitmap()
                    .into(CARD_WIDTH, CARD_HEIGHT)
                    .get();
            Bitmap backdropArt = null;
            // The backdrop load is wrapped separately so its failure leaves backdropArt null and
            // keeps the poster path going.
            try {
                backdropArt = Glide.with(getApplicationContext())
                        .load(movie.getBackdrop())
                        .asBitmap()
                        .into(605, 1080)
                        .get();
            } catch (Exception backdropError) {
                backdropError.printStackTrace();
            }
            // If backdrop does not exist, use poster
            if (backdropArt == null){
                // The blurred poster stands in as the background image when no backdrop could be
                // loaded.
                Bitmap bmBlur = Blur.blur(getApplicationContext(), posterArt, 4);
                builder.setBackgroudBitmap(bmBlur);
            }else{
                builder.setBackgroudBitmap(backdropArt);
            }
            builder.setBitmap(posterArt);
            Notification notification = builder.build();
            // Posting with an id already in use replaces that notification, which is how a new run
            // refreshes each slot.
            mNotificationManager.notify(count+1, notification);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same as the movie version, plus priority = 4 - count, so earlier slots rank higher: count 0
     * gives 4, count 5 gives -1. Any Exception or an OutOfMemoryError returns false.
     */
    private boolean buildNotif(RecommendationBuilder builder, TVShow tvShow, int count, String desc){
        builder.setBackground(tvShow.getCover())
                .setId(count)
                .setPriority(MAX_RECOMMENDATIONS_EPISODE - count)
                .setTitle(TVShow.getTVShowName(tvShow))
                .setBgResColor(2131689503)
                .setDescription(desc)
                .setIntent(buildPendingIntent(tvShow));
        try {
            // Blocks like the movie version; a poster failure here goes to the outer catch and
            // returns false.
            Bitmap posterArt = Glide.with(getApplicationContext())
                    .load(tvShow.getCover())
                    .asBitmap()
                    .into(CARD_WIDTH, CARD_HEIGHT)
                    .get();
            Bitmap backdropArt = null;
            try {
                backdropArt = Glide.with(getApplicationContext())
                        .load(tvShow.getBackdrop())
                        .asBitmap()
                        .into(605, 1080)
                        .get();
            } catch (Exception backdropError) {
                backdropError.printStackTrace();
            }
            // If backdrop does not exist, use poster
            if (backdropArt == null){
                // As with movies, the poster is blurred and used as background when the backdrop
                // load failed.
                Bitmap bmBlur = Blur.blur(getApplicationContext(), posterArt, 4);
                builder.setBackgroudBitmap(bmBlur);
            }else{
                builder.setBackgroudBitmap(backdropArt);
            }
            builder.setBitmap(posterArt);
            Notification notification = builder.build();
            // Show slots continue after movie slots, so their notification ids don't collide with
            // movie cards from the same run.
            mNotificationManager.notify(count+1, notification);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } catch (OutOfMemoryError e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Requests the first page of at most 2 unwatched movies that are currently playing, newest
     * content first; if the request failed, json.toString() throws NullPointerException, which the
     * catch turns into a null return.
     */
    private ArrayList<Movie> getResumeMovies(){
        // Setup Params
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params = new HashMap<String, String>();

        /** General Params **/
        params.put("order", "desc");
        params.put("sort_by", "new_content");
        params.put("currently_playing_first", "true");
        params.put("currently_playing", "true");

        /** Paging Params **/

        // Start at first page
        String sPageNum = "1";
        params.put("page", sPageNum);
        params.put("per_page", String.valueOf(MAX_RECOMMENDATIONS_MOVIE_RESUME));

        // Filter watched movies
        params.put("watched", "false");

        String url = URLManager.getUrlForRequestType(getApplicationContext(), DataAccessLayer.WS_TYPE.WsTypeMovies, params);
        JSONObject json = getJsonFromUrl(url, getApplicationContext());


        // Parse response
        try {
            // Any parsing error also ends in the catch, so callers see null for every failure and
            // must check it.
            Movies movies = mapper.readValue(json.toString(), Movies.class);

            if(movies != null) {

                return movies.getMovies();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Same request as the resume version but without the currently_playing filter, with
     * currently_playing_first set to "false" and 4 per page.
     */
    private ArrayList<Movie> getRecentMovies(){
        // Setup Params
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params = new HashMap<String, String>();

        /** General Params **/
        params.put("order", "desc");
        params.put("sort_by", "new_content");
        params.put("currently_playing_first", "false");

        /** Paging Params **/

        // Start at first page
        String sPageNum = "1";
        params.put("page", sPageNum);
        params.put("per_page", String.valueOf(MAX_RECOMMENDATIONS_MOVIE));

        // Filter watched movies
        params.put("watched", "false");

        String url = URLManager.getUrlForRequestType(getApplicationContext(), DataAccessLayer.WS_TYPE.WsTypeMovies, params);
        JSONObject json = getJsonFromUrl(url, getApplicationContext());


        // Parse response
        try {
            Movies movies = mapper.readValue(json.toString(), Movies.class);

            if(movies != null) {
                return movies.getMovies();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Show counterpart of getResumeMovies: first page of at most 2 unwatched, currently playing
     * shows, with a null return on any failure.
     */
    private ArrayList<TVShow> getResumeShows(){
        // Setup Params
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params = new HashMap<String, String>();

        /** General Params **/
        params.put("order", "desc");
        params.put("sort_by", "new_content");
        params.put("currently_playing_first", "true");
        params.put("currently_playing", "true");

        /** Paging Params **/

        // Start at first page
        String sPageNum = "1";
        params.put("page", sPageNum);
        params.put("per_page", String.valueOf(MAX_RECOMMENDATIONS_EPISODE_RESUME));

        // Filter watched shows
        params.put("watched", "false");

        String url = URLManager.getUrlForRequestType(getApplicationContext(), DataAccessLayer.WS_TYPE.WsTypeTVShows, params);
        JSONObject json = getJsonFromUrl(url, getApplicationContext());


        // Parse response
        try {
            TVShows tvShows = mapper.readValue(json.toString(), TVShows.class);

            if(tvShows != null) {
                return tvShows.getTVShows();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Show counterpart of getRecentMovies: first page of at most 4 unwatched shows, with a null
     * return on any failure.
     */
    private ArrayList<TVShow> getRecentShows(){
        // Setup Params
        ObjectMapper mapper = new ObjectMapper();
        Map<String, String> params = new HashMap<String, String>();

        /** General Params **/
        params.put("order", "desc");
        params.put("sort_by", "new_content");
        params.put("currently_playing_first", "false");

        /** Paging Params **/

        // Start at first page
        String sPageNum = "1";
        params.put("page", sPageNum);
        params.put("per_page", String.valueOf(MAX_RECOMMENDATIONS_EPISODE));

        // Filter watched shows
        params.put("watched", "false");

        String url = URLManager.getUrlForRequestType(getApplicationContext(), DataAccessLayer.WS_TYPE.WsTypeTVShows, params);
        JSONObject json = getJsonFromUrl(url, getApplicationContext());


        // Parse response
        try {
            TVShows tvShows = mapper.readValue(json.toString(), TVShows.class);

            if(tvShows != null) {
                return tvShows.getTVShows();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    private PendingIntent buildPendingIntent(Movie movie) {
        Intent detailsIntent = TVContentActivity.getIntent(getApplicationContext(), movie.getMovieId(), CoreNationApp.HomeItemType.Movies);
        // The back stack puts TVContentActivity's manifest parent, TVMainActivity, under the details screen, so Back leads there.
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(TVContentActivity.class);
        taskStackBuilder.addNextIntent(detailsIntent);
        // Unique action so each recommendation keeps its own PendingIntent
        detailsIntent.setAction(String.valueOf(movie.getMovieId()));
        // PendingIntents are told apart by intent action, not by extras, so request code 0 can be
        // shared; FLAG_UPDATE_CURRENT refreshes the extras when the same movie is posted again.
        PendingIntent intent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return intent;
    }

    private PendingIntent buildPendingIntent(TVShow show) {
        Intent detailsIntent;
        // Season 0 with episode 0 opens the show's details page; any other pair opens that
        // specific episode.
        if(show.getSeasonNumber() == 0 && show.getEpisodeNumber() == 0){
            detailsIntent = TVContentActivity.getIntent(getApplicationContext(), show.getShowId(), CoreNationApp.HomeItemType.TvShows);
        }else{
            detailsIntent = TVContentActivity.getIntentShowEpisode(getApplicationContext(), show.getShowId(), show.getSeasonNumber(), show.getEpisodeNumber());
        }
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(TVContentActivity.class);
        taskStackBuilder.addNextIntent(detailsIntent);
        // The action joins the three numbers. For example, show 100, season 2, episode 3
        // gives "show:100:2:3".
        detailsIntent.setAction("show:" + show.getShowId() + ":" + show.getSeasonNumber() + ":" + show.getEpisodeNumber());
        PendingIntent intent = taskStackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        return intent;
    }

    /**
     * Sends an authenticated GET with the session's OAuth bearer token, the API version and app
     * and device headers, with 8-second connect and read timeouts, on the caller's thread. Only
     * 200 and 201 bodies are parsed. Any other status, an I/O or timeout error or JSON that isn't
     * an object returns null.
     */
    public static JSONObject getJsonFromUrl(String sUrl, Context context){

        HttpURLConnection conn = null;
        try{

            URL url = new URL (sUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Authorization", "Bearer " + UserSession.sharedInstance().getOAuthToken());
            conn.setRequestProperty("X-API-Version", context.getString(R.string.api_version));
            conn.setRequestProperty("User-agent",CoreNationApp.getInstance().getUserAgent());
            conn.setRequestProperty("X-Milestone-Device-Id",CoreNationApp.getInstance().getAndroidId());
            conn.setRequestProperty("X-Milestone-Application", CoreNationApp.getInstance().getMilestoneApp());
            conn.setUseCaches(false);
            conn.setAllowUserInteraction(false);
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.connect();
            int status = conn.getResponseCode();

            switch (status) {
                case 200:
                case 201:
                    // Reads the whole body line by line in the platform default charset, adding a
                    // newline after each line.
                    BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    br.close();

                    // Create JSON Object
                    JSONObject json = new JSONObject(sb.toString());
                    return json;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            // Disconnect runs on every path, including the successful return, and any error from
            // it is ignored.
            if (conn != null)
            {
                try{
                    conn.disconnect();
                }catch(Exception ex){}
            }
        }
        return null;
    }


}
