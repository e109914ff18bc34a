/*
 * Holds content and an animate flag fixed at construction, so setContent can be applied to the
 * now-playing view later, whenever the runnable runs.
 */
package unnamed;

import com.dorlavia.data.model.MediaContent;
import com.dorlavia.views.widget.nowplaying.NowPlayingView;

public class SetContentRunnable implements Runnable {

	final NowPlayingView view;
	private boolean animate;
	private MediaContent content;
	
	public SetContentRunnable(NowPlayingView view, MediaContent content, boolean animate) {
		this.view = view;
		this.content = content;
		this.animate = animate;
	}
	
	@Override
	public void run() {
		view.setContent(content, animate);
	}
}
