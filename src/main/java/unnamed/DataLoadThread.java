/*
 * Reads one cached item or list from the local database on a worker thread, chosen by the data
 * layer's mType, lets the listener post-process it in the background, then posts the result to a
 * ResultHandler for delivery on its thread. argument carries the lookup key, whose type depends on
 * mType. run picks the query, passes the row to onSuccessOnBg with true as the last argument, and
 * sends the listener's return value as both msg.obj and the bundle's "treatedObject".
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Genre;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;

import java.io.Serializable;
import java.util.ArrayList;

public class DataLoadThread extends Thread {
    final DataAccessLayer dataLayer;
    /**
     * A Long id for movie, content and track lookups, a long[] of ids for the contents list, and
     * ignored by the filter and friend lists.
     */
    Object argument;
    /**
     * Receives the single Message posted at the end of run, unless run returns early.
     */
    private ResultHandler resultHandler;

    public DataLoadThread(DataAccessLayer dataLayer, Object argument, ResultHandler resultHandler) {
        super();
        this.dataLayer = dataLayer;
        this.argument = argument;
        this.resultHandler = resultHandler;
    }

    @Override
    public void run() {
        Object returnObj = null;
        // Both references are weak. If the context or listener is gone, the thread ends and
        // resultHandler never receives a message.
        // The strong locals below keep both referents reachable for the rest of run().
        Context context = dataLayer.mContextWeakReference==null ? null : dataLayer.mContextWeakReference.get();
        if (context==null)
            return;
        DataAccessLayerListener listener = dataLayer.mListenerWeakReference==null ? null : dataLayer.mListenerWeakReference.get();
        if (listener==null)
            return;

        // When mType matches no branch, returnObj stays null and the message carries a null obj,
        // which ResultHandler treats as a failure.
        if (dataLayer.mType==WS_TYPE.WsTypeMovie) {
            // The cast needs argument to be a Long; any other type throws ClassCastException on
            // this thread and no message is sent.
            Movie movie = DNDatabaseHelper.sharedInstance(context).getMovie((Long)argument);
            returnObj = listener.onSuccessOnBg(dataLayer.mType, movie, null, true);
        } else if (dataLayer.mType==WS_TYPE.WsTypeContents) {
            // Here argument must be a long[] holding the content ids to read.
            ArrayList<Content> movie = (ArrayList<Content>) DNDatabaseHelper.sharedInstance(context).getContent((long[])argument);
            returnObj = listener.onSuccessOnBg(dataLayer.mType, movie, null, true);
        } else if (dataLayer.mType==WS_TYPE.WsTypeContent) {
            Content movie = DNDatabaseHelper.sharedInstance(context).getContent((Long)argument);
            returnObj = listener.onSuccessOnBg(dataLayer.mType, movie, null, true);
        } else if (dataLayer.mType==WS_TYPE.WsTypeFilterGenresMovie) {
            // Genre and friend lists take no key, so argument is not read in these branches.
            ArrayList<Genre> filterMovie = DNDatabaseHelper.sharedInstance(context).getFilterMovie();
            returnObj = listener.onSuccessOnBg(dataLayer.mType, filterMovie, null, true);
        } else if (dataLayer.mType==WS_TYPE.WsTypeFilterGenresMusic) {
            ArrayList<Genre> filterMovie = DNDatabaseHelper.sharedInstance(context).getFilterMusic();
            returnObj = listener.onSuccessOnBg(dataLayer.mType, filterMovie, null, true);
        } else if (dataLayer.mType==WS_TYPE.WsTypeFilterGenresTVShow) {
            ArrayList<Genre> filterMovie = DNDatabaseHelper.sharedInstance(context).getFilterTVShow();
            returnObj = listener.onSuccessOnBg(dataLayer.mType, filterMovie, null, true);
        } else if (dataLayer.mType==WS_TYPE.WSTypeFilterFriendsMovie) {
            ArrayList<User> friendList = DNDatabaseHelper.sharedInstance(context).getFriendsMovie();
            returnObj = listener.onSuccessOnBg(dataLayer.mType, friendList, null, true);
        } else if (dataLayer.mType==WS_TYPE.WSTypeFilterFriendsTVShow) {
            ArrayList<User> friendList = DNDatabaseHelper.sharedInstance(context).getFriendsTVShow();
            returnObj = listener.onSuccessOnBg(dataLayer.mType, friendList, null, true);
        } else if (dataLayer.mType==WS_TYPE.WSTypeFilterFriendsMusic) {
            ArrayList<User> friendList = DNDatabaseHelper.sharedInstance(context).getFriendsMusic();
            returnObj = listener.onSuccessOnBg(dataLayer.mType, friendList, null, true);
        } else if (dataLayer.mType==WS_TYPE.WsTypeTrack) {
            Track track = DNDatabaseHelper.sharedInstance(context).getTrack((Long)argument);
            returnObj = listener.onSuccessOnBg(dataLayer.mType, track, null, true);
        }
        // Message.obtain reuses a pooled message instead of allocating a new one.
        Message msg = Message.obtain();
        Bundle data = new Bundle();
        // The value must be Serializable or null, or the cast throws before anything is sent.
        data.putSerializable("treatedObject", (Serializable) returnObj);
        msg.setData(data);
        // msg.obj holds the same object, because ResultHandler decides between success and failure
        // by whether obj is null.
        msg.obj = returnObj;
        resultHandler.sendMessage(msg);
    }
}
