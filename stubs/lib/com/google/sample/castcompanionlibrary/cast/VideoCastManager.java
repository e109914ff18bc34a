// Stand-in for com.google.sample.castcompanionlibrary.cast.VideoCastManager of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.cast;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.CastDevice;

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
 * Cast session manager with one plain stand-in cast device. The device is offered as a media route
 * through androidx.mediarouter (the MediaRouteButton's chooser lists it); choosing it connects, and
 * choosing another route or disconnect() ends the session. While connected the device keeps the
 * loaded MediaInfo, the position, the player state and the last data message, and decodes nothing:
 * the position runs with the clock while playing. Every change is reported to the registered
 * consumers on the main thread, as the library does.
 */
public class VideoCastManager {
    protected static final String TAG = "VideoCastManager";
    protected static VideoCastManager sInstance;
    protected static VideoCastManager mCastManager;

    /** The control category the library gives its cast routes, followed by the receiver's application id. */
    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST/";

    protected Context mContext;
    private final Set<VideoCastConsumerImpl> mConsumers = new CopyOnWriteArraySet<VideoCastConsumerImpl>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final String mApplicationId;
    private int mUiCounter;
    private int mFeatures;
    private boolean mStopOnDisconnect;

    private MediaRouter mRouter;
    private MediaRouteSelector mSelector;
    private boolean mConnected;
    private MediaInfo mMediaInfo;
    private int mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason;
    private long mPosition;
    private long mPlayingSince;
    private String mLastDataMessage;

    /**
     * The activity opened from the cast notification and the data channel namespace are not used
     * by the stand-in device.
     */
    protected VideoCastManager(Context context, String applicationId, Class<?> targetActivity, String dataNamespace) {
        mContext = context.getApplicationContext();
        mApplicationId = applicationId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The stand-in device connects at once when chosen. */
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
        mMediaInfo = media;
        mIdleReason = 0;
        setPlayerState(autoPlay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, position);
        report(new Report() {
            public void to(VideoCastConsumerImpl consumer) {
                consumer.onRemoteMediaPlayerMetadataUpdated();
            }
        });
    }

    public void play() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mMediaInfo != null) {
            setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, getPositionNow());
        }
    }

    public void play(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        seekAndPlay(position);
    }

    public void pause() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        if (mPlayerState == MediaStatus.PLAYER_STATE_PLAYING) {
            setPlayerState(MediaStatus.PLAYER_STATE_PAUSED, getPositionNow());
        }
    }

    public void stop() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mIdleReason = MediaStatus.IDLE_REASON_CANCELED;
        setPlayerState(MediaStatus.PLAYER_STATE_IDLE, getPositionNow());
    }

    public void togglePlayback() throws CastException, TransientNetworkDisconnectionException, NoConnectionException {
        if (isRemoteMoviePlaying()) {
            pause();
        } else {
            play();
        }
    }

    public void seek(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        setPlayerState(mPlayerState, position);
    }

    public void seekAndPlay(int position) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        setPlayerState(MediaStatus.PLAYER_STATE_PLAYING, position);
    }

    public void sendDataMessage(String message) throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        mLastDataMessage = message;
    }

    /** What the device last received on the data channel (the app sends its subtitle choice there). */
    public String getLastDataMessage() {
        return mLastDataMessage;
    }

    /** The stand-in device reads no stream, so it learns no duration: 0. */
    public long getMediaDuration() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return 0;
    }

    public long getCurrentMediaPosition() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return getPositionNow();
    }

    public MediaInfo getRemoteMediaInformation() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mMediaInfo;
    }

    /** Only buffered media is loaded here. */
    public boolean isRemoteStreamLive() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return false;
    }

    public boolean isRemoteMoviePlaying() throws TransientNetworkDisconnectionException, NoConnectionException {
        checkConnectivity();
        return mPlayerState == MediaStatus.PLAYER_STATE_PLAYING || mPlayerState == MediaStatus.PLAYER_STATE_BUFFERING;
    }

    public int getPlaybackStatus() {
        return mPlayerState;
    }

    public int getIdleReason() {
        return mIdleReason;
    }

    /**
     * Volume keys go to the receiver only while connected; the stand-in device has no volume, so
     * the key is left to the caller.
     */
    public boolean onDispatchVolumeKeyEvent(KeyEvent event, double volumeIncrement) {
        return false;
    }

    /**
     * Gives the button the selector of cast routes; on the first call the stand-in device is
     * offered as such a route and route selection is followed.
     */
    public void addMediaRouterButton(MediaRouteButton button) {
        if (mRouter == null) {
            String category = CATEGORY_CAST + mApplicationId;
            mRouter = MediaRouter.getInstance(mContext);
            mSelector = new MediaRouteSelector.Builder().addControlCategory(category).build();
            IntentFilter filter = new IntentFilter();
            filter.addCategory(category);
            MediaRouteProvider device = new MediaRouteProvider(mContext) {
                @Override
                public RouteController onCreateRouteController(String routeId) {
                    return new RouteController() {
                    };
                }
            };
            device.setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder("stand-in-cast-device", "Stand-in cast device")
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setEnabled(true)
                            .build())
                    .build());
            mRouter.addProvider(device);
            mRouter.addCallback(mSelector, new MediaRouter.Callback() {
                @Override
                public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
                    if (route.matchesSelector(mSelector)) {
                        connect();
                    }
                }

                @Override
                public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route) {
                    disconnect();
                }
            });
        }
        button.setRouteSelector(mSelector);
    }

    private void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        final CastDevice device = new CastDevice();
        report(new Report() {
            public void to(VideoCastConsumerImpl consumer) {
                consumer.onDeviceSelected(device);
                consumer.onApplicationConnected(new ApplicationMetadata(), "stand-in-session", true);
            }
        });
    }

    /**
     * Ends the session, forgets what the device held and gives the route back to the phone.
     */
    public void disconnect() {
        if (!mConnected) {
            return;
        }
        mConnected = false;
        mMediaInfo = null;
        mPosition = 0;
        mPlayerState = MediaStatus.PLAYER_STATE_IDLE;
        mIdleReason = 0;
        if (mRouter != null && mRouter.getSelectedRoute().matchesSelector(mSelector)) {
            mRouter.selectRoute(mRouter.getDefaultRoute());
        }
        report(new Report() {
            public void to(VideoCastConsumerImpl consumer) {
                consumer.onDisconnected();
            }
        });
    }

    public void stopNotificationService() {
        // The stand-in session shows no cast notification, so there is none to stop.
    }

    private void setPlayerState(int state, long position) {
        mPosition = position;
        mPlayerState = state;
        mPlayingSince = SystemClock.uptimeMillis();
        report(new Report() {
            public void to(VideoCastConsumerImpl consumer) {
                consumer.onRemoteMediaPlayerStatusUpdated();
            }
        });
    }

    private long getPositionNow() {
        return mPlayerState == MediaStatus.PLAYER_STATE_PLAYING ? mPosition + SystemClock.uptimeMillis() - mPlayingSince : mPosition;
    }

    private interface Report {
        void to(VideoCastConsumerImpl consumer);
    }

    /** Consumers hear of each change on the main thread, after the call that made it. */
    private void report(final Report report) {
        mMainHandler.post(new Runnable() {
            public void run() {
                for (VideoCastConsumerImpl consumer : mConsumers) {
                    report.to(consumer);
                }
            }
        });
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
