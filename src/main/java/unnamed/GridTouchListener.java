/*
 * Treats every touch event on the view as a click on the grid, not just a finished tap. Returning
 * true consumes each event, so the view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.views.widget.ExtendedGridView;

public class GridTouchListener implements View.OnTouchListener {
	final ExtendedGridView grid;

	public GridTouchListener(ExtendedGridView grid) {
		this.grid = grid;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		grid.onClickFired();
		return true;
	}

}
