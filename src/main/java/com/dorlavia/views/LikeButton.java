/*
 * Focusable vertical button that shows a like icon above a like count. Every constructor inflates
 * the layout, centres it and adds extra top and bottom padding. setLiked swaps the icon and shows
 * the count only when it is positive.
 */
package com.dorlavia.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.R;
import com.dorlavia.views.tv.LinearLayoutFocusable;

public class LikeButton extends LinearLayoutFocusable {
    private TextView mLikeIcon;
    private TextView mLikeCount;

    public LikeButton(Context context) {
        super(context);
        commonInit(context);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit(context);
    }

    private void commonInit(Context context) {
        inflate(context, R.layout.like_button, this);

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        // Adds the dimension to the existing top and bottom padding, truncated to int by the cast.
        // commonInit runs once per construction, so the padding is added only once.
        setPadding(getPaddingLeft(), (int) (getPaddingTop() + getResources().getDimension(R.dimen.tv_like_button_padding)), getPaddingRight(), (int) (getPaddingBottom() + getResources().getDimension(R.dimen.tv_like_button_padding)));

        mLikeCount = (TextView) findViewById(R.id.like_count);
        mLikeIcon = (TextView) findViewById(R.id.like_icon);
    }

    public void setLiked(boolean isLiked, int likeCount) {
        // Does nothing if the layout lacks either view.
        if (mLikeIcon != null && mLikeCount != null) {
            if (isLiked) {
                mLikeIcon.setText(R.string.ic_like);
            } else {
                mLikeIcon.setText(R.string.ic_mark_as_unliked);
            }

            // Concatenation turns the count into text, since setText with a plain int would be
            // read as a string resource id.
            mLikeCount.setText(likeCount + "");
            // A count of 0 or below is hidden. Example: setLiked(true, 3) shows the like icon and
            // "3", while setLiked(false, 0) shows the unliked icon with no count.
            if (likeCount > 0) {
                mLikeCount.setVisibility(View.VISIBLE);
            } else {
                mLikeCount.setVisibility(View.GONE);
            }
        }
    }
}
