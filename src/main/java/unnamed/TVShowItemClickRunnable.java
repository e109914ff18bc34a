/*
 * Defers a click on a list position to the TV show tablet fragment's onItemClick, with the
 * position fixed when the runnable is built.
 */
package unnamed;

import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

public class TVShowItemClickRunnable implements Runnable {
    final TVShowTabletFragment fragment;
    int position;

    public TVShowItemClickRunnable(TVShowTabletFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public void run() {
        this.fragment.onItemClick(this.position);
    }
}
