/*
 * Shows one video source as a row the user can pick to play or to download, depending on its
 * SourceType. setContent binds the content and registers the view, through a weak reference, with
 * the download service. It then fills the avatar, name and duration/height labels, loads any saved
 * download record and calls handleButtons to show and enable one of the two buttons. Clicks go
 * either to the play path (runnables plus the OnSourceInterface callback) or to the download path
 * (database lookup, dialogs, prelaunchDownload). Download-service callbacks are posted to a UI
 * handler, and the view unregisters itself when detached.
 */
package com.dorlavia.views.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.HlsPlaylist;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadService;
import com.dorlavia.streamnation.fragments.settings.SettingsContentManagementFragment;
import com.dorlavia.utils.MixpanelUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ResumePlaybackRunnable;
import unnamed.SourcePlayRunnable;
import unnamed.DownloadSourceClickListener;
import unnamed.PrelaunchDownloadClickListener;
import unnamed.DismissClickListener;
import unnamed.DownloadPercentageRunnable;
import unnamed.DownloadStatusRunnable3;

/**
 * Acts as its own click, focus, download-progress and delete-dialog listener, so each of those
 * events comes back to a method of this same instance.
 */
public class SourceVideo extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener, DownloadService.DownloadServiceInterface, DownloadDeleteDialog.DownloadDeleteDialogInterface {

    /**
     * Only the (Activity, SourceType) constructor sets this, so views built by the other
     * constructors leave it null and onClick returns without doing anything.
     */
    public WeakReference<Activity> mActivityWeakReference;
    public VideoContent mContent;
    public TVShowEpisode mEpisode;
    private DownloadContentObject mDownloadContentObject;
    public TextView mButtonPlay;
    public boolean mStartOver;
    private DownloadService mDownloadService;
    public Object mObject;
    private TextView mQualityTv;
    /**
     * Created once and then reused, so the instance removed in onDetachedFromWindow is the very
     * one that setContent added to the service.
     */
    protected WeakReference<DownloadService.DownloadServiceInterface> mSelfWeakReference;
    public OnSourceInterface mSourceInterface;
    private TextView mFriendNameTv;
    private ImageView mFriendImageView;
    public DownloadButton mDownloadButton;
    private SourceType mSourceType = SourceType.Play;
    /**
     * When false, a play click skips the PlaySource/HideSources runnables but still notifies
     * mSourceInterface.
     */
    private boolean mLaunchPlayer = true;
    /**
     * Created in commonInit on the thread that builds the view, and used to move download-service
     * callbacks onto that thread.
     */
    private Handler mUIHandler;
    private TextView mAlreadyBorrowed;
    private View mLoadingBorrowed;
    /**
     * Both runnables are built at field initialisation with this view and are run or posted only
     * from onClick.
     */
    private Runnable PlaySource = new ResumePlaybackRunnable(this);
    private Runnable HideSources = new SourcePlayRunnable(this);

    public SourceVideo(Activity activity, SourceType type) {
        super(activity);
        mActivityWeakReference = new WeakReference<>(activity);
        mSourceType = type;
        commonInit(activity);
    }

    public SourceVideo(Context context) {
        super(context);
        commonInit(context);
    }

    public SourceVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public SourceVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    public void setLaunchPlayer(boolean value) {
        mLaunchPlayer = value;
    }

