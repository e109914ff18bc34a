/*
 * Rotates a photo by a target angle over about 500 ms. start fixes a per-millisecond rate, and
 * each posted tick rotates by rate times elapsed time until the target is reached.
 */
package unnamed;

import com.dorlavia.views.widget.PhotoView;

public class PhotoRotateAnimator implements Runnable {
	private final PhotoView view;
	private float targetAngle;
	private float currentAngle;
	private boolean running;
	private boolean stopped;
	private long lastTime;
	private float rate;

	public PhotoRotateAnimator(PhotoView view) {
		this.view = view;
	}

	public void start(float newTargetAngle) {
		if (!running) {
			this.targetAngle = newTargetAngle;
			// E.g. a target of 90 gives 0.18 per ms, so a 16 ms tick turns 2.88.
			this.rate = targetAngle / 500f;
			this.currentAngle = 0f;
			this.lastTime = -1;
			this.stopped = false;
			this.running = true;
			view.post(this);
		}
	}

	public void stop() {
		this.running = false;
		this.stopped = true;
	}

	@Override
	public void run() {
		if (!stopped) {
			// Locals
			long timeElapsed = 0;
			float angle;
			long currentTime;

			// A target of 0 stops on the first tick without rotating.
			if (currentAngle != targetAngle) {
				currentTime = System.currentTimeMillis();

				if (lastTime != -1) {
					// The first tick has no previous time, so it turns by 0.
					timeElapsed = (currentTime - lastTime);
				}

				angle = rate * timeElapsed;
				// Clips the last step so the total lands exactly on the target, which the equality
				// check below needs in order to stop.
				if ((currentAngle < targetAngle
						&& currentAngle + angle > targetAngle)
						|| (currentAngle > targetAngle
								&& currentAngle + angle < targetAngle)) {
					angle = targetAngle - currentAngle;
				}

				view.rotate(angle, false);

				currentAngle += angle;

				if (currentAngle == targetAngle) {
					stop();
				}
				lastTime = currentTime;
			} else {
				stop();
			}

			if (!stopped) {
				view.post(this);
			}
		}
	}
}
