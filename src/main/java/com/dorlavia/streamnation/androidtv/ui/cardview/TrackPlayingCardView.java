/*
 * Square card for a Track that adds an animated text view, whose visibility and animation follow
 * the track's state. commonInit runs from the inherited constructors, so the animated view is
 * already looked up before setContent can be called. setContent either makes a view-all tile or
 * binds the cover, title and state indicator.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.views.TextViewFontAnimated;

import com.bumptech.glide.Glide;

public class TrackPlayingCardView extends SquareCardView {

    /**
     * Has no initializer, so the value assigned in commonInit during the super constructor
     * survives this class's field initialization; adding an initializer would overwrite it.
     */
    private TextViewFontAnimated mTextViewFontAnimated;
    private Track mTrack;

    public TrackPlayingCardView(Context context) {
        super(context);
    }

    public TrackPlayingCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackPlayingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void commonInit(Context context) {
        super.commonInit(context);
        mTextViewFontAnimated = (TextViewFontAnimated) findViewById(2131821205);
    }

    @Override
    protected int getLayoutId() {
        return 2130903259;
    }

    public void setContent(Track track) {
        if (track.getId() == -1) {
            setViewAll(true);
            mTextViewFontAnimated.setVisibility(View.GONE);
        } else {
            setViewAll(false);
            mTrack = track;
            if (mTrack != null && mTrack.getTitle() != null) {
                String url = null;
                // The cover URL is the album cover, or else the album's "mobile" thumb from
                // ContentUtils; with no album or no main image view it stays null, and the
                // placeholder resource is set instead.
                if (mTrack.getAlbum() != null && getMainImageView() != null) {
                    if (mTrack.getAlbum().getCover() != null)
                        url = mTrack.getAlbum().getCover();
                    else
                        url = ContentUtils.getThumb(mTrack.getAlbum(), "mobile").getUri();
                }
                if (url == null) {
                    if (mImageView != null)
                        mImageView.setImageResource(2130837762);
                } else {
                    Glide.with(getContext()).load(url)
                            .placeholder(2130837762)
                            .centerCrop()
                            .into(getMainImageView());
                }
                mBottomText.setText(mTrack.getTitle());
                if (mTextViewFontAnimated != null) {
                    // A non-null state shows the view and animates only while Playing, and any
                    // other state stops the animation; a null state hides the view and resets it.
                    if (mTrack.getTrackState() != null) {
                        mTextViewFontAnimated.setVisibility(View.VISIBLE);
                        if (mTrack.getTrackState() == Track.TrackState.Playing) {
                            mTextViewFontAnimated.startAnimating();
                        } else {
                            mTextViewFontAnimated.stopAnimating();
                        }
                    } else {
                        mTextViewFontAnimated.setVisibility(View.GONE);
                        mTextViewFontAnimated.reset();
                    }
                }
            }
        }
    }
}
