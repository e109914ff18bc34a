/*
 * Shows one album's tracks in a vertical list, with a cover image, play and shuffle buttons and a
 * download button. It switches between TV and non-TV layouts and host activities. When the album
 * or its tracks are missing, setAlbum asks DataAccessLayer for them. Responses come back first in
 * onSuccessOnBg, which reads download states from the database off the main thread for page 1.
 * They then reach onSuccessOnMainThread, which appends each 25-track page, requests the next one
 * and finally calls setAlbum again to display the list. Playback state pushed in through
 * setAudioContentIdPlaying is mirrored into the adapter, and download progress callbacks refresh
 * the button and per-track states.
 */
package com.dorlavia.streamnation.fragments.content.tablet;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.PlaylistRecyclerAdapter;
import com.dorlavia.streamnation.adapters.PlaylistTabletRecyclerAdapter;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.fragments.content.DownloadableContentFragment;
import com.dorlavia.views.widget.DownloadButton;
import com.dorlavia.views.widget.DownloadDeleteDialog;
import com.dorlavia.views.widget.SourceVideo;

import java.util.HashMap;
import java.util.Map;

import unnamed.AlbumTrackPlayingRunnable;

public class AlbumTabletFragment extends DownloadableContentFragment implements View.OnClickListener, DataAccessLayerListener, PlaylistRecyclerAdapter.PlaylistRecyclerListener, DownloadDeleteDialog.DownloadDeleteDialogInterface {

    /**
     * Bundle keys written by newInstance and read back in onCreateView.
     */
    public static final String ARG_ALBUM = "ARG_ALBUM";
    public static final String ARG_ARTIST = "ARG_ARTIST";
    public static final String ARG_SELECTED = "ARG_SELECTED";

    /**
     * Created in onCreateView, so it is null before the view exists; most callers check for that.
     */
    public PlaylistTabletRecyclerAdapter mRecyclerAdapter;
    private Album mAlbum;
    private Artist mArtist;
    /**
     * Sent as album_id by getParams, so it must be set before any tracks request.
     */
    private long mAlbumId;
    private NetworkImageView mCoverImageView;
    private ProgressBar mProgressBar;
    private RecyclerView mRecyclerView;
    private DataAccessLayer mDataAccessLayer;
    /**
     * One-based page number sent by getParams; incremented after each full page of tracks.
     */
    private int page = 1;
    private int mLastItemCountFromCache = -1;
    /**
     * Holds the size of the most recent tracks page received from the network.
     */
    private int mLastItemCountNetwork = -1;
    /**
     * Set when a notify happened while the adapter was still empty, so the next
     * setAudioContentIdPlaying call notifies again even if nothing changed.
     */
    private boolean mNotifyNextTime;
    private boolean mShowPaddingBottom;
    private boolean mSelected;
    private TextView mButtonPlay;
    private View mShuffleButton;

    //Download Button
    private DownloadButton mDownloadButton;
    /**
     * Download state read from the database; -1 means the album has no download record. Written on
     * a background thread in onSuccessOnBg and read on the main thread afterwards.
     */
    private int mAlbumState = -1;
    /**
     * Checked from the database only once the last page of tracks has arrived.
     */
    private boolean mIsFullyDownloaded = false;
    /**
     * Per-track download states handed to the adapter; replaced by onSuccessOnBg and by
     * updateDownloadedTracks.
     */
    private HashMap<Long, DownloadHelper.DownloadState> mTrackState = new HashMap<>();

    /**
     * -1 means no playing track is known; any larger value marks the album as playing.
     */
    public long mAudioContentIdPlaying = -1;
    /**
     * Set when the TV path starts a track itself; while true, incoming ids in
     * setAudioContentIdPlaying are ignored. It is cleared once music is reported playing.
     */
    public boolean mJustChange = false;

