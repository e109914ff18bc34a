package unnamed;

import android.app.Activity;

import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.TracksVerticalGridFragment;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

/**
 * Plays the grid's track list from the clicked track through the hosting activity's music service.
 */
public final class TracksGridClickListener implements OnItemViewClickedListener {

    final TracksVerticalGridFragment fragment;

    private TracksGridClickListener(TracksVerticalGridFragment fragment) {
        this.fragment = fragment;
    }

    // the second parameter is unused
    public TracksGridClickListener(TracksVerticalGridFragment fragment, ConstructorMarker unused) {
        this(fragment);
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        Track track = (Track)item;
        if (track == null || (track.getId() == 0 && track.getTitle() == null)) {
            return;
        }
        Activity activity = fragment.getActivity();
        // Only a TVBaseActivity owns the music service, and only the tracks adapter holds the list.
        if (activity instanceof TVBaseActivity && fragment.mAdapter instanceof ArrayTracksAdapter) {
            ArrayTracksAdapter adapter = (ArrayTracksAdapter)fragment.mAdapter;
            if (adapter.getTracks() != null) {
                ((TVBaseActivity)activity).setAudioContents(adapter.getTracks().getTracks(), adapter.getPosition(track.getId()));
            }
        }
    }
}
