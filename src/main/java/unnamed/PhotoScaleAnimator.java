/*
 * Scales a photo from a start scale to a target around a pivot over about 300 ms. Each posted tick
 * computes its scale from the time since start, not from the last tick.
 */
package unnamed;

import com.dorlavia.views.widget.PhotoView;

public class PhotoScaleAnimator implements Runnable {
	private final PhotoView view;
	private float targetScale;
	private float rate;
	private long startTime;
	private boolean running;
	private float pivotY;
	private float pivotX;
	private boolean finished;
	private float startScale;
	private boolean shrinking;

	public PhotoScaleAnimator(PhotoView view) {
		this.view = view;
	}

	public boolean start(float startScale, float newScale, float pivotX, float pivotY) {
		boolean started = false;

		if (!running) {
			this.pivotX = pivotX;
			this.pivotY = pivotY;
			this.targetScale = newScale;

			startTime = System.currentTimeMillis();

			this.startScale = startScale;
			// True when the target is larger than the start; used below to detect passing the
			// target in either direction.
			shrinking = this.targetScale > this.startScale;
			// E.g. scaling from 1 to 2 gives 1/300 per ms, reaching 2 at 300 ms.
			rate = (this.targetScale - this.startScale) / 300f;
			running = true;
			finished = false;
			view.post(this);

			started = true;
		}

		return started;
	}

	public void stop() {
		running = false;
		finished = true;
	}

	@Override
	public void run() {
		if (!finished) {
			// Locals
			float currentScale;
			long elapsed = System.currentTimeMillis() - startTime;

			currentScale = startScale + (rate * elapsed);

			view.scale(currentScale, pivotX, pivotY);

			// Once the computed scale reaches or passes the target, the exact target is applied,
			// since the last step usually overshoots, and the loop ends.
			if (currentScale == targetScale
					|| shrinking == currentScale > targetScale) {
				view.scale(targetScale, pivotX, pivotY);
				stop();
			}

			if (!finished) {
				view.post(this);
			}

		}
	}
}
