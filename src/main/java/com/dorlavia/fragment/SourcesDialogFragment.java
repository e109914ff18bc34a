package com.dorlavia.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject.DownloadParentType;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.download.DownloadService;
import com.dorlavia.views.widget.SourceVideo.OnSourceInterface;
import com.dorlavia.views.widget.SourceVideo.SourceType;
import com.dorlavia.views.widget.SourcesScrollView;
import com.dorlavia.views.widget.SourcesScrollView.SourcesScrollViewInterface;

import java.util.ArrayList;

/**
 * Dialog listing the sources (own and friends' copies) of a movie or an episode, to play or to
 * download. Its SourcesScrollView exists from newInstance on, so sources can be handed in before
 * the dialog is shown. Choosing a source or the down arrow closes the dialog.
 */
public class SourcesDialogFragment extends DialogFragment implements OnSourceInterface, SourcesScrollViewInterface {

    private SourceDialogInterface mSourceDialogInterface;
    private OnSourceInterface mSourceInterface;
    private SourcesScrollView mSourcesScrollView;
    private String mTitle;

    public static SourcesDialogFragment newInstance(SourceDialogInterface sourceDialogInterface, Activity activity) {
        SourcesDialogFragment fragment = new SourcesDialogFragment();
        fragment.mSourceDialogInterface = sourceDialogInterface;
        fragment.mSourcesScrollView = new SourcesScrollView(activity);
        fragment.mSourcesScrollView.setScrollViewInterface(fragment);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy rebuilt by the system after a restart has neither its sources nor its listener.
        if (mSourcesScrollView == null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mSourcesScrollView == null) {
            return null;
        }
        // The same view is shown again by each new dialog, so it leaves the previous one first.
        ViewGroup parent = (ViewGroup) mSourcesScrollView.getParent();
        if (parent != null) {
            parent.removeView(mSourcesScrollView);
        }
        return mSourcesScrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getDialog() != null && mTitle != null) {
            getDialog().setTitle(mTitle);
        }
        if (mSourceDialogInterface != null) {
            mSourceDialogInterface.sourcesDialogCreated();
        }
    }

    /**
     * Same arguments as SourcesScrollView.handleSources; sourceInterface still hears about the
     * chosen source, after the dialog has closed.
     */
    public boolean handleSources(Activity activity, SourceType type, DownloadService downloadService,
                                 ArrayList<? extends MediaContent> contents, Object object, TVShowEpisode episode,
                                 boolean shouldShowSource, OnSourceInterface sourceInterface,
                                 DownloadParentType downloadParentType) {
        mSourceInterface = sourceInterface;
        return mSourcesScrollView.handleSources(activity, type, downloadService, contents, object, episode,
                shouldShowSource, this, downloadParentType);
    }

    public void showSources(SourceType type, DownloadParentType downloadParentType, boolean startOver) {
        mSourcesScrollView.showSources(type, downloadParentType, startOver);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mSourceDialogInterface != null) {
            mSourceDialogInterface.onDismiss();
        }
    }

    @Override
    public void onPlaySourceChoosed(Content content, TVShowEpisode episode) {
        close();
        if (mSourceInterface != null) {
            mSourceInterface.onPlaySourceChoosed(content, episode);
        }
    }

    @Override
    public void onDownloadSourceChoosed() {
        close();
        if (mSourceInterface != null) {
            mSourceInterface.onDownloadSourceChoosed();
        }
    }

    @Override
    public void setSourcesTitle(String title) {
        mTitle = title;
        if (getDialog() != null) {
            getDialog().setTitle(title);
        }
    }

    @Override
    public void onShowSources() {
    }

    @Override
    public void onHideSources() {
        close();
    }

    private void close() {
        // A player may already have been started, so the state can be saved by now.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Callbacks of the dialog's host.
     */
    public interface SourceDialogInterface {

        void sourcesDialogCreated();

        void onDismiss();
    }
}
