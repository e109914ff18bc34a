/*
 * Keeps the app's playback notification and the lock-screen remote control in step with
 * MusicService. When created, the service binds to and starts MusicService, then handles its
 * callbacks (track changes, play state, buffering) and the data layer's responses. Each track
 * change fills in cached album and artist details, rebuilds the notification through
 * setupNotification and build, and posts it with startForeground. Notification buttons send action
 * intents back to this service, where onStartCommand forwards them to the music service and
 * refreshes the remote control client. The current track, play flag, art bitmap, notification and
 * lazily created remote control client are shared across all these paths as fields.
 */
package com.dorlavia.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.android.volley.VolleyError;
import com.dorlavia.MusicService;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.google.sample.castcompanionlibrary.remotecontrol.RemoteControlClientCompat;
import com.google.sample.castcompanionlibrary.remotecontrol.RemoteControlHelper;
import com.google.sample.castcompanionlibrary.utils.FetchBitmapTask;

import java.util.ArrayList;
import java.util.Map;

import unnamed.LockScreenArtTask;
import unnamed.MusicServiceConnection3;
import unnamed.TrackArtBitmapTask;
import com.dorlavia.streamnation.R;
import android.app.TaskStackBuilder;

/**
 * Serves as both the MusicService callback target and the DataAccessLayer listener, so every
 * callback below reads and writes the same fields. Other components reach it only through start
 * intents, since onBind returns null.
 */
