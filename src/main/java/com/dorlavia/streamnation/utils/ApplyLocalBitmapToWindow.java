/*
 * Loads a locally stored bitmap for a chosen item off the UI thread, then sets it as an activity's
 * window background, or the default background when none loads. The activity is held only weakly
 * so the task does not keep it alive. If the activity is gone by either step, that step does
 * nothing.
 */
package com.dorlavia.streamnation.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.utils.ImageHelper;

import java.lang.ref.WeakReference;

public class ApplyLocalBitmapToWindow extends AsyncTask<Void, Void, Bitmap> {

    private WeakReference<Activity> mActivityWeakReference;
    private Object mChoosedContent;
    private long mChoosedId;
    private boolean mShouldBlur;

    public ApplyLocalBitmapToWindow(Activity activity, Object choosedContent, long choosedId, boolean shouldBlur) {
        mActivityWeakReference = new WeakReference<>(activity);
        mChoosedContent = choosedContent;
        mChoosedId = choosedId;
        mShouldBlur = shouldBlur;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap result = null;

        if (mChoosedContent != null && mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            // mChoosedContent only gates the load: the bitmap is looked up by mChoosedId, and
            // mShouldBlur is passed through.
            result = ImageHelper.getBitmapFromLocalPath(mActivityWeakReference.get(), mChoosedId, mShouldBlur);
        }

        return result;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
            if (bitmap != null) {
                SlidingPanelActivity.applyBackground(bitmap, mActivityWeakReference.get());
            } else {
                SlidingPanelActivity.applyDefaultBackground(mActivityWeakReference.get());
            }
        }

        super.onPostExecute(bitmap);
    }
}
