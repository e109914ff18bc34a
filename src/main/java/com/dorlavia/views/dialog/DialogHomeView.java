/*
 * Lists the subtitles available for a video in the chosen language and downloads the one the user
 * picks. Loading starts in setVideoContent, which launches two sources at once: an AsyncSubtitles
 * lookup by file hash, answered through onSubtitlesListFound, and paged library requests for
 * caption contents, answered through onSuccessOnMainThread or onFail. Each answer calls
 * mergeSubtitles, which rebuilds two parallel lists, mListSub of subtitle objects and listSub of
 * row labels, and resets the adapter. When both sources are done and nothing real was found, a
 * title search runs through a separate listener. A click downloads the selection, and the download
 * callback closes the dialog through the listener.
 */
package com.dorlavia.views.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.adapters.SubtitleAdapter;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Library;
import com.dorlavia.data.model.VideoContent;
import com.dorlavia.data.utils.ContentUtils;
import com.dorlavia.data.utils.Utils;
import com.dorlavia.streamnation.R;
import com.drabelia.asyncsubtitles.AsyncSubtitles;
import com.drabelia.asyncsubtitles.OLanguage;
import com.drabelia.asyncsubtitles.ORequest;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.DialogLanguageSelectListener;
import unnamed.DialogSubtitlesListener;

/**
 * Dialog view listing the subtitles available for a video.
 */
public class DialogHomeView extends DialogChildView implements View.OnClickListener, AdapterView.OnItemClickListener, DataAccessLayerListener, AsyncSubtitles.SubtitlesInterface {

    /**
     * Page size sent with each library request, and also the count that decides whether another
     * page is fetched.
     */
    private static final int PER_PAGE = 30;

    public ListView mListView;
    private AsyncSubtitles mASub;
    private ProgressBar mProgressBar;
    private AsyncSubtitles mSubtitleSearch;
    /**
     * Callback for title searches, kept apart from this view, which itself handles the hash
     * lookup.
     */
    private AsyncSubtitles.SubtitlesInterface searchResult;
    /**
     * Together these three flags record which loads have finished for the current video and
     * language; all are cleared on each reload.
     */
    public boolean mSearchDone;
    private boolean mCustoDone;
    private boolean mOpenSubDone;

    private ArrayList<Content> mCaptionContents;
    private List<OSubtitle> mFreshSub;
    public List<OSubtitle> mMoreSub;
    /**
     * mListSub and listSub stay index-aligned: adapter row n shows listSub entry n and selects
     * mListSub entry n.
     */
    private List<OSubtitle> mListSub;
    private ArrayList<String> listSub;
    public TextView mLanguageChooser;
    private TextView mTitleLanguage;
    private int mSelectedPos;
    private OSubtitle mSelectedSubtitle;
    private String mSelectedPath;
    private SubtitleAdapter mSubtitleAdapter;
    private OLanguage mChoosedLanguage;
    /**
     * Library page to request next; it starts at 1 and grows while full pages come back.
     */
    private int mPage;
    private DataAccessLayer mDataAccessLayer;

    /**
     * Counts consecutive null replies from the hash lookup; it is reset once a list arrives or
     * after ten retries.
     */
    public int retryCount = 0;

    public DialogHomeView(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        searchResult = new DialogSubtitlesListener(this);
        commonInit(context);
    }

    public DialogHomeView(final Context context, AttributeSet attrs) {
        super(context, attrs);

        searchResult = new DialogSubtitlesListener(this);
        commonInit(context);
    }

    public DialogHomeView(final Context context) {
        super(context);
        searchResult = new DialogSubtitlesListener(this);
        commonInit(context);
    }

