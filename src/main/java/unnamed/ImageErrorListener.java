/*
 * When a Volley image request for an autocomplete entry fails, shows the placeholder thumbnail in
 * the ImageView the adapter registered for that entry's URL, if that view is still alive. Unlike
 * the success path, nothing is written to the adapter's bitmap map.
 */
package unnamed;

import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;

import java.lang.ref.WeakReference;

public class ImageErrorListener implements Response.ErrorListener {
    final AutocompleteRecyclerAdapter adapter;
    final AutocompleteDisplay display;

    public ImageErrorListener(AutocompleteRecyclerAdapter adapter, AutocompleteDisplay display) {
        this.adapter = adapter;
        this.display = display;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        WeakReference<ImageView> viewHolderReference = adapter.mImageViewRequest.get(display.imageUrl);
        if (viewHolderReference != null && viewHolderReference.get() != null) {
            ImageView viewHolder = viewHolderReference.get();
            viewHolder.setImageResource(R.drawable.no_thumb_img);
        }
    }
}
