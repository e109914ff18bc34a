package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.android.volley.toolbox.RequestFuture;
import com.dorlavia.CoreNationApp;
import com.dorlavia.MusicService;
import com.dorlavia.URLManager;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.StreamNationRequest;
import com.dorlavia.data.model.Playback;
import com.dorlavia.data.model.Track;
import com.dorlavia.notification.FayeService;
import com.dorlavia.notification.faye.FayeServiceListener;
import com.dorlavia.streamnation.R;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Asks the server for a playback of one audio content (executed with content id and track id).
 * The url goes into the service's url table, the stream's token is watched for server stops, and
 * the track is played at once when it is the current one.
 */
public class RequestPlaybackTask extends AsyncTask<Long, Void, Playback> implements FayeServiceListener.FayeNotificationInterface {

    private static final long REQUEST_TIMEOUT_SECONDS = 30;
    /**
     * MusicService's marker for a failed request; requestPlayback tries those again.
     */
    private static final String PLAYBACK_FAILED = "failed";

    final MusicService service;
    private long contentId;
    private long trackId;
    private String playbackUri;

    private RequestPlaybackTask(MusicService service) {
        this.service = service;
    }

    // the second parameter is unused
    public RequestPlaybackTask(MusicService service, ConstructorMarker unused) {
        this(service);
    }

    @Override
    protected Playback doInBackground(Long... ids) {
        contentId = ids[0];
        trackId = ids[1];
        Context context = service.getApplicationContext();
        Map<String, String> params = new HashMap<String, String>();
        params.put("content_id", String.valueOf(contentId));
        DataAccessLayer dataAccessLayer = new DataAccessLayer(context, null);
        dataAccessLayer.mType = DataAccessLayer.WS_TYPE.WsTypePlayback;
        String url = URLManager.getUrlForRequestType(context, DataAccessLayer.WS_TYPE.WsTypePlayback, params);

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        CoreNationApp.getInstance().addToRequestQueue(new StreamNationRequest(url, null, future, future, context.getString(R.string.deviceLoading)));
        try {
            Object parsed = dataAccessLayer.parseData(future.get(REQUEST_TIMEOUT_SECONDS, TimeUnit.SECONDS), params);
            return parsed instanceof Playback ? (Playback) parsed : null;
        } catch (Exception e) {
            Log.e("RequestPlaybackTask", "no playback for content " + contentId, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Playback playback) {
        if (playback == null || playback.getPlayback_uri() == null) {
            service.mPlaybackUrls.put(contentId, PLAYBACK_FAILED);
            return;
        }
        playbackUri = playback.getPlayback_uri();
        service.mPlaybackUrls.put(contentId, playbackUri);

        // The cast manager watches the stream itself while casting.
        if (playback.getToken() != null && !service.mChromecastConnected) {
            Intent intent = new Intent(service.getApplicationContext(), FayeService.class);
            intent.putExtra("PLAYBACK_TOKEN", playback.getToken());
            FayeServiceListener fayeListener = new FayeServiceListener(new Handler());
            fayeListener.setListener(this);
            intent.putExtra("SERVICE_LISTENER", fayeListener);
            service.startService(intent);
        }

        Track current = service.getCurrentTrack();
        if (current != null && current.getId() == trackId) {
            service.playSong(-1);
        }
    }

    /**
     * A stop is passed on only while this stream is still the content's url: once the service
     * closes it itself, the url slot no longer holds it and the notice is dropped.
     */
    @Override
    public void onStopPlayback(String token) {
        if (playbackUri != null && playbackUri.equals(service.mPlaybackUrls.get(contentId))) {
            service.onStopPlayback(token);
        }
    }
}
