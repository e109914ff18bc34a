/*
 * Abstract base fragment for content detail screens. When its view is created it binds to and
 * starts the download service, restores the source-list state and the last source action, and
 * caches the screen size for background loads. Subclasses supply the title, padding and source
 * hiding, and choosing either a play or a download source hides the source list. Backgrounds load
 * through Glide into a ContentBitmapTarget sized to the screen, and displayBitmap cross-fades each
 * new bitmap over the previous one. PlaySource stops playback in a hosting SlidingPanelActivity
 * and hands it new content. All eight music service callbacks are empty.
 */
package com.dorlavia.streamnation.fragments.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorlavia.CoreNationApp;
import com.dorlavia.MusicService;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.Track;
import com.dorlavia.download.DownloadService;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.LikeButton;
import com.dorlavia.views.widget.DownloadDeleteDialog;
import com.dorlavia.views.widget.SourceVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.Glide;
import unnamed.ContentBitmapTarget;

public abstract class ContentChildUniversalFragment extends DownloadableContentFragment
        implements MusicService.MusicServiceInterface, DownloadDeleteDialog.DownloadDeleteDialogInterface, SourceVideo.OnSourceInterface {

    /**
     * Last source action chosen; it defaults to Play and is restored from saved state in
     * onViewCreated.
     */
    public SourceVideo.SourceType mLastType = SourceVideo.SourceType.Play;

    public ProgressBar mProgressBar;
    protected Point mScreenSize;
    /**
     * Path of the last background requested, used by setImageBackground to skip repeated loads of
     * the same path; onViewCreated sets it to null so a recreated view loads again.
     */
    protected String mLastRequestedBg;
    protected LikeButton mLikeView;
    protected String mTitle;
    protected boolean mShouldShowSource;
    protected boolean mShouldAddPadding;
    protected boolean mIsShowingSource;

    public DataAccessLayer mDataAccessLayer;

    public boolean mIsBgDisplayed;

    public int mPosition;

    public ContentChildFragment.ContentChildListener mChildListener;

    /**
     * Set this fragment {@link com.dorlavia.streamnation.fragments.content.ContentChildFragment.ContentChildListener} parent.
     *
     * @param listener parent
     */
    public void setChildListener(ContentChildFragment.ContentChildListener listener) {
        mChildListener = listener;
    }

    /**
     * Save instance state.
     *
     * @param outState Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The current showing state is saved under the key that onViewCreated reads back into
        // mShouldShowSource, so a fragment that was showing sources asks to show them again after
        // recreation.
        outState.putBoolean("mShouldShowSource", mIsShowingSource);
        outState.putSerializable("mLastType", mLastType);
        super.onSaveInstanceState(outState);
    }

    /**
     * @param view               View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding through the application context with this fragment as the connection, and also
        // starting the service, keeps the service alive as a started service, not only while
        // bound.
        Intent intent = new Intent(getActivity(), DownloadService.class);
        getActivity().getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        getActivity().startService(intent);

        // Saved values are read only on recreation; a fresh fragment keeps the field defaults,
        // false and Play.
        if (savedInstanceState != null) {
            mShouldShowSource = savedInstanceState.getBoolean("mShouldShowSource");
            // getSerializable returns null when the key is absent, so mLastType can become null
            // here.
            mLastType = (SourceVideo.SourceType) savedInstanceState.getSerializable("mLastType");
        }

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Cached once here; setImageBackground asks again if this returned null.
        mScreenSize = CoreNationApp.getScreenSize(getActivity());
        mIsBgDisplayed = false;
        mLastRequestedBg = null;
    }

    /**
     * Get the parameters for a movie like or dislike.
     *
     * @param movieId long
     * @param isLiked boolean
     * @return HashMap<String, String>
     */
    protected Map<String, String> likeMovieParams(long movieId, boolean isLiked) {
        // Example: likeMovieParams(42, true) gives {movie_id="42", is_liked="true"}; both values
        // are sent as strings.
        Map<String, String> params = new HashMap<>(2);
        params.put("movie_id", String.valueOf(movieId));
        params.put("is_liked", String.valueOf(isLiked));
        return params;
    }

    /**
     * Get the parameters for a movie mark.
     *
     * @param movieId   long
     * @param isWatched boolean
     * @return HashMap<String, String>
     */
    protected Map<String, String> watchMovieParams(long movieId, boolean isWatched) {
        // Same shape as the like parameters but keyed is_watched, e.g. (42, false) gives
        // is_watched="false".
        Map<String, String> params = new HashMap<>(2);
        params.put("movie_id", String.valueOf(movieId));
        params.put("is_watched", String.valueOf(isWatched));
        return params;
    }

    /**
     * Construct the TV Show interaction params.
     *
     * @param id      long
     * @param seasons int
     * @return HashMap<String, String>
     */
    public Map<String, String> getShowParams(long id, int seasons) {
        Map<String, String> params = new HashMap<>();
        params.put("tvshow_id", String.valueOf(id));
        // A negative count leaves the key out: getShowParams(7, -1) gives only tvshow_id="7",
        // while 0 still adds seasons="0".
        if (seasons >= 0)
            params.put("seasons", String.valueOf(seasons));
        return params;
    }

    /**
     * Construct the TV Show like/dislike parameters.
     *
     * @param id      long
     * @param isLiked boolean
     * @return HashMap<String, String>
     */
    protected Map<String, String> putShowParams(long id, boolean isLiked) {
        Map<String, String> params = new HashMap<>(2);
        params.put("tvshow_id", String.valueOf(id));
        params.put("is_liked", String.valueOf(isLiked));
        return params;
    }

    /**
     * Add a padding if it is necessary.
     *
     * @param shouldAddPadding boolean
     */
    public abstract void setShouldAddPadding(boolean shouldAddPadding);

    /**
     * Set the Fragment Title.
     *
     * @param title String
     */
    protected abstract void setTitle(String title);

    /**
     * Hide sources.
     *
     * @return boolean
     */
    protected abstract boolean hideSources();

    /**
     * Handle change like status.
     *
     * @param isLiked boolean
     * @param movie   Movie
     */
    protected void handleLikeStatus(boolean isLiked, Movie movie) {
        // Needs mLikeView to be set by the subclass; onDestroyView sets it to null, so calls after
        // that point fail.
        mLikeView.setLiked(isLiked, movie.getLikeCount());
    }

    @Override
    public void onDownloadSourceChoosed() {
        // The boolean result of hideSources is ignored in both source callbacks.
        hideSources();
    }

    @Override
    public void onPlaySourceChoosed(Content content, TVShowEpisode episodeItem) {
        hideSources();
    }

    /**
     * onDestroyView method.
     */
    @Override
    public void onDestroyView() {
        // Drops the view-bound references so nothing outlives the view; super is called last,
        // after the fields are cleared.
        mDownloadContentObject = null;
        mDataAccessLayer = null;
        mProgressBar = null;
        mChildListener = null;
        mLikeView = null;
        if (mDownloadButton != null) {
            // Removing the listener before dropping the button stops it from calling back into
            // this fragment once the view is gone.
            mDownloadButton.setOnClickListener(null);
            mDownloadButton = null;
        }
        super.onDestroyView();
    }

    //////////////////
    // Music Interface
    //////////////////

    @Override
    public void onDatasetChanged(ArrayList<Track> trackList, int currentPosition) {
    }

    @Override
    public void onTrackChanged(Track nextTrack) {
    }

    @Override
    public void onTrackFinished() {
    }

    @Override
    public void onContainerIdChanged(long newId) {
    }

    @Override
    public void onProgressChanged(int secondaryProgress, int currentProgress, int bufferProgress) {
    }

    @Override
    public void onBuffering(Track currentTrack, int TotalRecieved) {
    }

    @Override
    public void isPlaying(boolean isPlaying) {
    }

    @Override
    public void onUiVisibilityChanged(boolean isUIVisible) {
    }

    /**
     * Display a background.
     *
     * @param path      String
     * @param imageView ImageView
     */
    public void setImageBackground(String path, final ImageView imageView) {
        // Returns without loading when the fragment is detached, an argument is null or the same
        // path was already requested; in these cases mLastRequestedBg stays unchanged.
        if (getActivity() == null || imageView == null || path == null ||
                (mLastRequestedBg != null && mLastRequestedBg.equals(path))) {
            return;
        }
        // Recorded before the load starts, so a second call with this path does nothing, even if
        // the load fails, until onViewCreated resets it.
        mLastRequestedBg = path;

        // Get the screen size
        if (mScreenSize == null) {
            mScreenSize = CoreNationApp.getScreenSize(getActivity());
        }

        if (mScreenSize != null) {
            // Glide decodes the image as a centre-cropped bitmap and passes it to a
            // ContentBitmapTarget built from this fragment, the screen width and height, and the
            // target view.
            Glide.with(getActivity())
                    .load(path)
                    .asBitmap()
                    .centerCrop()
                    .into(new ContentBitmapTarget(this, mScreenSize.x, mScreenSize.y, imageView));
        }
    }

    /**
     * Draw a bitmap into a imageview.
     *
     * @param imageView ImageView
     * @param bitmap    Bitmap
     */
    public static void displayBitmap(final ImageView imageView, final Bitmap bitmap,
                                     final boolean usePrevious) {
        if (imageView == null) {
            return;
        }

        // A null bitmap leaves the new layer null, so the view fades to nothing.
        BitmapDrawable newImg = null;
        if (bitmap != null) {
            newImg = new BitmapDrawable(imageView.getContext().getResources(), bitmap);
        }

        TransitionDrawable transitionDrawable;
        Drawable oldImg = imageView.getDrawable();

        // Without a current drawable, or when usePrevious is false, the fade starts from
        // transparent.
        if (oldImg == null || !usePrevious) {
            oldImg = new ColorDrawable(Color.TRANSPARENT);
        }

        // If a transition already exists, its last shown image (layer 1) becomes the new start, so
        // the usePrevious choice above matters only for the first call. Example: a call with A
        // gives [transparent, A]; a later call with B gives [A, B].
        if (imageView != null && imageView.getDrawable() instanceof TransitionDrawable) {
            transitionDrawable = (TransitionDrawable) imageView.getDrawable();
            oldImg = transitionDrawable.getDrawable(1);
            // Resetting first shows layer 0 again, so the fade starts from the old image and not
            // from the end state.
            transitionDrawable.resetTransition();
            transitionDrawable.setDrawableByLayerId(0, oldImg);
            transitionDrawable.setDrawableByLayerId(1, newImg);
            transitionDrawable.setCrossFadeEnabled(true);
        } else {
            transitionDrawable = new TransitionDrawable(new Drawable[]{oldImg, newImg});
            // Layer ids 0 and 1 are what setDrawableByLayerId looks up on later calls; without
            // them the reuse branch could not replace the layers.
            transitionDrawable.setId(0, 0);
            transitionDrawable.setId(1, 1);
            transitionDrawable.setCrossFadeEnabled(true);
            imageView.setImageDrawable(transitionDrawable);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Fades over 300 ms in both branches.
        transitionDrawable.startTransition(300);
    }

    /**
     * Plays a content in the {@link SlidingPanelActivity}.
     */
    public class PlaySource implements Runnable {
        private MediaContent mContent;
        private Object mObject;
        private TVShowEpisode mEpisode;

        PlaySource(MediaContent content, Object object, TVShowEpisode episodeItem) {
            mContent = content;
            mObject = object;
            mEpisode = episodeItem;
        }

        /**
         * Stop the current playback and play the content.
         */
        @Override
        public void run() {
            // Does nothing when the fragment is detached or hosted by another activity type.
            if (getActivity() == null || !(getActivity() instanceof SlidingPanelActivity)) {
                return;
            }

            // Clears the subtitle in both the cast provider and the cast manager, so the previous
            // content's subtitle does not carry over.
            ChromeCastVideoProvider.setCurrentSubtitle(null);
            ChromeCastSingleton.getVideoCastManager(getActivity()).setSubtitle(null);
            SlidingPanelActivity instance = (SlidingPanelActivity) getActivity();
            // playPause is called only while something is playing, before the queue is cleared and
            // the new content, its object and its episode are handed to the activity.
            if (instance.isPlaying()) {
                instance.playPause();
            }

            instance.clearContents();
            instance.handlePlayContent(mContent, mObject, mEpisode);
        }
    }
}
