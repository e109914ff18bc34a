/*
 * Stand-in for the StickyGridHeaders library (com.tonicartos:stickygridheaders), which is not
 * served. Only the adapter contract the project implements is declared here.
 */
package com.tonicartos.widget.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Adapter whose items are grouped in sections, each section shown under a header view.
 */
public interface StickyGridHeadersBaseAdapter extends ListAdapter {

    int getCountForHeader(int header);

    int getNumHeaders();

    View getHeaderView(int position, View convertView, ViewGroup parent);
}
