/*
 * Builds the composite from weak bitmap references on its own thread, then posts the result, which
 * may be null, to the given handler as a Message's obj.
 */
package com.dorlavia.utils;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class GenerateSquareImages extends Thread {
    private ArrayList<WeakReference<Bitmap>> mBitmapsWeakReference;
    private Handler mHandler;

    public GenerateSquareImages( ArrayList<WeakReference<Bitmap>> bitmapsWeakReference, Handler handler)
    {
        mBitmapsWeakReference = bitmapsWeakReference;
        mHandler = handler;
    }

    @Override
    public void run() {
        if( mBitmapsWeakReference != null ) {
            Bitmap target =  ImageHelper.generateBitmap(mBitmapsWeakReference);
            // Message.obtain reuses a pooled message. When the list is null, no message is sent at
            // all.
            Message message = Message.obtain();
            message.obj  = target;
            mHandler.sendMessage(message);
            super.run();
        }
    }

}
