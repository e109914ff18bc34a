/*
 * Shows an audio track in the now-playing player. setTrack stores the Track, shows its title and
 * takes its first audio content as mMediaContent; when the content or album is missing, it
 * requests the track from the web service. onSuccessOnMainThread accepts the matching reply and
 * fills the view again. fillMissingInfos builds the subtitle from the artist and album, marks the
 * view totally filled once an album is known, and loads the album's blurred background and cover.
 * mTrack and the inherited mMediaContent are the shared state, and the non-removal path of
 * fillMissingInfos reads mTrack directly, so it needs a track set.
 */
package com.dorlavia.views.widget.nowplaying;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.R;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.utils.DownloadBitmapThread;
import com.dorlavia.utils.ImageHelper;

import java.util.HashMap;
import java.util.Map;

public class PlayerSongView extends PlayerView {
    private Track mTrack;

    // ##############################
    //
    // SECTION :: CONSTRUCTORS
    //
    // ##############################

    //region Constructors
    public PlayerSongView(Context context) {
        super(context);
    }

    public PlayerSongView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public PlayerSongView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    //endregion

    // ##############################
    //
    // SECTION :: COMMON INIT
    //
    // ##############################

    //region CommonInit
    @Override
    protected void commonInit(Context context) {
        super.commonInit(context);
        // The same drawable shows while the cover loads and when loading fails.
        mCoverImageView.setDefaultImageResId(R.drawable.cover_mender_big);
        mCoverImageView.setErrorImageResId(R.drawable.cover_mender_big);
    }
    //endregion

    // ##############################
    //
    // SECTION :: GETTER / SETTER
    //
    // ##############################

    //region Getter/Setter
    public AudioContent getAudioContent() {
        AudioContent result = null;
        if (mMediaContent != null) {
            // Returns null when nothing is set; otherwise the content is cast to AudioContent.
            result = (AudioContent) mMediaContent;
        }
        return result;
    }

    public void setTrack(Track track) {
        mTrack = track;
        if (mTrack != null) {

            if (mTrack.getTitle() != null) {
                mTopTitleTextView.setText(mTrack.getTitle());
                mTitleTextView.setText(mTrack.getTitle());
            }

            if (mTrack.getAudioContents() != null && mTrack.getAudioContents().size() > 0) {
                // Only the first audio content is used. A track with none keeps whatever content
                // was set before.
                mMediaContent = mTrack.getAudioContents().get(0);
            }

            if (mTrack.isOwned()) {
                // Owned tracks hide the friend image; nothing here makes it visible again for
                // unowned ones.
                mFriendImageView.setVisibility(View.GONE);
            }

            // We still have no content so we request it
            if (mMediaContent == null || mTrack.getAlbum() == null) {
                Map<String, String> params = new HashMap<>(1);
                params.put("track_id", String.valueOf(mTrack.getId()));
                mDataAccessLayer.callGetWs(WS_TYPE.WsTypeTrack, params);
            }

            // Text is filled right away with what is already known, passing the content's user
            // when content exists.
            if (mMediaContent != null) {
                fillMissingInfos(false, null, null, ((AudioContent)mMediaContent).getUser());
            } else {
                fillMissingInfos(false, null, null, null);
            }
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
    public void onSuccessOnMainThread(WS_TYPE wsType, Object response, Object options, boolean isInCache) {
        // A null reply is still handled while the view is not totally filled.
        if (wsType == WS_TYPE.WsTypeTrack && (response != null || !mTotallyFilled)) {
            Track track = (Track) response;
            // When a track is already set, a null reply or one for another track id is ignored,
            // and the base handler is skipped too.
            if (mTrack != null && (track == null || track.getId() != mTrack.getId())) {
                return;
            }
            mTrack = track;
            if (track != null && track.getAudioContents() != null && track.getAudioContents().size() > 0) {
                mMediaContent = track.getAudioContents().get(0);
            }
            if (mMediaContent != null) {
                // The user is looked up in the session by the content's user id rather than taken
                // from the content.
                fillMissingInfos(false, null, null, UserSession.sharedInstance().getUser(mMediaContent.getUserId()));
            }
        }
        super.onSuccessOnMainThread(wsType, response, options, isInCache);
    }

    @Override
    protected void fillMissingInfos(boolean removeTotallyFilledFlag, String title, String subTitle, User user) {
        AudioContent audioContent = (AudioContent) mMediaContent;
        // The removal path needs mMediaContent set, since its title and user come from it.
        if (removeTotallyFilledFlag) {
            super.fillMissingInfos(removeTotallyFilledFlag, audioContent.getTitle(), null, audioContent.getUser());
        } else {

            if (mTrack != null) {
                title = mTrack.getTitle();
            }

            // With an album, the subtitle becomes the artist and album joined by a dash: artist A
            // and album B give "A - B", and only "B" when the artist name is missing. Without an
            // album, the caller's subtitle is kept.
            if (mTrack.getAlbum() != null){
                mTotallyFilled = true;
                subTitle = "";
                if (mTrack.getArtist() != null && mTrack.getArtist().getName() != null) {
                    subTitle += mTrack.getArtist().getName() + " - ";
                }
                if (mTrack.getAlbum() != null && mTrack.getAlbum().getTitle() != null){
                    subTitle += mTrack.getAlbum().getTitle();
                }
            }
            super.fillMissingInfos(removeTotallyFilledFlag, title, subTitle, user);

            // Get bg pict
            if (!mIsBgDisplayed) {
                if (mTrack.getAlbum() != null) {

                    // Download bitmap
                    String sizing = ContentUtils.getProfileFull();
                    // The blurred album bitmap comes from the soft cache, or is downloaded on a
                    // thread whose handler is keyed by the album id.
                    Bitmap bitmap = ImageHelper.getSoftCacheBlurredBitmap(getContext(), mTrack.getAlbum(), sizing);
                    if (bitmap == null) {
                        mDownloadBitmapThread = new DownloadBitmapThread(new DownloadHandler(mTrack.getAlbum().getId(), this), mTrack.getAlbum(), true, sizing);
                        mDownloadBitmapThread.start();

                    } else {
                        setBackground(new BitmapDrawable(getResources(), bitmap));
                    }
                }
            }
            // The cover is reloaded on every non-removal pass, even when the background is already
            // displayed.
            SetImageUrl.run();
        }
    }
    //endregion

    // ##############################
    //
    // SECTION :: NewMediaAdapterView
    //
    // ##############################

    //region NewMediaAdapterView
    @Override
    public String getImageUrl() {
        String result = null;
        if (mTrack != null) {
            // Returns null until the track has an album and the cover view exists.
            if (mTrack != null && mTrack.getAlbum() != null && mCoverImageView != null) {
                String sizeForSet = ContentUtils.getProfile(mCoverImageView);
                result = ContentUtils.getThumb(mTrack.getAlbum(), sizeForSet).getUri();
            }
        }
        return result;
    }
    //endregion
}
