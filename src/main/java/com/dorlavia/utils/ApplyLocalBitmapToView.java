/*
 * Loads a locally stored image for the given id on a background thread and then shows it as a
 * view's background on the UI thread. doInBackground asks ImageHelper for the bitmap, blurred or
 * not, and onPostExecute either animates it in or falls back to a gradient resource when nothing
 * came back. A ScrollView gets its background swapped and faded up in alpha, while any other view
 * cross-fades from its current background.
 */
package com.dorlavia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ScrollView;

import com.dorlavia.R;

import java.lang.ref.WeakReference;

public class ApplyLocalBitmapToView extends AsyncTask<Void, Void, Bitmap>{

    /**
     * The id of the image to select.
     */
    private long mChoosedId;

    private boolean mShouldBlur;

    /**
     * Weak, so this task does not keep the screen or view reachable; every use re-checks get() for
     * null.
     */
    private WeakReference<Context> mContextWeakReference;
    private WeakReference<View> mViewWeakReference;

    public ApplyLocalBitmapToView(Context context, View view, long choosedId, boolean shouldBlur){
        this.mContextWeakReference = new WeakReference<>(context);
        this.mViewWeakReference = new WeakReference<>(view);
        mChoosedId = choosedId;
        mShouldBlur = shouldBlur;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        // With no context left, null is returned and onPostExecute does nothing, since it checks
        // the context again.
        return mContextWeakReference != null && mContextWeakReference.get() != null
                ? ImageHelper.getBitmapFromLocalPath(mContextWeakReference.get(), mChoosedId, mShouldBlur)
                : null;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if(mContextWeakReference != null && mContextWeakReference.get() != null &&
                mViewWeakReference != null && mViewWeakReference.get() != null){
            if(bitmap != null){
                BitmapDrawable drawable = new BitmapDrawable(mContextWeakReference.get().getResources(), bitmap);
                animateBg(drawable);

            }else{
                mViewWeakReference.get().setBackgroundResource(R.drawable.gradient_dark_head);
            }
        }
        super.onPostExecute(bitmap);
    }

    private void animateBg(BitmapDrawable drawable){
        if(mViewWeakReference != null && mViewWeakReference.get() != null){
            if(mViewWeakReference.get() instanceof ScrollView){
                fadeInBg(drawable);
            }else{
                crossFadeBg(drawable);
            }
        }
    }

    private void fadeInBg(BitmapDrawable drawable){
        // Alpha runs from 50 to 255 over 300 ms; the drawable is set before the animation starts
        // so applyTransformation finds it as the background.
        BackgroundAlphaAnimation anim = new BackgroundAlphaAnimation(mViewWeakReference.get(), 50, 255);
        anim.setDuration(300);
        mViewWeakReference.get().setBackground(drawable);
        mViewWeakReference.get().startAnimation(anim);
    }

    private void crossFadeBg(BitmapDrawable drawable){
        if(mContextWeakReference != null && mContextWeakReference.get() != null &&
                mViewWeakReference != null && mViewWeakReference.get() != null){
            // A TransitionDrawable found here is reused instead of nesting a new one, and the
            // layer lookups below depend on it having ids 0 and 1 as set further down.
            if(mViewWeakReference.get().getBackground() != null && mViewWeakReference.get().getBackground() instanceof TransitionDrawable){
                TransitionDrawable transition;
                transition = (TransitionDrawable) mViewWeakReference.get().getBackground();
                Drawable oldBg = transition.getDrawable(1);
                // Reset first so it shows layer 0 again; layer 1, the image shown last, becomes
                // the start and the new image the target, so repeated loads keep fading from what
                // is on screen.
                transition.resetTransition();
                transition.setDrawableByLayerId(0, oldBg);
                transition.setDrawableByLayerId(1, drawable);
                transition.setCrossFadeEnabled(true);
                transition.startTransition(300);
            }else if(mViewWeakReference != null && mViewWeakReference.get() != null){
                Drawable initDrawable = mViewWeakReference.get().getBackground();
                if(initDrawable == null){
                    // With no background, a transparent layer lets the image fade in from nothing.
                    initDrawable = new ColorDrawable(mContextWeakReference.get().getResources().getColor(android.R.color.transparent));
                }
                TransitionDrawable transition = new TransitionDrawable(new Drawable[] {initDrawable, drawable});
                // Ids match layer indexes so the reuse branch above can replace layers with
                // setDrawableByLayerId.
                transition.setId(0, 0);
                transition.setId(1, 1);
                try{
                    mViewWeakReference.get().setBackground(transition);
                    transition.startTransition(300);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
