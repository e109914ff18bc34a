/*
 * Base for content fragments with two tabs: a list container and a description container, switched
 * by two labels with cross-fade animations, plus a like button. onViewCreated wires the views and
 * listeners and then calls fillInfos(false). Subclasses override fillInfos to fill in their
 * content and call super at the end, which latches mAlreadyDisplayed when updateStatus is true.
 * onDestroyView drops every view reference.
 */
package com.dorlavia.streamnation.fragments.content;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorlavia.streamnation.R;
import com.dorlavia.views.LikeButton;

import unnamed.BottomViewLayoutChangeListener;

public class TabLikeChildFragment extends ContentChildFragment {

    public View mBottomView;
    protected View mFirstContainer;
    protected View mSecondContainer;
    protected Animation mFadeOut;
    protected Animation mFadeIn;
    protected TextView mFirstTextView;
    protected TextView mSecondTextView;
    protected TextView mDescTextView;
    protected TextView mDescParagraph;
    protected boolean mAlreadyDisplayed;
    protected boolean mShouldBlackOnScroll;

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        mFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        // The scroll view starts hidden, and the subclass reveals it once its data is ready.
        mScrollView.setVisibility(View.GONE);

        mFadeOut.setAnimationListener(this);
        mFadeIn.setAnimationListener(this);
        mFadeOut.setFillAfter(true);
        mFadeIn.setFillAfter(true);

        // Without black-on-scroll, the scroll listener is removed and the background is made fully
        // opaque (alpha 255).
        if (!mShouldBlackOnScroll) {
            mScrollView.setOnScrollChangedListener(null);
            mScrollView.getBackground().setAlpha(255);
        }

        mSecondTextView = (TextView) v.findViewById(R.id.label_description);
        mFirstTextView = (TextView) v.findViewById(R.id.label_list);
        // The list tab starts as the active one.
        mFirstTextView.setActivated(true);
        mFirstTextView.setOnClickListener(this);
        mSecondTextView.setOnClickListener(this);

        mLikeView = (LikeButton) mScrollView.findViewById(R.id.tab_like);

        mDescTextView = (TextView) mScrollView.findViewById(R.id.textview_description);
        mDescParagraph = (TextView) mScrollView.findViewById(R.id.details_paragraph);

        mLikeView.setOnClickListener(this);
        fillInfos(false);
    }

    @Override
    public void applyMinimunHeight() {
        if (mBottomView != null) {
            int decreaseTop = mBottomView.getTop();
            if (decreaseTop == 0) {
                mBottomView.addOnLayoutChangeListener(new BottomViewLayoutChangeListener(this));
            }
            mBottomView.setMinimumHeight(mMinHeight - decreaseTop);
        }
    }

    protected void handleLikeStatus(boolean isLiked, int likeCount) {
        if (getActivity() != null) {
            mLikeView.setLiked(isLiked, likeCount);
        }
    }

    /**
     * Once called with updateStatus true, mAlreadyDisplayed stays true, and subclasses check it to
     * skip later fills.
     */
    protected void fillInfos(boolean updateStatus) {
        if (updateStatus)
            mAlreadyDisplayed = true;
    }

    protected void showDescription() {
        // Guarded by the label's activated state, so tapping the active tab again does not replay
        // the cross-fade.
        if (mSecondTextView.isActivated() == false) {
            mSecondContainer.setVisibility(View.VISIBLE);
            mFirstContainer.setVisibility(View.GONE);
            mSecondContainer.startAnimation(mFadeIn);
            mFirstContainer.startAnimation(mFadeOut);
            mSecondTextView.setActivated(true);
            mFirstTextView.setActivated(false);
        }
    }

    protected void showList() {
        if (mFirstTextView.isActivated() == false) {
            mFirstContainer.setVisibility(View.VISIBLE);
            mSecondContainer.setVisibility(View.GONE);
            mSecondContainer.startAnimation(mFadeOut);
            mFirstContainer.startAnimation(mFadeIn);
            mFirstTextView.setActivated(true);
            mSecondTextView.setActivated(false);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Fill-after keeps each animation's end state, so both containers' animations are cleared
        // here and the scroll view is invalidated to redraw.
        if (mSecondContainer != null) {
            mSecondContainer.clearAnimation();
        }

        if (mFirstContainer != null)
            mFirstContainer.clearAnimation();

        if (mScrollView != null)
            mScrollView.invalidate();

        super.onAnimationEnd(animation);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.label_list) {
            showList();
        } else if (v.getId() == R.id.label_description) {
            showDescription();
        }
        super.onClick(v);
    }

    @Override
    public void onDestroyView() {
        // Drops the animations and view references, so no view outlives its fragment view.
        super.onDestroyView();

        mFadeIn = null;
        mFadeOut = null;
        mBottomView = null;
        mFirstTextView = null;
        mSecondTextView = null;
        mSecondContainer = null;
        mFirstContainer = null;
        mDescTextView = null;
        mDescParagraph = null;
    }
}
