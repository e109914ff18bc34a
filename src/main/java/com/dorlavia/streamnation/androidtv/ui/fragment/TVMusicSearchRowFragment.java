/*
 * Builds a leanback rows screen of albums, artists, playlists and tracks, all narrowed to one
 * search result: a friend when the type is 2, otherwise a genre. newInstance packs the type and
 * search object into arguments, and onViewCreated unpacks them into mTypeId and mId. loadVideoData
 * then creates four filters, tags each via addSpecialParam, and adds one ListRow per filter. The
 * tracks row's adapter is linked to the host's MusicService, and the fragment registers as a
 * service listener so track and playlist changes refresh that row. Registration is retried lazily
 * in loadVideoData, onDataLoaded and updateTracksAdapter, and removed in onDestroy.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import android.view.View;

import com.dorlavia.MusicService;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterSort;
import com.dorlavia.streamnation.androidtv.Utils;
import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayAlbumAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayArtistAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayPlaylistAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.AlbumPresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.ArtistPresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.PlaylistPresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.TrackPlayingPresenter;
import com.dorlavia.utils.FourSquareObjectListner;

import java.util.ArrayList;

import unnamed.MusicSearchClickListener;
import unnamed.ObjectListAdapter;
import unnamed.MusicSearchSelectListener;

public class TVMusicSearchRowFragment extends CustomRowsFragment implements MusicService.MusicServiceInterface, ArrayCustomAdapter.ArrayCustomAdapterInterface, FourSquareObjectListner {

    /**
     * bitmapReady applies a bitmap only when its id equals this value.
     */
    public long mLastPlaylistId;
    /**
     * Id of the search object; it becomes the single friend or genre id in every filter.
     */
    long mId;
    private MusicService mMusicService;
    /**
     * Search type from the arguments; the value 2 selects a friends filter, anything else a genre
     * filter.
     */
    int mTypeId;
    /**
     * Adapter of the tracks row, kept so MusicService updates can be pushed into it; null until
     * loadVideoData builds that row.
     */
    private ArrayTracksAdapter mArrayTracksAdapter;

    /**
     * The keys used here are the ones onViewCreated reads back, and the search object travels as a
     * Serializable inside the Bundle.
     */
    public static TVMusicSearchRowFragment newInstance(final int typeId, final SearchStandardObject searchStandardObject)
    {
        TVMusicSearchRowFragment fragment = new TVMusicSearchRowFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ARG_TYPE_KEY", typeId);
        bundle.putSerializable("ARG_SEARCH_OBJECT_KEY", searchStandardObject);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Arguments are read before super.onViewCreated, so mTypeId and mId are already set when
        // the superclass view setup runs; the search object argument must be present or objectId
        // throws.
        mTypeId = getArguments().getInt("ARG_TYPE_KEY");
        SearchStandardObject searchStandardObject = (SearchStandardObject)getArguments().getSerializable("ARG_SEARCH_OBJECT_KEY");
        mId = searchStandardObject.objectId;

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both listeners receive this fragment, so click and selection handling can reach back
        // into it.
        setOnItemViewClickedListener(new MusicSearchClickListener(this));
        setOnItemViewSelectedListener(new MusicSearchSelectListener(this));
    }

    @Override
    public void animateTopLayout(boolean hasFocus) {
        // Header visibility is only forwarded when hosted by TVHeaderGridActivity; under any other
        // host, focus changes do nothing here.
        if ((this.getActivity() != null) && (this.getActivity() instanceof TVHeaderGridActivity)) {
            TVHeaderGridActivity activity = (TVHeaderGridActivity)this.getActivity();
            activity.showHeader(hasFocus);
        }
    }

    @Override
    protected void setCustomPadding() {
        // Left padding 20 dp and right 168 dp converted to pixels; the top keeps mPaddingTop and
        // the bottom is 0.
        mVerticalGridView.setPadding(Utils.convertDpToPixel(getActivity(), 20), mPaddingTop, Utils.convertDpToPixel(getActivity(), 168), 0);
    }

    private void addSpecialParam(final Filter filter)
    {
        // Both setters take a list, so the id is wrapped in a one-element list, e.g. mTypeId 2 and
        // mId 42 give fromFriendsIds [42], while mTypeId 3 and mId 42 give genres [42].
        ArrayList<Long> params = new ArrayList<>(1);
        params.add(mId);

        // type 2 is a friends search, anything else filters by genre
        if (mTypeId == 2) {
            filter.setFromFriendsIds(params);
        }
        else {
            filter.setGenres(params);
        }
    }

    @Override
    protected void loadVideoData() {

        // Rows are rebuilt only when the rows adapter or the fragment's adapter is missing;
        // otherwise the existing rowsAdapter is simply reattached below.
        if ((rowsAdapter == null) || (getAdapter() == null)) {

            ArrayList<Filter> filters = new ArrayList<>(4);

            Filter filter = new Filter();
            filter.setEndpointName("albums");
            filter.setFilterName(getString(2131296708));
            // Every filter is sorted by release_date in descending order.
            filter.setFilterSort(new FilterSort("release_date", "release_date", "desc"));

            Filter filter2 = new Filter();
            filter2.setEndpointName("artists");
            filter2.setFilterName(getString(2131296709));
            filter2.setFilterSort(new FilterSort("release_date", "release_date", "desc"));

            Filter filter3 = new Filter();
            filter3.setEndpointName("playlists");
            filter3.setFilterName(getString(2131296710));
            filter3.setFilterSort(new FilterSort("release_date", "release_date", "desc"));

            Filter filter4 = new Filter();
            filter4.setEndpointName("tracks");
            filter4.setFilterName(getString(2131296711));
            filter4.setFilterSort(new FilterSort("release_date", "release_date", "desc"));

            filters.add(filter);
            filters.add(filter2);
            filters.add(filter3);
            filters.add(filter4);

            AlbumPresenter albumPresenter = new AlbumPresenter();
            ArtistPresenter artistPresenter = new ArtistPresenter();
            PlaylistPresenter playlistPresenter = new PlaylistPresenter();
            TrackPlayingPresenter trackPlayingPresenter = new TrackPlayingPresenter();

            // i serves as the row position, the header id and the identifier passed to each
            // adapter's init, and it is advanced only for rows actually added, keeping them
            // contiguous.
            int i = 0;
            rowsAdapter = new ObjectListAdapter(new ListRowPresenter());
            for (Filter filterIterator : filters) {

                // Null filters and the "files" endpoint are skipped; none of the four built above
                // match, so all four rows are created.
                if (filterIterator == null)
                    continue;

                if ((filterIterator.getEndpointName() == null) || (filterIterator.getEndpointName().equals("files"))) {
                    continue;
                }

                addSpecialParam(filterIterator);

                ArrayCustomAdapter arrayObjectAdapter = null;

                if (filterIterator.getEndpointName().equals("albums")) {
                    arrayObjectAdapter = new ArrayAlbumAdapter(albumPresenter);
                    arrayObjectAdapter.addExtraCell(true);
                    arrayObjectAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypeAlbums, filterIterator, i, this);
                }
                else if (filterIterator.getEndpointName().equals("artists")) {
                    arrayObjectAdapter = new ArrayArtistAdapter(artistPresenter);
                    arrayObjectAdapter.addExtraCell(true);
                    arrayObjectAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypeArtists, filterIterator, i, this);
                }
                else if (filterIterator.getEndpointName().equals("playlists")) {
                    arrayObjectAdapter = new ArrayPlaylistAdapter(playlistPresenter);
                    arrayObjectAdapter.addExtraCell(true);
                    arrayObjectAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypePlaylists, filterIterator, i, this);
                }
                else if (filterIterator.getEndpointName().equals("tracks")) {
                    // The tracks adapter is also stored in mArrayTracksAdapter so later service
                    // callbacks can update it.
                    arrayObjectAdapter = mArrayTracksAdapter= new ArrayTracksAdapter(trackPlayingPresenter);
                    arrayObjectAdapter.addExtraCell(true);
                    arrayObjectAdapter.init(getActivity(), DataAccessLayer.WS_TYPE.WsTypeTracks, filterIterator, i, this);

                    // getMusicService may return null at this point; the adapter is given it
                    // anyway, and onDataLoaded or updateTracksAdapter retry the lookup later.
                    if ((this.getActivity() != null) && (this.getActivity() instanceof TVHeaderGridActivity)) {
                        final TVHeaderGridActivity theActivity = ((TVHeaderGridActivity)this.getActivity());
                        mMusicService = theActivity.getMusicService();
                        if (mMusicService != null) {
                            mMusicService.addMusicServiceInterface(this);
                        }

                        mArrayTracksAdapter.setMusicService(mMusicService);
                    }
                }

                HeaderItem header = new HeaderItem(i, filterIterator.getFilterName());

                // With all four filters present the rows are 0 albums, 1 artists, 2 playlists, 3
                // tracks.
                rowsAdapter.add(i, new ListRow(header, arrayObjectAdapter));
                i++;
            }
        }

        // Runs on every call, whether the rows were just built or reused.
        this.setAdapter(rowsAdapter);
    }

    @Override
    public void bitmapReady(Bitmap bitmap, long finalMAlbumId) {

        // A bitmap whose id no longer matches mLastPlaylistId is dropped, so a late-arriving load
        // cannot replace the current background.
        if (mLastPlaylistId == finalMAlbumId) {
            setBackgroundBitmap(bitmap);
        }
    }

    /**
     * Progress, finish, buffering, play state, container and visibility callbacks leave the rows
     * unchanged; only track and dataset changes refresh them.
     */
    @Override
    public void onProgressChanged(int track, int duration, int percent) {

    }

    @Override
    public void onTrackChanged(Track track) {
        // A new current track refreshes the tracks row so its playing state follows the service.
        updateTracksAdapter();
    }

    @Override
    public void onTrackFinished() {

    }

    @Override
    public void onDataLoaded(int containerId, boolean isEmpty, boolean isLastResults) {
        super.onDataLoaded(containerId, isEmpty, isLastResults);

        // The service lookup is retried only while none has been obtained yet, so a service found
        // earlier is not registered with again here.
        if (mMusicService == null) {
            if ((this.getActivity() != null) && (this.getActivity() instanceof TVHeaderGridActivity)) {
                final TVHeaderGridActivity theActivity = ((TVHeaderGridActivity)this.getActivity());
                mMusicService = theActivity.getMusicService();
                if (mMusicService != null) {
                    mMusicService.addMusicServiceInterface(this);
                }
                if (mArrayTracksAdapter != null) {
                    mArrayTracksAdapter.setMusicService(mMusicService);
                    // Once a service is found, the tracks row is given it and refreshed at once
                    // instead of waiting for the next track change.
                    mArrayTracksAdapter.updateAudioContents(mMusicService);
                }
            }
        }
    }

    @Override
    public void onBuffering(Track track, int percent) {

    }

    @Override
    public void onDatasetChanged(ArrayList<Track> mTrackList, int currentPosition) {
        // A changed play queue refreshes the tracks row the same way a track change does.
        updateTracksAdapter();
    }

    @Override
    public void isPlaying(boolean isPlaying) {

    }

    @Override
    public void onContainerIdFullyLoaded(long containerId) {

    }

    @Override
    public void onUiVisibilityChanged(boolean show) {

    }

    @Override
    public void onContainerIdChanged(long containerId) {

    }

    private void updateTracksAdapter()
    {
        if (mArrayTracksAdapter != null) {
            // Unlike the other lookups, this one accepts any TVBaseActivity host and runs only
            // when no service is held yet.
            if ((getActivity() != null) && (getActivity() instanceof TVBaseActivity) && (mMusicService == null)) {
                mMusicService = ((TVBaseActivity)getActivity()).getMusicService();
                if (mMusicService != null) {
                    mMusicService.addMusicServiceInterface(this);
                }
            }
            // Runs even when mMusicService is still null, passing null to the adapter.
            mArrayTracksAdapter.updateAudioContents(mMusicService);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the service before destruction so it stops calling back into this
        // fragment.
        if (mMusicService != null)
        {
            mMusicService.removeMusicServiceInterface(this);
        }
        super.onDestroy();
    }
}
