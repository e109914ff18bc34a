/*
 * Feeds a grid of media items as image cells and opens the photo viewer when a cell is tapped. The
 * activity is held weakly and is used both to build new cells and to launch the viewer, so both
 * steps need it to still be alive. Items arrive through setMediaContents or addContents, and
 * neither calls notifyDataSetChanged, so refreshing the grid is left to the caller. Each cell gets
 * this adapter as its click listener, and a click maps the tapped id to its index in the full id
 * list handed to the viewer.
 */
package com.dorlavia.streamnation.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.streamnation.view.ListViewGridCell;
import com.dorlavia.streamnation.view.ListViewGridImgItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class UnrecognizedGridAdapter extends BaseAdapter implements ListViewGridCell.ListViewGridCellListener {

    /**
     * A weak reference means the adapter does not keep the activity alive; get() returns null once
     * the activity has been collected.
     */
    private WeakReference<Activity> mActivityWeakReference;

    private ArrayList<MediaContent> mMediaContents;
    /**
     * Height handed to each newly created cell.
     */
    private int                          mItemHeight;

    public UnrecognizedGridAdapter(Activity activity, int itemHeight) {
        super();
        mActivityWeakReference=new WeakReference<>(activity);
        mItemHeight=itemHeight;
    }

    public ArrayList<MediaContent> getMediaContents() {
        return mMediaContents;
    }

    /**
     * Keeps the caller's list itself, so later addContents calls append into that same list.
     */
    public void setMediaContents(ArrayList<MediaContent> mediaContents) {
        mMediaContents = mediaContents;
    }

    /**
     * The first call copies the given list into a new one, and later calls append to it, so item
     * order follows the order of the calls.
     */
    public void addContents(ArrayList<MediaContent> mediaContents) {
        if (mMediaContents == null) {
            mMediaContents = new ArrayList<>(mediaContents);
        }
        else {
            mMediaContents.addAll(mediaContents);
        }
    }

    @Override
    public int getCount() {
        return mMediaContents == null ? 0 : mMediaContents.size();
    }

    @Override
    public MediaContent getItem(int position) {
        return mMediaContents != null && mMediaContents.size() >= position ? mMediaContents.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the media content's own id as the row id and falls back to the position only when
        // no list is set.
        return mMediaContents != null && mMediaContents.size() >= position ? mMediaContents.get(position).getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View listCellContent = convertView;
        // A new cell is built only when no recycled view is offered; in both cases the cell is
        // rebound to this position's item with this adapter as its listener.
        if (convertView == null) {
            listCellContent = new ListViewGridImgItem(mActivityWeakReference.get(), mItemHeight);
        }

        ((ListViewGridImgItem) listCellContent).setContent(getItem(position), this);
        return listCellContent;
    }

    @Override
    public void onGridCellClicked(Content content, long id) {
        // Launch the content view
        int photoIndex = 0;
        // Id array of all items in list order; the viewer receives the whole array together with
        // the start index.
        long[] idList = Content.getMediaContentIds(mMediaContents);

        // Find the selected photo index
        for (int i = 0; i < idList.length; i++) {
            // The first matching id wins; if none matches, photoIndex stays 0 and the viewer opens
            // on the first item. For ids {7, 9, 12} and id 9 the index is 1.
            if (idList[i] == id) {
                photoIndex = i;
                break;
            }
        }

        Intent intent = ContentPhotoActivity.getIntent(mActivityWeakReference.get(), idList, photoIndex);
        mActivityWeakReference.get().startActivity(intent);
    }
}
