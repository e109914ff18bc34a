package com.dorlavia.streamnation.androidtv.recommendation;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;

/**
 * Builds the Android TV home-screen recommendation card of a movie or show: title, description,
 * poster, background image and colour, and the intent opened by a click. One builder is reused for
 * several cards, each setter replacing the previous card's value.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecommendationBuilder {

    private Context mContext;
    private int mSmallIcon;
    private int mId;
    private int mPriority;
    private int mBgResColor;
    private String mTitle;
    private String mDescription;
    private String mBackgroundUri;
    private Bitmap mBitmap;
    private Bitmap mBackgroundBitmap;
    private PendingIntent mIntent;

    public RecommendationBuilder setContext(Context context) {
        mContext = context;
        return this;
    }

    public RecommendationBuilder setSmallIcon(int resourceId) {
        mSmallIcon = resourceId;
        return this;
    }

    /** The card's slot; cards sort by it. */
    public RecommendationBuilder setId(int id) {
        mId = id;
        return this;
    }

    public RecommendationBuilder setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public RecommendationBuilder setTitle(String title) {
        mTitle = title;
        return this;
    }

    public RecommendationBuilder setDescription(String description) {
        mDescription = description;
        return this;
    }

    /** Colour resource of the card's info area. */
    public RecommendationBuilder setBgResColor(int colorResourceId) {
        mBgResColor = colorResourceId;
        return this;
    }

    /** URI of the image the launcher shows behind the focused card. */
    public RecommendationBuilder setBackground(String uri) {
        mBackgroundUri = uri;
        return this;
    }

    /** The card image (poster). */
    public RecommendationBuilder setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        return this;
    }

    /** The wide picture of the expanded card. */
    public RecommendationBuilder setBackgroudBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        return this;
    }

    public RecommendationBuilder setIntent(PendingIntent intent) {
        mIntent = intent;
        return this;
    }

    /**
     * Needs setContext first. The card is local to the device and ongoing, so the user cannot
     * swipe it away; posting another card under the same notification id replaces it.
     */
    public Notification build() {
        Bundle extras = new Bundle();
        if (mBackgroundUri != null) {
            extras.putString(Notification.EXTRA_BACKGROUND_IMAGE_URI, mBackgroundUri);
        }

        Notification.Builder builder = new Notification.Builder(mContext)
                .setContentTitle(mTitle)
                .setContentText(mDescription)
                .setPriority(mPriority)
                .setSortKey(String.valueOf(mId))
                .setLocalOnly(true)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_RECOMMENDATION)
                .setSmallIcon(mSmallIcon)
                .setLargeIcon(mBitmap)
                .setContentIntent(mIntent)
                .setExtras(extras);
        if (mBgResColor != 0) {
            builder.setColor(mContext.getResources().getColor(mBgResColor));
        }
        if (mBackgroundBitmap != null) {
            builder.setStyle(new Notification.BigPictureStyle().bigPicture(mBackgroundBitmap));
        }
        return builder.build();
    }
}
