/*
 * Wraps the search fragment's loadRows call in a Runnable, so whatever runs it starts the row
 * load.
 */
package unnamed;

import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;

public class LoadRowsRunnable implements Runnable {

    final TVSearchFragment fragment;

    public LoadRowsRunnable(TVSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadRows();
    }
}
