package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;
import com.dorlavia.streamnation.androidtv.ui.fragment.MusicRowsFragment;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class MusicRowClickListener implements OnItemViewClickedListener {

	final MusicRowsFragment musicRowsFragment;

	public MusicRowClickListener(MusicRowsFragment musicRowsFragment) {
		this.musicRowsFragment = musicRowsFragment;
	}

	@Override
	public void onItemClicked(
			Presenter.ViewHolder itemViewHolder,
			Object item,
			RowPresenter.ViewHolder rowViewHolder,
			Row row) {
		if (item != null) {

			if (item instanceof Album) {
				Album album = (Album) item;
				// For id -1 the row must be a ListRow backed by an ArrayCustomAdapter, because the
				// grid is driven by that adapter's filter; in any other row the click is dropped.
				if (album.getId() == -1l) {
					if (row != null && row instanceof ListRow) {
						ListRow adapterListRow = (ListRow) row;
						if (adapterListRow.getAdapter() != null && adapterListRow.getAdapter() instanceof ArrayCustomAdapter) {
							Intent intent = new Intent(musicRowsFragment.getActivity(), TVHeaderGridActivity.class);
							intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) adapterListRow.getAdapter()).getFilter());
							intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
							// This extra tells the grid which kind of music to list, next to the
							// general Musics item type.
							intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicAlbum);
							musicRowsFragment.getActivity().startActivity(intent);
						}
					}
				} else if (!(album.getId() == 0 && album.getTitle() == null)) {
					// The content activity is given only the album id and the view type, not the
					// album object.
					Intent intent = TVContentActivity.getIntent(musicRowsFragment.getActivity(), album.getId(), CoreNationApp.MusicViewType.MusicAlbum);
					musicRowsFragment.getActivity().startActivity(intent);
				}
			} else if (item instanceof Artist) {
				Artist artist = (Artist) item;
				// Artists follow the album rules, but test the name instead of the title and pass
				// MusicArtist.
				if (artist.getId() == -1l) {
					if (row != null && row instanceof ListRow) {
						ListRow adapterListRow = (ListRow) row;
						if (adapterListRow.getAdapter() != null && adapterListRow.getAdapter() instanceof ArrayCustomAdapter) {
							Intent intent = new Intent(musicRowsFragment.getActivity(), TVHeaderGridActivity.class);
							intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) adapterListRow.getAdapter()).getFilter());
							intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
							intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicArtist);
							musicRowsFragment.getActivity().startActivity(intent);
						}
					}
				} else if (!(artist.getId() == 0 && artist.getName() == null)) {
					Intent intent = TVContentActivity.getIntent(musicRowsFragment.getActivity(), artist.getId(), CoreNationApp.MusicViewType.MusicArtist);
					musicRowsFragment.getActivity().startActivity(intent);
				}
			} else if (item instanceof Collection) {
				Collection collection = (Collection) item;
				// Playlists (Collection items) use the same routing with MusicPlaylist, testing
				// the name.
				if (collection.getId() == -1l) {
					if (row != null && row instanceof ListRow) {
						ListRow adapterListRow = (ListRow) row;
						if (adapterListRow.getAdapter() != null && adapterListRow.getAdapter() instanceof ArrayCustomAdapter) {
							Intent intent = new Intent(musicRowsFragment.getActivity(), TVHeaderGridActivity.class);
							intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) adapterListRow.getAdapter()).getFilter());
							intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
							intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicPlaylist);
							musicRowsFragment.getActivity().startActivity(intent);
						}
					}
				} else if (!(collection == null || (collection.getId() == 0 && collection.getName() == null))) {
					Intent intent = TVContentActivity.getIntent(musicRowsFragment.getActivity(), collection.getId(), CoreNationApp.MusicViewType.MusicPlaylist);
					// Unlike the other branches, this branch starts the activity from the fragment
					// itself rather than from its activity.
					musicRowsFragment.startActivity(intent);
				}
			} else if (item instanceof Track) {
				Track track = (Track) item;
				// In the grid case tracks pass MusicSong; a real track opens no screen and starts
				// playback instead.
				if (track.getId() == -1l) {
					if (row != null && row instanceof ListRow) {
						ListRow adapterListRow = (ListRow) row;
						if (adapterListRow.getAdapter() != null && adapterListRow.getAdapter() instanceof ArrayCustomAdapter) {
							Intent intent = new Intent(musicRowsFragment.getActivity(), TVHeaderGridActivity.class);
							intent.putExtra("ARG_FILTER_EXTRA", ((ArrayCustomAdapter) adapterListRow.getAdapter()).getFilter());
							intent.putExtra("ARG_ITEM_TYPE_EXTRA", CoreNationApp.HomeItemType.Musics);
							intent.putExtra("ARG_ITEM_TYPE_EXTRA_MUSIC", CoreNationApp.MusicViewType.MusicSong);
							musicRowsFragment.getActivity().startActivity(intent);
						}
					}
				} else if (!(track == null || (track.getId() == 0 && track.getTitle() == null))) {
					// Playback needs an attached activity, which is cast to TVMainActivity; any
					// other host activity makes this cast throw ClassCastException.
					if (musicRowsFragment.getActivity() != null) {
						TVMainActivity activity = ((TVMainActivity) musicRowsFragment.getActivity());
						if (row != null && row instanceof ListRow) {
							ListRow adapterListRow = (ListRow) row;
							// Only rows backed by an ArrayTracksAdapter can supply the track list;
							// clicks in other rows do nothing.
							if (adapterListRow.getAdapter() != null && adapterListRow.getAdapter() instanceof ArrayTracksAdapter) {
								ArrayTracksAdapter adapter = (ArrayTracksAdapter) adapterListRow.getAdapter();
								// The row's complete track list is passed, together with the index
								// the adapter reports for the clicked track's id.
								activity.setAudioContents(adapter.getTracks().getTracks(), adapter.getPosition(track.getId()));
							}
						}
					}
				}
			}
		}
	}
}
