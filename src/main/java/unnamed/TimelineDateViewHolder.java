package unnamed;

import android.widget.TextView;

/**
 * View holder of a month cell in the timeline dates grid.
 */
public class TimelineDateViewHolder {
    public TextView textView;
}
