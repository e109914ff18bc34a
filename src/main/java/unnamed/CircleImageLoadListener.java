/*
 * Receives Volley image results for a CircleNetworkImageView and sets the loaded bitmap, the
 * view's default image or its error image. When animation is requested, an immediate response is
 * posted back through ImageResponseRunnable, which calls in again with isImmediate false.
 */
package unnamed;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dorlavia.views.widget.CircleNetworkImageView;

public class CircleImageLoadListener implements ImageLoader.ImageListener {
    final boolean animateOnLoad;
    final CircleNetworkImageView imageView;

    public CircleImageLoadListener(CircleNetworkImageView view, boolean animate) {
        imageView = view;
        animateOnLoad = animate;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // An error id of zero means none is set, and the view keeps its current image.
        if (imageView.mErrorImageId != 0) {
            imageView.setImageResource(imageView.mErrorImageId);
        }
    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Immediate responses are deferred by posting them back to the view.
        if (isImmediate && animateOnLoad) {
            imageView.post(new ImageResponseRunnable(this, response));
            return;
        }

        if (response.getBitmap() != null) {
            imageView.setImageBitmap(response.getBitmap());
        } else if (imageView.mDefaultImageId != 0) {
            imageView.setImageResource(imageView.mDefaultImageId);
        }
    }
}
