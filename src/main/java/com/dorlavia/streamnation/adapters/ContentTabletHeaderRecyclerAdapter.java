/*
 * Feeds a RecyclerView of text labels, tracking a selected index and, while the recycler has
 * focus, a focused index. The setters never rebind directly. Each posts the NotifiDatasetChanged
 * runnable to a Handler created in the constructor, so the refresh runs on a later pass of that
 * thread's loop. onBindViewHolder styles the selected label differently and on Android TV attaches
 * a HeaderFocusChangeListener per position. It also records each label's measured width, which
 * getWidthForView later returns.
 */
package com.dorlavia.streamnation.adapters;

import android.content.Context;
import android.os.Handler;
import android.util.TypedValue;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;

import java.util.Arrays;

import unnamed.HeaderFocusChangeListener;
import unnamed.NotifyDataSetChangedRunnable;

public class ContentTabletHeaderRecyclerAdapter
        extends RecyclerView.Adapter<ContentTabletHeaderRecyclerAdapter.ListItemViewHolder>
{
    /**
     * Runnable that the setters post to mHandler after the text, selection or focus state changes.
     */
    public Runnable NotifiDatasetChanged = new NotifyDataSetChangedRunnable(this);
    /**
     * Position whose label requests focus during binding while the recycler has focus. It is
     * copied from selected when focus is gained.
     */
    public int focused;
    public Context mContext;
    public Handler mHandler;
    public HeaderRecyclerInterface mHeaderRecyclerInterface;
    /**
     * Focus state before the most recent setRecyclerHasFocus call.
     */
    public boolean mRecyclerHadFocusBefore;
    private boolean mRecyclerHasFocus;
    private String[] mTexts;
    private int selected;
    /**
     * Measured label widths indexed by position. The array is reallocated when the texts change
     * and filled as rows are bound.
     */
    private int[] viewWidth;

    public boolean isRecyclerHasFocus()
    {
        return this.mRecyclerHasFocus;
    }

    public void setRecyclerHasFocus(boolean hasFocus)
    {
        // The old state is saved first so the post below happens only on a false-to-true change.
        // Repeated true calls just move focused to selected, and losing focus posts nothing.
        this.mRecyclerHadFocusBefore = this.mRecyclerHasFocus;
        this.mRecyclerHasFocus = hasFocus;
        if (this.mRecyclerHasFocus)
        {
            this.focused = this.selected;
            if (!this.mRecyclerHadFocusBefore) {
                this.mHandler.post(this.NotifiDatasetChanged);
            }
        }
    }

    public ContentTabletHeaderRecyclerAdapter(Context context, HeaderRecyclerInterface headerRecyclerInterface)
    {
        this.mContext = context;
        this.mHeaderRecyclerInterface = headerRecyclerInterface;
        this.mHandler = new Handler();
    }

    public int getSelected()
    {
        return this.selected;
    }

    public void setTexts(String[] texts, int selectedIndex)
    {
        boolean changed = false;
        // Null texts leave the current ones in place. An array with equal contents counts as
        // unchanged, so the stored widths survive.
        if ((texts != null) && ((this.mTexts == null) || (!Arrays.equals(texts, this.mTexts))))
        {
            this.mTexts = texts;
            this.viewWidth = new int[texts.length];
            changed = true;
        }
        // New texts always count as a change. With the same texts and the same index (for example
        // 2 and 2), nothing is posted.
        if ((changed) || (this.selected != selectedIndex))
        {
            this.selected = selectedIndex;
            changed = true;
        }
        if (changed) {
            this.mHandler.post(this.NotifiDatasetChanged);
        }
    }

    /**
     * Returns true only when the index differs, and only then posts a refresh.
     */
    public boolean setSelected(int selectedIndex)
    {
        boolean changed = false;
        if (this.selected != selectedIndex)
        {
            this.selected = selectedIndex;
            changed = true;
            this.mHandler.post(this.NotifiDatasetChanged);
        }
        return changed;
    }

    @Override
    public ListItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(2130903242, viewGroup, false);
        return new ListItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, int position)
    {
        holder.label.setSelected(position == this.selected);
        // Clears the listener before requestFocus and restyling, so a recycled holder's listener
        // for its earlier position is not fired.
        if (CoreNationApp.isAndroidTV())
            holder.label.setOnFocusChangeListener(null);
        if ((position == this.focused) && (this.mRecyclerHasFocus)) {
            holder.label.requestFocus();
        }
        holder.label.setText(this.mTexts[position]);
        if (holder.label.isSelected())
        {
            holder.label.setTextColor(this.mContext.getResources().getColorStateList(2131689687));
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mContext.getResources().getDimension(2131427373));
        }
        else
        {
            holder.label.setTextColor(this.mContext.getResources().getColorStateList(2131689686));
            holder.label.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.mContext.getResources().getDimension(2131427359));
        }
        if (CoreNationApp.isAndroidTV()) {
            holder.label.setOnFocusChangeListener(new HeaderFocusChangeListener(this, position));
        }
        // Measuring with 0 specs, which means unspecified, gives the label's natural width for its
        // current text and size.
        holder.label.measure(0, 0);
        // Writing here needs setTexts to have run first, since viewWidth is allocated there.
        this.viewWidth[position] = holder.label.getMeasuredWidth();
    }

    @Override
    public int getItemCount()
    {
        return this.mTexts != null ? this.mTexts.length : 0;
    }

    public int getWidthForView(int position)
    {
        // Gives 0 for positions past the array or before any texts were set.
        return this.viewWidth != null && this.viewWidth.length > position? this.viewWidth[position] : 0;
    }

    /**
     * Callback held by the adapter as mHeaderRecyclerInterface, taking a position.
     */
    public abstract interface HeaderRecyclerInterface
    {
        public abstract void onFocusChanged(int position);
    }

    public static final class ListItemViewHolder extends RecyclerView.ViewHolder
    {
        public TextView label;

        public ListItemViewHolder(View view)
        {
            super(view);
            // Casts the row root itself, so the inflated layout's root must be a TextView.
            this.label = ((TextView)view);
        }
    }
}
