/*
 * Opens an artist's content page when a grid item is clicked, building the intent from
 * TVContentActivity with the artist id and the MusicArtist view type and starting it from the
 * fragment.
 */
package unnamed;

import android.content.Intent;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Artist;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.ArtistVerticalGridFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Opens an artist's content page on click; the items must be Artist instances.
 */
public final class ArtistGridClickListener implements OnItemViewClickedListener {

    final ArtistVerticalGridFragment fragment;

    private ArtistGridClickListener(ArtistVerticalGridFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public ArtistGridClickListener(ArtistVerticalGridFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        // The cast comes before the null check: a null item casts to null and is dropped, while an
        // item of any other type throws ClassCastException.
        Artist artist = (Artist)item;
        // getActivity() is null once the fragment is detached, so the click is dropped then rather
        // than building an intent without a context.
        if (artist != null && fragment.getActivity() != null) {
            // An empty placeholder (id 0 and no name) is skipped.
            if (!(artist.getId() == 0 && artist.getName() == null)) {
                Intent intent = TVContentActivity.getIntent(fragment.getActivity(), artist.getId(), CoreNationApp.MusicViewType.MusicArtist);
                fragment.startActivity(intent);
            }
        }
    }
}
