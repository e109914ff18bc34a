/*
 * Shows one playlist's tracks and drives its play, shuffle and download controls. onCreateView
 * inflates a TV or mobile layout and picks a tablet or small adapter. onViewCreated finds the
 * playlist from the arguments or the database, fills the header, asks DataAccessLayer for the
 * first page of 40 tracks and loads the cover. Each playlist response first reads download states
 * from DNDatabaseHelper in onSuccessOnBg. onSuccessOnMainThread then merges the tracks, shows the
 * list or the empty view, asks for the next page while the network keeps adding tracks, and
 * updates the adapter and buttons. On Android TV, setAudioContentIdPlaying keeps the rows' playing
 * marks in step with the host activity.
 */
package com.dorlavia.streamnation.fragments.content;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.User;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.PlaylistRecyclerAdapter;
import com.dorlavia.streamnation.adapters.PlaylistSmallRecyclerAdapter;
import com.dorlavia.streamnation.adapters.PlaylistTabletRecyclerAdapter;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.utils.FourSquareObject;
import com.dorlavia.views.widget.CircleNetworkImageView;
import com.dorlavia.views.widget.DownloadButton;
import com.dorlavia.views.widget.DownloadDeleteDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.PlaylistTrackPlayingRunnable;

/**
 * A content page for one playlist. It listens for its own header buttons, for DataAccessLayer
 * responses and for row events from the playlist adapter.
 */
public class PlaylistChildFragment extends ContentChildFragment implements View.OnClickListener, DataAccessLayerListener, PlaylistRecyclerAdapter.PlaylistRecyclerListener {

    /**
     * Page size sent as "number". getParams derives the offset as (page - 1) * 40, so page 1 asks
     * from offset 0 and page 3 from offset 80.
     */
    private static final int PER_PAGE = 40;

    private boolean mNotifyNextTime;
    /**
     * Read from "arg_content_id", then replaced by the collection's own id when a collection
     * object was passed in.
     */
    private long mPlaylistId;
    private View mEmptyView;

    /**
     * Supplies header text, covers, ownership and the object handed to playback and download. It
     * can stay null when only an id was given and the database returns nothing; fill and loadImage
     * then do nothing.
     */
    private Collection mPlaylistCollection;
    /**
     * All tracks loaded so far, across pages and cache/network responses, rebuilt on each response
     * by Utils.deduplicateLists.
     */
    private ArrayList<Track> mTracks = new ArrayList<>();
    /**
     * Either a PlaylistTabletRecyclerAdapter or a PlaylistSmallRecyclerAdapter, chosen in
     * onCreateView by sIsBig. The TV-only paths cast it to the tablet type.
     */
    public PlaylistRecyclerAdapter mRecyclerAdapter;

    /**
     * Per-track download state keyed by track id. It is loaded during playlist responses and
     * replaced wholesale by updateDownloadedTracks.
     */
    private HashMap<Long, DownloadHelper.DownloadState> mTrackState = new HashMap<>();
    /**
     * Playlist download state read from the database. In this file, -1 makes onDownloadClicked
     * start a download, and 8 switches the list to its fully-downloaded look.
     */
    private int mState;
    /**
     * Number of playlist requests issued so far; it is incremented before each request, so the
     * first request uses page 1.
     */
    private int page = 0;

    /**
     * Set when loadData sends a request and cleared in onThreadFinished, so loadData never stacks
     * a second request on a pending one.
     */
    private boolean mIsLoading;
    /**
     * Set once a network response brings an empty page; after that loadData never requests again.
     */
    private boolean mNoMorePage;

    /**
     * Track id the TV adapter currently marks as playing, or -1 for none.
     */
    public long mAudioContentIdPlaying = -1;
    private long mContainerIdPlaying = -1;
    /**
     * Last value pushed to the adapter's setAlbumIsPlaying, kept so the adapter is only refreshed
     * when it changes.
     */
    private boolean mPlaylistPlaying = false;
    private boolean mMusicPlaying;
    /**
     * Makes the TV adapter's setOnScreen call happen on the first response only.
     */
    private boolean mFocusRequested;

