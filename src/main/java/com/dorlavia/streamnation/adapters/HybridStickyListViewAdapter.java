/*
 * Shows a mixed list: collection (folder) rows first, then the remaining contents packed into grid
 * rows of mGridViewColumnNumber cells, under two sticky headers. setLibrary splits a Library into
 * the two lists, and getCount turns their sizes into a row count while caching mCollectionsCount,
 * mContentsCount and mContentsLines for getHeaderId and getView. Row taps open a
 * CollectionActivity, and grid-cell taps arrive through onGridCellClicked. That method opens a
 * viewer activity over the ids of all contents, or passes the audio items to
 * HybridStickyListViewListener. The Activity is held weakly, so every launch and every new grid
 * cell first checks that it is still alive.
 */
package com.dorlavia.streamnation.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.CollectionContent;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Content.ItemType;
import com.dorlavia.data.model.Content.MediaType;
import com.dorlavia.data.model.Library;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Movies;
import com.dorlavia.data.model.TVShows;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.CollectionActivity;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.adapters.utils.ItemListViewHolder;
import com.dorlavia.streamnation.view.ListViewGridCell;
import com.dorlavia.streamnation.view.ListViewGridCell.ListViewGridCellListener;
import com.dorlavia.views.widget.TouchableImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;


public class HybridStickyListViewAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, ListViewGridCellListener, StickyListHeadersAdapter {

    /**
     * Held weakly so the adapter does not keep the Activity alive; when get() returns null, clicks
     * do nothing and no new grid cell is built.
     */
    private WeakReference<Activity> mActivityWeakReference;

    private ArrayList<CollectionContent> mCollectionContents;
    private ArrayList<Content> mContents;

    private int mCollectionsCount = 0;// This will be the number of items on top
    private int mContentsCount = 0; // This will be the number of content files (videos / photos)
    /**
     * Number of grid rows the contents need, recomputed in getCount as the contents size divided
     * by the column count, rounded up.
     */
    private int mContentsLines = 0;

    protected int mGridViewColumnNumber;
    protected int mColumnWidth;
    protected int mRowHeight;

    private LayoutInflater mLayoutInflater;
    private HomeItemType mHomeItemType;

    private HybridStickyListViewListener mStickyListViewListener;

    public HybridStickyListViewAdapter(Activity activity, int gridViewColumnNumber, int columnWidth, int rowHeight, HomeItemType homeItemType, HybridStickyListViewListener stickyListViewListener) {
        mActivityWeakReference = new WeakReference<>(activity);
        this.mGridViewColumnNumber = gridViewColumnNumber;
        this.mColumnWidth = columnWidth;
        this.mRowHeight = rowHeight;

        this.mHomeItemType = homeItemType;

        // Inflates from the application context rather than the Activity itself.
        mLayoutInflater = LayoutInflater.from(activity.getApplicationContext());

        mStickyListViewListener = stickyListViewListener;
    }

    public ArrayList<CollectionContent> getCollectionContents() {
        return mCollectionContents;
    }

    public void setCollectionContents(ArrayList<CollectionContent> collectionContents) {
        this.mCollectionContents = collectionContents;
    }

    public ArrayList<Content> getContents() {
        return mContents;
    }

    public void setContents(ArrayList<Content> contents) {
        this.mContents = contents;
    }

    /**
     * A null list is replaced by a copy of the argument; otherwise the items are appended to the
     * existing list.
     */
    public void addContents(ArrayList<Content> contents) {
        if (mContents == null) {
        	mContents = new ArrayList<>(contents);
        } else {
            mContents.addAll(contents);
        }
    }

    public void addContent(Content content) {
        if (mContents == null) {
            mContents = new ArrayList<>();
        }
        mContents.add(content);
    }

    /**
     * Same copy-or-append rule as addContents, applied to the collection list.
     */
    public void addCollections(ArrayList<CollectionContent> content) {
        if (mCollectionContents == null) {
            mCollectionContents = new ArrayList<>(content);
        } else {
            mCollectionContents.addAll(content);
        }
    }

    public void addCollection(CollectionContent content) {
        if (mCollectionContents == null) {
        	mCollectionContents = new ArrayList<>();
        }
        mCollectionContents.add(content);
    }

    private void clearCollection() {
        if (mCollectionContents != null)
            mCollectionContents.clear();
    }

    private void clearContents() {
        if (mContents != null)
            mContents.clear();
    }

    /**
     * Empties both lists by routing an empty Library through setLibrary.
     */
    public void resetContents() {

        Library library = new Library();
        library.setLibraryContents(new ArrayList<Content>());
        setLibrary(library);
    }

    /**
     * Clears both lists in place, so a list earlier passed to setContents or setCollectionContents
     * is emptied too. Then it sorts each non-null library item: Folder items are cast to
     * CollectionContent and become collection rows, and every other item becomes a grid content. A
     * null library or null content list leaves both lists empty.
     */
    public void setLibrary(Library library) {
        clearCollection();
        clearContents();
        if (library != null && library.getLibraryContents() != null) {
            for (int i = 0; i < library.getLibraryContents().size(); i++) {
                Content itemContent = library.getLibraryContents().get(i);

                if (itemContent != null) {
                    if (itemContent.getItemType() == ItemType.Folder) {
                        // Add Collection
                        addCollection((CollectionContent) itemContent);
                    } else {
                        // Add Content
                        addContent(itemContent);
                    }
                }
            }
        }
    }

