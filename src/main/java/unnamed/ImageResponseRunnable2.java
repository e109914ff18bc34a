package unnamed;

import com.android.volley.toolbox.ImageLoader.ImageContainer;

/**
 * Delivers a received image response again, as a non-immediate one.
 */
class ImageResponseRunnable2 implements Runnable {
	final PhotoImageListener owner;
    final ImageContainer container;
    
    ImageResponseRunnable2(PhotoImageListener owner, ImageContainer container) {
    	this.owner = owner;
        this.container = container;
    }
    
    @Override
    public void run() {
        // Passing false sends the listener to its binding branch instead of posting again.
        owner.onResponse(container, false);
    }
}
