/*
 * Built through the public two-argument constructor, it casts the clicked leanback item to
 * Collection. While the fragment still has an activity, it starts the TV content activity for that
 * playlist's id with the music playlist view type.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Collection;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.PlaylistVerticalGridFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Opens a playlist's content page on click; the items must be Collection instances.
 */
public final class PlaylistGridClickListener implements OnItemViewClickedListener {

    final PlaylistVerticalGridFragment fragment;

    private PlaylistGridClickListener(PlaylistVerticalGridFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public PlaylistGridClickListener(PlaylistVerticalGridFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // Any item that is not a Collection makes this cast throw ClassCastException; a null item
        // passes the cast and is rejected by the check below.
        Collection playlist = (Collection)item;
        // getActivity returns null once the fragment is detached, and starting an activity from a
        // detached fragment would throw.
        if (playlist != null && fragment.getActivity() != null) {
            // An empty placeholder (id 0 and no name) is skipped.
            if (!(playlist.getId() == 0 && playlist.getName() == null)) {
                // Unlike the movie grid, which hands the whole object to the intent builder, only
                // the playlist's id goes in here.
                Intent intent = TVContentActivity.getIntent(fragment.getActivity(), playlist.getId(), CoreNationApp.MusicViewType.MusicPlaylist);
                fragment.startActivity(intent);
            }
        }
    }
}
