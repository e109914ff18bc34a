/*
 * Receives a Volley response for one autocomplete entry's image, records the bitmap in the
 * adapter's map keyed by the entry's image URL, and shows it in the ImageView the adapter has
 * registered for that URL. Both maps hold weak references, so neither keeps bitmaps nor views
 * alive.
 */
package unnamed;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;

import java.lang.ref.WeakReference;

public class BitmapResponseListener implements com.android.volley.Response.Listener {
    final AutocompleteRecyclerAdapter adapter;
    final AutocompleteDisplay display;

    public BitmapResponseListener(AutocompleteRecyclerAdapter adapter, AutocompleteDisplay display) {
        this.adapter = adapter;
        this.display = display;
    }

    @Override
    public void onResponse(Object response) {
        // The cast assumes the request delivers a Bitmap; any other type throws
        // ClassCastException.
        applyBitmap((Bitmap) response);
    }

    public void applyBitmap(Bitmap bitmap) {
        // Mark bitmap is complete
        adapter.mBitmapRequest.put(display.imageUrl, new WeakReference<>(bitmap));

        // Get any image view waiting for this url
        WeakReference<ImageView> viewHolderReference = adapter.mImageViewRequest.get(display.imageUrl);
        // If no view is registered for the URL or it has been garbage-collected, only the bitmap
        // map is written.
        if (viewHolderReference != null && viewHolderReference.get() != null) {
            ImageView viewHolder = viewHolderReference.get();

            // Apply the bitmap
            viewHolder.setImageBitmap(bitmap);
        }
    }
}
