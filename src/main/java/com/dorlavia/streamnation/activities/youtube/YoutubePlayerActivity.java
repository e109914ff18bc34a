/*
 * Plays a YouTube video full screen with the library's own controls hidden and an
 * SNMediaController overlay in their place. onCreate sets up the window and views, then starts
 * player initialization; the video id and title come from the launching intent. The controller is
 * only created in onInitializationSuccess, so code that uses mMediaController must cope with it
 * being null before then. The controller's shown and hidden callbacks animate the play/pause
 * button and the fake action bar, and record the overlay state in mIsShowing. When the hide
 * animation ends, those views are set GONE and playback starts if it is paused; playback callbacks
 * toggle the progress bar, and the end of the video finishes the activity.
 */
package com.dorlavia.streamnation.activities.youtube;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavia.data.model.HlsPlaylist;
import com.dorlavia.streamnation.R;
import com.dorlavia.utils.MixpanelUtils;
import com.dorlavia.views.widget.SNMediaController;
import com.dorlavia.views.widget.SNMediaController.SNMediaControllerListener;
import com.dorlavia.views.widget.MediaController.MediaPlayerControl;
import com.dorlavia.views.widget.MediaController.OnHiddenListener;
import com.dorlavia.views.widget.MediaController.OnShownListener;
import com.google.android.youtube.player.YouTubePlayerView;

import com.google.android.youtube.player.ThumbnailErrorReason;
import com.google.android.youtube.player.YoutubeErrorReason;
import com.google.android.youtube.player.YoutubeInitializationListener;
import unnamed.YoutubeMediaPlayerControl;
import unnamed.YoutubeNavigationBarHider;
import com.google.android.youtube.player.YoutubePlaybackListener;
import com.google.android.youtube.player.YoutubePlayer;
import com.google.android.youtube.player.YoutubePlayerProvider;
import com.google.android.youtube.player.YoutubePlayerStyle;
import unnamed.YoutubeUiVisibilityListener;

