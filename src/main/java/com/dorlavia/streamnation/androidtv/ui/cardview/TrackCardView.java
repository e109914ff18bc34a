/*
 * Binds a music Track to a square card. An id of -1 makes a view-all tile; otherwise the album
 * cover is loaded with Glide, or the placeholder resource is set directly. The friend indicator
 * shows for tracks that are not owned, the title goes in the bottom text, and album and artist
 * together form the subtitle.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.data.model.Track;

import com.bumptech.glide.Glide;

public class TrackCardView extends SquareCardView {

    private Track mTrack;

    public TrackCardView(Context context) {
        super(context);
    }

    public TrackCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrackCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTrack(Track track) {
        this.mTrack = track;
        if (mTrack.getId() == -1) {
            setViewAll(true);
        } else {
            setViewAll(false);
            // The main image view is checked for null before Glide gets it; without an album
            // cover, the fallback resource is set only when mImageView is non-null.
            if (mTrack.getAlbum() != null && mTrack.getAlbum().getCover() != null && getMainImageView() != null) {
                String url = mTrack.getAlbum().getCover();
                Glide.with(getContext()).load(url)
                        .placeholder(2130837762)
                        .centerCrop()
                        .into(getMainImageView());
            } else if (mImageView != null) {
                mImageView.setImageResource(2130837762);
            }
            if (mTrack != null && mTrack.getTitle() != null) {
                if (mTrack.isOwned() == false)
                    mFriendView.setVisibility(View.VISIBLE);
                else
                    mFriendView.setVisibility(View.GONE);
                mBottomText.setText(mTrack.getTitle());
                String desc = "";
                if (mTrack.getAlbum() != null)
                    desc = mTrack.getAlbum().getTitle();
                if (mTrack.getArtist() != null) {
                    // With album "Blue" and artist "Ann", the subtitle reads "Blue", then the
                    // lowercased resource string, then "Ann", all separated by spaces; without an
                    // album title it is just the artist name with a leading space.
                    if (desc != null && desc.length() > 0) {
                        desc = desc + " " + getContext().getString(2131296371).toLowerCase() + " " + mTrack.getArtist().getName();
                    } else {
                        desc = " " + mTrack.getArtist().getName();
                    }
                }
                mSubtitle.setText(desc);
            }
        }
    }
}
