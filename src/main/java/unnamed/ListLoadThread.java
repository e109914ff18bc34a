/*
 * Answers list and detail requests from the local database instead of the network, choosing the
 * query from the data layer's mType and reading paging, filter, sort and offline options from the
 * same parameter map the web call uses. The result goes through the listener's onSuccessOnBg on
 * this thread and is then posted to a ResultHandler, with the raw result in msg.obj and the
 * treated one in the bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Collections;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.FilterSort;
import com.dorlavia.data.utils.FilterUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ListLoadThread extends Thread {
    final DataAccessLayer dataLayer;
    ResultHandler resultHandler;

    Map<String,String> params;

    public ListLoadThread(DataAccessLayer dataLayer, ResultHandler resultHandler, Map<String,String> params) {
        super();
        this.dataLayer = dataLayer;
        this.resultHandler = resultHandler;
        this.params = params;
    }

    @Override
    public void run() {
        Object returnObj = null;
        // If the context or listener is gone the thread ends without posting anything, so
        // ResultHandler gets no message.
        if (dataLayer.mContextWeakReference==null || dataLayer.mContextWeakReference.get()==null)
            return;
        if (dataLayer.mListenerWeakReference==null || dataLayer.mListenerWeakReference.get()==null)
            return;

        // Page, page size and offset default to 0, and the filters and sort default to null, when
        // params is null or lacks a key.
        int page = 0;
        int number = 0;
        int filterFriendsInt[] = null;
        int offset = 0;
        String filterGenresStr[] = null;
        FilterSort filterSort = null;
        if (params!=null){
            if(params.get("page")!=null){
                page = Integer.parseInt(params.get("page"));
            }
            if(params.get("per_page")!=null){
                number = Integer.parseInt(params.get("per_page"));
            }

            // "friends" is preferred and "friend_ids" is the fallback; genres are read the same
            // way.
            String filterFriends = params.get("friends");
            if (filterFriends==null){
                filterFriends = params.get("friend_ids");
            }
            String filterGenres = params.get("genres");
            if (filterGenres==null){
                filterGenres = params.get("genres_ids");
            }
            // Both lists arrive as JSON array text in a single parameter and are turned into
            // arrays here.
            filterFriendsInt = FilterUtils.getIntArrayFromJsonString(filterFriends);
            filterGenresStr = FilterUtils.getStringArrayFromJsonString(filterGenres);

            String order = params.get("order");
            String sortBy = params.get("sort_by");
            // A sort is built only when both order and sort_by are present; its first argument is
            // an empty string.
            if (order!=null && sortBy!=null){
                filterSort = new FilterSort("",order,sortBy);
            }
        }
        boolean offlineOnly = false;
        String offlineOnlyString = null;
        if (params!=null){
            offlineOnlyString = params.get("offline_only");
        }
        // parseBoolean is true only for "true" in any case, so a missing or other value means
        // offline-only is off.
        if (offlineOnlyString!=null){
            offlineOnly = Boolean.parseBoolean(offlineOnlyString);
        }
        // Photo and video requests read nothing here, so returnObj stays null and ResultHandler
        // treats the message as a failure.
        if(dataLayer.mType==WS_TYPE.WsTypePhotoVideo){

        }else if(dataLayer.mType==WS_TYPE.WsTypeLibrary) {
            // Library requests need a parent_id in params; a negative id skips the query and
            // leaves the result null.
            long parentId = Long.parseLong(params.get("parent_id"));
            if(parentId >= 0){
                List<String> mediaTypes = null;
                String filterMediaType = params.get("types");
                if (filterMediaType!=null && filterMediaType.length()>0){
                    // The split also trims spaces around commas: "movie , track" gives ["movie",
                    // "track"].
                    String[] stringArray = filterMediaType.split("\\s*,\\s*");
                    mediaTypes = Arrays.asList(stringArray);
                }
                returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getLibrary(parentId, page, number, filterSort, mediaTypes);
            }
        }else if(dataLayer.mType==WS_TYPE.WsTypeMovies){
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getMovies(page, number, filterSort, filterFriendsInt, filterGenresStr, offlineOnly);
        }else if(dataLayer.mType==WS_TYPE.WsTypeTVShows){
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getTVShows(page, number, filterSort, filterFriendsInt, filterGenresStr, offlineOnly);
        }else if(dataLayer.mType==WS_TYPE.WsTypeAlbums){
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getAlbums(page, number, filterSort, filterFriendsInt, filterGenresStr, offlineOnly);
        }else if(dataLayer.mType==WS_TYPE.WsTypeArtists){
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getArtists(page, number, filterSort, filterFriendsInt, filterGenresStr, offlineOnly);
        }
        else if(dataLayer.mType==WS_TYPE.WsTypePlaylists){
            // The collection type is read from the parameters and falls back to Track when none is
            // found.
            Collection.CollectionType collectionType = Collection.getCollectionTypeForString(params);
            if(collectionType==null){
                collectionType = Collection.CollectionType.Track;
            }
            Collections collection = new Collections();
            collection.setCollections(DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getCollections(collectionType, offlineOnly));
            returnObj = collection;
        }else if(dataLayer.mType==WS_TYPE.WsTypeTVShow){
            // Show and season lookups need tvshow_id, and the season lookup also needs seasons as
            // an int.
            long parentId = Long.parseLong(params.get("tvshow_id"));
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getTVShow(parentId);
        }else if (dataLayer.mType==WS_TYPE.WsTypeTVShowSeason) {
            long parentId = Long.parseLong(params.get("tvshow_id"));
            int season = Integer.parseInt(params.get("seasons"));
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getTVShowSeason(parentId, season);
        }else if (dataLayer.mType==WS_TYPE.WsTypeContent) {
            long contentId = Long.parseLong(params.get("content_id"));
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getContent(contentId);
        }else if(dataLayer.mType==WS_TYPE.WsTypeMovie){
            long movieId = Long.parseLong(params.get("movie_id"));
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getMovie(movieId);
        }else if(dataLayer.mType==WS_TYPE.WsTypeAlbum){
            long albumId = Long.parseLong(params.get("album_id"));
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getAlbum(albumId);
        }else if(dataLayer.mType==WS_TYPE.WsTypeArtist){
            long artistId = Long.parseLong(params.get("artist_id"));
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getArtist(artistId, offlineOnly);
        } else if(dataLayer.mType==WS_TYPE.WsTypePlaylist){
            long id = Long.parseLong(String.valueOf(params.get("parent_id")));
            if (id>=0){
                // For playlists, number overrides per_page, and offset becomes a page starting at
                // 1: offset 40 with number 20 gives 40/20 = 2, then 3; offset 0 gives page 1.
                if (params.get("number")!=null){
                    number = Integer.parseInt(params.get("number"));
                }
                if (params.get("offset")!=null){
                    offset = Integer.parseInt(params.get("offset"));
                    if (offset>0){
                        page = offset/number;
                    }else{
                        page = offset;
                    }
                    page++;
                }
                // The page reads tracks, as the network answer gives them.
                ArrayList<Track> tracks = new ArrayList<Track>();
                // Whether the app runs on Android TV is passed on to the playlist query.
                for (AudioContent audioContent : DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getPlaylist(id, page, number, CoreNationApp.isAndroidTV())) {
                    tracks.add(audioContent.getTrack());
                }
                returnObj = tracks;
            }
        }else if(dataLayer.mType==WS_TYPE.WsTypeTrack){
            long id = Long.parseLong(params.get("track_id"));
            returnObj = DNDatabaseHelper.sharedInstance(dataLayer.mContextWeakReference.get()).getTrack(id);
        }
        // The listener is checked again because the weak reference may be cleared during the
        // query.
        if (dataLayer.mListenerWeakReference!=null && dataLayer.mListenerWeakReference.get()!=null){
            try{
                Object treated =  dataLayer.mListenerWeakReference.get().onSuccessOnBg(dataLayer.mType, returnObj, params, true);
                Message msg = Message.obtain();
                Bundle data = new Bundle();
                data.putSerializable("treatedObject", (Serializable) treated);
                msg.setData(data);
                msg.obj = returnObj;
                resultHandler.sendMessage(msg);
            }catch(NullPointerException e){
                if(resultHandler!=null){
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }

        // The thread was built with no Runnable, so this call does nothing.
        super.run();
    }
}
