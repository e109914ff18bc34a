/*
 * Sends login, account and content requests to a web service and turns the JSON replies into model
 * objects, most of which are also written to the local database. callGetWs records the request
 * type in mType, builds the URL and either queues a network request, starts a local load thread,
 * or both. A successful reply goes to DALAjaxCallBack, which hands parsing to a background thread;
 * parseData then branches on mType. A failure goes to DALAjaxCallBackError, which either reloads
 * local data or reports to the listener. Each call overwrites the shared mType, so one instance
 * should drive a single request at a time.
 */
package com.dorlavia.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.URLManager;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Artists;
import com.dorlavia.data.model.AudioContents;
import com.dorlavia.data.model.AutocompleteMovies;
import com.dorlavia.data.model.AutocompleteMusic;
import com.dorlavia.data.model.AutocompleteShows;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Collections;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Library;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.MediaContents;
import com.dorlavia.data.model.MediaMetadataMovie;
import com.dorlavia.data.model.MediaMetadataShow;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.Playback;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.TVShowSeason;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.TrackSources;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.data.model.User;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.model.VideoContents;
import com.dorlavia.utils.FBHelper;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CategoryLoadTask;
import unnamed.DataLoadThread;
import unnamed.ListLoadThread;
import unnamed.ResultHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import unnamed.JsonParseThread;

/**
 * Central entry point for web-service calls, keyed by DataAccessLayer.WS_TYPE. It also turns JSON
 * responses into model objects and writes most of them to DNDatabaseHelper. The context and
 * listener are held weakly. Every public call becomes a no-op once the context has been collected.
 */
public class DataAccessLayer {

    /**
     * URL for the current GET request, built by URLManager from the type and params, then handed
     * to StreamNationRequest.
     */
    private String mUrl;
    /**
     * Public so the nested callbacks and helper classes can reach the listener;
     * DALAjaxCallBackError calls onFail through it.
     */
    public WeakReference<DataAccessLayerListener> mListenerWeakReference;
    public WeakReference<Context> mContextWeakReference;
    /**
     * Type of the most recent request started on this instance. parseData chooses its branch by
     * this value at parse time, not by the type captured when the request was queued.
     */
    public DataAccessLayer.WS_TYPE mType;
    /**
     * Holds only the most recently queued request; each callGetWs that goes to the network
     * replaces it.
     */
    protected StreamNationRequest mRequest;
    /**
     * Set once, when the object is built. parseData stamps merged collections with it and passes
     * it to the database writes, so all data stored through one instance carries the same merge
     * time. The one exception is unrecognized tracks, which use the current time.
     */
    private long mLastMergeTimestamp;

    /**
     * Weak references do not keep the context or listener reachable, so callers must hold their
     * own strong reference to the listener, or callbacks may find it already collected.
     */
    public DataAccessLayer(Context context, DataAccessLayerListener listener) {
        this.mListenerWeakReference = new WeakReference<DataAccessLayerListener>(listener);
        this.mContextWeakReference = new WeakReference<Context>(context);
        mLastMergeTimestamp = System.currentTimeMillis();
    }

    /**
     * Builds the JSON body for a social login or signup and passes it to LoginRequestHelper. When
     * providerId is null, socialRegister stays true, so names and email are always added. When a
     * provider is given, they are added only if isRegister is true. Example: provider "facebook",
     * a token and isRegister false give only social_provider_id and facebook_token.
     */
    public void processLogin(String providerId, String fbToken, String firstName, String lastName, String email, boolean isRegister) {
        JSONObject loginParams = new JSONObject();
        // Default true covers the case with no provider, where the profile fields must still be
        // sent.
        boolean socialRegister = true;
        try {
            if (providerId != null) {
                loginParams.put("social_provider_id", providerId);
                socialRegister = isRegister;
            }
            if (fbToken != null)
                loginParams.put("facebook_token", fbToken);
            // With a provider and isRegister false, this block is skipped and the server gets only
            // the provider id and token.
            if (socialRegister) {
                if (firstName != null)
                    loginParams.put("first_name", firstName);
                if (lastName != null)
                    loginParams.put("last_name", lastName);
                // The else binds to the inner if, so a null email adds nothing. A non-null email
                // goes under "email" when registering and under "identity" when logging in.
                if (email != null)
                    if (isRegister)
                        loginParams.put("email", email);
                    else
                        loginParams.put("identity", email);
            }
        } catch (JSONException e) {
            // A put failure is only logged; the login still goes ahead with whatever fields were
            // added before it.
            Log.e("Login", e.getLocalizedMessage());
        }
        // The same isRegister value is passed as both flags here, whereas the password path below
        // passes false as the second flag.
        LoginRequestHelper.performLogin(loginParams, isRegister, isRegister, this);
    }

