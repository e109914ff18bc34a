/*
 * Plays one video item in a host activity, either locally through an SNExoPlayer drawn onto a
 * SurfaceView or by handing it to a connected Cast device. onViewCreated reads the content, its
 * movie or show, the playback, the subtitle and the start position from the activity's intent
 * extras. loadPlaylistFromContent then picks a source: a known playback URI, a finished download,
 * or a playback web-service request whose answer arrives in onSuccessOnMainThread. playVideo sets
 * the renderer type, builds the Cast MediaInfo and tries remote playback, then initMedia rebuilds
 * the local player through releasePlayer and preparePlayer. The fields mSeekTo, contentUri,
 * contentType and mSubtitlePath are read on every rebuild, so subtitle, quality and
 * audio-capability changes each restart playback from a saved position.
 */
package com.dorlavia.fragment.video;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;
import androidx.mediarouter.app.MediaRouteButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.accessibility.CaptioningManager;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.HlsPlaylist;
import com.dorlavia.data.model.MediaMetadataShow;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Playback;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.notification.FayeService;
import com.dorlavia.notification.faye.FayeServiceListener;
import com.dorlavia.notification.faye.FayeServiceListener.FayeNotificationInterface;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.SubtitlesActivity;
import com.dorlavia.streamnation.utils.DashRendererBuilder;
import com.dorlavia.streamnation.utils.EventLogger;
import com.dorlavia.streamnation.utils.ExtractorRendererBuilder;
import com.dorlavia.streamnation.utils.HlsRendererBuilder;
import com.dorlavia.streamnation.utils.SNExoPlayer;
import com.dorlavia.streamnation.utils.SmoothStreamingRendererBuilder;
import com.dorlavia.streamnation.utils.SmoothStreamingTestMediaDrmCallback;
import com.dorlavia.streamnation.utils.UnsupportedDrmException;
import com.dorlavia.streamnation.utils.WidevineTestMediaDrmCallback;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastUtils;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.utils.chromecast.SNVideoCastManager;
import com.dorlavia.views.FayeNotificationDialog;
import com.dorlavia.views.FayeNotificationDialog.FayeNotificationDialogInterface;
import com.dorlavia.views.SubtitleView.SubtitleDialogListener;
import com.dorlavia.views.widget.MediaController;
import com.dorlavia.views.widget.SNMediaController;
import com.dorlavia.views.widget.nowplaying.NowPlayingViewContainer;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.SubtitleLayout;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesListener;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import unnamed.BookmarkLastPauseTask;
import unnamed.BookmarkPauseRunnable;
import com.google.android.exoplayer.text.CaptionStyleCompat;
import unnamed.ChromeCastConsumer;
import com.google.android.exoplayer.text.Cue;
import unnamed.MediaPlayerControlBridge;
import unnamed.SubtitleClickListener;
import com.google.android.exoplayer.util.Util;

/**
 * Receives surface, audio-capability, web-service, push-notification, player, caption and
 * media-controller callbacks on this one instance, so they all share its fields. Most callbacks
 * check getActivity() first because they can arrive while the fragment is detached.
 */
