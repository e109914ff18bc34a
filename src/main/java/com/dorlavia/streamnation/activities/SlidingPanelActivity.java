/*
 * Hosts a bottom sliding now-playing panel and connects it to a bound music service, as a base for
 * other screens. onStart binds and starts the service once, and the connection callback stores it,
 * marks it bound and runs handleVisibility. handleVisibility hands the service's tracks to the
 * panel container, then either schedules a delayed collapse that makes the panel visible or hides
 * it. Playback requests go to the service and then call handleVisibility(true); player controls
 * from the panel go back through the container, and service events are forwarded to it. The panel
 * and container references are cleared on state save or restore and looked up again by
 * recreateView. Two static helpers cross-fade the window background.
 */
package com.dorlavia.streamnation.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PersistableBundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.dorlavia.MusicService;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.ImageHelper;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.utils.chromecast.SNVideoCastManager;
import com.dorlavia.views.widget.nowplaying.NowPlayingView;
import com.dorlavia.views.widget.nowplaying.NowPlayingViewContainer;
import com.drabelia.asyncsubtitles.OSubtitle;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * When this is activity is called, a sliding panel can be displayed from the bottom.
 * Used to display the NowPlayingBarView for audio and video.
 */
public class SlidingPanelActivity extends AppCompatActivity
        implements MusicService.MusicServiceInterface, NowPlayingView.NowPlayerListener, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * Set by recreateView; every panel state change in this class goes through it.
     */
    public SlidingUpPanelLayout mSlidingUpPanelLayout;
    public NowPlayingViewContainer mNowPlayingViewContainer;

    /**
     * Passed to the container in each collapsed, expanded or anchored callback and then reset to
     * true, so a false value set elsewhere applies to one panel event only.
     */
    public boolean mTagSlidingEvent = true;

    /**
     * Set true in onServiceConnected and false in onServiceDisconnected; most calls into the
     * service require both this flag and a non-null mMusicService.
     */
    public boolean mMusicBinded;
    /**
     * Non-null once bindService and startService have been issued; onStart uses it to bind only
     * once, and onDestroy uses it to decide whether to unbind.
     */
    public Intent mPlayIntent;
    public MusicService mMusicService;
    /**
     * When true at connection time, onServiceConnected schedules ShowPannel so the panel appears
     * without the container's decision.
     */
    public boolean mIsFromChromeCastNotif;

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Clearing the container reference makes recreateView look up both views again, because
        // its panel lookup is also keyed on the container being null.
        mNowPlayingViewContainer = null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same reset as the persistable variant above.
        mNowPlayingViewContainer = null;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Cleared again on restore so the views are looked up fresh in onResume.
        mNowPlayingViewContainer = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        mNowPlayingViewContainer = null;
    }

    /**
     * Looks the views up again and attaches this activity as their listener
     */
    private void recreateView() {
        // The panel layout is looked up only when the container is null, so a panel kept from
        // before is reused while the container is still held.
        if (mNowPlayingViewContainer == null) {
            mSlidingUpPanelLayout = (SlidingUpPanelLayout) findViewById(R.id.content_sliding_layout);
        }

        if (mSlidingUpPanelLayout != null) {
            // The listener is attached on every call, even when both views were kept.
            mSlidingUpPanelLayout.setPanelSlideListener(this);
        }

        if (mNowPlayingViewContainer == null) {
            mNowPlayingViewContainer = (NowPlayingViewContainer) findViewById(R.id.fragment_now_playing);
        }

        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.setPlayerListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive before onResume, after a restore has cleared the container, so the
        // views are looked up here first.
        if (mNowPlayingViewContainer == null) {
            recreateView();
        }

        if (mNowPlayingViewContainer != null) {
            // The container sees every result, not only subtitle picks, and it sees them before
            // the subtitle handling below.
            mNowPlayingViewContainer.onActivityResult(requestCode, resultCode, data);
        }

        if (requestCode == SubtitlesActivity.REQUEST_CODE_SUBTITLE) {
            // SubtitlesActivity returns its own code 89 rather than RESULT_OK, so the check must
            // use REQUEST_CODE_OK.
            if (resultCode == SubtitlesActivity.REQUEST_CODE_OK
                    && data != null
                    && mNowPlayingViewContainer != null) {
                OSubtitle subtitle = (OSubtitle) data.getSerializableExtra(SubtitlesActivity.ARG_CHOOSED_SUBTITLE);
                // The pick is stored for the cast provider first, and then the container is told
                // to reload and is given the subtitle.
                ChromeCastVideoProvider.setCurrentSubtitle(subtitle);
                mNowPlayingViewContainer.setShouldReloadSubtitle(true);
                mNowPlayingViewContainer.onSubtitleChoosed(subtitle);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // Views are looked up before anything uses them, then the background is set and visibility
        // is evaluated without forcing display.
        recreateView();
        applyDefaultBackground(this);
        handleVisibility(false);

        if (mNowPlayingViewContainer != null) {
            // The container gets its activity reference before its own onResume runs after
            // super.onResume.
            mNowPlayingViewContainer.setActivityWeakReference(this);
        }

        super.onResume();

        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onPause();
        }

        super.onPause();
    }

    /**
     * Hands the music service tracks to the container, then shows the panel if the container asks for it, otherwise hides it.
     * @param shouldDisplay display if true
     */
    public final void handleVisibility(boolean shouldDisplay) {
        //Connect audios to the banner
        if (mMusicBinded && mSlidingUpPanelLayout != null && mMusicService != null && mNowPlayingViewContainer != null
                && mMusicService.getAudioTracks() != null && mMusicService.getAudioTracks().size() > 0) {
            // Reached only with a bound service holding at least one track; the container gets the
            // list, the current position and the display flag, then the service itself.
            mNowPlayingViewContainer.setAudiosTracks(mMusicService.getAudioTracks(), mMusicService.getCurrentPos(), shouldDisplay);
            mNowPlayingViewContainer.setMusicService(mMusicService);
        }

        // The container decides. On true the collapse lands after 600 ms plus ShowPannel's inner
        // 300 ms, about 900 ms in total; otherwise the panel is hidden at once.
        if (mNowPlayingViewContainer != null && mNowPlayingViewContainer.handleVisibility(shouldDisplay)) {
            Handler handler = new Handler();
            handler.postDelayed(ShowPannel, 600);
        } else {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }

        if (mMusicService != null) {
            // This runs on each handleVisibility call once the service is known, which is what
            // subscribes the activity to service callbacks; onDestroy removes it.
            mMusicService.addMusicServiceInterface(this);
        }
    }

    // Runnable used to handle the display with the panel mode.
    private Runnable ShowPannel = new Runnable() {
        // Collapses the panel after a short delay (the panel library refuses DRAGGING as a
        // requested state). The layout is checked again in the delayed step because it can be
        // looked up again in between.
        @Override
        public void run() {
            if (mSlidingUpPanelLayout != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mSlidingUpPanelLayout != null) {
                            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }
                }, 300);
            }

        }
    };

    @Override
    protected void onStart() {
        super.onStart();

        //Bind the MusicService
        if (mPlayIntent == null) {
            // The intent is created only on the first start, so later onStart calls neither bind
            // nor start again.
            mPlayIntent = new Intent(this, MusicService.class);
            bindService(mPlayIntent, musicConnection, BIND_AUTO_CREATE);
            // Binding with BIND_AUTO_CREATE creates the service if needed, and also starting it
            // keeps it running after this activity unbinds.
            startService(mPlayIntent);
        }
    }

    //connect to the service
    private ServiceConnection musicConnection = new ServiceConnection(){

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes a local binder from MusicService in this process.
            MusicService.MusicBinder binder = (MusicService.MusicBinder) service;
            //get service
            mMusicService = binder.getService();
            mMusicBinded = true;
            // First visibility pass now that the service, and possibly its tracks, are available.
            handleVisibility(false);

            if (mNowPlayingViewContainer != null) {
                // Set here as well because handleVisibility passes the service to the container
                // only when it already has tracks.
                mNowPlayingViewContainer.setMusicService(mMusicService);
            }

            //if we have a chromecast event, then show the now playing view
            if (mMusicService != null && mIsFromChromeCastNotif) {
                // Same 600 ms delay as the show path in handleVisibility.
                new Handler().postDelayed(ShowPannel, 600);
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared. mMusicService keeps its reference, so methods that require
            // mMusicBinded stop calling the service, while checks on null alone still pass.
            mMusicBinded = false;
        }
    };

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelCollapsed(View panel) {
        // Each visible panel state sets the shared MainActivity flag true, and hidden or closed
        // sets it false.
        MainActivity.sIsShowingBanner = true;
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onPanelCollapsed(mTagSlidingEvent);
            // Reset after each use, so a false tag affects a single event.
            mTagSlidingEvent = true;
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        MainActivity.sIsShowingBanner = true;
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onPanelExpanded(mTagSlidingEvent);
            mTagSlidingEvent = true;
        }
    }

    @Override
    public void onPanelAnchored(View panel) {
        MainActivity.sIsShowingBanner = true;
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onPanelAnchored(mTagSlidingEvent);
            mTagSlidingEvent = true;
        }
    }

    @Override
    public void onPanelHidden(View panel) {
        // Hiding only clears the flag; the container is not notified.
        MainActivity.sIsShowingBanner = false;
    }

    @Override
    public void onPanelClosed(int i, Menu menu) {
        // This is the Activity menu-panel callback, not a sliding-panel one, but it also clears
        // the banner flag.
        MainActivity.sIsShowingBanner = false;
        super.onPanelClosed(i, menu);
    }

    /**
     * Set a scaled CenterCrop background on an activity with a transition.
     *
     * @param activity where the transition will be applied.
     */
    public static void applyDefaultBackground(Activity activity) {

        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            // The splash resource is decoded and center-cropped on every call, before any check of
            // the current background.
            BitmapDrawable backgroundDrawable = new BitmapDrawable(activity.getResources(), ImageHelper.scaleCenterCrop(BitmapFactory.decodeResource(activity.getResources(), R.drawable.splash), activity));

            // A TransitionDrawable from an earlier call is reused. Its current top layer (index 1)
            // becomes the bottom layer and the new image goes on top, so the fade starts from
            // whatever was last shown.
            if (activity.getWindow().getDecorView().getBackground() != null && activity.getWindow().getDecorView().getBackground() instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable) activity.getWindow().getDecorView().getBackground();
                Drawable old = transitionDrawable.getDrawable(1);
                transitionDrawable.resetTransition();
                // Layer ids 0 and 1 were assigned when the drawable was first built, so these
                // calls replace the layers by position.
                transitionDrawable.setDrawableByLayerId(0, old);
                transitionDrawable.setDrawableByLayerId(1, backgroundDrawable);
                transitionDrawable.setCrossFadeEnabled(true);
                transitionDrawable.startTransition(300);
            } else {
                Drawable oldBackground = activity.getWindow().getDecorView().getBackground();

                if (oldBackground == null) {
                    // A transparent fallback keeps the TransitionDrawable at two layers when the
                    // window had no background.
                    oldBackground = new ColorDrawable(android.graphics.Color.TRANSPARENT);
                }

                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{oldBackground, backgroundDrawable});
                // Ids are set so that later calls can swap layers with setDrawableByLayerId.
                transitionDrawable.setId(0, 0);
                transitionDrawable.setId(1, 1);
                activity.getWindow().setBackgroundDrawable(transitionDrawable);
                // Cross-fade is left at its default (off) on a fresh drawable, so the old layer
                // stays opaque underneath while the new one fades in over 300 ms.
                transitionDrawable.startTransition(300);
            }
        }
    }

    /**
     * Set a bitmap as background on an activity with a transition.
     *
     * @param background used to be displayed behind the activity
     * @param activity   where the transition will be applied.
     */
    public static void applyBackground(Bitmap background, Activity activity) {

        if (activity != null && activity.getWindow() != null && activity.getWindow().getDecorView() != null) {
            // Uses the same layer scheme as applyDefaultBackground, with the caller's bitmap; the
            // 300 ms transition starts once after either branch.
            BitmapDrawable backgroundDrawable = new BitmapDrawable(activity.getResources(), background);
            TransitionDrawable transitionDrawable;
            if (activity.getWindow().getDecorView().getBackground() != null && activity.getWindow().getDecorView().getBackground() instanceof TransitionDrawable) {
                transitionDrawable = (TransitionDrawable) activity.getWindow().getDecorView().getBackground();
                Drawable old = transitionDrawable.getDrawable(1);
                transitionDrawable.resetTransition();
                transitionDrawable.setDrawableByLayerId(0, old);
                transitionDrawable.setDrawableByLayerId(1, backgroundDrawable);
                transitionDrawable.setCrossFadeEnabled(true);
            } else {
                Drawable oldBackground = activity.getWindow().getDecorView().getBackground();
                if (oldBackground == null)
                    oldBackground = new ColorDrawable(android.graphics.Color.TRANSPARENT);
                transitionDrawable = new TransitionDrawable(new Drawable[]{oldBackground, backgroundDrawable});
                transitionDrawable.setId(0, 0);
                transitionDrawable.setId(1, 1);
                activity.getWindow().setBackgroundDrawable(transitionDrawable);
            }

            transitionDrawable.startTransition(300);
        }
    }

    /**
     * Add to the queue of the currently MusicService playing tracks
     *
     * @param audioTracks to add to the queue
     */
    public void queueTracks(ArrayList<Track> audioTracks) {
        // Does nothing while unbound; on success it asks the panel to display.
        if (mMusicService != null && mMusicBinded) {
            mMusicService.queueTracks(audioTracks);
            handleVisibility(true);
        }
    }

    /**
     * Sets the songs of an album and start playing audios
     *
     * @param shuffle start position of the tracks; 0 is tagged as an album, 1 as a shuffled album, above 1 as a song
     */
    public void setAlbum(Album album, int shuffle, boolean fromMosaic) {
        // Analytics sit in a try block, so a tagging failure is printed and playback continues.
        // From the mosaic the Type is always "Album from mosaic"; otherwise shuffle 0 gives
        // "Album", 1 "Album Shuffle" and 3 "Song", and a negative value sets no Type.
        try {
            JSONObject props = new JSONObject();
            if (fromMosaic) {
                props.put("Type", "Album from mosaic");
            } else {

                if (shuffle == 0) {
                    props.put("Type", "Album");
                } else if (shuffle == 1) {
                    props.put("Type", "Album Shuffle");
                } else if (shuffle > 1) {
                    props.put("Type", "Song");
                }
            }
            // An owned album is tagged "Own" and any other album "From Friend".
            props.put("Shared", album.isOwner() ? "Own" : "From Friend");
            props.put("Network", Connectivity.getTagValue(getApplicationContext()));
            MixpanelUtils.getInstance().tagEvent("Play Music", props);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With the tracks at hand they play locally starting at shuffle, and the album id becomes
        // the container id that isCurrentlyPlaying compares. Without them the service is asked to
        // load the album by id.
        if (album.getTracks() != null) {
            setAudioTracks(album.getTracks(), shuffle);
            if (mMusicService != null && mMusicBinded) {
                mMusicService.setContainerId(album.getId());
            }
        } else {
            if (mMusicService != null && mMusicBinded) {
                mMusicService.playAlbum(album.getId());
            }
            // Display is requested here even when the service is not bound.
            handleVisibility(true);
        }
    }

    /**
     * Sets a playlist and start playing tracks
     *
     * @param shuffle start position of the tracks; 0 is tagged as a playlist, 1 as a shuffled playlist, above 1 as a song
     */
    public void setPlaylist(Collection playlist, ArrayList<Track> audioTracks, int shuffle, boolean fromMosaic) {
        try {
            JSONObject props = new JSONObject();
            if (fromMosaic) {
                props.put("Type", "Playlist from mosaic");
            } else {
                if (shuffle == 0) {
                    props.put("Type", "Playlist");
                } else if (shuffle == 1) {
                    props.put("Type", "Playlist Shuffle");
                } else if (shuffle > 1) {
                    props.put("Type", "Song");
                }
            }
            // The ownership test is the reverse of setAlbum's: friend content is tagged "From
            // Friend", and anything else "Own".
            props.put("Shared", ContentUtils.isFriendContent(playlist.getOwnerId()) ? "From Friend" : "Own");
            props.put("Network", Connectivity.getTagValue(getApplicationContext()));
            MixpanelUtils.getInstance().tagEvent("Play Music", props);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same split as setAlbum, except that the tracks come in as a separate argument instead of
        // from the collection.
        if (audioTracks != null) {
            setAudioTracks(audioTracks, shuffle);
            if (mMusicService != null && mMusicBinded) {
                mMusicService.setContainerId(playlist.getId());
            }
        } else {
            if (mMusicService != null && mMusicBinded) {
                mMusicService.playPlaylist(playlist.getId());
            }
            handleVisibility(true);
        }
    }

    /**
     * Set a list of AudioContent to playlist and start the first to be played
     *
     * @param audioTrackArrayList to be updated
     */
    public void setAudioTracks(ArrayList<Track> audioTrackArrayList, int currentPosition) {
        if (mMusicService != null && mMusicBinded) {
            // The position is passed through unchanged, so the shuffle value from setAlbum or
            // setPlaylist lands here as the start index.
            mMusicService.setAudioTracks(audioTrackArrayList, currentPosition);
            handleVisibility(true);
        }
    }

    public void playAudioContents(ArrayList<AudioContent> playalistContentArrayList, int position) {
        // Same guard and display request as setAudioTracks, for a list of AudioContent.
        if (mMusicService != null && mMusicBinded) {
            mMusicService.playAudioContents(playalistContentArrayList, position);
            handleVisibility(true);
        }
    }

    @Override
    public void playPosition(int i) {
        // Player controls from the panel go back through the container rather than straight to the
        // service, and are dropped while the service is unbound.
        if (mNowPlayingViewContainer != null && mMusicBinded) {
            mNowPlayingViewContainer.playPosition(i);
        }
    }

    @Override
    public void playPause() {
        if (mNowPlayingViewContainer != null && mMusicBinded) {
            mNowPlayingViewContainer.playPause();
        }
    }

    @Override
    public void disconnectChromeCast() {
        // A cast disconnect is handled like a press on the close button, but only while bound.
        if (mMusicService != null && mMusicBinded) {
            onCloseClicked();
        }
    }

    /**
     * @return the state of the container
     */
    @Override
    public boolean isPanelExpanded() {
        // Returns false when there is no panel layout.
        return mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
    }

    @Override
    public void expandPanel() {
        if (mSlidingUpPanelLayout != null) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void collapsePanel() {
        if (mSlidingUpPanelLayout != null) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    @Override
    public void seekTo(int i) {
        if (mNowPlayingViewContainer != null && mMusicBinded) {
            mNowPlayingViewContainer.seekTo(i);
        }
    }

    @Override
    public void shuffle() {
        if (mNowPlayingViewContainer != null && mMusicBinded) {
            mNowPlayingViewContainer.shuffle();
        }
    }

    @Override
    public void repeat() {
        if (mNowPlayingViewContainer != null && mMusicBinded) {
            mNowPlayingViewContainer.repeat();
        }
    }

    @Override
    public void onCloseClicked() {
        // Without a panel layout nothing happens, not even the container's own close handling.
        if (mSlidingUpPanelLayout != null) {
            if (mNowPlayingViewContainer != null) {
                mNowPlayingViewContainer.onCloseClicked();
            }
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    /**
     * Clears the contents of the music service
     */
    @Override
    public void clearContents() {
        if (mMusicService != null && mMusicBinded) {
            mMusicService.clearContents();
        }
    }

    @Override
    public void onTitleClicked() {
        // Any state other than EXPANDED, including HIDDEN, is moved to EXPANDED.
        if (mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        }
    }

    @Override
    public void onTrackFinished() {
        // Service events are forwarded whenever a container exists, without checking the bind
        // flag.
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onTrackFinished();
        }
    }

    @Override
    public void onTrackChanged(Track track) {
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onTrackChanged(track);
        }
    }

    @Override
    public void onProgressChanged(int currentPos, int duration, int percent) {
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.onProgressChanged(currentPos, duration, percent);
        }
    }

    @Override
    public void isPlaying(boolean isPlaying) {
        if (mNowPlayingViewContainer != null) {
            mNowPlayingViewContainer.isPlaying(isPlaying);
        }
    }

    public boolean isPlaying() {
        // An overload, not the callback above: it reads the container's state and returns false
        // when there is no container.
        return mNowPlayingViewContainer != null && mNowPlayingViewContainer.isPlaying();

    }

    @Override
    public void onDatasetChanged(ArrayList<Track> newDataSet, int currentPos) {
        if (mNowPlayingViewContainer != null) {
            // A changed track list refreshes the container without forcing the panel to display.
            mNowPlayingViewContainer.setAudiosTracks(newDataSet, currentPos, false);
        }
    }

    @Override
    public void onBuffering(Track playable, int percent) {
        if (mNowPlayingViewContainer != null) {
            // The track and percent are not passed on; the container is only told that buffering
            // happens.
            mNowPlayingViewContainer.onBuffering();
        }
    }

    /**
     * Plays the content on the connected ChromeCast, or else opens the player
     *
     * @param mediaContent Content to be played
     * @param object       passed on to the cast manager or the player
     * @param nextEpisode  if applicable the next episode for a serie
     */
    public void handlePlayContent(MediaContent mediaContent, Object object, TVShowEpisode nextEpisode) {
        SNVideoCastManager videoCastManager = ChromeCastSingleton.getVideoCastManager(getApplicationContext(),true);
        // Only a connected cast session takes the content and shows the panel; otherwise the local
        // player is launched and the panel is not touched.
        if (videoCastManager != null && videoCastManager.isConnected()) {
            videoCastManager.setCurrentMedia(mediaContent, object);
            handleVisibility(true);
        } else {
            startActivity(ExoPlayerActivity.getPlayerIntent(this, mediaContent, object, nextEpisode, true, null, null, null, 0L));
        }
    }

    @Override
    public void onUiVisibilityChanged(boolean showing) {
    }

    @Override
    public void onContainerIdChanged(long containerId) {
    }

    @Override
    public void onContainerIdFullyLoaded(long containerId) {
        // Once the service has loaded a container, visibility is evaluated again without forcing
        // display.
        this.handleVisibility(false);
    }

    /**
     * When the user is in expanded mode, then the back button collapsed the view instead of quitting the app/activity.
     */
    @Override
    public void onBackPressed() {
        // When expanded, back first closes the sources view if it is showing, and otherwise
        // collapses the panel instead of leaving the screen.
        if (mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            if (mNowPlayingViewContainer != null && mNowPlayingViewContainer.isDisplayingSources()) {
                mNowPlayingViewContainer.hideSources();
            } else {
                mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        } else if (mSlidingUpPanelLayout != null && mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN
                && mSlidingUpPanelLayout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
            // This branch reaches the default back handling through OnBackPressed and
            // onBackPressedForced, which is the same outcome as the last branch.
            OnBackPressed.run();
        } else {
            super.onBackPressed();
        }
    }

    private Runnable OnBackPressed = new Runnable() {
        @Override
        public void run() {
            onBackPressedForced();
        }
    };

    /**
     * Calls Activity's default back handling and skips the panel logic in onBackPressed; as a
     * final method, subclasses cannot change it.
     */
    public final void onBackPressedForced() {
        super.onBackPressed();
    }

    public boolean isCurrentlyPlaying(long id){
        // Compares against the container id set by setAlbum or setPlaylist; returns false while
        // unbound.
        return mMusicService != null && mMusicBinded && mMusicService.getContainerId() == id;
    }

    // Lets the music service handle key events while a chromecast is connected
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mMusicService != null && mMusicService.isChromeCastConnected()) {
            // Events the service does not consume fall through to normal dispatch.
            boolean ret = mMusicService.dispatchKeyEvent(event);
            if (ret) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        if (mMusicService != null) {
            // Unregistering first stops service callbacks from reaching the activity during
            // teardown.
            mMusicService.removeMusicServiceInterface(this);
        }

        destroyViews();
        if (mPlayIntent != null) {
            // Unbinding happens only when onStart bound the service; the started service itself is
            // left running.
            unbindService(musicConnection);
        }

        super.onDestroy();
    }

    /**
     * Destroys the now playing container.
     */
    private void destroyViews(){
        if(mNowPlayingViewContainer!=null){
            // Lets the container release its own resources before the activity goes away.
            mNowPlayingViewContainer.destroy();
        }
    }
}