    /**
     * Header 1 groups the collection rows and header 2 the grid rows. It reads the
     * mCollectionsCount cached by getCount, so it relies on getCount having run after the lists
     * last changed.
     */
    @Override
    public long getHeaderId(int position) {
        if (position < mCollectionsCount)
        	return 1;
    	else 
            return 2;
    }

    @Override
    public int getCount() {
    	// Caches the section sizes used by getHeaderId and getView. For example, 2 collections and
    	// 10 contents in 4 columns give ceil(10 / 4) = 3 grid rows, so the count is 2 + 3 = 5.
    	int count=0;
    	if(mCollectionContents!=null){
    		mCollectionsCount = mCollectionContents.size();
    	}

        if (mContents != null) {
            mContentsCount = mContents.size();
            mContentsLines = (int) Math.ceil((double) mContentsCount / (double) mGridViewColumnNumber);
        }

        if (mCollectionContents == null && mContents == null)
            count = 0;
        else if (mCollectionContents == null && mContents != null)
            count = mContentsLines;
        else if (mCollectionContents != null && mContents == null)
            count = mCollectionsCount;
        else if (mCollectionContents != null && mContents != null)
            count = mCollectionsCount + mContentsLines;

        return count;
    }

    @Override
    public Content getItem(int position) {

        // Index of the first content in a grid row. With 3 collections and 4 columns, position 5
        // is grid row 2, so it maps to mContents index (5 - 3) * 4 = 8.
        int contentPosition = (position - (mCollectionContents == null ? 0 : mCollectionContents.size())) * mGridViewColumnNumber;
        // Collection rows return their CollectionContent; grid rows return only the first content
        // of the row, or null when that index is past the end.
        if (mCollectionContents != null && position < mCollectionContents.size())
            return mCollectionContents.get(position);
        else if (((mCollectionContents == null) || (mCollectionContents != null && position >= mCollectionContents.size()))
                && (mContents != null && mContents.size() > contentPosition))
            return mContents.get(contentPosition);

        return null;
    }

    @Override
    public long getItemId(int position) {

        Content content = getItem(position);
        // Falls back to the position when the row has no item.
        return content == null ? position : content.getId();
    }

    /**
     * Takes a grid row index, not a list position, and returns up to one row's worth of contents.
     * With 10 contents in 4 columns, row 2 holds only indexes 8 and 9. It returns null when there
     * are no contents or the list size is not greater than the row index.
     */
    public ArrayList<Content> getFiles(int position) {
        ArrayList<Content> files = null;

        if (mContents != null && mContents.size() > position) {
            files = new ArrayList<>(mGridViewColumnNumber);

            for (int i = 0; i < mGridViewColumnNumber; i++) {

                int pos = (mGridViewColumnNumber * position) + i;
                if (mContents.size() > pos) {
                    files.add(mContents.get(pos));
                }
            }
        }
        return files;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        // Type 0 rows are collections and type 1 rows are grid cells; with two view types, a
        // recycled convertView is always of the matching kind, which makes the casts below hold.
        int type = getItemViewType(position);
        Content item = getItem(position);

        if (type == 0) {

            CollectionContent collectionContent = (CollectionContent) item;
            ItemListViewHolder holder;

            // Inflate the cell unless there is a recycled one
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.holder_list_adapter, parent,
						false);

                holder = new ItemListViewHolder();

				holder.imageView = (TouchableImageView) convertView
						.findViewById(R.id.imageView);
				holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
				holder.separator = convertView.findViewById(R.id.separator);

				holder.imageView.setErrorImageResId(R.drawable.home_default);
				holder.imageView.setDefaultImageResId(R.drawable.home_default);

                convertView.setTag(holder);
            } else {
                holder = (ItemListViewHolder) convertView.getTag();
            }

            holder.imageView.setImageUrl(ContentUtils.getThumbForList(collectionContent).getUri(), CoreNationApp.getInstance().getImageLoader());
            holder.title.setText(collectionContent.getTitle());

