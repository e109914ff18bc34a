/*
 * Holds a tablet header made of two rows that share one row layout. Each row is found by its own
 * id, and its title and subtitle are then looked up inside that row, so the same title and
 * subtitle ids can appear in both rows without clashing.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.PlaylistRecyclerAdapter;

public class PlaylistViewHolder extends RecyclerView.ViewHolder {
    final PlaylistRecyclerAdapter adapter;

    public View         firstRow,
            secondRow;
    public TextView     firstTitle,
            firstSubtitle,
            secondTitle,
            secondSubtitle;

    public PlaylistViewHolder(PlaylistRecyclerAdapter adapter, View v) {
        super(v);
        this.adapter = adapter;

        firstRow =           v.findViewById(R.id.tablet_header_first);
        secondRow =          v.findViewById(R.id.tablet_header_second);

        // First Row
        firstTitle =        (TextView) firstRow.findViewById(R.id.tablet_header_row_title);
        firstSubtitle =     (TextView) firstRow.findViewById(R.id.tablet_header_row_subtitle);

        // Second Row
        secondTitle =       (TextView) secondRow.findViewById(R.id.tablet_header_row_title);
        secondSubtitle =    (TextView) secondRow.findViewById(R.id.tablet_header_row_subtitle);
     }
}
