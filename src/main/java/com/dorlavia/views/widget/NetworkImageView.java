package com.dorlavia.views.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * An ImageView that loads its bitmap from a URL through volley's ImageLoader once it has been laid
 * out, shows a default image while loading and an error image on failure, and drops the request
 * when detached. Behaves like volley's NetworkImageView but keeps its state open to the project's
 * subclasses and their load listeners.
 */
public class NetworkImageView extends ImageView {
    protected String mUrl;
    public int mDefaultImageId;
    public int mErrorImageId;
    /** Placeholder that subclasses show with the original scale type instead of CENTER_INSIDE. */
    protected int mDefaultImageCenterCrop;
    /** When false, the previous bitmap stays up while the image of a new URL loads. */
    protected boolean mCancelPreviousImage = true;

    private ImageLoader mImageLoader;
    private ImageLoader.ImageContainer mImageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The image is requested at once if the view already has a size, otherwise on the next layout.
     * A null or empty url shows the default image.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        mErrorImageId = errorImage;
    }

    public void setDefaultImageCenterCrop(int defaultImage) {
        mDefaultImageCenterCrop = defaultImage;
    }

    void loadImageIfNecessary(boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();

        boolean wrapWidth = false;
        boolean wrapHeight = false;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            wrapWidth = params.width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Not measured yet: the layout pass calls again.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }

        if (TextUtils.isEmpty(mUrl) || mImageLoader == null) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }

        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                return;
            }
            mImageContainer.cancelRequest();
            if (mCancelPreviousImage) {
                setDefaultImageOrNull();
            }
        }

        // A wrap_content side is not limited.
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        mImageContainer = mImageLoader.get(mUrl, createImageListener(isInLayoutPass), maxWidth, maxHeight, getScaleType());
    }

    /**
     * The listener that puts the loaded bitmap, or the default or error image, into this view. An
     * answer that arrives during layout is posted so the view is not changed inside onLayout.
     */
    protected ImageLoader.ImageListener createImageListener(final boolean isInLayoutPass) {
        return new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mErrorImageId != 0) {
                    setImageResource(mErrorImageId);
                }
            }

            @Override
            public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }

                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (mDefaultImageId != 0 || mDefaultImageCenterCrop != 0) {
                    setDefaultImageOrNull();
                }
            }
        };
    }

    protected void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else if (mDefaultImageCenterCrop != 0) {
            setImageResource(mDefaultImageCenterCrop);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending request is dropped; the next layout after re-attaching starts it again.
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }
}
