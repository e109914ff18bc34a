/*
 * Holds the views of a playlist row with a download button and routes clicks on the button, title
 * and divider to the adapter, which must implement View.OnClickListener.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.PlaylistRecyclerAdapter;
import com.dorlavia.views.widget.DownloadButton;

public class PlaylistDownloadViewHolder extends RecyclerView.ViewHolder {
    final PlaylistRecyclerAdapter adapter;
    public TextView title;
    public View divider;
    public DownloadButton downloadButton;

    public PlaylistDownloadViewHolder(PlaylistRecyclerAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        // The title is looked up under R.id.playPauseButton, so the row layout needs a TextView
        // with that id.
        title = (TextView) view.findViewById(R.id.playPauseButton);
        divider = view.findViewById(R.id.divider);
        downloadButton = (DownloadButton) view.findViewById(R.id.downloadButton);

        // Attach click to download button
        downloadButton.setOnClickListener(adapter);

        // Attach std click
        title.setOnClickListener(adapter);
        // A null result from any of the three lookups would make these calls throw, so the layout
        // must contain all three ids.
        divider.setOnClickListener(adapter);
    }
}
