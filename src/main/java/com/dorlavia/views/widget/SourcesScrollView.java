/*
 * Shows a panel of playable or downloadable sources for a movie or a TV episode, with one
 * SourceVideo row per content, split between a friends list and a main list. Callers pass the
 * content and its context into handleSources. It keeps the activity, type, service and callback
 * only weakly, fetches sources through DataAccessLayer when the list is empty, builds the rows and
 * may call showSources. The web-service callbacks store the fetched list, clear mCalledSources and
 * rebuild through the private handleSources with the saved arguments. showSources animates only
 * when mIsTablet is false, while hideSources always animates, and both rely on handleSources
 * having set mSourcesContainer first.
 */
package com.dorlavia.views.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.model.VideoContents;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.download.DownloadService;
import com.dorlavia.views.widget.SourceVideo.OnSourceInterface;
import com.dorlavia.views.widget.SourceVideo.SourceType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener for the down arrow and as the DataAccessLayer listener that
 * receives the sources requests it sends.
 */
public class SourcesScrollView extends ScrollView implements android.view.View.OnClickListener, DataAccessLayerListener {

	/**
	 * Shared by every instance. commonInit sets it true when the isTablet resource is true or the
	 * app runs on Android TV, and then the down arrow, the phone episode header and the
	 * showSources animations are skipped.
	 */
	private static boolean mIsTablet;
	private ProgressBar mProgressBar;
	private View mSourcesContainer;
	private View mSourceDownArrow;
	/**
	 * A Movie for movie sources, or a TVShow when mTVShowEpisode is set; the code casts it to one
	 * or the other by that rule.
	 */
	private Object mObject;
	private TVShowEpisode mTVShowEpisode;
	private WeakReference<SourceType> mSourceTypeWeakReference;
	private DownloadParentType mDownloadParentType;
	/**
	 * Start-over flag last given to showSources. handleSources passes it to each new row, so rows
	 * built before the first showSources call get false.
	 */
	private boolean mStartOver;
	private SourcesScrollViewInterface mScrollViewInterface;
	private WeakReference<Activity> mActivityWeakReference;
	private WeakReference<DownloadService> mDownloadServiceWeakReference;
	/**
	 * Contents last passed in or fetched, reused by the private handleSources when it rebuilds.
	 */
	private ArrayList<? extends MediaContent> mContents;
	private boolean mShouldShowSource;
	private WeakReference<OnSourceInterface> mOnSourceInterfaceWeakReference;
	private DataAccessLayer mDataAccessLayer;
	/**
	 * True from the moment a sources request is sent until a result or failure arrives. It blocks
	 * a second movie request and the automatic rebuild.
	 */
	private boolean mCalledSources;
	/**
	 * Copied into each SourceVideo row built afterwards; rows already built keep their value until
	 * they are rebuilt.
	 */
	private boolean mShouldLaunchPlayer = true;

