/*
 * Animates ViewPager pages by shifting each page's image, action buttons, list and description
 * sideways and fading all but the image as the page scrolls. The four child views are looked up
 * once per page and cached as the page's tag. Pages in [-1, 0] get a shift that runs against the
 * scroll, plus a fade. Pages in (0, 1] sit unshifted and fully opaque. Pages further out on either
 * side are reset and made transparent.
 */
package com.dorlavia.streamnation.utils;

import android.view.View;

import com.dorlavia.streamnation.R;
import com.dorlavia.views.utils.ViewUtils;
import androidx.viewpager.widget.ViewPager;


public class MovePageTransformer implements ViewPager.PageTransformer {

    private float mViewPagerPadding;
    private float mViewPagerMargin;
    private int mImageViewSize;

    public MovePageTransformer(float padding, float margin, int size) {
        mViewPagerPadding = padding;
        mViewPagerMargin = margin;
        mImageViewSize = size;
    }

    @Override
    public void transformPage(View page, float position) {
        float widthWithoutMargin = page.getWidth();
        // Half the padding as a fraction of page width, e.g. padding 100 and width 1000 give 0.05.
        // Before layout the width is 0, so 0.7 is used instead of dividing by zero.
        float paddingRatio = widthWithoutMargin > 0 ? mViewPagerPadding / widthWithoutMargin / 2F : .7F;

        // The cached holder saves four findViewById calls on every scroll frame.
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

        // Pages without the image view are left untouched.
        if (movingImageView != null) {
            if (position < -1) {
                ViewUtils.setTranslationX(movingImageView, 0);
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 0);
                ViewUtils.setTranslationX(description, 0);
                ViewUtils.setAlpha(buttonsLayout, 0);
                ViewUtils.setAlpha(recyclerView, 0);
                ViewUtils.setAlpha(description, 0);
            } else if (position <= 0) {

                // Scales position by (1 - paddingRatio): with ratio 0.05, position -0.5 gives
                // -0.475. The next line turns this into a rightward shift: for width 1000 and
                // image 200, -(800 × -0.475) = 380 px.
                float newValueForX = position - paddingRatio * position;
                float newValue = -((widthWithoutMargin - mImageViewSize) * newValueForX);
                ViewUtils.setTranslationX(movingImageView, newValue); // Should be smaller than the starting coordinate from the center
                ViewUtils.setTranslationX(buttonsLayout, newValue); // Should move to the same speed as the coordinates
                ViewUtils.setTranslationX(recyclerView, newValue); // Should move to the same speed as the coordinates
                ViewUtils.setTranslationX(description, newValue); // Should move to the same speed as the coordinates
                // At exactly position 0 the alphas keep their last values.
                if (newValueForX != 0) {
                    // Works out to 1.7 × newValueForX + 1; for -0.475 that is 0.1925, so the
                    // content fades as the page moves left.
                    float alphaValue = newValueForX - .7F * newValueForX * -1F + 1F;
                    ViewUtils.setAlpha(buttonsLayout, alphaValue);
                    ViewUtils.setAlpha(recyclerView, alphaValue);
                    ViewUtils.setAlpha(description, alphaValue);
                }

            } else if (position <= 1) {

                ViewUtils.setTranslationX(movingImageView, 0); // Should be at the center of the screen
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 0);
                ViewUtils.setTranslationX(description, 0);
                ViewUtils.setAlpha(buttonsLayout, 1);
                ViewUtils.setAlpha(recyclerView, 1);
                ViewUtils.setAlpha(description, 1);
            } else {
                ViewUtils.setTranslationX(movingImageView, 0);
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 0);
                ViewUtils.setTranslationX(description, 0);
                ViewUtils.setAlpha(buttonsLayout, 0);
                ViewUtils.setAlpha(recyclerView, 0);
                ViewUtils.setAlpha(description, 0);
            }
        }
    }

    /**
     * Cache of the four child views, kept as the page tag; the portrait transformer uses this same
     * type.
     */
    public static class MovePageHolder {
        public View imageToMove;
        public View buttonsToMove;
        public View recyclerToMove;
        public View description;
    }
}
