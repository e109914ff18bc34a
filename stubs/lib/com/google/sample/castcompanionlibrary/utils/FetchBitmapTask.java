// Stand-in for com.google.sample.castcompanionlibrary.utils.FetchBitmapTask of the Cast Companion Library (the library is not served).
package com.google.sample.castcompanionlibrary.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads and decodes the image at a URL off the main thread; the bitmap (null on failure)
 * reaches onPostExecute.
 */
public abstract class FetchBitmapTask extends AsyncTask<Uri, Void, Bitmap> {

    public void start(Uri uri) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uri);
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        if (uris.length == 0 || uris[0] == null) {
            return null;
        }
        InputStream stream = null;
        try {
            stream = new URL(uris[0].toString()).openStream();
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            LogUtils.LOGE("FetchBitmapTask", "Failed to fetch " + uris[0], e);
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected abstract void onPostExecute(Bitmap bitmap);
}
