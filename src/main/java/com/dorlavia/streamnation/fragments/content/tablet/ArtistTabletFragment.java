/*
 * Shows one artist as a row of header labels over a pager, where label 0 is an "about" entry and
 * label i names the artist's album i-1. It can start from an artist, which may be passed in
 * already, or from an album id. In that case it loads the album, takes the artist id from it, and
 * then loads the artist. Web-service results come back through the DataAccessLayerListener
 * callbacks, which fill mArtist and request album pages of PER_PAGE until a short page arrives.
 * They redraw the header and pager through setArtist, while player callbacks keep the playing
 * album and track ids and push them to the current album fragment and its neighbours.
 */
package com.dorlavia.streamnation.fragments.content.tablet;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Albums;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AlbumFragmentAdapter;
import com.dorlavia.streamnation.adapters.ContentTabletHeaderRecyclerAdapter;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.fragments.content.ArtistDetailsFragment;
import com.dorlavia.views.widget.SourceVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ArtistChildFocusListener;

/**
 * Header labels and pager pages share indices, so an album's index in mArtist's list plus one is
 * the page used with mSelectedPage and onItemClick.
 */
public class ArtistTabletFragment extends ContentTabTabletFragment implements DataAccessLayerListener, ContentTabletHeaderRecyclerAdapter.HeaderRecyclerInterface {

    public ContentTabletHeaderRecyclerAdapter mRecyclerAdapter;
    private AlbumFragmentAdapter mAlbumFragmentAdapter;
    private Artist mArtist;
    private long mArtistId;
    /**
     * True when the artist came from a result flagged still valid. It is saved with the state and
     * handed on as setArtist's no-update flag when the artist is restored in album mode.
     */
    private boolean mArtistFromCache;
    /**
     * Set only by the album-based newInstance. It makes onViewCreated read arg_content_id as an
     * album id and stops setArtist from moving focus to the header.
     */
    private boolean mFromAlbum;
    /**
     * Album to open on first load. It stays 0 in artist mode, and 0 means no page jump is made.
     */
    private long mAlbumId;
    /**
     * Sent as per_page. A returned page of exactly this many albums is taken to mean another page
     * may follow.
     */
    public static final int PER_PAGE = 50;

    /**
     * Advanced only after a full page arrives, just before getAlbumsParams builds the next
     * request.
     */
    private int page = 1; //First page for Albums
    /**
     * Compared against each album fragment's album id in updateFragments.
     */
    private long mAlbumIdPlaying;
    /**
     * Id of the playing track, or -1 after onTrackChanged(null). Only the fragment whose album
     * matches mAlbumIdPlaying receives it.
     */
    private long mAudioContentPlaying;
    public static final String ARG_FROM_ALBUM = "arg_from_album";
    /**
     * Guards the page-1 albums request so initArtist and an Artist result don't both send it.
     * Later pages are requested from the Albums branch without this flag.
     */
    private boolean mAlbumsAlreadyRequested = false;

    /**
     * The value passed as pPosition is stored under arg_content_id, which onViewCreated reads as
     * mArtistId in artist mode. The artist goes under arg_content_object, so initArtist skips the
     * artist request.
     */
    public static ArtistTabletFragment newInstance(Artist artist, long pPosition, boolean pShowPadding) {
        ArtistTabletFragment vArtistFragment = new ArtistTabletFragment();
        Bundle vBundle = new Bundle();
        vBundle.putSerializable("arg_content_object", artist);
        vBundle.putLong("arg_content_id", pPosition);
        vBundle.putBoolean("arg_content_showbanner", pShowPadding);
        vArtistFragment.setArguments(vBundle);
        return vArtistFragment;
    }

    /**
     * Album mode: only the album id is stored, and the artist is resolved later from the album
     * result.
     */
    public static ArtistTabletFragment newInstance(long pAlbumId, boolean pShowPadding) {
        ArtistTabletFragment vArtistFragment = new ArtistTabletFragment();
        Bundle vBundle = new Bundle();
        vBundle.putLong("arg_content_id", pAlbumId);
        vBundle.putBoolean(ARG_FROM_ALBUM, true);
        vBundle.putBoolean("arg_content_showbanner", pShowPadding);
        vArtistFragment.setArguments(vBundle);
        return vArtistFragment;
    }

    public ArtistTabletFragment() {

    }


