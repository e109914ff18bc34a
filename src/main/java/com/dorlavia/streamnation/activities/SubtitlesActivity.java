/*
 * Screen for searching and picking a subtitle, started for a result. onCreate reads the current
 * subtitle and the video content from intent extras, and hosts a SubtitlesFragment built from
 * them. The toolbar's left view acts as back. A pick is returned with setResult using
 * REQUEST_CODE_OK, with the subtitle under ARG_CHOOSED_SUBTITLE, and SlidingPanelActivity reads it
 * when the request code is REQUEST_CODE_SUBTITLE.
 */
package com.dorlavia.streamnation.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dorlavia.data.model.VideoContent;
import com.dorlavia.fragment.SubtitlesFragment;
import com.dorlavia.streamnation.R;
import com.drabelia.asyncsubtitles.OSubtitle;

public class SubtitlesActivity extends AppCompatActivity
        implements View.OnClickListener {

    /**
     * Extra keys shared with callers; ARG_CHOOSED_SUBTITLE carries both the incoming current
     * subtitle and the returned pick.
     */
    public final static String ARG_CHOOSED_SUBTITLE = "ARG_CHOOSED_SUBTITLE";
    public final static String ARG_CHOOSED_SUBTITLE_PATH = "ARG_CHOOSED_SUBTITLE_PATH";
    public final static String ARG_CHOOSED_CONTENT = "ARG_CHOOSED_CONTENT";
    public final static String ARG_SUB_DOWNLOAD_SUCCEED = "ARG_SUB_DOWNLOAD_SUCCEED";

    public final static int REQUEST_CODE_SUBTITLE = 44;
    /**
     * A custom result code, so callers must compare against 89 and not against RESULT_OK.
     */
    public final static int REQUEST_CODE_OK = 89;
    private SubtitlesFragment mSubtitlesFragment;
    private Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subtitles);

        mSubtitlesFragment = SubtitlesFragment.newInstance((OSubtitle) getIntent().getSerializableExtra(ARG_CHOOSED_SUBTITLE),
                (VideoContent) getIntent().getSerializableExtra(ARG_CHOOSED_CONTENT));

        // Replace leaves only this fragment in the container, and it runs again whenever the
        // activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_subtitles, mSubtitlesFragment).commit();

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Zero insets let the custom left view sit flush with the toolbar's edge.
        mToolbar.setContentInsetsAbsolute(0, 0);
        View backTitle = mToolbar.findViewById(R.id.toolbarSubLeft);
        backTitle.setOnClickListener(this);
        setSupportActionBar(mToolbar);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // setSupportActionBar in onCreate makes the action bar available here; the default title
        // is hidden so that the custom header text shows instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView textView = (TextView) mToolbar.findViewById(R.id.toolbarSubHeaderTitle);
        textView.setText(R.string.subtitles_search);
    }

    /**
     * This method is used to change the text in the top left corner of the toolbar.
     */
    public void setBackIcon(int stringId) {
        if (mToolbar != null) {
            TextView backTitle = (TextView) mToolbar.findViewById(R.id.toolbarSubLeft);
            // Expects a string resource id, not literal text.
            backTitle.setText(stringId);
        }
    }

    /**
     * Intent used to return a picked subtitle to an activity
     */
    public void subtitlePicked(OSubtitle subtitle) {
        Intent intent = new Intent();
        intent.putExtra(ARG_CHOOSED_SUBTITLE, subtitle);
        setResult(REQUEST_CODE_OK, intent);
        finish();

    }

    /**
     * This variant also returns the downloaded file path and whether the download succeeded; both
     * variants finish so that the result reaches the caller.
     */
    public void subtitlePicked(String subtitleFilePath, OSubtitle subtitle, boolean downloadSucceed) {
        Intent intent = new Intent();
        intent.putExtra(ARG_CHOOSED_SUBTITLE, subtitle);
        intent.putExtra(ARG_CHOOSED_SUBTITLE_PATH, subtitleFilePath);
        intent.putExtra(ARG_SUB_DOWNLOAD_SUCCEED, downloadSucceed);
        setResult(REQUEST_CODE_OK, intent);
        finish();
    }

    /**
     * Handles clicks on the toolbar's left button: goes back in the fragment if possible, otherwise finishes
     *
     * @param view widget
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.toolbarSubLeft) {
            // When the fragment handles back internally, the screen stays open; otherwise it
            // finishes without setting a result, so the caller gets RESULT_CANCELED.
            if (mSubtitlesFragment == null || !mSubtitlesFragment.goBackIfPossible()) {
                finish();
            }
        }
    }
}
