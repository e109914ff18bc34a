/*
 * Shows a movie in the now-playing player. It takes a MovieContent, fills the title and user
 * through the PlayerView base, loads the cover and a blurred background, and asks the shared cast
 * manager to cast the movie. Data flows from setMovieContent to fillMissingInfos to handleImages.
 * handleImages uses the movie's thumb URL or, lacking one, asks the data access layer for the full
 * movie; onSuccessOnMainThread stores the matching reply and runs handleImages again. The
 * inherited mMediaContent is the shared state and is cast to MovieContent throughout, so only
 * movie content should be stored in it here. Cast callbacks come back to this view, which only
 * reports errors, as toasts.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.Toast;

import com.dorlavia.R;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.notification.faye.FayeServiceListener.FayeNotificationInterface;
import com.dorlavia.utils.DownloadBitmapThread;
import com.dorlavia.utils.ImageHelper;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.SNVideoCastManager;

import java.util.HashMap;
import java.util.Map;

public class PlayerMovieView extends PlayerView implements FayeNotificationInterface, SNVideoCastManager.CastManagerListener {
    /**
     * Set when the first cast request is sent. Nothing in this class clears it, so each view asks
     * the cast manager to cast at most once.
     */
    private boolean mPlaybackRequested;

    // ##############################
    //
    // SECTION :: CONSTRUCTORS
    //
    // ##############################

    //region Constructors
    public PlayerMovieView(Context context) {
        super(context);
    }

    public PlayerMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PlayerMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    // ##############################
    //
    // SECTION :: GETTER / SETTER
    //
    // ##############################

    //region Getter/Setter
    public MovieContent getMovieContent() {
        // Returns null when no content is set; otherwise the stored content is cast to
        // MovieContent.
        MovieContent result = null;
        if (mMediaContent != null) {
            result = (MovieContent) mMediaContent;
        }
        return result;
    }

    @Override
    protected Point getImageSize() {
        Point result = new Point();
        // Width is the measured width less ten times the cover-width dimension, capped at the
        // cover view's max width. For example, a 1000 px view with a 50 px dimension gives 500,
        // and the height then follows at 1.44 times the width, 720.
        int forcedImageWidth = (int) (this.getMeasuredWidth() - (this.getResources().getDimension(R.dimen.album_detail_cover_width) * 10));
        if (forcedImageWidth > mCoverImageView.getMaxWidth()) {
            forcedImageWidth = mCoverImageView.getMaxWidth();
        }
        int forcedImageHeight = (int) (forcedImageWidth * 1.44);
        result.x = forcedImageWidth;
        result.y = forcedImageHeight;
        return result;
    }

    public void setMovieContent(MovieContent mediaContent) {
        this.mMediaContent = mediaContent;
        // With a movie present, its name goes in as both title and subtitle and the content's user
        // is shown; otherwise the flag-removal path runs with no text.
        if (mediaContent != null && mediaContent.getMediaMetadata() != null
                && mediaContent.getMediaMetadata().getMovie() != null) {
            String movieName = null;
            String movieDescription = null;
            if (mediaContent.getMediaMetadata().getMovie().getName() != null) {
                movieName = mediaContent.getMediaMetadata().getMovie().getName();
                movieDescription = mediaContent.getMediaMetadata().getMovie().getName();
            }
            fillMissingInfos(false, movieName, movieDescription, mediaContent.getUser());
        } else {
            fillMissingInfos(true, null, null, null);
        }
    }
    //endregion

    // ##############################
    //
    // SECTION :: IplayerView
    //
    // ##############################

    //region IplayerView
    @Override
    protected void fillMissingInfos(boolean removeTotallyFilledFlag, String title, String subTitle, User user) {
        // Does nothing while no content is set.
        MovieContent movieContent = (MovieContent) mMediaContent;
        if (movieContent != null) {
            // The removal path reads the name from the stored content rather than from the
            // arguments, and skips images.
            if (removeTotallyFilledFlag) {
                String movieName = (movieContent.getMediaMetadata() != null && movieContent.getMediaMetadata().getMovie() != null) ? movieContent.getMediaMetadata().getMovie().getName() : null;
                super.fillMissingInfos(removeTotallyFilledFlag, movieName, null, movieContent.getUser());
            } else {
                // A known movie marks the view totally filled and blanks the subtitle, overriding
                // what the caller passed; the base fills the text before images are handled.
                if (movieContent.getMediaMetadata().getMovie() != null) {
                    mTotallyFilled = true;
                    subTitle = "";
                }
                super.fillMissingInfos(removeTotallyFilledFlag, title, subTitle, user);
                handleImages();
            }
        }
    }

    private void handleImages() {
        // Skipped once a background is showing, so repeated calls start no further downloads or
        // cast checks.
        if (!mIsBgDisplayed) {
            // Get Image url
            String imageUrl = getImageUrl();

            // Handle Chrome cast
            MovieContent movieContent = (MovieContent) mMediaContent;
            if (movieContent != null && movieContent.getMediaMetadata() != null && movieContent.getMediaMetadata().getMovie() != null) {
                // Casting is checked before any image work, so every pass that has a movie may
                // start playback.
                handlePlayback();
            }

            // A non-empty URL loads the cover. An empty one with content present falls through to
            // the web-service request, whose reply comes back here through onSuccessOnMainThread.
            if (imageUrl != null && (imageUrl.length() != 0 || mMediaContent == null)) {
                SetImageUrl.run();
                if (!mIsBgDisplayed && movieContent.getMediaMetadata().getMovie() != null) {
                    // Download bitmap
                    String sizing = ContentUtils.getProfileFull();
                    // A blurred bitmap found in the soft cache is used at once. On a miss, a
                    // thread downloads it and reports to a DownloadHandler keyed by the movie id.
                    Bitmap bitmap = ImageHelper.getSoftCacheBlurredBitmap(getContext(), movieContent.getMediaMetadata().getMovie(), sizing);

                    if (bitmap == null) {
                        mDownloadBitmapThread = new DownloadBitmapThread(new DownloadHandler(movieContent.getMediaMetadata().getMovie().getMovieId(), this), movieContent.getMediaMetadata().getMovie(), true, sizing);
                        mDownloadBitmapThread.start();
                    } else {
                        setBackground(new BitmapDrawable(getResources(), bitmap));
                    }
                }

            } else {
                // Get movie if we do not have enough info
                if (movieContent != null && movieContent.getMediaMetadata() != null && movieContent.getMediaMetadata().getMovie() != null) {
                    Map<String, String> params = new HashMap<String, String>(1);
                    // The request sends the movie's id under movie_id; the reply is matched in
                    // onSuccessOnMainThread.
                    params.put("movie_id", String.valueOf(movieContent.getMediaMetadata().getMovie().getId()));
                    mDataAccessLayer.callGetWs(WS_TYPE.WsTypeMovie, params);
                }
            }
        }
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object response, Object options, boolean isInCache) {
        // If we get a result
        if (wsType == WS_TYPE.WsTypeMovie) {
            // A null reply, or one that arrives after the content was cleared, is dropped, and the
            // base handler is not called either.
            if (response == null || mMediaContent == null) {
                return;
            }
            MovieContent movieContent = (MovieContent) mMediaContent;
            Movie movie = (Movie) response;
            // Only a reply whose movie id equals the current movie's is stored, so a reply for an
            // earlier movie cannot overwrite the metadata. The stored movie then feeds a fresh
            // handleImages pass.
            if (movieContent != null
                    && movieContent.getMediaMetadata() != null && movieContent.getMediaMetadata().getMovie() != null
                    && movie.getMovieId() == movieContent.getMediaMetadata().getMovie().getMovieId()) {
                movieContent.getMediaMetadata().setMovie(movie);
                handleImages();
            }
        }
        // Replies of every other type, and movie replies that passed the checks above, still reach
        // the base view.
        super.onSuccessOnMainThread(wsType, response, options, isInCache);
    }
    //endregion

    // ##############################
    //
    // SECTION :: NewMediaAdapterView.ItemClickListener
    //
    // ##############################

    //region NewMediaAdapterView.ItemClickListener
    @Override
    public String getImageUrl() {
        String result = null;
        if (mMediaContent != null) {
            MovieContent movieContent = (MovieContent) mMediaContent;
            // Returns null until the content, metadata, movie and cover view all exist. The thumb
            // size follows the cover view's profile.
            if (movieContent != null && movieContent.getMediaMetadata() != null && movieContent.getMediaMetadata().getMovie() != null && mCoverImageView != null) {
                String sizeForSet = ContentUtils.getProfile(mCoverImageView);
                result = ContentUtils.getThumb(movieContent.getMediaMetadata().getMovie(), sizeForSet).getUri();
            }
        }
        return result;
    }
    //endregion

    // ##############################
    //
    //  SECTION :: Chrome
    //
    // ##############################

    //region ChromeCast
    private void handlePlayback() {
        // Obtained with the view's context here, but with the application context in
        // loadRemoteMedia.
        SNVideoCastManager castManager = ChromeCastSingleton.getVideoCastManager(getContext(), true);
        MediaContent mediaContent = castManager.getCurrentMedia();
        // Casts when nothing is loaded remotely, when a different content id is loaded, or when
        // the same one has no playback. For example, ids 7 and 7 with playback present skip the
        // request.
        if (mMediaContent!= null && (mediaContent == null || mMediaContent.getId() != mediaContent.getId() || mediaContent.getPlayback() == null)) {
           loadRemoteMedia();
        }
    }

    protected void loadRemoteMedia() {
        // Returns early after the first request, so repeated handleImages passes send only one
        // cast.
        if (mPlaybackRequested) {
            return;
        }
        mPlaybackRequested = true;

        MovieContent movieContent = (MovieContent) mMediaContent;
        SNVideoCastManager castManager = ChromeCastSingleton.getVideoCastManager(getContext().getApplicationContext(), true);
        // Passes this view as both listener arguments, so the callbacks below receive the outcome.
        castManager.castMovie(mMediaContent, this, this, movieContent.getMediaMetadata().getMovie());
    }

    /**
     * Lifecycle callbacks are left empty; only errors reach the user.
     */
    @Override
    public void onStopPlayback(String errorDescription) {
    }

    @Override
    public void onCastRequested() {

    }

    @Override
    public void onPlaybackReceived() {

    }

    @Override
    public void onLoadMedia() {

    }

    @Override
    public void onError(String description) {
        Toast.makeText(getContext(), description, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(int id) {
        // The int overload of Toast.makeText reads id as a string resource id.
        Toast.makeText(getContext(), id, Toast.LENGTH_LONG).show();
    }

    //endregion
}