            // The separator is hidden on the first row only.
            if (position == 0)
				holder.separator.setVisibility(View.GONE);
            else
                holder.separator.setVisibility(View.VISIBLE);

        } else {

            // A recycled grid row is reused as is; a new ListViewGridCell is built only while the
            // Activity is still alive.
            ListViewGridCell gridView = (ListViewGridCell) convertView;

            if (convertView == null && mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                gridView = new ListViewGridCell(mActivityWeakReference.get(), mRowHeight, mColumnWidth, mGridViewColumnNumber);
            }
            // Subtracting the collection count turns the list position into a grid row index for
            // getFiles, and this adapter is passed as the cell's click listener.
            gridView.setContents(getFiles(position - mCollectionsCount), this);

            convertView = gridView;
        }

        return convertView;
    }

    /**
     * Header views are reused between sections, and only the title text changes.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        // If the convertView is null, inflate the header
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.holder_hybrid_grid_adapter_header, parent, false);
        }

        // Get the title View
        TextView viewText = (TextView) convertView.findViewById(2131820963);

        // If position is inside the first section
        if (position < mCollectionsCount) {
            // Set up a text message on it
            if (mHomeItemType == HomeItemType.Photos)
                viewText.setText(R.string.holder_hybrid_grid_adapter_header_photo_sets);
            else
                viewText.setText(R.string.holder_hybrid_grid_adapter_header_collections);
        } else {
            viewText.setText(R.string.holder_hybrid_grid_adapter_header_contents);
        }

        return convertView;
    }

    /**
     * Reads the collection list size directly rather than the count cached in getCount.
     */
    public int getItemViewType(int position) {
        return (mCollectionContents != null && mCollectionContents.size() > position) ? 0 : 1;
    }

    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Handles only collection rows, opening CollectionActivity with the static
     * HomeActivity.sHomeItemType. Content inside grid rows is handled by onGridCellClicked
     * instead.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = getItemViewType(position);
        Content item = getItem(position);

        if (type == 0) {
            if (mActivityWeakReference != null && mActivityWeakReference.get() != null) {
                CollectionContent collectionContent = (CollectionContent) item;

                mActivityWeakReference.get().startActivity(CollectionActivity.getIntent(mActivityWeakReference.get(), collectionContent, HomeActivity.sHomeItemType));
                mActivityWeakReference.get().overridePendingTransition(R.anim.activity_open_translate,
                        R.anim.activity_close_scale);
            }
        }
    }


	@Override
	public void onGridCellClicked(Content content, long id) {
		// Only video, photo and music items react. Episodes and movies go to ContentActivity,
		// music goes to the listener, and everything else goes to ContentPhotoActivity. The start
		// index stays 0 when the clicked id is not found among the ids.
		if(content.getItemType()!=null && (content.getItemType()== ItemType.Video || content.getItemType()== ItemType.Photo || content.getItemType()== ItemType.Music)){
            MediaContent mediaContent = (MediaContent) content;
            int index = 0;
			if (mediaContent.getMediaType()!=null && mediaContent.getMediaType() == MediaType.Episode){
				if (mediaContent != null) {

                    // The ids come from the whole content list, so the viewer can move between
                    // episodes. The index of the clicked id picks which one starts.
                    long[] ids = TVShows.getIdsFromContents(mContents);

                    // Get the position and start that video
                    for (int i = 0; i < ids.length; i++) {
                        if(ids[i] == id) {
                            index = i;
                            break;
                        }
                    }

                    Intent intent = ContentActivity.getIntent(mActivityWeakReference.get(), ids, index, HomeItemType.TvShows);
                    mActivityWeakReference.get().startActivity(intent);
				}

			}else if(mediaContent.getMediaType()!=null && mediaContent.getMediaType()== MediaType.Movie){
				if (mediaContent != null) {
                    // Same lookup as for episodes, but over movie ids, opening the movie section.
                    long[] ids = Movies.getIdsFromContents(mContents);

                    // Get the position and start that video
                    for (int i = 0; i < ids.length; i++) {
                        if(ids[i] == id) {
                            index = i;
                            break;
                        }
                    }

                    Intent intent = ContentActivity.getIntent(mActivityWeakReference.get(), ids, index, HomeItemType.Movies);
                    mActivityWeakReference.get().startActivity(intent);
				}
			
			}else if(content.getItemType()== ItemType.Music){
                if (mStickyListViewListener != null) {
                    // Collects the AudioContent items in list order, and the index is the clicked
                    // item's place in that audio-only list. For example, if the contents are
                    // photo, track A, track B and B is clicked, the index is 1.
                    ArrayList<AudioContent> audioContents = new ArrayList<>(mContents.size());

                    for (int i = 0; i < mContents.size(); i++) {
                        Content tempContent = mContents.get(i);

                        if (tempContent != null && tempContent instanceof AudioContent) {
                            audioContents.add((AudioContent) tempContent);

                            if (tempContent.equals(mediaContent))
                                index = audioContents.size() - 1;
                        }
                    }

                    mStickyListViewListener.musicItemClicked(audioContents, index);
                }
			}else{
				// Media ids of all contents, searched for the clicked id to choose the starting
				// item.
				long[] ids = Content.getMediaContentIds(mContents);
				
				// Get the position and open that item
                for (int i = 0; i < ids.length; i++) {
                    if(ids[i] == id) {
                        index = i;
                        break;
                    }
                }

                Intent intent = ContentPhotoActivity.getIntent(mActivityWeakReference.get(), ids, index);
                mActivityWeakReference.get().startActivity(intent);
			}
		}
	}

    /**
     * Receives the audio items shown in the adapter and the index of the tapped one.
     */
    public interface HybridStickyListViewListener {
        public void musicItemClicked(ArrayList<AudioContent> audioContents, int position);
    }

}
