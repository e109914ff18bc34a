/*
 * View animation that slides views sideways by interpolating their left margins. The main view
 * and, if present, the activity's currently playing card move by the same delta from their own
 * start margins. A second view moves by its own delta. Every frame rewrites the margins and
 * reapplies the layout params.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

public class MarginAnimation extends Animation {
    final TVMainActivity activity;
    /**
     * Start margin of the currently playing card; the card shares leftMarginDelta with the main
     * view.
     */
    final int cardStartMargin;
    final int leftMarginDelta;
    final View otherView;
    final int otherMarginDelta;
    final int otherStartMargin;
    final int startLeftMargin;
    final View view;

    public MarginAnimation(TVMainActivity activity, View view, int startLeftMargin, int leftMarginDelta, int cardStartMargin, View otherView, int otherStartMargin, int otherMarginDelta) {
        super();
        this.activity = activity;
        this.view = view;
        this.startLeftMargin = startLeftMargin;
        this.leftMarginDelta = leftMarginDelta;
        this.cardStartMargin = cardStartMargin;
        this.otherView = otherView;
        this.otherStartMargin = otherStartMargin;
        this.otherMarginDelta = otherMarginDelta;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, final Transformation t) {
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.view.getLayoutParams();
        // Linear in interpolatedTime: start 0 and delta 240 at time 0.5 give 120; the int cast
        // truncates toward zero.
        layoutParams.leftMargin = (int)(this.startLeftMargin + this.leftMarginDelta * interpolatedTime);
        this.view.setLayoutParams(layoutParams);
        // The card is read from the activity on every frame, so it may appear or vanish
        // mid-animation.
        if (this.activity.mCurrentlyPlayingCard != null) {
            final ViewGroup.MarginLayoutParams currentlyPlayingLayoutParams = (ViewGroup.MarginLayoutParams)this.activity.mCurrentlyPlayingCard.getLayoutParams();
            currentlyPlayingLayoutParams.leftMargin = (int)(this.cardStartMargin + this.leftMarginDelta * interpolatedTime);
            this.activity.mCurrentlyPlayingCard.setLayoutParams(currentlyPlayingLayoutParams);
        }
        final ViewGroup.MarginLayoutParams AnimationLayoutParams = (ViewGroup.MarginLayoutParams)this.otherView.getLayoutParams();
        AnimationLayoutParams.leftMargin = (int)(this.otherStartMargin + this.otherMarginDelta * interpolatedTime);
        this.otherView.setLayoutParams(AnimationLayoutParams);
    }
}
