/*
 * Shows tracks in a five-column grid and keeps the track adapter in step with the activity's
 * MusicService. setupFragment builds the track adapter during onCreate; onActivityCreated fetches
 * the service from a TVHeaderGridActivity, registers this fragment as its listener and gives the
 * service to the adapter. If the service was not yet available, onDataLoaded, onTrackChanged and
 * onDatasetChanged retry the lookup and then refresh the adapter's audio contents. onDestroy
 * unregisters the listener so the service stops calling back into a destroyed fragment.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.dorlavia.MusicService;
import com.dorlavia.MusicService.MusicServiceInterface;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.androidtv.ui.TVBaseActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayTracksAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.TrackPlayingPresenter;

import java.util.ArrayList;

import unnamed.TracksGridClickListener;
import unnamed.TracksGridSelectedListener;

public class TracksVerticalGridFragment extends VerticalGridFragment implements MusicServiceInterface, ArrayCustomAdapterInterface {

    /**
     * Stays null until a host activity returns a service; every callback below that needs it first
     * retries the lookup while it is null.
     */
    private MusicService mMusicService;

    @Override
    protected void setupFragment() {
        // Set before super.setupFragment, which reads the static column count.
        NUM_COLUMNS = 5;

        if (mAdapter == null) {
            // The casts to ArrayTracksAdapter in the methods below rely on the adapter built here.
            mAdapter = new ArrayTracksAdapter(new TrackPlayingPresenter());
            mAdapter.init(getActivity(), WS_TYPE.WsTypeTracks, mFilter, 0, this);
        }

        super.setupFragment();

        setOnItemViewClickedListener(new TracksGridClickListener(this, null));

        setOnItemViewSelectedListener(new TracksGridSelectedListener(this, null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so setupFragment has already created mAdapter; hosts that are not a
        // TVHeaderGridActivity leave mMusicService null.
        if (getActivity() != null && getActivity() instanceof TVHeaderGridActivity) {
            mMusicService = (((TVHeaderGridActivity) getActivity()).getMusicService());
            if (mMusicService != null) mMusicService.addMusicServiceInterface(this);
            if (mAdapter != null)
                ((ArrayTracksAdapter) mAdapter).setMusicService(mMusicService);
        }
    }

    @Override
    public void onDataLoaded(int itemsCount, boolean isEmpty, boolean endOfList) {
        // Retries the service lookup only while it is still null, so a service found earlier is
        // not registered twice; when found, the adapter also gets its audio contents refreshed for
        // the loaded items.
        if (mMusicService == null && getActivity() != null && getActivity() instanceof TVHeaderGridActivity) {
            mMusicService = (((TVHeaderGridActivity) getActivity()).getMusicService());
            if (mMusicService != null) mMusicService.addMusicServiceInterface(this);

            if (mAdapter != null) {
                ArrayTracksAdapter adapter = (ArrayTracksAdapter) mAdapter;
                adapter.setMusicService(mMusicService);
                adapter.updateAudioContents(mMusicService);
            }
        }
    }

    /**
     * Playback callbacks with empty bodies are left unused by this grid.
     */
    @Override
    public void onTrackFinished() {

    }

    @Override
    public void onProgressChanged(int position, int duration, int bufferPercentage) {

    }

    @Override
    public void onTrackChanged(Track track) {

        if (mAdapter != null) {

            // Falls back to TVBaseActivity, a broader host check than the one in
            // onActivityCreated, before refreshing playback state in the adapter.
            if (getActivity() != null && getActivity() instanceof TVBaseActivity && mMusicService == null) {
                mMusicService = (((TVBaseActivity) getActivity()).getMusicService());
                if (mMusicService != null) mMusicService.addMusicServiceInterface(this);
            }
            ((ArrayTracksAdapter) mAdapter).updateAudioContents(mMusicService);
        }

    }

    @Override
    public void isPlaying(boolean isPlaying) {

    }

    @Override
    public void onDatasetChanged(ArrayList<Track> tracks, int newPosition) {
        // A new track list in the service means which items are playing may have changed, so the
        // adapter is refreshed the same way as on a track change.
        if (mAdapter != null) {

            if (getActivity() != null && getActivity() instanceof TVBaseActivity && mMusicService == null) {
                mMusicService = (((TVBaseActivity) getActivity()).getMusicService());
                if (mMusicService != null) mMusicService.addMusicServiceInterface(this);
            }
            ((ArrayTracksAdapter) mAdapter).updateAudioContents(mMusicService);
        }
    }

    @Override
    public void onBuffering(Track track, int percent) {
    }

    @Override
    public void onUiVisibilityChanged(boolean visible) {

    }

    @Override
    public void onContainerIdChanged(long containerId) {

    }

    @Override
    public void onContainerIdFullyLoaded(long containerId) {

    }

    public void updateBackground(String url) {
        if (mOnChangeBackgroundInterface != null) mOnChangeBackgroundInterface.loadBackground(url);
    }

    protected void updateBackground(Bitmap bitmap) {
        if (mOnChangeBackgroundInterface != null)
            mOnChangeBackgroundInterface.loadBackgroundBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the service so it no longer calls back into this destroyed fragment.
        if (mMusicService != null) {
            mMusicService.removeMusicServiceInterface(this);
        }
        super.onDestroy();
    }

}
