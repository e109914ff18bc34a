/*
 * Draws a network image as a circle: onDraw takes the largest circle that fits inside the padding
 * and fills it with the loaded bitmap, scaled and centred through a BitmapShader. A drawable that
 * is not a bitmap is drawn by the superclass, clipped to that circle. A border ring is then drawn
 * on top whenever the border colour is not fully transparent. Image loads report to a
 * CircleImageLoadListener built in createImageListener.
 */
package com.dorlavia.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.ImageLoader;

import unnamed.CircleImageLoadListener;

/**
 * Round network image (an avatar): the picture is cropped to the largest centred circle and can
 * be ringed with a coloured border.
 */
public class CircleNetworkImageView extends NetworkImageView {
    /**
     * Converted to pixels in init; at a density of 2 this gives a stroke 4 pixels wide.
     */
    private static final float BORDER_WIDTH_DP = 2f;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();
    private final Path mClipPath = new Path();
    /**
     * Starts out transparent, which onDraw treats as no border.
     */
    private int mBorderColor = Color.TRANSPARENT;
    /**
     * The bitmap the current shader wraps. onDraw builds a new BitmapShader only when the
     * drawable's bitmap is a different one.
     */
    private Bitmap mShaderBitmap;

    public CircleNetworkImageView(Context context) {
        super(context);
        init();
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Fixed when the view is built; later density changes are not picked up.
        mBorderPaint.setStrokeWidth(BORDER_WIDTH_DP * getResources().getDisplayMetrics().density);
    }

    /**
     * A fully transparent colour draws no border.
     */
    public void setBorderColor(int color) {
        // Kept apart from the paint so onDraw can check the alpha before drawing the ring.
        mBorderColor = color;
        mBorderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected ImageLoader.ImageListener createImageListener(boolean isInLayoutPass) {
        return new CircleImageLoadListener(this, isInLayoutPass);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the content box inside the padding. If its width or height is 0 or less, nothing
        // is drawn, not even the border.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle uses the shorter side; for example, content of 100 × 60 gives a radius of 30.
        float radius = Math.min(width, height) / 2f;

        Drawable drawable = getDrawable();
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
        if (bitmap != null) {
            // Centre-crops the bitmap onto the circle.
            float scale = 2f * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
            // Example: radius 30 and a 200 × 100 bitmap give a scale of 60 / 100 = 0.6, so 120 ×
            // 60. The translation moves it left by 60 from cx, and the circle cuts off the extra
            // width.
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            if (bitmap != mShaderBitmap) {
                mShaderBitmap = bitmap;
                mBitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            // The local matrix is set on every draw because the view's size can change while the
            // bitmap stays the same.
            mBitmapPaint.getShader().setLocalMatrix(mShaderMatrix);
            // Bitmaps skip super.onDraw, so the ImageView scale type has no effect on them.
            canvas.drawCircle(cx, cy, radius, mBitmapPaint);
        } else if (drawable != null) {
            // Other drawables (shapes, transitions) are drawn as usual, clipped to the circle.
            int save = canvas.save();
            mClipPath.reset();
            // The path is rebuilt on every draw because the centre and radius follow the current
            // size.
            mClipPath.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            // Restoring removes the clip, so drawing after this is not limited to the circle.
            canvas.restoreToCount(save);
        }

        if (Color.alpha(mBorderColor) != 0) {
            // The stroke is centred on its path, so pulling the radius in by half the width keeps
            // the ring inside the circle; for example, a 4 pixel stroke with radius 30 covers 26
            // to 30.
            canvas.drawCircle(cx, cy, radius - mBorderPaint.getStrokeWidth() / 2f, mBorderPaint);
        }
    }
}
