/*
 * Moves a photo by a given offset in small steps that begin 250 ms after start. View posts serve
 * as the frame loop until the whole offset is used up or stop is called.
 */
package unnamed;

import com.dorlavia.views.widget.PhotoView;

public class PhotoDelayedPanner implements Runnable {
	private final PhotoView view;
	private float remainingX;
	private float remainingY;
	private boolean running;
	private boolean finished;
	private long lastTime = -1;

	public PhotoDelayedPanner(PhotoView view) {
		this.view = view;
	}

	/**
	 * Returns false and changes nothing while a pan is running. The velocity arguments are the
	 * total distance to move.
	 */
	public boolean start(float xVelocity, float yVelocity) {
		boolean started = false;

		if (!running) {
			lastTime = -1;

			this.remainingX = xVelocity;
			this.remainingY = yVelocity;

			finished = false;
			running = true;
			view.postDelayed(this, 250L);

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
			long currentTime = System.currentTimeMillis();
			// lastTime is set only on the first tick, so elapsedTime counts from that tick, not
			// from the previous one.
			float elapsedTime = lastTime != -1 ? (currentTime - lastTime) : 0;
			float remainingTime = 100 - elapsedTime;
			float thisTickX;
			float thisTickY;

			if (lastTime == -1) {
				lastTime = currentTime;
			}

			// From 100 ms on, whatever is left is applied at once, which ends the pan.
			if (elapsedTime >= 100f) {
				thisTickX = remainingX;
				thisTickY = remainingY;
			} else {
				// Each step is remaining / remainingTime * 10, e.g. 50 left on the first tick
				// gives 5. Late ticks, where this would exceed what is left, are clamped to the
				// remainder.
				thisTickX = (remainingX / remainingTime) * 10f;
				thisTickY = (remainingY / remainingTime) * 10f;

				if (Math.abs(thisTickX) > Math.abs(remainingX)
						|| thisTickX == Float.NaN) {
					thisTickX = remainingX;
				}

				if (Math.abs(thisTickY) > Math.abs(remainingY)
						|| thisTickY == Float.NaN) {
					thisTickY = remainingY;
				}
			}

			view.translate(thisTickX, thisTickY);

			remainingX -= thisTickX;
			remainingY -= thisTickY;

			// Ends only when both axes are exactly zero.
			if (remainingX == 0 && remainingY == 0) {
				stop();
			}

			if (!finished) {
				view.post(this);
			}
		}
	}

}
