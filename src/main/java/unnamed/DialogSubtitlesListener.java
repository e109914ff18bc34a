/*
 * Receives subtitle search results for a DialogHomeView. A null result retries the search;
 * otherwise the list is stored and merged in. The other callbacks do nothing.
 */
package unnamed;

import com.dorlavia.views.dialog.DialogHomeView;
import com.drabelia.asyncsubtitles.AsyncSubtitles;
import com.drabelia.asyncsubtitles.OLanguage;
import com.drabelia.asyncsubtitles.OSubtitle;

import java.util.List;

public class DialogSubtitlesListener implements AsyncSubtitles.SubtitlesInterface {

    final DialogHomeView dialog;

    public DialogSubtitlesListener(DialogHomeView dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onLanguages(List<OLanguage> languages) {

    }

    @Override
    public void onSubtitlesListFound(List<OSubtitle> subtitles) {

        // While retryCount is 0 through 9 a new search starts, giving ten retries. At 10 the null
        // list is stored, marked done and merged anyway. An empty list is accepted at once.
        if (subtitles == null && dialog.retryCount < 10){

            dialog.doSearch();
            dialog.retryCount++;
            return;
        }

        dialog.mMoreSub = subtitles;

        dialog.mSearchDone = true;
        dialog.mergeSubtitles();
    }

    @Override
    public void onSubtitleDownload(boolean success) {

    }

    @Override
    public void onError(int error) {

    }
}
