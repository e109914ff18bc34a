/*
 * A now-playing panel for video cast to a Chromecast, driven by the cast manager inherited from
 * NowPlayingView. commonInit wires the seek bar and the subtitle and quality buttons, then calls
 * refreshState, which registers a cast consumer, reads the receiver's status into mPlaybackState
 * and starts a one-second timer task. togglePlayback sends play or pause based on mPlaybackState
 * and sets it to BUFFERING until updatePlayerStatus overwrites it with the receiver's real status.
 * Before contents are replaced, the outgoing item's last position is bookmarked. Choosing a
 * quality reloads the current remote media at a new URL from the current position.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.dorlavia.data.model.HlsPlaylist;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.widget.qualityselection.QualitySelection;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.util.ArrayList;
import java.util.Timer;

import unnamed.BookmarkPauseRunnable3;
import unnamed.BookmarkPauseTask2;
import unnamed.ProgressSeekListener;
import unnamed.TrickplayTimerTask;
import unnamed.VideoCastConsumerImpl;
import com.dorlavia.streamnation.R;

/**
 * Now-playing view for video content played through the Chromecast, with subtitle and quality buttons.
 */
public class VideoNowPlayerView extends NowPlayingView implements QualitySelection.QualitySelectionInterface {


    //region: Variable.

    public boolean mJustChangedContent;
    /**
     * Set true only after a quality reload was sent to the receiver; nothing in this class sets it
     * back to false.
     */
    public boolean mJustChangedQuality;

    //qualité
    private TextView mQualityButton;
    /**
     * True only when the current content has more than one HLS playlist; it controls whether the
     * quality button is shown or animated.
     */
    private boolean mShouldDisplayQuality;
    protected QualitySelection mQualitySelection;

    //sous-titre
    private TextView mSubtitleButton;
    /**
     * Raised when content changes while ChromeCastVideoProvider has a subtitle selected; lowered
     * only through setShouldReloadSubtitle.
     */
    public boolean mShouldReloadSubtitle;

    /**
     * Created once, then removed and re-added to the cast manager on every refreshState.
     */
    private VideoCastConsumerImpl mCastConsumer;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that runs commonInit.
     */
    public Handler mHandler;

    public boolean mShouldLaunchVitamioPlayer=true; //TODO a rejete..
    public boolean mShouldResumeAfterDeconnect=false; //TODO a rejete..

    /**
     * Treated as milliseconds: it is divided by 1000 for bookmarks and must exceed 1000 before one
     * is saved.
     */
    public int mLastMediaPosition;
    /**
     * Holds a MediaStatus.PLAYER_STATE_* value; until the first status read it is 0, which no case
     * in togglePlayback matches.
     */
    public int mPlaybackState;
    /**
     * Replaced with a new Timer on each restart, because a cancelled Timer cannot schedule again.
     */
    private Timer mSeekbarTimer;

    /**
     * May be null; every call made through it in this class checks for null first.
     */
    public VideoNowPlayingInterface mNowPlayingInterface;

    //endregion : Variable.




    //region : Constructeur de la classe

    public VideoNowPlayerView(Context context) {
        super(context);
    }

    public VideoNowPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoNowPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //endregion : Constructeur de la classe


    //region: Constructeur de commonInit


    public VideoNowPlayingInterface getNowPlayingInterface() {
        return mNowPlayingInterface;
    }

    public void setNowPlayingInterface(VideoNowPlayingInterface mNowPlayingInterface) {
        this.mNowPlayingInterface = mNowPlayingInterface;
    }

    @Override
    protected void commonInit(Context context) {
        super.commonInit(context);

        // Created before refreshState so the handler exists before any cast callbacks are
        // registered.
        mHandler = new Handler();

        mSubtitleButton = (TextView) findViewById(R.id.subtitle_button);
        mQualityButton = (TextView) findViewById(R.id.quality_button);

        //
        mSeekBar.setOnSeekBarChangeListener(new ProgressSeekListener(VideoNowPlayerView.this));

        if (mProgressBar != null) {
            mProgressBar.setVisibility(VISIBLE);
        }

        // Syncs with the cast manager during setup; refreshState uses mCastManager without a null
        // check, so the superclass must have set it by this point.
        refreshState();

        mSubtitleButton.setOnClickListener(this);
        mQualityButton.setOnClickListener(this);

        //TODO a rejeter..
        mQualitySelection = new QualitySelection(getContext(), this);

        //empéche de modifer la playlist
        mRepeatButton.setVisibility(INVISIBLE);
        mShuffleButton.setVisibility(INVISIBLE);
    }

    //endregion :


    //region: Contenu

