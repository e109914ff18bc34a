/*
 * Animates a fling. Each posted tick moves the photo by velocity times the seconds since the last
 * tick and slows both axes toward zero. It reposts itself until motion ends, then stops and snaps
 * the view.
 */
package unnamed;

import com.dorlavia.views.widget.PhotoView;

public class PhotoFlingAnimator implements Runnable {
	private final PhotoView view;
	private float velocityX;
	private float velocityY;
	private boolean running;
	private boolean finished;
	private long lastTime = -1;

	public PhotoFlingAnimator(PhotoView view) {
		this.view = view;
	}

	/**
	 * Reads the running flag of the given animator, which start sets and stop clears.
	 */
	public static boolean isRunning(PhotoFlingAnimator anim) {
		return anim.running;
	}

	public boolean start(float xVelocity, float yVelocity) {
		boolean started = false;

		if (!running) {
			lastTime = -1;

			this.velocityX = xVelocity;
			this.velocityY = yVelocity;

			finished = false;
			running = true;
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
			long currentTime = System.currentTimeMillis();
			// The first tick has no previous time, so it moves nothing and only records the clock.
			float elapsedTime = lastTime != -1 ? ((currentTime - lastTime) / 1000f)
					: 0;
			boolean stillTranslating = view.translate(velocityX * elapsedTime,
					velocityY * elapsedTime);

			lastTime = currentTime;

			// Slows by 1000 units per second each second, e.g. 2000 over a 16 ms tick moves 32 and
			// drops to 1984. The clamps below stop the sign from flipping.
			float velocityReduction = 1000f * elapsedTime;

			if (velocityX > 0) {
				velocityX -= velocityReduction;
				if (velocityX < 0) {
					velocityX = 0;
				}
			} else {
				velocityX += velocityReduction;
				if (velocityX > 0) {
					velocityX = 0;
				}
			}

			if (velocityY > 0) {
				velocityY -= velocityReduction;
				if (velocityY < 0) {
					velocityY = 0;
				}
			} else {
				velocityY += velocityReduction;
				if (velocityY > 0) {
					velocityY = 0;
				}
			}

			// Also ends when translate reports that the view could not keep moving.
			if ((velocityX == 0 && velocityY == 0) || !stillTranslating) {
				stop();
				view.snap();
			}

			if (!finished) {
				view.post(this);
			}

		}
	}
}
