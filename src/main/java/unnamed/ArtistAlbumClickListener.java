/*
 * Opens the content screen for an artist's album when an album view is clicked, using the clicked
 * view's tag as the album index.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Albums;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.fragments.content.ArtistChildFragment;

public class ArtistAlbumClickListener implements View.OnClickListener {
  final ArtistChildFragment fragment;

  public ArtistAlbumClickListener(ArtistChildFragment artistChildFragment) {
    fragment = artistChildFragment;
  }

  public void onClick(View view) {
    // The tag holds the album's position: with five albums, a tag of 2 opens the third album and a
    // tag of 5 opens nothing.
    Integer i = (Integer)view.getTag();

    if ((fragment.mArtist != null) &&
        (fragment.mArtist.getAlbums() != null) &&
        (fragment.mArtist.getAlbums().size() > i)) {

      // The whole list of album ids is passed along with the index, not just the clicked album's
      // id.
      Intent intent = ContentActivity.getIntent(fragment.getActivity(),
          Albums.getIds(fragment.mArtist.getAlbums()),
          i, CoreNationApp.MusicViewType.MusicAlbum);
      fragment.getActivity().startActivity(intent);
    }
  }
}
