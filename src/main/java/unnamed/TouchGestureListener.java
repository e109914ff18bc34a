package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;

/**
 * Watches the touches on the autocomplete list: a tap opens the row under the finger, a fling
 * counts as scrolling for the host.
 */
public class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

    final AutocompleteSearchFragment fragment;

    private TouchGestureListener(AutocompleteSearchFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public TouchGestureListener(AutocompleteSearchFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (fragment.mRecyclerView == null) {
            return false;
        }
        View child = fragment.mRecyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) {
            return false;
        }
        fragment.onItemClick(fragment.mRecyclerView.getChildLayoutPosition(child));
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (fragment.mAutocompleteInterface != null) {
            fragment.mAutocompleteInterface.onScroll();
        }
        return false;
    }
}
