/*
 * Runs a deferred image response later by calling the listener again with isImmediate false, which
 * skips its repost branch.
 */
package unnamed;

import com.android.volley.toolbox.ImageLoader;

class ImageResponseRunnable implements Runnable {

    final CircleImageLoadListener listener;
    final ImageLoader.ImageContainer container;

    ImageResponseRunnable(CircleImageLoadListener circleListener, ImageLoader.ImageContainer container) {
        this.listener = circleListener;
        this.container = container;
    }

    @Override
    public void run() {
        listener.onResponse(container, false);
    }
}
