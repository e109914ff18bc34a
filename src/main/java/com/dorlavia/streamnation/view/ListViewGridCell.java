/*
 * Builds one grid row inside a list as a horizontal strip of image items, one per column, each
 * with a fixed width and height and with a margin between neighbours. Only the sizing constructor
 * creates the items, so setContents needs a cell built with it. setContents fills the items left
 * to right from a sub-list and clears any item past the end of that list.
 */
package com.dorlavia.streamnation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.dorlavia.data.model.Content;
import com.dorlavia.streamnation.R;

import java.util.ArrayList;

public class ListViewGridCell extends LinearLayout {

    public interface ListViewGridCellListener {
        void onGridCellClicked(Content item, long downloadContentId);
    }

    private int mRowHeight;
    private int mColumnWidth;
    private int mNumColumns;

    /**
     * Maps each column index to its item view and is filled once, in createSubviews.
     */
    private SparseArray<ListViewGridImgItem> mImageViewSparseArray;

    public ListViewGridCell(Context context, int rowHeight, int columnWidth, int numColumns) {
        super(context);
        mRowHeight = rowHeight;
        mColumnWidth = columnWidth;
        mNumColumns = numColumns;

        createSubviews();
    }

    public ListViewGridCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListViewGridCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void createSubviews() {
        // Removes any existing children so the row holds exactly mNumColumns items.
        this.removeAllViews();

        mImageViewSparseArray = new SparseArray<>(mNumColumns);

        int mHorMargin = (int) getResources().getDimension(R.dimen.medium_padding);

        for (int i = 0; i < mNumColumns; i++) {
            ListViewGridImgItem imageView = new ListViewGridImgItem(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mColumnWidth, mRowHeight);
            // Every item except the last gets a right margin, so the row has no trailing gap. For
            // example, with 3 columns the margins follow items 0 and 1.
            if (i < mNumColumns - 1) {
                lp.rightMargin = mHorMargin;
            }
            imageView.setLayoutParams(lp);
            mImageViewSparseArray.put(i, imageView);
            this.addView(imageView);
        }
    }

    public void setContents(ArrayList<Content> contentSubarray, ListViewGridCellListener listener) {
        for (int i = 0; i < mImageViewSparseArray.size(); i++) {
            ListViewGridImgItem imgItem = mImageViewSparseArray.get(i);
            // A short sub-list clears the extra columns. For example, 2 contents in a 3-column row
            // clear the third item.
            if (contentSubarray.size() > i) {
                imgItem.setContent(contentSubarray.get(i), listener);
            } else {
                imgItem.clearView();
            }
        }
    }
}
