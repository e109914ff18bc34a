package unnamed;

import android.widget.TextView;

/**
 * View holder of a year header in the timeline dates grid.
 */
public class TimelineHeaderViewHolder {
    public TextView textView;
}
