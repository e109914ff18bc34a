/*
 * Gesture listener that turns a confirmed single tap into an item click on the content tab
 * fragment, using the recycler child under the tap point to find the position.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorlavia.streamnation.fragments.content.tablet.ContentTabTabletFragment;

public class TabletTapListener extends GestureDetector.SimpleOnGestureListener {
    final ContentTabTabletFragment fragment;

    private TabletTapListener(ContentTabTabletFragment fragment) {
        this.fragment = fragment;
    }

    // Accessor constructor used by the enclosing fragment
    public TabletTapListener(ContentTabTabletFragment contentTabTabletFragment, TabletTapListenerTag tabletTapListenerTag) {
        this(contentTabTabletFragment);
    }

    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // The child under the tap's x and y is found first, then mapped to its position in the
        // recycler.
        this.fragment.onItemClick(this.fragment.mRecyclerView.getChildPosition(this.fragment.mRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY())));
        // The base class result is returned after the click is handled.
        return super.onSingleTapConfirmed(motionEvent);
    }
}