    /**
     * Password login or signup: the identity is sent as "email" for signup and as "identity" for
     * login, alongside "password".
     */
    public void processLogin(String identity, String password, boolean isRegister) {
        JSONObject loginParams = new JSONObject();
        try {
            if (isRegister)
                loginParams.put("email", identity);
            else
                loginParams.put("identity", identity);
            loginParams.put("password", password);
        } catch (JSONException e) {
            Log.e("Login", e.getLocalizedMessage());
        }
        // The third argument is always false on this path, unlike the social path.
        LoginRequestHelper.performLogin(loginParams, isRegister, false, this);
    }

    /**
     * Sends the address under "user_email" to the password reset request; the map is sized for its
     * single entry.
     */
    public void forgotPassword(String email) {
        Map<String, String> map = new HashMap<String, String>(1);
        map.put("user_email", email);
        LoginRequestHelper.resetPassword(map, this);
    }

    /**
     * Handles only WsTypeLogin and WsTypeSignup; any other type, or a collected context, does
     * nothing. Credentials come from params when given, otherwise from the stored session.
     */
    public void callPostWs(DataAccessLayer.WS_TYPE wsType, Map<String, String> params) {

        if (mContextWeakReference != null && mContextWeakReference.get() != null) {
            if (wsType == DataAccessLayer.WS_TYPE.WsTypeLogin || wsType == DataAccessLayer.WS_TYPE.WsTypeSignup) {
                String identity = null;
                String password = null;
                if (params != null) {
                    identity = params.get("identity");
                    password = params.get("password");
                } else {
                    // Without params, the stored email and password from UserSession are used,
                    // which lets a saved session log in again.
                    identity = UserSession.sharedInstance().getCurrentEmail(mContextWeakReference.get());
                    password = UserSession.sharedInstance().getCurrentPassword(mContextWeakReference.get());
                }
                FBHelper.FBUser user = UserSession.sharedInstance().getFacebookUser(mContextWeakReference.get());
                // A Facebook login is chosen only when there is no password and a Facebook user is
                // stored. Example: a user who signed in through Facebook has a null stored
                // password, so login is replayed with the stored token and isRegister false, even
                // for WsTypeSignup.
                if (password == null && user != null)
                    processLogin("facebook", user.token, null, null, null, false);
                else if (wsType == DataAccessLayer.WS_TYPE.WsTypeSignup)
                    processLogin(identity, password, true);
                else
                    processLogin(identity, password, false);
            }
        }
    }

    /**
     * Forwards updates for content, movie and TV show to DataActionsLayer with the live context;
     * other types are ignored.
     */
    public void callPutWs(DataAccessLayer.WS_TYPE wsType, Map<String, String> params) {
        if (mContextWeakReference != null && mContextWeakReference.get() != null) {
            if (wsType == DataAccessLayer.WS_TYPE.WsTypeContent) {
                DataActionsLayer.putContent(params, mContextWeakReference.get());
            } else if (wsType == DataAccessLayer.WS_TYPE.WsTypeMovie) {
                DataActionsLayer.putMovie(params, mContextWeakReference.get());
            } else if (wsType == DataAccessLayer.WS_TYPE.WsTypeTVShow) {
                DataActionsLayer.putTvShow(params, mContextWeakReference.get());
            }
        }
    }

