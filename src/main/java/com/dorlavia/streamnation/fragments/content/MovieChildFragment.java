/*
 * Shows a movie's detail page: overview text, a comma-joined cast list, trailers, like and watched
 * toggles, and a play button. The movie comes from saved state, then from the arguments, or only
 * its id is known. onViewCreated always requests the movie web service by id, and fillMovie
 * redraws the page from the local copy and again when onSuccessOnMainThread delivers the fetched
 * movie. The background step of that response looks up the matching download record, so the play
 * button can open a finished download in the player instead of the source picker. Like and watched
 * clicks change the model, send the change through DataActionsLayer and update the control at
 * once.
 */
package com.dorlavia.streamnation.fragments.content;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.DataActionsLayer;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.SlidingPanelActivity;
import com.dorlavia.streamnation.adapters.TrailerListAdapter;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.dorlavia.utils.chromecast.ChromeCastVideoProvider;
import com.dorlavia.views.LikeButton;
import com.dorlavia.views.widget.ExpandableHeightListView;
import com.dorlavia.views.widget.SourceVideo.SourceType;

import java.util.HashMap;
import java.util.Map;

public class MovieChildFragment extends TabLikeChildFragment implements View.OnClickListener, DataAccessLayerListener {

    //view
    private TextView mWatchedButton, mEmptyTrailer;
    private ExpandableHeightListView mTrailerListView;

    /**
     * Id used for the web service call; read from the movie when one is held, otherwise from the
     * arg_content_id argument.
     */
    private long mMovieId;

    /**
     * Also registered as the list's item click listener, so trailer row clicks are handled inside
     * the adapter.
     */
    private TrailerListAdapter mTrailerListAdapter;

    /**
     * Builds the fragment around a full movie object; position and listener are set on the
     * instance itself, not in the arguments Bundle.
     */
    public static MovieChildFragment newInstance(Movie movie, ContentChildFragment.ContentChildListener contentChildListener, int position) {

        MovieChildFragment movieChildFragment = new MovieChildFragment();

        final Bundle args = new Bundle();
        args.putSerializable("arg_content_object", movie);

        movieChildFragment.mPosition = position;
        movieChildFragment.mChildListener = contentChildListener;

        movieChildFragment.setArguments(args);

        return movieChildFragment;
    }

    /**
     * Variant that only knows the id, stored under arg_content_id and read back with getLong; the
     * page stays unfilled until the web service returns the movie.
     */
    public static MovieChildFragment newInstance(long movieId, ContentChildFragment.ContentChildListener contentChildListener, int position, boolean shouldAddPadding) {

        MovieChildFragment movieChildFragment = new MovieChildFragment();

        final Bundle args = new Bundle();
        args.putSerializable("arg_content_id", movieId);

        movieChildFragment.mShouldAddPadding = shouldAddPadding;

        movieChildFragment.mPosition = position;
        movieChildFragment.mChildListener = contentChildListener;

        movieChildFragment.setArguments(args);

        return movieChildFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current movie, which may be the fuller copy from the web service, so a
        // recreated fragment prefers it over the argument.
        outState.putSerializable("mMovie", mMovie);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.movie_child_fragment, container, false);

        mWatchedButton = (TextView) v.findViewById(R.id.seen_button);

        mSecondContainer = v.findViewById(R.id.trailer_container);
        mFirstContainer = v.findViewById(R.id.overview_container);

        mEmptyTrailer = (TextView) v.findViewById(R.id.empty_trailer_text);

        mTrailerListView = (ExpandableHeightListView) mSecondContainer.findViewById(R.id.trailer_list_view);
        mTrailerListView.setExpanded(true);

        mTrailerListAdapter = new TrailerListAdapter(getActivity());
        mTrailerListView.setAdapter(mTrailerListAdapter);
        mTrailerListView.setOnItemClickListener(mTrailerListAdapter);

        mShouldBlackOnScroll = true;

        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Saved state is checked first so the latest fetched copy wins over the original argument
        // after recreation.
        if (savedInstanceState != null && savedInstanceState.getSerializable("mMovie") != null)
            mMovie = (Movie) savedInstanceState.getSerializable("mMovie");
        else
            mMovie = (Movie) getArguments().get("arg_content_object");

        // With only an id, the background image waits until onSuccessOnMainThread has a movie with
        // covers.
        if (mMovie == null)
            mMovieId = getArguments().getLong("arg_content_id");
        else {
            mMovieId = mMovie.getMovieId();
            mFullBackground.setImageUrl(ContentUtils.getThumb(mMovie.getCovers(), ContentUtils.getProfileFull()).getUri(), CoreNationApp.getInstance().getImageLoader());
        }

