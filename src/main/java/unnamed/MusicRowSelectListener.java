package unnamed;

import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.ui.fragment.MusicRowsFragment;
import com.dorlavia.utils.FourSquareObject;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class MusicRowSelectListener implements OnItemViewSelectedListener {

	final MusicRowsFragment musicRowsFragment;

	public MusicRowSelectListener(MusicRowsFragment musicRowsFragment) {
		this.musicRowsFragment = musicRowsFragment;
	}

	@Override
	public void onItemSelected(
			Presenter.ViewHolder itemViewHolder,
			Object item,
			RowPresenter.ViewHolder rowViewHolder,
			Row row) {

		if (item != null) {
			String url;
			if (item instanceof Album) {
				Album album = (Album) item;
				url = ContentUtils.getThumbForList(album).getUri();
				musicRowsFragment.setBackgroundURI(url);
			} else if (item instanceof Artist) {
				Artist artist = (Artist) item;
				url = ContentUtils.getThumbForList(artist).getUri();
				musicRowsFragment.setBackgroundURI(url);
			} else if (item instanceof Collection) {
				Collection collection = (Collection) item;
				// The stored id is also given to the image object as its id, which ties the
				// generated image to the playlist selected last.
				musicRowsFragment.mLastPlaylistId = collection.getId();
				// A playlist with no covers leaves the background as it was.
				if (collection != null && collection.getCovers() != null) {
					FourSquareObject object = new FourSquareObject();
					object.setObjectId(musicRowsFragment.mLastPlaylistId);
					object.setListnerWeakReference(musicRowsFragment);
					object.generateBitmapStrings(collection.getCovers(), null, musicRowsFragment.getActivity());
				}
			}

			// This runs after the type branches, so items of other types still update the row and
			// the top layout.
			musicRowsFragment.mCurrentSelectedRow = (int) row.getId();

			// Top layout follows whether the first row is selected
			if (row.getId() == 0) {
				musicRowsFragment.animateTopLayout(true);
			} else {
				musicRowsFragment.animateTopLayout(false);
			}
		}
	}
}
