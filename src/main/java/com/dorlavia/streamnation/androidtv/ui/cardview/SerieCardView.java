/*
 * Fills a cover card from a TVShow: a show id of -1 turns the card into a view-all tile; otherwise
 * the cover is loaded with Glide, the friend indicator is hidden, and the rating row appears only
 * for positive ratings.
 */
package com.dorlavia.streamnation.androidtv.ui.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dorlavia.data.model.TVShow;

import com.bumptech.glide.Glide;

public class SerieCardView extends CoverCardView {

    private TVShow mSerie;

    public SerieCardView(Context context) {
        super(context);
    }

    public SerieCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SerieCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSerie(TVShow serie) {
        this.mSerie = serie;
        // A null show clears the view-all state and returns before touching the image or text, so
        // those keep whatever an earlier bind left in them.
        if (serie != null && serie.getShowId() == -1) {
            setViewAll(true);
        } else {
            setViewAll(false);
            if (serie == null) {
                return;
            }
            Glide.with(getContext()).load(serie.getCover())
                    .placeholder(2130837766)
                    .centerCrop()
                    .into(getMainImageView());
            mFriendView.setVisibility(View.GONE);
            // A rating of 7.5 shows as "7.5" through string concatenation, while zero or below
            // hides the text, the star and the suffix together.
            if (mSerie.getRating() > 0) {
                mBottomText.setText("" +  mSerie.getRating());
                mBottomText.setVisibility(VISIBLE);
                mImdbStar.setVisibility(VISIBLE);
                mImdbSuffix.setVisibility(VISIBLE);
            } else {
                mBottomText.setVisibility(GONE);
                mImdbStar.setVisibility(GONE);
                mImdbSuffix.setVisibility(GONE);
            }
        }
    }
}
