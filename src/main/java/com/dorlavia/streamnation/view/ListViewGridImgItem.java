/*
 * A grid cell view that shows one Content item as a thumbnail, with an optional text legend and
 * video badge, and passes taps on to a listener. Each constructor runs commonInit, which inflates
 * the layout, fixes the height if one was given and looks up the child views. setContent rebinds
 * the views only when the item changes or no image URL is set yet. It picks a scale type, legend
 * and reported id, then either loads a medium thumbnail through the app's image loader or shows a
 * placeholder for the item type. clearView drops the bound content.
 */
package com.dorlavia.streamnation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.MovieContent;
import com.dorlavia.data.model.TVShowContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.widget.TouchableImageView;

public class ListViewGridImgItem extends RelativeLayout implements View.OnClickListener {
    private Content mContent;
    /**
     * Id handed to the listener on click: the content id by default, replaced by the show id for
     * episodes that have show metadata, or by the movie id for movies.
     */
    private long mId;
    private TextView mLegend;
    private TouchableImageView mTouchableImageView;
    private ImageView mVideoIcon;
    private ListViewGridCell.ListViewGridCellListener mGridCellListener;
    /**
     * Fixed pixel height, set only by the two-argument constructor; zero leaves sizing to the
     * layout and also decides legend versus video icon for other media.
     */
    private int mItemHeight;

    public ListViewGridImgItem(Context context, int height) {
        super(context);
        // Assigned before commonInit because commonInit reads it to size the cell.
        this.mItemHeight = height;
        commonInit(context);
    }

    public ListViewGridImgItem(Context context) {
        super(context);
        commonInit(context);
    }

