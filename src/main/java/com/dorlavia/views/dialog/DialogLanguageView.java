/*
 * Shows the subtitle languages fetched from AsyncSubtitles, keeping them in mLanguages in the same
 * order as the adapter's names so that a tapped position maps straight back to a language.
 * setVisibility starts the load, and onLanguages or onError ends it and hides the spinner.
 * onItemClick stores the pick in UserSession before it tells the LanguageInterface. The
 * subtitle-list and download callbacks of the same listener interface do nothing here.
 */
package com.dorlavia.views.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.dorlavia.adapters.SubtitleLanguageAdapter;
import com.dorlavia.data.UserSession;
import com.drabelia.asyncsubtitles.AsyncSubtitles;
import com.drabelia.asyncsubtitles.OLanguage;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog page listing the subtitle languages of the subtitle service. The list is loaded the first
 * time the page is shown. Picking a language stores it as the chosen one and reports it.
 */
public class DialogLanguageView extends DialogChildView implements AdapterView.OnItemClickListener,
        AsyncSubtitles.SubtitlesInterface {

    /**
     * Told about the chosen language, or that the languages could not be loaded.
     */
    public interface LanguageInterface {
        /**
         * Called after the language has been stored in UserSession and checked in the list.
         */
        void onLanguageChoosed(OLanguage language);

        /**
         * Called when loading fails, including on a null or empty list. The list then stays empty,
         * so the next showing of the page tries again.
         */
        void onError();
    }

    /**
     * May stay null. Every call site checks it first.
     */
    private LanguageInterface mLanguageInterface;
    private ListView mListView;
    private ProgressBar mProgressBar;
    private SubtitleLanguageAdapter mAdapter;
    /**
     * Indexed directly by list position. Empty means not loaded yet, and that is what allows a
     * retry.
     */
    private List<OLanguage> mLanguages = new ArrayList<>();
    /**
     * True while a request is pending, so showing the page again does not start a second request.
     */
    private boolean mLoading;

    public DialogLanguageView(Context context) {
        super(context);
        commonInit(context);
    }

    public DialogLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit(context);
    }

    public DialogLanguageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        commonInit(context);
    }

    /**
     * Shared by all three constructors. The spinner is added after the list, so it draws over the
     * list, centred.
     */
    private void commonInit(Context context) {
        mListView = new ListView(context);
        mAdapter = new SubtitleLanguageAdapter(context, new ArrayList<String>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(mProgressBar, params);
    }

    public void setLanguageInterface(LanguageInterface languageInterface) {
        mLanguageInterface = languageInterface;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Loads only when the page becomes visible with nothing loaded and nothing pending.
        if (visibility == VISIBLE && mLanguages.isEmpty() && !mLoading) {
            loadLanguages();
        }
    }

    private void loadLanguages() {
        mLoading = true;
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            // The result arrives later through onLanguages or onError.
            new AsyncSubtitles(getContext(), this).getSubLanguages();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // Goes through the same error path, so mLoading is cleared, the spinner is hidden and
            // the listener is told.
            onError(0);
        }
    }

    @Override
    public void onLanguages(List<OLanguage> languageList) {
        mLoading = false;
        mProgressBar.setVisibility(View.GONE);
        if (languageList == null || languageList.isEmpty()) {
            onError(0);
            return;
        }
        mLanguages = languageList;

        // The stored language, if any, is shown checked and selected.
        OLanguage choosed = UserSession.sharedInstance().getChoosedLanguage(getContext());
        // -1 means the stored language is absent, so nothing is checked and the list is scrolled
        // to the top. For example, a stored code EN matching en at index 3 gives 3. If several
        // languages match, the last one wins.
        int checked = -1;
        ArrayList<String> names = new ArrayList<>(languageList.size());
        for (int i = 0; i < languageList.size(); i++) {
            OLanguage language = languageList.get(i);
            names.add(language.getLanguageName());
            if (choosed != null && choosed.getISO639() != null
                    && choosed.getISO639().equalsIgnoreCase(language.getISO639())) {
                checked = i;
            }
        }
        mAdapter.setSubtitlesList(names);
        mAdapter.setCheckedIndex(checked);
        mAdapter.notifyDataSetChanged();
        // setSelection gets 0 instead of -1 when nothing matched.
        mListView.setSelection(Math.max(checked, 0));
        mListView.requestFocus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores a tap before loading has finished or past the end of the list.
        if (position < 0 || position >= mLanguages.size()) {
            return;
        }
        OLanguage language = mLanguages.get(position);
        // Stored before the callback, which reloads the subtitles for the stored language.
        UserSession.sharedInstance().setChoosedLanguage(getContext(), language);
        mAdapter.setCheckedIndex(position);
        mAdapter.notifyDataSetChanged();
        if (mLanguageInterface != null) {
            mLanguageInterface.onLanguageChoosed(language);
        }
    }

    @Override
    public void onError(int errorCode) {
        mLoading = false;
        mProgressBar.setVisibility(View.GONE);
        if (mLanguageInterface != null) {
            mLanguageInterface.onError();
        }
    }

    @Override
    public void onSubtitlesListFound(List<OSubtitle> listSub) {
    }

    @Override
    public void onSubtitleDownload(boolean done) {
    }
}