    /**
     * showBanner goes in through putSerializable but is read with getBoolean; the stored value is
     * a boxed Boolean, so the read still works.
     */
    public static AlbumTabletFragment newInstance(Album album, Artist artist, boolean showBanner, boolean selected) {
        AlbumTabletFragment fragment = new AlbumTabletFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_ALBUM, album);
        arguments.putSerializable(ARG_ARTIST, artist);
        arguments.putSerializable("arg_content_showbanner", showBanner);
        arguments.putBoolean(ARG_SELECTED, selected);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Cached copies of the last state applied, compared with each new call to decide whether the
     * list must be redrawn.
     */
    private boolean mAlbumPlaying;
    private boolean mMusicPlaying;

    /**
     * Each of the three values is compared with both the cached field and the adapter's own copy.
     * If a call arrives before onCreateView, only the field changes; the adapter built later then
     * differs, and the next call syncs it and redraws.
     */
    public void setAudioContentIdPlaying(long audioContentIdPlaying, boolean musicIsPlaying) {
        boolean shouldNotify = false;

        if (mMusicPlaying != musicIsPlaying || (mRecyclerAdapter != null && mRecyclerAdapter.isMusicIsPlaying() != musicIsPlaying)) {

            mMusicPlaying = musicIsPlaying;

            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.setMusicIsPlaying(mMusicPlaying);
            }

            shouldNotify = true;
        }

        // For example, an id of 42 gives true and -1 gives false.
        boolean albumIsPlaying = audioContentIdPlaying > -1 ? true : false;

        if (albumIsPlaying != mAlbumPlaying || (mRecyclerAdapter != null && mRecyclerAdapter.isAlbumIsPlaying() != albumIsPlaying)) {

            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.setAlbumIsPlaying(albumIsPlaying);
            }

            mAlbumPlaying = albumIsPlaying;

