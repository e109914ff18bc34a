package com.dorlavia.fragment;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.SubtitlesActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.PlaybackOverlayFragment.VideoOverlayControlInterface;
import com.dorlavia.views.SubtitleView;
import com.drabelia.asyncsubtitles.OSubtitle;

/**
 * Subtitle picker page: a SubtitleView (language list and subtitle list) for one video. The pick
 * goes back to the host, SubtitlesActivity on phones or the TV player.
 */
public class SubtitlesFragment extends Fragment implements SubtitleView.SubtitleDialogListener {

    private static final String ARG_SUBTITLE = "arg_subtitle";
    private static final String ARG_CONTENT = "arg_content";

    private SubtitleView mSubtitleView;
    private VideoContent mContent;
    private OSubtitle mSubtitle;

    public static SubtitlesFragment newInstance(OSubtitle subtitle, VideoContent content) {
        SubtitlesFragment fragment = new SubtitlesFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SUBTITLE, subtitle);
        args.putSerializable(ARG_CONTENT, content);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContent may already have given newer values than the arguments.
        if (mContent == null && getArguments() != null) {
            mContent = (VideoContent) getArguments().getSerializable(ARG_CONTENT);
            mSubtitle = (OSubtitle) getArguments().getSerializable(ARG_SUBTITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSubtitleView = new SubtitleView(getActivity());
        mSubtitleView.setSubtitleDialogListener(this);
        if (mContent != null) {
            mSubtitleView.setContent(mContent, mSubtitle);
        }
        // The view picks its first page before it has a listener: the subtitle list when a
        // language is stored, the language list otherwise.
        if (UserSession.sharedInstance().getChoosedLanguage(getActivity()) != null) {
            onDisplaySubtitles();
        } else {
            onDisplayLanguages();
        }
        return mSubtitleView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSubtitleView = null;
    }

    public void setContent(VideoContent content, OSubtitle subtitle) {
        mContent = content;
        mSubtitle = subtitle;
        // The subtitle list searches for the video at once, so it needs one.
        if (mSubtitleView != null && content != null) {
            mSubtitleView.setContent(content, subtitle);
        }
    }

    /**
     * Steps back inside the picker; false when there is no earlier step and the host should close
     * it.
     */
    public boolean goBackIfPossible() {
        return mSubtitleView != null && mSubtitleView.goBackIfPossible();
    }

    @Override
    public void onChoosedSubtitle(String path, OSubtitle subtitle, Activity hostingActivity, boolean downloadSucceed) {
        Activity host = getActivity();
        if (host instanceof SubtitlesActivity) {
            ((SubtitlesActivity) host).subtitlePicked(path, subtitle, downloadSucceed);
        } else if (host instanceof VideoOverlayControlInterface) {
            // The player's overlay lies under this page on the back stack; it comes back first so
            // the player can update it.
            if (host instanceof FragmentActivity && isAdded()) {
                ((FragmentActivity) host).getSupportFragmentManager().popBackStackImmediate();
            }
            ((VideoOverlayControlInterface) host).onSubtitleChoosed(subtitle, path, downloadSucceed);
        }
    }

    @Override
    public void onDisplayLanguages() {
        if (getActivity() instanceof SubtitlesActivity) {
            ((SubtitlesActivity) getActivity()).setBackIcon(R.string.cancel);
        }
    }

    @Override
    public void onDisplaySubtitles() {
        if (getActivity() instanceof SubtitlesActivity) {
            ((SubtitlesActivity) getActivity()).setBackIcon(R.string.languages);
        }
    }

    @Override
    public void onError() {
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.subtitle_unavailable, Toast.LENGTH_LONG).show();
        }
    }
}