public class MusicNotificationService extends Service implements MusicService.MusicServiceInterface,
        DataAccessLayerListener {
    /**
     * Created in onCreate with this service as listener. It is used only to fetch full track
     * details when a track arrives without its album or artist.
     */
    private DataAccessLayer mDataAccessLayer;

    /**
     * The first four actions are sent by the notification's PendingIntents and dispatched in
     * onStartCommand. Each intent is given this package so that it resolves inside this app.
     */
    public static final String ACTION_TOGGLE_PLAYBACK = "com.dorlavia.notification.action.toggleplayback";
    public static final String ACTION_STOP = "com.dorlavia.notification.action.stop";
    public static final String ACTION_NEXT = "com.dorlavia.notification.action.next";
    public static final String ACTION_PREVIOUS = "com.dorlavia.notification.action.previous";
    public static final String ACTION_VISIBILITY = "com.dorlavia.notification.action.notificationvisibility";

    public static final String NOTIFICATION_VISIBILITY = "visible";
    /**
     * Passed to bindService in onCreate, and built with this service instance.
     */
    private ServiceConnection musicConnection = new MusicServiceConnection3(this);
    /**
     * Serves as the startForeground id, so each re-post replaces the same notification. It is also
     * the request code of the content PendingIntent.
     */
    private static final int NOTIFICATION_ID = 2;

    /**
     * Explicit receiver of the media-button broadcast PendingIntent created in setUpRemoteControl.
     */
    private ComponentName mMediaButtonReceiverComponent;
    private AudioManager mAudioManager;
    /**
     * Created lazily by setUpRemoteControl, which runs on the first report of a playing state.
     * removeRemoteControlClient sets it back to null, so the next playing report creates it again.
     */
    private RemoteControlClientCompat mRemoteControlClientCompat;

    // Set to true if the phone is running Android 4.0+.
    boolean mIsIcsOrAbove = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH);
    /**
     * Chooses in build between a MediaStyle notification and the two custom RemoteViews layouts.
     */
    boolean mIsLollipopOrAbove = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);

    /**
     * Art shown in the notification and handed to the lock-screen art task. build replaces null
     * with the placeholder drawable, so it stays non-null until setupNotification clears it for a
     * track without album art.
     */
    public Bitmap mImageBitmap;
    public MusicService mMusicService;
    public boolean mMusicBinded;
    public Intent mPlayIntent;
    /**
     * Compared with the new art URI in setupNotification; when they are equal, the current bitmap
     * is reused and no fetch starts.
     */
    public Uri mVideoArtUri;
    /**
     * Holds the latest art fetch so that setupNotification can cancel it before starting another.
     */
    public FetchBitmapTask mBitmapDecoderTask;
    /**
     * Current track, replaced in onTrackChanged and by a matching detail response in
     * onSuccessOnMainThread.
     */
    private Track mTrack;

    /**
     * Album and artist of the last track that carried both, reused for later tracks with the same
     * ids to avoid a fetch. Before the first such track they hold 0 and null.
     */
    private long previousAlbumId;
    private long previousArtistId;
    private Album previousAlbum;
    private Artist previousArtist;
    /**
     * Last known play state. It picks the play/pause icon and the remote control's playback state.
     */
    private boolean mIsPlaying;

    @Override
    public void onCreate() {
        super.onCreate();
        mDataAccessLayer = new DataAccessLayer(this.getApplicationContext(), this);

        // mPlayIntent is null on a fresh instance, so this both binds and starts MusicService.
        // Because it is started, it keeps running even if this binding goes away.
        if (mPlayIntent == null) {
            mPlayIntent = new Intent(this, MusicService.class);
            bindService(mPlayIntent, musicConnection, Context.BIND_AUTO_CREATE);
            startService(mPlayIntent);
        }

        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Reused by setUpRemoteControl as the explicit target of the media-button intent.
        mMediaButtonReceiverComponent = new ComponentName(getApplicationContext(), MusicIntentReceiver.class);
    }

    /**
     * Binding to this service is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling startService(Intent),
     * providing the arguments it supplied and a unique integer token representing the start request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart delivers a null intent, so nothing is dispatched in that case.
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_TOGGLE_PLAYBACK.equals(action)) {
                // Transport actions work only on ICS or later and once mMusicService is set.
                // Otherwise the intent is ignored, apart from the refresh below.
                if (mIsIcsOrAbove && mMusicService != null) {
                    mMusicService.playPause();
                }
            } else if (ACTION_STOP.equals(action)) {
                if (mIsIcsOrAbove && mMusicService != null) {
                    // The Lollipop notification's delete intent is this same stop action, so
                    // swiping that notification away also clears the music service's contents.
                    mMusicService.clearContents();
                }
            } else if (ACTION_NEXT.equals(action)) {
                if (mIsIcsOrAbove && mMusicService != null) {
                    mMusicService.playNext();
                }
            } else if (ACTION_PREVIOUS.equals(action)) {
                if (mIsIcsOrAbove && mMusicService != null) {
                    mMusicService.playPrevious();
                }
            }

            // Runs after any action, including unrecognised ones. It uses the cached mIsPlaying
            // because the new state only arrives later through the isPlaying callback.
            updateRemoteControl(mIsPlaying);
        }
        // Service is restarted after force kill if the service requested START_STICKY is returned.
        return Service.START_STICKY;
    }

    private void setupNotification(Track track) {

        if (track == null) return;
        // Cancel the existing task to fetch album art as we would create another one
        if (mBitmapDecoderTask != null) {
            // Passing false lets a fetch that is already running finish rather than interrupting
            // it.
            mBitmapDecoderTask.cancel(false);
        }

        // The art URI is the album's list thumbnail from ContentUtils. With no album, the bitmap
        // is cleared and build falls back to the placeholder.
        String imageUrl = track != null && track.getAlbum() != null ?
                ContentUtils.getThumbForList(track.getAlbum()).getUri() : null;

        if (imageUrl == null) {
            mImageBitmap = null;
            build(track);
        } else {
            Uri uri = Uri.parse(imageUrl);
            // Same art as the previous build, so the notification is rebuilt at once with the
            // current bitmap.
            if (uri.equals(mVideoArtUri)) {
                build(track);
            } else {
                // For new art, no build happens here and mNotification keeps its previous content.
                // The fetch task is given this service, the URI and the track, and only the remote
                // control state is refreshed meanwhile.
                mBitmapDecoderTask = new TrackArtBitmapTask(this, uri, track);
                mBitmapDecoderTask.start(uri);
                updateRemoteControl(mIsPlaying);
            }
        }
    }

    /**
     * Sets mNotification for the track. On pre-Lollipop devices it returns the expanded
     * RemoteViews; on Lollipop and above it returns null, because a MediaStyle notification is
     * built instead.
     */
    public final RemoteViews build(Track track) {

        Intent notificationIntent = null;

        try {
            notificationIntent = new Intent(this, Class.forName("com.dorlavia.streamnation.activities.HomeActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        notificationIntent.putExtra("track", track);

        // The back stack comes from HomeActivity's declared parents, so Back after tapping the
        // notification leads to its parent activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        try {
            stackBuilder.addParentStack(Class.forName("com.dorlavia.streamnation.activities.HomeActivity"));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Add the intent, which inflates the back stack
        stackBuilder.addNextIntent(notificationIntent);

        // Put the track on the second intent of the stack as well
        if (stackBuilder.getIntentCount() > 1) {
            // getIntentCount counts the parents plus the added intent. With exactly one parent,
            // index 1 is notificationIntent itself, so the extra is simply set again; with two
            // parents, index 1 is the nearer parent.
            final Intent savedIntent = stackBuilder.editIntentAt(1);
            savedIntent.putExtra("track", track);
        }

        // Get the PendingIntent containing the entire back stack
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(NOTIFICATION_ID, PendingIntent.FLAG_UPDATE_CURRENT);

        if (mImageBitmap == null) {
            mImageBitmap = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.music_card_placeholder);
        }

        String trackName = track.getTitle();
        // Album and artist default to empty strings when the track lacks them.
        String albumName = "";
        String artistName = "";
        if (track != null && track.getAlbum() != null) {
            albumName = track.getAlbum().getTitle();
        }

        if (track != null && track.getArtist() != null) {
            artistName = track.getArtist().getName();
        }

        RemoteViews remoteViews = null;

        if (mIsLollipopOrAbove) {
            // remoteViews stays null on this path; only mNotification is assigned.
            buildForLollipopAndAbove(pendingIntent, mImageBitmap, trackName, albumName, artistName);
        } else {

            // Pre-Lollipop uses a collapsed layout and an expanded layout, both filled with the
            // same art and title.
            RemoteViews remoteViewsSmall = new RemoteViews(this.getPackageName(),
                    R.layout.status_bar);
            remoteViews = new RemoteViews(this.getPackageName(),
                    R.layout.status_bar_expanded);
            if (mIsIcsOrAbove) {
                // Buttons are wired only on ICS or later, matching the version check in
                // onStartCommand.
                addPendingIntents(remoteViews, remoteViewsSmall, track);
            }

            remoteViews.setImageViewBitmap(R.id.status_bar_album_art, mImageBitmap);
            remoteViewsSmall.setImageViewBitmap(R.id.status_bar_album_art, mImageBitmap);

            // Starts the lock-screen art task with the current bitmap. This happens only on the
            // pre-Lollipop path.
            updateLockScreenImage();

            remoteViews.setTextViewText(R.id.status_bar_track_name, trackName);
            remoteViewsSmall.setTextViewText(R.id.status_bar_track_name, trackName);
            remoteViews.setTextViewText(R.id.status_bar_artist_name, albumName);
            remoteViews.setTextViewText(R.id.status_bar_album_name, artistName);
            // The collapsed view joins both names on one line; album "A" and artist "B" give "A -
            // B".
            remoteViewsSmall.setTextViewText(R.id.status_bar_artist_name, albumName + " - " + artistName);

            mNotification = new Notification.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_av_play_arrow)
                    .setContentIntent(pendingIntent)
                    .build();

            // These views are assigned after build(), so they replace the builder's default
            // layouts.
            mNotification.bigContentView = remoteViews;
            mNotification.contentView = remoteViewsSmall;

        }

        return remoteViews;
    }

    /**
     * Orders the actions as previous (0), play/pause (1) and next (2), so
     * setShowActionsInCompactView(1, 2) keeps play/pause and next in the collapsed view. The
     * play/pause icon is fixed from mIsPlaying at build time, which is why isPlaying rebuilds the
     * notification. VISIBILITY_PUBLIC shows the full content on the lock screen. The mImageBitmap
     * parameter shadows the field.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void buildForLollipopAndAbove(PendingIntent pendingIntent, Bitmap mImageBitmap, String trackName,
                                          String albumName, String artistName) {
        mNotification = new Notification.Builder(this).
                setSmallIcon(R.drawable.ic_stat_av_play_arrow).
                setContentTitle(trackName).
                setContentText(artistName).
                setSubText(albumName).
                setContentIntent(pendingIntent).
                setLargeIcon(mImageBitmap).
                addAction(R.drawable.ic_prev, getString(R.string.cd_previous), getPreviousIntent()).
                addAction(mIsPlaying ? R.drawable.ic_pause : R.drawable.ic_play, getString(R.string.cd_play_pause), getTogglePlaybackIntent()).
                addAction(R.drawable.ic_next, getString(R.string.cd_next), getNextIntent()).
                setStyle(new Notification.MediaStyle().setShowActionsInCompactView(1, 2)).
                setDeleteIntent(getStopIntent()).
                setVisibility(Notification.VISIBILITY_PUBLIC).build();
    }

    /**
     * Each action PendingIntent targets this service with its own request code: toggle 0, stop 1,
     * previous 2, next 3, plus 4 for the collapsed toggle. FLAG_UPDATE_CURRENT reuses an existing
     * PendingIntent with the same code and action.
     */
    private PendingIntent getStopIntent() {
        Intent serviceIntent = new Intent(ACTION_STOP);
        serviceIntent.setPackage(getPackageName());
        return PendingIntent.getService(this, 1, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getPreviousIntent() {
        Intent serviceIntent = new Intent(ACTION_PREVIOUS);
        serviceIntent.setPackage(getPackageName());
        return PendingIntent.getService(this, 2, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getNextIntent() {
        Intent serviceIntent = new Intent(ACTION_NEXT);
        serviceIntent.setPackage(getPackageName());
        return PendingIntent.getService(this, 3, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getTogglePlaybackIntent() {
        Intent serviceIntent = new Intent(ACTION_TOGGLE_PLAYBACK);
        serviceIntent.setPackage(getPackageName());
        return PendingIntent.getService(this, 0, serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Expanded view buttons: play, stop, next and previous. The collapsed view gets only play and
     * stop. Its toggle uses request code 4, making it a separate PendingIntent from the expanded
     * toggle even though both send the same action.
     */
    private void addPendingIntents(RemoteViews bigRemoteView, RemoteViews smallRemoteView, Track track) {
        Intent intent = new Intent(ACTION_TOGGLE_PLAYBACK);
        intent.setPackage(getPackageName());

        PendingIntent togglePlaybackIntent = getTogglePlaybackIntent();
        PendingIntent stopIntent = getStopIntent();
        PendingIntent previousIntent = getPreviousIntent();
        PendingIntent nextIntent = getNextIntent();

        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_play, togglePlaybackIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_stop, stopIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_next, nextIntent);
        bigRemoteView.setOnClickPendingIntent(R.id.status_bar_prev, previousIntent);

        Intent smallIntent = new Intent(ACTION_TOGGLE_PLAYBACK);
        smallIntent.setPackage(getPackageName());
        PendingIntent pSmallIntent = PendingIntent.getService(this, 4,
                smallIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        smallRemoteView.setOnClickPendingIntent(R.id.status_bar_play, pSmallIntent);

        smallRemoteView.setOnClickPendingIntent(R.id.status_bar_stop, stopIntent);

        // Update the remote views
        if (mIsPlaying) {
            bigRemoteView.setImageViewResource(R.id.status_bar_play,
                    R.drawable.ic_action_pause);

            smallRemoteView.setImageViewResource(R.id.status_bar_play,
                    R.drawable.ic_action_pause);
        } else {
            bigRemoteView.setImageViewResource(R.id.status_bar_play,
                    R.drawable.ic_action_play);
            smallRemoteView.setImageViewResource(R.id.status_bar_play,
                    R.drawable.ic_action_play);
        }

    }

    public Notification mNotification;

    @Override
    public void onTrackFinished() {
        if (mMusicService != null) {
            // The end of a track advances the queue only when the music service is set.
            mMusicService.playNext();
        }
    }

    @Override
    public synchronized void onTrackChanged(Track track) {
        // Because && binds tighter than ||, the middle test reads (mTrack != null && ids differ).
        // The body therefore runs for the first track, for a new id, or again for the same track
        // while its album is still missing. A fully loaded track repeated by buffering callbacks
        // does nothing.
        if (mTrack == null || (mTrack != null) && (mTrack.getId() != track.getId()) || (mTrack.getAlbum() == null)) {
            mTrack = track;
            if (mTrack != null) {
                // For example, if the cached track had album 7 and artist 3, a new track with
                // album 7 and artist 9 reuses the album. Its artist stays missing, so the track is
                // fetched below.
                if (mTrack.getAlbumId() == previousAlbumId) {
                    mTrack.setAlbum(previousAlbum);
                }

                if (mTrack.getArtistId() == previousArtistId) {
                    mTrack.setArtist(previousArtist);
                }

                if (mTrack.getAlbum() != null &&
                        mTrack.getArtist() != null) {
                    assignPreviousFields();
                } else {
                    // The response updates mTrack in onSuccessOnMainThread but does not rebuild
                    // the notification. The details show up at the next rebuild, such as the next
                    // isPlaying call.
                    mDataAccessLayer.getTrack(mTrack.getId());
                }
            }
            // Runs even with partial data, so the notification can appear first without album or
            // artist names.
            processOnTrackChanged(mTrack);
        }
    }

    private void assignPreviousFields() {
        previousArtistId = this.mTrack.getArtistId();
        previousAlbumId = this.mTrack.getAlbumId();
        previousAlbum = mTrack.getAlbum();
        previousArtist = mTrack.getArtist();
    }

    private void processOnTrackChanged(Track track) {

        // Any track change while the music service is set counts as playing.
        if (mMusicService != null) {
            mIsPlaying = true;
        }

        setupNotification(track);
        // On the first track, mNotification may still be null while its art is being fetched, so
        // foreground starts only once a notification exists.
        if (mNotification != null) {
            startForeground(NOTIFICATION_ID, mNotification);
        }

    }

    @Override
    public void onProgressChanged(int progress, int duration, int totalDuration) {

    }

    @Override
    public void isPlaying(boolean isPlaying) {

        // The remote control is touched only on a real change. It is passed the new value because
        // the field is still the old one at this point.
        if (isPlaying != mIsPlaying) {
            updateRemoteControl(isPlaying);
        }

        this.mIsPlaying = isPlaying;

        // Rebuilding happens only after a first notification exists. startForeground with the same
        // id replaces the posted notification, flipping its play/pause icon.
        if (mNotification != null && mTrack != null) {
            setupNotification(this.mTrack);
            startForeground(NOTIFICATION_ID, mNotification);
        }
    }

    @Override
    public void onDatasetChanged(ArrayList<Track> newTracks, int startPosition) {

    }

    @Override
    public void onBuffering(Track track, int bufferingProgress) {
        // A buffering report goes through the track-change check, so the first buffering of a new
        // track already shows its notification.
        onTrackChanged(track);
    }

    @Override
    public void onUiVisibilityChanged(boolean isVisible) {
        // The visibility flag itself is not read. The service stays in the foreground whenever a
        // notification exists; otherwise stopForeground(true) leaves the foreground state and
        // removes any posted notification.
        if (mNotification != null) {
            startForeground(NOTIFICATION_ID, mNotification);
        } else {
            stopForeground(true);
        }
    }

    @Override
    public void onContainerIdChanged(long newContainerId) {

    }

    @Override
    public void onContainerIdFullyLoaded(long containerId) {

    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE ws_type, Object JSON, Map<String, String> header, boolean isMorePages) {
        // Passes the raw response through unchanged as the parse result.
        return JSON;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE ws_type, Object JSON, Object parseResult, boolean isMorePages) {
        if (JSON != null) {
            if (JSON instanceof Track) {
                Track trackDetail = (Track) JSON;
                // A detail response is kept only for the current track, or when none is set. A
                // late reply for a track already skipped is dropped.
                if (mTrack == null || trackDetail.getId() == mTrack.getId()) {
                    mTrack = trackDetail;
                }
            }
        }
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE ws_type, Map<String, String> header, boolean isMorePages) {

    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE ws_type, VolleyError error) {

    }

    @SuppressLint("InlinedApi")
    private void setUpRemoteControl() {

        mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);

        ComponentName eventReceiver = new ComponentName(getApplicationContext(), MusicIntentReceiver.class.getName());
        mAudioManager.registerMediaButtonEventReceiver(eventReceiver);

        // Build the PendingIntent for the remote control client
        if (mRemoteControlClientCompat == null) {
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);

            // Create a new RemoteControlClient object and register it
            PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), 0, mediaButtonIntent, 0);
            mRemoteControlClientCompat = new RemoteControlClientCompat(sender);
            RemoteControlHelper.registerRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
        }

        // Play/pause, previous and next are the only buttons advertised to the lock screen.
        mRemoteControlClientCompat.setTransportControlFlags(
                RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                        RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS |
                        RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

        //Update playback state
        if (this.mTrack == null) {
            // Without a track the state is paused and no metadata is sent.
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
        } else {
            mRemoteControlClientCompat.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);

            // Update the remote controls
            updateLockScreenMetadata();
        }
    }

    private void updateLockScreenImage() {
        if (this.mTrack != null) {
            setBitmapForLockScreen();
        }
    }

    /**
     * Asynchronously sets the bitmap for the lock screen
     */
    private void setBitmapForLockScreen() {
        if (this.mTrack != null) {
            // Update the remote control on the lock screen
            if (mRemoteControlClientCompat != null) {
                // Runs on the thread-pool executor, so the task does not queue behind other
                // AsyncTasks on the serial default executor. Until the client exists, no
                // lock-screen art is set.
                new LockScreenArtTask(mImageBitmap, mRemoteControlClientCompat).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * The client is set up only when playing, so paused reports before the first play leave no
     * client and are not shown.
     */
    @SuppressLint("InlinedApi")
    private void updateRemoteControl(boolean isPlaying) {
        if (mRemoteControlClientCompat == null && isPlaying) {
            setUpRemoteControl();
        }

        if (mRemoteControlClientCompat != null) {
            mRemoteControlClientCompat.setPlaybackState(isPlaying
                    ? RemoteControlClient.PLAYSTATE_PLAYING
                    : RemoteControlClient.PLAYSTATE_PAUSED);
            if (isPlaying) {
                updateLockScreenMetadata();
            }
        }
    }


    private void updateLockScreenMetadata() {
        // With no client or no track, nothing is sent.
        if (mRemoteControlClientCompat == null || this.mTrack == null) {
            return;
        }

        String albumArtistName = "";
        String trackTitle = "";
        // The combined "Album - Artist" line is sent only when both are known; otherwise the value
        // is an empty string.
        if (mTrack.getAlbum() != null &&
                mTrack.getArtist() != null) {
            albumArtistName = mTrack.getAlbum().getTitle() +
                    " - " + mTrack.getArtist().getName();
        }

        if (mTrack.getTitle() != null) {
            trackTitle = mTrack.getTitle();
        }

        long duration = mTrack.getDuration();

        // Use the remote control APIs (if available) to set the metadata

        RemoteControlClientCompat.MetadataEditorCompat metadataEditor =
                mRemoteControlClientCompat.editMetadata(false);
        // editMetadata(false) keeps metadata already set, such as lock-screen art, and overwrites
        // only these keys. The compat editor can be null, in which case the method stops here.
        if (metadataEditor == null) {
            return;
        }
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, trackTitle)
                .putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, albumArtistName)
                .putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, duration)
                .apply();
    }

    /**
     * Gives up audio focus and unregisters the client. After this, the next playing report
     * recreates the client through updateRemoteControl.
     */
    public void removeRemoteControlClient() {
        mAudioManager.abandonAudioFocus(null);
        if (mRemoteControlClientCompat != null) {
            RemoteControlHelper.unregisterRemoteControlClient(mAudioManager,
                    mRemoteControlClientCompat);
            mRemoteControlClientCompat = null;
        }
    }

}
