// Stand-in for com.google.sample.castcompanionlibrary.cast.VideoCastManager of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.view.KeyEvent;

import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;

import org.json.JSONObject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Cast session manager. Without Google Play Services no cast route is ever discovered, so this
 * manager never connects: it reports not connected, and every remote command starts with
 * checkConnectivity(), which throws NoConnectionException, so nothing is ever sent. Consumers, the
 * UI counter and the options are still kept.
 */
public class VideoCastManager {
    protected static final String TAG = "VideoCastManager";
    protected static VideoCastManager sInstance;
    protected static VideoCastManager mCastManager;

    protected Context mContext;
    private final Set<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArraySet<VideoCastConsumerImpl>();
    private int mUiCounter;
    private int mFeatures;
    private boolean mStopOnDisconnect;

    /**
     * The receiver application id, the activity opened from the cast notification and the data
     * channel namespace only matter once a receiver is reached, which never happens here.
     */
    protected VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        mContext = context.getApplicationContext();
    }

    public boolean isConnected() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void checkConnectivity() throws TransientNetworkDisconnectionException, NoConnectionException {
        if (!isConnected()) {
            throw new NoConnectionException();
        }
    }

    public void loadMedia(MediaInfo media, boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        loadMedia(media, null, autoPlay, position, customData);
    }

    public void loadMedia(MediaInfo media, long[] activeTracks, boolean autoPlay, int position, JSONObject customData)
            throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void play(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
    }

    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return null;
    }

    public boolean isRemoteStreamLive() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    /**
     * Player state of the receiver: idle, as nothing is ever loaded.
     */
    public int getPlaybackStatus() {
        return MediaStatus.PLAYER_STATE_IDLE;
    }

    /**
     * Reason of the idle state: 0 (none), as nothing is ever loaded.
     */
    public int getIdleReason() {
        return 0;
    }

    /**
     * Volume keys go to the receiver only while connected; otherwise the key is left to the caller.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
        return false;
    }

    /**
     * With no cast route to offer, the button is left as it is.
     */
    public void addMediaRouterButton(MediaRouteButton button) {
    }

    public void disconnect() {
        // There is no session to end.
    }

    public void stopNotificationService() {
        // The cast notification only runs during a session, so there is none to stop.
    }

    public void enableFeatures(int capabilities) {
        mFeatures = capabilities;
    }

    public void setStopOnDisconnect(boolean stopOnDisconnect) {
        mStopOnDisconnect = stopOnDisconnect;
    }

    /**
     * Counts the visible screens that use casting.
     */
    public synchronized void incrementUiCounter() {
        mUiCounter++;
    }

    public synchronized void decrementUiCounter() {
        if (mUiCounter > 0) {
            mUiCounter--;
        }
    }

    public void addVideoCastConsumer(VideoCastConsumerImpl listener) {
        if (listener != null) {
            mConsumers.add(listener);
        }
    }

    public void removeVideoCastConsumer(VideoCastConsumerImpl listener) {
        if (listener != null) {
            mConsumers.remove(listener);
        }
    }

    public void removeAllVideoCastConsumer() {
        mConsumers.clear();
    }

    /**
     * Removes every registered consumer of the same class as the given one.
     */
    public void removeAllVideoCastConsumerOfClass(VideoCastConsumerImpl listener) {
        if (listener == null) {
            return;
        }
        for (VideoCastConsumerImpl consumer : mConsumers) {
            if (consumer.getClass() == listener.getClass()) {
                mConsumers.remove(consumer);
            }
        }
    }
}