            shouldNotify = true;
        }

        // Skipped while mJustChange is set, so a stale id reported right after a TV track start
        // cannot overwrite the track just chosen.
        if (!mJustChange && (mAudioContentIdPlaying != audioContentIdPlaying || (mRecyclerAdapter != null && mRecyclerAdapter.getAudioContentPlaying() != audioContentIdPlaying))) {

            mAudioContentIdPlaying = audioContentIdPlaying;

            if (mRecyclerAdapter != null) {
                mRecyclerAdapter.setAudioContentPlaying(mAudioContentIdPlaying);
            }

            shouldNotify = true;
        }

        // Playback is now confirmed, so later id updates are accepted again.
        if (mMusicPlaying) {

            mJustChange = false;
        }

        // If the adapter has no items yet, for example while tracks are still loading, the flag
        // stays set so the redraw is repeated on the next call.
        if ((shouldNotify || mNotifyNextTime) && mRecyclerAdapter != null) {

            if (mRecyclerAdapter.getItemCount() > 0) {
                mNotifyNextTime = false;
            } else {
                mNotifyNextTime = true;
            }

            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView;

        // TV and non-TV builds use different layouts; both must contain the ids looked up below.
        if (CoreNationApp.isAndroidTV()) {
            rootView = inflater.inflate(R.layout.track_fragment_tv, container, false);
        } else {
            rootView = inflater.inflate(R.layout.track_fragment, container, false);
        }

        // Both toolbars in the layout are hidden, so this fragment shows none.
        rootView.findViewById(R.id.toolbar).setVisibility(View.GONE);
        rootView.findViewById(R.id.relativeToolbar).setVisibility(View.GONE);

        // The fragment is the adapter's listener, so row clicks come back through onItemClick.
        mRecyclerAdapter = new PlaylistTabletRecyclerAdapter(getActivity(), this, CoreNationApp.isAndroidTV());
        mCoverImageView = (NetworkImageView) rootView.findViewById(R.id.cover_imageview);
        mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mButtonPlay = (TextView) rootView.findViewById(R.id.play);
        mShuffleButton = rootView.findViewById(R.id.shuffle);
        mDownloadButton = (DownloadButton) rootView.findViewById(R.id.dl_btn);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mRecyclerAdapter);

        mSelected = getArguments().getBoolean(ARG_SELECTED);

        if (mSelected) {
            mRecyclerView.setAlpha(1f);
        } else {
            mRecyclerView.setAlpha(1f);
        }

        if (CoreNationApp.isAndroidTV()) {
            mCoverImageView.setDefaultImageResId(R.drawable.cover_audio_placeholder);
        } else {
            mCoverImageView.setDefaultImageResId(R.drawable.cover_audio_placeholder_tablet);
        }

        mArtist = (Artist) getArguments().getSerializable(ARG_ARTIST);

        // Must run after the adapter and views are set up, because setAlbum shows or hides them
        // and fills the adapter.
        setAlbum((Album) getArguments().getSerializable(ARG_ALBUM));

        // Only the play button is checked; shuffle and download are treated as present whenever it
        // is. Download stays hidden until a response in onSuccessOnMainThread shows it.
        if (mButtonPlay != null) {
            mButtonPlay.setOnClickListener(this);
            mShuffleButton.setOnClickListener(this);
            mDownloadButton.setOnClickListener(this);
            mDownloadButton.setVisibility(View.GONE);
        }

        setShowPaddingBottom(getArguments().getBoolean("arg_content_showbanner"));

        return rootView;
    }

    /**
     * Keeps the cover URL from being set more than once per fragment instance across repeated
     * setAlbum calls.
     */
    private boolean imageRequested;

    /**
     * Works in three cases: no album fetches the album, an album without tracks fetches the first
     * tracks page, and an album with tracks fills the list. Network callbacks call it again, so it
     * runs repeatedly until the third case is reached.
     */
    public void setAlbum(Album album) {

        mAlbum = album;

        if (mAlbum != null) {
            mAlbumId = mAlbum.getId();
        }

        if (mAlbum == null) {

            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            mDataAccessLayer = new DataAccessLayer(getActivity(), this);
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbum, getParams());

        } else if (mAlbum != null && (mAlbum.getTracks() == null || mAlbum.getTracks().size() == 0)) {

            mRecyclerView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);

            // An existing DataAccessLayer is reused so later pages go through the same instance.
            if (mDataAccessLayer == null) {
                mDataAccessLayer = new DataAccessLayer(getActivity(), this);
            }

            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbumTracks, getParams());
        } else {

            mRecyclerView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);

            mRecyclerAdapter.setTracks(mAlbum.getTracks(), 0, false);
            mRecyclerAdapter.setTracksState(mTrackState);
            mRecyclerAdapter.notifyDataSetChanged();
        }

        if (mCoverImageView != null && mAlbum != null && !imageRequested) {

            // The profile is chosen from the cover view's current width, which is 0 before the
            // view has been laid out.
            String thumbUrl = ContentUtils.getThumb(mAlbum, ContentUtils.getProfile(mCoverImageView.getWidth())).getUri();

            if (thumbUrl != null && thumbUrl.length() > 0) {
                mCoverImageView.setImageUrl(thumbUrl, CoreNationApp.getInstance().getImageLoader());
                imageRequested = true;
            }
        }
    }

    /**
     * For page 2 of album 123 this builds album_id=123, per_page=25, page=2, all as strings.
     */
    private Map<String, String> getParams() {

        Map<String, String> params = new HashMap<>(3);

        params.put("album_id", String.valueOf(mAlbumId));
        params.put("per_page", String.valueOf(25));
        params.put("page", String.valueOf(page));

        return params;
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object response, Map<String, String> requestParams, boolean fromCache) {

        // Runs off the main thread and only for the first page of an album or album tracks
        // request, so the database reads here do not block the UI. The album id is taken from the
        // request parameters.
        if ((wsType == DataAccessLayer.WS_TYPE.WsTypeAlbum || wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumTracks) && response != null && requestParams.get("page") != null && requestParams.get("page").equalsIgnoreCase("1") && requestParams.get("album_id") != null) {

            // The id comes from getParams, so it is always a numeric string here.
            long albumId = Long.parseLong(requestParams.get("album_id"));
            mAlbumState = DNDatabaseHelper.sharedInstance(getActivity()).getAlbumState(albumId);

            // Per-track states are read only when the album has a download record; otherwise the
            // previous map is kept.
            if (mAlbumState > -1) {
                mTrackState = DNDatabaseHelper.sharedInstance(getActivity()).getTrackStateForAlbum(albumId);
            }
        }

        return response;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object response, Object extra, boolean fromCache) {

        // A null activity means the fragment is detached, so the response is dropped.
        if (getActivity() != null) {

            if (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbum) {

                // setAlbum then takes its second case and requests the first tracks page, unless
                // the album came with tracks.
                mAlbum = (Album) response;
                mAlbumId = mAlbum.getId();

                setAlbum(mAlbum);

            } else if (wsType == DataAccessLayer.WS_TYPE.WsTypeAlbumTracks) {

                Tracks tracks = (Tracks) response;

                // Tracks from this page are appended, or become the list if the album had none
                // yet.
                if (mAlbum != null) {

                    if (mAlbum.getTracks() != null && tracks != null && tracks.getTracks() != null) {
                        mAlbum.getTracks().addAll(tracks.getTracks());
                    } else if (tracks != null && tracks.getTracks() != null && mAlbum.getTracks() == null) {
                        mAlbum.setTracks(tracks.getTracks());
                    }
                }

                // Paging stops when a page returns fewer tracks than the page size of 25 requested
                // in getParams.
                if (tracks != null && tracks.getTracks() != null && tracks.getTracks().size() < 25) {

                    // For an album of 60 tracks, pages return 25, 25 and 10, and the 10-track page
                    // ends paging here. With exactly 50 tracks the third page returns 0, which
                    // also counts as fewer than 25.
                    mIsFullyDownloaded = DNDatabaseHelper.sharedInstance(getActivity()).isAlbumDownloaded(mAlbum.getId());
                    // The album now has tracks, so setAlbum takes its display case.
                    setAlbum(mAlbum);

                } else {

                    // A full page triggers the next request; the spinner stays visible meanwhile.
                    page++;
                    mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbumTracks, getParams());
                }

                if (tracks != null && tracks.getTracks() != null) {
                    mLastItemCountNetwork = tracks.getTracks().size();
                }
            }

            if (mDownloadButton != null) {

                // A recorded state other than 8 shows the button as processing; state 8 stops
                // processing and shows the delete label.
                if (mAlbumState > -1) {

                    mDownloadButton.setProcessing(mAlbumState != 8);

                    if (mAlbumState == 8) {

                        mDownloadButton.setBackgroundResource(R.drawable.btn_blue_background);
                        mDownloadButton.setText(R.string.all_button_download_delete);
                    }

                } else {

                    mDownloadButton.setBackgroundResource(R.drawable.btn_blue_background);
                    mDownloadButton.setText(R.string.all_button_download);
                }

                // The button is made visible only for albums the user owns that have at least one
                // track. A fully downloaded album gets the delete label even if its recorded state
                // said otherwise.
                if (mAlbum != null && mAlbum.getTracks() != null && mAlbum.isOwner()) {

                    if (mAlbum.getTracks().size() > 0) {

                        mDownloadButton.setVisibility(View.VISIBLE);

                        if (mIsFullyDownloaded) {

                            mDownloadButton.setBackgroundResource(R.drawable.btn_blue_background);
                            mDownloadButton.setText(R.string.all_button_download_delete);

                            mDownloadButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // The adapter's on-screen flag is refreshed after every response, using whether the
            // root view currently has focus.
            mRecyclerAdapter.setOnScreen(mSelected, (getView() != null && getView().hasFocus()));
        }
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> requestParams, boolean fromCache) {

    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError e) {

        // If a later page fails after some tracks arrived, the tracks already loaded are shown.
        // With none, the spinner is swapped for the empty list.
        if (getActivity() != null && mAlbum != null && mAlbum.getTracks() != null && mAlbum.getTracks().size() > 0) {
            setAlbum(mAlbum);
        } else if (getActivity() != null && mProgressBar != null && mRecyclerView != null) {
            mProgressBar.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayClicked() {

        // If the host activity is already playing this album, play toggles play and pause, and the
        // label follows the resulting state. Otherwise the album starts from index 0 and the label
        // switches to pause.
        if (CoreNationApp.isAndroidTV()) {

            if (getActivity() != null && getActivity() instanceof TVContentActivity) {

                TVContentActivity activity = (TVContentActivity) getActivity();

                if (activity.isCurrentlyPlaying(mAlbum.getId())) {

                    activity.playPause();

                    if (activity.isCurrentlyPlaying(mAlbumId) && activity.isPlaying()) {

                        if (mButtonPlay != null) {
                            mButtonPlay.setText(R.string.player_controls_pause);
                        }
                    } else {
                        if (mButtonPlay != null) {
                            mButtonPlay.setText(R.string.player_controls_play);
                        }
                    }
                } else {

                    activity.setAlbum(mAlbum, mArtist, 0);

                    if (mButtonPlay != null) {
                        mButtonPlay.setText(R.string.player_controls_pause);
                    }

                    if (mAlbum != null && mAlbum.getTracks() != null && mAlbum.getTracks().size() > 0) {

                        Track track = mAlbum.getTracks().get(0);

                        // Set before the runnable so setAudioContentIdPlaying ignores id updates
                        // until playback is reported.
                        mJustChange = true;

                        AlbumTrackPlayingRunnable runnable = new AlbumTrackPlayingRunnable(this, track);
                        // The runnable for the first track runs once now and once more 100 ms
                        // later, on the Handler of the calling thread.
                        runnable.run();

                        new Handler().postDelayed(runnable, 100);
                    }
                }
            }

        } else {

            if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {

                SlidingPanelActivity activity = (SlidingPanelActivity) getActivity();

                if (activity.isCurrentlyPlaying(mAlbum.getId())) {

                    activity.playPause();

                    if (activity.isCurrentlyPlaying(mAlbumId) && activity.isPlaying()) {

                        if (mButtonPlay != null) {
                            mButtonPlay.setText(R.string.player_controls_pause);
                        }
                    } else {
                        if (mButtonPlay != null) {
                            mButtonPlay.setText(R.string.player_controls_play);
                        }
                    }
                } else {

                    activity.setAlbum(mAlbum, 0, false);

                    if (mButtonPlay != null) {
                        mButtonPlay.setText(R.string.player_controls_pause);
                    }
                }
            }
        }
    }

    @Override
    public void onPlayShuffleClicked() {

        if (CoreNationApp.isAndroidTV()) {

            if (getActivity() != null && getActivity() instanceof TVContentActivity) {

                TVContentActivity activity = (TVContentActivity) getActivity();
                // Shuffle passes -1 as the start index, where play passes 0 and a row click passes
                // its position.
                activity.setAlbum(mAlbum, mArtist, -1);

                if (mButtonPlay != null) {
                    mButtonPlay.setText(R.string.player_controls_pause);
                }
            }
        } else {

            if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {

                SlidingPanelActivity activity = (SlidingPanelActivity) getActivity();
                activity.setAlbum(mAlbum, -1, false);

                if (mButtonPlay != null) {
                    mButtonPlay.setText(R.string.player_controls_pause);
                }
            }
        }
    }

    @Override
    public void onDownloadClicked() {

        // The state is read fresh from the database rather than from mAlbumState. With no record a
        // download starts; otherwise a dialog is shown with the current state and this fragment as
        // its callback.
        int albumStatus = DNDatabaseHelper.sharedInstance(getActivity()).getAlbumState(mAlbumId);

        if (albumStatus == -1) {

            DownloadHelper.sharedInstance().downloadAlbum(mAlbum);

        } else {

            new DownloadDeleteDialog(getActivity()).show(mAlbumId, getActivity(), albumStatus, mAlbum.getTitle(), DownloadContentObject.DownloadParentType.Album, this);
        }
    }

    /**
     * Starts the album at the clicked row. On TV the position is bounds-checked before the track
     * is read for the delayed playing mark.
     */
    @Override
    public void onItemClick(int position) {

        if (CoreNationApp.isAndroidTV()) {

            if (getActivity() != null && getActivity() instanceof TVContentActivity) {

                TVContentActivity activity = (TVContentActivity) getActivity();
                activity.setAlbum(mAlbum, mArtist, position);

                if (mButtonPlay != null) {
                    mButtonPlay.setText(R.string.player_controls_pause);
                }

                if (mAlbum != null && mAlbum.getTracks() != null && mAlbum.getTracks().size() > 0 && mAlbum.getTracks().size() > position) {

                    Track track = mAlbum.getTracks().get(position);

                    mJustChange = true;

                    AlbumTrackPlayingRunnable runnable = new AlbumTrackPlayingRunnable(this, track);
                    runnable.run();

                    new Handler().postDelayed(runnable, 100);
                }
            }
        } else {

            if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
                SlidingPanelActivity activity = (SlidingPanelActivity) getActivity();
                activity.setAlbum(mAlbum, position, false);

                if (mButtonPlay != null) {
                    mButtonPlay.setText(R.string.player_controls_pause);
                }
            }
        }
    }

    /**
     * Paging is driven by onSuccessOnMainThread, not by scrolling.
     */
    @Override
    public void onBottomReached() {



    }

    /**
     * Routes the three buttons by view id; other views are ignored.
     */
    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.play) {
            onPlayClicked();
        } else if (view.getId() == R.id.shuffle) {
            onPlayShuffleClicked();
        } else if (view.getId() == R.id.dl_btn) {
            onDownloadClicked();
        }
    }

    /**
     * Before the view exists only the flag is stored. Once the view exists, only the bottom
     * padding changes, to the banner margin or 0.
     */
    public void setShowPaddingBottom(boolean show) {

        mShowPaddingBottom = show;

        if (mRecyclerView != null) {
            int padding = 0;
            if (mShowPaddingBottom) {
                padding = (int) getResources().getDimension(R.dimen.margin_mobile_banner);
            }

            mRecyclerView.setPadding(mRecyclerView.getPaddingLeft(), mRecyclerView.getPaddingTop(), mRecyclerView.getPaddingRight(), padding);
        }
    }

    @Override
    public void onDelete(long id) {

    }

    @Override
    protected void showSources(SourceVideo.SourceType type, DownloadContentObject.DownloadParentType parentType, boolean showDialog) {

    }

    @Override
    protected void showDeleteContent(DownloadContentObject downloadContentObject) {

    }

    @Override
    public void onPercentageChanged(long itemId, int percent) {

        // Only updates for this album are handled. Each percentage update starts a new
        // GetDownloadedTrack task on the thread pool for the album id.
        if (getActivity() != null && mAlbum != null && mDownloadButton != null && mAlbum.getId() == itemId) {

            mDownloadButton.setPercentChanged(percent);

            new GetDownloadedTrack(this, DownloadContentObject.DownloadParentType.Album).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, itemId);
        }
    }

    @Override
    public void onStatusChanged(long itemId, int state) {

        // Compares against mAlbumId, which equals mAlbum.getId() once an album has been set.
        if (getActivity() != null && mAlbum != null && mDownloadButton != null && itemId == mAlbumId) {

            mDownloadButton.onStatusChanged(getActivity(), itemId, state, mAlbum);

            new GetDownloadedTrack(this, DownloadContentObject.DownloadParentType.Album).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mAlbumId);
        }
    }

    /**
     * The new map is stored only while the adapter exists, then pushed to the adapter and the list
     * is redrawn.
     */
    @Override
    protected void updateDownloadedTracks(HashMap<Long, DownloadHelper.DownloadState> trackState) {

        if (mRecyclerAdapter != null) {

            mTrackState = trackState;

            mRecyclerAdapter.setTracksState(mTrackState);
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    public Album getAlbum() {
        return mAlbum;
    }

    /**
     * Uses the adapter directly, so it must be called only after onCreateView has created it.
     */
    public void setSelected(boolean selected, boolean onScreen) {

        this.mRecyclerAdapter.setOnScreen(selected, onScreen);
        mSelected = selected;
    }
}
