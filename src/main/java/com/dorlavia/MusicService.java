/*
 * Runs music playback as a bound Android service. It keeps a play queue of tracks, maps each track
 * to an audio content and a playback URL, and plays it either on a local MediaPlayer or on a Cast
 * device through VideoCastManager. A queue comes from setAudioTracks, from playAudioContents, or
 * from paged album and playlist web requests whose last page starts playback; playSong then hands
 * the track at songPosn to a PlaySongTask on the serial executor. Maps keyed by track id or
 * content id hold contents, playback URLs with pending and failed markers, fallback flags and
 * close tokens, and clearContents empties them all. Progress, buffering, play state and queue
 * changes go to a synchronized set of MusicServiceInterface listeners, and on Android TV from
 * Lollipop on a MediaSession mirrors metadata and state.
 */
package com.dorlavia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.StreamnationStringRequest;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.SettingsUtils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.notification.FayeService;
import com.dorlavia.notification.MusicNotificationService;
import com.dorlavia.notification.faye.FayeServiceListener;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.utils.ShuffleList;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastUtils;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.FayeNotificationDialog;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.common.images.WebImage;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.google.sample.castcompanionlibrary.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import unnamed.CastConsumerImpl;
import unnamed.ClosePlaybackErrorListener;
import unnamed.ClosePlaybackSuccessListener;
import com.bumptech.glide.Glide;
import unnamed.PlaySongTask;
import unnamed.ProgressCallback;
import unnamed.RequestPlaybackTask;
import unnamed.SeekbarTimerTask;
import unnamed.SessionCallback;
import unnamed.ThumbnailTarget;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, DataAccessLayerListener, FayeServiceListener.FayeNotificationInterface, FayeNotificationDialog.FayeNotificationDialogInterface {

    /**
     * Step used for Cast volume keys when the "volume-increment" preference reads as
     * Float.MIN_VALUE, which onCreate takes as unset.
     */
    public final static float                                         DEFAULT_VOLUME_INCREMENT = 0.05f;
    private static final int                                          NOTIFY_ID                = 133;
    /**
     * Delay in milliseconds before CallBack first runs after onPrepared; onPrepared removes any
     * pending post first, so only one is queued from there.
     */
    private static final int                                          CALLBACK_FRENQUENCY      = 400;
    /**
     * Markers stored in mPlaybackUrls in place of a URL. requestPlayback starts a new request only
     * for a missing, null or PLAYBACK_FAILED entry, and closePlayback skips a PLAYBACK_PENDING
     * one.
     */
    private final static String                                       PLAYBACK_PENDING         = "pending";
    private final static String                                       PLAYBACK_FAILED          = "failed";
    /**
     * Static, so the shuffle and repeat choices are shared by every instance in the process and
     * outlive a destroyed service.
     */
    private static boolean                                            isShuffleEnable          = false;
    private static boolean                                            isRepeatEnable           = false;
    /**
     * Track ids with a WsTypeTrack request open. A null value, written on success or when the
     * request thread ends, means none is open, so onProgressChanged may ask again.
     */
    public HashMap<Long, Boolean>                                     mTrackRequestPending     = new HashMap<Long, Boolean>();
    /**
     * Content id to the URL to play, or to one of the two markers. A key can also hold null after
     * closePlayback, which requestPlayback treats like a missing entry.
     */
    public HashMap<Long, String>                                      mPlaybackUrls            = new HashMap<Long, String>();
    /**
     * Play order, indexed by songPosn. With shuffle on it is a shuffled copy, while
     * mOriginalAudioTracks keeps the order that was given.
     */
    public ArrayList<Track>                                           mAudioTracks;
    public MediaPlayer                                                player;
    public Set<MusicServiceInterface>                                 mMusicServiceInterface;
    public DataAccessLayer                                            mDataAccessLayer;
    public Handler                                                    mHandler;
    /**
     * Index of the current track in mAudioTracks. It can equal the list size after playNext passes
     * the end without repeat, and getCurrentTrack then returns null.
     */
    public int                                                        songPosn;
    public MediaSession                                               mSession;
    /**
     * Track id to its chosen audio content. playAudioContents gives its wrapper tracks the content
     * id, so in that queue both ids match.
     */
    public HashMap<Long, AudioContent>                                mContentHash             = new HashMap<Long, AudioContent>();
    public boolean                                                    mIsBuffering;
    public boolean                                                    isPlaying                = false;
    public int                                                        mPlaybackState;
    public VideoCastManager                                           mCastManager;
    public boolean                                                    mChromecastConnected;
    public boolean                                                    playOriginal             = false;
    /**
     * Posted on mHandler by onPrepared and removed by onUnbind.
     */
    public Runnable                                                   CallBack                 = new ProgressCallback(this);
    private long                                                      mCurrentContentId;
    /**
     * Content id to its playback token; closePlayback copies the token into mTokenCloseRequested.
     */
    HashMap<Long, String>                                             mPlaybackToken           = new HashMap<Long, String>();
    /**
     * Last track id fetched from onProgressChanged. It blocks a second fetch of that same track
     * until clearContents sets it back to -1.
     */
    private long                                                      mLastTrackIdRequested;
    private VideoCastConsumerImpl                                     mCastConsumer;
    /**
     * Created without reference counting in onCreate, so a single release frees it however many
     * times play or onPrepared acquired it.
     */
    private WifiManager.WifiLock                                      mWifiLock;
    private MusicBroadcastReceiver                                    mMusicBroadcastReceiver;
    private ArrayList<Track>                                          mOriginalAudioTracks;
    /**
     * Content id to whether onError has switched that content to its download URI; see onError for
     * how the flag alternates.
     */
    private HashMap<Long, Boolean>                                    mUseFallback             = new HashMap<Long, Boolean>();
    private HashMap<Long, Album>                                      mAlbumHashMap            = new HashMap<Long, Album>();
    private HashMap<Long, Artist>                                     mArtistHashMap           = new HashMap<Long, Artist>();
    private boolean                                                   isActive                 = false;
    private final IBinder                                             mMusicBinder             = new MusicBinder(this);
    /**
     * -1 means no album or playlist is loading; mContainerPage is the next page to fetch and
     * starts at 1.
     */
    private long                                                      mContainerId             = -1;
    private int                                                       mContainerPage           = 1;
    private Timer                                                     mSeekbarTimer;
    private float                                                     mVolumeIncrement;
    private MediaInfo                                                 mSelectedMedia;
    /**
     * Tokens of playbacks this service closed itself; onStopPlayback ignores stop notices that
     * carry one of them.
     */
    private ArrayList<String>                                         mTokenCloseRequested     = new ArrayList<String>();
    /**
     * Last headset state seen by MusicBroadcastReceiver, -1 before the first broadcast arrives.
     */
    int                                                               mPreviousHeadsetState    = -1;

    /**
     * Keeps at most one listener per runtime class: any listener of the same class as mpi is
     * dropped before mpi is added, so registering a new instance replaces the old one. Before
     * onCreate the set is null and the call does nothing. The loop holds the set's own lock
     * because iterating a Collections.synchronizedSet needs manual locking.
     */
    public synchronized void addMusicServiceInterface(final MusicServiceInterface mpi) {
        if (this.mMusicServiceInterface != null) {
            ArrayList<MusicServiceInterface> remove_list = new ArrayList<MusicServiceInterface>();
            synchronized (this.mMusicServiceInterface) {
                for (MusicServiceInterface ing : this.mMusicServiceInterface) {
                    if (ing.getClass() == mpi.getClass()) {
                        remove_list.add(ing);
                    }
                }
                this.mMusicServiceInterface.removeAll(remove_list);
                this.mMusicServiceInterface.add(mpi);
            }
        }
    }

    /**
     * Removal uses equality; the call does nothing before onCreate creates the set.
     */
    public synchronized void removeMusicServiceInterface(final MusicServiceInterface mpi) {
        if (this.mMusicServiceInterface != null) {
            this.mMusicServiceInterface.remove(mpi);
        }
    }

    /**
     * Builds the session (Android TV on Lollipop or later only, so mSession stays null elsewhere),
     * the MediaPlayer with its Handler, the Wi-Fi lock, the headset receiver, the listener set,
     * the Cast volume step, the DataAccessLayer and the Cast consumer. The listener set must exist
     * before methods such as setContainerId synchronize on it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        if (CoreNationApp.isAndroidTV() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSession = new MediaSession(this, "MusicService");
            mSession.setCallback(new SessionCallback(this, null));
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mSession.setActive(true);
        }
        this.songPosn = 0;
        initMusicPlayer();
        this.mPlaybackUrls = new HashMap<Long, String>();
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        this.mWifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
        this.mWifiLock.setReferenceCounted(false);
        this.mMusicBroadcastReceiver = new MusicBroadcastReceiver(this);
        this.mMusicServiceInterface = Collections.synchronizedSet(new HashSet<MusicServiceInterface>());
        // A stored Float.MIN_VALUE is taken as no preference, and the 0.05 default is used
        // instead.
        float volStep = Utils.getFloatFromPreference(this, "volume-increment");
        if (volStep == Float.MIN_VALUE) {
            volStep = DEFAULT_VOLUME_INCREMENT;
        }
        mVolumeIncrement = volStep;
        mDataAccessLayer = new DataAccessLayer(getApplicationContext(), this);
        initChromeCast();
    }


    /**
     * Gives the activity a MediaController on this session's token, so the activity's media keys
     * and transport controls reach the session callback. Nothing happens off Android TV, below
     * Lollipop, with a null activity or with no session.
     */
    public void attachSession(Activity activity) {
        if (CoreNationApp.isAndroidTV() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (activity != null && mSession != null) {
                activity.setMediaController(new MediaController(this, mSession.getSessionToken()));
            }
        }
    }

    /**
     * Buffering is reported as paused, and so is any moment with isPlaying false; the position
     * always comes from the local player, even while casting. Callers check Android TV and
     * Lollipop first because mSession only exists then.
     */
    @TargetApi(21)
    public final void updatePlaybackState() {
        PlaybackState.Builder stateBuilder = new PlaybackState.Builder()
                .setActions(getAvailableActions());


        int state = mIsBuffering ? PlaybackState.STATE_PAUSED : PlaybackState.STATE_PLAYING;

        if (!isPlaying) {
            state = PlaybackState.STATE_PAUSED;
        }

        stateBuilder.setState(state, player.getCurrentPosition(), 1.0f);
        mSession.setPlaybackState(stateBuilder.build());
    }

    /**
     * ACTION_PLAY is always offered and ACTION_PAUSE only while isPlaying, so outside controllers
     * show pause only for a playing track.
     */
    @TargetApi(21)
    private long getAvailableActions() {
        long actions =
                PlaybackState.ACTION_PLAY;
        if (isPlaying) {
            actions |= PlaybackState.ACTION_PAUSE;
        }
        return actions;
    }

    @TargetApi(21)
    private void activateSession() {
        if (mSession != null && !mSession.isActive()) {
            mSession.setActive(true);
        }
    }

    /**
     * Album title and cover come only from an attached album, and the artist name only from an
     * attached artist; missing parts stay empty, so the artist line can read " - ". The
     * description carries the artist name alone and the subtitle the album title.
     */
    @TargetApi(21)
    private void updateMetadata(Track track) {
        MediaMetadata.Builder metadataBuilder = new MediaMetadata.Builder();
        String title = track.getTitle();
        String album = "";
        String coverUrl = "";
        String artist = "";
        if (track.getAlbum() != null) {
            album = track.getAlbum().getTitle();
            coverUrl = ContentUtils.getThumb(track.getAlbum(), "mobile").getUri();
        }
        if (track.getArtist() != null) {
            artist = track.getArtist().getName();
        }
        // Set up metadata for lock screen artwork and other controllers outside of this app.
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_MEDIA_ID, String.valueOf(track.getId()));
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_TITLE, title);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, album);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_DESCRIPTION, artist);

        metadataBuilder.putString(MediaMetadata.METADATA_KEY_DISPLAY_ICON_URI, coverUrl);

        metadataBuilder.putLong(MediaMetadata.METADATA_KEY_DURATION, track.getDuration());

        metadataBuilder.putString(MediaMetadata.METADATA_KEY_TITLE, title);
        metadataBuilder.putString(MediaMetadata.METADATA_KEY_ARTIST, album + " - " + artist);
        mSession.setQueueTitle(album + " - " + artist);
        if (coverUrl != null) {
            // Set up the bitmap asynchronously.  When done, update metadata.
            Glide.with(this)
                    .load(Uri.parse(coverUrl))
                    .asBitmap().into(new ThumbnailTarget(this, 500, 500, metadataBuilder));
        } else {
            mSession.setMetadata(metadataBuilder.build());
        }
        updatePlaybackState();
    }

    /**
     * Only volume down, up and mute go to the Cast manager, with mVolumeIncrement as the step. A
     * null event or any other key returns false without consulting the manager, and the result
     * tells the caller whether the key was consumed.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return event != null
                        && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                        || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                        || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE)
                        && mCastManager.onDispatchVolumeKeyEvent(event, mVolumeIncrement);

    }

    /**
     * Uses the shared manager from ChromeCastSingleton and registers this service's Cast consumer
     * on it.
     */
    private void initChromeCast() {
        this.mCastManager = ChromeCastSingleton.getVideoCastManager(getApplicationContext(), false);
        setupCastListener();
    }


    public boolean hasContents() {
        return mAudioTracks != null && mAudioTracks.size() > 0;
    }

    /**
     * The partial wake lock keeps the CPU running for screen-off playback, and this service is the
     * prepared, completion, error and info listener. The Handler binds to the calling thread's
     * looper, which is where CallBack later runs.
     */
    public void initMusicPlayer() {
        this.player = new MediaPlayer();
        this.player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        this.player.setOnErrorListener(this);
        this.player.setOnInfoListener(this);
        this.mHandler = new Handler();
    }

    public ArrayList<Track> getAudioTracks() {
        return this.mAudioTracks;
    }

    /**
     * Appends to the play order only; mOriginalAudioTracks is left as is. With no queue yet, a
     * copy of tracks becomes the queue.
     */
    public void queueTracks(ArrayList<Track> tracks) {
        if (this.mAudioTracks != null) {
            this.mAudioTracks.addAll(tracks);
        } else this.mAudioTracks = new ArrayList<Track>(tracks);

    }

    /**
     * Album pages are asked for by page number, 25 tracks each, starting from mContainerPage.
     */
    private Map<String, String> getParamsAlbum(long containerId) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("album_id", String.valueOf(containerId));
        params.put("per_page", String.valueOf(25));
        params.put("page", String.valueOf(this.mContainerPage));
        return params;
    }

    /**
     * Playlist pages use an offset instead: page 1 gives offset 0 and page 3 gives (3 - 1) * 25 =
     * 50.
     */
    private Map<String, String> getParamsPlaylist(long containerId) {

        Map<String, String> params = new HashMap<String, String>(3);
        params.put("parent_id", String.valueOf(containerId));
        params.put("type", "track");
        params.put("cover", "mobile");
        params.put("backdrop", "mobile");
        params.put("number", String.valueOf(25));
        params.put("offset", String.valueOf((this.mContainerPage - 1) * 25));
        return params;
    }

    /**
     * The page is reset after setContainerId because that only resets it for a new id, so
     * replaying the same playlist starts again at page 1. Replies arrive in onSuccessOnMainThread,
     * which fetches later pages and starts playback after the last one.
     */
    public void playPlaylist(long containerId) {
        setContainerId(containerId);
        this.mContainerPage = 1;
        new DataAccessLayer(getApplicationContext(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypePlaylist, getParamsPlaylist(containerId));
    }

    /**
     * Same flow as playPlaylist, for the tracks of an album.
     */
    public void playAlbum(long containerId) {
        setContainerId(containerId);
        this.mContainerPage = 1;
        new DataAccessLayer(getApplicationContext(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbumTracks, getParamsAlbum(containerId));
    }

    /**
     * Closes the playback of the track at the old position first, since getContentForPosition
     * still reads the old list. Position -1 asks for shuffle and turns it on; with shuffle on or
     * asked for, the list is shuffled around songPosn and play starts at index 0, otherwise at
     * position. playSong gets -1 rather than an old position.
     */
    public void setAudioTracks(ArrayList<Track> audioTracks, int position) {
        this.playOriginal = UserSession.sharedInstance().getPlaySongOriginal(getApplicationContext());
        ChromeCastSingleton.getVideoCastManager(getApplicationContext(), false).stopFayeNotificationService();
        setupCastListener();
        AudioContent lContent = getContentForPosition(this.songPosn);
        if (lContent != null) {
            this.closePlayback(lContent.getId());
        }
        // Both lists are new shallow copies, so shuffling or page updates never change the
        // caller's list object.
        mOriginalAudioTracks = new ArrayList<Track>(audioTracks);
        mAudioTracks = new ArrayList<Track>(audioTracks);
        this.playOriginal = UserSession.sharedInstance().getPlaySongOriginal(getApplicationContext());
        this.songPosn = position;

        if (isShuffleEnable || position == -1) {
            ShuffleList.shuffleListTrack(mAudioTracks, songPosn);
            if (position == -1) {
                isShuffleEnable = true;
                songPosn = 0;
            } else songPosn = 0;
        }

        this.playSong(-1);
        this.isActive = true;
    }

    public long getContainerId() {
        return mContainerId;
    }

    /**
     * Unlike setContainerId, this keeps mContainerPage and does not add the album to
     * mAlbumHashMap; it only reports a new id to listeners and caches the album's artist.
     */
    public void setAlbum(Album album) {
        if (mContainerId != album.getId()) {
            mContainerId = album.getId();

            synchronized(mMusicServiceInterface) {
                for (MusicServiceInterface mpi : mMusicServiceInterface) {
                    mpi.onContainerIdChanged(mContainerId);
                }
            }
            if (mArtistHashMap != null && album.getArtist() != null) {
                mArtistHashMap.put(album.getArtist().getId(), album.getArtist());
            }
        }
    }

    public void setArtist(Artist artist) {
        if(mArtistHashMap != null && artist != null) {
            mArtistHashMap.put(artist.getId(), artist);
        }
    }

    /**
     * The page counter resets only when the id changes. Setting the same id again therefore
     * keeps the page the previous load reached.
     */
    public void setContainerId(long containerId) {
        if (this.mContainerId != containerId) {
            this.mContainerPage = 1;
            this.mContainerId = containerId;

            synchronized(mMusicServiceInterface) {
                for (MusicServiceInterface mpi : mMusicServiceInterface) {
                    mpi.onContainerIdChanged(containerId);
                }
            }
        }
    }


    public void clearContents() {
        // Resetting to -1 lets onProgressChanged fetch any track again. Listeners then get a null
        // list with position 0, and Cast is stopped only when a queue was active.
        this.mLastTrackIdRequested = -1;
        this.mContainerPage = 1;
        if (this.mAudioTracks != null) this.mAudioTracks.clear();
        if (this.mOriginalAudioTracks != null) this.mOriginalAudioTracks.clear();
        if (this.mContentHash != null) this.mContentHash.clear();
        if (this.mPlaybackUrls != null) this.mPlaybackUrls.clear();
        if (this.mArtistHashMap != null) this.mArtistHashMap.clear();
        if (this.mAlbumHashMap != null) this.mAlbumHashMap.clear();
        if (this.mUseFallback != null) this.mUseFallback.clear();
        if (this.mTokenCloseRequested != null) this.mTokenCloseRequested.clear();
        if (this.mPlaybackToken != null) this.mPlaybackToken.clear();
        synchronized(mMusicServiceInterface) {
            for (MusicServiceInterface mpi : mMusicServiceInterface) {
                mpi.onDatasetChanged(null, 0);
            }
        }
        if (this.isActive) this.stopChromeCast();
        this.isActive = false;
        this.mContainerId = -1;
        // MediaPlayer.stop throws IllegalStateException in some player states, so the error is
        // logged and the remaining cleanup still runs.
        try {
            if (this.player != null) {
                this.player.stop();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        TVMainActivity.isMusicActive = false;
        this.stopNotificationService();

    }


    /**
     * Turning shuffle off restores mOriginalAudioTracks and moves songPosn to the current track's
     * index there, found with equals; if it is absent, listeners get position 0 while songPosn
     * keeps its value. Turning it on shuffles a copy around the current position and sets songPosn
     * to 0. Either way listeners receive the new list.
     */
    public void setShuffle() {
        int position = 0;
        isShuffleEnable = !isShuffleEnable;
        if (!isShuffleEnable) {
            Track track = getCurrentTrack();

            mAudioTracks = new ArrayList<Track>(mOriginalAudioTracks);

            for (int i = 0; i < mAudioTracks.size(); i++) {
                if (mAudioTracks.get(i).equals(track)) {
                    position = i;
                    songPosn = i;
                    break;
                }
            }
        } else {
            mAudioTracks = ShuffleList.shuffleListTrack(new ArrayList<Track>(mAudioTracks), songPosn);
            songPosn = position;
        }

        synchronized(mMusicServiceInterface) {
            for (MusicServiceInterface mpi : mMusicServiceInterface) {
                mpi.onDatasetChanged(mAudioTracks, position);
            }
        }
    }

    public static boolean isShuffled() {
        return isShuffleEnable;
    }

    public static boolean isRepeatEnable() {
        return isRepeatEnable;
    }

    public static void setRepeat() {
        isRepeatEnable = !isRepeatEnable;
    }

    /**
     * Scans every cached content, so the cost grows with the queue; returns null when no content
     * has that id.
     */
    public AudioContent getContentForId(long contentId) {
        // mContentHash is keyed by track id, so the content is looked up by its own id.
        if (this.mContentHash != null) {
            for (AudioContent content : this.mContentHash.values()) {
                if (content != null && content.getId() == contentId) {
                    return content;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first index whose track has trackId, or -1 when none does or there is no queue.
     */
    public int getContentPositionForTrackId(long trackId) {
        if (this.mAudioTracks != null) {
            for (int i = 0; i < this.mAudioTracks.size(); i += 1) {
                if (this.mAudioTracks.get(i) != null && this.mAudioTracks.get(i).getId() == trackId) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Null for an index out of range or for a track whose content is not cached yet.
     */
    public AudioContent getContentForPosition(int position) {

        Track t = this.getTrackForPosition(position);
        return (t != null ? this.mContentHash.get(t.getId()) : null);
    }

    public Track getTrackForPosition(int position) {
        return (this.mAudioTracks != null && position >= 0 && this.mAudioTracks.size() > position ? this.mAudioTracks.get(position) : null);

    }

    /**
     * Buffering start sets mIsBuffering and tells listeners with percent 0; buffering end clears
     * it and refreshes the session state on TV. Returning false reports the event as not handled
     * here.
     */
    @Override
    public boolean onInfo(final MediaPlayer mediaPlayer, final int what, final int extra) {
        Log.d("MusicService", "onInfo " + what);
        if(what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            mIsBuffering = true;
            synchronized(mMusicServiceInterface) {
                for (MusicServiceInterface mpi : mMusicServiceInterface) {
                    mpi.onBuffering(getCurrentTrack(), 0);
                }
            }
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            mIsBuffering = false;
            if (CoreNationApp.isAndroidTV() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                updatePlaybackState();
            }
        }
        return false;
    }


    /**
     * A stop notice for a token this service closed itself is ignored, as is a null token. Any
     * other token pauses playback and shows FayeNotificationDialog with this service as its
     * callback.
     */
    @Override
    public void onStopPlayback(final String token) {

        if (token != null && this.mTokenCloseRequested != null && !this.mTokenCloseRequested.contains(token)) {
            pause();
            new FayeNotificationDialog(getApplicationContext()).show(getApplicationContext(), this, true);
        }
    }


    /**
     * The dialog's acknowledgement needs no action here.
     */
    @Override
    public void onGotIt() {


    }


    /**
     * Registering for the sticky ACTION_HEADSET_PLUG delivers the current headset state at once;
     * onUnbind unregisters the receiver.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IntentFilter headsetIntentFiler = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mMusicBroadcastReceiver, headsetIntentFiler);
        return mMusicBinder;
    }


    /**
     * Stops local playback and the progress callback when clients unbind. Returning false asks the
     * system not to call onRebind later.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        this.player.stop();
        this.mHandler.removeCallbacks(this.CallBack);
        unregisterReceiver(mMusicBroadcastReceiver);
        return false;
    }


    /**
     * Releases the player, stops Cast, frees the Wi-Fi lock and the session, and empties the
     * listener set before the base class finishes.
     */
    @Override
    public void onDestroy() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.release();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        this.stopChromeCast();
        if (this.mWifiLock != null && this.mWifiLock.isHeld()) {
            this.mWifiLock.release();
        }
        if (mSession != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSession.release();
        }

        if (this.mMusicServiceInterface != null) {
            this.mMusicServiceInterface.clear();
        }

        super.onDestroy();
    }

    /**
     * Null when there is no current track or its content is not cached yet.
     */
    public AudioContent getCurrentContent() {
        Track track = getCurrentTrack();
        return (this.mContentHash != null && track != null ? this.mContentHash.get(track.getId()) : null);
    }

    /**
     * Null when there is no queue or songPosn is at or past its end.
     */
    public Track getCurrentTrack() {
        return (this.mAudioTracks != null && this.mAudioTracks.size() > this.songPosn ? this.mAudioTracks.get(this.songPosn) : null);
    }

    public int getCurrentPos() {
        return this.songPosn;
    }

    /**
     * Works on songPosn, not on its argument: position is the previous index, or -1, and goes to
     * PlaySongTask with the track at songPosn. Nothing happens with no queue, with songPosn -1 or
     * with songPosn past the end. SERIAL_EXECUTOR runs these tasks one at a time in submission
     * order, so quick skips are handled in sequence.
     */
    public void playSong(int position) {

        if (this.mAudioTracks != null && this.songPosn != -1 && this.songPosn < this.mAudioTracks.size()) {

            Log.d("MusicService", "playSong " + songPosn);
            if (CoreNationApp.isAndroidTV() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) activateSession();
            if (this.player != null) {
                setupCastListener();
                // The local player is paused before the next track's task runs; while casting it
                // is left alone.
                if (this.player.isPlaying() && !this.mChromecastConnected) {
                    this.pause();
                }

                Track playSong = this.mAudioTracks.get(this.songPosn);
                PlaySongTask lTask = new PlaySongTask(this, position);
                lTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playSong);

            }
        }

    }

    /**
     * Closes only when the track at pos has cached content; see closePlayback for the entries it
     * skips.
     */
    public final void closePlaybackForPosition(int pos) {

        AudioContent lContent = getContentForPosition(pos);
        if (lContent != null) {
            this.closePlayback(lContent.getId());
        }
    }

    /**
     * Needs a non-null url and track. A missing album or artist is filled from the caches by the
     * track's ids, and the TV session metadata is updated. Only when both are then known is the
     * Cast MediaInfo built for url from the first audio content and passed to loadRemoteMedia(),
     * which acts only while casting.
     */
    public final void loadRemoteMedia(String url, Track track) {
        if (track != null && url != null) {
            if (track != null && (track.getAlbum() == null || track.getArtist() == null)) {
                if (track.getAlbum() == null) {
                    track.setAlbum(this.mAlbumHashMap.get(track.getAlbumId()));
                }
                if (track.getArtist() == null) {
                    track.setArtist(this.mArtistHashMap.get(track.getArtistId()));
                }
            }
            if (CoreNationApp.isAndroidTV() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                updateMetadata(track);
            }

            if (track != null) {
                if (track.getAlbum() != null && track.getArtist() != null) {

                    this.mCurrentContentId = -1;

                    com.google.android.gms.cast.MediaMetadata musicMetadata = new com.google.android.gms.cast.MediaMetadata(com.google.android.gms.cast.MediaMetadata.MEDIA_TYPE_MUSIC_TRACK);
                    musicMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE, track.getTitle());
                    musicMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_ARTIST, track.getArtist().getName());
                    musicMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_ALBUM_TITLE, track.getAlbum().getTitle());

                    if (track.getAlbum().getArtist() != null) {
                        musicMetadata.putString(com.google.android.gms.cast.MediaMetadata.KEY_ALBUM_ARTIST, track.getAlbum().getArtist().getName());
                    }

                    // The timestamp is parsed before the length check; an empty release date adds
                    // no date.
                    if (track.getAlbum().getReleaseDate() != null) {
                        long timestamp = com.dorlavia.data.utils.Utils.getTimestamp(track.getAlbum().getReleaseDate());

                        if (track.getAlbum().getReleaseDate().length() > 0) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(timestamp);
                            musicMetadata.putDate(com.google.android.gms.cast.MediaMetadata.KEY_RELEASE_DATE, calendar);
                        }
                    }
                    musicMetadata.putInt(com.google.android.gms.cast.MediaMetadata.KEY_DISC_NUMBER, track.getDisc());
                    musicMetadata.putInt(com.google.android.gms.cast.MediaMetadata.KEY_TRACK_NUMBER, track.getPosition());


                    if (track.getAudioContents() != null && track.getAudioContents().size() > 0) {


                        Content content = track.getAudioContents().get(0);

                        if (content != null) {

                            // The artist's high thumbnail is passed for both image arguments,
                            // together with the user that UserSession returns for the content's
                            // user id.
                            JSONObject customData = ChromeCastVideoProvider.getCustomData(ContentUtils.getThumb(track.getArtist(), "high").getUri(), ContentUtils.getThumb(track.getArtist(), "high").getUri(), UserSession.sharedInstance().getUser(content.getUserId()));

                            if (track.getAlbum().getCover() != null) {

                                musicMetadata.addImage(new WebImage(Uri.parse(track.getAlbum().getCover())));
                            }

                            // The Cast device gets url as a buffered audio/mp3 stream carrying the
                            // metadata and custom data built above.
                            this.mSelectedMedia = new MediaInfo.Builder(url).setStreamType(MediaInfo.STREAM_TYPE_BUFFERED).setContentType("audio/mp3").setCustomData(customData).setMetadata(musicMetadata).build();
                        }
                    }

                    this.loadRemoteMedia();
                }
            }

        }

    }


    /**
     * Any error from WifiLock.release is caught here.
     */
    public void pause() {
        try {
            // The Cast manager is asked to pause whether or not casting, and any exception is only
            // logged. The local player pauses only when not casting, while isPlaying drops to
            // false either way.
            mIsBuffering = false;
            mCastManager.pause();
        } catch (Exception e) {
            LogUtils.LOGE("ChromeCast", "Failed to toggle the playback", e);
        }
        if (this.player != null) {
            if (!this.mChromecastConnected) this.player.pause();
            this.isPlaying = false;
            if (this.mWifiLock != null) {
                try {
                    this.mWifiLock.release();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            // Each listener call has its own try, so one failing listener does not stop the rest
            // from hearing the new state.
            if (this.mMusicServiceInterface != null) {
                synchronized(mMusicServiceInterface) {
                    for (MusicServiceInterface mpi : this.mMusicServiceInterface) {
                        try {
                            mpi.isPlaying(this.isPlaying);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    /**
     * Starts the local player, or toggles playback on the Cast device while connected, then marks
     * playing, holds the Wi-Fi lock and tells listeners.
     */
    private void play() {
        if (this.player != null) {
            if (!this.mChromecastConnected) this.player.start();
            else {
                if (this.mCastManager != null) {
                    try {
                        this.mCastManager.togglePlayback();
                    } catch (Exception e) {
                        LogUtils.LOGE("ChromeCast", "Failed to toggle the playback", e);
                    }
                }
            }
            this.isPlaying = true;
            if (this.mWifiLock != null) {
                this.mWifiLock.acquire();
            }
            if (this.mMusicServiceInterface != null) {
                synchronized(mMusicServiceInterface) {
                    for (MusicServiceInterface mpi : this.mMusicServiceInterface) {
                        try {
                            mpi.isPlaying(this.isPlaying);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves to the first track with song_id. The loop stops right after next() returns the match,
     * so i is its index; with no match i ends at the list size and is clamped to the last track.
     * Example: ids [10, 20, 30] give 1 for 20 and 2 for 99. An empty queue yields -1, which
     * playSong ignores.
     */
    public void play(long song_id) {
        int oldPosn = this.songPosn;
        int i = 0;
        Iterator<Track> it = this.mAudioTracks.iterator();

        while (it.hasNext() && it.next().getId() != song_id) {
            i += 1;
        }
        this.songPosn = i;

        if (this.songPosn < 0) {
            this.songPosn = 0;
        }

        if (this.songPosn >= this.mAudioTracks.size()) {
            this.songPosn = this.mAudioTracks.size() - 1;
        }
        this.playSong(oldPosn);
    }

    /**
     * Clamps to the queue: with 5 tracks, 7 becomes 4 and -2 becomes 0. An empty queue gives -1,
     * so playSong does nothing.
     */
    public void playPosition(int position) {

        Log.d("MusicService", "playPosition " + position);

        int oldPosn = this.songPosn;

        this.songPosn = position;

        if (this.songPosn < 0) {
            this.songPosn = 0;
        }

        if (this.songPosn >= this.mAudioTracks.size()) {
            this.songPosn = this.mAudioTracks.size() - 1;
        }

        this.playSong(oldPosn);
    }


    /**
     * At the first track this replays it, since songPosn is clamped to 0.
     */
    public void playPrevious() {

        int oldPosn = this.songPosn;

        this.songPosn--;

        if (this.songPosn < 0) {
            this.songPosn = 0;
        }

        this.playSong(oldPosn);
    }

    /**
     * Past the last track, repeat wraps to index 0. Without repeat playback pauses and songPosn
     * stays one past the end, so getCurrentTrack returns null until another track is chosen.
     */
    public void playNext() {
        if (this.mAudioTracks != null) {
            int oldPosn = this.songPosn;

            this.songPosn++;

            if (this.songPosn >= this.mAudioTracks.size()) {
                if (isRepeatEnable == true) {
                    this.songPosn = 0;
                    this.playSong(oldPosn);
                } else {
                    this.pause();
                }
            } else {
                this.playSong(oldPosn);
            }
        }
    }

    /**
     * Locally the player's own state decides, and buffering counts as playing, so a stalled track
     * is paused rather than started. While casting the local player is idle, so the isPlaying
     * field decides instead.
     */
    public void playPause() {
        if (this.player != null) {
            if(!mChromecastConnected) {
                if (this.player.isPlaying() || mIsBuffering) {
                    this.pause();
                } else {
                    this.play();
                }
            } else {
                if(isPlaying) {
                    pause();
                } else {
                    play();
                }
            }
            if (CoreNationApp.isAndroidTV() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                updatePlaybackState();
            }
        }
    }

    /**
     * Marks Cast as disconnected only when the remote stop succeeds; the seek bar timer and the
     * consumer are removed in every case.
     */
    public void stopChromeCast() {
        if (this.mCastManager != null && this.mCastManager.isConnected()) {
            try {
                this.mCastManager.stop();
                this.mChromecastConnected = false;
            } catch (CastException e) {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
        this.stopTrickplayTimer();
        this.removeCastConsumer();
    }

    /**
     * Like stopChromeCast but also ends the Cast connection; it does not stop the seek bar timer.
     */
    public void disconnectChromeCast() {
        if (this.mCastManager != null && this.mCastManager.isConnected()) {
            try {
                this.mCastManager.stop();
                this.mCastManager.disconnect();
                this.mChromecastConnected = false;
            } catch (CastException e) {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
        this.removeCastConsumer();
    }

    /**
     * Clearing mCastConsumer lets the next setupCastListener register a new consumer.
     */
    public void removeCastConsumer() {
        if (this.mCastManager != null && this.mCastConsumer != null) {
            this.mCastManager.removeVideoCastConsumer(this.mCastConsumer);
            this.mCastConsumer = null;
        }
    }


    /**
     * percent is in thousandths, 0 to 1000. Locally the duration is cut to whole seconds first:
     * 245300 ms gives 245 s, 500 gives 122.5, cast to 122, so the player seeks to 122000 ms. On
     * Cast the millisecond duration is scaled directly, the timer restarts and the seek bar gets
     * seconds. A local player with no duration yet ignores the seek.
     */
    public void seekTo(float percent) {
        if (!mChromecastConnected && this.player != null && this.player.getDuration() > 0) {
            int currentPos = (int) ((this.player.getDuration() / 1000) * (percent / 1000));
            this.player.seekTo(currentPos * 1000);
        } else if (mChromecastConnected && this.mCastManager != null) {
            try {
                long duration = this.mCastManager.getMediaDuration();
                int currentPos = (int) (duration * (percent / 1000));
                this.mCastManager.seekAndPlay(currentPos);
                restartTrickplayTimer();
                if (duration > 0 ) {
                    this.updateSeekbar((currentPos / 1000), ((int) (duration / 1000)));
                }
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isPlaying() {
        return this.isPlaying;
    }


    public boolean isActive() {
        return this.isActive;
    }

    /**
     * reset returns the player to its idle state for the next data source. Moving on is left to
     * listeners through onTrackFinished; playNext runs here only when the listener set is null.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.reset();
        if(this.mMusicServiceInterface != null) {
            synchronized(mMusicServiceInterface) {
                for (MusicServiceInterface mpi : this.mMusicServiceInterface) {
                    mpi.onTrackFinished();
                }
            }
        } else {
            this.playNext();
        }
    }

    /**
     * Retries once with the content's download URI when it has one, is not friend content and the
     * fallback is not already in use: that URI replaces the playback URL, the player resets and
     * the same track plays again, and true marks the error handled. If the fallback fails as well,
     * the flag drops to false and false is returned, so MediaPlayer calls onCompletion; a later
     * error on that content tries the fallback again.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AudioContent lContent = this.getCurrentContent();
        if (this.mPlaybackUrls != null && lContent != null && lContent.getDownloadObject() != null && lContent.getDownloadObject().getUri() != null && !ContentUtils.isFriendContent(lContent) && (this.mUseFallback.get(lContent.getId()) == null || this.mUseFallback.get(lContent.getId()) == false)) {
            this.mPlaybackUrls.put(lContent.getId(), lContent.getDownloadObject().getUri());
            this.mUseFallback.put(lContent.getId(), true);
            mp.reset();
            this.playSong(-1);
            return true;
        } else {
            if (lContent != null) {
                this.mUseFallback.put(lContent.getId(), false);
            }
            mp.reset();
            return false;
        }
    }

    /**
     * Clears buffering, holds the Wi-Fi lock and restarts the progress callback; removing it first
     * keeps a single pending post.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        //start playback
        mp.start();
        mIsBuffering = false;
        if (this.mWifiLock != null) this.mWifiLock.acquire();

        if (this.mHandler != null) {
            this.mHandler.removeCallbacks(this.CallBack);
            this.mHandler.postDelayed(this.CallBack, CALLBACK_FRENQUENCY);
        }
    }

    /**
     * Scales the position to 0-360 and 0-1000 for listeners: 90 of 180 gives 180, 500 and the raw
     * 90. Units are the caller's; updateSeekbar passes seconds, so the 20 threshold below is then
     * 20 s.
     */
    public final void onProgressChanged(final float currentPosition, final float trackDuration) {
        float position = (360.f * (currentPosition / trackDuration));
        float position1000 = (1000.f * (currentPosition / trackDuration));
        synchronized(mMusicServiceInterface) {
            for (MusicServiceInterface mpi : this.mMusicServiceInterface) {
                mpi.onProgressChanged((int) position, (int) position1000, (int) currentPosition);
            }
        }
        float diff = trackDuration - currentPosition;
        //Handle End of streaming
        if (diff <= 20) {
            // Within 20 units of the end the current playback is closed. This repeats on each
            // callback, but closePlayback skips an entry once it is null or pending, so only the
            // first call acts.
            AudioContent curContent = this.getContentForPosition(this.songPosn);
            if (curContent != null) {
                this.closePlayback(curContent.getId());
            }
        }
        if (diff <= 20)  // near the end, request the next track's playback url
        {
            // When the next track's content is cached but has no URL, its playback is requested
            // ahead of time. Otherwise the next track itself is fetched, at most once per track,
            // since mLastTrackIdRequested and mTrackRequestPending both block repeats.
            AudioContent nextContent = this.getContentForPosition(this.songPosn + 1);
            if (nextContent != null) {
                String path = this.mPlaybackUrls.get(nextContent.getId());
                if (path == null && nextContent != null) {
                    Track t = this.getTrackForPosition(this.songPosn + 1);
                    if (t != null) {
                        this.requestPlayback(nextContent.getId(), t.getId());
                    }
                }
            } else {
                Log.d("MusicService", "onProgressChanged " + currentPosition + " trackDuration " + trackDuration + " diff " + diff);

                final Track nextTrack = this.getTrackForPosition(this.songPosn + 1);


                if (nextTrack != null && mLastTrackIdRequested != nextTrack.getId() && (mTrackRequestPending == null || mTrackRequestPending.get(nextTrack.getId()) == null)) {

                    if (mTrackRequestPending != null) {
                        mTrackRequestPending.put(nextTrack.getId(), true);
                    }

                    Log.d("MusicService", "request track from progressChanged ");
                    Map<String, String> restMap = new HashMap<String, String>(1);
                    restMap.put("track_id", String.valueOf(nextTrack.getId()));
                    this.mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeTrack, restMap);
                    mLastTrackIdRequested = nextTrack.getId();
                }


            }
        }
        if (CoreNationApp.isAndroidTV() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updatePlaybackState();
        }
    }

    /**
     * Acts only on an entry holding a URL, so a missing, null or pending entry is skipped. The
     * token is recorded so onStopPlayback ignores a stop notice for it. Friend content is closed
     * with a PUT carrying content_id and CLOSE while its entry is set to pending; any other
     * content just gets its entry set to null.
     */
    private void closePlayback(long contentId) {
        String url = this.mPlaybackUrls.get(contentId);
        if (url != null && !url.equalsIgnoreCase(MusicService.PLAYBACK_PENDING)) {
            AudioContent content = this.getContentForId(contentId);
            if (content != null) {
                this.mUseFallback.put(content.getId(), false);
            }
            if (this.mTokenCloseRequested != null && this.mPlaybackToken != null && this.mPlaybackToken.get(contentId) != null) {
                this.mTokenCloseRequested.add(this.mPlaybackToken.get(contentId));
            }
            if (ContentUtils.isFriendContent(content)) {

                HashMap<String, String> lbody = new HashMap<String, String>(2);
                lbody.put("content_id", String.valueOf(contentId));
                lbody.put("playback_action", "CLOSE");

                String playbackUrl = this.getResources().getString(R.string.friend_stream_playback_update_url) + contentId;
                this.mPlaybackUrls.put(contentId, MusicService.PLAYBACK_PENDING);

                StreamnationStringRequest lPutRequest = new StreamnationStringRequest(Request.Method.PUT, playbackUrl, lbody, new ClosePlaybackSuccessListener(this, contentId), new ClosePlaybackErrorListener(this, contentId), getString(R.string.playback_close));

                // The request is tagged putContent plus the content id in the app's request queue.
                CoreNationApp.getInstance().addToRequestQueue(lPutRequest, "putContent" + contentId);
            } else {
                this.mPlaybackUrls.put(contentId, null);

            }
        }


    }

    /**
     * Starts a RequestPlaybackTask only for a missing, null or failed entry, and marks it pending
     * before starting, so calls made while the task runs return at once. THREAD_POOL_EXECUTOR lets
     * it run alongside the serial PlaySongTask queue.
     */
    public final void requestPlayback(long contentId, long trackId) {
        String path = this.mPlaybackUrls.get(contentId);
        if (path == null || this.mPlaybackUrls.get(contentId).equals(MusicService.PLAYBACK_FAILED)) {
            this.mPlaybackUrls.put(contentId, MusicService.PLAYBACK_PENDING);
            RequestPlaybackTask lTask = new RequestPlaybackTask(this, null);
            lTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, contentId, trackId);
        }


    }

    /**
     * Looks for a downloaded copy: database content id, then download record, then file on disk.
     * Returns null while casting or when the id or download record is missing. When the file
     * exists its path becomes the playback URL unless getUrlPlayback prefers a stored stream. The
     * returned content is cached in mContentHash under the track id, even when the file is absent
     * but both records exist.
     */
    public final AudioContent getLocalContentIfExist(final Track track) {
        AudioContent lContent = null;

        Log.d("MusicService", "getLocalContentIfExist  " + track.getId() + " " + track.getTitle());
        if (!this.mChromecastConnected) {
            long contentId = DNDatabaseHelper.sharedInstance(this.getApplicationContext()).getContentIdForTrackId(track.getId());
            if (contentId != -1) {
                Log.d("MusicService", "getLocalContentIfExist  contentId " + contentId);
                DownloadContentObject downloadContentObject = DNDatabaseHelper.sharedInstance(this.getApplicationContext()).getDownloadContentWithContentId(contentId);

                if (downloadContentObject != null) {
                    Log.d("MusicService", "getLocalContentIfExist downloadContentObject not null");
                    boolean fileExist = DownloadHelper.musicFileExist(getApplicationContext(), contentId, downloadContentObject.getExtension());

                    if (fileExist) {

                        Log.d("MusicService", "getLocalContentIfExist fileExit");
                        String urlFinal = DownloadHelper.getMusicFileName(getApplicationContext(), contentId, downloadContentObject.getExtension());
                        // A stream already fetched for the content is kept only when the stream
                        // setting allows it on the current network.
                        String stream = this.mPlaybackUrls.get(contentId);
                        boolean isStream = stream != null && !stream.equals(PLAYBACK_PENDING) && !stream.equals(PLAYBACK_FAILED);
                        this.mPlaybackUrls.put(contentId, getUrlPlayback(isStream ? stream : null, urlFinal));
                    }

                    Content content = DNDatabaseHelper.sharedInstance(this.getApplicationContext()).getContent(contentId);


                    if (content != null) {
                        Log.d("MusicService", "getLocalContentIfExist content not null");
                        lContent = new AudioContent();
                        lContent.setTrack(track);
                        lContent.setDownloadObject(content.getDownloadObject());
                        lContent.setDuration(track.getDuration());
                        lContent.setId(content.getId());
                        mContentHash.put(track.getId(), lContent);
                    }
                }
            }
        }
        return lContent;
    }

    /**
     * With no local path the stream URL is used, and with no stream the local path. With both, the
     * stream wins under the All setting, or under Wifi while on Wi-Fi; Never, or Wifi off Wi-Fi,
     * keeps the local file. Example: the Wifi setting on mobile data returns urlLocal.
     */
    final String getUrlPlayback(final String urlPlaybackFriend, final String urlLocal) {
        String finalUrl = urlLocal;

        if (urlLocal == null) {
            finalUrl = urlPlaybackFriend;
        } else if (urlPlaybackFriend != null) {
            boolean isWifiOn = com.dorlavia.data.utils.Utils.isUsingWifi(this.getApplicationContext());
            SettingsUtils.MusicStreamSetting streamSetting = SettingsUtils.sharedInstance(this.getApplicationContext()).getStreamSetting(this.getApplicationContext());

            if (streamSetting != SettingsUtils.MusicStreamSetting.Never) {
                if (streamSetting == SettingsUtils.MusicStreamSetting.All) {
                    finalUrl = urlPlaybackFriend;
                } else if (streamSetting == SettingsUtils.MusicStreamSetting.Wifi && isWifiOn) {
                    finalUrl = urlPlaybackFriend;
                }
            }
        } else {
            finalUrl = urlLocal;
        }

        return finalUrl;

    }


    /**
     * Starts MusicNotificationService with the visibility action and flag; returns true when
     * startService found the service.
     */
    public final boolean startNotificationService(boolean visible) {
        Intent serviceIntent = new Intent(this.getApplicationContext(), MusicNotificationService.class);
        serviceIntent.setPackage(this.getApplicationContext().getPackageName());
        serviceIntent.setAction("com.dorlavia.notification.action.notificationvisibility");
        serviceIntent.putExtra("visible", visible);
        return this.getApplicationContext().startService(serviceIntent) != null;
    }

    /**
     * Also stops FayeService, then deactivates the media session.
     */
    @TargetApi(21)
    private void stopNotificationService() {
        if (this.getApplicationContext() != null) {
            this.getApplicationContext().stopService(new Intent(this.getApplicationContext(), MusicNotificationService.class));
            this.getApplicationContext().stopService(new Intent(this.getApplicationContext(), FayeService.class));
        }

        if (mSession != null) {
            mSession.setActive(false);
        }
    }


    /**
     * This override runs whenever stopService is called on this service object, for any intent,
     * and clears the queue and playback before stopping the named service.
     */
    @Override
    public boolean stopService(final Intent name) {
        this.clearContents();
        return super.stopService(name);
    }


    /**
     * Returned from onBind so clients in the same process can reach the service object through
     * getService.
     */
    public class MusicBinder extends Binder {
        private final MusicService service;

        public MusicBinder(MusicService service) {
            super();
            this.service = service;
        }

        public MusicService getService() {
            return this.service;
        }
    }

    /**
     * Registered in onBind for headset plug changes and unregistered in onUnbind.
     */
    public class MusicBroadcastReceiver extends BroadcastReceiver {
        private final MusicService service;

        public MusicBroadcastReceiver(MusicService service) {
            super();
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_HEADSET_PLUG is sticky, so the current state arrives right after registering.
            // 1 means plugged, 0 unplugged, and -1 that the extra was absent. Unplugging a
            // headset that was plugged pauses the music.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                int state = intent.getIntExtra("state", -1);
                if (this.service.mPreviousHeadsetState == 1 && state == 0 && this.service.isPlaying()) {
                    this.service.pause();
                }
                this.service.mPreviousHeadsetState = state;
            }
        }
    }

    /**
     * Callbacks to registered listeners: container id changes and full loads, queue replacement,
     * buffering, progress, track end and play state. addMusicServiceInterface keeps one listener
     * per class.
     */
    public interface MusicServiceInterface {

        void onContainerIdChanged(long containerId);

        void onContainerIdFullyLoaded(long containerId);

        void onDatasetChanged(ArrayList<Track> contentArray, int songPosn);

        void onBuffering(Track track, final int percent);

        void onProgressChanged(final int progress, final int progressThousand, final int currentPosition);

        void onTrackFinished();

        void isPlaying(boolean isPlaying);

        void onTrackChanged(Track track);

        void onUiVisibilityChanged(boolean visible);
    }


    public boolean isChromeCastConnected() {
        return this.mChromecastConnected;
    }


    /**
     * Runs only while no consumer is registered, so repeated calls cost nothing after the first.
     * It drops every consumer already on the shared manager, stops any remote media, and when a
     * device is already connected marks Cast as connected and loads the selected media before
     * registering the new consumer.
     */
    private void setupCastListener() {
        if (this.mCastConsumer == null && this.mCastManager != null) {
            this.mCastManager.enableFeatures(8);
            this.mCastManager.stopNotificationService();
            this.mCastManager.removeAllVideoCastConsumer();
            this.mCastConsumer = new CastConsumerImpl(this);
            try {
                this.mCastManager.stop();
            } catch (CastException e) {
                e.printStackTrace();
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }

            if (this.mCastManager.isConnected()) {
                this.mChromecastConnected = true;
                this.loadRemoteMedia();
            }

            this.mCastManager.addVideoCastConsumer(this.mCastConsumer);
        }

    }

    /**
     * Acts only while connected with media selected. The local player is paused first so audio
     * does not play in two places, and the media loads with autoplay from position 0. The seek bar
     * timer restarts even when the load throws.
     */
    public void loadRemoteMedia() {
        if (this.mChromecastConnected && this.mCastManager != null && this.mCastManager.isConnected() && this.mSelectedMedia != null) {
            if (this.player != null && this.player.isPlaying()) this.player.pause();
            try {
                this.mCastManager.checkConnectivity();
                this.mCastManager.loadMedia(this.mSelectedMedia, true, 0, null);
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                ChromeCastUtils.handleException(this.getApplicationContext(), e);
            } catch (NoConnectionException e) {
                e.printStackTrace();
                ChromeCastUtils.handleException(this.getApplicationContext(), e);

            }
            this.restartTrickplayTimer();

        }
    }

    private void stopTrickplayTimer() {
        if (this.mSeekbarTimer != null) {
            this.mSeekbarTimer.cancel();
        }
    }

    /**
     * A cancelled Timer cannot be scheduled again, so a new one is made; its task first runs after
     * 100 ms and then every 1000 ms.
     */
    private void restartTrickplayTimer() {
        this.stopTrickplayTimer();
        this.mSeekbarTimer = new Timer();
        this.mSeekbarTimer.scheduleAtFixedRate(new SeekbarTimerTask(this, null), 100, 1000);
    }

    /**
     * Position and duration arrive in seconds from the Cast path and go straight to
     * onProgressChanged.
     */
    public void updateSeekbar(int position, int duration) {
        this.onProgressChanged(position, duration);
    }

    /**
     * Mirrors the Cast player state into mPlaybackState while media is selected. A finished item
     * goes to the listeners, or to playNext when the set is null; a cancelled one sets IDLE only
     * for a live stream, and errors while checking that are logged.
     */
    public final void updatePlayerStatus() {
        int mediaStatus = this.mCastManager.getPlaybackStatus();
        if (mSelectedMedia != null) {
            switch(mediaStatus) {
                case MediaStatus.PLAYER_STATE_IDLE:
                    switch (this.mCastManager.getIdleReason()) {
                        case MediaStatus.IDLE_REASON_FINISHED:
                            if(mMusicServiceInterface != null) {
                                synchronized(mMusicServiceInterface) {
                                    for (MusicServiceInterface mpi : this.mMusicServiceInterface) {
                                        mpi.onTrackFinished();
                                    }
                                }
                            } else {
                                this.playNext();
                            }
                            break;
                        case MediaStatus.IDLE_REASON_CANCELED:
                            try {
                                if (this.mCastManager.isRemoteStreamLive()) {
                                    if (this.mPlaybackState != MediaStatus.PLAYER_STATE_IDLE) {
                                        this.mPlaybackState = MediaStatus.PLAYER_STATE_IDLE;
                                    }
                                }
                            } catch (TransientNetworkDisconnectionException e) {
                                Log.d("MusicService", "Failed to determine if stream is live", e);
                            } catch (NoConnectionException e) {
                                Log.d("MusicService", "Failed to determine if stream is live", e);
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PLAYING:
                    if (this.mPlaybackState != MediaStatus.PLAYER_STATE_PLAYING) {
                        this.mPlaybackState = MediaStatus.PLAYER_STATE_PLAYING;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_PAUSED:
                    if (this.mPlaybackState != MediaStatus.PLAYER_STATE_PAUSED) {
                        this.mPlaybackState = MediaStatus.PLAYER_STATE_PAUSED;
                    }
                    break;
                case MediaStatus.PLAYER_STATE_BUFFERING:
                    if (this.mPlaybackState != MediaStatus.PLAYER_STATE_BUFFERING) {
                        this.mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Returns the parsed response unchanged for onSuccessOnMainThread.
     */
    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object response, Map<String, String> inputData, boolean cache) {
        return response;
    }


    /**
     * Handles one track, album pages or playlist pages; an exception in any branch is logged and
     * drops the rest of that update.
     */
    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object response, Object inputData, boolean cache) {
        try {
            if (wsType == DataAccessLayer.WS_TYPE.WsTypeTrack && response != null) {

                Track responseTrack = (Track) response;
                if (responseTrack != null) {

                    // Clearing the pending mark lets a later fetch of this id go ahead. The artist
                    // and album are cached and their ids copied onto the track so loadRemoteMedia
                    // can restore them, and the first audio content becomes the track's content.
                    if (mTrackRequestPending != null) {
                        mTrackRequestPending.put(responseTrack.getId(), null);
                    }
                    if (responseTrack.getArtist() != null) {
                        mArtistHashMap.put(responseTrack.getArtist().getId(), responseTrack.getArtist());
                        responseTrack.setArtistId(responseTrack.getArtist().getId());
                    }
                    if (responseTrack.getAlbum() != null) {
                        mAlbumHashMap.put(responseTrack.getAlbum().getId(), responseTrack.getAlbum());
                        responseTrack.setAlbumId(responseTrack.getAlbum().getId());
                    }
                    if (responseTrack.getAudioContents() != null && responseTrack.getAudioContents().size() > 0) {
                        mContentHash.put(responseTrack.getId(), responseTrack.getAudioContents().get(0));
                    }
                    // If we just received the track that is playing, load its media.
                    Track currentTrack = getCurrentTrack();
                    // When the reply is for the playing track it replaces the queue entry and its
                    // media is loaded; a playback URL is requested if none is stored yet.
                    if (currentTrack != null && responseTrack.getId() == currentTrack.getId()) {
                        this.mAudioTracks.set(this.songPosn, responseTrack);
                        if (responseTrack != null && responseTrack.getAudioContents() != null && responseTrack.getAudioContents().size() > 0) {
                            AudioContent lContent = responseTrack.getAudioContents().get(0);
                            if (lContent != null) {
                                this.loadRemoteMedia(this.mPlaybackUrls.get(responseTrack.getAudioContents().get(0).getId()), responseTrack);
                                if (this.mPlaybackUrls.get(lContent.getId()) == null) {
                                    this.requestPlayback(lContent.getId(), responseTrack.getId());
                                }
                            }
                        }
                    }

                    // The reply also replaces the track in both lists. A track missing from a list
                    // gives an index equal to its size, so set throws and the outer catch logs it.
                    int songPosn = 0;

                    for (final Track track : this.mAudioTracks) {
                        if (track != null && track.getId() == responseTrack.getId()) {
                            break;
                        }
                        songPosn++;
                    }
                    this.mAudioTracks.set(songPosn, responseTrack);

                    songPosn = 0;

                    for (final Track track : this.mOriginalAudioTracks) {
                        if (track != null && track.getId() == responseTrack.getId()) {
                            break;
                        }
                        songPosn++;
                    }

                    this.mOriginalAudioTracks.set(songPosn, responseTrack);


                }
            } else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumTracks && response != null && !cache) {

                // Cached replies are ignored. Page 1 replaces the queue and later pages append. A
                // full page of 25 asks for the next; a shorter one ends loading. Example: 60
                // tracks come as 25, 25 and 10, and the third reply starts playback; with exactly
                // 50 the third page is empty and still ends it.
                Tracks responseAlbum = (Tracks) response;
                if (responseAlbum != null) {
                    if (this.mContainerPage == 1) {
                        this.mAudioTracks = new ArrayList<Track>(responseAlbum.getTracks());
                    } else {
                        if (this.mAudioTracks != null) {
                            this.mAudioTracks.addAll(responseAlbum.getTracks());
                        }
                    }
                    if (responseAlbum.getTracks().size() >= 25) {
                        this.mContainerPage++;
                        new DataAccessLayer(getApplicationContext(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbumTracks, getParamsAlbum(mContainerId));
                    } else {
                        // Last page
                        this.setAudioTracks(mAudioTracks, 0);
                        // Listeners are called over a snapshot copy, so one may add or remove
                        // listeners during the callback without breaking the loop.
                        if (this.mMusicServiceInterface != null) {
                            CopyOnWriteArrayList<MusicServiceInterface> lAllCopy = new CopyOnWriteArrayList<MusicServiceInterface>(mMusicServiceInterface);
                            for (MusicServiceInterface lSer : lAllCopy) {
                                lSer.onContainerIdFullyLoaded(this.mContainerId);
                            }
                        }
                    }
                }
            } else if (wsType == DataAccessLayer.WS_TYPE.WsTypePlaylist && response != null && !cache) {
                // Same paging as the album branch, with offsets from getParamsPlaylist.
                ArrayList<Track> responsePlaylist = (ArrayList<Track>) response;
                if (responsePlaylist != null) {
                    if (this.mContainerPage == 1) {
                        this.mAudioTracks = new ArrayList<Track>(responsePlaylist);
                    } else {
                        if (this.mAudioTracks != null) {
                            this.mAudioTracks.addAll(responsePlaylist);
                        }
                    }
                    if (responsePlaylist.size() >= 25) {
                        this.mContainerPage++;
                        new DataAccessLayer(getApplicationContext(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypePlaylist, getParamsPlaylist(mContainerId));
                    } else {
                        // Last page
                        this.setAudioTracks(mAudioTracks, 0);
                        if (this.mMusicServiceInterface != null) {
                            CopyOnWriteArrayList<MusicServiceInterface> lAllCopy = new CopyOnWriteArrayList<MusicServiceInterface>(mMusicServiceInterface);
                            for (MusicServiceInterface lSer : lAllCopy) {
                                lSer.onContainerIdFullyLoaded(this.mContainerId);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError error) {

    }

    /**
     * Runs after a track request ends, success or not, and clears its pending mark by the track_id
     * sent, so a failed fetch does not block the next one.
     */
    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> requestData, boolean cache) {
        if (wsType == DataAccessLayer.WS_TYPE.WsTypeTrack) {
            if (requestData != null && mTrackRequestPending != null) {
                String trackId = requestData.get("track_id");
                if (trackId != null) {
                    mTrackRequestPending.put(Long.valueOf(trackId), null);
                }
            }


        }
    }

    public Album getAlbum(final long albumId) {
        return (this.mAlbumHashMap != null ? this.mAlbumHashMap.get(albumId) : null);
    }

    public Artist getArtist(final long artistId) {
        return(this.mArtistHashMap != null ? this.mArtistHashMap.get(artistId) : null);
    }

    /**
     * Builds one Track per content with the content id as the track id, so mContentHash and
     * mPlaybackUrls share that key and each URL is the content's download URI. Unlike
     * setAudioTracks it clears both caches and always sets playOriginal. A track is owned when the
     * content's user id matches the session user. Shuffle and position -1 work as in
     * setAudioTracks.
     */
    public void playAudioContents(final ArrayList<AudioContent> audioContents, final int songPosn) {
        ChromeCastSingleton.getVideoCastManager(getApplicationContext(), false).stopFayeNotificationService();
        setupCastListener();
        AudioContent lContent = getContentForPosition(this.songPosn);
        if (lContent != null) {
            this.closePlayback(lContent.getId());
        }
        mOriginalAudioTracks = new ArrayList<Track>(audioContents.size());
        mAudioTracks = new ArrayList<Track>(audioContents.size());
        this.mContentHash.clear();
        this.mPlaybackUrls.clear();

        this.songPosn = songPosn;
        this.playOriginal = true;

        for (AudioContent content : audioContents) {
            Track t = new Track();
            t.setId(content.getId());
            t.setTitle(content.getTitle());
            t.setDuration((long) content.getDuration());
            t.setIsOwned( (content.getUserId() == UserSession.sharedInstance().getUserInfos().getId()) ? true : false);
            ArrayList<AudioContent> audioContentses = new ArrayList<AudioContent>(1);
            audioContentses.add(content);
            t.setAudioContents(audioContentses);
            this.mOriginalAudioTracks.add(t);
            this.mAudioTracks.add(t);
            this.mContentHash.put(content.getId(), content);
            // Each content needs a non-null download object here, or the loop throws before
            // playback starts.
            this.mPlaybackUrls.put(content.getId(), content.getDownloadObject().getUri());
        }

        if (isShuffleEnable || songPosn == -1) {
            ShuffleList.shuffleListTrack(mAudioTracks, this.songPosn);
            if (songPosn == -1) {
                isShuffleEnable = true;
                this.songPosn = 0;
            } else this.songPosn = 0;
        }

        this.playSong(-1);
        this.isActive = true;
    }

}