    /**
     * Chooses between a local load, a network request, or both. Example: WsTypeMovies with
     * offline_only "true" skips the network and falls to the local ListLoadThread at the end.
     * Without the flag it goes to the network only. WsTypeMovie starts a local load and also a
     * network request.
     */
    public void callGetWs(DataAccessLayer.WS_TYPE type, Map<String, String> params) {
        if (mContextWeakReference != null && mContextWeakReference.get() != null) {
            mType = type;
            // mUrl is set before the branch below, even for paths that never touch the network.
            mUrl = URLManager.getUrlForRequestType(mContextWeakReference.get(), type, params);

            String offlineOnlyValue = null;
            if (params != null) {
                offlineOnlyValue = params.get("offline_only");
            }
            // Boolean.parseBoolean ignores case, so "TRUE" also counts; a missing or other value
            // means online.
            boolean offlineOnly = (offlineOnlyValue != null) && Boolean.parseBoolean(offlineOnlyValue);

            boolean callNetwork = true;
            // Only these list types can skip the network. A season request with offline_only still
            // goes online, because it is missing from this list and is also excluded from the
            // local load below.
            if (offlineOnly && (type == DataAccessLayer.WS_TYPE.WsTypeTVShows || type == DataAccessLayer.WS_TYPE.WsTypeMovies || type == DataAccessLayer.WS_TYPE.WsTypeAlbums || type == DataAccessLayer.WS_TYPE.WsTypeArtists || type == DataAccessLayer.WS_TYPE.WsTypePlaylists)) {
                callNetwork = false;
            }

            // Detail types start a local load from the database at once; unless the type is
            // categories, a network request follows as well.
            if (type == DataAccessLayer.WS_TYPE.WsTypeLibrary || type == DataAccessLayer.WS_TYPE.WsTypeTVShow || type == DataAccessLayer.WS_TYPE.WsTypeContent || type == DataAccessLayer.WS_TYPE.WsTypeMovie
                    || type == DataAccessLayer.WS_TYPE.WsTypeAlbum || type == DataAccessLayer.WS_TYPE.WsTypeArtist || type == DataAccessLayer.WS_TYPE.WsTypePlaylist || type == DataAccessLayer.WS_TYPE.WsTypeTrack
                    || (type == DataAccessLayer.WS_TYPE.WsTypeTVShowSeason && !offlineOnly)) {
                new ListLoadThread(this, new ResultHandler(this, true, params), params).start();
            }
            // Categories never use the network. This branch reads params directly, so params must
            // not be null. A request without category_type starts nothing, and no callback ever
            // fires.
            if (type == DataAccessLayer.WS_TYPE.WsTypeCategories) {
                String category_type_param = params.get("category_type");
                if (category_type_param != null) {
                    new CategoryLoadTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, category_type_param);
                }
            } else if (callNetwork) {
                // A resource string is passed to the request as its loading message.
                String message = mContextWeakReference.get().getString(R.string.deviceLoading);
                mRequest = new StreamNationRequest(mUrl, null, new DataAccessLayer.DALAjaxCallBack(this, params), new DataAccessLayer.DALAjaxCallBackError(this, type, params), message);
                // The request is tagged with the type's name, which is the tag cancelRequest uses.
                CoreNationApp.getInstance().addToRequestQueue(mRequest, mType.name());
            } else if (type == DataAccessLayer.WS_TYPE.WsTypeMovies || type == DataAccessLayer.WS_TYPE.WsTypeTVShows || type == DataAccessLayer.WS_TYPE.WsTypePlaylists || type == DataAccessLayer.WS_TYPE.WsTypeAlbums || type == DataAccessLayer.WS_TYPE.WsTypeArtists) {
                new ListLoadThread(this, new ResultHandler(this, true, params), params).start();
            }
        }
    }

    /**
     * Cancels by the type-name tag, so every pending request queued with that type is cancelled,
     * including those started by other instances.
     */
    public void cancelRequest(DataAccessLayer.WS_TYPE type) {
        CoreNationApp.getInstance().cancelPendingRequests(type.name());
    }

    /**
     * Shares its body with getFriends; DataLoadThread tells the work apart only through mType.
     * Unlike callGetWs, this method does not check the context first.
     */
    public void getFilterGenres(DataAccessLayer.WS_TYPE type) {
        mType = type;
        new DataLoadThread(this, null, new ResultHandler(this, true, null)).start();
    }

    public void getFriends(DataAccessLayer.WS_TYPE type) {
        mType = type;
        new DataLoadThread(this, null, new ResultHandler(this, true, null)).start();
    }

    /**
     * The single-item loaders set mType and pass the id, or the array of ids, to DataLoadThread.
     * The result comes back through a ResultHandler created with the same true flag used for local
     * loads.
     */
    public void getTrack(long trackId) {
        mType = DataAccessLayer.WS_TYPE.WsTypeTrack;
        new DataLoadThread(this, trackId, new ResultHandler(this, true, null)).start();
    }

    public void getMovie(long movieId) {
        mType = DataAccessLayer.WS_TYPE.WsTypeMovie;
        new DataLoadThread(this, movieId, new ResultHandler(this, true, null)).start();
    }

    public void getContents(long[] contentIds) {
        mType = DataAccessLayer.WS_TYPE.WsTypeContents;
        new DataLoadThread(this, contentIds, new ResultHandler(this, true, null)).start();
    }

    public void getContent(long contentId) {
        mType = DataAccessLayer.WS_TYPE.WsTypeContent;
        new DataLoadThread(this, contentId, new ResultHandler(this, true, null)).start();
    }

    /**
     * Turns a reply into a model object according to mType and, for most types, stores it through
     * DNDatabaseHelper on the calling thread. It returns null for a null reply, a null mType, an
     * unhandled type or any parse failure; failures are only printed. Each call builds its own
     * ObjectMapper.
     */
    public final Object parseData(JSONObject jsonObject, Map<String, String> params) {

        Object objectToReturn = null;

        if (jsonObject != null && mType != null) {
            ObjectMapper obj = new ObjectMapper();
            if (mType == DataAccessLayer.WS_TYPE.WsTypePhotoVideo) {
                objectToReturn = LibraryParser.parsePhotoVideos(obj, jsonObject);
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeLibrary) {
                // The library is stamped before it is stored, so the stored row and the returned
                // object share the merge time.
                objectToReturn = LibraryParser.getParsedLibrary(jsonObject);
                ((Library) objectToReturn).setMergedAtTimestamp(mLastMergeTimestamp);
                DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate((Library) objectToReturn, mLastMergeTimestamp);
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeMovies) {
                try {
                    Movies movies = obj.readValue(jsonObject.toString(), Movies.class);
                    // Friends are read from the raw JSON by User.getUsers and not by the Jackson
                    // mapping of Movies.
                    movies.setFriends(User.getUsers(jsonObject, obj));
                    movies.setMergedAtTimestamp(mLastMergeTimestamp);
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(movies, mLastMergeTimestamp, false);
                    // Friend ids and genres go to their own stores only when present; a reply
                    // without them leaves those stores untouched.
                    if (movies.getFriends() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertUserIdsMovie(User.getIds(movies.getFriends()));
                    if (movies.getGenres() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).addGenresVideo(movies.getGenres());
                    objectToReturn = movies;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeMovieSources || mType == DataAccessLayer.WS_TYPE.WsTypeShowsSources) {
                try {
                    long mediaId = 0;
                    TVShow tvShow = null;
                    TVShowEpisode tvShowEpisode = null;
                    Movie movie = null;
                    if (mType == DataAccessLayer.WS_TYPE.WsTypeMovieSources) {
                        mediaId = Long.parseLong(params.get("movie_id"));
                        // The cached movie is read once and used as fallback metadata for every
                        // source in the reply.
                        movie = DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).getMovie(mediaId);
                    } else if (mType == DataAccessLayer.WS_TYPE.WsTypeShowsSources) {
                        mediaId = Long.parseLong(params.get("episode_id"));
                        long tvShowId = Long.parseLong(params.get("tvshow_id"));
                        tvShow = DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).getTVShowFromCacheIfPossible(tvShowId);
                        tvShowEpisode = DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).getTVShowEpisode(mediaId);
                    }

                    VideoContents videos = new VideoContents();
                    ArrayList<VideoContent> videoContents = new ArrayList<VideoContent>();
                    // A reply without "contents" stores nothing and returns null.
                    if (jsonObject.has("contents")) {
                        JSONArray jArray = jsonObject.getJSONArray("contents");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject sourceObj = jArray.getJSONObject(i);
                            if (sourceObj != null) {
                                if (mType == DataAccessLayer.WS_TYPE.WsTypeShowsSources) {
                                	TVShowContent videoContent = obj.readValue(sourceObj.toString(), TVShowContent.class);
                                	// If the source lacks metadata, or lacks either the show or
                                	// the episode, all of its metadata is replaced with the cached
                                	// show and episode, not merged.
                                	if (videoContent.getMediaMetadata()==null || videoContent.getMediaMetadata().getTvShow()==null || videoContent.getMediaMetadata().getTvShowEpisode()==null) {
                                		MediaMetadataShow metadataShow  = new MediaMetadataShow();
                                		metadataShow.setTVShow(tvShow);
                                		metadataShow.setTvShowEpisode(tvShowEpisode);
                                		videoContent.setMediaMetadata(metadataShow);
                                	}
                                    videoContents.add(videoContent);
                                } else if(mType == DataAccessLayer.WS_TYPE.WsTypeMovieSources){
                                	MovieContent videoContent = obj.readValue(sourceObj.toString(), MovieContent.class);
                                	// Same fallback for movies: a source whose metadata has no
                                	// movie gets the cached movie.
                                	if (videoContent.getMediaMetadata() == null || videoContent.getMediaMetadata().getMovie() == null) {
                                		MediaMetadataMovie metadataMovie = new MediaMetadataMovie();
                                		metadataMovie.setMovie(movie);
                                		videoContent.setMediaMetadata(metadataMovie);
                                	}
                                	videoContents.add(videoContent);
                                }
                            }
                        }
                        videos.setContents(videoContents);
                        
                        // The sources are stored first and then linked to the movie or episode id
                        // read from params.
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(videos, mLastMergeTimestamp);
                        if (mType == DataAccessLayer.WS_TYPE.WsTypeMovieSources) {
                            DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertSourcesToMovie(videos, mediaId);
                        } else if (mType == DataAccessLayer.WS_TYPE.WsTypeShowsSources) {
                            DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertSourcesToEpisode(videos, mediaId);
                        }
                        objectToReturn = videos;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeTVShows) {
                try {
                    // Follows the movie path, except that insertOrUpdate takes no extra flag and
                    // friend ids go to the TV show store.
                    TVShows tvShows = obj.readValue(jsonObject.toString(), TVShows.class);
                    tvShows.setFriends(User.getUsers(jsonObject, obj));
                    tvShows.setMergedAtTimestamp(mLastMergeTimestamp);
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(tvShows, mLastMergeTimestamp);
                    if (tvShows.getFriends() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertUserIdsTVShow(User.getIds(tvShows.getFriends()));
                    if (tvShows.getGenres() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).addGenresVideo(tvShows.getGenres());
                    objectToReturn = tvShows;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeAlbums || mType == DataAccessLayer.WS_TYPE.WsTypeArtistAlbums) {
                try {
                    Albums albums = obj.readValue(jsonObject.toString(), Albums.class);
                    albums.setMergedAtTimestamp(mLastMergeTimestamp);
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(albums, mLastMergeTimestamp);
                    if (albums.getFriends() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertUserIdsMusic(User.getIds(albums.getFriends()));
                    if (albums.getGenres() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).addGenresMusic(albums.getGenres());
                    objectToReturn = albums;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeArtists) {
                try {
                    Artists artists = obj.readValue(jsonObject.toString(), Artists.class);
                    artists.setMergedAtTimestamp(mLastMergeTimestamp);
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(artists, mLastMergeTimestamp);
                    if (artists.getFriends() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertUserIdsMusic(User.getIds(artists.getFriends()));
                    if (artists.getGenres() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).addGenresMusic(artists.getGenres());
                    objectToReturn = artists;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypePlaylists) {
                try {
                    // The collection type comes from params and defaults to Track when it cannot
                    // be found.
                    Collection.CollectionType collectionType = Collection.getCollectionTypeForString(params);

                    if (collectionType == null)
                        collectionType = Collection.CollectionType.Track;

                    Collections collections = obj.readValue(jsonObject.toString(), Collections.class);
                    collections.setCollectionType(collectionType);
                    collections.setMergedAtTimestamp(mLastMergeTimestamp);
                    // The merge time is set on the object but not passed to this insertOrUpdate,
                    // unlike the other list types.
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(collections);
                    objectToReturn = collections;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeTracks) {
                try {
                    Tracks tracks = obj.readValue(jsonObject.toString(), Tracks.class);
                    if (tracks != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertTracks(tracks.getTracks());
                    objectToReturn = tracks;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeTracksUnrecognized) {
                try {
                    // Stored with the current time, not the merge timestamp. The caller gets the
                    // inner content list, not the wrapper.
                    AudioContents contents = obj.readValue(jsonObject.toString(), AudioContents.class);
                    if (contents != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(contents, System.currentTimeMillis());
                    if (contents!=null) {
                    	objectToReturn = contents.getContents();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeVideoContent) {
                try {
                    // getJSONObject throws rather than returning null, so a reply without
                    // "content" ends in the JSONException handler and returns null.
                    JSONObject contentObject = jsonObject.getJSONObject("content");
                    if (contentObject != null && contentObject.has("media_type")) {
                    	String mediaType = contentObject.getString("media_type");
                    	// media_type is compared ignoring case: "episode" maps to TVShowContent,
                    	// "movie" to MovieContent, and anything else, or a missing field, to plain
                    	// VideoContent.
                    	if (mediaType.equalsIgnoreCase("episode"))
                    		objectToReturn = obj.readValue(contentObject.toString(), TVShowContent.class);
                    	else if (mediaType.equalsIgnoreCase("movie"))
                    		objectToReturn = obj.readValue(contentObject.toString(), MovieContent.class);
                    	else
                    		objectToReturn = obj.readValue(contentObject.toString(), VideoContent.class);
                    } else
                        objectToReturn = obj.readValue(contentObject.toString(), VideoContent.class);
                    // Stored under its general Content type, whichever subclass was built.
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate((Content) objectToReturn, mLastMergeTimestamp);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeTVShow) {
                try {
                    // The show is stored and then read back by id, so the returned object reflects
                    // the merged database row. Its season numbers are then sorted ascending in
                    // place.
                    if (jsonObject != null && jsonObject.has("show")) {
                        TVShow tvShow = obj.readValue(jsonObject.get("show").toString(), TVShow.class);
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(tvShow, mLastMergeTimestamp);
                        tvShow = DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).getTVShow(tvShow.getShowId());
                        objectToReturn = tvShow;
                        if (tvShow.getSeasonNumbers() != null)
                            Arrays.sort(tvShow.getSeasonNumbers());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeTVShowSeason) {
                try {
                    if (jsonObject != null && jsonObject.has("episodes")) {
                        // A reply without "episodes" returns null. Otherwise the season number
                        // comes from the "seasons" param and the show id from "tvshow_id", and
                        // both must parse. Example: seasons "2" and tvshow_id "15" store season 2
                        // under show 15.
                        TVShowSeason season = obj.readValue(jsonObject.toString(), TVShowSeason.class);
                        int seasonNumber = Integer.parseInt(params.get("seasons"));
                        long showId = Long.parseLong(params.get("tvshow_id"));
                        season.setSeasonNumber(seasonNumber);
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(season, showId, mLastMergeTimestamp);
                        objectToReturn = season;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypePlayback) {
                try {
                    // Playback data is only mapped and returned, never stored.
                    JSONObject playbackObject = jsonObject.getJSONObject("playback");
                    String playbackString = playbackObject.toString();
                    Playback playback = obj.readValue(playbackString, Playback.class);
                    objectToReturn = playback;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeContent) {
                try {
                    JSONObject contentObject = jsonObject.getJSONObject("content");

                    // Example: type "Video" gives VideoContent; "Music", "Photo" or "Playlist"
                    // gives MediaContent; a missing or unknown type leaves type null and falls to
                    // plain Content.
                    String contentType = contentObject.has("type") ? contentObject.getString("type") : null;
                    Content.ItemType type = null;
                    if (contentType != null)
                        type = Content.getItemTypeFor(contentType);

                    if ((type != null && type == Content.ItemType.Music) || type == Content.ItemType.Photo || type == Content.ItemType.Video
                            || type == Content.ItemType.Playlist) {

                        if (type == Content.ItemType.Video)
                            objectToReturn = obj.readValue(contentObject.toString(), VideoContent.class);
                        else
                            objectToReturn = obj.readValue(contentObject.toString(), MediaContent.class);
                    } else
                        objectToReturn = obj.readValue(contentObject.toString(), Content.class);

                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(
                            (Content) objectToReturn, mLastMergeTimestamp);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeMovie) {
                try {
                    // The movie is returned as parsed, not re-read after it is stored.
                    Movie movie = obj.readValue(jsonObject.toString(), Movie.class);
                    objectToReturn = movie;
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(movie,
                            mLastMergeTimestamp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeFriends) {
                try {
                    // Each friend is stored and added to the session in reply order. An empty User
                    // is returned so the result is non-null even when the reply has no "friends"
                    // key.
                    if (jsonObject.has("friends")) {
                        JSONArray friendsArray = jsonObject.getJSONArray("friends");
                        for (int i = 0; i < friendsArray.length(); i++) {
                            User user = obj.readValue(friendsArray.get(i).toString(), User.class);
                            DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertUser(user);
                            UserSession.sharedInstance().addFriend(user);
                        }
                    }
                    objectToReturn = new User();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeAlbum) {
                try {
                    // The album is mapped and returned without being stored.
                    Album album = obj.readValue(jsonObject.toString(), Album.class);
                    objectToReturn = album;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeAlbumTracks) {
                try {
                    Tracks tracks = obj.readValue(jsonObject.toString(), Tracks.class);
                    // Tracks are stored only when the list is present.
                    if (tracks != null && tracks.getTracks() != null) {
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertTracks(tracks.getTracks());
                    }
                    objectToReturn = tracks;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeArtist) {
                try {
                    // The artist is stored, then re-read by id with a false flag, and that
                    // database copy is returned.
                    Artist artist = obj.readValue(jsonObject.toString(), Artist.class);
                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(artist,
                            mLastMergeTimestamp);
                    artist = DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).getArtist(
                            artist.getId(), false);
                    objectToReturn = artist;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypePlaylist) {
                try {
                    // Returns a plain ArrayList of Movie, TVShow or Track matching the collection
                    // type, and stores nothing. The result is null when the type is unknown,
                    // "items" is missing or empty, or the type is some other value.
                    Collection.CollectionType collectionType = Collection.getCollectionTypeForString(params);
                    if (collectionType == null) {
                        objectToReturn = null;
                    } else if (jsonObject.has("items")) {
                        JSONArray itemsArray = jsonObject.getJSONArray("items");
                        if (itemsArray != null && itemsArray.length() != 0) {
                            if (collectionType == Collection.CollectionType.Movie) {
                                ArrayList<Movie> movies = new ArrayList<Movie>(itemsArray.length());
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject movieObject = itemsArray.getJSONObject(i);
                                    Movie movie = obj.readValue(movieObject.toString(), Movie.class);
                                    movies.add(movie);
                                }
                                objectToReturn = movies;
                            } else if (collectionType == Collection.CollectionType.Show) {
                                ArrayList<TVShow> tvshows = new ArrayList<TVShow>(itemsArray.length());
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject showObject = itemsArray.getJSONObject(i);
                                    TVShow tvshow = obj.readValue(showObject.toString(), TVShow.class);
                                    tvshows.add(tvshow);
                                }
                                objectToReturn = tvshows;
                            } else if (collectionType == Collection.CollectionType.Track) {
                                ArrayList<Track> tracks = new ArrayList<Track>(itemsArray.length());
                                for (int i = 0; i < itemsArray.length(); i++) {
                                    JSONObject trackObject = itemsArray.getJSONObject(i);
                                    Track track = obj.readValue(trackObject.toString(), Track.class);
                                    tracks.add(track);
                                }
                                objectToReturn = tracks;
                            }
                        } else {
                            objectToReturn = null;
                        }
                    }
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypePlaylistSources) {
                try {
                    // Playlist sources are mapped as TrackSources and their tracks stored; the
                    // whole sources object is returned.
                    TrackSources sources = obj.readValue(jsonObject.toString(), TrackSources.class);
                    if (sources != null && sources.getTracks() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertTracks(sources.getTracks());

                    objectToReturn = sources;

                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeAlbumSources) {
                try {
                    // Album sources use the Tracks model, not TrackSources as playlists do.
                    Tracks sources = obj.readValue(jsonObject.toString(), Tracks.class);
                    if (sources != null && sources.getTracks() != null)
                        DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertTracks(sources.getTracks());

                    objectToReturn = sources;

                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeTrack) {
                try {
                    // A single track is stored with the merge timestamp and returned as parsed.
                    Track sources = obj.readValue(jsonObject.toString(), Track.class);

                    DNDatabaseHelper.sharedInstance(mContextWeakReference.get()).insertOrUpdate(sources, mLastMergeTimestamp);

                    objectToReturn = sources;

                } catch (JsonMappingException e) {
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies) {
                try {
                    AutocompleteMovies autocompleteMovies = obj.readValue(jsonObject.toString(),
                            AutocompleteMovies.class);
                    // The query is copied from params into the result, so a receiver can match
                    // suggestions to the text that produced them.
                    autocompleteMovies.setQuery(params.get("query"));
                    objectToReturn = autocompleteMovies;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteShows) {
                try {
                    AutocompleteShows autocompleteShows = obj.readValue(jsonObject.toString(),
                            AutocompleteShows.class);
                    autocompleteShows.setQuery(params.get("query"));

                    objectToReturn = autocompleteShows;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeAutocompleteMusic) {
                try {
                    AutocompleteMusic autocompleteMusics = obj.readValue(jsonObject.toString(),
                            AutocompleteMusic.class);
                    autocompleteMusics.setQuery(params.get("query"));

                    objectToReturn = autocompleteMusics;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeUserMe) {
                try {
                    // The reply is mapped to a UserSession and handed to the shared session along
                    // with the raw JSON. The caller gets the JSON text, not the mapped object.
                    UserSession session = obj.readValue(jsonObject.toString(), UserSession.class);
                    UserSession.sharedInstance().createSession(mContextWeakReference.get(), session, jsonObject);
                    objectToReturn = jsonObject.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (mType == DataAccessLayer.WS_TYPE.WsTypeMoviesUnrecognized || mType == DataAccessLayer.WS_TYPE.WsTypeShowsUnrecognized) {
				try {
					MediaContents mediaContents = obj
							.readValue(jsonObject.toString(), MediaContents.class);

					objectToReturn = mediaContents.getContents();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }
        }
        return objectToReturn;
    }

    /**
     * Handles a failed network request. For movie and TV show lists it starts a local load instead
     * of reporting failure. Otherwise it passes the error to the listener if one is still
     * reachable.
     */
    public static class DALAjaxCallBackError
      implements Response.ErrorListener
    {
      final DataAccessLayer dataAccessLayer;
      /**
       * The type captured when the request was queued; it is reported in onFail, while the
       * fallback test reads the layer's current mType.
       */
      DataAccessLayer.WS_TYPE mTYPE;
      Map<String, String> mParams;

      public DALAjaxCallBackError(DataAccessLayer dataAccessLayer, DataAccessLayer.WS_TYPE paramWS_TYPE, Map<String, String> paramMap)
      {
        this.dataAccessLayer = dataAccessLayer;
        this.mTYPE = paramWS_TYPE;
        this.mParams = paramMap;
      }

      @Override
      public void onErrorResponse(VolleyError paramVolleyError)
      {
        // A collected context drops the error silently, with no local load and no listener call.
        if ((this.dataAccessLayer.mContextWeakReference == null) || (this.dataAccessLayer.mContextWeakReference.get() == null))
          return;
        if ((this.dataAccessLayer.mType == DataAccessLayer.WS_TYPE.WsTypeTVShows) || (this.dataAccessLayer.mType == DataAccessLayer.WS_TYPE.WsTypeMovies))
        {
          // The fallback reuses the original params, so filters such as offline_only reach the
          // local load.
          new ListLoadThread(this.dataAccessLayer, new ResultHandler(this.dataAccessLayer, true, this.mParams), this.mParams).start();
          return;
        }
        if ((this.dataAccessLayer.mListenerWeakReference != null) && (this.dataAccessLayer.mListenerWeakReference.get() != null))
        {
          // The request params are attached to the error, so the listener can tell which request
          // failed.
          paramVolleyError.mParams = this.mParams;
          this.dataAccessLayer.mListenerWeakReference.get().onFail(this.mTYPE, paramVolleyError);
        }
      }
    }

    /**
     * Request kinds. Each constant's name also serves as the request queue tag, and parseData
     * branches on the constant to choose a parser.
     */
    public enum WS_TYPE
    {
      WsTypeLogin, WsTypeSignup, WsTypeUserMe, WsTypeResetPass, WsTypeFriends, WsTypePhotoVideo, WsTypeLibrary,
      WsTypeTVShows, WsTypeTVShow, WsTypeTVShowSeason, WsTypeMovies, WsTypeMovie, WsTypeContents, WsTypeContent, WsTypeVideoContent,
      WsTypeAlbums, WsTypeArtists, WsTypeAlbum, WsTypeAlbumTracks, WsTypeArtistAlbums, WsTypeArtist, WsTypePlaylists, WsTypePlaylist, WsTypeTracks, WsTypeTrack, WsTypePlayback,
      WsTypeFilterGenresMusic, WsTypeFilterGenresMovie, WsTypeFilterGenresTVShow,
      WSTypeFilterFriendsMusic, WSTypeFilterFriendsMovie, WSTypeFilterFriendsTVShow,
      WsTypeMovieSources, WsTypeShowsSources, WsTypeCategories,
      WsTypeAutocompleteMovies, WsTypeAutocompleteShows, WsTypeMoviesUnrecognized, WsTypeShowsUnrecognized, WsTypeTracksUnrecognized, WsTypeAutocompleteMusic, WsTypePlaylistSources, WsTypeAlbumSources;
    }

    /**
     * Handles a successful network reply by starting a JsonParseThread with the request's params.
     * The ResultHandler here takes false, while local loads pass true.
     */
    public static class DALAjaxCallBack
      implements Response.Listener<JSONObject>
    {
      final DataAccessLayer dataAccessLayer;
      Map<String, String> mParams;

      public DALAjaxCallBack(DataAccessLayer dataAccessLayer, Map<String, String> paramMap)
      {
        this.dataAccessLayer = dataAccessLayer;
        this.mParams = paramMap;
      }

      @Override
      public void onResponse(JSONObject paramJSONObject)
      {
        // Once the context is collected, the reply is dropped and the listener is never called.
        if (this.dataAccessLayer.mContextWeakReference.get() != null)
          new JsonParseThread(this.dataAccessLayer, new ResultHandler(this.dataAccessLayer, false, this.mParams), paramJSONObject, this.mParams).start();
      }
    }

    public enum FilterType
    {
      FilterPhoto, FilterMovie, FilterTvShow, FilterMusic;
    }
}