	/**
	 * The four-argument ScrollView constructor exists only from API 21, hence the annotation.
	 */
	@TargetApi(21)
	public SourcesScrollView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		commonInit();
	}

	public SourcesScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		commonInit();
	}

	public SourcesScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		commonInit();
	}

	public SourcesScrollView(Context context) {
		super(context);
		commonInit();
	}

	public void setScrollViewInterface(SourcesScrollViewInterface pScrollViewInterface) {
		mScrollViewInterface = pScrollViewInterface;
	}
	
	public void setLaunchPlayer(boolean pShouldLaunchPlayer) {
		mShouldLaunchPlayer = pShouldLaunchPlayer;
	}


	/**
	 * Inflates the panel layout into this view and starts it GONE, so it appears only once
	 * showSources sets it VISIBLE.
	 */
	private void commonInit() {
		inflate(getContext(), R.layout.y_view_sources_scrollview, this);
		mIsTablet = getResources().getBoolean(R.bool.isTablet);
		if (!mIsTablet) {
			mIsTablet = CoreNationApp.isAndroidTV();
		}
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(View.GONE);
		this.setClipToPadding(false);

		if (!CoreNationApp.isAndroidTV()) {
			setBackgroundResource(R.drawable.y_theme_bg_8);
		}
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	/**
	 * Sends a movie request only when none is pending and the movie has no contents yet, keyed by
	 * movie_id. The result arrives in onSuccessOnMainThread or onFail.
	 */
	private void callSourcesMovie(Movie pMovie) {
		if (pMovie != null && !mCalledSources) {
			if (pMovie.getMediaContents() == null || pMovie.getMediaContents().size() == 0) {

				if (mDataAccessLayer == null) {
					mDataAccessLayer = new DataAccessLayer(this.getContext(), this);
				}

				Map<String, String> lMap = new HashMap<String, String>(1);
				lMap.put("movie_id", String.valueOf(pMovie.getMovieId()));
				mDataAccessLayer.callGetWs(WS_TYPE.WsTypeMovieSources, lMap);
				mCalledSources = true;
			}
		}
	}

	/**
	 * Unlike the movie path, this does not check mCalledSources or existing contents, so every
	 * call sends a request carrying both the episode id and the show id.
	 */
	private void callSourcesEpisode(TVShowEpisode pEpisode) {

		if (mDataAccessLayer == null) {
			mDataAccessLayer = new DataAccessLayer(this.getContext(), this);
		}
		HashMap<String, String> lMap = new HashMap<>();
		lMap.put("episode_id", String.valueOf(pEpisode.getEpisodeId()));
		lMap.put("tvshow_id", String.valueOf(pEpisode.getShowId()));
		mDataAccessLayer.callGetWs(WS_TYPE.WsTypeShowsSources, lMap);
		mCalledSources = true;
	}

	// Rebuilds the sources list with the last arguments once no request is pending.
	private void handleSources() {
		if (!mCalledSources) {
			handleSources(mActivityWeakReference.get(), mSourceTypeWeakReference.get(), mDownloadServiceWeakReference.get(), mContents, mObject, mTVShowEpisode, mShouldShowSource, mOnSourceInterfaceWeakReference.get(),
					mDownloadParentType);
		}
	}

    /**
     * Saves all arguments for later rebuilds, starts a fetch when pContents is null or empty, and
     * fills the two lists with fresh SourceVideo rows. Friend contents (per
     * ContentUtils.isFriendContent) go to the friends list, others go to the right list, and null
     * entries are skipped. Every path returns false: when pShouldShowSource is true the panel is
     * shown here and the flag reset, and early exits on a missing activity or layout also give
     * false.
     */
    public boolean handleSources(Activity pActivity, SourceType pType,
            DownloadService pDownloadService,
            ArrayList<? extends MediaContent> pContents, Object pObject,
            TVShowEpisode pTVShowEpisode, boolean pShouldShowSource,
            OnSourceInterface pSourceInterface, DownloadParentType pDownloadParentType) {
        mActivityWeakReference = new WeakReference<Activity>(pActivity);
        mSourceTypeWeakReference = new WeakReference<SourceType>(pType);
        mDownloadServiceWeakReference = new WeakReference<DownloadService>(
                pDownloadService);
        mContents = pContents;
        mObject = pObject;
        mTVShowEpisode = pTVShowEpisode;
        mShouldShowSource = pShouldShowSource;
        mOnSourceInterfaceWeakReference = new WeakReference<OnSourceInterface>(
                pSourceInterface);
        mDownloadParentType = pDownloadParentType;
        if (pActivity != null && mActivityWeakReference != null && mActivityWeakReference.get() != null && this != null) {
            // With nothing to show yet, the spinner stays up until a fetch result rebuilds the
            // list. mObject must then be a Movie when no episode is given.
            if (pContents == null || pContents.size() == 0) {
                mProgressBar.setVisibility(View.VISIBLE);
                if (mTVShowEpisode == null) {
                    callSourcesMovie((Movie) mObject);
                } else {
                    callSourcesEpisode(mTVShowEpisode);
                }
            } else {
                mProgressBar.setVisibility(View.GONE);
            }
             
            mSourcesContainer = findViewById(R.id.sources_scrollview_content);

            // Phones get a top padding of header_size_medium and an episode header showing the
            // season and episode numbers.
            if (pTVShowEpisode != null && !mIsTablet) {
                setPadding(0,
                        (int) getResources().getDimension(
                                R.dimen.header_size_medium),
                        0, 0);
                LinearLayout lEpisodeHeaderLayout = (LinearLayout) findViewById(R.id.sources_episode_container);
                if (lEpisodeHeaderLayout == null) {
                    pShouldShowSource = false;
                    return pShouldShowSource;
                }
                ((TextView) lEpisodeHeaderLayout.findViewById(R.id.rowSeasonNumber))
                        .setText(pTVShowEpisode.getSeasonNumber() + "");
                ((TextView) lEpisodeHeaderLayout.findViewById(R.id.rowEpisodeNumber))
                        .setText(pTVShowEpisode.getEpisodeNumber() + "");

                lEpisodeHeaderLayout.setVisibility(View.VISIBLE);
            }

            LinearLayout friendsLayout = (LinearLayout) findViewById(R.id.sources_friends_list);

            LinearLayout rightLayout = (LinearLayout) findViewById(R.id.sources_right_list);

            if (rightLayout == null || friendsLayout == null) {
                pShouldShowSource = false;
                return pShouldShowSource;
            }
            // Clearing first makes repeated calls, such as the rebuild after a fetch, replace rows
            // instead of appending to them.
            rightLayout.removeAllViews();
            friendsLayout.removeAllViews();

            SourceVideo lVideo;
            if (pContents != null) {
                for (int i = 0; i < pContents.size(); i++) {
                    if (pContents.get(i) != null) {
                        lVideo = new SourceVideo(pActivity, pType);
                        lVideo.setLaunchPlayer(mShouldLaunchPlayer);
                        // Each element is cast to VideoContent, so the list must hold only
                        // VideoContent.
                        lVideo.setContent((VideoContent) pContents.get(i), pObject,
                                pTVShowEpisode, pDownloadService, pSourceInterface);
                        lVideo.refreshType(pType, mStartOver);

                        if (ContentUtils
                                .isFriendContent(pContents.get(i))) {
                            friendsLayout.addView(lVideo);
                        } else {
                            rightLayout.addView(lVideo);
                        }
                    }
                }
            }

            // Focus is requested only while the panel is visible. On a first build the view is
            // still GONE from commonInit, so no row takes focus then.
            boolean lIsVisible = this.getVisibility() == View.VISIBLE;
            boolean lIsFocused = false;

            if (rightLayout.getChildCount() > 0) {

                findViewById(R.id.sources_scrollview_sources_container).setVisibility(
                        View.VISIBLE);
                if (CoreNationApp.isAndroidTV()) {
                    findViewById(R.id.sources_type).setVisibility(View.GONE);
                }

                // Walks from the last row back and stops focusing after the first SourceVideo
                // found, so the bottom row of the main list gets the focus request.
                for (int i = rightLayout.getChildCount() - 1; i >= 0; i--) {
                    View lView = rightLayout.getChildAt(i);
                    if (lView != null && !lIsFocused && lIsVisible && lView instanceof SourceVideo) {
                        lView.requestFocus();
                        lIsFocused = true;
                    }
                }
            } else {
                findViewById(R.id.sources_scrollview_sources_container).setVisibility(
                        View.GONE);
            }

            View lSources = findViewById(R.id.sources_scrollview_friends_container);
            if (friendsLayout.getChildCount() > 0) {
                findViewById(R.id.sources_scrollview_friends_container).setVisibility(
                        View.VISIBLE);

                if (CoreNationApp.isAndroidTV()) {
                    findViewById(R.id.sources_friends_type).setVisibility(View.GONE);
                }

                // Friends rows get focus only when no main row did. Since lIsFocused is not set in
                // this loop, each row is asked in turn, and the last request goes to the first
                // row.
                if (!lIsFocused) {
                    for (int i = friendsLayout.getChildCount() - 1; i >= 0; i--) {
                        View lView = friendsLayout.getChildAt(i);
                        if (lView != null && lIsVisible && lView instanceof SourceVideo) {
                            lView.requestFocus();
                        }
                    }
                }
            } else {
                lSources.setVisibility(View.GONE);
            }

            mSourceDownArrow = findViewById(R.id.sources_down_arrow);
            // The arrow is hidden on tablets and TV but is still wired to onClick.
            if (mIsTablet) {
                mSourceDownArrow.setVisibility(GONE);
            }
            mSourceDownArrow.setOnClickListener(this);

            if (pShouldShowSource) {
                showSources(pType, pDownloadParentType, mStartOver);
                pShouldShowSource = false;
            }
        } else {
            pShouldShowSource = false;
        }

        return pShouldShowSource;

    }

	/**
	 * Records the type, parent type and start-over flag, relabels the heading, and refreshes every
	 * existing row with them. It then sets the title through the interface and makes the view
	 * visible. It returns the slide-in animation on phones, or null when mIsTablet is true, in
	 * which case nothing is animated.
	 */
	public Animation showSources(SourceType pType, DownloadParentType pDownloadParentType, boolean pStartOver) {
		mSourceTypeWeakReference = new WeakReference<SourceType>(pType);
		mDownloadParentType = pDownloadParentType;

		mStartOver = pStartOver;

		LinearLayout lRightLayout = (LinearLayout) findViewById(R.id.sources_right_list);
		LinearLayout lLeftLayout = (LinearLayout) findViewById(R.id.sources_friends_list);

		if (CoreNationApp.isAndroidTV() && lRightLayout != null && lLeftLayout != null) {
			lRightLayout.setPadding(lRightLayout.getPaddingLeft(), lRightLayout.getPaddingTop(), lRightLayout.getPaddingRight(), 0);
			lLeftLayout.setPadding(lRightLayout.getPaddingLeft(), 0, lRightLayout.getPaddingRight(), 0);
		}

		TextView lTextView = (TextView) findViewById(R.id.sources_type);
		// Play with Movie gives play_movies, and Play with any other parent type gives
		// play_episodes. Any other source type picks the download strings the same way.
		if (pType == SourceType.Play) {
			if (pDownloadParentType == DownloadParentType.Movie) {
				lTextView.setText(R.string.play_movies);
			} else {
				lTextView.setText(R.string.play_episodes);
			}
		} else {
			if (pDownloadParentType == DownloadParentType.Movie) {
				lTextView.setText(R.string.download_movies);
			} else {
				lTextView.setText(R.string.download_episodes);
			}
		}

		for (int i = 0; i < lRightLayout.getChildCount(); i++) {
			View lView = lRightLayout.getChildAt(i);
			if (lView != null && lView instanceof SourceVideo) {
				((SourceVideo) lView).refreshType(pType, mStartOver);
			}
		}

		for (int i = 0; i < lLeftLayout.getChildCount(); i++) {
			View lView = lLeftLayout.getChildAt(i);
			if (lView != null && lView instanceof SourceVideo) {
				((SourceVideo) lView).refreshType(pType, mStartOver);
			}
		}

		Animation lAnimIn = null;
		Animation lAnimFade = null;
		
		if (!mIsTablet) {
			lAnimIn = AnimationUtils.loadAnimation(getContext(), R.anim.y_translate_from_right_anim);
			
			// The fade is matched to the slide duration and kept after it ends, so the backdrop
			// stays in its final state.
			lAnimFade = AnimationUtils.loadAnimation(getContext(), R.anim.y_alpha_anim_from_empty_to_transparent);
			lAnimFade.setFillAfter(true);
			lAnimFade.setDuration(lAnimIn.getDuration());

			mSourcesContainer.startAnimation(lAnimIn);
			this.startAnimation(lAnimFade);
		}

		// The title is built only when a host interface and object exist. For example, a TVShow
		// named "Show" with season 3, episode 12 gives "Show S03E12"; numbers of 10 or more are
		// not padded, so season 10 gives "S10".
		if (mScrollViewInterface != null && mObject != null) {
			if (mTVShowEpisode != null) {
				String lTitle = ((TVShow) mObject).getName() + " S";
				if (mTVShowEpisode.getSeasonNumber() < 10) {
					lTitle += "0";
				}
				lTitle += mTVShowEpisode.getSeasonNumber();
				lTitle += "E";
				if (mTVShowEpisode.getEpisodeNumber() < 10) {
					lTitle += "0";
				}
				lTitle += mTVShowEpisode.getEpisodeNumber();
				mScrollViewInterface.setSourcesTitle(lTitle);

			} else if (mObject != null) {
				Movie lMovie = ((Movie) mObject);
				mScrollViewInterface.setSourcesTitle(lMovie.getName());
			}
		}

		this.setVisibility(View.VISIBLE);

		return lAnimIn;
	}

	/**
	 * Starts the slide-out on the container and a fade on this view on every device, and returns
	 * the slide-out so the caller can react when it ends. Visibility is left unchanged here.
	 * Requires mSourcesContainer to have been set by handleSources and not cleared by destroy.
	 */
	public Animation hideSources() {

		Animation lAnimOut = AnimationUtils.loadAnimation(getContext(), R.anim.y_translate_to_right_anim);
		Animation lAnimFade = AnimationUtils.loadAnimation(getContext(), R.anim.y_alpha_anim_from_transparent_to_transparent);
		
		Animation lAnimFade1 = AnimationUtils.loadAnimation(getContext(), R.anim.y_alpha_anim_from_empty_to_transparent);

		lAnimFade1.setFillAfter(true);
		lAnimFade1.setDuration(lAnimOut.getDuration());
		
		lAnimFade.setFillAfter(true);
		lAnimFade.setDuration(lAnimOut.getDuration());

		mSourcesContainer.startAnimation(lAnimOut);
		this.startAnimation(lAnimFade);

		return lAnimOut;

	}

	/**
	 * The container's animations are started on it separately, so they are cleared here as well.
	 */
	@Override
	public void clearAnimation() {
		super.clearAnimation();

		if (mSourcesContainer != null) {
			mSourcesContainer.clearAnimation();
		}
	}

	/**
	 * Detaches the click listener and drops the view references. handleSources must run again
	 * before show or hide can use mSourcesContainer.
	 */
	public void destroy() {
		if (mSourcesContainer != null) {
			mSourcesContainer.clearAnimation();
			mSourcesContainer = null;
		}

		if (mSourceDownArrow != null) {
			mSourceDownArrow.setOnClickListener(null);
			mSourceDownArrow = null;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.sources_down_arrow) {
			if (mScrollViewInterface != null) {
				mScrollViewInterface.onHideSources();
			}
		}
	}

	/**
	 * Hands the parsed object back unchanged.
	 */
	@Override
	public Object onSuccessOnBg(WS_TYPE pWsType, Object pDataObject, Map<String, String> pExtraParams, boolean pFromCache) {
		return pDataObject;
	}

	/**
	 * Only fresh, non-null results are used, and only while mObject is set. Fetched contents are
	 * stored both here and on the Movie or episode, so a later callSourcesMovie sees them and
	 * skips the request. The flag is cleared before the rebuild only when contents are non-empty;
	 * an empty result leaves it set during handleSources(), so no rebuild runs, and the final
	 * assignment clears it.
	 */
	@Override
	public void onSuccessOnMainThread(WS_TYPE pWsType, Object pDataType, Object pTag, boolean pFromCache) {
		if (mObject != null && pDataType != null && !pFromCache) {
			if (pWsType == WS_TYPE.WsTypeMovieSources) {
				VideoContents contents = (VideoContents) pDataType;
				if (contents.getContents() != null) {
					mContents = contents.getContents();
					((Movie) mObject).setMediaContents(contents.getContents());
				}

				if (mContents != null && mContents.size() > 0) {
					mCalledSources = false;
				}
				handleSources();
			} else if (pWsType == WS_TYPE.WsTypeShowsSources) {
				VideoContents contents = (VideoContents) pDataType;
				if (contents.getContents() != null) {
					mContents = contents.getContents();
					mTVShowEpisode.setMediaContents(contents.getContents());
				}

				if (mContents != null && mContents.size() > 0) {
					mCalledSources = false;
				}
				handleSources();
			}
		}
		mCalledSources = false;

	}

	@Override
	public void onFail(WS_TYPE pWsType, VolleyError pVolleyError) {
		mCalledSources = false;
		if (mProgressBar != null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onThreadFinished(WS_TYPE wsType, Map<String, String> map, boolean pFromCache) {

	}

	/**
	 * Implemented by the host screen. setSourcesTitle receives the built title, and onHideSources
	 * is called when the down arrow is tapped.
	 */
	public interface SourcesScrollViewInterface {
		public void setSourcesTitle(String pTitle);

		public void onShowSources();

		public void onHideSources();

	}

}
