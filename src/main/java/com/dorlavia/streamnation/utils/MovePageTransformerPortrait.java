/*
 * Portrait variant of the page animation in which only the image shifts, while the buttons, list
 * and description stay in place and fade. It reuses MovePageTransformer's holder type, cached as
 * the page tag. It branches on the scaled position instead of the raw one. Pages on both sides of
 * center are shifted and faded, and pages beyond either edge are reset and made transparent.
 */
package com.dorlavia.streamnation.utils;

import android.view.View;

import com.dorlavia.streamnation.R;
import com.dorlavia.views.utils.ViewUtils;
import androidx.viewpager.widget.ViewPager;


public class MovePageTransformerPortrait implements ViewPager.PageTransformer {

    private float mViewPagerPadding;
    private float mViewPagerMargin;
    private int mImageViewSize;

    public MovePageTransformerPortrait(float padding, float margin, int size) {
        mViewPagerPadding = padding;
        mViewPagerMargin = margin;
        mImageViewSize = size;
    }

    @Override
    public void transformPage(View page, float position) {
        int widthWithoutMargin = page.getWidth();
        // No halving here, so padding 100 over width 1000 gives 0.1; 0.7 applies before layout.
        float paddingRatio = widthWithoutMargin > 0 ? mViewPagerPadding / widthWithoutMargin : .7F;

        MovePageTransformer.MovePageHolder pageHolder = (MovePageTransformer.MovePageHolder) page.getTag();
        if (pageHolder == null) {
            pageHolder = new MovePageTransformer.MovePageHolder();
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
            // Computed before branching, so the thresholds apply to the scaled value: with ratio
            // 0.1, a page counts as past the left edge only once position drops below about -1.11.
            float newValueForX = position - paddingRatio * position;
            // The halving is integer division on the width difference, so an odd difference loses
            // half a pixel. Width 1000 and image 200 give 400, and newValueForX 0.225 then yields
            // -90 px.
            float newValue = -((widthWithoutMargin - mImageViewSize) / 2 * newValueForX);
            if (newValueForX < -1) {
                ViewUtils.setTranslationX(movingImageView, 0);
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 0);
                ViewUtils.setTranslationX(description, 0);
                ViewUtils.setAlpha(buttonsLayout, 0);
                ViewUtils.setAlpha(recyclerView, 0);
                ViewUtils.setAlpha(description, 0);
            } else if (newValueForX <= 0) {
                ViewUtils.setTranslationX(movingImageView, newValue); // Should be smaller than the starting coordinate from the center
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 0);
                ViewUtils.setTranslationX(description, 0);
                // At exactly zero the alphas keep their last values.
                if (newValueForX != 0) {
                    // Scales again by (1 + paddingRatio): with ratio 0.1, newValueForX -0.45
                    // becomes -0.495, and the next line gives 1.7 × -0.495 + 1 ≈ 0.158.
                    float dividedRelation = newValueForX - paddingRatio * (newValueForX * -1F);
                    float alphaValue = dividedRelation - .7F * dividedRelation * -1F + 1F;
                    ViewUtils.setAlpha(buttonsLayout, alphaValue);
                    ViewUtils.setAlpha(recyclerView, alphaValue);
                    ViewUtils.setAlpha(description, alphaValue);
                }
            } else if (newValueForX <= 1) {
                // On the right side newValue is negative, so the image moves left.
                ViewUtils.setTranslationX(movingImageView, newValue); // Should be smaller than the starting coordinate from the center
                ViewUtils.setTranslationX(buttonsLayout, 0);
                ViewUtils.setTranslationX(recyclerView, 0);
                ViewUtils.setTranslationX(description, 0);
                if (newValueForX != 0) {
                    // Fades twice as steeply on the right: position 0.25 with ratio 0.1 gives
                    // newValueForX 0.225 and alpha 1 - 1.1 × 0.45 = 0.505.
                    float alphaValue = 1 - (paddingRatio + 1) * (2 * newValueForX);
                    ViewUtils.setAlpha(buttonsLayout, alphaValue);
                    ViewUtils.setAlpha(recyclerView, alphaValue);
                    ViewUtils.setAlpha(description, alphaValue);
                }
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
}
