/*
 * Shows a movie's full-screen TV details and switches between the movie details and a sources
 * panel with long fade animations. The factories put either the movie object or its ID, backdrop
 * and banner flag into the arguments, and set position and listener on fields. onCreateView binds
 * the containers and registers this fragment with the sources scroll view; onViewCreated moves
 * focus to the scroll view and posts a focus runnable on the cover after two seconds. Clicking the
 * cover calls playContent, which opens the sources panel instead of playing, and hideSources
 * reverses that panel when it is visible.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.fragments.content.ContentChildFragment.ContentChildListener;
import com.dorlavia.streamnation.fragments.content.MovieBigFragment;
import com.dorlavia.views.widget.SourcesScrollView;
import com.dorlavia.views.widget.SourcesScrollView.SourcesScrollViewInterface;

import java.util.ArrayList;

import unnamed.CoverFocusRunnable;
import unnamed.MovieToSourcesAnimationListener;
import unnamed.SourcesToMovieAnimationListener;

/**
 * This class extends upon the regular MovieBigFragment to adapt the full screen details view for TV platform
 */
public class MovieTVFragment extends MovieBigFragment implements SourcesScrollViewInterface {

    /**
     * Public containers; the focus runnable and animation listeners are constructed with this
     * fragment.
     */
    public View mCoverContainer;
    public View mSourcesContainer;
    public View mMovieContainer;
    private View mScrollViewContainer;
    private Animation mFadeIn, mFadeOut;
    private SourcesScrollView mSourcesScrollView;

    public static MovieTVFragment newInstance(Movie movie, ContentChildListener childListener, int position) {
        MovieTVFragment f = new MovieTVFragment();

        Bundle args = new Bundle();
        // The whole movie is serialized into the arguments under the content object key.
        args.putSerializable("arg_content_object", movie);
        f.mPosition = position;
        f.mChildListener = childListener;
        f.setArguments(args);

        return f;
    }

    public static MovieTVFragment newInstance(long movieId, String backdrop, ContentChildListener childListener, int position, boolean shouldBanner) {
        MovieTVFragment f = new MovieTVFragment();

        Bundle args = new Bundle();
        // The ID-based variant stores only the ID, backdrop and banner flag, with no movie object.
        args.putSerializable("arg_content_id", movieId);
        args.putBoolean("arg_content_showbanner", shouldBanner);
        args.putString("arg_backdrop", backdrop);
        f.mPosition = position;
        f.mChildListener = childListener;
        f.setArguments(args);

        return f;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rows_movie_fragment_tv;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(getLayoutId(), container, false);
        inflateViews(v, savedInstanceState);

        mSourcesContainer = v.findViewById(R.id.movie_tv_sources_container);
        mCoverContainer = v.findViewById(R.id.movie_image_layout);
        mScrollViewContainer = v.findViewById(R.id.movie_scrollView);
        mMovieContainer = v.findViewById(R.id.movie_data_container);

        // The cast has no null check, so this layout must contain the sources scroll view.
        mSourcesScrollView = (SourcesScrollView) v.findViewById(R.id.movie_sources_scrollview);
        mSourcesScrollView.setScrollViewInterface(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Focus starts on the scroll view, not the cover; the cover runnable runs after 2000 ms.
        mCoverContainer.clearFocus();
        mScrollViewContainer.requestFocus();
        mCoverContainer.postDelayed(RequestFocus, 2000);
        mCoverContainer.setOnClickListener(this);

        // Both animations are loaded once and reused; each transition swaps their listeners.
        mFadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_long);
        mFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_long);
    }

    @Override
    public void onDestroy() {
        if (mCoverContainer != null) {
            // Removes the pending focus runnable so that it cannot run after the fragment is
            // destroyed.
            mCoverContainer.removeCallbacks(RequestFocus);
        }

        super.onDestroy();
    }

    /**
     * Initialized during construction, so it already exists when onViewCreated posts it.
     */
    private Runnable RequestFocus = new CoverFocusRunnable(this);

    @Override
    public void onClick(View v) {
        // Cover clicks open sources with playbackMode false; other views fall through to the
        // parent handler.
        if (v.getId() == R.id.movie_image_layout) {
            // Play the video in sources mode
            playContent(false);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void playContent(boolean playbackMode) {
        // Never plays directly: the mode is passed on as playWithoutRegularity while the sources
        // panel is shown.
        displaySources(true, playbackMode);
    }

    @Override
    public void handleSources(ArrayList<? extends MediaContent> mediaContents, Object mainContentObject) {
        if (mSourcesScrollView != null) {
            // Skipped when the view has not been created yet; the remaining optional parameters
            // are passed as null or false.
            mSourcesScrollView.handleSources(getActivity(), null, mDownloadService, mediaContents, mainContentObject, null, false, this, DownloadContentObject.DownloadParentType.Movie);
        }
    }

    private void displaySources(final boolean shouldSources, boolean playWithoutRegularity) {
        // showSources runs on every call, but the fade runs only when the panel is not already
        // visible.
        if (shouldSources) {
            if (mSourcesScrollView != null) {
                mSourcesScrollView.showSources(mLastType, DownloadContentObject.DownloadParentType.Movie, playWithoutRegularity);
            }
            if (mSourcesContainer.getVisibility() != View.VISIBLE) {
                // The fade-in listener is cleared before it starts, because the hide path leaves a
                // listener on it.
                mFadeIn.setAnimationListener(null);
                mSourcesContainer.startAnimation(mFadeIn);
                mSourcesContainer.setVisibility(View.VISIBLE);

                mMovieContainer.startAnimation(mFadeOut);

                // Set right after the fade-out starts, so the movie-to-sources listener is
                // attached to this transition.
                mFadeOut.setAnimationListener(new MovieToSourcesAnimationListener(this));
            }
        } else {
            if (mSourcesContainer.getVisibility() != View.GONE) {
                // The show path leaves a listener on the fade-out; it is cleared here before the
                // sources fade out.
                mFadeOut.setAnimationListener(null);
                mSourcesContainer.startAnimation(mFadeOut);

                // The movie container is made visible before it fades in, so the fade-in is seen.
                mMovieContainer.setVisibility(View.VISIBLE);
                mMovieContainer.startAnimation(mFadeIn);

                mFadeIn.setAnimationListener(new SourcesToMovieAnimationListener(this));
            }
        }
    }

    @Override
    public void onShowSources() {

    }

    @Override
    public void onHideSources() {

    }

    @Override
    public void setSourcesTitle(String title) {

    }

    @Override
    public boolean hideSources() {
        // Returns true only when visible sources were hidden (the event is intercepted)
        if (mSourcesContainer == null || mSourcesContainer.getVisibility() == View.GONE) {
            return false;
        }

        displaySources(false, false);
        return true;
    }
}
