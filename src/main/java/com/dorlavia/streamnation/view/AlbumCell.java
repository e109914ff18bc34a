/*
 * Shows one album as a list cell with its thumbnail, title, release year and a marker for albums
 * the user does not own, then reads the album's download state from the local database off the UI
 * thread to show or hide a dot icon. setAlbum does nothing when given an album equal to the one
 * already shown. Otherwise it refreshes the views and starts a GetAlbumState task. The task
 * captures the album bound at the time it was created and drops its result if the cell has since
 * been bound to a different object, so a reused cell never shows another album's state.
 */
package com.dorlavia.streamnation.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;

public class AlbumCell extends RelativeLayout
{
    private TextView mCellTitle, mCellSubtitle;
    private NetworkImageView mIv;
    private TextView mFriendIv;
    ImageView mDotIv;
    /**
     * The album currently bound to the cell. GetAlbumState compares against it by reference, not
     * with equals.
     */
    private Object mObject;

    public AlbumCell(Context context)
    {
        super(context);
        commonInit(context);
    }

    public AlbumCell(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        commonInit(context);
    }

    public AlbumCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        commonInit(context);
    }

    private void commonInit(Context context)
    {
        inflate(context, R.layout.view_album_cell, this);

        mIv = (NetworkImageView) findViewById(R.id.image);
        mCellTitle = (TextView) findViewById(R.id.cell_title);
        mCellSubtitle = (TextView) findViewById(R.id.cell_subtitle);
        mDotIv = (ImageView) findViewById(R.id.dot);
        mFriendIv = (TextView) findViewById(R.id.friend);
    }

    public void setAlbum(Album object)
    {
        // On the first bind mObject is null, so the album is always drawn. After that, rebinding
        // an equal album skips the thumbnail reload and the database query.
        if (mObject == null || !mObject.equals(object))
        {
            mObject = object;

            mIv.setImageUrl(ContentUtils.getThumbForList(object).getUri(), CoreNationApp.getInstance().getImageLoader());

            mCellTitle.setText(object.getTitle());
            // The year is the text before the first dash, but only when that dash is at index 2 or
            // later. For example, "2014-05-01" gives "2014", while "1-05" or a date with no dash
            // leaves the subtitle empty.
            if (object.getReleaseDate() != null && object.getReleaseDate().length() > 0 && object.getReleaseDate().indexOf("-") > 1)
            {
                mCellSubtitle.setText(object.getReleaseDate().substring(0, object.getReleaseDate().indexOf("-")));
            }
            else
            {
                mCellSubtitle.setText("");
            }
            // The friend label is shown only when the current user is not the album's owner.
            mFriendIv.setVisibility(object.isOwner() ? View.GONE : View.VISIBLE);

            // load the album state from the database
            new GetAlbumState(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object.getId());
        }
    }

    public static class GetAlbumState extends AsyncTask<Long, Void, Integer>
    {
        final AlbumCell cell;
        private final Object album;

        protected GetAlbumState(AlbumCell cell)
        {
            this.cell = cell;
            // Snapshots mObject at construction, so the task must be created after setAlbum has
            // assigned the new album, as it is.
            this.album = cell.mObject;
        }

        @Override
        protected Integer doInBackground(Long... params)
        {
            long mAlbumId = params[0];
            // Runs on the pool executor. params[0] is the album id passed by setAlbum.
            return DNDatabaseHelper.sharedInstance(cell.getContext()).getAlbumState(mAlbumId);
        }

        @Override
        protected void onPostExecute(Integer downloadState)
        {
            // If the cell was rebound while the query ran, this result belongs to another album
            // and is discarded.
            if (cell.mObject != album)
            {
                return;
            }
            // State 8 and any other positive state both show the same active icon. Zero or a
            // negative state hides the dot.
            if (downloadState == 8)
            {
                // downloaded
                cell.mDotIv.setVisibility(View.VISIBLE);
                cell.mDotIv.setImageResource(R.drawable.offline_icon_active);
            }
            else if (downloadState > 0)
            {
                cell.mDotIv.setVisibility(View.VISIBLE);
                cell.mDotIv.setImageResource(R.drawable.offline_icon_active);
            }
            else
            {
                cell.mDotIv.setVisibility(View.GONE);
            }
        }
    }
}