    /**
     * These values reach album fragments only at the next updateFragments call, from a page change
     * or a player callback.
     */
    public void setAlbumIdPlaying(long pIdAlbumPlaying, long pAudioContentPlaying) {
        this.mAlbumIdPlaying = pIdAlbumPlaying;
        this.mAudioContentPlaying = pAudioContentPlaying;
    }


    @Override
    public void onSaveInstanceState(Bundle pOutState) {
        // Saved only once an artist exists. onViewCreated restores the artist and cache flag from
        // here only when the arguments carry no artist.
        if (mArtist != null) {
            pOutState.putSerializable("arg_content_object", mArtist);
            pOutState.putSerializable("arg_content_id", mArtistId);
            pOutState.putBoolean("mArtistFromCache", mArtistFromCache);
        }
        super.onSaveInstanceState(pOutState);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before onCreateView, where the base class hands this width to the page transformer.
        mImageViewWidth = (int) getResources().getDimension(R.dimen.content_header_cover_tablet_width);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments take precedence: the saved artist is used only when none was passed in.
        mArtist = (Artist) getArguments().get("arg_content_object");
        mFromAlbum = getArguments().getBoolean(ARG_FROM_ALBUM);
        mAlbumFragmentAdapter = new AlbumFragmentAdapter(getChildFragmentManager());
        mRecyclerAdapter = new ContentTabletHeaderRecyclerAdapter(getActivity().getApplicationContext(), this);
        if (mArtist == null && savedInstanceState != null) {
            mArtist = (Artist) savedInstanceState.getSerializable("arg_content_object");
            mArtistFromCache = savedInstanceState.getBoolean("mArtistFromCache");
        }
        // Header and pager stay hidden until setArtist finds at least one album.
        mRecyclerView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mViewPager.setAdapter(mAlbumFragmentAdapter);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        if (mFromAlbum) {
            mAlbumId = getArguments().getLong("arg_content_id");
            // With no artist, the album is fetched first. Its result sets mArtistId from the album
            // and continues through initArtist.
            if (mArtist == null) {
                new DataAccessLayer(getActivity(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbum, getParamsAlbums());
            } else {
                setArtist(mArtist, mArtistFromCache);
            }
        } else {

            mArtistId = getArguments().getLong("arg_content_id");
            initArtist();
        }
        mCustomRelativeLayout.setOnChildFocusListener(new ArtistChildFocusListener(this));
        // Runs after the adapters are set. It adds the header's touch listener and, in portrait,
        // the half-screen side padding.
        super.onViewCreated(view, savedInstanceState);
        // In album mode mArtist can still be null here. setArtist sets the header again once the
        // artist loads.
        mContentViewHeader.setArtist(mArtist);
        setShouldAddPadding(getArguments().getBoolean("arg_content_showbanner"));
    }

    /**
     * Without an artist, requests it by mArtistId and lets onSuccessOnMainThread continue. With an
     * artist, requests page 1 of its albums once and draws the background and pager from the
     * albums already held. On first entry it also jumps to the target album's page, e.g. album
     * index 2 gives page 3.
     */
    private void initArtist() {
        if (mArtist == null) {
            mDataAccessLayer = new DataAccessLayer(getActivity(), this);
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeArtist, getParams());
        } else {
            if (mDataAccessLayer == null) {
                mDataAccessLayer = new DataAccessLayer(getActivity(), this);
            }
            if (!mAlbumsAlreadyRequested) {
                mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeArtistAlbums, getAlbumsParams());
                mAlbumsAlreadyRequested = true;
            }

            setImageBackground(mArtist.getCover(), mBackgroundImageView);
            mAlbumFragmentAdapter.setAlbums(mArtist, true);
            // The jump happens only when no page is selected yet, the pager hasn't reported a
            // selection, and an album was targeted.
            if (mSelectedPage == 0 && !mHasMoved && mAlbumId > 0) {
                mSelectedPage = getAlbumPositionForId(mAlbumId) + 1;
                onItemClick(mSelectedPage);
                // Reruns onPageChanged for the new page after 300 ms and nudges the pager.
                postPageChanged(300);
            }
        }
    }

    /**
     * Returns the index of the album with that id in mArtist's list. A missing id, a null list or
     * no artist also give 0, so callers fall back to the first album. Example: ids 5, 9, 12 and
     * pAlbumId 9 give 1, which callers turn into page 2.
     */
    private int getAlbumPositionForId(long pAlbumId) {
        int vPosition = 0;
        if (mArtist != null && mArtist.getAlbums() != null) {
            for (Album vAlbum : mArtist.getAlbums()) {
                if (vAlbum != null && vAlbum.getId() == pAlbumId) {
                    return vPosition;
                }
                vPosition++;
            }
        }
        return 0;
    }

    @Override
    protected boolean hideSources() {
        return false;
    }

    @Override
    protected void setTitle(String pTitle) {
        //the title is not set for the artist
    }

    @Override
    protected void showSources(SourceVideo.SourceType pArtistId, DownloadContentObject.DownloadParentType pType, boolean pShowHelp) {
        //sources are not shown on the artist tablet page
    }

    @Override
    protected void showDeleteContent(DownloadContentObject dwContent) {
        //Do Nothing
    }

    @Override
    protected void updateDownloadedTracks(HashMap<Long, DownloadHelper.DownloadState> pListStates) {
        //no tracks just albums
    }

    /**
     * Stores the flag in the adapter for fragments it creates later and applies it to every
     * fragment already registered.
     */
    @Override
    public void setShouldAddPadding(boolean pShouldAddPadding) {
        //Should update the albums from here
        mAlbumFragmentAdapter.setShouldAddPadding(pShouldAddPadding);

        SparseArray<Fragment> fragments = mAlbumFragmentAdapter.getAllRegisteredFragments();
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            // get the object by the key.
            Fragment fragment = fragments.get(key);
            setShouldAddPadding(fragment, pShouldAddPadding);
        }
    }

    /**
     * Only album and artist-details pages take the flag; other fragment types and null are left
     * alone.
     */
    private void setShouldAddPadding(Fragment fragment, boolean pShouldAddPadding) {
        if (fragment != null) {
            if (fragment instanceof  AlbumTabletFragment) {
                ((AlbumTabletFragment) fragment).setShowPaddingBottom(pShouldAddPadding);
            } else if (fragment instanceof ArtistDetailsFragment) {
                ((ArtistDetailsFragment) fragment).setShowPaddingBottom(pShouldAddPadding);
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Used by header focus and the first-load jumps. A smooth scroll that changes the page
        // leads to onPageSelected, which sets mHasMoved.
        if (mViewPager != null) {
            mViewPager.setCurrentItem(position, true);
        }
    }


    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE pWs_type, Object pResult, Map<String, String> pStringParamsMap, boolean pIsListstillValid) {
        // No background work; the result is passed on unchanged.
        return pResult;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE pWs_type, Object pParameter, Object pExtraParams, boolean pIsListstillValid) {
        // Results that arrive after the fragment is detached are dropped, since every branch
        // touches views or resources.
        if (getActivity() != null) {
            Log.d("ArtistTabletFragment", "onSuccessOnMainThread " + pWs_type + " " + pIsListstillValid);
            if (pParameter instanceof Artist) {
                mArtistFromCache = pIsListstillValid;
                setArtist((Artist) pParameter, pIsListstillValid);
                if (mDataAccessLayer == null) {
                    mDataAccessLayer = new DataAccessLayer(getActivity(), this);
                }
                // A result flagged still valid sends no albums request here. Otherwise page 1 is
                // requested at most once.
                if (!pIsListstillValid && !mAlbumsAlreadyRequested) {
                    mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeArtistAlbums, getAlbumsParams());
                    mAlbumsAlreadyRequested = true;
                }
            } else if (pParameter != null && pParameter instanceof Album) {
                Album vAlbum = (Album) pParameter;
                mArtistId = vAlbum.getArtistId();
                // The album may carry only a nested artist, so an artist id of 0 falls back to
                // that artist's id before initArtist requests the artist.
                if (mArtistId == 0 && vAlbum.getArtist() != null) {
                    mArtistId = vAlbum.getArtist().getId();
                }
                initArtist();
            } else if (pParameter != null && pParameter instanceof Albums) {
                // result of paging
                if (mArtist != null && pParameter != null) {
                    Albums vAlbumsRequested = (Albums) pParameter;
                    if (vAlbumsRequested.getAlbums() != null) {
                        // Merges the new page into the albums already held, then redraws
                        // everything through setArtist.
                        ArrayList<Album> tempAlbums = (ArrayList<Album>) Utils.deduplicateLists(mArtist.getAlbums(), vAlbumsRequested.getAlbums());
                        mArtist.setAlbums(tempAlbums);
                        setArtist(mArtist, pIsListstillValid);
                        //Get next page for albums
                        if (vAlbumsRequested != null && vAlbumsRequested.getAlbums() != null && vAlbumsRequested.getAlbums().size() == PER_PAGE) {
                            page += 1;
                            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeArtistAlbums, getAlbumsParams());
                        }
                    }
                }
            }
        }
    }

    /**
     * Redraws after any artist or album-page result. pNotUpdate goes to the adapter's setAlbums
     * and also gates the mHasMoved reset below.
     */
    private void setArtist(Artist pArtist, boolean pNotUpdate) {
        mArtist = pArtist;
        mArtistId = mArtist.getId();
        setImageBackground(mArtist.getCover(), mBackgroundImageView);
        mContentViewHeader.setArtist(mArtist);
        mAlbumFragmentAdapter.setAlbums(mArtist, pNotUpdate);
        //Check that the artist has albums
        if (mArtist != null && mArtist.getAlbums() != null && mArtist.getAlbums().size() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
        }

        // Keeps jumping to the target album until the pager reports a move. It runs again on each
        // later album page, so a target that arrives in a later page is still reached.
        if (!mHasMoved && mAlbumId > 0) {
            mSelectedPage = getAlbumPositionForId(mAlbumId) + 1;
            onItemClick(mSelectedPage);
            //When first time, we set hasMoved to false
            if (mPosition == 0 && pNotUpdate) {
                mHasMoved = false;
            }
        }

        // Labels are rebuilt on every call, because album pages append entries.
        mRecyclerAdapter.setTexts(generateTexts(), mSelectedPage);
        postPageChanged(300);
        if (!mFromAlbum && !mRecyclerView.hasFocus()) {
            mRecyclerView.requestFocus();
        }
    }


    /**
     * Builds one label per page: index 0 is the about string with its first letter upper-cased,
     * and index i is the title of album i-1. For example, 2 albums give 3 labels. It returns null
     * when the artist or its album list is null.
     */
    private String[] generateTexts() {
        String[] vTexts = null;
        if (mArtist != null && mArtist.getAlbums() != null) {
            vTexts = new String[mArtist.getAlbums().size() + 1];
            vTexts[0] = getResources().getString(R.string.header_recycler_about);
            vTexts[0] = vTexts[0].substring(0, 1).toUpperCase() + vTexts[0].substring(1);
            for (int i = 1; i < mArtist.getAlbums().size() + 1; i++) {
                vTexts[i] = mArtist.getAlbums().get(i - 1).getTitle();
            }
        }
        return vTexts;
    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE pWs_type, VolleyError error) {
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE pWs_type, Map<String, String> pStringParamsMap, boolean pIsListstillValid) {

    }

    private Map<String, String> getParams() {
        Map<String, String> vParams = new HashMap<String, String>(1);
        vParams.put("artist_id", String.valueOf(mArtistId));
        return vParams;
    }

    private Map<String, String> getParamsAlbums() {
        Map<String, String> vParams = new HashMap<String, String>(1);
        vParams.put("album_id", String.valueOf(mAlbumId));
        return vParams;
    }

    /**
     * Built fresh for each request so the current page is sent. For example, page 2 gives
     * artist_id, page=2 and per_page=50.
     */
    private Map<String, String> getAlbumsParams() {
        Map<String, String> vParams = new HashMap<String, String>(3);
        vParams.put("artist_id", String.valueOf(mArtistId));
        vParams.put("page", String.valueOf(page));
        vParams.put("per_page", String.valueOf(PER_PAGE));

        return vParams;
    }

    @Override
    protected void onPageChanged(int position) {
        // Keeps the header and the adapter on the page the pager now shows.
        if (mRecyclerAdapter != null) {
            mRecyclerAdapter.setSelected(position);
            if (mAlbumFragmentAdapter != null) {
                mAlbumFragmentAdapter.setSelected(position);
            }
            // In portrait the header has half-screen side padding and is positioned with a
            // negative offset. For example, a label width of 200 and a dimension of 100 give -300,
            // and the scroll uses -150. Landscape smooth-scrolls instead.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                int pOffset = (int) -(mRecyclerAdapter.getWidthForView(position) + getResources().getDimension(R.dimen.artist_tablet_recycler_width));
                mLinearLayoutManager.scrollToPositionWithOffset(position, pOffset / 2);
            } else {
                mLinearLayoutManager.smoothScrollToPosition(mRecyclerView, null, position);
            }

            //Check if need to update the audio status
            if (CoreNationApp.isAndroidTV() && mAlbumFragmentAdapter != null
                    && mViewPager.hasFocus()) {
                updateFragments(position);
            }
        }
    }

    /**
     * Refreshes the current page and the pages on either side. The current one is selected, with
     * its second flag true only while the header lacks focus, and the neighbours are deselected.
     * Each gets the playing track id if its album matches mAlbumIdPlaying, otherwise -1, together
     * with the activity's play state.
     */
    private void updateFragments(int pCurentPosition) {
        Fragment cFrag = mAlbumFragmentAdapter.getRegisteredFragment(pCurentPosition);
        if (cFrag != null && cFrag instanceof AlbumTabletFragment) {
            AlbumTabletFragment currentFragment = ((AlbumTabletFragment) cFrag);
            currentFragment.setSelected(true, !mRecyclerView.hasFocus());
            if (currentFragment.getAlbum() != null && currentFragment.getAlbum().getId() == mAlbumIdPlaying) {
                currentFragment.setAudioContentIdPlaying(mAudioContentPlaying, isPlaying());
            } else {
                currentFragment.setAudioContentIdPlaying(-1, isPlaying());
            }
        }
        cFrag = mAlbumFragmentAdapter.getRegisteredFragment(pCurentPosition - 1);
        if (cFrag != null && cFrag instanceof AlbumTabletFragment) {
            AlbumTabletFragment vPreviousFragment = ((AlbumTabletFragment) cFrag);
            vPreviousFragment.setSelected(false, false);
            if (vPreviousFragment.getAlbum() != null && vPreviousFragment.getAlbum().getId() == mAlbumIdPlaying) {
                vPreviousFragment.setAudioContentIdPlaying(mAudioContentPlaying, isPlaying());
            } else {
                vPreviousFragment.setAudioContentIdPlaying(-1, isPlaying());
            }
        }
        cFrag = mAlbumFragmentAdapter.getRegisteredFragment(pCurentPosition + 1);
        if (cFrag != null && cFrag instanceof AlbumTabletFragment) {
            AlbumTabletFragment vNextFragment = ((AlbumTabletFragment) cFrag);
            vNextFragment.setSelected(false, false);
            if (vNextFragment.getAlbum() != null && vNextFragment.getAlbum().getId() == mAlbumIdPlaying) {
                vNextFragment.setAudioContentIdPlaying(mAudioContentPlaying, isPlaying());
            } else {
                vNextFragment.setAudioContentIdPlaying(-1, isPlaying());
            }
        }
    }

    public boolean isPlaying() {
        // Only a TVContentActivity host reports playback; any other host, or a detached fragment,
        // gives false.
        if (getActivity() != null && getActivity() instanceof TVContentActivity) {
            return ((TVContentActivity) getActivity()).isPlaying();
        }

        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onFocusChanged(int position) {
        // Moving focus in the header moves the pager to that page.
        onItemClick(position);
    }

    /////Player info

    @Override
    public void isPlaying(boolean isPlaying) {
        // The passed flag is ignored; updateFragments reads the play state from the activity
        // through isPlaying().
        if (mViewPager != null) {
            updateFragments(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onBuffering(Track mPlayableToPlayAfterBuffering, int percent) {

    }

    @Override
    public void onDatasetChanged(ArrayList<Track> newList, int currentIndex) {

    }

    @Override
    public void onProgressChanged(int currentPosition, int secondaryProgress, int duration) {

    }

    @Override
    public void onTrackChanged(Track track) {
        if (track != null) {
            // -1 marks no track, the same value updateFragments gives albums that aren't playing.
            mAudioContentPlaying = track.getId();
        } else {
            mAudioContentPlaying = -1;
        }
        if (mViewPager != null) {
            updateFragments(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onTrackFinished() {

    }

    @Override
    public void onUiVisibilityChanged(boolean aIsHidden) {

    }

    @Override
    public void onContainerIdChanged(long containerIdPlaying) {
        if (mAlbumFragmentAdapter != null) {
            mAlbumFragmentAdapter.setContainerIdPlaying(containerIdPlaying);
        }
        //should update fragments if not already shown
        mAlbumIdPlaying = containerIdPlaying;
        if (mViewPager != null) {
            updateFragments(mViewPager.getCurrentItem());
        }
    }

    @Override
    public void onContainerIdFullyLoaded(long containerId) {

    }
}
