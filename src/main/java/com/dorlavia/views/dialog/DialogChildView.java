/*
 * Base layout for the pages of a subtitle dialog. It stores the listener used to move between
 * pages or dismiss, plus the video and the currently applied subtitle, which subclasses read from
 * the protected fields. The nested interface lets a page ask its host to show the home or language
 * page, or to close with a chosen file path, a subtitle and a flag.
 */
package com.dorlavia.views.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorlavia.data.model.VideoContent;
import com.drabelia.asyncsubtitles.OSubtitle;

public class DialogChildView extends RelativeLayout {

    protected DialogChildView.OnSubDialogChildListener mSubDialogChildListener;
    protected VideoContent mVideoContent;
    protected OSubtitle mOSubtitle;

    public DialogChildView(Context context) {
        super(context);
    }

    public DialogChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialogChildView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialogChildView.OnSubDialogChildListener getSubDialogChildListener() {
        return mSubDialogChildListener;
    }

    public void setSubDialogChildListener(DialogChildView.OnSubDialogChildListener subDialogChildListener) {
        this.mSubDialogChildListener = subDialogChildListener;
    }

    /**
     * Only stores both values; subclasses override it to react and must call this version to keep
     * the fields current.
     */
    public void setVideoContent(VideoContent videoContent, OSubtitle subtitle){
        mVideoContent = videoContent;
        mOSubtitle = subtitle;
    }

    /**
     * Interface definition for dialog actions.
     */
    public interface OnSubDialogChildListener {
        void showHome();
        void showLanguage();
        void dismiss(String path, OSubtitle OSubtitle, boolean needShow);
    }
}
