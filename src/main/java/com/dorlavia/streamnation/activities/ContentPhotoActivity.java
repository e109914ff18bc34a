/*
 * Shows a swipeable full-screen pager of media items, built either from a serialized list of
 * MediaContent or from an id array passed in the launch Intent, and opens it at a given position.
 * Page selection and the item callbacks all funnel into updateMeta. It finds the current page view
 * through its adapter tag, sends one analytics event per page, fills the location and camera
 * fields and the friend-avatar button, and then animates the bottom panel through showBottom.
 * mIsShowingActionBar is shared by the tap toggle in showActionBar and by updateMeta, so the
 * bottom panel only appears while the toolbar is shown. The options menu offers download and print
 * according to the current content; doPrintBitmap passes a bitmap to the support PrintHelper.
 */
package com.dorlavia.streamnation.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.adapters.FullScreenImageAdapter;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.streamnation.R;
import com.dorlavia.utils.Connectivity;
import com.dorlavia.utils.DownloadBitmapService;
import com.dorlavia.utils.DownloadBitmapThread;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.views.FullScreenImageItem;
import com.dorlavia.views.widget.FadeInNetworkImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DelayedLaunchTask;
import unnamed.HideActionBarTask;
import unnamed.PrintResultListener;
import androidx.print.PrintHelper;

public class ContentPhotoActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        FullScreenImageItem.OnFullScreenContentListener {
    /**
     * Intent extra keys written by the two getIntent factories and read in onCreate; when the list
     * extra is present it wins, and the ids are recomputed from it.
     */
    public static final String ARG_CONTENT_LIST = "arg_content_list";
    public static final String ARG_CONTENT_IDS = "arg_content_ids";
    public static final String PHOTO_POSITION_TAG = "photo_position_tag";

    /**
     * Null when the activity was launched with ids only; mIds is non-null in both launch modes,
     * and updateMeta does nothing while it is null.
     */
    private ArrayList<MediaContent> mMediaContents;
    private long[] mIds;

    private ViewPager mViewPager;
    /**
     * Starts at the position extra (default 0) and follows onPageSelected; getCurrentContent uses
     * it only as a bounds check.
     */
    private int mCurrentPosition;

    private FullScreenImageAdapter mAdapter;

    private View mMetadataView;

    private TextView mLocationTextView;
    private TextView mFocalTextView;
    private TextView mApertureTextView;
    private TextView mIsoTextView;

    private FadeInNetworkImageView mBottomActionButton;
    private View mBottomGroup;

    private Animation mHideAB;
    private Animation mShowAB;

    private Toolbar mToolbar;

    /**
     * Limits tagEvent to one event per page selection: updateMeta also runs on every metadata
     * load, so without this flag the same page would be tagged again. onPageSelected resets it.
     */
    private boolean mPageTagged = false;

    @Override
    protected void onDestroy() {
        // Starts the toolbar fade-in and marks it shown; it does nothing if setupActionBar never
        // ran.
        showActionBarAnimated();
        super.onDestroy();
    }

    /**
     * The list goes in as a Serializable ArrayList; FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * Context start this screen.
     */
    public static Intent getIntent(Context caller, ArrayList<MediaContent> mediaContents, int position) {
        final Intent intent = new Intent(caller, ContentPhotoActivity.class);

        intent.putExtra(ARG_CONTENT_LIST, mediaContents);
        intent.putExtra(PHOTO_POSITION_TAG, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Same as the list variant, but the adapter is built from ids alone and no MediaContent
     * travels in the Intent.
     */
    public static Intent getIntent(Context caller, long[] ids, int position) {
        final Intent intent = new Intent(caller, ContentPhotoActivity.class);

        intent.putExtra(ARG_CONTENT_IDS, ids);
        intent.putExtra(PHOTO_POSITION_TAG, position);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * Written by updateMeta and read by showBottom to decide whether the metadata container is
     * VISIBLE or INVISIBLE.
     */
    private boolean mHasMetadata;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the id array is written to the saved state, under the key "mIds".
        outState.putSerializable("mIds", mIds);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_content_image);

        mShowAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_ab);
        mHideAB = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_ab);
        // Fill-after keeps the toolbar at the final alpha once a fade ends; without it the view
        // would snap back to its resting state.
        mShowAB.setFillAfter(true);
        mHideAB.setFillAfter(true);

