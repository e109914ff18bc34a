/*
 * Builds the TV shows screen as one Leanback row per show category, skipping null categories,
 * those with no endpoint, the "files" endpoint and the "cover_missing" filter type. Each kept
 * category gets an ArraySerieAdapter that is initialised with its row index and this fragment as
 * callback; the currently playing category uses the resume presenter. onActivityCreated installs
 * the click and select listeners, onDestroy destroys the row adapters, and getFirstBgUrl picks a
 * background from the first show.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.os.Bundle;

import com.dorlavia.data.DataAccessLayer.WS_TYPE;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArraySerieAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.ResumeSeriePresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.SeriePresenter;

import unnamed.ObjectListAdapter;
import unnamed.SeriesRowsClickListener;
import unnamed.SeriesRowsSelectListener;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;

public class SeriesRowsFragment extends CustomRowsFragment implements ArrayCustomAdapterInterface {
	
	
    /**
     * Sets the position and callback directly on the new instance rather than through arguments.
     */
    public static SeriesRowsFragment newInstance(int positionInHome, CustomRowInterface customRowActivity) {

    	SeriesRowsFragment SeriesRowsFragment = new SeriesRowsFragment();
        SeriesRowsFragment.mPositionInHome = positionInHome;
        SeriesRowsFragment.mCustomRowInterface = customRowActivity;

        return  SeriesRowsFragment;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setOnItemViewClickedListener(new SeriesRowsClickListener(this));
        setOnItemViewSelectedListener(new SeriesRowsSelectListener(this));
    }
    

    @Override
    protected void loadVideoData() {
    	// Rows are built only once; later calls reuse them and only re-set the adapter.
    	if (rowsAdapter == null) {
        	
            rowsAdapter = new ObjectListAdapter(new ListRowPresenter());
                        
            ArraySerieAdapter seriesAdapter;
            
            SeriePresenter presenterSeries = new SeriePresenter();

            // The row index counts only kept categories, so indices stay contiguous: if the second
            // of three categories is skipped, the third gets row 1.
            int row = 0;

            for(Filter category : CategoryUtils.sharedInstance().getCategories("shows")) {
            	
            	// Skips null categories, categories without an endpoint, the "files" endpoint and the
            	// unrecognized files (which the show list does not load).
            	if (category != null && category.getEndpointName() != null && !category.getEndpointName().equals("files")
            	        && !"cover_missing".equals(category.getFilterType())) {

	            	// The currently playing category uses the resume presenter
	            	if (category.isCurrentlyPlaying()) {
	            		seriesAdapter = new ArraySerieAdapter(new ResumeSeriePresenter());
	            	} else {
	            		seriesAdapter = new ArraySerieAdapter(presenterSeries);
	                    // Only regular rows get the extra cell; the resume row does not.
	                    seriesAdapter.addExtraCell(true);
	            	}
	            	
	                // Passes the row index and this fragment as the adapter's callback.
	                seriesAdapter.init(getActivity(), WS_TYPE.WsTypeTVShows, category, row, this);
	                HeaderItem header = new HeaderItem(row, category.getFilterName());
	                rowsAdapter.add(row, new ListRow(header, seriesAdapter));
	                
	                row++;
	            }
            }
        }
        setAdapter(rowsAdapter);
    }
    
    
    @Override
    public void onDataLoaded(int row, boolean fromCache, boolean hasError) {
        super.onDataLoaded(row,fromCache, hasError);
    }    
    

    
	@Override
	public void onDestroy() {
		if (rowsAdapter != null) {
			// Destroy all adapters
			for(int i = 0 ; i < rowsAdapter.size() ; i++) {
				ListRow row = (ListRow)rowsAdapter.get(i);
				if (row != null && row.getAdapter() != null && row.getAdapter() instanceof  ArrayCustomAdapter) {
					((ArrayCustomAdapter)row.getAdapter()).destroy();
				}
			}
		}
		// Row adapters are destroyed before the superclass teardown runs.
		super.onDestroy();
	}
	
	@Override
	protected String getFirstBgUrl() {
		String result = null;
		if (rowsAdapter != null && rowsAdapter.size() > 0) {
			ListRow row = (ListRow) rowsAdapter.get(0);
			if (row != null && row.getAdapter() != null && row.getAdapter().size() != 0 && row.getAdapter() instanceof ArraySerieAdapter) {
				ArraySerieAdapter adapter = (ArraySerieAdapter) row.getAdapter();
				if (adapter != null && adapter.size() > 0) {
					TVShow tvshow = (TVShow) adapter.get(0);
					// The backdrop is preferred; the cover is used only when the first show has no
					// backdrop.
					result = tvshow != null ? tvshow.getBackdrop() : null;
					if (result == null && tvshow != null) {
						result = tvshow.getCover();
					}
				}
			}
		}
		return result;
	}
	
}
