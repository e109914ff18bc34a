/*
 * Shows an artist's cover image and HTML description, using a different layout when the app runs
 * on Android TV. newInstance packs the artist, a from-cache flag and a bottom-padding flag into
 * the fragment arguments. onCreateView reads them back, binds the views, decides whether the
 * loading indicator stays and applies the padding. setShowPaddingBottom can be called later to
 * toggle the banner padding on the scroll view.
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
import com.dorlavia.data.model.Artist;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.widget.FadeInNetworkImageView;

public class ArtistDetailsFragment extends Fragment {

    public static final String ARG_FROM_CACHE = "ARG_FROM_CACHE";
    public static final String ARG_ARTIST = "ARG_ARTIST";

    private Artist mArtist;
    private TextView mDetailsArtist;
    private FadeInNetworkImageView mArtistImageView;
    private boolean mShowPaddingBottom;
    private ProgressBar mProgressBar;

    /**
     * Values go into the argument Bundle so they survive re-creation of the fragment; the padding
     * flag uses the same literal key that onCreateView reads.
     */
    public static ArtistDetailsFragment newInstance(Artist artist, boolean fromCache, boolean showPaddingBottom) {
        ArtistDetailsFragment fragment = new ArtistDetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTIST, artist);
        args.putSerializable(ARG_FROM_CACHE, fromCache);
        args.putSerializable("arg_content_showbanner", showPaddingBottom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (CoreNationApp.isAndroidTV())
            view = inflater.inflate(R.layout.fragment_details_artist_tv, container, false);
        else
            view = inflater.inflate(R.layout.fragment_details_artist, container, false);
        mArtistImageView = (FadeInNetworkImageView) view.findViewById(R.id.artist_details_cover);
        mDetailsArtist = (TextView) view.findViewById(R.id.details_artist);

        // Requires arguments built by newInstance, because the artist is dereferenced right after
        // without a null check.
        mArtist = (Artist) getArguments().getSerializable(ARG_ARTIST);
        mShowPaddingBottom = getArguments().getBoolean("arg_content_showbanner");

        mArtistImageView.setImageUrl(mArtist.getCover(), CoreNationApp.getInstance().getImageLoader());
        // A null description leaves the text view as the layout defines it.
        if (mArtist.getDescription() != null)
            mDetailsArtist.setText(Html.fromHtml(mArtist.getDescription()));

        boolean fromCache = getArguments().getBoolean(ARG_FROM_CACHE);
        mProgressBar = (ProgressBar) view.findViewById(R.id.details_artist_progressbar);
        // The progress bar stays only when the data is not from cache and the description is null
        // or empty; for example fromCache false with description "" keeps it showing.
        if (fromCache || (mArtist.getDescription() != null && mArtist.getDescription().length() > 0)){
            mProgressBar.setVisibility(View.GONE);
        }
        setShowPaddingBottom(view, mShowPaddingBottom);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mArtistImageView.setVisibility(View.VISIBLE);
    }

    /**
     * Records the flag and, when a view is given, sets the scroll view's bottom padding to the
     * banner dimension or 0, keeping its other three paddings.
     */
    public void setShowPaddingBottom(View view, boolean show) {
        mShowPaddingBottom = show;
        if (view != null) {
            final ScrollView scrollView = (ScrollView) view.findViewById(R.id.artist_details_scrollview);
            final int paddingBottom = mShowPaddingBottom ? (int) getResources().getDimension(R.dimen.padding_content_banner) : 0;
            scrollView.setPadding(scrollView.getPaddingLeft(),scrollView.getPaddingTop(),scrollView.getPaddingRight(),paddingBottom);
        }
    }

    /**
     * Uses getView(), so before the view exists only the field changes.
     */
    public void setShowPaddingBottom(boolean show) {
        setShowPaddingBottom(getView(), show);
    }

    public Artist getArtist() {
        return mArtist;
    }
}
