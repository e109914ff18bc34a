/*
 * Shows the current music queue as a single Leanback row, together with the track title, subtitle,
 * seek bar and shuffle, repeat and play/pause buttons, and keeps them in step with the music
 * service. onCreateView inflates the layout and wires the three buttons. onActivityCreated finds
 * or adds a child RowsFragment, installs its listeners, builds the row through loadVideoData,
 * registers with the service when the host TVMainActivity has one, and posts a padding pass.
 * Service callbacks refresh the row, labels and scroll position. Button clicks toggle local flags,
 * tag an analytics event and forward to the service. onDestroy destroys row adapters and
 * unregisters from the service.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.VerticalGridView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorlavia.MusicService;
import com.dorlavia.MusicService.MusicServiceInterface;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.Artist;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.androidtv.R;
import com.dorlavia.streamnation.androidtv.Utils;
import com.dorlavia.streamnation.androidtv.ui.OnChangeBackgroundInterface;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayCustomAdapter.ArrayCustomAdapterInterface;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArrayNowPlayingAdapter;
import com.dorlavia.streamnation.androidtv.ui.adapter.ArraySerieAdapter;
import com.dorlavia.streamnation.androidtv.ui.presenter.AudioContentPresenter;
import com.dorlavia.streamnation.androidtv.ui.presenter.CustomListRowPresenter;
import com.dorlavia.utils.MixpanelUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.NowPlayingClickListener;
import unnamed.NowPlayingPaddingRunnable;
import unnamed.NowPlayingSelectListener;
import unnamed.ObjectListAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

public class NowPlayingRowsFragment extends Fragment implements View.OnClickListener, MusicServiceInterface, ArrayCustomAdapterInterface {
	
	
    /**
     * Width in dp by which onCreateView pulls the root view out past the container's right edge;
     * it is converted to pixels there.
     */
    private static final int HEADERS_FRAGMENT_SCALE_SIZE = 200;
	
    /**
     * Last background URI handed to the background interface; displayLastBg falls back to
     * getFirstBgUrl while this is still null.
     */
    protected String mLastBgUrl;

    
    /**
     * Outer adapter of the child RowsFragment; once loadVideoData has built it, it holds one
     * ListRow at index 0.
     */
    protected ObjectListAdapter rowsAdapter;
    protected VerticalGridView mVerticalGridView;
    protected ArrayNowPlayingAdapter mArrayNowPlayingAdapter;
    /**
     * Top padding in pixels (45dp converted in onActivityCreated), set before the posted padding
     * pass reads it.
     */
    protected int mPaddingTop;

    public CustomListRowPresenter mListRowPresenter;
    public int mCurrentSelectedRow;
    protected RowsFragment mRowsFragment;
    protected OnChangeBackgroundInterface mOnChangeBackgroundInterface;    
 
    
    // Datas

    protected DataAccessLayer mDataAccessLayer;
    public MusicService mMusicService;
       

    
    // Views
    protected TextView mTitle;
    protected TextView mSubtitle;
    protected TextView mTotalDuration;
	protected TextView mPlayPauseButton;
	protected TextView mRepeatButton;
	protected TextView mShuffleButton;

	public TextView mCurrentTime;
	public SeekBar mSeekBar;
	
    /**
     * Local mirrors of service state: onClick toggles mShuffle and mRepeat, fillTitle only ever
     * sets them to true, and isPlaying compares against mIsPlaying to detect a change.
     */
    protected boolean mShuffle = false;
    protected boolean mRepeat = false;
    protected boolean mIsPlaying = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws if the activity does not implement OnChangeBackgroundInterface; the
        // exception is caught and the field stays null, which turns both updateBackground
        // overloads into no-ops.
        try {
            mOnChangeBackgroundInterface = (OnChangeBackgroundInterface) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_now_playing, container, false);

        // Extend the root view to the right by the headers scale size
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HEADERS_FRAGMENT_SCALE_SIZE, getResources().getDisplayMetrics());
        // The root must carry MarginLayoutParams from being inflated against the container.
        // Subtracting the converted width (for example 400 px at density 2.0) makes the view
        // extend that far to the right.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) rootView.getLayoutParams();
        marginLayoutParams.rightMargin -= padding;
        rootView.setLayoutParams(marginLayoutParams);

        // Initialize views

        // Title
        mTitle = (TextView) rootView.findViewById(R.id.nowPlayingTitle);
        mSubtitle = (TextView) rootView.findViewById(R.id.nowPlayingSubtitle);

        // SeekBar
        mSeekBar = (SeekBar) rootView.findViewById(R.id.nowPlayingSeekbar);
        mCurrentTime = (TextView) rootView.findViewById(R.id.nowPlayingCurrentTime);
        mTotalDuration = (TextView) rootView.findViewById(R.id.nowPlayingDuration);   
        
        // Buttons
        mPlayPauseButton = (TextView) rootView.findViewById(R.id.nowPlayingButtonPlayPause);
        mRepeatButton = (TextView) rootView.findViewById(R.id.nowPlayingButtonRepeat);
        mShuffleButton = (TextView) rootView.findViewById(R.id.nowPlayingButtonShuffle);

        // All three buttons share this fragment's onClick, which dispatches on the view id.
        mShuffleButton.setOnClickListener(this);
        mRepeatButton.setOnClickListener(this);
        mPlayPauseButton.setOnClickListener(this);
            

        return rootView;
    }
    

    @Override
    public void onDetach() {
        super.onDetach();
        // Reset the private child fragment manager through reflection
        try {
            // Clears the platform Fragment's private mChildFragmentManager field by reflection
            // after detach. A missing field or denied access is rethrown as a RuntimeException, so
            // detach fails loudly instead of silently.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reuses a RowsFragment already present in the child manager and adds a new one only when
        // none is found; commitAllowingStateLoss does not throw if state was already saved.
        mRowsFragment = (RowsFragment) getChildFragmentManager().findFragmentById(R.id.nowPlayingRow);
        if (mRowsFragment == null) {
        	mRowsFragment = new RowsFragment();
        	getChildFragmentManager().beginTransaction().replace(R.id.nowPlayingRow, mRowsFragment).commitAllowingStateLoss();
        }
        
        mPaddingTop = Utils.convertDpToPixel(getActivity(), 45);

        mRowsFragment.setOnItemViewClickedListener(new NowPlayingClickListener(this));
        mRowsFragment.setOnItemViewSelectedListener(new NowPlayingSelectListener(this));
        
        // Must come after mRowsFragment is assigned, because loadVideoData calls
        // mRowsFragment.getAdapter().
        loadVideoData(false);

		if (getActivity() != null && getActivity() instanceof TVMainActivity) {
			mMusicService = ((TVMainActivity)getActivity()).getMusicService();
			if (mMusicService != null)
				mMusicService.addMusicServiceInterface(this);
		}
		
		// The Handler uses the current thread's looper, so setCustomPadding runs in a later
		// message rather than inline here.
		Handler h = new Handler();
		h.post(SetCustomPadding);
    }
    
	/**
	 * Runnable posted from onActivityCreated; it is created when the fragment is constructed.
	 */
	private Runnable SetCustomPadding = new NowPlayingPaddingRunnable(this);
	
	/**
	 * Looks up and caches the row grid by id, then applies 48dp side padding and mPaddingTop. It
	 * does nothing until the fragment has a view containing the grid.
	 */
	public final void setCustomPadding() {
    	if (mVerticalGridView == null && getView() != null) {
    		mVerticalGridView = (VerticalGridView)getView().findViewById(R.id.container_list);
    	}
    	if (mVerticalGridView != null) {
        	mVerticalGridView.setPadding(Utils.convertDpToPixel(getActivity(), 48), mPaddingTop, Utils.convertDpToPixel(getActivity(), 48), 0);
    	}
	}

    /**
	 * Redraw padding 
	 */
	public void refresh() {
    	// Same lookup as setCustomPadding, but the right padding is 230dp instead of 48dp.
    	if (mVerticalGridView == null && getView() != null) {
    		mVerticalGridView = (VerticalGridView)getView().findViewById(R.id.container_list);
    	}
    	if (mVerticalGridView != null) {
        	mVerticalGridView.setPadding(Utils.convertDpToPixel(getActivity(), 48), mPaddingTop, Utils.convertDpToPixel(getActivity(), 230), 0);		
    	}
	}
    
    
    /*
     * Animate whole top layout
     */
    public void animateTopLayout(boolean animate) {
        // Only TVMainActivity exposes these animations; other hosts make this call a no-op.
        if (getActivity() != null && getActivity() instanceof TVMainActivity) {
            TVMainActivity act = (TVMainActivity) getActivity();

            act.animateSearchBar(animate);
            act.animateBranding(animate);
        }
    }

    public void displayLastBg() {

    	// When no background has been set yet, the first item of row 0 is used. If that also
    	// yields null, nothing is loaded.
    	if (mLastBgUrl == null) {
    		mLastBgUrl = getFirstBgUrl();
    	}
    	
        if (mLastBgUrl != null) {
            updateBackground(mLastBgUrl);
        }
    }
    
    protected void updateBackground(String uri) {
        if (mOnChangeBackgroundInterface != null) {
        	// The URI is recorded only when an interface exists to load it.
        	mLastBgUrl = uri;
            mOnChangeBackgroundInterface.loadBackground(uri);
        }
    }

    /**
     * Bitmap backgrounds are not recorded in mLastBgUrl, so displayLastBg cannot restore them.
     */
    protected void updateBackground(Bitmap bmp) {
        if (mOnChangeBackgroundInterface != null)
            mOnChangeBackgroundInterface.loadBackgroundBitmap(bmp);
    }

    public void setBackgroundURI(String uri) {
        this.updateBackground(uri);
    }

    protected void setBackgroundBitmap(Bitmap bmp) {
        this.updateBackground(bmp);
    }
    
    public int getCurrentSelectedRow() {
    	return mCurrentSelectedRow;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadVideoData(false);
    }

    
    /**
     * Builds the single row on the first call, or again when the RowsFragment has no adapter. It
     * then fills the row from TVMainActivity: updateOnly refreshes the existing items against the
     * service, otherwise the whole queue is reloaded. The title is refreshed whenever a service
     * exists.
     */
    protected void loadVideoData(boolean updateOnly) {
    	
    	if (rowsAdapter == null || mRowsFragment.getAdapter() == null) {
	        mListRowPresenter = new CustomListRowPresenter();
	        rowsAdapter = new ObjectListAdapter(mListRowPresenter);
	
	        mArrayNowPlayingAdapter = new ArrayNowPlayingAdapter(new AudioContentPresenter());           
	        HeaderItem header = new HeaderItem(0, "");
	        // Single row at index 0 with an empty header text.
	        rowsAdapter.add(0, new ListRow(0, header, mArrayNowPlayingAdapter));
	 
	        mRowsFragment.setAdapter(rowsAdapter);
    	}

		if (getActivity() != null && getActivity() instanceof TVMainActivity) {
			TVMainActivity act = (TVMainActivity) getActivity();
			mMusicService = act.getMusicService();

			if (updateOnly)
				mArrayNowPlayingAdapter.updateAudioContents(mMusicService);
			else
				mArrayNowPlayingAdapter.setAudioTracks(act.getQueue(), mMusicService);
			
			if (mMusicService != null)
				fillTitle(mMusicService.getCurrentTrack());
		}    	
    }
    

    @Override
    public void onDataLoaded(int row, boolean fromCache, boolean hasError) {
    }


    
    @Override
    public void onDestroy() {
    	
        // Each ArrayCustomAdapter row is destroyed before the fragment goes away.
        if (rowsAdapter != null) {
            // Destroy all adapters
            for (int i = 0; i < rowsAdapter.size(); i++) {
                ListRow row = (ListRow) rowsAdapter.get(i);
                if (row != null && row.getAdapter() != null && row.getAdapter() instanceof ArrayCustomAdapter) {
                    ((ArrayCustomAdapter) row.getAdapter()).destroy();
                }
            }
        }
        
		// Unregistering stops the service from calling back into a destroyed fragment.
		if (mMusicService != null)
			mMusicService.removeMusicServiceInterface(this);

    	// Dropping the cached grid forces setCustomPadding and refresh to look it up again in a
    	// new view.
    	mVerticalGridView = null;
    	
        super.onDestroy();

    }
    
	public VerticalGridView getVerticalGridView() {
    	
    	VerticalGridView vGrid = null;
    	
    	if (mRowsFragment != null && getActivity() != null) {
	    	try {
				// Calls the non-public getVerticalGridView of
				// androidx.leanback.app.BaseRowFragment on the child RowsFragment. Any reflective
				// failure is printed and null is returned.
				Method method = getActivity().getClassLoader().loadClass("androidx.leanback.app.BaseRowFragment").getDeclaredMethod("getVerticalGridView");
				method.setAccessible(true);
				vGrid = (VerticalGridView) method.invoke(mRowsFragment);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
    	}
    	return vGrid;
	}
    
    /**
     * Set Track title
     */
    private void fillTitle(Track track) {
    	
        // Set informations about track
    	if (track != null) {
    	
            if (mTitle != null) {
            	
    			if (track != null)
    				mTitle.setText(track.getTitle());
    			else
    				mTitle.setText("");
    		}             
        
            if (mSubtitle != null) {

    			// Prefers the album and artist attached to the track, then looks each up by id
    			// through the service, and as a last resort takes the artist from the album's
    			// artist id. The subtitle reads "Album  |  Artist" only when both resolve. For
    			// example, a track with an album but no artist, whose artist id finds nothing,
    			// still gets a subtitle through the album.
    			Album album = track != null && track.getAlbum() != null ? track.getAlbum() : null;
    			Artist artist = track != null && track.getArtist() != null ? track.getArtist() : null;  			

    			if (artist == null)
    				artist = mMusicService.getArtist(track.getArtistId());
    			
    			if (album == null)
    				album =  mMusicService.getAlbum(track.getAlbumId());

    			if (artist == null && album != null)
    				artist = mMusicService.getArtist(album.getArtistId());
    			  
    			if (album == null || artist == null)
                    mSubtitle.setText("");
    			else
                    mSubtitle.setText(album.getTitle()+"  |  "+artist.getName());
            }
    		
            setTotalTime(track);
            
			// Shuffle and repeat are only switched on here; when the service reports them off, the
			// buttons keep their current state.
			if (MusicService.isShuffled()) {
				mShuffle = true;				
				mShuffleButton.setText(R.string.ic_dht_shuffle_on);
				mShuffleButton.setSelected(true);
			}
			if (MusicService.isRepeatEnable()) {
				mRepeat = true;
				mRepeatButton.setText(R.string.ic_dht_repeat_on);
				mRepeatButton.setSelected(true);
			}
        }		
    }
    
    protected void setTotalTime(Track track) {
		if (mTotalDuration != null && track != null) {
			String text = com.dorlavia.data.utils.Utils.getDurationMusic(track.getDuration());
			mTotalDuration.setText(text);
		}
	}
    
	@Override
	public void onTrackFinished() {
		
	}
	
	@Override
	public void onTrackChanged(Track track) {
		
		// Refreshes the row items in place, then shows a placeholder for elapsed time until the
		// next progress callback.
		loadVideoData(true);
		
		if (mCurrentTime != null)
			mCurrentTime.setText(" --:-- ");
		
		scrollToPosition();
		
	}
	
	private void scrollToPosition() {
		
		if (mRowsFragment != null && mRowsFragment.getView() != null && mMusicService != null) {
			View vGrid = getVerticalGridView();
			// Moves the selection to the service's current position only when the grid does not
			// have focus, so it does not move under the user. It then notifies that the single row
			// changed.
			if (vGrid != null && !vGrid.hasFocus()) {
				mListRowPresenter.setSelectedPosition(mMusicService.getCurrentPos(), true);
				rowsAdapter.notifyArrayItemRangeChanged(0,1);
			}
		}
	}
	
	@Override
	public void onUiVisibilityChanged(boolean visible) {
		
	}

	@Override
	public void onProgressChanged(int current, int progress, int elapsed) {
		
			// Progress is passed to the seek bar unchanged, while elapsed time is formatted for
			// the label.
			if (mCurrentTime != null && mSeekBar != null) {
				mSeekBar.setProgress(progress);
				mCurrentTime.setText(com.dorlavia.data.utils.Utils.getDurationMusic(elapsed));		
			}
		
	}

	@Override
	public void isPlaying(final boolean isPlaying) {
			
		if (mPlayPauseButton != null)
			mPlayPauseButton.setText(isPlaying ? R.string.ic_dht_pause: R.string.ic_dht_play);
		
		// The row is reloaded only when the play state actually changes, not on repeated callbacks
		// with the same value.
		if (mIsPlaying != isPlaying)
			loadVideoData(true);
		
		mIsPlaying = isPlaying;
	}
	
	@Override
	public void onContainerIdChanged(long sectionId) {
		
	}

	@Override
	public void onContainerIdFullyLoaded(long containerId) {
		
	}

	public boolean listViewHasFocus() {
		return mRowsFragment != null ? mRowsFragment.getView().hasFocus() : false;
	}



	public void buttonsRequestFocus() {
		if (mPlayPauseButton != null)
			mPlayPauseButton.requestFocus();
	}

	public View getButtonPlay() {
		return mPlayPauseButton;
	}
	
	@Override
	public void onBuffering(Track track, int buffering) {
		
	}



	@Override
	public void onDatasetChanged(ArrayList<Track> tracks, int currentpos) {
		
		// A full reload, because the queue itself has changed.
		loadVideoData(false);
		scrollToPosition();
	}

	@Override
	public void onClick(View v) {
		
		// Each toggle updates local state and the button first, then tags the analytics event,
		// then forwards to the service. Shuffle goes through the instance and only when a service
		// exists; repeat uses the static MusicService.setRepeat.
		if (v.getId() == R.id.nowPlayingButtonShuffle) {
			mShuffle = !mShuffle;
			if (mShuffle) {
				mShuffleButton.setText(R.string.ic_dht_shuffle_on);
				mShuffleButton.setSelected(true);
			} else {
				mShuffleButton.setText(R.string.ic_dht_shuffle_off);
				mShuffleButton.setSelected(false);
			}
			
			// MIXPANEL
			try {
				JSONObject properties = new JSONObject();
				if (mShuffle) {
					properties.put("Option", "Shuffle On");
				} else {
					properties.put("Option", "Shuffle Off");
				}
				MixpanelUtils.getInstance().tagEvent("Music Player Option", properties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Shuffle the audio queue
			if (mMusicService != null) {
				mMusicService.setShuffle();
			}			
		} else if (v.getId() == R.id.nowPlayingButtonRepeat) {
			mRepeat = !mRepeat;
			if (mRepeat) {
				mRepeatButton.setText(R.string.ic_dht_repeat_on);
				mRepeatButton.setSelected(true);
			} else {
				mRepeatButton.setText(R.string.ic_dht_repeat_off);
				mRepeatButton.setSelected(false);
			}
		
			// MIXPANEL
			try {
				JSONObject properties = new JSONObject();
				if (mRepeat) {
					properties.put("Option", "Repeat On");
				} else {
					properties.put("Option", "Repeat Off");
				}
				MixpanelUtils.getInstance().tagEvent("Music Player Option", properties);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			MusicService.setRepeat();	
		} else if (v.getId() == R.id.nowPlayingButtonPlayPause) {
	        // playPause is sent only when the service exists and has queued contents.
	        if (mMusicService != null && mMusicService.hasContents()) {
	        		mMusicService.playPause();
	        }			
		}
	}
	
	public String getFirstBgUrl() {
		String result = null;
		if (rowsAdapter != null && rowsAdapter.size() > 0) {
			ListRow row = (ListRow) rowsAdapter.get(0);
			// Yields a URI only when the row 0 adapter is an ArraySerieAdapter whose first item is
			// a Track; in every other case the result is null.
			if (row != null && row.getAdapter() != null && row.getAdapter().size() != 0 && row.getAdapter() instanceof ArraySerieAdapter) {
				ArrayCustomAdapter adapter = (ArrayCustomAdapter) row.getAdapter();
				if (adapter != null && adapter.size() > 0) {
					Object item = adapter.get(0);
					if (item != null) {
						if (item instanceof Track) {
							result = ContentUtils.getThumbForList((Track) item).getUri();
						}
					}
				}
			}
		}
		return result;
	}
	
	
}
