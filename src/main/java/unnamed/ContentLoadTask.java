/*
 * doInBackground looks the id up in the local database and, on a miss, fetches it from the server
 * and reads it back; it returns either the AudioContent itself or an Intent from
 * DownloadedContentLoadTask.resolveIntent. onPostExecute plays a song as a one-item queue or
 * starts the intent, only while the weakly held HomeActivity exists and is not finishing. Ids of
 * zero or below, unknown content, failed fetches and other content types yield null and do
 * nothing.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.dorlavia.CoreNationApp;
import com.dorlavia.URLManager;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.StreamNationRequest;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.HomeActivity;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Resolves the content id of a smart URL, from the database or else from the server: a song is
 * played, any other media content opens its page.
 */
public class ContentLoadTask extends AsyncTask<Long, Void, Object> {

    private static final long REQUEST_TIMEOUT_SECONDS = 30;

    /**
     * Held weakly so a slow server call does not keep a closed activity alive; the application
     * context is kept instead of the activity for the same reason.
     */
    final WeakReference<HomeActivity> activityRef;
    final Context context;

    public ContentLoadTask(HomeActivity activity) {
        this.activityRef = new WeakReference<HomeActivity>(activity);
        this.context = activity.getApplicationContext();
    }

    @Override
    protected Object doInBackground(Long... ids) {
        // Only the first id is read, so execute needs at least one.
        long contentId = ids[0];
        if (contentId <= 0) {
            return null;
        }
        Content content = DNDatabaseHelper.sharedInstance(context).getContent(contentId);
        if (content == null && fetchContent(contentId)) {
            // Read back from the database, which rebuilds songs as AudioContent.
            content = DNDatabaseHelper.sharedInstance(context).getContent(contentId);
        }
        // AudioContent is tested before MediaContent, so a song is always returned for playback
        // rather than turned into a page intent.
        if (content instanceof AudioContent) {
            return content;
        }
        if (content instanceof MediaContent) {
            return DownloadedContentLoadTask.resolveIntent((MediaContent) content, context);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
        HomeActivity activity = activityRef.get();
        if (result == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (result instanceof AudioContent) {
            // The queue holds just this song and starts at index 0.
            ArrayList<AudioContent> contents = new ArrayList<AudioContent>(1);
            contents.add((AudioContent) result);
            activity.playAudioContents(contents, 0);
        } else {
            activity.startActivity((Intent) result);
        }
    }

    /**
     * Blocking GET of the content; the parse stores it in the database.
     */
    private boolean fetchContent(long contentId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("content_id", String.valueOf(contentId));
        DataAccessLayer dataAccessLayer = new DataAccessLayer(context, null);
        dataAccessLayer.mType = DataAccessLayer.WS_TYPE.WsTypeContent;
        String url = URLManager.getUrlForRequestType(context, DataAccessLayer.WS_TYPE.WsTypeContent, params);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future is both the success and the error listener, so future.get either returns the
        // JSON or throws with the request's error.
        CoreNationApp.getInstance().addToRequestQueue(new StreamNationRequest(url, null, future, future, context.getString(R.string.deviceLoading)));
        try {
            // Blocking is allowed here only because this runs on the background thread; a timeout
            // after 30 seconds, an interruption or a request error lands in the catch and counts
            // as not loaded, as does a parse result of null.
            return dataAccessLayer.parseData(future.get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS), params) != null;
        } catch (Exception e) {
            Log.e("ContentLoadTask", "content " + contentId + " not loaded", e);
            return false;
        }
    }
}
