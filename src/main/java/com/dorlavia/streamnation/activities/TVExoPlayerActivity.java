package com.dorlavia.streamnation.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.notification.FayeService;
import com.dorlavia.notification.faye.FayeServiceListener.FayeNotificationInterface;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.utils.ExtractorRendererBuilder;
import com.dorlavia.streamnation.utils.HlsRendererBuilder;
import com.dorlavia.streamnation.utils.SNExoPlayer;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.FayeNotificationDialog;
import com.dorlavia.views.FayeNotificationDialog.FayeNotificationDialogInterface;
import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.text.SubtitleLayout;

import java.util.List;
import java.util.Timer;

import unnamed.BackgroundAudioMenuListener;
import unnamed.ChainedMenuItemClickListener;
import unnamed.SeekbarUpdateTask;

/**
 * Android TV video player: plays the overlay's playback URI with SNExoPlayer (HLS when the URI
 * holds ".m3u8", a plain file otherwise), feeds the overlay's seekbar every second, offers audio
 * and video track menus and leaves when the server stops the playback.
 */
public class TVExoPlayerActivity extends TVPlayerActivity implements SurfaceHolder.Callback, SNExoPlayer.Listener,
        SNExoPlayer.CaptionListener, FayeNotificationInterface, FayeNotificationDialogInterface {

    private static final int MENU_GROUP_TRACKS = 1;
    /** Keeps track item ids clear of Menu.NONE, which the background-audio item uses. */
    private static final int ID_OFFSET = 2;

    public SNExoPlayer player;
    /** Last known duration in milliseconds; 0 until the player knows it. */
    public long playerDuration;
    public long mCurrentPos;
    /** When set, leaving the screen keeps the sound playing. */
    public boolean enableBackgroundAudio;

    private AspectRatioFrameLayout mVideoFrame;
    private SurfaceView mSurfaceView;
    private SubtitleLayout mSubtitleLayout;

    private Uri mContentUri;
    private boolean mIsHls;
    private boolean mPlayerNeedsPrepare;
    private boolean mVideoLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_player);

        mVideoFrame = (AspectRatioFrameLayout) findViewById(R.id.objectcontainer);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface);
        mSurfaceView.getHolder().addCallback(this);
        mSubtitleLayout = (SubtitleLayout) findViewById(R.id.subtitles_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        preparedResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player == null) {
            return;
        }
        if (isFinishing()) {
            bookmarkOnClose();
        } else if (enableBackgroundAudio) {
            player.setBackgrounded(true);
        } else {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this, FayeService.class));
    }

    // region TVPlayerActivity

    @Override
    protected void restartTrickplayTimer() {
        stopTrickplayTimer();
        mSeekbarTimer = new Timer();
        mSeekbarTimer.scheduleAtFixedRate(new SeekbarUpdateTask(this, null), 100, 1000);
    }

    /**
     * Plays path from its start.
     */
    @Override
    protected void playVideo(String path) {
        mSeekTo = 0;
        this.path = path;
        initMedia(path);
    }

    /**
     * Back on screen: the picture returns and playback goes on unless the user had paused it.
     */
    @Override
    protected void preparedResume() {
        if (player != null) {
            player.setBackgrounded(false);
            player.setSurface(mSurfaceView.getHolder().getSurface());
            player.setPlayWhenReady(!mUserForcePause);
        }
    }

    /**
     * The subtitle file is read when the player is built, so the player is rebuilt at the current
     * position.
     */
    @Override
    protected void addSubtitles() {
        if (player != null) {
            mSeekTo = player.getCurrentPosition();
            releasePlayer();
            preparePlayer();
        }
        if (mSubtitleLayout != null) {
            mSubtitleLayout.setVisibility(mSubtitlePath != null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void destroyMedia() {
        if (mHandler != null) {
            mHandler.removeCallbacks(BookmarkPause);
        }
        releasePlayer();
    }

    /**
     * Pauses or resumes on the user's behalf; with hideLoader the progress bar goes too.
     */
    @Override
    protected void togglePlayback(boolean hideLoader) {
        if (player == null) {
            return;
        }
        if (player.getPlayerControl().isPlaying()) {
            mUserForcePause = true;
            player.getPlayerControl().pause();
        } else {
            mUserForcePause = false;
            player.getPlayerControl().start();
        }
        if (mPlaybackOverlayFragment != null) {
            mPlaybackOverlayFragment.setPlayButtonState(!mUserForcePause);
        }
        if (hideLoader && mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a new player for path, starting at mSeekTo. The overlay asks again for the stream it
     * shows each time its view is rebuilt (back from the subtitles page): that player goes on.
     */
    @Override
    protected void initMedia(String path) {
        if (path == null || (player != null && !mPlayerNeedsPrepare && path.equals(String.valueOf(mContentUri)))) {
            return;
        }
        mContentUri = Uri.parse(path);
        mIsHls = path.contains(".m3u8");
        mVideoLoaded = false;
        mUserForcePause = false;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        releasePlayer();
        preparePlayer();
    }

    /**
     * Sends the current position to the server; with reset the one-minute bookmark timer starts
     * over.
     */
    @Override
    public void bookmarkLastPause(boolean reset) {
        if (player != null && mPlaybackOverlayFragment != null) {
            mPlaybackOverlayFragment.bookmarkLastPause(false, player.getCurrentPosition());
        }
        if (reset && mHandler != null) {
            mHandler.removeCallbacks(BookmarkPause);
            mHandler.postDelayed(BookmarkPause, 60000);
        }
    }

    @Override
    public void restartVideo() {
        seekTo(0);
    }

    @Override
    public void seekTo(long seekTo) {
        if (player != null) {
            player.seekTo(seekTo);
        }
    }

    @Override
    public void forcePause() {
        if (player != null) {
            player.getPlayerControl().pause();
        }
    }

    @Override
    public void forceResume() {
        if (player != null) {
            mUserForcePause = false;
            player.getPlayerControl().start();
            if (mPlaybackOverlayFragment != null) {
                mPlaybackOverlayFragment.setPlayButtonState(true);
            }
        }
    }

    // endregion

    // region Tracks

    public int getAudioTrackCount() {
        return player == null ? 0 : player.getTrackCount(SNExoPlayer.TYPE_AUDIO);
    }

    public int getVideosTrackCount() {
        return player == null ? 0 : player.getTrackCount(SNExoPlayer.TYPE_VIDEO);
    }

    public void showVideoPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        configurePopupWithTracks(popup, null, SNExoPlayer.TYPE_VIDEO);
        popup.show();
    }

    /**
     * The audio menu also holds the background-audio switch, above the tracks.
     */
    public void showAudioPopup(View view) {
        PopupMenu popup = new PopupMenu(this, view);
        MenuItem backgroundAudioItem = popup.getMenu().add(Menu.NONE, Menu.NONE, Menu.NONE, R.string.enable_background_audio);
        backgroundAudioItem.setCheckable(true);
        backgroundAudioItem.setChecked(enableBackgroundAudio);
        configurePopupWithTracks(popup, new BackgroundAudioMenuListener(this, backgroundAudioItem), SNExoPlayer.TYPE_AUDIO);
        popup.show();
    }

    /**
     * Selects the track of the clicked item; items outside the track group are not handled.
     */
    public boolean onTrackItemClick(MenuItem item, int type) {
        if (player == null || item.getGroupId() != MENU_GROUP_TRACKS) {
            return false;
        }
        player.selectTrack(type, item.getItemId() - ID_OFFSET);
        return true;
    }

    private void configurePopupWithTracks(PopupMenu popup, PopupMenu.OnMenuItemClickListener listener, int type) {
        popup.setOnMenuItemClickListener(new ChainedMenuItemClickListener(this, listener, type));
        if (player == null) {
            return;
        }
        Menu menu = popup.getMenu();
        int trackCount = player.getTrackCount(type);
        for (int i = 0; i < trackCount; i++) {
            String name = player.getTrackName(type, i);
            menu.add(MENU_GROUP_TRACKS, i + ID_OFFSET, Menu.NONE, name != null ? name : String.valueOf(i + 1));
        }
        menu.setGroupCheckable(MENU_GROUP_TRACKS, true, true);
        MenuItem selected = menu.findItem(player.getSelectedTrackIndex(type) + ID_OFFSET);
        if (selected != null) {
            selected.setChecked(true);
        }
    }

    // endregion

    // region Player

    private void preparePlayer() {
        if (mContentUri == null) {
            return;
        }
        if (player == null) {
            player = new SNExoPlayer(getRendererBuilder());
            player.addListener(this);
            player.setCaptionListener(this);
            player.setSubtitle(mSubtitlePath, this);
            mPlayerNeedsPrepare = true;
        }
        if (mPlayerNeedsPrepare) {
            player.prepare();
            mPlayerNeedsPrepare = false;
            player.seekTo(mSeekTo);
        }
        player.setSurface(mSurfaceView.getHolder().getSurface());
        player.setPlayWhenReady(!mUserForcePause);

        mHandler.removeCallbacks(BookmarkPause);
        mHandler.postDelayed(BookmarkPause, 60000);
    }

    private SNExoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = CoreNationApp.getInstance().getUserAgent();
        if (mIsHls) {
            return new HlsRendererBuilder(this, userAgent, mContentUri.toString(), null);
        }
        return new ExtractorRendererBuilder(this, userAgent, mContentUri);
    }

    private void releasePlayer() {
        if (player != null) {
            playerDuration = 0;
            player.release();
            player = null;
        }
    }

    /**
     * The last position is sent with the close action, off the main thread, before the screen
     * goes away.
     */
    private void bookmarkOnClose() {
        final VideoContent content = mPlaybackOverlayFragment != null ? mPlaybackOverlayFragment.getContent() : null;
        final int position = (int) (player.getCurrentPosition() / 1000);
        final Context context = getApplicationContext();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                ChromeCastVideoProvider.bookmarkLastPauseOnCurrentThread(true, position, content, context);
            }
        });
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        if (mPlaybackOverlayFragment != null) {
            mPlaybackOverlayFragment.onStateChanged(playWhenReady, playbackState);
        }
        // 2 preparing, 3 buffering, 4 ready, 5 ended
        if (playbackState == 2 || playbackState == 3) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } else if (playbackState == 4) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (!mVideoLoaded && mPlaybackOverlayFragment != null) {
                mVideoLoaded = true;
                mPlaybackOverlayFragment.videoLoaded();
                mPlaybackOverlayFragment.setPlayButtonState(playWhenReady);
            }
        } else if (playbackState == 5 && mNextEpisode == null) {
            finish();
        }
    }

    @Override
    public void onError(Exception e) {
        Toast.makeText(getApplicationContext(), R.string.error_playback_not_supported, Toast.LENGTH_LONG).show();
        // The next preparePlayer prepares this player again.
        mPlayerNeedsPrepare = true;
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        mVideoFrame.setAspectRatio(height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void onCues(List<Cue> cues) {
        mSubtitleLayout.setCues(cues);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.blockingClearSurface();
        }
    }

    // endregion

    // region Stop from the server

    /**
     * The server stopped this playback (another device took over): playback pauses and a dialog
     * explains it; its button leaves the player.
     */
    @Override
    public void onStopPlayback(String token) {
        if (player != null && player.getPlayerControl().isPlaying()) {
            togglePlayback(false);
        }
        if (!isFinishing()) {
            new FayeNotificationDialog(this).show(this, this, false);
        }
    }

    @Override
    public void onGotIt() {
        finish();
    }

    // endregion
}
