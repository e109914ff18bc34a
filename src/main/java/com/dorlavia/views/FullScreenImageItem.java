/*
 * Full-screen view of one media item's image, built from a MediaContent or from just its id. With
 * only an id, it requests the content from the web service. onSuccessOnBg keeps the result when
 * the id matches, and onSuccessOnMainThread redraws. displayImage picks the "native" thumbnail,
 * reports metadata to the listener, shows a play button for videos, logs an analytics event and
 * loads the image. The progress bar hides once loading finishes, and taps go to the tap listener.
 */
package com.dorlavia.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Content.ItemType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.views.widget.FadeInNetworkImageView.FadeInNetworkImageViewListener;
import com.dorlavia.views.widget.PhotoView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.VideoPlayClickListener;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Represents an Image view item
 */
public class FullScreenImageItem extends RelativeLayout implements View.OnClickListener, DataAccessLayerListener, FadeInNetworkImageViewListener {
    private PhotoViewAttacher.OnViewTapListener mTapListener;
    private PhotoView mPhotoView;
    private String mUrlToDisplay;
    public MediaContent mContent;
    /**
     * Id used to match web service responses. When content is passed in, commonInit sets it from
     * that content.
     */
    private long mContentId;
    private ProgressBar mProgressBar;
    private TextView mImageButton;
    public OnFullScreenContentListener mFullScreenContentListener;

    private DataAccessLayer mDataAccessLayer;

    /**
     * Constructors that do not call commonInit inflate no layout, so the view has no image,
     * progress bar or button.
     */
    public FullScreenImageItem(Context context) {
        super(context);
    }

    public FullScreenImageItem(Context context, PhotoViewAttacher.OnViewTapListener viewTapListener, OnFullScreenContentListener listener, MediaContent mediaContent) {
        super(context);

        mTapListener = viewTapListener;
        mContent = mediaContent;
        mFullScreenContentListener = listener;

        commonInit(context);
    }

    public FullScreenImageItem(Context context, PhotoViewAttacher.OnViewTapListener viewTapListener, OnFullScreenContentListener listener, long contentId) {
        super(context);

        mTapListener = viewTapListener;
        mContentId = contentId;
        mFullScreenContentListener = listener;

        commonInit(context);
    }

    public MediaContent getContent() {
        return mContent;
    }

    public FullScreenImageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenImageItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void commonInit(Context context) {
        LayoutInflater.from(context).inflate(R.layout.full_screen_image_content, this);
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mPhotoView = (PhotoView) findViewById(R.id.photo_view);
        // Passes 0 as the default image resource, which is not a valid Android resource id.
        mPhotoView.setDefaultImageResId(0);
        mPhotoView.enableImageTransforms(true);
        mPhotoView.setFadeInNetworkImageViewListener(this);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mImageButton = (TextView) findViewById(R.id.bt_content_image);

        // Tints the spinner white; any exception is only printed, so setup continues.
        try {
            mProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }

        mDataAccessLayer = new DataAccessLayer(context, this);

        // Keeps mContentId in step with passed content, so onSuccessOnBg compares against the
        // right id.
        if (mContent != null) {
            mContentId = mContent.getId();
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put("content_id", String.valueOf(mContentId));
            mDataAccessLayer.callGetWs(WS_TYPE.WsTypeContent, params);
        }

        // With only an id, mContent is still null and nothing is drawn until the response triggers
        // displayImage again.
        displayImage();
    }

    private void displayImage() {
        if (mContent != null) {
            mUrlToDisplay = ContentUtils.getThumb(mContent.getThumbnails(), "native").getUri();

            if (mFullScreenContentListener != null) {
                mFullScreenContentListener.onMetadataLoaded(mContent);
            }

            String type = "Photo";
            if (mProgressBar != null) {
                mProgressBar.bringToFront();
            }

            // The play button is shown only for video items and logged as "Video"; everything else
            // is logged as "Photo".
            if (mContent.getItemType() == ItemType.Video) {
                type = "Video";
                mImageButton.setVisibility(View.VISIBLE);
            } else {
                mImageButton.setVisibility(View.GONE);
            }

            // The analytics event, image load and click listeners apply only when the thumbnail
            // has a non-empty URL.
            if (mUrlToDisplay != null && !mUrlToDisplay.isEmpty()) {
                JSONObject eventProperties = new JSONObject();
                try {
                    eventProperties.put("Type", type);
                    eventProperties.put("Shared", "Own");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MixpanelUtils.getInstance().tagEvent("Content Overlay View", eventProperties);

                mPhotoView.setImageUrl(mUrlToDisplay, CoreNationApp.getInstance().getImageLoader());

                mPhotoView.setOnClickListener(this);
                mImageButton.setOnClickListener(new VideoPlayClickListener(this));
            }
        }
    }

    @Override
    public Object onSuccessOnBg(WS_TYPE wsType, Object obj, Map<String, String> params, boolean bIsList) {
        if (obj != null && obj instanceof MediaContent) {
            MediaContent content = (MediaContent) obj;
            // A response for another id leaves mContent unchanged.
            if (content.getId() == mContentId) {
                mContent = content;
            }
        }
        return obj;
    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE wsType, Object obj, Object param, boolean bIsList) {
        // Redraws after every successful response; when mContent is still null this does nothing.
        displayImage();
    }

    @Override
    public void onFail(WS_TYPE wsType, VolleyError error) {

    }

    @Override
    public void onThreadFinished(WS_TYPE wsType, Map<String, String> params, boolean bIsList) {

    }

    @Override
    public void onClick(View v) {
        if (mTapListener != null) {
            // Forwards the tap with fixed coordinates rather than the touch point.
            mTapListener.onViewTap(v, 0f, 0.1f);
        }
    }

    @Override
    public void imageFinishLoaded(boolean isSuccess) {
        // Hides the spinner whether the image loaded or failed.
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    public interface OnFullScreenContentListener {
        void launchPlayer(MediaContent mediaContent);

        void onMetadataLoaded(MediaContent mediaContent);

        void showActionBar();
    }

}
