/*
 * Opens an album's content screen when an album in the vertical grid is clicked. The listener
 * keeps the grid fragment, builds the launch intent from the clicked album's id and the MusicAlbum
 * view type, and starts it from that fragment.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Album;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.AlbumVerticalGridFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public final class AlbumGridClickListener implements OnItemViewClickedListener {

    final AlbumVerticalGridFragment fragment;

    private AlbumGridClickListener(AlbumVerticalGridFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public AlbumGridClickListener(AlbumVerticalGridFragment fragment, AlbumGridHelper unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Album album = (Album)item;
        if (album != null) {
            // An album with id 0 and a null title is skipped, so clicking it does nothing. Any
            // other album opens, including one with id 0 that has a title.
            if (!(album.getId() == 0 && album.getTitle() == null)) {
                Intent intent = TVContentActivity.getIntent(fragment.getActivity(), album.getId(), CoreNationApp.MusicViewType.MusicAlbum);
                fragment.startActivity(intent);
            }
        }
    }
}
