/*
 * Loads a set of thumbnail images through the app's Volley request queue and, once one answer per
 * URL has been counted, builds a single square image from them on a background thread.
 * generateBitmap turns Thumb models into URLs. generateBitmapStrings stores the target views and
 * the context as weak references and queues one ImageRequest per URL. addBitmap collects each tile
 * as it arrives. FourSquareHandler later reads the id, listener, views and context straight from
 * this object.
 */
package com.dorlavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Thumb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.ImageErrorListener2;
import unnamed.ImageResponseListener;

public class FourSquareObject {
    long mObjectId;
    private ArrayList<String> mThumbs;
    private int mAnswers;
    private ArrayList<WeakReference<Bitmap>> mBitmapsWeakReference;
    // Holds each tile strongly, so the weak references above stay set until the composite is built.
    private ArrayList<Bitmap> mBitmaps;
    ArrayList<WeakReference<ImageView>> mImageViewWeakReference;
    WeakReference<Context> mWeakReferenceContext;
    WeakReference<FourSquareObjectListner> mListnerWeakReference;

    public void setListnerWeakReference(FourSquareObjectListner mListnerWeakReference) {
        this.mListnerWeakReference = new WeakReference<FourSquareObjectListner>(mListnerWeakReference) ;
    }

    public void setObjectId(long mObjectId) {
        this.mObjectId = mObjectId;
    }

    public void generateBitmapStrings(ArrayList<String> thumbs, ArrayList<WeakReference<ImageView>> imageViews, Context context) {
        mThumbs = thumbs;
        mImageViewWeakReference = imageViews;
        mWeakReferenceContext = new WeakReference<Context>(context);
        if (mThumbs != null && mThumbs.size() != 0) {
            mBitmapsWeakReference = new ArrayList<WeakReference<Bitmap>>(mThumbs.size());
            mBitmaps = new ArrayList<Bitmap>(mThumbs.size());

            for (String string : thumbs) {
                // A width and height of 0 ask Volley for the image at its full decoded size.
                // RGB_565 stores two bytes per pixel, half of what ARGB_8888 needs.
                ImageRequest imageRequest = new ImageRequest(string, new ImageResponseListener(this), 0, 0, Bitmap.Config.RGB_565,
                        new ImageErrorListener2(this));
                CoreNationApp.getInstance().addToRequestQueue(imageRequest);
            }


        }
    }


    public void generateBitmap(ArrayList<Thumb> thumbs,ArrayList<WeakReference<ImageView>> imageViews, Context context) {
        if (thumbs != null) {
            // Null Thumb entries are dropped, so the number of expected answers matches the URLs
            // actually requested.
            ArrayList<String> sting = new ArrayList<String>(thumbs.size());
            for (Thumb thumb : thumbs) {
                if (thumb != null)
                    sting.add(thumb.getUri());
            }
            generateBitmapStrings(sting, imageViews, context);
        }
    }


    public final void addBitmap(Bitmap bitmap) {
        mAnswers++;
        mBitmapsWeakReference.add(new WeakReference<Bitmap>(bitmap));
        mBitmaps.add(bitmap);

        // The composite starts only when the answer count equals the URL count: with three URLs,
        // it starts on the third call. A null bitmap still counts as an answer, and
        // ImageHelper.generateBitmap skips it later.
        if (mAnswers == mThumbs.size()) {
            new GenerateSquareImages(mBitmapsWeakReference, new FourSquareHandler(this)).start();
        }
    }


}
