/*
 * Manages one cast session that loads app media onto a receiver. castMovie or castTVShow store the
 * requested media, listener and parent object, then loadRemoteMedia asks the web service for
 * playback data. When that data arrives on the main thread, the manager builds the receiver
 * MediaInfo and calls loadRemoteMedia again, which loads the media and starts the Faye
 * notification service with the playback token. loadMedia records the loaded media as current and,
 * when its media type is missing, completes it from the database or from a content request.
 * mCurrentMedia is written under the instance lock by loadMedia, stop, the setters and
 * onSuccessOnBg.
 */
package com.dorlavia.utils.chromecast;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.dorlavia.R;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.model.Playback;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.notification.FayeService;
import com.dorlavia.notification.faye.FayeServiceListener;
import com.dorlavia.notification.faye.FayeServiceListener.FayeNotificationInterface;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SNVideoCastManager extends VideoCastManager implements DataAccessLayerListener {
    private DataAccessLayer mDataAccessLayer;
    /**
     * Receiver MediaInfo for the requested media. While it is null, loadRemoteMedia takes its
     * branch that fetches playback data instead of loading.
     */
    protected MediaInfo mSelectedMedia;

    private CastManagerListener mCastManagerListener;
    private FayeServiceListener.FayeNotificationInterface mFayeNotificationInterface;

    /**
     * Media currently loaded or controlled. It is replaced by fuller copies from the database or
     * web service when they have the same id.
     */
    private MediaContent mCurrentMedia;
    /**
     * Media asked for by the last castMovie or castTVShow call. It receives the fetched Playback
     * before it is loaded.
     */
    private MediaContent mRequestedNextMedia;
    private OSubtitle mSubtitle;
    private Object mCurrentObject;
    /**
     * Movie or TVShow handed to ChromeCastVideoProvider.buildMediaInfo together with the requested
     * media.
     */
    private Object mParentObjectToCast;
    private TVShowEpisode mTVShowEpisode;

    /**
     * Creates the singleton only on the first call; later calls ignore their arguments and return
     * the existing instance. A missing or outdated Google Play Services is only logged, and the
     * instance is still created.
     */
    public static synchronized SNVideoCastManager initialize(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        if (null == sInstance) {
            LogUtils.LOGD(TAG, "New instance of VideoCastManager is created");

            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
                LogUtils.LOGE(TAG, "Couldn't find the appropriate version of Google Play Services");
            }

            sInstance = new SNVideoCastManager(context, applicationId, targetActivity, dataNamespace);
            // Also stored in mCastManager, which onSuccessOnMainThread checks for a connected or
            // connecting session before loading.
            mCastManager = sInstance;
        }
        return (SNVideoCastManager) sInstance;
    }

    protected SNVideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        super(context, applicationId, targetActivity, dataNamespace);
    }

    public void loadMedia(Context context, MediaContent mediaContent, MediaInfo mediaInfo, boolean autoPlay, long positionInSeconds, JSONObject customData, OSubtitle subtitle)
            throws NoConnectionException, TransientNetworkDisconnectionException {
        // Sends the media to the receiver first, narrowing the long position to int for the base
        // call. If this throws, mCurrentMedia and mSubtitle keep their previous values.
        loadMedia(mediaInfo, null, autoPlay, (int) positionInSeconds, customData);

        synchronized (this) {
            mCurrentMedia = mediaContent;
        }
        mSubtitle = subtitle;

        // Content without a media type is completed in two steps. First comes a database lookup by
        // id; then, only if the type is still null, a WsTypeContent request whose result
        // onSuccessOnBg swaps in.
        if (mCurrentMedia != null && mCurrentMedia.getMediaType() == null) {
            //First try to find in DB
            Content databaseContent = DNDatabaseHelper.sharedInstance(context).getContent(mCurrentMedia.getId());
            if (databaseContent instanceof MediaContent) {
                // Any MediaContent found here replaces the passed object, even one whose type is
                // also null, which the next check catches.
                mCurrentMedia = (MediaContent) databaseContent;
            }
            //If not found or no media type fetch from the web service
            if (mCurrentMedia != null && mCurrentMedia.getMediaType() == null) {
                if (mDataAccessLayer == null) {
                    // Created lazily with this manager as listener, so content and playback
                    // responses come back to the callbacks below. loadRemoteMedia uses the same
                    // instance.
                    mDataAccessLayer = new DataAccessLayer(mContext, this);
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("content_id", String.valueOf(mCurrentMedia.getId()));
                mDataAccessLayer.callGetWs(WS_TYPE.WsTypeContent, params);
            }
        }
    }

    @Override
    public void stop()
            throws NoConnectionException, TransientNetworkDisconnectionException {
        // Cleared before stopping the receiver, so a content response arriving later finds no
        // current media in onSuccessOnBg and cannot restore it.
        synchronized (this) {
            mCurrentMedia = null;
        }
        try {
            super.stop();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Sets the current media. This is the media that is casted/controlled by this client.
     *
     * @param currentMedia the current media
     */
    public synchronized void setCurrentMedia(MediaContent currentMedia, Object object) {
        // When the same content is set again without playback data, the old object's playback is
        // carried over so its token is kept. Example: the old id 7 has playback and the new id 7
        // has none, so the new object gets the old playback.
        if (mCurrentMedia != null && currentMedia != null && currentMedia.getId() == mCurrentMedia.getId() && currentMedia.getPlayback() == null && mCurrentMedia.getPlayback() != null) {
            currentMedia.setPlayback(mCurrentMedia.getPlayback());
        }
        mCurrentObject = object;
        mCurrentMedia = currentMedia;
        // A Movie passed along with movie content is attached to its metadata. The object is also
        // remembered for the one-argument overload.
        if (mCurrentMedia != null && mCurrentMedia instanceof MovieContent && object != null && object instanceof Movie) {
            ((MovieContent) mCurrentMedia).getMediaMetadata().setMovie((Movie) object);
        }
    }

    /**
     * Sets the current media. This is the media that is casted/controlled by this client.
     */
    public synchronized void setCurrentMedia(MediaContent currentMedia) {
        // Same playback carry-over as the two-argument overload. The Movie attached here is the
        // one stored by the last two-argument call.
        if (mCurrentMedia != null && currentMedia != null && currentMedia.getId() == mCurrentMedia.getId() && currentMedia.getPlayback() == null && mCurrentMedia.getPlayback() != null) {
            currentMedia.setPlayback(mCurrentMedia.getPlayback());
        }
        mCurrentMedia = currentMedia;
        if (mCurrentMedia != null && mCurrentMedia instanceof MovieContent && mCurrentObject != null && mCurrentObject instanceof Movie) {
            ((MovieContent) mCurrentMedia).getMediaMetadata().setMovie((Movie) mCurrentObject);
        }
    }

    public Object getCurrentObject() {
        return mCurrentObject;
    }

    public MediaContent getCurrentMedia() {
        return mCurrentMedia;
    }

    public OSubtitle getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(OSubtitle subtitle) {
        mSubtitle = subtitle;
    }

    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object obj, Map<String, String> params, boolean bIsList) {
        //Update mCurrentMedia with complete media content if fetched from Web
        synchronized (this) {
        if (mCurrentMedia != null && obj != null && obj instanceof MediaContent) {
            MediaContent content = (MediaContent) obj;
            if (content.getId() == mCurrentMedia.getId() && content.getMediaType() != null) {
                //Update playback if we had it and we can't read it now
                if (content.getPlayback() == null && mCurrentMedia.getPlayback() != null) {
                    content.setPlayback(mCurrentMedia.getPlayback());
                }
                mCurrentMedia = content;
            }
        }
        }
        return obj;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object obj, Object param, boolean bIsList) {
        // Only playback responses drive casting; content responses are handled in onSuccessOnBg.
        if (wsType == WS_TYPE.WsTypePlayback) {
            if (obj != null) {
                Playback playback = (Playback) obj;
                if (playback != null) {
                    if (mRequestedNextMedia == null || mRequestedNextMedia.getPlayback() == null) {
                        mRequestedNextMedia.setPlayback(playback);

                        // A playback without a URI is reported as unsupported instead of being
                        // cast.
                        if (playback.getPlayback_uri() == null && mCastManagerListener != null) {
                            mCastManagerListener.onError(R.string.error_playback_not_supported);
                        } else {
                            if (mCastManagerListener != null)
                                mCastManagerListener.onPlaybackReceived();

                            // mSelectedMedia is only built inside this branch. Without a connected
                            // or connecting session it stays null, so a later castMedia() requests
                            // playback again.
                            if (mCastManager != null && (mCastManager.isConnected() || mCastManager.isConnecting())) {

                                // castMovie does not clear mTVShowEpisode, so an episode left from
                                // an earlier TV cast is dropped here for non-TV content.
                                if (!(mRequestedNextMedia instanceof TVShowContent)) {
                                    mTVShowEpisode = null;
                                }

                                // Setting mSelectedMedia switches loadRemoteMedia to its load
                                // branch on this second call.
                                mSelectedMedia = ChromeCastVideoProvider.buildMediaInfo(mRequestedNextMedia, mTVShowEpisode, mParentObjectToCast, null, null);
                                loadRemoteMedia(mRequestedNextMedia, mFayeNotificationInterface);
                            }
                        }
                    }
                }
            } else {
                if (mCastManagerListener != null)
                    mCastManagerListener.onError(R.string.error_playback_not_supported);
            }
        }
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError error) {

    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> params, boolean bIsList) {

    }

    public void castTVShow(MediaContent selectedMedia, CastManagerListener castManagerListener, FayeNotificationInterface fayeNotificationInterface, TVShowEpisode selectedTVShowEpisode, TVShow parentTVShow) {
        // Records the episode and show before the shared casting path, so the playback callback
        // can pass them to buildMediaInfo.
        mTVShowEpisode = selectedTVShowEpisode;
        mParentObjectToCast = parentTVShow;
        castMedia(selectedMedia, castManagerListener, fayeNotificationInterface);
    }

    public void castMovie(MediaContent selectedMedia, CastManagerListener castManagerListener, FayeNotificationInterface fayeNotificationInterface, Movie selectedMovie) {
        mParentObjectToCast = selectedMovie;
        castMedia(selectedMedia, castManagerListener, fayeNotificationInterface);
    }

    /**
     * Retries casting the last requested media with the stored listener and notification
     * interface. onLoadMedia is reported even when this call only requests playback.
     */
    public void castMedia() {
        loadRemoteMedia(mRequestedNextMedia, mFayeNotificationInterface);
        if (mCastManagerListener != null)
            mCastManagerListener.onLoadMedia();
    }

    private void castMedia(MediaContent selectedMedia, CastManagerListener castManagerListener, FayeNotificationInterface fayeNotificationInterface) {
        // Resetting mSelectedMedia forces a fresh playback request for the new media instead of
        // reusing the previous MediaInfo.
        mSelectedMedia = null;
        mRequestedNextMedia = selectedMedia;
        mCastManagerListener = castManagerListener;
        mFayeNotificationInterface = fayeNotificationInterface;

        castMedia();
    }

    protected void loadRemoteMedia(MediaContent content, FayeNotificationInterface fayeNotificationInterface) {
        // Does nothing without a context or a connected session.
        if (mContext != null && isConnected()) {
            if (mSelectedMedia != null) {
                // The paused position is multiplied by 1000 to compare with the duration in
                // milliseconds. A position within 10 s of the end, or past it, restarts from 0:
                // duration 600 and pausedAt 595 give 600000 - 595000 = 5000, below 10000, so
                // playback starts at 0. pausedAt 500 leaves 100000 and starts at 500000. A
                // duration of 0 or less keeps the paused position.
                long startPositionMs = content.getPausedAt() * 1000;
                //Restart from the beginning when the paused position is at, past or near the end of the content
                if (content.getDuration() > 0 && content.getDuration() * 1000L - startPositionMs < 10000) {
                    startPositionMs = 0;
                }
                try {
                    // Either cast exception from here or from loadMedia ends this branch before
                    // the listener is told and before the Faye service is started.
                    checkConnectivity();

                    loadMedia(mContext, content, mSelectedMedia, true, startPositionMs, mSelectedMedia.getCustomData(), null);
                    if (mCastManagerListener != null)
                        mCastManagerListener.onLoadMedia();

                    //Start the Faye service that listens for playback notifications
                    Intent intent = new Intent(mContext, FayeService.class);
                    // The service gets the playback token and a FayeServiceListener holding a
                    // Handler made on the calling thread, which needs a Looper. Notifications for
                    // fayeNotificationInterface are posted to that thread.
                    intent.putExtra("PLAYBACK_TOKEN", content.getPlayback().getToken());

                    final FayeServiceListener serviceListener = new FayeServiceListener(new Handler());
                    serviceListener.setListener(fayeNotificationInterface);
                    intent.putExtra("SERVICE_LISTENER", serviceListener);
                    mContext.startService(intent);
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                    ChromeCastUtils.handleException(mContext, e);
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                    ChromeCastUtils.handleException(mContext, e);
                }
            } else {
                // Without a MediaInfo, playback is fetched by content id. onSuccessOnMainThread
                // then builds the MediaInfo and calls back into this method.
                Map<String, String> params = new HashMap<String, String>(1);
                params.put("content_id", String.valueOf(content.getId()));
                if (mDataAccessLayer == null)
                    mDataAccessLayer = new DataAccessLayer(mContext, this);
                mDataAccessLayer.callGetWs(WS_TYPE.WsTypePlayback, params);
            }
        }
    }

    /**
     * Stops the service started by loadRemoteMedia.
     */
    public void stopFayeNotificationService() {
        Intent intent = new Intent(mContext, FayeService.class);
        mContext.stopService(intent);
    }

    /**
     * Callbacks to the screen that started casting. The error variants take a string resource id
     * or a string.
     */
    public interface CastManagerListener {

        void onError(int errorResId);

        void onError(String errorTitleId);

        /**
         * Called when loading of the media has been started
         */
        void onLoadMedia();

        /**
         * Called when the playback information has been received from the web service
         */
        void onPlaybackReceived();

        void onCastRequested();
    }
}
