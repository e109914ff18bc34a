/*
 * Turns a track id into a one-track play list for the home activity. doInBackground reads the
 * track from the local database and, only when it is absent there, fetches it with a blocking
 * request through fetchTrack. The result is posted to the UI thread in a SetAudioTracksRunnable
 * that shares the same weak activity reference.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.dorlavia.CoreNationApp;
import com.dorlavia.URLManager;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.StreamNationRequest;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.HomeActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Resolves the track id of a smart URL, from the database or else from the server, and plays it
 * alone in the home activity.
 */
public class TrackLoadTask extends AsyncTask<Long, Void, Void> {

    /**
     * Bounds the wait in future.get, so a stalled request ends the task with no track instead of
     * holding the background thread.
     */
    private static final long REQUEST_TIMEOUT_SECONDS = 30;

    /**
     * Held weakly so the pending task does not keep a closed activity alive; it is checked for
     * null and finishing before posting.
     */
    final WeakReference<HomeActivity> activityRef;
    final Context context;

    public TrackLoadTask(HomeActivity activity) {
        this.activityRef = new WeakReference<HomeActivity>(activity);
        // The application context outlives the activity and serves the database, URL and request
        // calls made off the main thread.
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Long... ids) {
        long trackId = ids[0];
        // Ids of zero or below load and play nothing.
        if (trackId <= 0) {
            return null;
        }
        Track track = DNDatabaseHelper.sharedInstance(context).getTrack(trackId);
        if (track == null) {
            track = fetchTrack(trackId);
        }
        HomeActivity activity = activityRef.get();
        if (track != null && activity != null && !activity.isFinishing()) {
            ArrayList<Track> tracks = new ArrayList<Track>(1);
            tracks.add(track);
            // Only the UI thread may touch the activity's views, hence the post instead of a
            // direct call.
            activity.runOnUiThread(new SetAudioTracksRunnable(activityRef, tracks));
        }
        return null;
    }

    /**
     * Blocking GET of the track; the parse also stores it in the database.
     */
    private Track fetchTrack(long trackId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("track_id", String.valueOf(trackId));
        DataAccessLayer dataAccessLayer = new DataAccessLayer(context, null);
        dataAccessLayer.mType = DataAccessLayer.WS_TYPE.WsTypeTrack;
        String url = URLManager.getUrlForRequestType(context, DataAccessLayer.WS_TYPE.WsTypeTrack, params);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        CoreNationApp.getInstance().addToRequestQueue(new StreamNationRequest(url, null, future, future, context.getString(R.string.deviceLoading)));
        try {
            Object parsed = dataAccessLayer.parseData(future.get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS), params);
            // Any parse result that is not a Track yields null, as does a timeout or request
            // failure caught below.
            return parsed instanceof Track ? (Track) parsed : null;
        } catch (Exception e) {
            Log.e("TrackLoadTask", "track " + trackId + " not loaded", e);
            return null;
        }
    }
}
