/*
 * Routes clicks in the music search rows for albums, artists, playlists and tracks. Each type
 * splits the same way. An id of -1 opens a header grid for the whole row, built from the
 * ArrayCustomAdapter's filter and tagged with the matching music view type. Other albums, artists
 * and playlists open their content screen. Other tracks start playback in the hosting activity,
 * with the row's track list and the clicked track's position. Null items and items of any other
 * type are ignored.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVMusicSearchRowFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class MusicSearchClickListener implements OnItemViewClickedListener {

    final TVMusicSearchRowFragment fragment;

    public MusicSearchClickListener(TVMusicSearchRowFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item != null) {
            if (item instanceof Album) {
                Album album = (Album)item;
                // Id -1 takes the grid branch: instead of one album, a header grid for the whole
                // row is opened.
                if (album.getId() == -1) {
                    // The grid opens only when the row is an ListRow whose adapter is an
                    // ArrayCustomAdapter; otherwise the click does nothing.
                    if (row != null && row instanceof ListRow) {
                        ListRow listRow = ((ListRow) row);

                        if (listRow.getAdapter() != null && listRow.getAdapter() instanceof ArrayCustomAdapter) {
                            Intent intent = new Intent(fragment.getActivity(), TVHeaderGridActivity.class);
                            // Three extras are attached: the row adapter's filter, the Musics item
                            // type, and a music view type. The view type is the only extra that
                            // differs between the album, artist, playlist and song branches.
                            intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) listRow.getAdapter()).getFilter());
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicAlbum);

                            fragment.getActivity().startActivity(intent);
                        }
                    }
                } else {
                    // Id 0 with a null title is skipped; album id 0 with a title still opens its
                    // content screen.
                    if (!(album.getId() == 0 && album.getTitle() == null)) {
                        Intent intent = TVContentActivity.getIntent(fragment.getActivity(), album.getId(), CoreNationApp.MusicViewType.MusicAlbum);
                        fragment.getActivity().startActivity(intent);
                    }
                }
            } else if (item instanceof Artist) {
                Artist artist = (Artist)item;
                // Artists follow the album pattern, but they use MusicArtist and check getName
                // instead of a title.
                if (artist.getId() == -1) {
                    if (row != null && row instanceof ListRow) {
                        ListRow listRow = ((ListRow) row);

                        if (listRow.getAdapter() != null && listRow.getAdapter() instanceof ArrayCustomAdapter) {
                            Intent intent = new Intent(fragment.getActivity(), TVHeaderGridActivity.class);
                            intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) listRow.getAdapter()).getFilter());
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicArtist);

                            fragment.getActivity().startActivity(intent);
                        }
                    }
                } else {
                    if (!(artist.getId() == 0 && artist.getName() == null)) {
                        Intent intent = TVContentActivity.getIntent(fragment.getActivity(), artist.getId(), CoreNationApp.MusicViewType.MusicArtist);
                        fragment.getActivity().startActivity(intent);
                    }
                }
            } else  if (item instanceof Collection) {
                Collection playlist = (Collection)item;
                // Playlists arrive as Collection items and use MusicPlaylist in both the grid
                // branch and the content branch.
                if (playlist.getId() == -1) {
                    if (row != null && row instanceof ListRow) {
                        ListRow listRow = ((ListRow) row);

                        if (listRow.getAdapter() != null && listRow.getAdapter() instanceof ArrayCustomAdapter) {
                            Intent intent = new Intent(fragment.getActivity(), TVHeaderGridActivity.class);
                            intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) listRow.getAdapter()).getFilter());
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicPlaylist);

                            fragment.getActivity().startActivity(intent);
                        }
                    }
                } else {
                    if (playlist != null && !(playlist.getId() == 0 && playlist.getName() == null)) {
                        Intent intent = TVContentActivity.getIntent(fragment.getActivity(), playlist.getId(), CoreNationApp.MusicViewType.MusicPlaylist);
                        fragment.startActivity(intent);
                    }
                }
            } else  if (item instanceof Track) {
                Track track = (Track)item;
                // A track with id -1 opens the grid as MusicSong. Other tracks play in place and
                // do not open a content screen.
                if (track.getId() == -1) {
                    if (row != null && row instanceof ListRow) {
                        ListRow listRow = ((ListRow) row);

                        if (listRow.getAdapter() != null && listRow.getAdapter() instanceof ArrayCustomAdapter) {
                            Intent intent = new Intent(fragment.getActivity(), TVHeaderGridActivity.class);
                            intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) listRow.getAdapter()).getFilter());
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
                            intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicSong);

                            fragment.getActivity().startActivity(intent);
                        }
                    }
                } else {
                    if (track != null && !(track.getId() == 0 && track.getTitle() == null)) {
                        // The hosting activity must be a TVHeaderGridActivity, or the cast below
                        // throws ClassCastException.
                        if (fragment.getActivity() != null) {
                            TVHeaderGridActivity activity = (TVHeaderGridActivity)fragment.getActivity();
                            if (row != null && row instanceof ListRow) {
                                ListRow listRow = ((ListRow) row);

                                // Playback starts only for a ListRow backed by an
                                // ArrayTracksAdapter. With any other row or adapter, the click
                                // does nothing.
                                if (listRow.getAdapter() != null && listRow.getAdapter() instanceof ArrayTracksAdapter) {
                                    ArrayTracksAdapter tracksAdapter = (ArrayTracksAdapter)listRow.getAdapter();
                                    // The track list and the start index both come from the same
                                    // adapter, so the index looked up by track id points into that
                                    // list.
                                    activity.setAudioContents(tracksAdapter.getTracks().getTracks(), tracksAdapter.getPosition(track.getId()));
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
