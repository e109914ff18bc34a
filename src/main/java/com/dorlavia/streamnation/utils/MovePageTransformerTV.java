/*
 * TV variant of the page animation that uses visibility rather than alpha for pages away from
 * center. Pages in [-1, 0] are made visible and shifted against the scroll, with the buttons and
 * description fading while the list stays opaque. Pages in (0, 1] are unshifted and visible, and
 * pages further out have their content hidden. Child views are cached as the page tag in this
 * class's own holder type.
 */
package com.dorlavia.streamnation.utils;

import android.view.View;

import com.dorlavia.streamnation.R;
import com.dorlavia.views.utils.ViewUtils;
import androidx.viewpager.widget.ViewPager;


public class MovePageTransformerTV implements ViewPager.PageTransformer {

    private float mViewPagerPadding;
    private float mViewPagerMargin;
    private int mImageViewSize;

    public MovePageTransformerTV(float padding, float margin, int size) {
        mViewPagerPadding = padding;
        mViewPagerMargin = margin;
        mImageViewSize = size;
    }

    @Override
    public void transformPage(View page, float position) {
        float widthWithoutMargin = page.getWidth();
        // The margin is added to the padding before taking the ratio: padding 100, margin 60 and
        // width 1000 give 0.08. Falls back to 0.7 before layout.
        float paddingRatio = widthWithoutMargin > 0 ? (mViewPagerPadding + mViewPagerMargin) / widthWithoutMargin / 2F : .7F;

        // Casts to this class's nested holder, so the tag is expected to have been set by this
        // transformer.
        MovePageHolder pageHolder = (MovePageHolder) page.getTag();
        if (pageHolder == null) {
            pageHolder = new MovePageHolder();
            pageHolder.imageToMove = page.findViewById(R.id.imgMovie);
            pageHolder.buttonsToMove = page.findViewById(R.id.relative_layout_action_buttons);
            pageHolder.recyclerToMove = page.findViewById(R.id.recyclerView);
            pageHolder.description = page.findViewById(R.id.movie_description);
            page.setTag(pageHolder);
        }
        View movingImageView = pageHolder.imageToMove;
        View buttonsLayout = pageHolder.buttonsToMove;
        View recyclerView = pageHolder.recyclerToMove;
        View description = pageHolder.description;

        if (movingImageView != null) {
            if (position < -1) {
                ViewUtils.setTranslationX(movingImageView, 0);
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 1);
                ViewUtils.setTranslationX(description, 0);
                // INVISIBLE keeps the views' layout space while they are hidden.
                ViewUtils.setVisibility(description, View.INVISIBLE);
                ViewUtils.setVisibility(buttonsLayout, View.INVISIBLE);
                ViewUtils.setVisibility(recyclerView, View.INVISIBLE);
            } else if (position <= 0) {

                // With ratio 0.08, position -0.5 gives -0.46; for image size 200 the next line
                // shifts by -(800 × -0.46) = 368 px.
                float newValueForX = position - paddingRatio * position;
                float newValue = -((widthWithoutMargin - mImageViewSize) * newValueForX);
                ViewUtils.setTranslationX(movingImageView, newValue); // Should be smaller than the starting coordinate from the center
                ViewUtils.setTranslationX(buttonsLayout, newValue); // Should move to the same speed as the coordinates
                ViewUtils.setTranslationX(recyclerView, newValue); // Should move to the same speed as the coordinates
                ViewUtils.setTranslationX(description, newValue); // Should move to the same speed as the coordinates
                // Only this branch sets the image's visibility; the others leave it as it is.
                ViewUtils.setVisibility(movingImageView, View.VISIBLE);
                ViewUtils.setVisibility(buttonsLayout, View.VISIBLE);
                ViewUtils.setVisibility(recyclerView, View.VISIBLE);
                ViewUtils.setVisibility(description, View.VISIBLE);
                if (newValueForX != 0) {
                    // Works out to 1.7 × newValueForX + 1, about 0.218 for -0.46.
                    float alphaValue = newValueForX - newValueForX * .7F * -1F + 1F;
                    ViewUtils.setAlpha(buttonsLayout, alphaValue);
                    // The list stays fully opaque while the buttons and description fade.
                    ViewUtils.setAlpha(recyclerView, 1);
                    ViewUtils.setAlpha(description, alphaValue);
                }

            } else if (position <= 1) {

                // Alpha is not reset here, so the buttons and description keep the value last set
                // on the left side.
                ViewUtils.setTranslationX(movingImageView, 0); // Should be at the center of the screen
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 1);
                ViewUtils.setTranslationX(description, 0);
                ViewUtils.setVisibility(description, View.VISIBLE);
                ViewUtils.setVisibility(buttonsLayout, View.VISIBLE);
                ViewUtils.setVisibility(recyclerView, View.VISIBLE);
            } else {
                ViewUtils.setTranslationX(movingImageView, 0);
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 1);
                ViewUtils.setTranslationX(description, 0);
                ViewUtils.setVisibility(description, View.INVISIBLE);
                ViewUtils.setVisibility(buttonsLayout, View.INVISIBLE);
                ViewUtils.setVisibility(recyclerView, View.INVISIBLE);
            }
        }
    }

    /**
     * Same four fields as MovePageTransformer.MovePageHolder, but a separate type that only this
     * transformer stores and reads.
     */
    public static class MovePageHolder {
        public View imageToMove;
        public View buttonsToMove;
        public View recyclerToMove;
        public View description;
    }
}
