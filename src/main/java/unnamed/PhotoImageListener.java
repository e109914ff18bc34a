/*
 * Receives Volley image results for a photo view. It binds the bitmap, a default resource or an
 * error resource, and tells the optional finish listener whether loading failed.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.dorlavia.views.widget.PhotoView;

public class PhotoImageListener implements ImageListener {
	final PhotoView view;
	final boolean postResponse;
	
	public PhotoImageListener(PhotoView view, boolean postResponse) {
		this.view = view;
		this.postResponse = postResponse;
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
        // An error resource id of 0 means none is set, so the view keeps what it shows.
        if (view.mErrorImageId != 0) {
        	view.bindResource(view.mErrorImageId);
        }
        
        if (view.mFadeInNetworkImageViewListener != null) {
        	view.mFadeInNetworkImageViewListener.imageFinishLoaded(true);
        }
	}

	@Override
	public void onResponse(final ImageContainer container, boolean isImmediate) {
		// With postResponse set, an immediate reply is posted back to this listener as
		// non-immediate. Binding then happens on a later pass of the view's queue.
		if (isImmediate && postResponse) {
			view.post(new ImageResponseRunnable2(this, container));
        } else {
        	
        	if (view.mFadeInNetworkImageViewListener != null) {
        		// Reports true, meaning failure, whenever the bitmap is null.
        		view.mFadeInNetworkImageViewListener.imageFinishLoaded(container.getBitmap() == null);
        	}
        	
			if (container.getBitmap() != null) {
				view.bindPhoto(container.getBitmap());
			} else if (view.mDefaultImageId != 0) {
				view.bindResource(view.mDefaultImageId);
			}
        }
	}

}
