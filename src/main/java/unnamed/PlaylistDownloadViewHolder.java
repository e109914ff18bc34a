package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.PlaylistRecyclerAdapter;
import com.dorlavia.views.widget.DownloadButton;

/**
 * View holder for a playlist row with a download button. The adapter is the click listener for all
 * three views.
 */
public class PlaylistDownloadViewHolder extends RecyclerView.ViewHolder {
    final PlaylistRecyclerAdapter adapter;
    public TextView mTitle;
    public View mDivider;
    public DownloadButton mDownloadButton;

    public PlaylistDownloadViewHolder(PlaylistRecyclerAdapter adapter, View view) {
        super(view);

        this.adapter = adapter;
        mTitle = (TextView) view.findViewById(R.id.recycler_title);
        mDivider = view.findViewById(R.id.recycler_divider);
        mDownloadButton = (DownloadButton) view.findViewById(R.id.list_item_download_button);

        // Attach click to download button
        mDownloadButton.setOnClickListener(adapter);

        // Attach std click
        mTitle.setOnClickListener(adapter);
        mDivider.setOnClickListener(adapter);
    }
}
