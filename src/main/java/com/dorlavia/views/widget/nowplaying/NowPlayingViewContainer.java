/*
 * Hosts a single now-playing player view inside a frame and swaps it between a music player, a
 * movie player and a TV-show player. The choice depends on whether the music service holds audio
 * tracks or the shared cast manager reports current media. Callers drive it through
 * handleVisibility, setAudiosTracks and the onResume/onPause pair, which raise and lower a UI
 * counter on the cast manager. Player-view callbacks return here: playback commands go to the
 * music service when it has contents, and panel commands go to the listener set through
 * setPlayerListener. Subtitle choices become a JSON data message sent over the cast channel.
 * Generic video media is first fetched through the data access layer, and that result triggers
 * another visibility pass.
 */
package com.dorlavia.views.widget.nowplaying;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.dorlavia.MusicService;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.streamnation.activities.SubtitlesActivity;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.utils.chromecast.SNVideoCastManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes on four callback roles so the music service, the data access layer and the player views
 * can all call back into this one object.
 */
public class NowPlayingViewContainer extends FrameLayout
        implements MusicService.MusicServiceInterface, DataAccessLayerListener, NowPlayingView.NowPlayerListener,
        VideoNowPlayerView.VideoNowPlayingInterface {

    /**
     * The only child player view. Its runtime type decides whether an attach method rebuilds it,
     * which extra interfaces it gets, and which Type value is tagged for analytics.
     */
    private NowPlayingView mNowPlayingView;
    private MusicService mMusicService;
    protected DataAccessLayer mDataAccessLayer;
    /**
     * Held weakly so this view does not keep the activity alive; it is used only to start the
     * subtitle picker for a result.
     */
    private WeakReference<Activity> mActivityWeakReference;
    /**
     * The subtitle last chosen or read back from the cast manager. When it is null,
     * onSubtitleChoosed sends a Disable message.
     */
    private OSubtitle mSubtitle;

    protected SNVideoCastManager mCastManager;

    /**
     * Defaults to this container. Each attach method hands the value it holds at that moment to
     * the new player view, and destroy sets it to null.
     */
    private NowPlayingView.NowPlayerListener mNowPlayerListener = this;

    public static boolean sShouldForceExpand;

    public NowPlayingViewContainer(Context context) {
        super(context);
    }

    public NowPlayingViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NowPlayingViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public NowPlayingViewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setActivityWeakReference(Activity activity) {
        mActivityWeakReference = new WeakReference<>(activity);
    }

    /**
     * The cast manager is fetched lazily. If the singleton returns null, the counter call is
     * skipped and the lookup is tried again on the next call. It pairs with decrementUiCounter
     * through onResume and onPause.
     */
    public void incrementUiCounter() {
        if (mCastManager == null) {
            mCastManager = ChromeCastSingleton.getVideoCastManager(getContext());
        }
        if(mCastManager != null) {
            mCastManager.incrementUiCounter();
        }
    }

    public void decrementUiCounter() {

        if (mCastManager == null) {
            mCastManager = ChromeCastSingleton.getVideoCastManager(getContext());
        }
        if(mCastManager != null) {
            mCastManager.decrementUiCounter();
        }
    }

    /**
     * Rebuilds only when the current child is not already a music player, so repeated calls keep
     * the existing view and its state. removeAllViews drops whichever player view was shown
     * before.
     */
    private void attachMusicView() {
        if (this != null && // don't re-attach an already re-attached view
                (mNowPlayingView == null || !(mNowPlayingView instanceof MusicPlayerView))) {
            removeAllViews();
            mNowPlayingView = new MusicPlayerView(getContext());
            mNowPlayingView.setPlayerListener(mNowPlayerListener);
            addView(mNowPlayingView);
        }
    }

    /**
     * A new movie view is seeded with the cast manager's current media. If a movie view is already
     * shown, only its state is refreshed.
     */
    private void attachMovieView() {
        if (this != null && // don't re-attach an already re-attached/omitted view
                (mNowPlayingView == null || !(mNowPlayingView instanceof MoviePlayerView))) {
            removeAllViews();
            mNowPlayingView = new MoviePlayerView(getContext());
            mNowPlayingView.setPlayerListener(mNowPlayerListener);
            ((MoviePlayerView) mNowPlayingView).setNowPlayingInterface(this);
            SNVideoCastManager castManager = ChromeCastSingleton.getVideoCastManager(getContext(), true);
            MediaContent content = castManager.getCurrentMedia();
            mNowPlayingView.setContent(content, true);
            addView(mNowPlayingView);
        } else {
            refreshView();
        }
    }

    /**
     * Same flow as attachMovieView but for TV-show media. An existing TV-show view is only
     * refreshed.
     */
    private void attachTVShowView() {
        if (this != null && // don't re-attach an already re-attached/omitted view
                (mNowPlayingView == null || !(mNowPlayingView instanceof TVShowPlayerView))) {
            removeAllViews();
            mNowPlayingView = new TVShowPlayerView(getContext());
            mNowPlayingView.setPlayerListener(mNowPlayerListener);
            ((TVShowPlayerView) mNowPlayingView).setNowPlayingInterface(this);
            SNVideoCastManager castManager = ChromeCastSingleton.getVideoCastManager(getContext(), true);
            MediaContent content = castManager.getCurrentMedia();
            mNowPlayingView.setContent(content, true);
            addView(mNowPlayingView);
        } else {
            refreshView();
        }
    }


    /**
     * Acts only when the cast's current media is a VideoContent and a player view exists. The
     * view's playing flag is cleared before the subtitle activity opens with the current subtitle
     * and content as extras. The request code lets the result be matched in onActivityResult.
     */
    private void displaySubtitle() {
        SNVideoCastManager videoCastManager = ChromeCastSingleton.getVideoCastManager(getContext(), true);
        MediaContent content = videoCastManager.getCurrentMedia();

        if (content != null && mNowPlayingView != null && content instanceof VideoContent) {
            if (mNowPlayingView.isPlaying()) {
                mNowPlayingView.setIsPlaying(false);
            }

            Intent intentSubtitle = new Intent(getContext(), SubtitlesActivity.class);
            intentSubtitle.putExtra("ARG_CHOOSED_SUBTITLE", mSubtitle);
            intentSubtitle.putExtra("ARG_CHOOSED_CONTENT", content);

            mActivityWeakReference.get().startActivityForResult(intentSubtitle, SubtitlesActivity.REQUEST_CODE_SUBTITLE);
        }
    }

    public void onResume() {

        // The subtitle is read back from the cast manager before the child resumes, so the view
        // sees the subtitle the cast side holds.
        mSubtitle = ChromeCastSingleton.getVideoCastManager(getContext()).getSubtitle();

        if(mNowPlayingView != null){
            mNowPlayingView.onResume();
        }
        incrementUiCounter();
    }

    public void onPause() {
        decrementUiCounter();
    }

    private void refreshView() {
        if (mNowPlayingView != null) {
            mNowPlayingView.refreshState();
        }
    }

    public NowPlayingView.NowPlayerListener getPlayerListener() {
        return mNowPlayerListener;
    }

    public void setPlayerListener(NowPlayingView.NowPlayerListener playerListener) {
        this.mNowPlayerListener = playerListener;
    }

    public MusicService getMusicService() {
        return mMusicService;
    }

    public void setMusicService(MusicService service) {
        this.mMusicService = service;
    }

    public void onBuffering() {
        if (mNowPlayingView != null) {
            mNowPlayingView.onBuffering();
        }
    }

    /**
     * Analytics are tagged only for user-driven changes: expanding is tagged Expand, while
     * anchoring and collapsing are both tagged Reduce.
     */
    public void onPanelExpanded(boolean fromUser) {
        if (mNowPlayingView != null) {
            mNowPlayingView.onPanelExpanded();
            if (fromUser) {
                tagExpandReduce("Expand");
            }
        }
    }

    public void onPanelAnchored(boolean fromUser) {
        if (mNowPlayingView != null) {
            mNowPlayingView.onPanelAnchored();
            if (fromUser) {
                tagExpandReduce("Reduce");
            }
        }
    }

    public void onPanelCollapsed(boolean fromUser) {
        if (mNowPlayingView != null) {
            mNowPlayingView.onPanelCollapsed();
            // A collapsed panel also closes any TV-show source list that is open.
            hideSources();
            if (fromUser) {
                tagExpandReduce("Reduce");
            }
        }
    }

    /**
     * Builds the event properties, then adds Type from getTagType. If the child is none of the
     * three player kinds, no event is sent. A JSONException is printed and swallowed.
     */
    private void tagExpandReduce(String action) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("Expand / Reduce", action);
            String tagType = getTagType();
            // only tag when the displayed player type is known
            if (tagType != null) {
                properties.put("Type", tagType);
                MixpanelUtils.getInstance().tagEvent("Now Playing", properties);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getTagType() {
        if (mNowPlayingView instanceof MusicPlayerView) {
            return "Music";
        } else if (mNowPlayingView instanceof MoviePlayerView) {
            return "Movie";
        } else if (mNowPlayingView instanceof TVShowPlayerView) {
            return "TV Show";
        }
        return null;
    }

    /*
    *   MUSIC SERVICE INTERFACE METHODS
     */
    @Override
    public void onTrackChanged(Track track) {
        // NOP
    }

    @Override
    public void onTrackFinished() {
        // Advances inside the view when the music player is shown or there is no service.
        // Otherwise the service plays the next track. For example, a movie view shown while the
        // service is set leads to playNext on the service.
        if ((mNowPlayingView != null && mNowPlayingView instanceof MusicPlayerView) || mMusicService == null) {
            if (mNowPlayingView != null) {
                mNowPlayingView.goNext();
            }
        } else {
            mMusicService.playNext();
        }
    }

    @Override
    public void onDatasetChanged(ArrayList<Track> datasets, int newPos) {
        // NOP
    }

    @Override
    public void onProgressChanged(int pos, int max, int secondaryProgress) {
        if (mNowPlayingView != null) {
            mNowPlayingView.setCurrentProgress(pos, max, secondaryProgress);
        }
    }

    @Override
    public void onBuffering(Track track, int secondaryProgress) {
        // NOP
    }

    @Override
    public void isPlaying(boolean isPlaying) {
        if (mNowPlayingView != null) {
            mNowPlayingView.setIsPlaying(isPlaying);
        }
    }

    /**
     * The music service is the source of truth only while it holds at least one track. Otherwise
     * the view's mIsPlaying flag is used, and false is returned when there is no view.
     */
    public boolean isPlaying() {
        if (mMusicService != null && mMusicService.getAudioTracks() != null && mMusicService.getAudioTracks().size() > 0) {
            return mMusicService.isPlaying();
        } else {
            return mNowPlayingView != null ? mNowPlayingView.mIsPlaying : false;
        }
    }

    @Override
    public void onUiVisibilityChanged(boolean isVisible) {
        // NOP
    }

    @Override
    public void onContainerIdChanged(long id) {
        // NOP
    }

    @Override
    public void onContainerIdFullyLoaded(long id) {
        // NOP
    }
    /*
    *   END MUSIC SERVICE INTERFACE METHODS
     */

    public boolean handleVisibility(boolean force) {
        // stays visible while the music service holds audio tracks
        boolean show = true;
        // With no audio tracks, visibility depends on the cast. The banner is hidden when the
        // manager is missing, is neither connected nor connecting, or has no current media. Movie
        // and TV-show media attach their view, and show stays true.
        if (mMusicService == null || mMusicService.getAudioTracks() == null || mMusicService.getAudioTracks().size() <= 0) {
            SNVideoCastManager castManager = ChromeCastSingleton.getVideoCastManager(getContext());
            if (castManager == null
                    || (!castManager.isConnected() && !castManager.isConnecting())) {
                show = false;
            } else {
                MediaContent content = ChromeCastSingleton.getVideoCastManager(getContext()).getCurrentMedia();
                if (content == null) {
                    show = false;
                } else {
                    if (content instanceof MovieContent) {
                        attachMovieView();
                    } else if (content instanceof TVShowContent) {
                        attachTVShowView();
                    } else if (content instanceof VideoContent) {
                        // Generic video media only starts a fetch; the current child is left as it
                        // is. The result arrives in onSuccessOnMainThread, which stores the
                        // content and calls this method again.
                        callMediaContent(content.getId());
                    }
                }
            }
        }
        return show;
    }

    private void callMediaContent(long contentId) {

        // Created on first use with this container as the listener, then reused for later fetches.
        if (mDataAccessLayer == null) {
            mDataAccessLayer = new DataAccessLayer(getContext(), this);
        }

        // A one-entry parameter map: content id 42 is sent as content_id "42".
        Map<String, String> params = new HashMap<>(1);
        params.put("content_id", String.valueOf(contentId));
        mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeVideoContent, params);
    }

    public void setAudiosTracks(ArrayList<Track> tracks, int pos, boolean force) {
        // A null list is ignored. Otherwise the music view is attached if needed and receives the
        // tracks, the start position and the force flag.
        if (tracks != null) {
            attachMusicView();
            if (mNowPlayingView != null) {
                mNowPlayingView.setContents(tracks, pos, force);
            }
        }
    }

    private boolean shouldShowBanner(boolean force) {
        boolean show;
        // Hidden when there is no service, or when the service is inactive and force is false. In
        // the unforced case the child reference is dropped, so the next attach call builds a fresh
        // view. With force true, even an inactive service shows the music view filled from the
        // service.
        if (mMusicService == null || (!mMusicService.isActive() && !force)) {
            if (!force) {
                mNowPlayingView = null;
            }
            show = false;
        } else {
            attachMusicView();
            if (mNowPlayingView != null) {
                mNowPlayingView.setContents(mMusicService.getAudioTracks(), mMusicService.getCurrentPos(), force);
            }
            show = true;
        }
        return show;
    }

    /**
     * Children are detached first, then the player view is destroyed and emptied. Clearing the
     * listener last makes later panel calls no-ops, and isPanelExpanded then returns false.
     */
    public void destroy() {
        removeAllViews();
        if (mNowPlayingView != null) {
            mNowPlayingView.destroy();
            mNowPlayingView.removeAllViews();
        }
        mNowPlayerListener = null;
    }

    @Override
    public void playPosition(int newPos) {
        // Seek, position, shuffle and repeat commands reach the service only when it has contents;
        // otherwise they are ignored.
        if (mMusicService != null && mMusicService.hasContents()) {
            mMusicService.playPosition(newPos);
        }
    }

    @Override
    public void playPause() {
        if (mMusicService != null && mMusicService.hasContents()) {
            mMusicService.playPause();
        } else {
            // Without service contents, only the displayed play state is flipped. For example,
            // while casting video with no tracks, a playing view is switched to paused.
            isPlaying(!isPlaying());
        }
    }

    @Override
    public void seekTo(int newPos) {
        if (mMusicService != null && mMusicService.hasContents()) {
            mMusicService.seekTo(newPos);
        }
    }

    @Override
    public void shuffle() {
        if (mMusicService != null && mMusicService.hasContents()) {
            mMusicService.setShuffle();
        }
    }

    @Override
    public void repeat() {
        if (mMusicService != null && mMusicService.hasContents()) {
            // Repeat is set through a static call on MusicService, not on this instance.
            MusicService.setRepeat();
        }
    }

    @Override
    public void onCloseClicked() {
        // Teardown order: the view is notified, the service is cleared and drops its cast link,
        // and the cast manager's subtitle and media are reset. The banner is then re-evaluated
        // unforced, so the child reference is dropped if no service is set or it is now inactive.
        if (mNowPlayingView != null) {
            mNowPlayingView.onCloseClicked();
        }
        if (mMusicService != null) {
            mMusicService.clearContents();
            mMusicService.disconnectChromeCast();
        }
        ChromeCastSingleton.getVideoCastManager(getContext()).setSubtitle(null);
        ChromeCastSingleton.getVideoCastManager(getContext()).setCurrentMedia(null, null);
        shouldShowBanner(false);
    }

    @Override
    public void clearContents() {
        if (mMusicService != null) {
            // Clears the service, then re-evaluates the banner unforced.
            mMusicService.clearContents();
        }
        shouldShowBanner(false);
    }

    @Override
    public void onTitleClicked() {
        // NOP
    }

    @Override
    public void disconnectChromeCast() {
        // NOP
    }

    @Override
    public boolean isPanelExpanded() {
        // Delegates to the assigned listener and returns false once destroy has cleared it.
        return mNowPlayerListener != null ? mNowPlayerListener.isPanelExpanded() : false;
    }

    @Override
    public void expandPanel() {
        if (mNowPlayerListener != null) {
            mNowPlayerListener.expandPanel();
        }
    }

    @Override
    public void collapsePanel() {
        if (mNowPlayerListener != null) {
            mNowPlayerListener.collapsePanel();
        }
    }

    public void onSubtitleChoosed(OSubtitle choosedSubtitle) {
        // A null argument falls back to the subtitle stashed in ChromeCastVideoProvider. The stash
        // is then cleared, so it is consumed only once.
        if (choosedSubtitle == null) {
            choosedSubtitle = ChromeCastVideoProvider.getCurrentSubtitle();
            ChromeCastVideoProvider.setCurrentSubtitle(null);
        }

        mSubtitle = choosedSubtitle;
        VideoCastManager castManager = ChromeCastSingleton.getVideoCastManager(getContext(), true);
        JSONObject message = new JSONObject();


        if (mSubtitle != null) {
            String url;
            // Without an ISO639 language, the subtitle file id is used directly as the URL.
            // Otherwise a query is built from the language, the subtitle id, the vtt format and
            // the session's OAuth token.
            if (mSubtitle.getISO639() == null)
                url = mSubtitle.getIDSubtitleFile();
            else
                // 2131296695: subtitle download web service URL resource
                url = getContext().getString(2131296695)
                        + "?language=" + mSubtitle.getISO639()
                        + "&subtitle_id=" + mSubtitle.getIDSubtitleFile()
                        + "&format=vtt"
                        + "&access_token=" + UserSession.sharedInstance().getOAuthToken();

            try {
                message.put("type", "WebVTT");
                message.put("url", url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // With no subtitle, the receiver is told to disable subtitles, using an empty URL.
            try {
                message.put("type", "Disable");
                message.put("url", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Cast disconnection errors are printed and swallowed, so local state is still updated
        // below.
        try {
            castManager.sendDataMessage(message.toString());
        } catch (TransientNetworkDisconnectionException
                | NoConnectionException e) {
            e.printStackTrace();
        }

        // The cast manager's subtitle is updated only while a player view exists, together with
        // notifying that view.
        if (this.mNowPlayingView != null) {
            ChromeCastSingleton.getVideoCastManager(getContext()).setSubtitle(mSubtitle);
            this.mNowPlayingView.onSubtitleChoosed(mSubtitle);
        }

    }

    @Override
    public void onSubtitleClickedListener() {
        displaySubtitle();
    }

    @Override
    public void onChangeQuality() {
        // A quality change resends the current subtitle so the receiver reloads it.
        onSubtitleChoosed(mSubtitle);
    }

    @Override
    public void onContentChanged() {
        // After a content change, the subtitle stored on the cast manager is reloaded and resent.
        mSubtitle = ChromeCastSingleton.getVideoCastManager(getContext()).getSubtitle();
        onSubtitleChoosed(mSubtitle);
    }

    public void setShouldReloadSubtitle(boolean shouldReloadSubtitle) {
        // Only video player views handle subtitle reloads; other views ignore the call.
        if (mNowPlayingView != null && mNowPlayingView instanceof VideoNowPlayerView) {
            ((VideoNowPlayerView) mNowPlayingView).setShouldReloadSubtitle(shouldReloadSubtitle);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Forwarded only to video player views, which handle the subtitle picker result.
        if (mNowPlayingView != null && mNowPlayingView instanceof VideoNowPlayerView) {
            ((VideoNowPlayerView) mNowPlayingView).onActivityResult(requestCode, resultCode, intent);
        }
    }

    public boolean isDisplayingSources() {
        boolean isDisplayingSources = false;
        // Only a TV-show view can show sources, so false is returned for any other child or none.
        if (mNowPlayingView != null && mNowPlayingView instanceof TVShowPlayerView) {
            isDisplayingSources = ((TVShowPlayerView) mNowPlayingView).isDisplayingSources();
        }
        return isDisplayingSources;
    }

    public void hideSources() {
        if (mNowPlayingView != null && mNowPlayingView instanceof TVShowPlayerView) {
            ((TVShowPlayerView) mNowPlayingView).hideSources();
        }
    }


    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE type, Object data, Map<String, String> paramsUsed, boolean fromServer) {
        // No background processing, so the main-thread callback receives null for dataToUi.
        return null;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE type, Object data, Object dataToUi, boolean fromServer) {
        // Only a VideoContent is accepted, and only when its id matches the current cast media or
        // no media is set. For example, with cast media id 7, a result with id 7 is stored and
        // shown, while one with id 8 is ignored.
        if (data != null && data instanceof VideoContent) {
            MediaContent castContent = ChromeCastSingleton.getVideoCastManager(getContext()).getCurrentMedia();
            VideoContent content = (VideoContent) data;
            if (castContent == null || content.getId() == castContent.getId()) {
                ChromeCastSingleton.getVideoCastManager(getContext()).setCurrentMedia(content);
                handleVisibility(true);
            }
        }
    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE type, VolleyError error) {
        // NOP
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE type, Map<String, String> paramsUsed, boolean fromServer) {
        // NOP
    }
}
