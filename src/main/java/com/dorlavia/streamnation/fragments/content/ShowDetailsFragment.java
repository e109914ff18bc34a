/*
 * Shows one TV show's details: a cover image, an HTML overview and its cast, either as a grid or
 * as a single comma-joined line. newInstance packs the show and two flags into the arguments
 * bundle, and onCreateView reads them back, picks the TV or mobile layout and fills whichever cast
 * view that layout has. The banner flag sets the scroll view's bottom padding and can be changed
 * later through setShowPaddingBottom.
 */
package com.dorlavia.streamnation.fragments.content;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.CastPeople;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.StringGridAdapter;
import com.dorlavia.views.widget.ExpandableHeightGridView;
import com.dorlavia.views.widget.FadeInNetworkImageView;

public class ShowDetailsFragment extends Fragment {

    private FadeInNetworkImageView mImageView;
    private TVShow mTVShow;
    private TextView mDetailsTextView;
    private StringGridAdapter mStringGridAdapter;
    private ExpandableHeightGridView mDetailsCredit;
    private TextView mStarringTextView;
    private ProgressBar mProgressBar;
    private TextView mStarringTitle;
    /**
     * Last banner flag applied; it is stored even when there is no view to pad yet.
     */
    private boolean mShowPaddingBottom;
    public static final String ARG_TVSHOW = "ARG_ARTIST";
    public static final String ARG_FROM_CACHE = "ARG_FROM_CACHE";

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @param tvshow the show to display
     * @param fromCache whether the show data comes from the cache
     * @param showBanner whether bottom padding for the banner is applied
     * @return A new instance of fragment ShowDetailsFragment.
     */
    public static ShowDetailsFragment newInstance(TVShow tvshow, boolean fromCache,
                                                  boolean showBanner) {
        ShowDetailsFragment fragment = new ShowDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TVSHOW, tvshow);
        args.putSerializable(ARG_FROM_CACHE, fromCache);
        // This literal key must match the one read back in onCreateView.
        args.putSerializable("arg_content_showbanner", showBanner);
        fragment.setArguments(args);
        return fragment;
    }

    public ShowDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        // Both layouts must hold the image, details, credit title, progress bar and scroll view
        // ids used below; the credit grid and starring text may be absent, which the null checks
        // further down allow for.
        if (CoreNationApp.isAndroidTV()) {
            view = inflater.inflate(R.layout.fragment_showdetails_tv, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_showdetails_mobile, container, false);
        }
        mImageView = (FadeInNetworkImageView) view.findViewById(R.id.image);
        mDetailsTextView = (TextView) view.findViewById(R.id.details_textview);
        mDetailsCredit = (ExpandableHeightGridView) view.findViewById(R.id.details_credit_gridview);
        mStarringTextView = (TextView) view.findViewById(R.id.details_credit_text);
        mStarringTitle = (TextView) view.findViewById(R.id.details_credit_title);
        mTVShow = (TVShow) getArguments().getSerializable(ARG_TVSHOW);
        mShowPaddingBottom = getArguments().getBoolean("arg_content_showbanner");
        // The thumb width dimension, truncated to int, picks a profile that selects which cover's
        // URI is loaded through the shared image loader.
        mImageView.setImageUrl(ContentUtils.getThumb(mTVShow.getCovers(),
                ContentUtils.getProfile((int) getResources().getDimension(R.dimen.thumb_width))).getUri(),
                CoreNationApp.getInstance().getImageLoader());
        if(mTVShow.getOverview() != null) {
            mDetailsTextView.setText(Html.fromHtml(mTVShow.getOverview()));
        }
        boolean fromCache = getArguments().getBoolean(ARG_FROM_CACHE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // The spinner stays up only when the data is not from cache and the overview is null or
        // empty, e.g. fromCache false with an overview of "" keeps it visible.
        if (fromCache || (mTVShow.getOverview() != null && mTVShow.getOverview().length() > 0)) {
            mProgressBar.setVisibility(View.GONE);
        }
        setShowPaddingBottom(view, mShowPaddingBottom);
        // A layout with the grid gets one cell per actor; otherwise, if it has the text view and a
        // cast exists, the names are joined into one string.
        if(mDetailsCredit != null) {
            mStringGridAdapter = new StringGridAdapter(getActivity().getApplicationContext());
            mDetailsCredit.setExpanded(true);
            mDetailsCredit.setAdapter(mStringGridAdapter);
            mStringGridAdapter.setStrings(CastPeople.getActors(mTVShow.getCast()), false, false);
        } else if(mStarringTextView != null && mTVShow.getCast() != null) {
            String val = "";
            // The separator is skipped after index size-1, so cast names A, B and C give "A, B,
            // C".
            for(int i = 0; i < mTVShow.getCast().size(); i++) {
                val += mTVShow.getCast().get(i).getName();
                if(i < mTVShow.getCast().size() - 1) {
                    val += ", ";
                }
            }
            mStarringTextView.setText(val);
        }
        // The title follows only whether the cast is non-empty, whichever view was filled.
        if(mTVShow.getCast() != null && mTVShow.getCast().size() > 0) {
            mStarringTitle.setVisibility(View.VISIBLE);
        } else {
            mStarringTitle.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle args) {
        super.onViewCreated(v, args);
        mImageView.setVisibility(View.VISIBLE);
    }

    /**
     * With a null view only the flag is stored; otherwise the layout must contain the scroll view,
     * whose other paddings are kept.
     */
    public void setShowPaddingBottom(View v, boolean showBanner) {
        mShowPaddingBottom = showBanner;
        if(v != null) {
            ScrollView view = (ScrollView) v.findViewById(R.id.scrollview);
            int paddingBottom = showBanner ? (int) getResources().getDimension(R.dimen.banner_bottom_height) :  0;
            view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(),
                    paddingBottom);
        }
    }

    public TVShow getTVShow() {
        return mTVShow;
    }

    /**
     * Only replaces the field; views already built are not refilled.
     */
    public void setTVShow(TVShow tvShow) {
        mTVShow = tvShow;
    }

    public void setShowPaddingBottom(boolean showBanner) {
        // getView() is null before onCreateView returns, so calling this early just records the
        // flag.
        setShowPaddingBottom(this.getView(), showBanner);
    }

}
