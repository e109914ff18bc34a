package com.dorlavia.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.ImageLoader;

import unnamed.PhotoDelayedPanner;
import unnamed.PhotoFlingAnimator;
import unnamed.PhotoImageListener;
import unnamed.PhotoRotateAnimator;
import unnamed.PhotoScaleAnimator;

/**
 * Full-screen network photo. The loaded photo is fitted into the view; once transforms are enabled
 * it can be zoomed (pinch, or double tap to toggle), dragged and flung, and is kept within the
 * view's bounds. A single tap is a click. Default and error images are shown centred and cannot
 * be transformed.
 */
public class PhotoView extends FadeInNetworkImageView {
    /** Zoom limits, relative to the fitted scale. */
    private static final float MAX_ZOOM = 4f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    private final float[] mValues = new float[9];
    private boolean mTransformsEnabled;
    private boolean mPhotoBound;
    private float mMinScale;
    private float mMaxScale;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleDetector;
    private PhotoScaleAnimator mScaleRunnable;
    private PhotoFlingAnimator mFlingRunnable;
    private PhotoDelayedPanner mSnapRunnable;
    private PhotoRotateAnimator mRotateRunnable;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleRunnable = new PhotoScaleAnimator(this);
        mFlingRunnable = new PhotoFlingAnimator(this);
        mSnapRunnable = new PhotoDelayedPanner(this);
        mRotateRunnable = new PhotoRotateAnimator(this);

        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mFlingRunnable.stop();
                mSnapRunnable.stop();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float scale = getScale();
                // Zoomed in goes back to the fitted size; fitted zooms in around the tap.
                float target = scale > mMinScale * 1.05f ? mMinScale : Math.min(mMaxScale, mMinScale * DOUBLE_TAP_ZOOM);
                mScaleRunnable.start(scale, target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mScaleDetector.isInProgress()) {
                    translate(-distanceX, -distanceY);
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (!mScaleDetector.isInProgress()) {
                    mFlingRunnable.start(velocityX, velocityY);
                }
                return true;
            }
        });

        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                mScaleRunnable.stop();
                mFlingRunnable.stop();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Turns zooming and panning on or off; off also restores the fitted photo.
     */
    public void enableImageTransforms(boolean enable) {
        mTransformsEnabled = enable;
        if (!enable) {
            resetTransformations();
        }
    }

    /**
     * Shows a loaded photo, fitted into the view. Null clears the view.
     */
    public void bindPhoto(Bitmap bitmap) {
        stopAnimations();
        if (bitmap == null) {
            mPhotoBound = false;
            setImageDrawable(null);
            return;
        }
        setScaleType(ScaleType.MATRIX);
        setImageDrawable(new BitmapDrawable(getResources(), bitmap));
        mPhotoBound = true;
        resetTransformations();
    }

    /**
     * Shows a default or error image, centred.
     */
    public void bindResource(int resId) {
        stopAnimations();
        mPhotoBound = false;
        setImageResource(resId);
    }

    @Override
    protected ImageLoader.ImageListener createImageListener(boolean isInLayoutPass) {
        return new PhotoImageListener(this, isInLayoutPass);
    }

    @Override
    protected void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            bindResource(mDefaultImageId);
        } else {
            bindPhoto(null);
        }
    }

    /**
     * Moves the photo by (dx, dy), as far as its bounds allow: a photo larger than the view cannot
     * uncover an edge, a smaller one stays centred. Returns false when the move was cut short.
     */
    public boolean translate(float dx, float dy) {
        if (!hasPhoto()) {
            return false;
        }
        RectF rect = getImageRect();
        float allowedX = clampMove(dx, rect.left, rect.right, getWidth());
        float allowedY = clampMove(dy, rect.top, rect.bottom, getHeight());
        mMatrix.postTranslate(allowedX, allowedY);
        setImageMatrix(mMatrix);
        return allowedX == dx && allowedY == dy;
    }

    /**
     * Brings a photo that lies outside its bounds back in, with a short delayed pan.
     */
    public void snap() {
        if (!hasPhoto()) {
            return;
        }
        RectF rect = getImageRect();
        float dx = snapDelta(rect.left, rect.right, getWidth());
        float dy = snapDelta(rect.top, rect.bottom, getHeight());
        if (Math.abs(dx) >= 0.5f || Math.abs(dy) >= 0.5f) {
            mSnapRunnable.start(dx, dy);
        }
    }

    /**
     * Zooms to newScale (kept between the fitted scale and MAX_ZOOM times it) around the point
     * (centerX, centerY) and keeps the photo within its bounds.
     */
    public void scale(float newScale, float centerX, float centerY) {
        if (!hasPhoto() || mMinScale <= 0) {
            return;
        }
        newScale = Math.max(mMinScale, Math.min(mMaxScale, newScale));
        float factor = newScale / getScale();
        mMatrix.postScale(factor, factor, centerX, centerY);
        RectF rect = getImageRect();
        mMatrix.postTranslate(snapDelta(rect.left, rect.right, getWidth()), snapDelta(rect.top, rect.bottom, getHeight()));
        setImageMatrix(mMatrix);
    }

    /**
     * Turns the photo by degrees around the view's centre, at once or animated.
     */
    public void rotate(float degrees, boolean animate) {
        if (!hasPhoto()) {
            return;
        }
        if (animate) {
            mRotateRunnable.start(degrees);
            return;
        }
        mMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTransformsEnabled || !hasPhoto()) {
            return super.onTouchEvent(event);
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && !PhotoFlingAnimator.isRunning(mFlingRunnable)) {
            snap();
        }
        return true;
    }

    /**
     * Lets a surrounding pager take horizontal drags once the photo's edge is reached.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!mTransformsEnabled || !hasPhoto()) {
            return super.canScrollHorizontally(direction);
        }
        RectF rect = getImageRect();
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetTransformations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimations();
        super.onDetachedFromWindow();
    }

    private boolean hasPhoto() {
        return mPhotoBound && getDrawable() != null;
    }

    /**
     * Fits the photo into the view, centred, and sets the zoom limits from that fit.
     */
    private void resetTransformations() {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        if (!hasPhoto() || width == 0 || height == 0) {
            return;
        }
        float drawableWidth = drawable.getIntrinsicWidth();
        float drawableHeight = drawable.getIntrinsicHeight();
        if (drawableWidth <= 0 || drawableHeight <= 0) {
            return;
        }
        stopAnimations();
        mMinScale = Math.min(width / drawableWidth, height / drawableHeight);
        mMaxScale = mMinScale * MAX_ZOOM;
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate((width - drawableWidth * mMinScale) / 2f, (height - drawableHeight * mMinScale) / 2f);
        setImageMatrix(mMatrix);
    }

    private void stopAnimations() {
        mScaleRunnable.stop();
        mFlingRunnable.stop();
        mSnapRunnable.stop();
        mRotateRunnable.stop();
    }

    private float getScale() {
        mMatrix.getValues(mValues);
        return (float) Math.hypot(mValues[Matrix.MSCALE_X], mValues[Matrix.MSKEW_Y]);
    }

    /**
     * The photo's bounds on screen.
     */
    private RectF getImageRect() {
        Drawable drawable = getDrawable();
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        return mRect;
    }

    /**
     * Limits a move along one axis: a photo side longer than the view may not uncover an edge,
     * a shorter one may only move towards the centre.
     */
    private static float clampMove(float delta, float start, float end, int viewSize) {
        float low;
        float high;
        if (end - start <= viewSize) {
            float toCentre = (viewSize - (end - start)) / 2f - start;
            low = Math.min(0, toCentre);
            high = Math.max(0, toCentre);
        } else {
            low = Math.min(0, viewSize - end);
            high = Math.max(0, -start);
        }
        return Math.max(low, Math.min(high, delta));
    }

    /**
     * The move along one axis that puts the photo back within its bounds.
     */
    private static float snapDelta(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