    /**
     * Picks the layout, padding and click setup for Android TV or mobile, then looks up every
     * child view that the other methods use.
     */
    private void commonInit(Context context) {
        if (CoreNationApp.isAndroidTV()) {
            inflate(context, 2130903292, this);
            setBackgroundResource(2130837994);
            setFocusable(true);
        } else
            inflate(context, 2130903243, this);
        int padding = (int) getResources().getDimension(2131427473);
        // On TV the padding goes on all four sides; on mobile it is vertical only.
        if (CoreNationApp.isAndroidTV())
            setPadding(padding, padding, padding, padding);
        else
            setPadding(0, padding, 0, padding);

        mFriendNameTv = (TextView) findViewById(R.id.friend_name_tv);
        mQualityTv = (TextView) findViewById(R.id.quality_tv);
        mFriendImageView = (ImageView) findViewById(R.id.friend_imageview);
        mButtonPlay = (TextView) findViewById(R.id.button_play);
        mAlreadyBorrowed = (TextView) findViewById(R.id.already_borrowed);
        mLoadingBorrowed = findViewById(R.id.loading_borrowed);

        mDownloadButton = (DownloadButton) findViewById(R.id.download_button_play);
        mDownloadButton.setOnClickListener(this);
        mDownloadButton.setIsPrimary(true);
        mUIHandler = new Handler();

        // Init Image View
        if (mFriendImageView instanceof NetworkImageView) {
            NetworkImageView networkImageView = (NetworkImageView) mFriendImageView;
            networkImageView.setDefaultImageResId(2130837765);
            networkImageView.setErrorImageResId(2130837765);
        } else if (mFriendImageView instanceof CircleNetworkImageView) {
            CircleNetworkImageView networkImageView = (CircleNetworkImageView) mFriendImageView;
            networkImageView.setDefaultImageResId(2130837765);
            networkImageView.setErrorImageResId(2130837765);
        }

        // On TV the whole row is clickable and sends its clicks to onClick, which matches them
        // through v.getId() == getId(). The bottom margin reuses the padding value to space
        // stacked rows.
        if (CoreNationApp.isAndroidTV()) {
            setClickable(true);
            setOnClickListener(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = padding;
            setLayoutParams(params);
        }
        setOnFocusChangeListener(this);
    }

    /**
     * Swaps button visibility only when the play button exists and the type really changes. For
     * example, going from Play to Download hides the play button and shows the download button.
     * startOver and the type are stored in every case.
     */
    public void refreshType(SourceType type, boolean startOver) {
        if (mButtonPlay != null && type != null && mSourceType != type) {
            if (type == SourceType.Play) {
                mButtonPlay.setVisibility(View.VISIBLE);
                mDownloadButton.setVisibility(View.GONE);
            } else {
                mButtonPlay.setVisibility(View.GONE);
                mDownloadButton.setVisibility(View.VISIBLE);
            }
        }
        mStartOver = startOver;
        mSourceType = type;
    }

    public MediaContent getContent() {
        return mContent;
    }

    /**
     * Registers with the service before the null check on content, so a view bound to null content
     * is still a listener. Its callbacks then return early because mContent is null.
     */
    public void setContent(VideoContent content, Object object, TVShowEpisode episode, DownloadService downloadService, OnSourceInterface sourceInterface) {
        mDownloadService = downloadService;
        mSourceInterface = sourceInterface;
        if (mDownloadService != null) {
            if (mSelfWeakReference == null) {
                mSelfWeakReference = new WeakReference<DownloadService.DownloadServiceInterface>(this);
            }
            mDownloadService.addDownloadServiceInterface(mSelfWeakReference);
        }
        mContent = content;
        mObject = object;
        mEpisode = episode;
        if (mContent != null) {
            CircleNetworkImageView circleNetworkImageView = null;

            // Keeps the circle view even when there is no avatar URL, so the TV branch below can
            // still set its border colour.
            if (mContent.getUser() != null) {
                if (mFriendImageView instanceof CircleNetworkImageView)
                    circleNetworkImageView = (CircleNetworkImageView) mFriendImageView;
                if (mContent.getUser().getAvatarUrl() != null) {
                    if (mFriendImageView instanceof NetworkImageView)
                        ((NetworkImageView) mFriendImageView).setImageUrl(mContent.getUser().getAvatarUrl(),
                                CoreNationApp.getInstance().getImageLoader());
                    else if (mFriendImageView instanceof CircleNetworkImageView) {
                        circleNetworkImageView = (CircleNetworkImageView) mFriendImageView;
                        circleNetworkImageView.setImageUrl(mContent.getUser().getAvatarUrl(),
                                CoreNationApp.getInstance().getImageLoader());
                    }
                }
            }

            if (CoreNationApp.isAndroidTV()) {
                if (mContent.getUser() != null) {
                    // Friend content gets a string-resource prefix, a bold name and a coloured
                    // border. Other content gets only the bold name and a transparent border.
                    if (ContentUtils.isFriendContent(content)) {
                        mFriendNameTv.setTextColor(getResources().getColor(2131689532));
                        mFriendNameTv.setText(Html.fromHtml(getResources().getString(2131296367)  + " " + "<b>" + mContent.getUser().getFullName() + "</b>"));
                        if (circleNetworkImageView != null)
                            circleNetworkImageView.setBorderColor(getResources().getColor(2131689532));
                    } else {
                        mFriendNameTv.setTextColor(getResources().getColor(2131689534));
                        mFriendNameTv.setText(Html.fromHtml("<b>" + mContent.getUser().getFullName() + "</b>"));
                        if (circleNetworkImageView != null)
                            circleNetworkImageView.setBorderColor(getResources().getColor(android.R.color.transparent));
                    }
                }
            } else {
                // On mobile a missing user causes a NullPointerException, which is caught and
                // logged, and the name text stays unchanged.
                try {
                    mFriendNameTv.setText(mContent.getUser().getFullName());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            setQuality();
            mDownloadButton.setFriend(ContentUtils.isFriendContent(content));

            if (ContentUtils.isFriendContent(content) && !CoreNationApp.isAndroidTV() && mSourceType != SourceType.Download) {
                mButtonPlay.setBackgroundResource(2130837588);
            }

            // Sets a first visibility state here; handleButtons sets it again and also decides the
            // enabled state.
            if (mSourceType == SourceType.Download) {
                mButtonPlay.setVisibility(View.GONE);
            } else {
                mDownloadButton.setVisibility(View.GONE);
            }
            mButtonPlay.setOnClickListener(this);
            // Reads the download record for this content id so the download button reflects any
            // existing download; the result is null when there is none.
            mDownloadContentObject = DNDatabaseHelper.sharedInstance(getContext()).getDownloadContentWithContentId(mContent.getId());
            handleButtons();
        }
    }

    /**
     * Builds a label from the formatted duration and the height. A height of 720, for example,
     * gives "<duration> | 720p".
     */
    private void setQuality() {
        if (mQualityTv != null && mContent != null) {
            String durationTime = Utils.getDurationMovie((long) mContent.getDuration());
            mQualityTv.setText(durationTime + " | " + mContent.getHeight() + "p");
        }
    }

    /**
     * Expects mContent to be non-null, which setContent ensures by calling this only inside its
     * null check. Exactly one of the two buttons ends up visible.
     */
    private void handleButtons() {
        if (mDownloadButton != null)
            mDownloadButton.setDownloadContentObject(mDownloadContentObject);

        if (mSourceType == SourceType.Download) {
            mDownloadButton.setVisibility(View.VISIBLE);
            mButtonPlay.setVisibility(View.GONE);
        } else {
            mButtonPlay.setVisibility(View.VISIBLE);
            mDownloadButton.setVisibility(View.GONE);
        }

        // If friend content cannot be played, the visible button is disabled and the
        // already-borrowed label is shown. For example, friend content with playback unavailable
        // and type Download gets a disabled download button and a visible label.
        if (!mContent.isPlaybackAvailable() && ContentUtils.isFriendContent(mContent)) {
            mAlreadyBorrowed.setVisibility(View.VISIBLE);
            if (mSourceType == SourceType.Download) {
                mDownloadButton.setEnabled(false);
            } else {
                mButtonPlay.setEnabled(false);
            }
        } else {
            mAlreadyBorrowed.setVisibility(View.GONE);
            if (mSourceType == SourceType.Download) {
                mDownloadButton.setEnabled(true);
            } else {
                mButtonPlay.setEnabled(true);
            }
        }

        // The loading indicator is hidden whichever branch ran.
        mLoadingBorrowed.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Returns when the activity has been collected or was never set.
        if (mActivityWeakReference == null || mActivityWeakReference.get() == null)
            return;
         // The play branch also handles the row's own id (the TV case). It is gated on the play
         // button's enabled state even when the row itself was clicked.
         if (v.getId() == R.id.rate_content_layout || v.getId() == R.id.button_play || v.getId() == getId()) { // Play
            if (mButtonPlay.isEnabled()) {
                if (mLaunchPlayer) {
                    // On TV, PlaySource runs at once and HideSources is queued after the current
                    // message. On mobile, PlaySource is delayed by 300 ms through a new Handler on
                    // the calling thread.
                    if (CoreNationApp.isAndroidTV()) {
                        PlaySource.run();
                        post(HideSources);
                    } else
                        new Handler().postDelayed(PlaySource, 300);
                }

                // Fires whether or not mLaunchPlayer allowed the runnables to run.
                if (mSourceInterface != null)
                    mSourceInterface.onPlaySourceChoosed(mContent, mEpisode);
            }
        } else if (v.getId() == R.id.download_button_play) {
            // Queries the database again instead of using the cached record, because
            // onStatusChanged clears that cache.
            mDownloadContentObject = DNDatabaseHelper.sharedInstance(getContext()).getDownloadContentWithContentId(mContent.getId());
            if (mDownloadContentObject == null) {
                DownloadContentObject downloadContentObject = null;
                boolean isFriendContent = ContentUtils.isFriendContent(mContent);
                // Only friend content checks for other friend downloads. If one exists, its dialog
                // is shown, with this as the callback, instead of starting a download.
                if (isFriendContent)
                    downloadContentObject = DNDatabaseHelper.sharedInstance(getContext()).hasAnyFriendContent();
                if (downloadContentObject != null)
                    new DownloadDeleteDialog(getContext()).showFriendContent(downloadContentObject, getContext(), downloadContentObject.getTitle(), this);
                else {
                    prelaunchDownload(isFriendContent);
                }
            } else {
                new DownloadDeleteDialog(getContext()).show(mDownloadContentObject, getContext(), mDownloadContentObject.getTitle(), this);
            }
        }
    }

    /**
     * Has three paths. Friend content goes to a confirmation dialog, and two or more playlists go
     * to the quality picker. Otherwise the code downloads directly unless the first playlist does
     * not fit in free space.
     */
    public final void prelaunchDownload(boolean isFriend) {
        if (isFriend) {
            displayFriendVideo();
        } else if (mContent.getHlsPlaylist() != null && mContent.getHlsPlaylist().size() >= 2) {
            displayPopupQuality();
        } else {
            boolean displayPopupForQuality = true;
            // Example: a single playlist of 2 GB with 1 GB free means 2 GB >= 1 GB, so a toast is
            // shown and nothing is downloaded. A null or empty playlist leaves the flag true, so
            // the download starts without tagging.
            if (mContent.getHlsPlaylist() != null && mContent.getHlsPlaylist().size() > 0 &&
                            mContent.getHlsPlaylist().get(0) != null &&
                    (mContent.getHlsPlaylist().get(0).getSize() >= SettingsContentManagementFragment.getSpaceAvailableLong()))
                displayPopupForQuality = false;

            if (displayPopupForQuality) {
                if (mContent.getHlsPlaylist() != null && mContent.getHlsPlaylist() != null && mContent.getHlsPlaylist().size() > 0)
                    tagDownload(mContent.getMediaType());
                // Any media type other than Movie is stored under the TVShow parent type.
                DownloadHelper.sharedInstance().downloadContent(mContent, null, mContent.getMediaType() == Content.MediaType.Movie ? DownloadContentObject.DownloadParentType.Movie : DownloadContentObject.DownloadParentType.TVShow);
            } else {
                Toast.makeText(getContext(), 2131296910, Toast.LENGTH_LONG).show();
            }

            // Notified after both the download case and the toast case, but not on the friend or
            // picker paths.
            if (mSourceInterface != null)
                mSourceInterface.onDownloadSourceChoosed();
        }
    }

    /**
     * Episode maps to "Episode" and every other type maps to "Movie". A JSONException can only
     * come from put and is only logged.
     */
    public final void tagDownload(Content.MediaType mediaType) {
        try {
            String value = (mediaType == Content.MediaType.Episode ? "Episode" : "Movie");
            JSONObject object =  new JSONObject();
            object.put("Content", value);
            object.put("Option", "Download");
            object.put("Medium", "Detail page");
            MixpanelUtils.getInstance().tagEvent("Manage Content Success", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void displayPopupQuality() {
        // The array has one slot per playlist, so item positions match playlist indexes. A null
        // playlist or a null type leaves its slot null.
        String[] sources = new String[mContent.getHlsPlaylist().size()];
        for (int i = 0; i < mContent.getHlsPlaylist().size(); i++) {
            HlsPlaylist playlist = mContent.getHlsPlaylist().get(i);
            if (playlist != null && playlist.getType() != null) {
                String source = playlist.getType();
                // A size of zero or less shows the type alone, without the size in brackets.
                sources[i] = playlist.getSize() > 0 ? source + " (" + Utils.getStringSizeLengthFile(playlist.getSize()) + ")" : source;
            }
        }

        new AlertDialog.Builder(getContext())
            .setTitle(2131296378)
            .setItems(sources, new DownloadSourceClickListener(this))
            .show();
    }

    /**
     * Needs a non-null content user, because the message is formatted with that user's username.
     */
    private void displayFriendVideo() {
        new AlertDialog.Builder(getContext())
                .setTitle(2131296366)
                .setMessage(getContext().getString(2131296406, mContent.getUser().getUsername()))
                .setNegativeButton(2131296372, new DismissClickListener(this))
                .setPositiveButton(2131296523, new PrelaunchDownloadClickListener(this))
                .show();
    }

    /**
     * Progress may arrive on another thread, so it is posted to mUIHandler. Calls that arrive
     * before content is set are dropped.
     */
    @Override
    public void onPercentageChanged(long id, int percentage) {
        if (mContent == null || mUIHandler == null)
            return;

        mUIHandler.post(new DownloadPercentageRunnable(this, id, percentage));
    }

    @Override
    public void onStatusChanged(long id, int status) {
        if (mContent == null || mUIHandler == null)
            return;

        // Clears the cached record so that the next download click reads the database again.
        mDownloadContentObject = null;

        mUIHandler.post(new DownloadStatusRunnable3(this, id, status));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters with the same weak reference instance that was added, before detaching the
        // view.
        if (mDownloadService != null && mSelfWeakReference != null) {
            mDownloadService.removeDownloadServiceInterface(mSelfWeakReference);
        }
        super.onDetachedFromWindow();
    }

    /**
     * With no cached record, as on the friend-dialog path where the deleted item belongs to other
     * content, the friend download flow restarts. Otherwise status -1 is reported through
     * onStatusChanged, which clears the cache and posts an update.
     */
    @Override
    public void onDelete(long id) {
        if (mDownloadContentObject == null) {
            prelaunchDownload(true);
        } else {
            onStatusChanged(id, -1);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

    }

    /**
     * Tells the host which action the user chose on this source.
     */
    public interface OnSourceInterface {

        public void onPlaySourceChoosed(Content content, TVShowEpisode episode);
        public void onDownloadSourceChoosed();
    }

    /**
     * Decides which of the two buttons the row shows.
     */
    public enum SourceType {
        Play,
        Download
    }
}
