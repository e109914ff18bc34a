/*
 * Runs on an AsyncTask worker thread. After checking its inputs, it opens a metadata editor on the
 * remote control client, writes the bitmap under the artwork key and applies the edit.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.RemoteControlClient;
import android.os.AsyncTask;

import com.google.sample.castcompanionlibrary.remotecontrol.RemoteControlClientCompat;

/**
 * Puts the track artwork into the lock-screen metadata off the main thread (the client scales the
 * bitmap while applying it).
 */
public class LockScreenArtTask extends AsyncTask<Void, Void, Void> {

    final Bitmap bitmap;
    final RemoteControlClientCompat remoteControlClient;

    public LockScreenArtTask(Bitmap bitmap, RemoteControlClientCompat remoteControlClient) {
        this.bitmap = bitmap;
        this.remoteControlClient = remoteControlClient;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // A recycled bitmap can no longer be drawn, so the edit is skipped, as it is when either
        // reference is null.
        if (bitmap == null || bitmap.isRecycled() || remoteControlClient == null) {
            return null;
        }
        // Passing false keeps the metadata already set, such as title and artist, instead of
        // starting from an empty set.
        RemoteControlClientCompat.MetadataEditorCompat editor = remoteControlClient.editMetadata(false);
        if (editor != null) {
            editor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, bitmap).apply();
        }
        return null;
    }
}