    private TextView mTitleView;
    private CircleNetworkImageView mFriendAvatarImageView;
    private TextView mFriendNameTextView;
    private View mFriendSection;
    private TextView mDetailsHeaderView;
    private View mMusicImageContainer;
    private ImageView mMusicImageView;
    private View mShuffleButton;
    private ImageView mPlaylistBgFull;

    /**
     * Merged track count after the previous network response. Starting at -1 means the first
     * network response always differs and always triggers a second page request.
     */
    private int mLastItemCountNetwork = -1;
    private int mLastItemCountFromCache = -1;
    /**
     * True right after playback is started from this screen on TV. While it is set,
     * setAudioContentIdPlaying ignores track-id changes until an update reports that music is
     * playing.
     */
    public boolean mJustChange = false;


    /**
     * Factory for when the full playlist object is at hand; it is stored under
     * "arg_content_object". Position and listener are assigned to fields, not put in the arguments
     * bundle.
     */
    public static PlaylistChildFragment newInstance(MediaContent pContent, ContentChildListener pChildListener, int pPosition) {
        PlaylistChildFragment tPLaylistChildFragmentInstance = new PlaylistChildFragment();
        Bundle tArgs = new Bundle();
        tArgs.putSerializable("arg_content_object", pContent);
        tPLaylistChildFragmentInstance.mPosition = pPosition;
        tPLaylistChildFragmentInstance.mChildListener = pChildListener;
        tPLaylistChildFragmentInstance.setArguments(tArgs);
        return tPLaylistChildFragmentInstance;
    }

    /**
     * Factory for when only the playlist id is known; the collection is then looked up in the
     * database in onViewCreated. The padding flag becomes the fallback for the
     * "arg_content_showbanner" argument read in onCreateView.
     */
    public static PlaylistChildFragment newInstance(long pPlaylistId, ContentChildListener pChildListener, int pPosition, boolean pShouldAddPadding) {
        PlaylistChildFragment tPLaylistChildFragmentInstance = new PlaylistChildFragment();
        Bundle tArgs = new Bundle();
        tArgs.putSerializable("arg_content_id", pPlaylistId);
        tPLaylistChildFragmentInstance.mShouldAddPadding = pShouldAddPadding;
        tPLaylistChildFragmentInstance.mPosition = pPosition;
        tPLaylistChildFragmentInstance.mChildListener = pChildListener;
        tPLaylistChildFragmentInstance.setArguments(tArgs);
        return tPLaylistChildFragmentInstance;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Bundle.getLong gives 0 when the key is absent, which is the case for the object factory.
        // The id is then overwritten from the collection.
        mPlaylistId = getArguments().getLong("arg_content_id");
        mPlaylistCollection = (Collection) getArguments().get("arg_content_object");
        if (mPlaylistCollection == null) {
            mPlaylistCollection = DNDatabaseHelper.sharedInstance(getActivity()).getCollection(mPlaylistId);
        } else {
            mPlaylistId = mPlaylistCollection.getId();
        }
        mDataAccessLayer = new DataAccessLayer(getActivity(), this);
        // Header padding is computed only when no positive value exists yet, and before
        // super.onViewCreated runs. Portrait: screen width minus (sb_all_height + 3 ×
        // top_bar_height); e.g. 1080 − (200 + 3×150) = 430. Landscape: half the screen height
        // minus sb_all_height; e.g. 1080/2 − 200 = 340.
        if (mPaddingTop <= 0) {
            mScreenSize = Utils.getDisplaySize(getActivity());
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mPaddingTop = (int) (mScreenSize.x - (getResources().getDimension(R.dimen.sb_all_height) + (getResources().getDimension(R.dimen.top_bar_height) * 3)));
            } else {
                mPaddingTop = (int) ((mScreenSize.y / 2) - getResources().getDimension(R.dimen.sb_all_height));
            }
        }

        super.onViewCreated(view, savedInstanceState);