    public ListViewGridImgItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public ListViewGridImgItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    private void commonInit(Context context) {
        inflate(context, R.layout.view_listview_grid_img_item, this);
        // Existing layout params are adjusted in place; otherwise new AbsListView params are
        // created with full width and the fixed height.
        if (mItemHeight > 0) {
            if (getLayoutParams() != null) {
                getLayoutParams().height = mItemHeight;
            } else {
                setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, mItemHeight));
            }
        }
        mLegend = (TextView) findViewById(R.id.legend);
        mTouchableImageView = (TouchableImageView) findViewById(R.id.image);
        mVideoIcon = (ImageView) findViewById(R.id.video_icon);

        setOnClickListener(this);
    }

    public Content getContent() {
        return mContent;
    }

    public void setContent(Content content, ListViewGridCell.ListViewGridCellListener gridCellListener) {
        // The listener is replaced on every call, even when the bound views are kept.
        this.mGridCellListener = gridCellListener;

        // Rebinds on first use, when a non-null content has a different id, or when the image view
        // has no URL; otherwise a recycled cell showing the same item keeps its image.
        if (mContent == null || content != null && content.getId() != mContent.getId() || mTouchableImageView.getUrl() == null || mTouchableImageView.getUrl().isEmpty()) {

            mContent = content;
            mId = mContent.getId();
            boolean needToLoadImage = false;
            // Hidden by default; only the generic video branch below shows it again.
            mVideoIcon.setVisibility(View.GONE);

            boolean needPaletteBackground = false;
            if (mContent.getItemType() == Content.ItemType.Photo || mContent.getItemType() == Content.ItemType.Video) {
                mTouchableImageView.setOriginalScaleType(ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.FIT_CENTER);
                if (mContent.getMediaType() == Content.MediaType.Episode) {
                    needPaletteBackground = true;

                    // Relies on Episode media type implying a TVShowContent instance.
                    TVShowContent showContent = (TVShowContent) mContent;
                    if (showContent != null) {
                        if (showContent.getMediaMetadata() != null && showContent.getMediaMetadata().getTvShowEpisode() != null) {
                            if (showContent.getMediaMetadata().getTvShow() != null) {
                                mId = showContent.getMediaMetadata().getTvShow().getShowId();
                            }

                            int season = showContent.getMediaMetadata().getTvShowEpisode().getSeasonNumber();
                            int episode = showContent.getMediaMetadata().getTvShowEpisode().getEpisodeNumber();

                            // Zero-padded to two digits: season 3, episode 12 gives "S03E12", then
                            // a newline and the episode name; season 10 gives "S10".
                            String seasonLegend = (season >= 10) ? "S" + season : "S0" + season;
                            String episodeLegend = (episode >= 10) ? "E" + episode : "E0" + episode;

                            String legend = seasonLegend + episodeLegend + "\n" + showContent.getMediaMetadata().getTvShowEpisode().getName();
                            mLegend.setText(legend);
                        }

                        // Shown even when episode metadata is missing, in which case the legend
                        // keeps whatever text it had before.
                        mLegend.setVisibility(View.VISIBLE);
                    }
                } else if (mContent.getMediaType() == Content.MediaType.Movie) {
                    needPaletteBackground = true;
                    mId = ((MovieContent) mContent).getMediaMetadata().getMovie().getMovieId();
                    mLegend.setVisibility(View.GONE);
                } else {
                    mTouchableImageView.setOriginalScaleType(ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP);
                    mLegend.setText(mContent.getTitle());
                    // With a fixed height the title is shown; without one the title is hidden and
                    // video items get the badge instead.
                    if (mItemHeight > 0) {
                        mLegend.setVisibility(View.VISIBLE);
                        mVideoIcon.setVisibility(View.GONE);
                    } else {
                        mLegend.setVisibility(View.GONE);
                        if (mContent.getItemType() == Content.ItemType.Video) {
                            mVideoIcon.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Every photo or video item takes the network thumbnail path.
                needToLoadImage = true;
            } else {
                // Non-media items show their title with a per-type placeholder and no remote
                // image.
                mLegend.setText(mContent.getTitle());
                mLegend.setVisibility(View.VISIBLE);
                mTouchableImageView.setOriginalScaleType(ImageView.ScaleType.CENTER_INSIDE, ImageView.ScaleType.CENTER_CROP);
            }

            mTouchableImageView.setBackground(null);
            // The background is cleared first, so a palette from a previous item does not carry
            // over.
            mTouchableImageView.setNeedPaletteBackground(needPaletteBackground);

            if (needToLoadImage) {
                mTouchableImageView.setDefaultImageResId(R.drawable.transparent_palette_background);
                // Casts to MediaContent and requests the "medium" thumbnail.
                mTouchableImageView.setImageUrl(ContentUtils.getThumb((MediaContent) mContent, "medium").getUri(), CoreNationApp.getInstance().getImageLoader());
            } else {
                if (mContent.getItemType() == Content.ItemType.Caption) {
                    mTouchableImageView.setDefaultImageResId(R.drawable.item_comment);
                } else if (mContent.getItemType() == Content.ItemType.Music) {
                    mTouchableImageView.setDefaultImageResId(R.drawable.item_music);
                } else if (mContent.getItemType() == Content.ItemType.Document) {
                    mTouchableImageView.setDefaultImageResId(R.drawable.item_doc);
                } else {
                    mTouchableImageView.setDefaultImageResId(R.drawable.transparent_palette_background);
                }
                mTouchableImageView.setImageUrl("", CoreNationApp.getInstance().getImageLoader());
            }
        }

    }

    /**
     * Hides legend and badge and clears the bitmap; nulling mContent makes the next setContent
     * rebind and makes onClick ignore taps.
     */
    public void clearView() {
        mLegend.setVisibility(View.GONE);
        mVideoIcon.setVisibility(View.GONE);
        mTouchableImageView.setImageBitmap(null);
        mContent = null;
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored for folders, items with no type, or when no listener has been set.
        if (mContent != null && (mContent.getItemType() != null && mContent.getItemType() != Content.ItemType.Folder) && mGridCellListener != null) {
            mGridCellListener.onGridCellClicked(mContent, mId);
        }
    }
}