public class YoutubePlayerActivity extends YouTubeFailureRecoveryActivity implements View.OnClickListener,
		Animation.AnimationListener, YoutubeInitializationListener, YoutubePlaybackListener, OnHiddenListener,
		OnShownListener, SNMediaControllerListener {
	public static final String ARG_YOUTUBE_ID	= "ARG_YOUTUBE_ID";
	public static final String ARG_YOUTUBE_TITLE = "ARG_YOUTUBE_TITLE";

	private static final int PORTRAIT_ORIENTATION = Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
			: ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

	public Handler mHandler;
	public YouTubePlayerView playerView;
	public YoutubePlayer player;
	private Animation hideAbc;
	private Animation showAbc;
	private Animation fadeIn;
	private Animation fadeOut;
	public TextView mPlayPauseButton;
	public SNMediaController mMediaController;
	protected ProgressBar mProgressBar;
	private String youtubeVideoId;
	private RelativeLayout mFakeActionBar;
	/**
	 * Built with this activity; onHidden runs it each time the controller hides.
	 */
	public Runnable HideNavigationBar = new YoutubeNavigationBarHider(this);
	private boolean mIsShowing;
	private TextView mTitleTextView;
	private View mCloseView;
	/**
	 * Bridge through which the controller and onClick check isPlaying and call start and pause; it
	 * is built with this activity.
	 */
	protected MediaPlayerControl mControllerBridge = new YoutubeMediaPlayerControl(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MixpanelUtils.getInstance().tagEvent("Play Trailer");
		// Android requires window features to be requested before setContentView, which is why
		// this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.view_youtube_player);

		playerView = (YouTubePlayerView) this.findViewById(R.id.youtube_player_view);
		// The outcome is reported later through onInitializationSuccess or onInitializationFailure
		// on this activity.
		playerView.initialize("YOUR_YOUTUBE_API_KEY",this);
		playerView.setOnClickListener(this);
		hideAbc = AnimationUtils.loadAnimation(getApplication(), 2130968585);
		hideAbc.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
		// Only hideAbc gets this listener, so onAnimationEnd reacts to the hide animation and not
		// to showAbc or the fades.
		hideAbc.setAnimationListener(this);
		showAbc = AnimationUtils.loadAnimation(getApplication(), 2130968583);
		fadeIn = AnimationUtils.loadAnimation(getApplicationContext(), 2130968591);
		fadeOut = AnimationUtils.loadAnimation(getApplicationContext(), 2130968592);

		mFakeActionBar = (RelativeLayout) findViewById(R.id.fake_action_bar);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// This id is loaded in onInitializationSuccess unless the player was restored.
		youtubeVideoId = getIntent().getStringExtra(ARG_YOUTUBE_ID);

		mPlayPauseButton = (TextView) findViewById(R.id.media_controller_play_pause);
		mTitleTextView = (TextView) findViewById(R.id.tv_video_title);
		mTitleTextView.setText(getIntent().getStringExtra(ARG_YOUTUBE_TITLE));
		mCloseView = findViewById(R.id.mini_player_close);
		mCloseView.setOnClickListener(this);

		mHandler = new Handler();
	}


	@Override
	public void onInitializationSuccess(YoutubePlayerProvider provider, YoutubePlayer youTubePlayer,
			boolean wasRestored) {
		player = youTubePlayer;
		// The chromeless style removes YouTube's controls, leaving the SNMediaController as the
		// only playback UI.
		youTubePlayer.setPlayerStyle(YoutubePlayerStyle.CHROMELESS);

		// A restored player already holds its video, so the video is loaded only on a fresh
		// initialization.
		if( !wasRestored){
			youTubePlayer.loadVideo(youtubeVideoId);
		}
		mMediaController = new SNMediaController(getApplicationContext());
		mMediaController.setOnShownListener(this);
		mMediaController.setOnHiddenListener(this);
		mMediaController.setAnimationStyle(R.style.MediaControllerAnimationFast);
		mMediaController.setControllerListener(this);
		mMediaController.setAnchorView(findViewById(android.R.id.content));
		mMediaController.setMediaPlayer(mControllerBridge);
		mMediaController.setEnabled(true);
		// The first show uses a 2000 timeout, compared with 1300 for a toggle in
		// onDisplayerClicked.
		mMediaController.show(2000);
		player.setPlaybackListener(this);
	}


	@Override
	protected void onResume() {
		View decorView = getWindow().getDecorView();
		// Set on every resume; the view's setter replaces any listener registered before.
		decorView.setOnSystemUiVisibilityChangeListener(new YoutubeUiVisibilityListener(this));
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The controller and player are torn down before the superclass destroys the activity.
		destroyController();
		super.onDestroy();
	}

	/**
	 * Each step is null-guarded, so this also runs when initialization never succeeded and neither
	 * the controller nor the player was set.
	 */
	protected void destroyController() {
		if (mMediaController != null){
			mMediaController.hide();
			mMediaController.setAnchorView(null);
			mMediaController = null;
		}

		if (player != null) {
			player.release();
		}
		if (playerView != null) {
			playerView = null;
		}
	}

	/**
	 * Toggles the controller: it hides when showing and otherwise shows with a 1300 timeout.
	 * Before initialization succeeds this does nothing.
	 */
	protected void onDisplayerClicked() {
		if (mMediaController != null ) {
			if( mMediaController.isShowing()){
				mMediaController.hide();
			}
			else {
				mMediaController.show(1300);
			}
		}
	}

	@Override
	protected YoutubePlayerProvider getYouTubePlayerProvider() {
		// Returns the view initialized in onCreate, which the base class initializes again after a
		// recovery dialog; destroyController sets it to null.
		return playerView;
	}

	@Override
	public void onHidden() {
		// The overlays animate out only when the button is not already GONE, for example after
		// onClick hid it directly. The navigation bar runnable and the flag reset always run.
		if( mPlayPauseButton != null && mPlayPauseButton.getVisibility() != View.GONE) {
			if (mFakeActionBar != null) {
				mFakeActionBar.clearAnimation();
				// When hideAbc ends, onAnimationEnd sets the button and bar GONE and starts
				// playback if it is paused.
				mFakeActionBar.startAnimation(hideAbc);
			}
			mPlayPauseButton.clearAnimation();
			mPlayPauseButton.startAnimation(fadeOut);
		}
		HideNavigationBar.run();
		mIsShowing = false;
	}

	@Override
	public void onShown() {
		// The button is made visible before fading in, because the end of an earlier hide
		// animation set it GONE.
		mPlayPauseButton.setVisibility(View.VISIBLE);
		mPlayPauseButton.clearAnimation();
		mPlayPauseButton.startAnimation(fadeIn);
		if (mFakeActionBar != null) {
			mFakeActionBar.clearAnimation();
			mFakeActionBar.startAnimation(showAbc);
			if( mFakeActionBar != null ) {
				mFakeActionBar.setVisibility(View.VISIBLE);
			}
		}
		mIsShowing = true;
	}

	@Override
	public void onChangeSource(HlsPlaylist source,boolean isYoutube) {

	}

	@Override
	public void onClick(View view) {
		// A click on the close view closes the player. Any other click, such as on the player
		// view, toggles playback or the overlays.
		if(view.getId() == R.id.mini_player_close){
			finish();
		}
		else if( mControllerBridge != null ) {
			// While playing, a tap only pauses; the overlays change only when the video is already
			// paused.
			if( mControllerBridge.isPlaying()){
				mControllerBridge.pause();
			}
			else {
				// Paused with the overlays showing: everything is hidden at once, with the button
				// set GONE instead of faded. Because hideAbc's end then calls start, this tap also
				// resumes playback.
				if( mIsShowing ) {
					mIsShowing = false;
					if( mPlayPauseButton!=null ) {
						mPlayPauseButton.setText(R.string.player_pause_button_content_description);
						mPlayPauseButton.setVisibility(View.GONE);
					}

					if( mMediaController!=null) {
						mMediaController.hide();
					}

					if( mFakeActionBar!=null) {
						mFakeActionBar.clearAnimation();
						mFakeActionBar.startAnimation(hideAbc);
					}
				}
				else {
					mIsShowing = true;
					if( mPlayPauseButton!=null ) {
						mPlayPauseButton.setText(R.string.player_pause_button_content_description);
						mPlayPauseButton.setVisibility(View.VISIBLE);
					}

					if( mMediaController!=null) {
						// Shown with a 0 timeout, unlike the 2000 and 1300 used elsewhere.
						mMediaController.show(0);
					}

					if( mFakeActionBar!=null) {
						mFakeActionBar.clearAnimation();
						mFakeActionBar.startAnimation(showAbc);
					}
				}
			}
		}
	}

	@Override
	public void onLoading() {
		if( mProgressBar!=null) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaded(String s) {
		// Loaded, ad start, video start and error all hide the spinner that onLoading shows.
		if( mProgressBar!=null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAdStarted() {
		if( mProgressBar!=null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVideoStarted() {
		if( mProgressBar!=null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVideoEnded() {
		finish();
	}

	@Override
	public void onError(YoutubeErrorReason youtubeErrorReason) {
		// Errors are only logged and the spinner hidden; the activity stays open.
		Log.d("YoutubePlayerActivity", "onError " + youtubeErrorReason.toString());
		if( mProgressBar!=null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// This runs when hideAbc ends, whether the controller hid or a tap while paused hid the
		// overlays. Either way a paused video starts once the overlays are gone.
		if( mPlayPauseButton != null) {
			mPlayPauseButton.setVisibility(View.GONE);
		}
		if (mFakeActionBar!=null) {
			mFakeActionBar.setVisibility(View.GONE);
		}
		if (mControllerBridge!=null && !mControllerBridge.isPlaying()) {
			mControllerBridge.start();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}


	@Override
	public void onInitializationFailure(YoutubePlayerProvider provider, ThumbnailErrorReason errorReason) {
		// The base class shows the recovery dialog or toast; this override only hides the spinner
		// as well.
		super.onInitializationFailure(provider, errorReason);
		if( mProgressBar!=null) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
}