    @Override
    public void onResume() {
        super.onResume();

        // Uses super.setIsPlaying so that only the icon is updated; this class's override would
        // also send play or pause to the receiver.
        if(mCastManager != null) {
            try {
                super.setIsPlaying(mCastManager.isRemoteMoviePlaying());
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }

        // The top buttons follow the panel state each time the view resumes.
        if (isPanelExpanded())
            showTopButtons();
        else
            hideTopButtons();
    }

    @Override
    public void setContents(ArrayList<?> videoContentList, int startPosition, boolean shuffle) {

        //pour etre sur de bien enregistre la position.
        bookmarkLastPauseOnCurrentThread(true);
        super.setContents(videoContentList,startPosition,shuffle);

        if(ChromeCastVideoProvider.getCurrentSubtitle() != null) {
            mShouldReloadSubtitle = true;
        }
    }

    @Override
    public void setContent(MediaContent item, boolean playAsap) {
        bookmarkLastPauseOnCurrentThread(true);
        super.setContent(item, playAsap);
        if(ChromeCastVideoProvider.getCurrentSubtitle() != null) {
            mShouldReloadSubtitle = true;
        }
    }

    @Override
    protected void onContentChanged(VideoContent content) {
        // Quality options are refreshed first; the listener is told of the change only when no
        // subtitle is active, otherwise only the reload flag is raised.
        handleQualityButton(content);
        mJustChangedContent = true;
        if(ChromeCastVideoProvider.getCurrentSubtitle() != null) {
            mShouldReloadSubtitle = true;
        } else if(mNowPlayingInterface != null) {
            mNowPlayingInterface.onContentChanged();
        }
    }

    protected void handleQualityButton(VideoContent content) {
        mQualitySelection.setHlsPlaylists(content.getHlsPlaylist(), content.getPlayback());
        // For example, a list of 3 playlists shows the labelled button; a list of 1, or null,
        // hides it and clears its text.
        mShouldDisplayQuality =content.getHlsPlaylist() != null && content.getHlsPlaylist().size() > 1;
        if(mQualityButton != null) {
            if (mShouldDisplayQuality) {
                mQualityButton.setVisibility(VISIBLE);
                mQualityButton.setText(R.string.quality);
            } else {
                mQualityButton.setVisibility(GONE);
                mQualityButton.setText("");
            }

            // A collapsed panel hides the button even when it has options; showTopButtons brings
            // it back when the panel opens.
            if(!isPanelExpanded()) {
                mQualityButton.setVisibility(GONE);
            }

            //hellinsite lors du changement de layout...
            if(mQualityButton.getParent() != null) {
                mQualityButton.getParent().requestLayout();
                if (mQualityButton.getParent() instanceof View)
                    ((View) mQualityButton.getParent()).invalidate();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores the request and result codes; if playback is paused it calls setIsPlaying(true),
        // which also resumes the receiver.
        if(mPlayPauseButton != null && !mIsPlaying) {
            setIsPlaying(!mIsPlaying);
        }
    }

    public void setShouldReloadSubtitle(boolean val) {
        mShouldReloadSubtitle = val;
    }

    //endregion :

    //region : Implementation Quality

    @Override
    public void onQualitySelected(HlsPlaylist playlist,boolean isPlayback,String returnUri) {

        MediaInfo mediaInfo = null;
        // The cast manager's current media is assumed to be a VideoContent; the cast fails if it
        // is another type.
        VideoContent content = (VideoContent)mCastManager.getCurrentMedia();

        try {
            mediaInfo = mCastManager.getRemoteMediaInformation();
            String newUrl;
            // For the playback entry the URL comes from the content and the playlist argument is
            // not read; otherwise the playlist's own URI is used.
            if(isPlayback) {
                newUrl = content.getPlayback().getPlayback_uri();
            } else {
                newUrl = playlist.getUri();
            }
            if (mediaInfo != null) {
                // Only the URL and the buffered stream type change; custom data, content type,
                // metadata and tracks are copied from the media on the receiver.
                mediaInfo = new MediaInfo.Builder(newUrl)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setCustomData(mediaInfo.getCustomData())
                            .setContentType(mediaInfo.getContentType())
                            .setMetadata(mediaInfo.getMetadata())
                            .setMediaTracks(mediaInfo.getMediaTracks())
                            .build();
            }
        } catch (TransientNetworkDisconnectionException e) {
            e.printStackTrace();
        } catch (NoConnectionException e) {
            e.printStackTrace();
        }

        // If the receiver's media info could not be read, mediaInfo stays null and the quality
        // change is silently dropped.
        if(mediaInfo != null) {
            try {
                // The reload starts from the receiver's current position, and the progress bar is
                // shown until updatePlayerStatus sees PLAYING or PAUSED.
                mCastManager.loadMedia(getContext().getApplicationContext(), content, mediaInfo, true,
                        mCastManager.getCurrentMediaPosition(),
                        mediaInfo.getCustomData(), null);
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }

                // Reached only when loadMedia returns without throwing.
                mJustChangedQuality = true;
            } catch (TransientNetworkDisconnectionException e) {
                e.printStackTrace();
            } catch (NoConnectionException e) {
                e.printStackTrace();
            }
        }
    }

    public final void stopTrickplayTimer() {
        if (null != mSeekbarTimer ) {
            // Cancelling stops future runs, but a run already in progress still finishes.
            mSeekbarTimer.cancel();
        }
    }

    public final void restartTrickplayTimer() {
        stopTrickplayTimer();
        mSeekbarTimer = new Timer();
        // The first run is after 100 ms, then every 1000 ms, on the Timer's own background thread
        // rather than the main thread.
        mSeekbarTimer.scheduleAtFixedRate(new TrickplayTimerTask(this, null), 100, 1000);
    }


    /**
     * Times are in milliseconds, as expected by Utils.formatMillis; since it changes views it must
     * be called on the main thread.
     */
    public final void updateSeekbar(int position, int duration) {
        mSeekBar.setProgress(position);
        mSeekBar.setMax(duration);
        mCurrentTimeTextView.setText(Utils.formatMillis(position));
        mTotalTimeTextView.setText(Utils.formatMillis(duration));
    }

    @Override
    public void setIsPlaying(boolean enable) {
        // The icon is set from enable first, but when connected togglePlayback sets it again from
        // the state it chose, so the final icon reflects the toggle.
        super.setIsPlaying(enable);
        if(mCastManager != null && mCastManager.isConnected()) {
            try {
                try {
                    togglePlayback();
                } catch (CastException e) {
                    e.printStackTrace();
                } catch (TransientNetworkDisconnectionException e) {
                    e.printStackTrace();
                } catch (NoConnectionException e) {
                    e.printStackTrace();
                }
            } catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    private void togglePlayback() throws CastException,
            TransientNetworkDisconnectionException, NoConnectionException {
        boolean isPlayingNew = false;
        // PAUSED sends play and restarts the timer; PLAYING sends pause without restarting it;
        // IDLE sends nothing but restarts the timer and shows playing. BUFFERING is a placeholder
        // until the next status read.
        switch (mPlaybackState) {
            case MediaStatus.PLAYER_STATE_PAUSED:

                mCastManager.play();
                mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                // Restart TrickPlay Timer
                restartTrickplayTimer();
                isPlayingNew=true;
                break;
            case MediaStatus.PLAYER_STATE_PLAYING:
                mCastManager.pause();
                mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                isPlayingNew=false;
                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                restartTrickplayTimer();
                isPlayingNew=true;
                break;
            // Any other state, such as BUFFERING or the initial 0, sends no command and leaves the
            // icon showing not playing.
            default:
                break;
        }

        super.setIsPlaying(isPlayingNew);
    }

    public void updatePlayingIcons(boolean isPlaying) {
        // Updates only the icon through the superclass, so no command reaches the receiver.
        super.setIsPlaying(isPlaying);
    }


    public final void updatePlayerStatus() {

        // Reads the receiver's status and copies it into mPlaybackState; PLAYING and PAUSED hide
        // the progress bar, while BUFFERING shows it.
        int mediaStatus = mCastManager.getPlaybackStatus();
        switch (mediaStatus) {
            case MediaStatus.PLAYER_STATE_PLAYING:
                if (mPlaybackState != MediaStatus.PLAYER_STATE_PLAYING) {
                    mPlaybackState = MediaStatus.PLAYER_STATE_PLAYING;
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }

                break;
            case MediaStatus.PLAYER_STATE_PAUSED:
                if (mPlaybackState != MediaStatus.PLAYER_STATE_PAUSED) {
                    mPlaybackState = MediaStatus.PLAYER_STATE_PAUSED;
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }

                break;
            case MediaStatus.PLAYER_STATE_IDLE:
                switch (mCastManager.getIdleReason()) {
                    case MediaStatus.IDLE_REASON_CANCELED:
                        try {
                            // Only a cancelled live stream moves to IDLE; a cancelled non-live
                            // stream keeps the previous state, as does a failed live check.
                            if (mCastManager.isRemoteStreamLive() && mPlaybackState != MediaStatus.PLAYER_STATE_IDLE) {
                                mPlaybackState = MediaStatus.PLAYER_STATE_IDLE;
                            }
                        } catch (TransientNetworkDisconnectionException e) {
                            Log.d("MusicService", "Failed to determine if stream is live", e);
                        } catch (NoConnectionException e) {
                            Log.d("MusicService", "Failed to determine if stream is live", e);
                        }
                        break;
                    case MediaStatus.IDLE_REASON_FINISHED:

                       // Any idle reason other than cancelled or finished leaves the state
                       // unchanged.
                       videoMediaFinish();
                        break;
                }

                break;
            case MediaStatus.PLAYER_STATE_BUFFERING:
                if (mPlaybackState != MediaStatus.PLAYER_STATE_BUFFERING) {
                    mPlaybackState = MediaStatus.PLAYER_STATE_BUFFERING;
                }
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    protected void videoMediaFinish() {
        // Saves the end position with isUserForNextVideo set to true and clears the launch flag.
        mShouldLaunchVitamioPlayer = false;
        bookmarkLastPauseOnCurrentThread(true);
    }

    @Override
    public void refreshState() {
        super.refreshState();

        //Binding CastConsumer
        if (mCastConsumer == null) {
            mCastConsumer = new VideoCastConsumerImpl(this, null);
        }
        // Removing every consumer of this class before adding means repeated refreshState calls
        // never register duplicates.
        mCastManager.removeAllVideoCastConsumerOfClass(mCastConsumer);
        mCastManager.addVideoCastConsumer(mCastConsumer);

        updatePlayerStatus();
        // The timer is always restarted here, whatever state the receiver reports.
        restartTrickplayTimer();
    }

    //region : Animation


    @Override
    public void hideTopButtons() {

        // Only fades out buttons that are visible; the GONE visibility is set later, in
        // onAnimationEnd.
        if(mSubtitleButton.getVisibility() != View.GONE) {
            mSubtitleButton.startAnimation(fadeOut);
        }

        // The quality button is animated only when it has options, so a hidden one is left alone.
        if(mShouldDisplayQuality && mQualityButton.getVisibility() != GONE) {
            mQualityButton.startAnimation(fadeOut);
        }

        super.hideTopButtons();
    }

    @Override
    public void showTopButtons() {

        // The button is made visible at once so the fade-in can be seen.
        if (mShouldDisplayQuality && mQualityButton.getVisibility() != VISIBLE) {
            mQualityButton.startAnimation(fadeIn);
            mQualityButton.setVisibility(VISIBLE);
        }

        if (mSubtitleButton.getVisibility() != VISIBLE) {
            mSubtitleButton.startAnimation(fadeIn);
            mSubtitleButton.setVisibility(VISIBLE);
        }

        super.showTopButtons();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Final visibility is chosen from the panel state, not from which animation ended; the
        // quality button is left alone when it has no options.
        if (isPanelExpanded()) {
            mSubtitleButton.setVisibility(VISIBLE);
            if (mShouldDisplayQuality)
                mQualityButton.setVisibility(VISIBLE);
        } else {
            mSubtitleButton.setVisibility(GONE);
            if (mShouldDisplayQuality)
                mQualityButton.setVisibility(GONE);
        }
        super.onAnimationEnd(animation);
    }

    //endregion :

    @Override
    public void onClick(View v) {
        // Handles the two buttons here, then passes every click, including these, to the
        // superclass.
        if(v.getId() == R.id.subtitle_button) {
            if(mNowPlayingInterface != null) {
                mNowPlayingInterface.onSubtitleClickedListener();
            }
        } else if(v.getId() == R.id.quality_button) {
            if(mQualitySelection != null) {
                mQualitySelection.onClick();
            }
        }

        super.onClick(v);
    }

    @Override
    public void onSubtitleChoosed(OSubtitle subtitle) {
        if(mSubtitleButton != null) {
            // A null subtitle means subtitles are off, and the label says so.
            if(subtitle == null) {
                mSubtitleButton.setText(R.string.subtitle_disabled);
            } else {
                mSubtitleButton.setText(R.string.subtitle);
            }
        }
    }

    /**
     * Built at field initialisation with a reference to this view.
     */
    public Runnable BookmarkPause = new BookmarkPauseRunnable3(this);


    public void bookmarkLastPauseOnCurrentThread(boolean isUserForNextVideo) {

        // Saves only while connected, with current content and more than one second played; the
        // position becomes whole seconds, e.g. 65432 ms gives 65. It calls the provider directly
        // on the caller's thread.
        if(mCastManager != null && mCastManager.isConnected() && mLastMediaPosition>1000 && getCurrentContent() != null) {
            ChromeCastVideoProvider.bookmarkLastPauseOnCurrentThread(isUserForNextVideo, mLastMediaPosition / 1000, (VideoContent) getCurrentContent(), getContext());
        }
    }

    public void bookmarkLastPause(boolean endPlaylist) {
        // Hands endPlaylist to BookmarkPauseTask2 instead of saving on the calling thread.
        new BookmarkPauseTask2(this, null).execute(endPlaylist);
    }

    /**
     * Callbacks to the host: a subtitle click, a content change with no subtitle active, and the
     * panel and quality hooks.
     */
    public interface VideoNowPlayingInterface {
        boolean isPanelExpanded();

        void onSubtitleClickedListener();
        void onContentChanged();
        void onChangeQuality();
    }
}
