/*
 * Compares the view's current image url with the last one applied and reloads the cover image only
 * on a real change.
 */
package unnamed;

import com.dorlavia.CoreNationApp;
import com.dorlavia.views.widget.nowplaying.PlayerView;

/**
 * Runnable that reloads the cover image when the image url has changed
 */
public class ImageUrlUpdateRunnable implements Runnable {

	final PlayerView view;
	
	public ImageUrlUpdateRunnable(PlayerView view) {
		this.view = view;
	}
	
	@Override
	public void run() {
		String currentUrl = view.getImageUrl();
		
		// Reloads when the new url is non-null and either nothing was set before or it differs
		// ignoring case. So "A.jpg" after "a.jpg" is skipped, and a null url never clears the
		// image.
		if ((view.mImageUrl == null && currentUrl != null)
				|| (view.mImageUrl != null && currentUrl != null 
				&& !view.mImageUrl.equalsIgnoreCase(currentUrl))) {
			view.mImageUrl = currentUrl;
			view.mCoverImageView.setImageUrl(view.mImageUrl, CoreNationApp.getInstance().getImageLoader());
		}
	}
}