        final Intent intent = getIntent();

        mCurrentPosition = intent.getIntExtra(PHOTO_POSITION_TAG, 0);
        mIds = intent.getLongArrayExtra(ARG_CONTENT_IDS);

        mMediaContents = (ArrayList<MediaContent>) intent.getSerializableExtra(ARG_CONTENT_LIST);

        mViewPager = (ViewPager) findViewById(R.id.fullscreen_pager);

        // With no list the adapter works from ids. Otherwise the ids are derived from the list so
        // that updateMeta's mIds guard passes in both modes. If neither extra is present, mIds
        // stays null and updateMeta is a no-op.
        if (mMediaContents == null) {
            mAdapter = new FullScreenImageAdapter(this, mIds);
        } else {
            mIds = Content.getIds(mMediaContents);
            mAdapter = new FullScreenImageAdapter(this, mMediaContents);
        }

        mBottomGroup = findViewById(R.id.bottom_group);
        mMetadataView = findViewById(R.id.metadata_container);

        mLocationTextView = (TextView) findViewById(R.id.image_location_textview);
        mFocalTextView = (TextView) findViewById(R.id.focal_textview);
        mApertureTextView = (TextView) findViewById(R.id.aperture_textview);
        mIsoTextView = (TextView) findViewById(R.id.iso_textview);

        mBottomActionButton = (FadeInNetworkImageView) findViewById(R.id.fullscreen_action_button);
        // The avatar button stays hidden until updateMeta finds friend content on the current
        // page.
        mBottomActionButton.setVisibility(View.GONE);

        mViewPager.setAdapter(mAdapter);

        // The page is set before the listener is registered, so the opening page does not fire
        // onPageSelected; its metadata is filled when updateMeta is reached another way, such as
        // onMetadataLoaded.
        mViewPager.setCurrentItem(mCurrentPosition);
        mViewPager.setOnPageChangeListener(this);

        // setupActionBar must run before the hide is scheduled, because the hide and show methods
        // do nothing while mToolbar is null.
        setupActionBar();

