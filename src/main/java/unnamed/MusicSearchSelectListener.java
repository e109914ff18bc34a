/*
 * Reacts to focus moving within the music search rows. Albums, artists and tracks set the fragment
 * background from their list thumbnail's URI. Playlists record their id and hand their covers to a
 * helper, with the fragment as its listener. Every non-null item then stores the selected row id
 * and calls animateTopLayout with whether that id is 0.
 */
package unnamed;

import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVMusicSearchRowFragment;
import com.dorlavia.utils.FourSquareObject;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class MusicSearchSelectListener implements OnItemViewSelectedListener {

    final TVMusicSearchRowFragment fragment;

    public MusicSearchSelectListener(TVMusicSearchRowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            if (item instanceof Album) {
                Album album = (Album)item;
                String url = ContentUtils.getThumbForList(album).getUri();
                fragment.setBackgroundURI(url);
            } else if (item instanceof Artist) {
                Artist artist = (Artist)item;
                String url = ContentUtils.getThumbForList(artist).getUri();
                fragment.setBackgroundURI(url);
            } else if (item instanceof Track) {
                Track track = (Track)item;
                String url = ContentUtils.getThumbForList(track).getUri();
                fragment.setBackgroundURI(url);
            } else if (item instanceof Collection) {
                Collection playlist = (Collection)item;
                // The id is stored before the cover check, so mLastPlaylistId follows the selected
                // playlist even when it has no covers.
                fragment.mLastPlaylistId = playlist.getId();
                if (playlist != null && playlist.getCovers() != null) {
                    FourSquareObject s = new FourSquareObject();
                    // The helper is given the playlist id and the fragment as listener before the
                    // covers are passed in.
                    s.setObjectId(fragment.mLastPlaylistId);
                    s.setListnerWeakReference(fragment);
                    s.generateBitmapStrings(playlist.getCovers(), null, fragment.getActivity());
                }
            }

            // Row is used for every non-null item, so it must be non-null whenever item is; the
            // long row id is narrowed to int.
            fragment.mCurrentSelectedRow = (int)row.getId();
            fragment.animateTopLayout(row.getId() == 0);
        }
    }
}