        if (!sIsBig) {
            // On phones the cover area is made square, as tall as the screen is wide.
            mMusicImageContainer.getLayoutParams().height = mScreenSize.x;
        }

        // The spinner stays up until a response fills the list or reveals the empty view.
        mProgressBar.setVisibility(View.VISIBLE);

        fill();

        loadData();

        loadImage();
    }

    /**
     * Draws the collection's covers into the small image and, on big layouts, also into the full
     * background. mIsBgDisplayed keeps this from running twice. It is only called from
     * onViewCreated, so a null collection there leaves the cover unset.
     */
    private void loadImage() {
        if (mMusicImageView != null && !mIsBgDisplayed && mPlaylistCollection != null) {
            FourSquareObject object = new FourSquareObject();
            ArrayList<WeakReference<ImageView>> views = new ArrayList<>();
            views.add(new WeakReference<>(mMusicImageView));
            if (sIsBig) {
                views.add(new WeakReference<>(mPlaylistBgFull));
            }
            object.generateBitmapStrings(mPlaylistCollection.getCovers(), views, getActivity());
            mIsBgDisplayed = true;
        }
    }

    /**
     * Inflates the TV or mobile layout and caches the header views. It creates the adapter, which
     * must exist before getPlayButton and the other button getters are used. The small adapter
     * casts the host to SlidingPanelActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tPlaylistLayout;
        if (CoreNationApp.isAndroidTV()) {
            tPlaylistLayout = inflater.inflate(R.layout.fragment_playlist_child_tv, container, false);
        } else {
            tPlaylistLayout = inflater.inflate(R.layout.fragment_playlist_child, container, false);
        }

        mMusicImageView = (ImageView) tPlaylistLayout.findViewById(R.id.lfc_small_background);
        mMusicImageContainer = tPlaylistLayout.findViewById(R.id.lfc_music_img_container);
        mPlaylistBgFull = (ImageView) tPlaylistLayout.findViewById(R.id.tablet_bg);
        mTitleView = (TextView) tPlaylistLayout.findViewById(R.id.titleView);
        mDetailsHeaderView = (TextView) tPlaylistLayout.findViewById(R.id.small_album_details);
        mRecyclerView = (RecyclerView) tPlaylistLayout.findViewById(R.id.lfc_tracks_recycler_view);
        if (sIsBig) {
            mRecyclerAdapter = new PlaylistTabletRecyclerAdapter(getActivity(), this, CoreNationApp.isAndroidTV());
        } else {
            mRecyclerAdapter = new PlaylistSmallRecyclerAdapter((SlidingPanelActivity) getActivity(), this);
        }
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mEmptyView = tPlaylistLayout.findViewById(R.id.empty_section);
        // Hidden until a network response shows the playlist has no tracks.
        mEmptyView.setVisibility(View.GONE);


        // TV shows its own empty texts and pushes the empty block down by a fixed dimension;
        // mobile hides pf_image and uses the generic empty-playlist text.
        if (CoreNationApp.isAndroidTV()) {
            mMusicImageView.setImageResource(R.drawable.empty_track_tv);

            ((TextView) mEmptyView.findViewById(R.id.empty_text)).setText(R.string.playlist_empty_tv);
            ((TextView) mEmptyView.findViewById(R.id.empty_description)).setText(R.string.visit_web_to_create_playlist);
            mEmptyView.setPadding(0, (int) getResources().getDimension(R.dimen.fill_space_table_forced), 0, 0);
        } else {
            mMusicImageView.setImageResource(R.drawable.empty_playlist);

            mEmptyView.findViewById(R.id.pf_image).setVisibility(View.GONE);

            TextView textView = (TextView) mEmptyView.findViewById(R.id.tv_empty_playlist);
            textView.setText(R.string.empty_playlist);
        }

        mFriendNameTextView = (TextView) tPlaylistLayout.findViewById(R.id.friend_name);
        mFriendAvatarImageView = (CircleNetworkImageView) tPlaylistLayout.findViewById(R.id.friend_avatar);
        mFriendSection = tPlaylistLayout.findViewById(R.id.friend_section);

        // The "arg_content_showbanner" argument wins when present; otherwise the factory's padding
        // flag is used.
        setShouldAddPadding(getArguments().getBoolean("arg_content_showbanner", mShouldAddPadding));
        return tPlaylistLayout;
    }

    /**
     * Fills the header from mPlaylistCollection. Phones use setTitle. Big layouts set the title
     * and a details line: for a duration string D and 25 items it reads D + " | " + the plural
     * text for 25, and without " | " when D is empty. The friend row appears only for playlists
     * the user does not own and whose owner UserSession knows.
     */
    private void fill() {

        if (mPlaylistCollection != null && getActivity() != null) {
            if (mRecyclerView.getVisibility() != View.VISIBLE) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            if (!sIsBig) {
                setTitle(mPlaylistCollection.getName());
            } else {
                mTitleView.setText(mPlaylistCollection.getName());
                String tText = String.valueOf(Utils.getDurationMovie(mPlaylistCollection.getDuration()));
                if (!tText.isEmpty()) {
                    tText += " | ";
                }
                tText += getResources().getQuantityString(R.plurals.song_count, mPlaylistCollection.getItemCount(), mPlaylistCollection.getItemCount());

                mDetailsHeaderView.setText(tText);

            }
            if (mFriendSection != null && !mPlaylistCollection.isOwned()) {
                User tFriend = UserSession.sharedInstance().getUser(mPlaylistCollection.getOwnerId());
                if (UserSession.sharedInstance().getUser(mPlaylistCollection.getOwnerId()) != null) {
                    mFriendNameTextView.setText(tFriend.getFullName());
                    mFriendAvatarImageView.setImageUrl(tFriend.getAvatarUrl(), CoreNationApp.getInstance().getImageLoader());
                    mFriendSection.setVisibility(View.VISIBLE);
                }

            }

        }
    }

    /**
     * Sends the next page request unless one is pending or the end was reached. page is bumped
     * before getParams so the offset matches: the first call sends offset 0.
     */
    private void loadData() {
        if (mDataAccessLayer == null) {
            return;
        }

        if (!mIsLoading && !mNoMorePage) {
            page++;
            mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypePlaylist, getParams(mPlaylistId));
            mIsLoading = true;
        }
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE pWsType, Object pObject, Map<String, String> pParams, boolean pIsFromCache) {
        if (pObject != null && pWsType == DataAccessLayer.WS_TYPE.WsTypePlaylist) {
            long tDownloadPlaylistId = DNDatabaseHelper.sharedInstance(getActivity()).getDownloadIdForPlaylist(mPlaylistId);
            // A download id above -1 means a download record exists; otherwise
            // mDownloadContentObject keeps whatever it held.
            if (tDownloadPlaylistId > -1) {
                mDownloadContentObject = DNDatabaseHelper.sharedInstance(getActivity()).getDownloadContentWithDlId(tDownloadPlaylistId);
            }
            mTrackState = DNDatabaseHelper.sharedInstance(getActivity()).getTrackStateForPlaylist(mPlaylistId);
            mState = DNDatabaseHelper.sharedInstance(getActivity()).getPlaylistState(mPlaylistId);
        }

        return pObject;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE pWsType, Object pSender, Object pBgSender, boolean pIsFromCache) {
        if (getActivity() != null) {
            ArrayList<Track> tTracks = (ArrayList<Track>) pSender;
            mDownloadButton = getDownloadButton();

            // An empty network page ends paging. With page above 1 and tracks already shown, the
            // list stays visible; an empty first page shows the empty view and hides the spinner,
            // plus the cover on TV.
            if (!pIsFromCache && (pSender == null || ((ArrayList<Track>) pSender).size() == 0)) {
                mNoMorePage = true;
                if (page > 1 && ((mTracks != null && mTracks.size() > 0) || (tTracks != null && tTracks.size() > 0))) {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mMusicImageView.setVisibility(View.VISIBLE);
                } else {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mEmptyView.bringToFront();
                    mProgressBar.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    if (CoreNationApp.isAndroidTV()) {
                        mMusicImageView.setVisibility(View.GONE);
                    }
                }
            }

            // The incoming page is merged into the accumulated list. Cache and network responses
            // both pass through here.
            mTracks = (ArrayList<Track>) Utils.deduplicateLists(mTracks, tTracks);

            // Cache responses only record the count and never advance paging. Network responses
            // fetch the next page whenever the merged count changed. Example: page 1 returns 40,
            // the count goes −1→40, so page 2 (offset 40) is requested. An empty page 2 keeps the
            // count at 40 and requesting stops. This call skips loadData, so mIsLoading is neither
            // checked nor set here.
            if (pIsFromCache) {
                if (mTracks != null) {
                    mLastItemCountFromCache = mTracks.size();
                }
            } else {
                if (mTracks == null || mLastItemCountNetwork != mTracks.size()) {
                    page++;
                    mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypePlaylist, getParams(mPlaylistId));
                }
                mLastItemCountNetwork = mTracks.size();
            }

            // On TV the first response gives the list its on-screen focus, once.
            if (!mFocusRequested && CoreNationApp.isAndroidTV()) {
                mFocusRequested = true;
                ((PlaylistTabletRecyclerAdapter) mRecyclerAdapter).setOnScreen(true, true);
            }

            // The last argument is true when the playlist is unknown or not owned by the user.
            mRecyclerAdapter.setTracks(mTracks, mPlaylistId, mPlaylistCollection == null || !mPlaylistCollection.isOwned());
            mRecyclerAdapter.setTracksState(mTrackState);
            // State 8 puts a check icon on the download button when one exists, or else tells the
            // adapter the playlist is fully downloaded. Any other state clears that flag.
            if (mState == 8) {
                if (mRecyclerAdapter != null) {
                    if (getDownloadButton() != null) {
                        getDownloadButton().setBackgroundResource(R.drawable.ic_check_small);
                    } else {
                        mRecyclerAdapter.setFullyDownload(true);
                    }
                }
            } else {
                mRecyclerAdapter.setFullyDownload(false);
            }
            // Controls appear only when the adapter reports more than one item. The download
            // button and mTitle, later used by the delete dialog, are set only for owned
            // playlists.
            if (mRecyclerAdapter != null && mRecyclerAdapter.getItemCount() > 1) {
                if (getShuffleButton() != null) {
                    getShuffleButton().setVisibility(View.VISIBLE);
                }

                if (getPlayButton() != null) {
                    getPlayButton().setVisibility(View.VISIBLE);
                }

                if (mPlaylistCollection != null && mPlaylistCollection.isOwned() && getDownloadButton() != null) {
                    getDownloadButton().setVisibility(View.VISIBLE);
                    mTitle = mPlaylistCollection.getName();
                }
                mRecyclerView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            handleDownloadButton();
        }
    }

    /**
     * Lazily finds the play button and caches it once found. On phones it comes from the adapter;
     * on big layouts it comes from this fragment's view, with this fragment as its click listener.
     * It stays null and is retried on later calls while neither source has it.
     */
    private View getPlayButton() {
        if (mPlayButton == null) {
            if (!sIsBig && mRecyclerAdapter.getPlayButton() != null) {
                mPlayButton = mRecyclerAdapter.getPlayButton();
            } else if (sIsBig && getView() != null) {
                mPlayButton = (TextView) getView().findViewById(R.id.total_play);
                if (mPlayButton != null) {
                    mPlayButton.setOnClickListener(this);
                }

            }
        }
        return mPlayButton;
    }

    /**
     * Same lazy lookup as getPlayButton, for the shuffle control.
     */
    private View getShuffleButton() {
        if (mShuffleButton == null) {
            if (!sIsBig && mRecyclerAdapter.getShuffleButton() != null) {
                mShuffleButton = mRecyclerAdapter.getShuffleButton();
            } else if (sIsBig && getView() != null) {
                mShuffleButton = getView().findViewById(R.id.total_shuffle);
                if (mShuffleButton != null) {
                    mShuffleButton.setOnClickListener(this);
                }
            }
        }
        return mShuffleButton;
    }

    /**
     * Same lazy lookup as getPlayButton, for the download control.
     */
    private DownloadButton getDownloadButton() {
        if (mDownloadButton == null) {
            if (!sIsBig && mRecyclerAdapter.getDownloadButton() != null) {
                mDownloadButton = mRecyclerAdapter.getDownloadButton();
            } else if (sIsBig && getView() != null) {
                mDownloadButton = (DownloadButton) getView().findViewById(R.id.total_download);
                if (mDownloadButton != null) {
                    mDownloadButton.setOnClickListener(this);
                }

            }
        }
        return mDownloadButton;
    }

    /**
     * Errors change no screen state here; the spinner stays as it was.
     */
    @Override
    public void onFail(DataAccessLayer.WS_TYPE pWsType, VolleyError pError) {

    }

    /**
     * Clears the pending flag so loadData can send again.
     */
    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE pWsType, Map<String, String> pParams, boolean pIsFromCache) {
        mIsLoading = false;
    }

    /**
     * Method to get map for params on network request
     */
    private Map<String, String> getParams(long pPlaylistId) {
        Map<String, String> paramsMap = new HashMap<>(6);
        paramsMap.put("parent_id", String.valueOf(pPlaylistId));
        paramsMap.put("type", "track");
        paramsMap.put("cover", "mobile");
        paramsMap.put("backdrop", "mobile");
        paramsMap.put("number", String.valueOf(PER_PAGE));
        paramsMap.put("offset", String.valueOf(((page - 1) * PER_PAGE)));

        return paramsMap;
    }

    @Override
    public void onPlayClicked() {
        if (CoreNationApp.isAndroidTV()) {
            if (getActivity() != null && getActivity() instanceof TVContentActivity) {
                TVContentActivity activity = (TVContentActivity) getActivity();
                if (activity.isCurrentlyPlaying(mPlaylistCollection.getId())) {
                    //just pause it
                    activity.playPause();
                    if (activity.isCurrentlyPlaying(mPlaylistCollection.getId()) && activity.isPlaying()) {
                        if (mPlayButton != null) {
                            mPlayButton.setText(R.string.pause_play);
                        }
                    } else if (mPlayButton != null) {
                        mPlayButton.setText(R.string.resume_play);
                    }
                } else {
                    activity.setPlaylist(mPlaylistCollection, mTracks, 0);
                    if (mPlayButton != null) {
                        mPlayButton.setText(R.string.pause_play);
                    }

                    if (mTracks != null && mTracks.size() > 0) {
                        Track track = mTracks.get(0);
                        mJustChange = true;
                        PlaylistTrackPlayingRunnable runnable = new PlaylistTrackPlayingRunnable(this, track);
                        runnable.run();

                        Handler handler = new Handler();
                        handler.postDelayed(runnable, 100);
                    }
                }
            }
        } else {
            if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
                TextView tPlayButton = (TextView) getPlayButton();
                if (tPlayButton != null) {
                    SlidingPanelActivity tActivity = (SlidingPanelActivity) getActivity();
                    if(tActivity.isCurrentlyPlaying(mPlaylistCollection.getId())) { //just pause it
                        tActivity.playPause();
                        if (tPlayButton != null) {
                            if (tActivity.isCurrentlyPlaying(mPlaylistId) && tActivity.isPlaying()) {
                                tPlayButton.setText(R.string.pause_play);
                            } else {
                                tPlayButton.setText(R.string.resume_play);
                            }
                        }
                    } else {
                        tActivity.setPlaylist(mPlaylistCollection, mTracks, 0, false);
                        tPlayButton.setText(R.string.pause_play);
                    }
                }
            }
        }
    }

    @Override
    public void onPlayShuffleClicked() {
        if (CoreNationApp.isAndroidTV()) {
            if (getActivity() != null && getActivity() instanceof TVContentActivity) {
                ((TVContentActivity) getActivity()).setPlaylist(mPlaylistCollection, mTracks, -1);
                if (mPlayButton != null) {
                    mPlayButton.setText(R.string.pause_play);
                }
            }
        } else {
            if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
                ((SlidingPanelActivity) getActivity()).setPlaylist(mPlaylistCollection, mTracks, -1, false);
                TextView tPlayButton = (TextView) getPlayButton();
                if (tPlayButton != null) {
                    tPlayButton.setText(R.string.pause_play);
                }
            }
        }
    }

    @Override
    public void onDownloadClicked() {
        mState = DNDatabaseHelper.sharedInstance(getActivity()).getPlaylistState(mPlaylistId);
        if (mState == -1) {
            DownloadHelper.sharedInstance().downloadPlaylist(mPlaylistCollection);
            mState = 1;
            onStatusChanged(mPlaylistId, mState);
        } else {
            DownloadDeleteDialog deleteDialog = new DownloadDeleteDialog(getActivity());
            deleteDialog.show(mPlaylistId, getActivity(), mState, mTitle, DownloadContentObject.DownloadParentType.Playlist, this);
        }
    }

    @Override
    public void onItemClick(int tClickedPosition) {
        if (CoreNationApp.isAndroidTV()) {
            if (getActivity() != null && getActivity() instanceof TVContentActivity) {
                ((TVContentActivity) getActivity()).setPlaylist(mPlaylistCollection, mTracks, tClickedPosition);
                if (mPlayButton != null) {
                    mPlayButton.setText(R.string.pause_play);
                }
                if (mTracks != null && mTracks.size() > 0 && mTracks.size() > tClickedPosition) {
                    Track track = mTracks.get(tClickedPosition);
                    mJustChange = true;
                    PlaylistTrackPlayingRunnable runnable = new PlaylistTrackPlayingRunnable(this, track);
                    runnable.run();

                    Handler handler = new Handler();
                    handler.postDelayed(runnable, 100);
                }
            }
        } else {
            if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
                SlidingPanelActivity tActivity = (SlidingPanelActivity) getActivity();
                TextView tPlayButton = mRecyclerAdapter.getPlayButton();
                tActivity.setPlaylist(mPlaylistCollection, mTracks, tClickedPosition, false);
                if (tPlayButton != null) {
                    tPlayButton.setText(R.string.pause_play);
                }
            }
        }
    }

    @Override
    public void onBottomReached() {

    }

    @Override
    public void onPercentageChanged(long pId, int pPercent) {
        if (mRecyclerAdapter != null && getDownloadButton() != null &&
                mPlaylistId == pId) {
            getDownloadButton().setPercentChanged(pPercent);
            DownloadableContentFragment.GetDownloadedTrack poller = new DownloadableContentFragment.GetDownloadedTrack(this, DownloadContentObject.DownloadParentType.Playlist);
            poller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPlaylistId);
        }
    }

    @Override
    public void onStatusChanged(long pId, int pState) {
        if (mRecyclerAdapter != null && getDownloadButton() != null &&
                mPlaylistId == pId) {
            getDownloadButton().onStatusChanged(getActivity(), pId, pState, mPlaylistCollection);
            DownloadableContentFragment.GetDownloadedTrack poller = new DownloadableContentFragment.GetDownloadedTrack(this, DownloadContentObject.DownloadParentType.Playlist);
            poller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mPlaylistId);
        }
    }

    /**
     * Method to update the recycler with the new downloaded track information. Without the whole data refresh
     */
    @Override
    protected void updateDownloadedTracks(HashMap<Long, DownloadHelper.DownloadState> pTrackState) {

        if (mRecyclerAdapter != null) {
            mTrackState = pTrackState;
            mRecyclerAdapter.setTracksState(mTrackState);
            mRecyclerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void modifyPaddingBottom(int pPaddingBottom) {
        if (!sIsBig) {
            super.modifyPaddingBottom(pPaddingBottom);
        } else {
            if (getActivity() != null && getView() != null) {
                View tParent = getView().findViewById(R.id.lfc_tracks_recycler_view);

                if (tParent != null) {
                    tParent.setPadding(tParent.getPaddingLeft(), tParent.getPaddingTop(), tParent.getPaddingRight(), pPaddingBottom);
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.total_play) {
            onPlayClicked();
        } else if (view.getId() == R.id.total_shuffle) {
            onPlayShuffleClicked();
        } else if (view.getId() == R.id.total_download) {
            onDownloadClicked();
        }

        super.onClick(view);
    }

    @Override
    public void onContainerIdChanged(long pId) {
        super.onContainerIdChanged(pId);

        setAudioContentIdPlaying(mAudioContentIdPlaying, isPlaying());
    }

    /**
     * TV only. Compares the playing flag, whether any track plays (id > -1) and the track id with
     * stored values, pushes each change to the adapter, and refreshes once at the end. Example:
     * from (-1, paused) to (55, playing) with mJustChange false, all three change and one
     * notifyDataSetChanged follows. With mJustChange true the id is skipped, but the flag clears,
     * so the next call adopts it.
     */
    public void setAudioContentIdPlaying(long pTrackId, boolean pIsPlaying) {

        if (CoreNationApp.isAndroidTV() && mRecyclerAdapter != null) {
            boolean tNotifyDataChanged = false;
            PlaylistTabletRecyclerAdapter tRecyclerAdapter = (PlaylistTabletRecyclerAdapter) mRecyclerAdapter;

            if (mMusicPlaying != pIsPlaying) {
                mMusicPlaying = pIsPlaying;

                if (tRecyclerAdapter != null) {
                    tRecyclerAdapter.setMusicIsPlaying(mMusicPlaying);
                }

                tNotifyDataChanged = true;
            }

            boolean tIsAlbumPlaying = pTrackId > -1;
            if (tIsAlbumPlaying != mPlaylistPlaying) {
                if (tRecyclerAdapter != null) {
                    tRecyclerAdapter.setAlbumIsPlaying(tIsAlbumPlaying);
                }
                mPlaylistPlaying = tIsAlbumPlaying;
                tNotifyDataChanged = true;
            }

            if (!mJustChange && mAudioContentIdPlaying != pTrackId) {
                mAudioContentIdPlaying = pTrackId;
                if (tRecyclerAdapter != null) {
                    tRecyclerAdapter.setAudioContentPlaying(mAudioContentIdPlaying);
                }
                tNotifyDataChanged = true;
            }

            if (pIsPlaying) {
                mJustChange = false;
            }

            if (tNotifyDataChanged && tRecyclerAdapter != null) {
                tRecyclerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Only a TVContentActivity host reports playback; any other host gives false.
     */
    public boolean isPlaying() {
        if (getActivity() != null && getActivity() instanceof TVContentActivity) {
            TVContentActivity tAct = (TVContentActivity) getActivity();

            boolean tIsPlaying = tAct.isPlaying();

            return tIsPlaying;
        }

        return false;
    }

    @Override
    public void onTrackChanged(Track pTrack) {
        super.onTrackChanged(pTrack);

        if (pTrack == null) {
            mAudioContentIdPlaying = -1;
        }

        setAudioContentIdPlaying(pTrack != null ? pTrack.getId() : -1, isPlaying());
    }

    @Override
    public void isPlaying(boolean pIsPlaying) {
        setAudioContentIdPlaying(mAudioContentIdPlaying, pIsPlaying);
    }

    /**
     * Always records the playing container, but only updates the rows when it is this playlist. A
     * different playlist leaves the current marks as they are.
     */
    public void setPlaylistIdPlaying(long pPlaylistPlayingId, long pTrackId) {
        mContainerIdPlaying = pPlaylistPlayingId;

        if (mContainerIdPlaying == mPlaylistId) {
            setAudioContentIdPlaying(pTrackId, isPlaying());
        }
    }
}