        hideActionBarAfter();
    }

    /**
     * Starts true because the toolbar is visible on open; showActionBar flips between hiding and
     * showing based on it.
     */
    private boolean mIsShowingActionBar = true;

    public void hideActionBarAnimated() {
        if (mToolbar != null) {
            // Clearing first cancels a fade still in progress, so the new one starts from a known
            // state.
            mToolbar.clearAnimation();
            mToolbar.startAnimation(mHideAB);
            mIsShowingActionBar = false;
        }
    }

    public void showActionBarAnimated() {
        if (mToolbar != null) {
            mToolbar.clearAnimation();
            mToolbar.startAnimation(mShowAB);
            mIsShowingActionBar = true;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        SlidingPanelActivity.applyBackground(null, this);
    }

    private void setupActionBar() {
        mToolbar = (Toolbar) findViewById(R.id.activity_toolbar);
        // Removing the default insets lets the custom toolbar layout use the full width.
        mToolbar.setContentInsetsAbsolute(0, 0);
        View closeButton = mToolbar.findViewById(R.id.toolbar_close_button);
        closeButton.setOnClickListener(this);

        setSupportActionBar(mToolbar);

        final ActionBar ab = getSupportActionBar();
        // Title and home are hidden, so the toolbar shows only the close button and the menu
        // items.
        ab.setDisplayShowTitleEnabled(false);
        ab.setDisplayShowHomeEnabled(false);
    }

    // Hides the toolbar a few seconds after the screen opens.
    private void hideActionBarAfter() {
        final Handler handler = new Handler();
        // The Handler is created on the UI thread in onCreate, so the task runs there 3000 ms
        // later.
        handler.postDelayed(new HideActionBarTask(this), 3000);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clearing the flag lets the newly selected page be tagged once.
        mCurrentPosition = position;
        mPageTagged = false;
        updateMeta();
    }

    private void tagEvent(String contentType, boolean shared) {
        final Context context = this;
        // Skips tagging while the activity is finishing or once this page has already been tagged.
        if (context != null && !isFinishing() && !mPageTagged) {
            try {
                // The flag is set before the JSON is built, so a JSONException still counts the
                // page as tagged and it is not retried.
                mPageTagged = true;
                final JSONObject params = new JSONObject();
                params.put("Content", contentType);
                params.put("Network", Connectivity.getTagValue(getApplicationContext()));
                // Callers pass the negation of isFriendContent: the user's own content gives "Own"
                // and friend content gives "From Friend".
                params.put("Shared", (shared) ? "Own" : "From Friend");
                MixpanelUtils.getInstance().tagEvent("Content Overlay View", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onMetadataLoaded(MediaContent content) {
        // The loaded content is ignored and the current page is re-read, so a load for a
        // neighbouring page also refreshes the current page's view.
        updateMeta();
    }

    @Override
    public void showActionBar() {
        // Acts as a toggle despite its name: if the toolbar is visible it hides the toolbar and
        // the bottom panel, otherwise it shows both.
        if (mToolbar != null) {
            if (mIsShowingActionBar) {
                hideActionBarAnimated();
                showBottom(false);
            } else {
                showActionBarAnimated();
                showBottom(true);
            }
        }
    }

    @Override
    public void launchPlayer(MediaContent content) {

    }

    /**
     * Resets mHasMetadata and then rebuilds the overlay for the page the pager currently shows.
     * The page view is looked up by the adapter's tag; if that view does not exist yet, nothing is
     * filled and the bottom panel is hidden because isPhoto stays false.
     */
    private void updateMeta() {
        mHasMetadata = false;
        if (mIds != null && mViewPager != null && mAdapter != null) {
            Object tag = mAdapter.getTag(mViewPager.getCurrentItem());
            FullScreenImageItem item = (FullScreenImageItem) mViewPager.findViewWithTag(tag);

            boolean isPhoto = false;
            if (item != null) {
                if (item.getContent() != null) {
                    MediaContent content = item.getContent();
                    isPhoto = content.getItemType() == Content.ItemType.Photo;
                    boolean shared = ContentUtils.isFriendContent(content);

                    if (content != null) {
                        if (isPhoto) {
                            tagEvent("Photo", !shared);
                        } else {
                            tagEvent("Video", !shared);
                        }
                    }

                    // The metadata block opens only for a photo with a city, an ISO above 0, an
                    // f-number or a focal length. Otherwise the text views keep the previous
                    // page's values, but mHasMetadata stays false so showBottom hides the
                    // container.
                    if (content != null && content.getMetadata() != null && isPhoto
                            && (content.getMetadata().getCityName() != null
                            || content.getMetadata().getIso() > 0
                            || content.getMetadata().getFNumber() != null
                            || content.getMetadata().getFocalLength() != null)) {
                        // A missing or empty city collapses the row with GONE, while the camera
                        // fields below use INVISIBLE and keep their space.
                        if (content.getMetadata().getCityName() != null && content.getMetadata().getCityName().length() > 0) {
                            mLocationTextView.setText(content.getMetadata().getCityName());
                            mLocationTextView.setVisibility(View.VISIBLE);
                        } else {
                            mLocationTextView.setVisibility(View.GONE);
                        }

                        if (content.getMetadata().getFocalLength() != null) {
                            mFocalTextView.setText(content.getMetadata().getFocalLength());
                            mFocalTextView.setVisibility(View.VISIBLE);
                        } else {
                            mFocalTextView.setText("");
                            mFocalTextView.setVisibility(View.INVISIBLE);
                        }
                        if (content.getMetadata().getFNumber() != null) {
                            mApertureTextView.setText(content.getMetadata().getFNumber());
                            mApertureTextView.setVisibility(View.VISIBLE);
                        } else {
                            mApertureTextView.setText("");
                            mApertureTextView.setVisibility(View.INVISIBLE);
                        }

                        // The threshold here is -1, not the 0 used to open the block. A photo with
                        // a city and ISO 0 therefore shows "0", but ISO 0 on its own does not open
                        // the block.
                        if (content.getMetadata().getIso() > -1) {
                            mIsoTextView.setText(content.getMetadata().getIso() + "");
                            mIsoTextView.setVisibility(View.VISIBLE);
                        } else {
                            mIsoTextView.setText("");
                            mIsoTextView.setVisibility(View.INVISIBLE);
                        }
                        mHasMetadata = true;
                    }

                    // For friend content the generic account icon is set first and then replaced
                    // by the avatar URL if one exists, so the placeholder remains when there is no
                    // avatar; the click listener is cleared.
                    if (shared) {
                        mBottomActionButton.setImageResource(R.drawable.ic_account_circle_white_48dp);
                        if (content.getUser() != null && content.getUser().getAvatarUrl() != null) {
                            mBottomActionButton.setImageUrl(
                                    content.getUser().getAvatarUrl(),
                                    CoreNationApp.getInstance().getImageLoader());
                        }
                        mBottomActionButton.setOnClickListener(null);
                        mBottomActionButton.setVisibility(View.VISIBLE);
                    } else {
                        mBottomActionButton.setVisibility(View.GONE);
                    }
                }
            }
            // The bottom panel appears only for photos while the toolbar is showing; videos and
            // unresolved pages hide it.
            if (isPhoto && mIsShowingActionBar) {
                showBottom(true);
            } else {
                showBottom(false);
            }
            // Forces onPrepareOptionsMenu to run again so download and print match the new page.
            invalidateOptionsMenu();
        }
    }

    /**
     * New animations are loaded on each call. To show with the group hidden, the metadata
     * visibility is set without animation and the group slides in. If the group is already
     * visible, only the metadata container animates in or out to match mHasMetadata. To hide, a
     * visible group drops its metadata at once and slides out; otherwise only the metadata slides
     * out.
     */
    private void showBottom(boolean show) {
        Animation inAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_bottom);
        Animation outAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_out_to_top);
        if (mBottomGroup != null) {
            mBottomGroup.clearAnimation();
        }
        if (mMetadataView != null) {
            mMetadataView.clearAnimation();
        }
        if (show) {
            if (mBottomGroup.getVisibility() != View.VISIBLE) {
                if (mHasMetadata) {
                    mMetadataView.setVisibility(View.VISIBLE);
                } else {
                    mMetadataView.setVisibility(View.INVISIBLE);
                }
                mBottomGroup.startAnimation(inAnim);
                mBottomGroup.setVisibility(View.VISIBLE);
            } else if (mHasMetadata && mMetadataView.getVisibility() != View.VISIBLE) {
                mMetadataView.startAnimation(inAnim);
                mMetadataView.setVisibility(View.VISIBLE);
            } else if (!mHasMetadata && mMetadataView.getVisibility() != View.INVISIBLE) {
                mMetadataView.startAnimation(outAnim);
                mMetadataView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mBottomGroup.getVisibility() != View.INVISIBLE) {
                mMetadataView.setVisibility(View.INVISIBLE);
                mBottomGroup.startAnimation(outAnim);
                mBottomGroup.setVisibility(View.INVISIBLE);
            } else {
                mMetadataView.startAnimation(outAnim);
                mMetadataView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Cancels the pending launch task so it only runs if the activity stays resumed.
        mLaunchHandler.removeCallbacks(LaunchActivity);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        mLaunchHandler.removeCallbacks(LaunchActivity);
        // Removing before posting keeps at most one pending task, so it fires 2000 ms after the
        // latest resume.
        mLaunchHandler.postDelayed(LaunchActivity, 2000);
        super.onPostResume();
    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper.
     */
    private final Handler mLaunchHandler = new Handler();

    private Runnable LaunchActivity = new DelayedLaunchTask(this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_full, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Case by case: an own photo shows both download and print; a friend's photo hides both; a
        // video hides print and leaves download as the menu resource set it; any other type hides
        // both.
        final MediaContent item = getCurrentContent();
        if (item == null) {
            return super.onPrepareOptionsMenu(menu);
        } else {
            final MenuItem downloadMenu = menu.findItem(R.id.menu_action_download);
            final MenuItem printMenu = menu.findItem(R.id.menu_action_print);
            if (downloadMenu != null) {
                if (item != null && item.getItemType() == Content.ItemType.Photo) {
                    if (item == null || ContentUtils.isFriendContent(item)) {
                        downloadMenu.setVisible(false);
                        printMenu.setVisible(false);
                    } else {
                        downloadMenu.setVisible(true);
                        printMenu.setVisible(true);
                    }
                } else {
                    printMenu.setVisible(false);
                    if (item == null || item.getItemType() != Content.ItemType.Video) {
                        downloadMenu.setVisible(false);
                    }
                }
            }
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Download passes the content and the SAVE action to DownloadBitmapService as extras, and
        // the analytics event is sent as the service is started. Print instead starts a
        // DownloadBitmapThread with the PRINT action and a PrintResultListener.
        if (id == R.id.menu_action_download) {
            final Content content = getCurrentContent();
            if (content != null) {
                Intent intent = new Intent(getApplicationContext(), DownloadBitmapService.class);
                intent.putExtra("CONTENT_TO_SAVE", content);
                intent.putExtra("ACTION_TO_PERFORM", DownloadBitmapService.DownloadBitmapAction.SAVE);
                tagDownload((content.getItemType() == Content.ItemType.Photo) ? "Photo" : "Video");
                startService(intent);
            }
        } else if (id  == R.id.menu_action_print && getCurrentContent() != null) {
            (new DownloadBitmapThread(new PrintResultListener(this, null), getCurrentContent(), DownloadBitmapService.DownloadBitmapAction.PRINT)).start();
        }

        // The superclass is always called, whether or not an item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * tagDownload, configures a JSONObject with appropriate values to be sent to Mixpanel for a completed download
     *
     * @param  contentType <String> - the type of content
     */
    private void tagDownload(String contentType) {
        // On a JSONException the stack trace is printed and no event is sent.
        try {
            final JSONObject properties = new JSONObject();
            properties.put("Content", contentType);
            properties.put("Option", "Download");
            properties.put("Medium", "Detail page");
            MixpanelUtils.getInstance().tagEvent("Manage Content Success", properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private MediaContent getCurrentContent() {
        // mCurrentPosition only guards the range, while the lookup uses the pager's current item;
        // the result is null when that page view is not found.
        if (mAdapter != null && mViewPager != null && mAdapter.getCount() > mCurrentPosition && mCurrentPosition >= 0) {
            final FullScreenImageItem view = (FullScreenImageItem) mViewPager.findViewWithTag(mAdapter.getTag(mViewPager.getCurrentItem()));
            return (view != null) ? view.getContent() : null;
        }
        else return null;
    }

    @Override
    public void onClick(View view) {
        // The close button behaves exactly like the back key.
        if (view.getId() == R.id.toolbar_close_button) {
            onBackPressed();
        }
    }

    // Prints the downloaded bitmap, or releases it when printing is not possible.
    public static void doPrintBitmap(Bitmap bitmap, Content content, Context context) {
        // With no bitmap or no context, the bitmap held under the content's id is released and
        // nothing prints; content must be non-null in both paths.
        if (bitmap == null || context == null) {
            DownloadBitmapThread.releaseBitmap(content.getId());
            return;
        }
        final PrintHelper printer = new PrintHelper(context);
        // SCALE_MODE_FIT scales the whole image to fit within the page. For a title of "Beach",
        // the job is named "Beach - StreamNation".
        printer.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printer.printBitmap(
                content.getTitle() + " - StreamNation",
                bitmap);
    }
}