public class ExoPlayerFragment extends Fragment implements
        SurfaceHolder.Callback, OnClickListener, AudioCapabilitiesListener,
        DataAccessLayerListener, FayeNotificationInterface,
        SNExoPlayer.CaptionListener, SNExoPlayer.Id3MetadataListener,
        SNExoPlayer.Listener, FayeNotificationDialogInterface,
        SubtitleDialogListener, MediaController.OnHiddenListener,
        MediaController.OnShownListener,
        SNMediaController.SNMediaControllerListener {

    private static final String TAG = ExoPlayerFragment.class.getSimpleName();

    private AspectRatioFrameLayout videoFrame;
    private SurfaceView surfaceView;
    private SubtitleLayout subtitleLayout;

    // Activity lifecycle
    public Handler mHandler;
    protected boolean mResumed;
    /**
     * Start position in milliseconds, applied with player.seekTo right after each prepare. It
     * comes from EXTRA_SEEKTO, from the content's paused-at seconds times 1000, or from the
     * player's position saved before a rebuild.
     */
    protected long mSeekTo;
    private long mLastPos;

    // Subtitle
    protected String mSubtitlePath = null;
    /**
     * Currently chosen subtitle. When it is non-null the subtitle button reads as "adjust" instead
     * of "choose", and it is passed to Cast through ChromeCastVideoProvider.
     */
    protected OSubtitle mSubtitle = null;

    /**
     * Both data layers report back to this fragment. The first fetches content and the second
     * fetches playback. Callbacks are told apart by WS_TYPE, not by which instance fired them.
     */
    protected DataAccessLayer mDataAccessLayer;
    protected DataAccessLayer mDataAccessLayerPlayback;
    public VideoContent mContent;
    protected TVShowEpisode mEpisode;
    protected Playback mPlayback;
    protected boolean mAutoPlay;
    /**
     * Movie or TVShow the content belongs to. Its type decides isCastable and which thumbnails and
     * show metadata are copied onto mContent.
     */
    public Object mObject;

    protected int mStatusBarHeight;
    public SNMediaController mMediaController;
    public SNExoPlayer player;
    private EventLogger eventLogger;
    /**
     * Set when a new player is built or after onError, so that the next preparePlayer call
     * prepares and seeks. It is cleared right after prepare.
     */
    private boolean playerNeedsPrepare;

    /**
     * contentUri is parsed in initMedia. contentType chooses the builder in getRendererBuilder: 0
     * DASH, 1 SmoothStreaming, 2 HLS, 3 extractor.
     */
    private Uri contentUri;
    private int contentType;

    protected boolean mPrepared;
    /**
     * True after the user paused with the play/pause button, false after the user resumed with it.
     */
    protected boolean mUserForcePause;

    protected View mProgressBar;
    protected View mProgressChromecast;
    public TextView mPlayPauseButton;
    protected TextView mSubtitleButton;

    /**
     * Last capabilities reported by the receiver. They are compared in onAudioCapabilitiesChanged
     * and passed to the DASH and HLS builders.
     */
    private AudioCapabilities audioCapabilities;
    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    // Audio / Video
    protected boolean mLoadStarded;
    /**
     * Last path handed to initMedia through playVideo. It is reused when playVideo's try block
     * throws.
     */
    protected String path;
    /**
     * Posted on mHandler 60 s after each preparePlayer call and removed in onDestroy.
     */
    public Runnable BookmarkPause = new BookmarkPauseRunnable(this);

    /**
     * Cast media description. While it is null, loadRemoteMedia must fetch a playback before it
     * can load anything on the Cast device.
     */
    protected MediaInfo mSelectedMedia;
    /** The media route button. */
    protected MediaRouteButton mMediaRouteButton;
    protected VideoCastConsumerImpl mCastConsumer;
    public SNVideoCastManager mCastManager;

    /**
     * Control object given to the media controller in preparePlayer, so that controller actions go
     * through this fragment's player.
     */
    protected MediaController.MediaPlayerControl mControllerBridge = new MediaPlayerControlBridge(
            this);

    /**
     * Inflates the player layout and registers this fragment for surface events, so the player
     * gets a surface whenever both exist. The audio receiver is created here, registered in
     * onResume and unregistered in onPause.
     */
    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater,
            ViewGroup paramViewGroup, Bundle paramBundle) {

        View rootView = paramLayoutInflater.inflate(
                R.layout.video_player_layout, paramViewGroup, false);

        this.videoFrame = ((AspectRatioFrameLayout) rootView
                .findViewById(R.id.objectcontainer));

        this.surfaceView = ((SurfaceView) rootView.findViewById(R.id.surface));
        this.surfaceView.getHolder().addCallback(this);

        this.subtitleLayout = ((SubtitleLayout) rootView
                .findViewById(R.id.subtitles_layout));

        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(getActivity(), this);
        
        // The UI counter is raised in onResume and lowered in onPause.
        mCastManager = ChromeCastSingleton.getVideoCastManager(getActivity(), true);
        
        setupCastListener();

        return rootView;
    }

    /**
     * The handler and both data layers are created here because onViewCreated and
     * loadPlaylistFromContent use them before any playback starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.mHandler = new Handler();

        this.mDataAccessLayer = new DataAccessLayer(getActivity(), this);
        this.mDataAccessLayerPlayback = new DataAccessLayer(getActivity(), this);

        setHasOptionsMenu(true);
    }

    /**
     * Looks up the subtitle and route buttons in the activity's view hierarchy, not the
     * fragment's. Both are shown, and the route button is attached to the cast manager, when the
     * content is castable. Both are hidden when content is loaded but not castable. Their
     * visibility is left alone while the manager or the content is null.
     */
    public void invalidateOptionsMenu() {

        if (getActivity() == null) {
            return;
        }

        this.mSubtitleButton = (TextView) getActivity().findViewById(
                R.id.subtitle_button);
        this.mMediaRouteButton = (MediaRouteButton) getActivity().findViewById(
                R.id.media_route_menu_item);
        
        if(mCastManager != null && mContent != null && isCastable())
        {
        	mSubtitleButton.setVisibility(View.VISIBLE);
        	mMediaRouteButton.setVisibility(View.VISIBLE);
            this.mCastManager.addMediaRouterButton(mMediaRouteButton);
        }
        else if(mCastManager != null && mContent != null && !isCastable())
        {
        	mSubtitleButton.setVisibility(View.GONE);
        	mMediaRouteButton.setVisibility(View.GONE);
        }

        // Set Text
        if (this.mSubtitleButton != null) {
            if (this.mSubtitle != null) {
                this.mSubtitleButton
                        .setText(R.string.loading_screen_subtitle_button_adjust);
            } else {
                this.mSubtitleButton
                        .setText(R.string.loading_screen_subtitle_button);
            }

            // Set onClickListener
            OnClickListener listener = new SubtitleClickListener(this);
            this.mSubtitleButton.setOnClickListener(listener);
        }
    }

    /**
     * Opens SubtitlesActivity with the current subtitle and content, and only does so when both
     * content and player exist. The player position is stored in whole seconds: 95,500 ms becomes
     * pausedAt 95. The result is delivered to the activity, not to this fragment. The player is
     * paused while the picker is shown.
     */
    public void showSubtitleView() {
        Intent intent = new Intent(getActivity(), SubtitlesActivity.class);
        intent.putExtra("ARG_CHOOSED_SUBTITLE", mSubtitle);
        intent.putExtra("ARG_CHOOSED_CONTENT", mContent);

        if (mContent != null && player != null) {
            mContent.setPausedAt((int) (player.getCurrentPosition() / 1000));
            // REQUEST_CODE_SUBTITLE is the request code the activity receives back with the result.
            getActivity().startActivityForResult(intent, SubtitlesActivity.REQUEST_CODE_SUBTITLE);

            if (player != null && player.getPlayerControl() != null
                    && player.getPlayerControl().canPause()) {
                player.getPlayerControl().pause();
            }
        }
    }

    /**
     * Order matters here: views first, then intent extras, then copying movie or show details onto
     * mContent, then the title, buttons and subtitles. loadPlaylistFromContent runs last because
     * it needs mContent and mPlayback.
     */
    @Override
    public void onViewCreated(View paramView, Bundle paramBundle) {
        super.onViewCreated(paramView, paramBundle);
        // Init
        this.mProgressBar = paramView.findViewById(R.id.progressBar);
        this.mProgressChromecast = paramView.findViewById(R.id.progressChromecastBar);
        this.mStatusBarHeight = getStatusBarHeight();

        // Click Listener
        this.mPlayPauseButton = (TextView) paramView
                .findViewById(R.id.button_player_play);
        this.mPlayPauseButton.setOnClickListener(this);

        // This runs before mContent is read from the intent below, so it only fires when mContent
        // was already set. The reply comes back as WsTypeVideoContent.
        if (mContent != null) {
            mDataAccessLayer.getContent(mContent.getId());
        }

        if (getActivity() != null) {
            Activity activity = getActivity();

            mContent = (VideoContent) activity.getIntent().getSerializableExtra(
                    "EXTRA_CONTENT_PLAYER");
            mObject = activity.getIntent().getSerializableExtra(
                    "EXTRA_OBJECT_PLAYER");
            mEpisode = (TVShowEpisode) activity.getIntent()
                    .getSerializableExtra(
                            "EXTRA_EPISODE_PLAYER");
            mPlayback = (Playback) activity.getIntent().getSerializableExtra(
                    "EXTRA_SELECTED_PLAYBACK");
            mSubtitlePath = activity.getIntent().getStringExtra(
                    "EXTRA_SELECTED_SUBTITLE_PATH");
            mSubtitle = (OSubtitle) activity.getIntent()
                    .getSerializableExtra(
                            "EXTRA_SELECTED_SUBTITLE");
            mAutoPlay = activity.getIntent().getBooleanExtra(
                    "EXTRA_AUTO_PLAY", true);
            
            ChromeCastVideoProvider.setCurrentSubtitle(mSubtitle);

            // A nonzero mSeekTo is kept. The intent extra is only read when the position is still
            // zero.
            if (mSeekTo == 0) {
                mSeekTo = activity.getIntent().getLongExtra(
                        "EXTRA_SEEKTO", mSeekTo);
            }

            if (mObject != null) {
                if (mObject instanceof Movie) {
                    Movie movie = (Movie) mObject;

                    // When a thumbnail is missing, ContentUtils is called on the movie first and
                    // the movie's value is then copied onto mContent. The full-size image is
                    // requested with "high".
                    if (movie.getGalleryThumbUri() == null) {
                        ContentUtils.getThumbForGrid(movie);
                    }
                    mContent.setGalleryThumbUri(movie.getGalleryThumbUri());

                    if (movie.getFullThumbUri() == null) {
                        ContentUtils.getThumb(movie, "high");
                    }
                    mContent.setFullThumbUri(movie.getFullThumbUri());
                    mContent.setTitle(movie.getName());
                } else if (mObject instanceof TVShow) {
                    TVShow show = (TVShow) mObject;

                    if (show.getGalleryThumbUri() == null) {
                        ContentUtils.getThumbForGrid(show);
                    }
                    mContent.setGalleryThumbUri(show.getGalleryThumbUri());

                    if (show.getFullThumbUri() == null) {
                        ContentUtils.getThumb(show, "high");
                    }
                    mContent.setFullThumbUri(show.getFullThumbUri());

                    if (mContent instanceof TVShowContent) {
                        TVShowContent showContent = (TVShowContent) mContent;

                        // A MediaMetadataShow is created when missing so that setTVShow has an
                        // object to attach the show to.
                        if (showContent.getMediaMetadata() == null) {
                            showContent
                                    .setMediaMetadata(new MediaMetadataShow());
                        }

                        showContent.getMediaMetadata().setTVShow(show);
                    }
                }
            }

            if (mContent != null && getActivity() != null) {
                AppCompatActivity compatActivity = (AppCompatActivity)getActivity();
                
                if(compatActivity != null)
                {
                	((ExoPlayerActivity) compatActivity).setTitle(mContent
                            .getTitle());
                }

                invalidateOptionsMenu();

                // Positions under 10 ms count as no position and are replaced by the content's
                // paused-at seconds: pausedAt 125 gives mSeekTo 125,000.
                if (mSeekTo < 10) {
                    mSeekTo = (long) (mContent.getPausedAt() * 1000);
                }
            }

            // addSubtitles only acts when a player already exists.
            if (mSubtitle != null && mSubtitlePath != null) {
                addSubtitles();
            }
        }

        // This runs even when no activity is attached. loadPlaylistFromContent does nothing while
        // mContent is null.
        loadPlaylistFromContent();
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. A lookup that finds nothing
     * yields id 0, and the method then returns 0.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Swaps the local spinner and play button for the Cast spinner. Each view is null-checked
     * because these views are only assigned in onViewCreated.
     */
    public final void showChromeCastLoader()
    {
    	if(mProgressChromecast != null)
    	{
    		mProgressChromecast.setVisibility(View.VISIBLE);
    	}
    	
    	if(mProgressBar != null)
    	{
    		mProgressBar.setVisibility(View.GONE);
    	}
    	
    	if(mPlayPauseButton != null)
    	{
    		mPlayPauseButton.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Hides only the Cast spinner. The local spinner and the play button are not restored here.
     */
    public final void hideChromeCastLoader()
    {
    	if(mProgressChromecast != null)
    	{
    		mProgressChromecast.setVisibility(View.GONE);
    	}
    }
    
    /*
     * Mobile CastSingleton functions
     */

    /**
     * Registers the cast consumer with the cast manager.
     */
    private void setupCastListener() {
        // The consumer is added here and again in onResume, and removed in onPause.
        mCastConsumer = new ChromeCastConsumer(this);
        if (mCastManager != null) {
            mCastManager.addVideoCastConsumer(mCastConsumer);
        }
    }
    
    /**
     * Only movies and TV shows can be cast. A null mObject is not castable.
     */
    private boolean isCastable()
    {
    	return (mObject != null && (mObject instanceof Movie || mObject instanceof TVShow));
    }
    
    /**
     * Works in two passes. Without a MediaInfo it requests a playback, and the WsTypePlayback
     * reply builds the MediaInfo and calls this method again. With a MediaInfo it works out a
     * start position, pauses local playback, loads the media on the Cast device and leaves the
     * player screen.
     */
    public void loadRemoteMedia() {

        // If fragment is not attached to activity or casting is disabled do nothing
        if(getActivity() == null || mCastManager == null || !mCastManager.isConnected() || !isCastable())
        {
            return;
        }

        showChromeCastLoader();

        if (mSelectedMedia == null) {
            Map<String, String> params = new HashMap<String, String>(1);
            params.put("content_id",
                    String.valueOf(mContent.getId()));
            mDataAccessLayerPlayback.callGetWs(WS_TYPE.WsTypePlayback, params); 
            
        } else {

            long mPosition = 0;

            // The position is only captured while the player is playing. A paused player leaves 0,
            // so the mSeekTo fallback below applies.
            if (player != null && player.getPlayerControl() != null) {
                if (player.getPlayerControl().isPlaying()) {
                    mPosition = player.getCurrentPosition();
                }

                if (player.getPlayerControl().canPause()) {
                    player.getPlayerControl().pause();
                }
            }
            
            // mPosition is in milliseconds. When local playback is under 10 s, the fallback is
            // mSeekTo, also in milliseconds.
            if(mPosition < 10 * 1000 && mSeekTo > 10)
            {
            	mPosition = mSeekTo;
            }
            
            // A resume point at or past the content's duration, given in seconds, restarts from 0.
            // For example, 3,600,000 ms against a duration of 3600 gives 3600 >= 3600, so the
            // position becomes 0. Positions of 10 s or less are passed on unchanged.
            if(mPosition > 10 * 1000)
            {
            	if(mPosition / 1000 >= mContent.getDuration())
                {
            		mPosition = 0;
                }
            }

            // If the connectivity check or the load throws, the screen stays open and the
            // exception goes to ChromeCastUtils.handleException.
            try {
                mCastManager.checkConnectivity();
                mCastManager.loadMedia(getActivity().getApplicationContext(), mContent, mSelectedMedia,
                        true, mPosition, mSelectedMedia.getCustomData(), mSubtitle);
                
                // The player screen is left as soon as the load is sent to the Cast device, and
                // the static NowPlayingViewContainer flag is then set.
                getActivity().onBackPressed();
                NowPlayingViewContainer.sShouldForceExpand = true;

            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
                ChromeCastUtils.handleException(getActivity(), e);
            } catch (NoConnectionException e) {
                e.printStackTrace();
                ChromeCastUtils.handleException(getActivity(), e);
            }
        }
    }
    
    /**
     * Runs BookmarkLastPauseTask on AsyncTask's shared thread pool, passing the cast flag, so the
     * bookmark work is done off the main thread.
     */
    public void bookmarkLastPause(boolean cast) {
        new BookmarkLastPauseTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cast);
    }
    
    /**
     * Does the bookmark work on the calling thread. It is skipped when there is no player or
     * content, or when the position is 1 s or less. The position is sent in whole seconds.
     */
    public void bookmarkLastPauseOnCurrentThread(boolean cast) {

        if (player != null && player.getCurrentPosition() > 1000 && mContent != null) {

            ChromeCastVideoProvider.bookmarkLastPauseOnCurrentThread(
                    cast, (int) (player.getCurrentPosition() / 1000), mContent, getActivity());
        }
    }
    
    /**
     * Handles a push notification that asks playback to stop. A dialog is shown and the player is
     * paused, and the dialog's acknowledgement comes back through onGotIt, which closes the
     * screen.
     */
    @Override
    public void onStopPlayback(String paramString) {
        if (getActivity() != null) {
            FayeNotificationDialog notifDialog = new FayeNotificationDialog(
                    getActivity());
            notifDialog.show(getActivity(), this, false);
            
            if (player != null && player.getPlayerControl() != null
                    && player.getPlayerControl().canPause()) {
                player.getPlayerControl().pause();
            }
        }
    }

    @Override
    public void onGotIt() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    // SurfaceHolder.Callback implementation

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player and the surface can appear in either order. preparePlayer sets the surface
        // when the player is built, and this call covers a surface that arrives later.
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
        // Do nothing.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the player from the surface before the surface is torn down.
            player.blockingClearSurface();
        }
    }

    // Internal methods

    private void configureSubtitleView() {
        // On API 19 and later the system caption settings supply the style and font scale. Older
        // versions use the default style at scale 1.
        CaptionStyleCompat captionStyle;
        float captionTextSize;
        if (Util.sdkInt >= 19) {
            captionStyle = getUserCaptionStyleV19();
            captionTextSize = getUserCaptionFontScaleV19();
        } else {
            captionStyle = CaptionStyleCompat.defaultStyle;
            captionTextSize = 1f;
        }
        subtitleLayout.setStyle(captionStyle);
        subtitleLayout.setFontScale(captionTextSize);
    }

    @TargetApi(19)
    private float getUserCaptionFontScaleV19() {
        // Returns a scale of 0 when no activity is attached.
        if (getActivity() == null) {
            return 0;
        }

        CaptioningManager captioningManager = (CaptioningManager) getActivity()
                .getSystemService(Context.CAPTIONING_SERVICE);
        return captioningManager.getFontScale();
    }

    @TargetApi(19)
    private CaptionStyleCompat getUserCaptionStyleV19() {
        if (getActivity() == null) {
            return null;
        }

        CaptioningManager captioningManager = (CaptioningManager) getActivity()
                .getSystemService(Context.CAPTIONING_SERVICE);
        return CaptionStyleCompat.createFromCaptionStyle(captioningManager
                .getUserStyle());
    }

    /**
     * Besides registering the audio receiver, this raises the cast UI counter and re-adds the
     * consumer that onPause removed. The receiver's reports arrive in onAudioCapabilitiesChanged,
     * which builds a player when none exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        configureSubtitleView();
        audioCapabilitiesReceiver.register();
        mResumed = true;
        if (mCastManager != null) {
            mCastManager.incrementUiCounter();
            if (mCastConsumer != null) {
                mCastManager.addVideoCastConsumer(mCastConsumer);
            }
        }
        // Runs last, so an override sees mResumed set and the cast consumer registered.
        preparedResume();
    }

    /**
     * Mirrors onResume: it unregisters the audio receiver, removes the cast consumer, lowers the
     * UI counter and pauses playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        audioCapabilitiesReceiver.unregister();
        mResumed = false;
        
        super.onPause();
        if (mCastManager != null) {
            
            if (mCastConsumer != null) {
                // The consumer is removed while paused and added again in onResume.
                mCastManager.removeVideoCastConsumer(mCastConsumer);
            }
            mCastManager.decrementUiCounter();
        }
        
        // The player is only paused here, so its position survives. It is released in onDestroy or
        // by a rebuild.
        if(player != null && player.getPlayerControl() != null &&
                player.getPlayerControl().canPause())
            player.getPlayerControl().pause();
    }

    // AudioCapabilitiesListener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // On the first report this.audioCapabilities is null, so equals fails and the player is
        // rebuilt. preparePlayer returns early while contentUri is null, so the capabilities are
        // stored and playback waits for initMedia.
        boolean audioCapabilitiesChanged = !audioCapabilities
                .equals(this.audioCapabilities);
        if (player == null || audioCapabilitiesChanged) {
            this.audioCapabilities = audioCapabilities;
            releasePlayer();
            preparePlayer();
        } else if (player != null) {
            player.setBackgrounded(false);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Hands the player's current caption cues to the subtitle view for drawing.
        subtitleLayout.setCues(cues);
    }

    @Override
    public void onId3Metadata(Map<String, Object> metadata) {
        // We don't render ID3 tags.
    }

    /**
     * Keeps the screen in step with the controller: the activity is told, the play button is
     * hidden and the subtitles slide back to their resting position.
     */
    @Override
    public void onHidden() {

        if (getActivity() != null) {
            ((ExoPlayerActivity) getActivity()).onHidden();

            mPlayPauseButton.setVisibility(View.GONE);
            subtitleTextViewAnimate(false);
        }
    }

    /**
     * Shows the play button and lifts the subtitles above the controller while it is visible.
     */
    @Override
    public void onShown() {

        if (getActivity() != null) {
            ((ExoPlayerActivity) getActivity()).onShown();

            mPlayPauseButton.setVisibility(View.VISIBLE);

            subtitleTextViewAnimate(true);
        }
    }

    // User controls

    protected void initMedia(String path) {

        // Does nothing when detached. Otherwise it stores the new URI and rebuilds the player from
        // scratch, so mSeekTo decides where playback starts.
        if (getActivity() != null) {
            mLoadStarded = true;

            contentUri = Uri.parse(path);

            releasePlayer();
            preparePlayer();
        }
    }

    /**
     * Empty hook called at the end of onResume.
     */
    protected void preparedResume() {
        // Do nothing
    }

    /**
     * Hides the controller and drops it, so the next preparePlayer call would create a new one.
     */
    protected void destroyController() {
        if (mMediaController != null) {
            mMediaController.hide();
            mMediaController = null;
        }
    }

    /**
     * The pending bookmark is removed so it cannot run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        
        super.onDestroy();
        destroyController();
        
        if (mHandler != null) {
            mHandler.removeCallbacks(BookmarkPause);
        }

        releasePlayer();
    }

    /*
     * Data Access Layer
     */

    public void loadPlaylistFromContent() {
        // Load first playlist
        if (mContent != null) {
            
            // Sources are tried in this order: the playback from the intent, then the content's
            // own playback, then a download record whose state equals 8, and finally a playback
            // web-service request.
            if(mPlayback == null && mContent.getPlayback() == null)
            {
                DownloadContentObject object = DNDatabaseHelper.sharedInstance(getActivity()).
                        getDownloadContentWithContentId(mContent.getId());
                
                if(object != null && object.getState() == 8)
                {
                    playVideo(object.getLocalUrl());
                }
                else
                {
                    Map<String, String> getParams = new HashMap<String, String>(1);
                    getParams.put("content_id", String.valueOf(mContent.getId()));
                    mDataAccessLayerPlayback.callGetWs(WS_TYPE.WsTypePlayback, getParams);   
                }
            }
            else
            {
                if (mPlayback == null) {
                    mPlayback = mContent.getPlayback();
                }
                this.playVideo(mPlayback.getPlayback_uri());
            }
        }
    }

    /**
     * A null path keeps the previous contentType. If building the MediaInfo or the remote load
     * throws, the error is logged and local playback is still attempted with this.path, which
     * still holds the previous path when the throw came before the assignment.
     */
    protected void playVideo(String path) {
        // init SourceType Video & Audio
        try {

            // 2 selects the HLS renderer builder, 3 the extractor one
            if (path != null) {
                if (path.contains(".m3u8")) {
                    contentType = 2;
                } else {
                    contentType = 3;
                }
            }
            
            mSelectedMedia = ChromeCastVideoProvider.buildMediaInfo(mContent, 
                    mEpisode, mObject, mSubtitlePath, mSubtitle);
           
            // loadRemoteMedia returns at once without a Cast connection or for non-castable
            // content, so local playback follows. When it does hand off, the local player is still
            // initialised afterwards.
            loadRemoteMedia();

            this.path = path;
            if (this.path != null) {
                initMedia(this.path);
            }
        } catch (Exception e) {
            Log.e(TAG, "error: " + e.getMessage(), e);
            initMedia(this.path);
        }
    }

    /**
     * Passes the response through unchanged to the main-thread callback.
     */
    @Override
    public Object onSuccessOnBg(WS_TYPE type, Object object,
            Map<String, String> params, boolean cacheUsed) {
        return object;
    }

    /**
     * For a playback reply, the playback is stored on the content, and a missing URI shows an
     * error and closes the screen. With Cast connected or connecting, the media is sent to the
     * device. Otherwise FayeService is started with the playback token and a listener bound to a
     * main-thread Handler, so stop requests reach onStopPlayback, and local playback begins.
     */
    @Override
    public void onSuccessOnMainThread(WS_TYPE type, Object response,
            Object params, boolean cacheUsed) {

        if(getActivity() != null)
        {
            // ONLY ON MAIN THREAD THIS CALLBACK
            if (type == WS_TYPE.WsTypePlayback) {
                if (response != null) {
                    mPlayback = (Playback) response;
                    mContent.setPlayback(mPlayback);
                    
                    if(mPlayback.getPlayback_uri() == null)
                    {
                        displayError();
                        getActivity().finish();
                    }
                    else 
                    {
                        if(mCastManager != null && (mCastManager.isConnected() || mCastManager.isConnecting()))
                        {
                            mSelectedMedia = ChromeCastVideoProvider.buildMediaInfo(mContent, mEpisode, 
                                    mObject, mSubtitlePath, mSubtitle);
                            this.loadRemoteMedia();
                        }
                        else 
                        {
                            
                            Intent intent = new Intent(getActivity(), FayeService.class);
                            intent.putExtra("PLAYBACK_TOKEN", mPlayback.getToken());
                            FayeServiceListener fayeListener = new FayeServiceListener(new Handler());
                            fayeListener.setListener(this);
                            intent.putExtra("SERVICE_LISTENER", fayeListener);
                            getActivity().startService(intent);
    
                            this.playVideo(mPlayback.getPlayback_uri());
                        }
                    }
                } else {
                    displayError();
                }
            } else if (type == WS_TYPE.WsTypeVideoContent) {
                if (response != null) {
                    // A content reply replaces mContent, re-attaches the show to its metadata and
                    // refreshes the buttons. The controller, if present, then gets the content's
                    // HLS playlists with the current playback.
                    mContent = (VideoContent) response;
                    if (mContent instanceof TVShowContent) {
                        TVShowContent content = (TVShowContent) mContent;
    
                        if (content.getMediaMetadata() == null) {
                            content.setMediaMetadata(new MediaMetadataShow());
                        }
    
                        content.getMediaMetadata().setTVShow((TVShow) mObject);
                    }
                    
                    invalidateOptionsMenu();
                }
    
                if (mMediaController != null) {
                    mMediaController.setHlsPlaylists(mContent.getHlsPlaylist(), mPlayback);
                }
            }
        }
        
        
    }

    /**
     * Every failed request type shows the same toast. The screen is not closed.
     */
    @Override
    public void onFail(WS_TYPE type, VolleyError volleyError) {
        displayError();
    }

    @Override
    public void onThreadFinished(WS_TYPE type, Map<String, String> getParams,
            boolean cacheUsed) {
    }

    private void displayError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.error_playback_not_supported, Toast.LENGTH_LONG).show();
        }
    }

    // Internal methods

    private SNExoPlayer.RendererBuilder getRendererBuilder() {
        // Returns null when no URI has been set, and throws IllegalStateException for a type
        // outside 0 to 3. The user agent is built from the app's context.
        String userAgent = Util.buildUserAgent(getActivity(),
                "ExoPlayerStreamNation");

        if (contentUri == null) {
            return null;
        }

        switch (contentType) {
        case 1:
            return new SmoothStreamingRendererBuilder(getActivity(), userAgent,
                    contentUri.toString(), new SmoothStreamingTestMediaDrmCallback());
        case 0:
            return new DashRendererBuilder(getActivity(), userAgent,
                    contentUri.toString(), new WidevineTestMediaDrmCallback(
                            contentUri.toString()), audioCapabilities);
        case 2:
            return new HlsRendererBuilder(getActivity(), userAgent,
                    contentUri.toString(), audioCapabilities);
        case 3:
            return new ExtractorRendererBuilder(getActivity(), userAgent,
                    contentUri);
        default:
            throw new IllegalStateException("Unsupported type: "
                    + contentType);
        }
    }

    /**
     * The controller is created once and anchored to the fragment's root view. A player is only
     * built when none exists, with its listeners and a new event-logger session. Prepare and seek
     * happen only when flagged, while the surface, play-when-ready and the bookmark timer are set
     * on every call.
     */
    private void preparePlayer() {

        if (contentUri == null) {
            return;
        }

        if (mMediaController == null) {
            mMediaController = new SNMediaController(getActivity());
            mMediaController.setOnShownListener(this);
            mMediaController.setOnHiddenListener(this);
            mMediaController.setAnimationStyle(R.style.PlayerAnimation);
            mMediaController.setControllerListener(this);

            mMediaController.setAnchorView(getView());
        }

        if (player == null) {
            player = new SNExoPlayer(getRendererBuilder());

            mMediaController.setMediaPlayer(mControllerBridge);
            mMediaController.show(3000);

            player.setSubtitle(mSubtitlePath, getActivity());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setMetadataListener(this);
            playerNeedsPrepare = true;

            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }

        // The seek happens right after prepare, so playback starts at mSeekTo: for example,
        // 125,000 ms starts at 2:05.
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
            player.seekTo(mSeekTo);
        }

        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(true);

        if (mHandler != null) {
            // Removing the callback before posting keeps at most one BookmarkPause pending.
            mHandler.removeCallbacks(BookmarkPause);
            mHandler.postDelayed(BookmarkPause, 60000);
        }
    }

    /**
     * Nulls the player so that the next preparePlayer call builds a new one, and ends the logger
     * session with it. The controller is kept.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            eventLogger.endSession();
            eventLogger = null;
        }
    }

    // SNExoPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // 5: playback ended; it is acted on as it is reached while playing, not when a pause
        // (such as onPause's) reports the ended state again
        if (playbackState == 5 && playWhenReady && getActivity() != null) {
            getActivity().onBackPressed();
        }

        // States other than those listed leave the spinner as it is.
        if (mProgressBar != null) {
            // 3, 2, 1: buffering, preparing, idle; 4: ready
            if (playbackState == 3 || playbackState == 2
                    || playbackState == 1) {
                mProgressBar.setVisibility(View.VISIBLE);
            } else if (playbackState == 4) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For DRM failures, reason 0 and reason 1 each have their own message and any other reason
     * shows the unknown-DRM message. Any error flags the player for a fresh prepare and seek on
     * the next preparePlayer call.
     */
    @Override
    public void onError(Exception e) {
        if (getActivity() == null) {
            return;
        }

        if (e instanceof UnsupportedDrmException) {
            // Special case DRM failures.
            UnsupportedDrmException drmError = (UnsupportedDrmException) e;
            int stringId = drmError.reason == 0 ? R.string.error_drm_not_supported :
                    (drmError.reason == 1
                            ? R.string.error_drm_unsupported_scheme
                            : R.string.error_drm_unknown);
            Toast.makeText(getActivity().getApplicationContext(),
                    stringId, Toast.LENGTH_LONG).show();
        }
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthAspectRatio) {
        // For 1920 by 1080 with a pixel ratio of 1.0 this gives about 1.78. A height of 0 falls
        // back to 1.
        float aspectRatio = height == 0 ? 1 : (width * pixelWidthAspectRatio) / height;
        videoFrame.setAspectRatio(aspectRatio);
    }

    /**
     * A manual pick plays that playlist's URI through a new Playback. The automatic choice returns
     * to the content's own playback. Either way initMedia rebuilds the player from the current
     * mSeekTo.
     */
    @Override
    public void onChangeSource(HlsPlaylist playlist, boolean isAuto) {

        if (!isAuto) {
            mPlayback = new Playback();
            mPlayback.setPlayback_uri(playlist.getUri());
        } else {
            mPlayback = mContent.getPlayback();
        }

        initMedia(mPlayback.getPlayback_uri());
    }

    // NO NEEDED

    @Override
    public void onError() {
    }

    @Override
    public void onDisplaySubtitles() {
    }

    @Override
    public void onDisplayLanguages() {
    }

    /**
     * Stores the chosen subtitle, updates the Cast provider, rebuilds the player with the new path
     * and refreshes the button label.
     */
    @Override
    public void onChoosedSubtitle(String subtitlePath, OSubtitle subtitle,
            Activity paramActivity, boolean startByHand) {

        // Without a new subtitle path ("no subtitle"), the Cast media info is rebuilt and the
        // subtitles are hidden.
        if (subtitlePath == null) {
            
            mSelectedMedia = ChromeCastVideoProvider.buildMediaInfo(mContent, 
                    mEpisode, mObject, subtitlePath, subtitle);
            
            subtitleLayout.setVisibility(View.INVISIBLE);
        } else {
            subtitleLayout.setVisibility(View.VISIBLE);
        }

        mSubtitle = subtitle;
        ChromeCastVideoProvider.setCurrentSubtitle(mSubtitle);
       
        
        mSubtitlePath = subtitlePath;
        addSubtitles();
        invalidateOptionsMenu();
    }

    /**
     * Saves the current position into mSeekTo before the rebuild, so that preparePlayer's
     * setSubtitle with the new path continues from the same point.
     */
    protected void addSubtitles() {
        Log.d("TVVitamio", "addSubtitles");

        if (player != null) {
            mSeekTo = player.getCurrentPosition();
            releasePlayer();
            preparePlayer();
        }
    }

    // Subtitle Animation functions

    private void subtitleTextViewAnimate(boolean show) {

        // The slide distance is the bottom margin for the current orientation. Showing moves the
        // subtitles up by that distance, and hiding moves them back to 0. clearAnimation stops a
        // running slide first, and fill-after keeps the final offset.
        if (getActivity() == null || subtitleLayout == null) {
            return;
        }

        subtitleLayout.clearAnimation();

        float transY = 0;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            transY = getResources().getDimension(R.dimen.spacing_content_bottom_margin_port);
        } else {
            transY = getResources().getDimension(R.dimen.spacing_content_bottom_margin);
        }

        float startY = ((show) ? 0 : -transY);
        float endY = ((show) ? -transY : 0);

        TranslateAnimation animation = new TranslateAnimation(0, 0, startY, endY);
        animation.setDuration(300);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        subtitleLayout.startAnimation(animation);
    }

    // OnClickListener interface

    @Override
    public void onClick(View paramView) {
        // Only the play button is handled here.
        if (paramView.getId() == R.id.button_player_play) {
            togglePlayback(false);
        }

    }

    /**
     * Flips between playing and paused and sets the button's icon text to match. With hide set,
     * both spinners are also hidden.
     */
    protected void togglePlayback(boolean hide) {

        if (player != null && player.getPlayerControl() != null) {

            if (player.getPlayerControl().isPlaying()) {
                mUserForcePause = true;

                if (player.getPlayerControl().canPause()) {
                    player.getPlayerControl().pause();
                }
                mPlayPauseButton.setText(R.string.player_icon_play);
            } else {
                mUserForcePause = false;
                player.getPlayerControl().start();
                mPlayPauseButton.setText(R.string.player_icon_pause);
            }

            if (hide && mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
                mProgressChromecast.setVisibility(View.GONE);
            }
        }
    }

}
