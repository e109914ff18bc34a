/*
 * Delivers a finished composite bitmap on the thread whose looper the handler was built on. It
 * goes first to the owning FourSquareObject's listener, along with its object id, and then to each
 * image view that is still referenced. The handler reads the owner's package-private weak
 * references directly, so the owner's listener, views and context should be set before a message
 * arrives.
 */
package com.dorlavia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Message;

import com.android.volley.toolbox.NetworkImageView;

public class FourSquareHandler extends Handler {

    final FourSquareObject owner;

    public FourSquareHandler(FourSquareObject fourSquareObject) {
        super();
        owner = fourSquareObject;
    }

    @Override
    public void handleMessage(Message msg) {
        // A null obj, such as a composite that could not be built, skips all delivery, and only
        // the base handler runs.
        if (msg != null && msg.obj != null) {

            Bitmap bitmap = (Bitmap) msg.obj;

            if (owner.mListnerWeakReference != null && owner.mListnerWeakReference.get() != null) {
                owner.mListnerWeakReference.get().bitmapReady(bitmap, owner.mObjectId);
            }

            if ((owner.mImageViewWeakReference == null || owner.mImageViewWeakReference.size() == 0)) {
                return;
            }

            for (int i = 0; i < owner.mImageViewWeakReference.size(); i++) {
                if (owner.mImageViewWeakReference.get(i).get() != null) {
                    // A live view gets a 300 ms fade from transparent to the bitmap when the
                    // context is still alive and the view is not a NetworkImageView. Otherwise the
                    // bitmap is set directly, with no transition.
                    if (owner.mWeakReferenceContext != null && owner.mWeakReferenceContext.get() != null
                            && !(owner.mImageViewWeakReference.get(i).get() instanceof NetworkImageView)) {
                        TransitionDrawable td = new TransitionDrawable(new Drawable[]{
                                new ColorDrawable(android.graphics.Color.TRANSPARENT),
                                new BitmapDrawable(owner.mWeakReferenceContext.get().getResources(), bitmap)
                        });
                        owner.mImageViewWeakReference.get(i).get().setImageDrawable(td);
                        td.startTransition(300);
                    } else {
                        owner.mImageViewWeakReference.get(i).get().setImageBitmap(bitmap);
                    }
                }
            }


        }
        super.handleMessage(msg);
    }

}
