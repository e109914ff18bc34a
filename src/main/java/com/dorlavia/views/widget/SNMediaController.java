/*
 * Media controller that inflates its own layout and adds a resolution button for choosing among
 * HLS playlists. setAnchorView must run before setHlsPlaylists, because it looks up the button and
 * duration text and creates the QualitySelection that setHlsPlaylists dereferences. Button clicks
 * are forwarded to the QualitySelection, and the quality it picks is passed to the
 * SNMediaControllerListener as a source change.
 */
package com.dorlavia.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavia.data.model.HlsPlaylist;
import com.dorlavia.data.model.Playback;
import com.dorlavia.views.widget.qualityselection.QualitySelection;

import java.util.ArrayList;
import com.dorlavia.streamnation.R;

public class SNMediaController extends MediaController implements View.OnClickListener, QualitySelection.QualitySelectionInterface {
    private QualitySelection mQualitySelection;
    private TextView mResolutionButton;
    private TextView mTotalDurationTv;
    private SNMediaControllerListener mControllerListener;

    public void setControllerListener(SNMediaControllerListener controllerListener) {
        this.mControllerListener = controllerListener;
    }

    public SNMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SNMediaController(Context context) {
        super(context);
    }

    @Override
    protected View makeControllerView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root, inflate attaches the layout to this controller and returns this
        // controller itself.
        return inflater.inflate(R.layout.sn_media_controller, this);
    }

    @Override
    public void setAnchorView(View view) {
        super.setAnchorView(view);
        // The view lookups run after the superclass call, and each call creates a fresh
        // QualitySelection.
        initResolutionButton();
    }

    private void initResolutionButton() {
        mResolutionButton = (TextView) findViewById(R.id.sn_media_controller_resolution_button);
        mTotalDurationTv = (TextView) findViewById(R.id.mc_total_duration_tv);
        mQualitySelection=new QualitySelection(getContext(),this);


    }

    public void setHlsPlaylists(ArrayList<HlsPlaylist> hlsPlaylists, Playback playback) {
        // The playlists are handed to QualitySelection even when null or holding a single entry.
        mQualitySelection.setHlsPlaylists(hlsPlaylists,playback);
        // The button is only made visible and clickable with two or more playlists; otherwise the
        // layout is left as inflated.
        if (hlsPlaylists != null && hlsPlaylists.size() > 1) {
            mResolutionButton.setVisibility(View.VISIBLE);
            mResolutionButton.setOnClickListener(this);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTotalDurationTv.getLayoutParams();
            // Passing 0 removes the ALIGN_PARENT_RIGHT rule from the duration text, so it no
            // longer pins to the right edge.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
        }
    }








    @Override
    public void onClick(View v) {
        mQualitySelection.onClick();
    }

    @Override
    public void onQualitySelected(HlsPlaylist selectedHls, boolean changePosition, String quality) {
        // Without a listener the selection is dropped; otherwise the playlist and changePosition
        // flag are forwarded.
        if (mControllerListener != null) {
            mControllerListener.onChangeSource(selectedHls, changePosition);
        }
    }

    public interface SNMediaControllerListener {
        void onChangeSource(HlsPlaylist playlist, boolean changePosition);
    }
}
