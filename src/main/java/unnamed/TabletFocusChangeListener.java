/*
 * Records in the playlist tablet adapter which position gained focus; losing focus leaves mFocused
 * unchanged, so it keeps the most recently focused row.
 */
package unnamed;

import android.view.View;

import com.dorlavia.streamnation.adapters.PlaylistTabletRecyclerAdapter;

public class TabletFocusChangeListener implements View.OnFocusChangeListener {
    final PlaylistTabletRecyclerAdapter adapter;
    final int position;

    public TabletFocusChangeListener(PlaylistTabletRecyclerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            adapter.mFocused = position;
        }
    }
}
