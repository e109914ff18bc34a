/*
 * Hosts a subtitle picker with two child panels: a language list and a home panel that shows
 * subtitles for the current video. It inflates a phone or TV layout and wires both panels to call
 * back into this view. At start-up it reads the saved language from UserSession and opens the home
 * panel if one exists, otherwise the language panel. mSubtitleScreenState tracks which panel is
 * up, so back navigation can switch between them. Selections, panel changes and errors are
 * forwarded to an optional SubtitleDialogListener.
 */
package com.dorlavia.views;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorlavia.CoreNationApp;
import com.dorlavia.R;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.views.dialog.DialogChildView;
import com.dorlavia.views.dialog.DialogHomeView;
import com.dorlavia.views.dialog.DialogLanguageView;
import com.drabelia.asyncsubtitles.OLanguage;
import com.drabelia.asyncsubtitles.OSubtitle;

import unnamed.DialogTab;

public class SubtitleView extends RelativeLayout implements DialogChildView.OnSubDialogChildListener, DialogLanguageView.LanguageInterface
{
    public interface SubtitleDialogListener
    {
        void onChoosedSubtitle(String name, OSubtitle subtitleSelected, Activity hostingActivity,boolean isOnSelect);
        void onDisplayLanguages();
        void onDisplaySubtitles();
        void onError();
    }

    /**
     * Set only by showLanguage and showHome, and read by goBackIfPossible; it stays null until one
     * of those has run.
     */
    private DialogTab mSubtitleScreenState;
    private boolean isVisible;
    private DialogHomeView mDialogHomeView;
    private DialogLanguageView mDialogLanguageView;
    /**
     * Null until setSubtitleDialogListener is called, so the showHome or showLanguage call made
     * during construction notifies nobody.
     */
    private SubtitleDialogListener mSubtitleDialogListener;
    /**
     * Cached together with mSelectedSub so both can be pushed into the home panel again after a
     * language is chosen.
     */
    private VideoContent mVideoContent;
    private OSubtitle mSelectedSub;
    private OLanguage mChoosedLanguage;

    public SubtitleView(Context context) {

        super(context);
        commonInit(context);
    }

    public SubtitleView(Context context, AttributeSet attrs) {

        super(context, attrs);
        commonInit(context);
    }

    public SubtitleView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        commonInit(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubtitleView(Context context, AttributeSet attrs, int defStyleAttr,
                        int defStyleRes) {

        super(context, attrs, defStyleAttr, defStyleRes);
        commonInit(context);
    }


    public SubtitleDialogListener getSubtitleDialogListener()
    {
        return mSubtitleDialogListener;
    }

    public void setSubtitleDialogListener(SubtitleDialogListener subtitleDialogListener)
    {
        this.mSubtitleDialogListener = subtitleDialogListener;


    }

    private void commonInit(Context context)
    {
        int layout = R.layout.cn_dialog_subtitle;
        if(CoreNationApp.isAndroidTV()) {
            layout = R.layout.dialog_subtitle_tv;
        }
        // Attaches the layout to this view; the casts below assume both ids exist with those
        // types, or construction fails.
        inflate(context, layout, this);
        this.mDialogHomeView = (DialogHomeView)this.findViewById(R.id.dialog_home_subtitle);
        this.mDialogLanguageView = (DialogLanguageView)this.findViewById(R.id.dialog_language_subtitle);
        this.mDialogHomeView.setSubDialogChildListener(this);
        this.mDialogLanguageView.setLanguageInterface(this);
        // Runs after super, and mVideoContent is only set by setContent, so from a constructor
        // this branch does not fire.
        if(mVideoContent!=null){
            mDialogHomeView.setVideoContent(mVideoContent,mSelectedSub);
        }

        // Without a saved language the user must pick one first, so the language panel opens
        // instead of home.
        mChoosedLanguage = UserSession.sharedInstance().getChoosedLanguage(getContext());
        if (mChoosedLanguage != null){
            showHome();
        }
        else{
            showLanguage();
        }
    }

    @Override
    public void showLanguage()
    {
        this.mDialogHomeView.setVisibility(View.GONE);
        this.mDialogLanguageView.setVisibility(View.VISIBLE);
        mSubtitleScreenState=DialogTab.Language;
        if(mSubtitleDialogListener!=null){
            mSubtitleDialogListener.onDisplayLanguages();
        }

        mDialogLanguageView.requestFocus();
    }
    @Override
    public void showHome()
    {
        this.mDialogHomeView.setVisibility(View.VISIBLE);
        this.mDialogLanguageView.setVisibility(View.GONE);
        mSubtitleScreenState=DialogTab.Home;
        if(mSubtitleDialogListener!=null){
            mSubtitleDialogListener.onDisplaySubtitles();
        }
        // In a RelativeLayout this moves the home panel to the end of the child list so it draws
        // above the language panel.
        mDialogHomeView.bringToFront();
        mDialogHomeView.requestFocus();
    }
    public void setContent(VideoContent videoContent,OSubtitle selectedSub)
    {
        mVideoContent=videoContent;
        mSelectedSub = selectedSub;
        if(mDialogHomeView!=null){
            mDialogHomeView.setVideoContent(mVideoContent,selectedSub);
            mDialogHomeView.bringToFront();
            mDialogHomeView.requestFocus();

        }
    }

    /**
     * Returns true only when back was handled by switching panels. On phones any state except
     * Language, including the initial null, switches to the language panel. On TV it switches only
     * from Language back to Home, and only if a language is saved. For example, on TV with the
     * language panel up and no saved language, it returns false so the caller can close the
     * dialog.
     */
    public boolean goBackIfPossible(){
        boolean result = false;
        if (!CoreNationApp.isAndroidTV()) {
            if(mSubtitleScreenState != DialogTab.Language) {
                showLanguage();
                result = true;
            }
        }
        else {
            if (mSubtitleScreenState == DialogTab.Language) {
                mChoosedLanguage = UserSession.sharedInstance().getChoosedLanguage(getContext());
                if (mChoosedLanguage != null) {
                    showHome();
                    result = true;
                }
            }
        }
        return result;
    }
    @Override
    public void dismiss(String choosedLang, OSubtitle sub,boolean isOnSelected) {
        if(mSubtitleDialogListener != null){
            // The hosting activity is passed as null, so listeners must not rely on that argument.
            mSubtitleDialogListener.onChoosedSubtitle(choosedLang,sub,null,isOnSelected);
        }
    }


    @Override
    public void onLanguageChoosed(OLanguage language) {
        if(mDialogHomeView!=null){
            mDialogHomeView.setVideoContent(mVideoContent,mSelectedSub);
            mDialogHomeView.requestFocus();
        }
        showHome();
    }

    @Override
    public void onError() {
        if(mSubtitleDialogListener!=null){
            mSubtitleDialogListener.onError();
        }
    }

    @Override
    public void setVisibility(int visibility)
    {
        super.setVisibility(visibility);
        this.isVisible = visibility == VISIBLE;
        // when shown, give focus to whichever child dialog is currently displayed
        if(isVisible) {
            if(this.mDialogLanguageView != null && this.mDialogLanguageView.getVisibility() == VISIBLE) {
                this.mDialogLanguageView.requestFocus();
            }
            // Checked after the language panel, so if both are visible the home panel ends up with
            // focus.
            if(this.mDialogHomeView != null && this.mDialogHomeView.getVisibility() == VISIBLE) {
                this.mDialogHomeView.requestFocus();
            }
        }
    }
}
