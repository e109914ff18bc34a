/*
 * Shows a list of strings as white text cells in a grid, using a light Roboto font, with enabled,
 * clickable and focusable flags shared by all cells.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.devspark.robototextview.widget.RobotoTextView;

import java.util.ArrayList;
import com.dorlavia.streamnation.R;

/**
 * Classe Adapter pour l'affichage de simples Strings en GridView
 */
public class StringGridAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<String> mStrings;

    private boolean mEnabled;
	private boolean mFocusable;

	/**
	 * Loaded once from assets in the constructor and shared by every cell.
	 */
	private Typeface mTypeface;

    public StringGridAdapter(Context context) {
        mContext = context;
        mTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Light.ttf");
    }

    /**
     * The list is replaced and the grid redrawn when no list is held yet or a new list is given.
     * A null list keeps the current one.
     */
    public void setStrings(ArrayList<String> mTVSubtitles, boolean enabled, boolean focusable) {
        if (this.mStrings == null || mTVSubtitles != null) {
            this.mStrings = mTVSubtitles;
            notifyDataSetChanged();
        }
        // The flags are stored even when the list is kept, but no refresh follows. getView applies
        // them only to newly created cells, so recycled cells keep the flags they were built with.
        this.mEnabled = enabled;
		this.mFocusable = focusable;
    }

    @Override
    public int getCount() {
        return mStrings == null ? 0 : mStrings.size();
    }

    @Override
    public Object getItem(int position) {
        return mStrings == null ? null : mStrings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		RobotoTextView view;
        if (convertView == null) {
            view = new RobotoTextView(mContext);
            view.setTextColor(Color.WHITE);
			view.setEnabled(mEnabled);
			view.setFocusable(mFocusable);
			view.setClickable(mEnabled);
            // The dimension resource is already converted to pixels, which is why the size is set
            // with COMPLEX_UNIT_PX.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.fontsize_old_label_default));
            view.setTypeface(mTypeface);
        }else{
			view = (RobotoTextView) convertView;
		}

		// Recycled cells get only their text rebound.
		view.setText(mStrings.get(position));
        return view;
    }

	/**
	 * The whole grid is enabled or disabled at once; isEnabled ignores the position.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return mEnabled;
	}

    @Override
    public boolean isEnabled(int position) {
        return mEnabled;
    }
}
