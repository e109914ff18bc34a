/*
 * Supplies four search-result pages to a ViewPager, titled track, album, playlist and video. Each
 * page is a new MusicSearchResultView given the current query, a filter, the listener and the grid
 * sizes. launchQuery stores a new query and calls notifyDataSetChanged; since getItemPosition
 * reports every page as gone, the pager then rebuilds all pages with the new values.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.streamnation.view.MusicSearchResultView;

import com.dorlavia.streamnation.R;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Classe Adapter pour le ViewPager affichant les résultats par type d'élément lors d'une recherche
 */
public class SearchViewPagerAdapter extends PagerAdapter {

    private Context mContext;

    private MusicSearchResultView.SearchMusicInterface mSearchMusicInterface;

    private String mSearchQuery;
    /**
     * Pages use only one of these two: a non-null display wins over the type. launchQuery never
     * clears the other field, so once a display has been set, later type-based queries still build
     * pages from the display.
     */
    private AutocompleteRecyclerAdapter.AutocompleteDisplay mAutocompleteDisplay;
    private AutocompleteRecyclerAdapter.AutocompleteType mAutocompleteType;

    private int mColumnWidth;
    /**
     * One column until setGridViewConfiguration is called; the column width starts at 0.
     */
    private int mGridViewColumnNumber = 1;
    private int mRowHeight;

    public SearchViewPagerAdapter(Context context, int rowHeight, MusicSearchResultView.SearchMusicInterface listener) {
        mRowHeight = rowHeight;
        mContext = context;
        mSearchMusicInterface = listener;
    }

    public void setSearchMusicInterface(MusicSearchResultView.SearchMusicInterface listener){
        mSearchMusicInterface = listener;
    }

    /**
     * Affects only pages built afterwards; existing pages keep their grid settings until they are
     * recreated.
     */
    public void setGridViewConfiguration(int columnWitdh, int nbColumn){
        mColumnWidth = columnWitdh;
        mGridViewColumnNumber = nbColumn;
    }

    public void launchQuery(String query, AutocompleteRecyclerAdapter.AutocompleteType autocompleteType){
        mSearchQuery = query;
        mAutocompleteType = autocompleteType;
        notifyDataSetChanged();
    }

    public void launchQuery(String query, AutocompleteRecyclerAdapter.AutocompleteDisplay autocompleteDisplay){
        mSearchQuery = query;
        mAutocompleteDisplay = autocompleteDisplay;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MusicSearchResultView searchContainer = new MusicSearchResultView(mContext);
        if (mAutocompleteDisplay != null)
            searchContainer.setQuery(mSearchQuery, mAutocompleteDisplay);
        else
            searchContainer.setQuery(mSearchQuery, mAutocompleteType);

        searchContainer.setSearchMusicInterface(mSearchMusicInterface);
        searchContainer.setGridViewConfiguration(mColumnWidth, mGridViewColumnNumber, mRowHeight);
        // The page gets its index, and its tag joins a fixed prefix with that index, so each
        // page's tag is distinct.
        searchContainer.setPosition(position);
        searchContainer.setTag("FullScreenImageAdapter:" + position);
        container.addView(searchContainer);
        return searchContainer;
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so on every notifyDataSetChanged the pager treats each
        // page as removed, destroys it and instantiates a new one.
        return -2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles for indices 0 to 3; any other index gets an empty title.
        return position == 0 ? mContext.getString(R.string.key_track_title) : position == 1 ? mContext.getString(R.string.key_album_title) :
                position == 2 ? mContext.getString(R.string.key_playlist_title) : position == 3 ? mContext.getString(R.string.key_video_title) : "";
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the page's key object and its view are
        // the same.
        return view == object;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