        // The request is sent every time the view is created, even when a full movie is already
        // held, so the page is refreshed from the server.
        mDataAccessLayer = new DataAccessLayer(getActivity(), this);
        Map<String, String> params = new HashMap<String, String>(1);
        params.put("movie_id", String.valueOf(mMovieId));
        mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeMovie, params);

        // Stays hidden until fillMovie sees a complete object, or until onFail shows whatever
        // movie is known.
        mScrollView.setVisibility(View.INVISIBLE);

        fillMovie();
    }

    /**
     * Can run twice, first with the argument copy and again with the service result; each run sets
     * every view's text and visibility rather than appending, so a second run leaves nothing
     * stale. Returns early with no movie or when detached.
     */
    protected void fillMovie() {
        if (mMovie == null || getActivity() == null)
            return;

        handleSources(mMovie.getMediaContents(), mMovie);
        handleDownloadButton();

        mMovieId = mMovie.getMovieId();

        setTitle(mMovie.getName());

        setSubtitle(mMovie);

        mLikeView = (LikeButton) mScrollView.findViewById(com.dorlavia.R.id.like_button);

        mPlayButton.setOnClickListener(this);

        final TextView overview = (TextView) mScrollView.findViewById(R.id.movie_overview);
        final TextView cast = (TextView) mScrollView.findViewById(R.id.movie_cast);

        overview.setText(mMovie.getOverview());

        String castString = "";

        // Joins names with ", " and no trailing separator: three names A, B, C give "A, B, C"; an
        // empty cast gives "" and hides the cast title below.
        for (int i = 0; i < mMovie.getCastPeople().size(); i++) {
            castString += mMovie.getCastPeople().get(i).getName();

            if (i < mMovie.getCastPeople().size() - 1)
                castString += ", ";
        }

        cast.setText(castString);

        if (castString.length() <= 0)
            mScrollView.findViewById(R.id.movie_cast_title).setVisibility(View.GONE);
        else
            mScrollView.findViewById(R.id.movie_cast_title).setVisibility(View.VISIBLE);

        handleLikeStatus(mMovie.isLiked(), mMovie);

        mLikeView.setOnClickListener(this);

        mWatchedButton.setText((mMovie.isWatched()) ? R.string.seen : R.string.not_seen);
        mWatchedButton.setOnClickListener(this);

        // The spinner is dropped only when the movie reports itself complete, so a partial
        // argument copy keeps it; the scroll view stays hidden while a source picker is showing.
        if (mProgressBar != null && mProgressBar.getVisibility() != View.GONE && mMovie != null && mMovie.isCompleteObject()) {
            mProgressBar.setVisibility(View.GONE);
            if (mScrollView.getVisibility() != View.VISIBLE && !mIsShowingSource)
                mScrollView.setVisibility(View.VISIBLE);
        }

        // A null or empty trailer list shows the empty text, and the adapter still receives the
        // list either way.
        if (mMovie.getTrailers() == null || (mMovie.getTrailers().size() == 0)) {
            mEmptyTrailer.setText(getString(R.string.no_trailer));
            mEmptyTrailer.setVisibility(View.VISIBLE);
        } else
            mEmptyTrailer.setVisibility(View.GONE);

        mTrailerListAdapter.setYoutubeIds(mMovie.getTrailers(), mMovie.getName());
    }

    // ===============================
    // DATA ACCESS LAYER LISTENER
    // ===============================

    @Override
    public Object onSuccessOnBg(WS_TYPE type, Object result, Map<String, String> params, boolean isFromCache) {

        // Check which WS was triggered
        if (type == WS_TYPE.WsTypeMovie && result != null && getActivity() != null) {

            // Runs off the main thread, so the database lookup of this movie's download record
            // happens here; the result itself passes through unchanged.
            Movie movie = (Movie) result;
            mDownloadContentObject = DNDatabaseHelper.sharedInstance(getActivity().getApplicationContext()).getCorrespondingDownloadForMovie(movie.getMovieId());

            return result;
        }

        return result;

    }

    @Override
    public void onSuccessOnMainThread(WS_TYPE type, Object result, Object objectFromThread, boolean isFromCache) {

        // Drops responses that arrive after the fragment is detached.
        if (getActivity() == null)
            return;

        // Check which WS was triggered
        if (type == WS_TYPE.WsTypeMovie && result != null) {

            // Stored before the view check so a later onSaveInstanceState still keeps the fetched
            // movie even if the view is gone.
            mMovie = (Movie) result;
            if (getView() == null)
                return;

            mFullBackground.setImageUrl(ContentUtils.getThumb(mMovie.getCovers(), ContentUtils.getProfileFull()).getUri(), CoreNationApp.getInstance().getImageLoader());

            fillMovie();
        }
    }

    @Override
    public void onFail(WS_TYPE type, VolleyError volleyError) {
        // The response can arrive after the fragment was detached or its view destroyed.
        if (getActivity() == null || getView() == null || type != WS_TYPE.WsTypeMovie)
            return;

        // Stop the spinner and show whatever is already known.
        if (mProgressBar != null)
            mProgressBar.setVisibility(View.GONE);
        // With no movie at all there is nothing to show, so the scroll view stays hidden.
        if (mMovie != null && mScrollView.getVisibility() != View.VISIBLE && !mIsShowingSource)
            mScrollView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThreadFinished(WS_TYPE type, Map<String, String> params, boolean isFromCache) {
    }

    // ===============================
    // OnClickListener
    // ===============================

    @Override
    public void onClick(View v) {

        // Toggles the like flag and moves the count by one locally, e.g. 10 likes become 11 on
        // like and return to 10 on unlike; the control updates without waiting for the server.
        if (v.getId() == com.dorlavia.R.id.like_button) {
            if (mMovie.isLiked()) {
                mMovie.setLiked(false);
                mMovie.setLikeCount(mMovie.getLikeCount() - 1);
            } else {
                mMovie.setLiked(true);
                mMovie.setLikeCount(mMovie.getLikeCount() + 1);
            }

            DataActionsLayer.putMovie(likeMovieParams(mMovie.getMovieId(), mMovie.isLiked()), getActivity());

            handleLikeStatus(mMovie.isLiked(), mMovie);

        } else if (v.getId() == R.id.fragment_contentchild_playbutton) {

            // Movie watch source
            if ((mMovie != null && (mDownloadContentObject == null || mDownloadContentObject.getState() != 8) && mMovie.getMediaContents() != null))
                showSourcesIfNeeded(SourceType.Play, DownloadParentType.Movie, false);

                // Movie downloaded, play directly
            else if (mDownloadContentObject != null) {

                // Reached when a download record exists and either there is no movie, no media
                // contents, or the download state equals 8; the local content is fetched by the
                // record's content id.
                Content content = DNDatabaseHelper.sharedInstance(getActivity()).getContent(mDownloadContentObject.getContentId());
                if (content != null) {

                    // Inside the sliding panel, cast subtitles are cleared and the panel's
                    // playback is paused and emptied before the player opens.
                    if (getActivity() != null && getActivity() instanceof SlidingPanelActivity) {
                        ChromeCastVideoProvider.setCurrentSubtitle(null);
                        ChromeCastSingleton.getVideoCastManager(getActivity()).setSubtitle(null);

                        SlidingPanelActivity slidingPanelActivity = (SlidingPanelActivity) getActivity();
                        if (slidingPanelActivity.isPlaying())
                            slidingPanelActivity.playPause();
                        slidingPanelActivity.clearContents();
                    }

                    // Opens the player on the downloaded content, starting from its stored pause
                    // position.
                    Intent intent = ExoPlayerActivity.getPlayerIntent(getActivity(), (MediaContent) content, mMovie, null, true, null, null, null, ((MediaContent) content).getPausedAt());
                    getActivity().startActivity(intent);
                }
            }


        } else if (v.getId() == R.id.seen_button) {
            // Flips watched, sends the new value and updates the button label at once.
            mMovie.setWatched(!mMovie.isWatched());
            DataActionsLayer.putMovie(watchMovieParams(mMovie.getMovieId(), mMovie.isWatched()), getActivity());
            mWatchedButton.setText((mMovie.isWatched()) ? R.string.seen : R.string.not_seen);
        }

        // Runs for every click after the cases above, so the base class also sees ids not handled
        // here.
        super.onClick(v);
    }

    @Override
    public void onPercentageChanged(long movieId, int percentage) {
        // Download progress and state updates are forwarded with the movie's content ids only
        // while attached and once those ids are known.
        if (getActivity() != null && mMovie != null && mMovie.getContentIds() != null)
            onPercentageChanged(movieId, percentage, mMovie.getContentIds());
    }

    @Override
    public void onStatusChanged(long movieId, int state) {
        if (getActivity() != null && mMovie != null && mMovie.getContentIds() != null)
            onStatusChanged(movieId, state, mMovie.getContentIds());
    }
}