    @Override
    public void setVideoContent(VideoContent videoContent, OSubtitle subtitle) {
        // Any of these forces a reload: a first video, a different id, a changed chosen language
        // (ISO639 compared ignoring case), or no labels yet. A reload also needs a chosen
        // language; then all lists and flags are cleared, the page returns to 1, and both sources
        // start. Otherwise only the spinner is hidden and the existing adapter redrawn.
        boolean needLoad = false;
        if (mVideoContent == null && videoContent != null) {
            needLoad = true;
        } else if (mVideoContent != null && videoContent != null && mVideoContent.getId() != videoContent.getId()) {
            needLoad = true;
        }

        super.setVideoContent(videoContent, subtitle);
        if(mListView != null){
            mListView.setVisibility(View.VISIBLE);
            mListView.requestFocus();
        }

        OLanguage choosedLanguage = UserSession.sharedInstance().getChoosedLanguage(getContext());
        if (!needLoad) {
            //Verify if the language has changed
            if (mChoosedLanguage == null || (choosedLanguage != null
                    && !mChoosedLanguage.getISO639().equalsIgnoreCase(choosedLanguage.getISO639()))) {
                needLoad = true;
            } else if (listSub == null || listSub.isEmpty()) {
                needLoad = true;
            }
        }

        mChoosedLanguage = choosedLanguage;
        if (mChoosedLanguage != null && needLoad) {
            listSub = null;
            mListSub = null;
            mFreshSub = null;
            mMoreSub = null;
            mCaptionContents = null;
            mPage = 1;
            mSearchDone = false;
            mCustoDone = false;
            mOpenSubDone = false;
            if (mSubtitleAdapter != null) {
                mSubtitleAdapter.setSubtitlesList(new ArrayList<String>());
                mSubtitleAdapter.notifyDataSetChanged();
                mProgressBar.setVisibility(View.VISIBLE);
            }

            doRequest();
            // Friend content gets no library request; onFail is called directly so the library
            // side counts as done.
            if (mVideoContent != null && !ContentUtils.isFriendContent(mVideoContent)) {
                mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeLibrary, getParams());
            } else {
                onFail(DataAccessLayer.WS_TYPE.WsTypeLibrary, null);
            }

            if (mLanguageChooser != null) {
                mLanguageChooser.setText(mChoosedLanguage.getLanguageName());
            }

            if (mTitleLanguage != null && mChoosedLanguage != null) {
                mTitleLanguage.setText(mChoosedLanguage.getLanguageName() + " " + getResources().getString(R.string.player_subtitles));
            }
        } else {
            if(mProgressBar != null){
                mProgressBar.setVisibility(View.GONE);
            }

            if (mSubtitleAdapter != null) {
                mSubtitleAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On Android TV a different layout is inflated and a header row holding the language switcher
     * is added to the list, which shifts every adapter row down by one position.
     */
    private void commonInit(Context context){
        int layoutRes = R.layout.layout_dialog_home;
        if (CoreNationApp.isAndroidTV()) {
            layoutRes = R.layout.layout_dialog_home_androidtv;
        }
        inflate(context, layoutRes, this);

        mListView = (ListView) findViewById(R.id.list);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mDataAccessLayer = new DataAccessLayer(getContext(), this);
        mPage = 1;

        if (CoreNationApp.isAndroidTV()) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View headerView = inflater.inflate(R.layout.item_subtittle_androidtv_header, null, false);
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            mListView.addHeaderView(headerView);

            mLanguageChooser = (TextView) headerView.findViewById(R.id.language_switcher);
            mLanguageChooser.setOnClickListener(this);
            if (mChoosedLanguage != null) {
                mLanguageChooser.setText(mChoosedLanguage.getLanguageName());
            }

            mTitleLanguage = (TextView)findViewById(R.id.subtitles_txt);
            if (mChoosedLanguage != null) {
                mTitleLanguage.setText(mChoosedLanguage.getLanguageName() + " " + getResources().getString(R.string.player_subtitles));
            }
        }
    }

    /**
     * Sends the hash lookup, using the download object's size when the video reports no positive
     * byte size. It also creates mASub, which downloadSubtitle relies on, so a load must have run
     * before any download.
     */
    private void doRequest() {
        try {
            // Get the bytesize of this file
            long bytesSize = mVideoContent.getVideoBytesSize();

            if (bytesSize <= 0 && mVideoContent.getDownloadObject() != null) {
                bytesSize = mVideoContent.getDownloadObject().getBytesSize();
            }
            ORequest request = new ORequest(
                    mVideoContent.getTitle(), mVideoContent.getSubtitleHash(), null, new String[]{mChoosedLanguage.getSubLanguageID()});

            mASub = new AsyncSubtitles(getContext(), this);
            mASub.setNeededParamsToSearch(request);
            mASub.getPossibleSubtitle(bytesSize);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches by title, passing the title where the hash would go. Results arrive through
     * searchResult rather than this view, and the adapter shows a loading state meanwhile.
     */
    public final void doSearch() {
        try {
            ORequest request = new ORequest(
                    mVideoContent.getTitle(), mVideoContent.getTitle(), null, new String[]{mChoosedLanguage.getSubLanguageID()});

            mSubtitleSearch = new AsyncSubtitles(getContext(), searchResult);
            mSubtitleSearch.setNeededParamsToSearch(request);
            mSubtitleSearch.getPossibleSubtitle();

            if (mSubtitleAdapter != null) {
                mSubtitleAdapter.setLoading(true);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubtitlesListFound(List<OSubtitle> listSub) {
        // A null list means the lookup gave nothing usable, so it is sent again up to ten times.
        // Example: after ten null replies retryCount is 10, so the eleventh null is merged as an
        // empty result.
        if (listSub == null && retryCount < 10) {
            doRequest();
            retryCount++;
        } else {
            retryCount = 0;
            mFreshSub = listSub;
            mOpenSubDone = true;
            mergeSubtitles();
        }
    }

    /**
     * Synchronized because several callbacks can end here. Both lists are rebuilt from scratch on
     * every call, so repeated calls replace the rows rather than append to them.
     */
    public synchronized final void mergeSubtitles() {
        mProgressBar.setVisibility(View.GONE);

        listSub = new ArrayList<>();
        int i = 0;

        if (mFreshSub == null) {
            mListSub = new ArrayList<>();
        } else {
            mListSub = new ArrayList<>(mFreshSub.size() + 1);
        }

        // Leading null slot: selecting it clears the subtitle, and its label is the first string
        // added to listSub below.
        mListSub.add(null);
        if (mFreshSub != null) {
            for (OSubtitle oSub : mFreshSub) {
                // contains relies on OSubtitle equality to skip duplicates.
                if (!mListSub.contains(oSub)) {
                    mListSub.add(oSub);
                }
            }
        }
        Collections.sort(mListSub);

        // Finds the first entry in the chosen language and moves it to index 1. Example: [null,
        // fr, en, en] with English chosen stops at i = 2 and becomes [null, en, fr, en].
        boolean found = false;
        for (OSubtitle oSub : mListSub) {
            if (oSub != null && oSub.getISO639() != null && oSub.getISO639().equalsIgnoreCase(mChoosedLanguage.getISO639())) {
                found = true;
                break;
            }
            i++;
        }

        if (found && i > 0 && mListSub.size() > i) {
            OSubtitle subtitle = mListSub.get(i);
            mListSub.remove(i);
            mListSub.add(1, subtitle);
        }
        listSub.add(getResources().getString(R.string.subtitle_providedby_opensubtitles));

        // New custo contents
        if (mCaptionContents != null && mCaptionContents.size() > 0) {
            // Library captions are wrapped as OSubtitle with the VTT URI as file id and no ISO639,
            // which tells downloadSubtitle to fetch that URI directly.
            for (Content content : mCaptionContents) {
                OSubtitle sub = new OSubtitle();
                sub.setLanguageName(content.getTitle());
                sub.setIDSubtitle(String.valueOf(content.getId()));
                sub.setSubFileName(content.getTitle());
                sub.setIDSubtitleFile(content.getDownloadObject().getDownloadVtt().getUri());
                mListSub.add(sub);
            }
        }

        // Until extra results exist, a trailing null slot is added with the more-options label.
        // preselectSubtitle runs before that null is added, so the labels stay aligned. Once
        // mMoreSub is set, its new entries are appended in place of that slot.
        if (mMoreSub == null) {
            i = preselectSubtitle();
            mListSub.add(null);
            listSub.add(getResources().getString(R.string.subtitle_moreoptions));

        } else {
            for (OSubtitle oSub : mMoreSub) {
                if (!mListSub.contains(oSub)) {
                    mListSub.add(oSub);
                }
            }
            i = preselectSubtitle();
        }

        mSubtitleAdapter = new SubtitleAdapter(getContext(), listSub);
        mListView.setAdapter(mSubtitleAdapter);
        mSubtitleAdapter.setCheckedIndex(i);
        mListView.setOnItemClickListener(this);
        if (mSubtitleAdapter != null) {
            mSubtitleAdapter.setLoading(false);
            // The adapter offers more results only while none have been added.
            mSubtitleAdapter.setHaveMore(mMoreSub == null);
        }

        mListView.setItemsCanFocus(true);
        mListView.setSelection(1);
        mListView.smoothScrollToPosition(0);
        if (CoreNationApp.isAndroidTV()) {
            mListView.setOnItemSelectedListener(new DialogLanguageSelectListener(this));
        }
        mListView.bringToFront();
        mListView.requestFocus();
        mListView.setVisibility(View.VISIBLE);

        // Two or fewer entries means only the placeholder slots. So when both sources have
        // finished and no search has run yet, a title search is started.
        if (!mSearchDone && mCustoDone && mOpenSubDone) {
            if (mListSub.size() <= 2) {
                doSearch();
            }
        }
    }

    /**
     * Appends a label for each non-null entry. Returns the index of the last entry whose subtitle
     * id matches the current subtitle, or 0 if none matches or no subtitle is applied.
     */
    private int preselectSubtitle() {
        int j = 0;
        int i = 0;
        for (OSubtitle subtitle : mListSub) {
            if ((mOSubtitle != null && subtitle != null && subtitle.getIDSubtitle().equalsIgnoreCase(mOSubtitle.getIDSubtitle()))) {
                i = j;
            }

            if (subtitle != null) {
                listSub.add(subtitle.getSubFileName());
            }
            j++;
        }
        return i;
    }

    /* Callback from file download */
    @Override
    public void onSubtitleDownload(boolean done) {
        // The host is always told, with the chosen path, the subtitle and the result. A success
        // with no subtitle, as when the first slot is picked, shows no toast.
        if(mSubDialogChildListener != null) {
            mSubDialogChildListener.dismiss(mSelectedPath, mSelectedSubtitle, done);
        }

        if (mSelectedSubtitle != null && done) {
            Toast.makeText(getContext(), R.string.subtitle_downloaded, Toast.LENGTH_LONG).show();
        } else if (!done) {
            Toast.makeText(getContext(), R.string.subtitle_unavailable, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * List of {@link OLanguage}
     */
    @Override
    public void onLanguages(List<OLanguage> languageList) {}

    @Override
    public void onError(int errorCode) {
        // Shows the unavailable message, then runs the download again for the current selection.
        Toast.makeText(getContext(), R.string.subtitle_unavailable, Toast.LENGTH_LONG).show();
        downloadSubtitle();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // On Android TV the header takes position 0, so that position is ignored and the rest
            // shifted down by one to match mListSub.
            if (CoreNationApp.isAndroidTV()) {
                // position 0 is the language header
                if(position == 0) {
                    return;
                }
                position -= 1;
            }
            mSubtitleAdapter.setCheckedIndex(position);

            mSelectedPos = position;
            mSelectedSubtitle = mListSub.get(mSelectedPos);
            // A null entry past the first slot is the more-options row and starts a title search.
            // Anything else is downloaded while the list is hidden behind the spinner.
            if (mSelectedSubtitle == null && position > 0) {
                doSearch();
            } else {
                downloadSubtitle();
                mListView.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadSubtitle() {
        mSelectedSubtitle = mListSub.get(mSelectedPos);
        if (mSelectedSubtitle == null) {
            // Only the first slot clears the subtitle: path and subtitle become null and the
            // download callback reports success at once.
            if (mSelectedPos == 0) {
                mSelectedPath = null;
                mSelectedSubtitle = null;
                onSubtitleDownload(true);
            }
        } else {
            // The target file name is derived from the video title.
            mSelectedPath = AsyncSubtitles.getFileName(getContext(), mVideoContent.getTitle());
            if (mSelectedSubtitle.getIDSubtitleFile() != null) {
                String url;
                // Entries without ISO639 are library captions whose file id is already a URL.
                // Other entries go through the VTT API with language, id and the session OAuth
                // token.
                if (mSelectedSubtitle.getISO639() == null) {
                    url = mSelectedSubtitle.getIDSubtitleFile();
                } else {
                    url = getContext().getString(
                            R.string.web_app_url_vtt_api_subtitle) + "?language=" + mSelectedSubtitle.getISO639() + "&subtitle_id="
                            + mSelectedSubtitle.getIDSubtitleFile() + "&format=vtt&access_token="
                            + UserSession.sharedInstance().getOAuthToken();
                }
                mASub.downloadSubByUrl(url, mSelectedPath);
            } else {
                // With no file id, the file name itself is passed as the URL.
                mASub.downloadSubByUrl(mSelectedSubtitle.getSubFileName(), mSelectedPath);
            }
        }
    }

    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wsType, Object o, Map<String, String> map, boolean b) {
        return o;
    }

    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wsType, Object o, Object o2, boolean b) {
        if (o != null) {
            // New library contents are merged without duplicates into those from earlier pages,
            // entries lacking a VTT URI are dropped, and the rest are sorted.
            Library library = (Library) o;
            if (library.getLibraryContents() != null && library.getLibraryContents().size() > 0) {
                mCaptionContents = (ArrayList<Content>) Utils.deduplicateLists(
						mCaptionContents, library.getLibraryContents());

                int totalRemoved = 0;
                if (mCaptionContents.size() > 0) {
                    // remove all items without downloadurl
                    Iterator<Content> iterator = mCaptionContents.iterator();
                    while (iterator.hasNext()) {
                        Content content = iterator.next();
                        if (content.getDownloadObject() == null || content.getDownloadObject().getDownloadVtt() == null
                                || content.getDownloadObject().getDownloadVtt().getUri() == null) {
                            iterator.remove();
                            totalRemoved += 1;
                        }
                    }
                }
                Collections.sort(mCaptionContents);

                // A count reaching PER_PAGE is taken as a full page, so the next one is requested,
                // and merging waits for a shorter page. Example: 28 contents plus 2 dropped gives
                // 30, so page 2 is fetched.
                if ((library.getLibraryContents().size() + totalRemoved) >= PER_PAGE) {
                    mPage++;
                    if (mVideoContent != null && !ContentUtils.isFriendContent(mVideoContent)) {
                        mDataAccessLayer.callGetWs(DataAccessLayer.WS_TYPE.WsTypeLibrary, getParams());
                    } else {
                        onFail(DataAccessLayer.WS_TYPE.WsTypeLibrary, null);
                    }
                } else {
                    mCustoDone = true;
                    mergeSubtitles();
                }
            } else {
                mCustoDone = true;
                mergeSubtitles();
            }
        }
    }

    @Override
    public void onFail(DataAccessLayer.WS_TYPE wsType, VolleyError error) {
        // Marks the library side done without merging. A title search starts only if the hash
        // lookup is also done, no search has run yet, and the merged list holds at most the two
        // placeholders.
        mCustoDone = true;
        if ((!mSearchDone && mCustoDone && mOpenSubDone) && (mListSub != null && mListSub.size() <= 2)) {
            doSearch();
        }
    }

    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wsType, Map<String, String> map, boolean b) {
    }

    /**
     * Requests the CaptionContent children of the video's parent for page mPage, PER_PAGE at a
     * time, sorted by title ascending and without facets.
     */
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("parent_id", String.valueOf(mVideoContent.getParentId()));
        params.put("types", "CaptionContent");
        params.put("page", String.valueOf(mPage));
        params.put("per_page", String.valueOf(PER_PAGE));
        params.put("with_facets", "false");
        params.put("sort_by", "title");
        params.put("order", "asc");

        return params;
    }

    @Override
    public void onClick(View view) {
        // Only the TV language switcher registers this view as its click listener; a click asks
        // the host to show the language page.
        if(mSubDialogChildListener != null) {
            mSubDialogChildListener.showLanguage();
        }
    }
}
