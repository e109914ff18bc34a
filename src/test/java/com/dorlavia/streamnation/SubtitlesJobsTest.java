/*
 * Covers choosing subtitles from the video player against the stub server: the player is started
 * through VideoPlayerTest, its subtitle button opens SubtitlesActivity, a language is picked, and
 * rows from the hash and title searches are read from the home page's list. A chosen subtitle's
 * file path returns to the player through the activity result, which the tests hand over by hand.
 * They check the written WebVTT text, the shown cue, that a language choice is kept for the next
 * opening, and the rows left when the server stops answering.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavia.fragment.video.ExoPlayerFragment;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.SubtitlesActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;


/** Subtitles from the player: search by hash and size, choose, download as WebVTT, show the cue. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SubtitlesJobsTest extends HostTest {

    /** Plays the movie and taps the player's subtitle button. */
    private static SubtitlesActivity openSubtitles(ExoPlayerActivity screen) throws Exception {
        // The subtitle button is tapped only once playback has started.
        ExoPlayerFragment player = VideoPlayerTest.playerOf(screen);
        VideoPlayerTest.waitUntilPlaying(player);
        Host.tap(screen, R.id.subtitle_button);
        return Host.nextOf(SubtitlesActivity.class);
    }

    private static ListView list(SubtitlesActivity screen, int page) {
        // Only the home page is searched for R.id.list; any other page gets -1, View.NO_ID, for
        // which findViewById returns null.
        return (ListView) screen.findViewById(page).findViewById(page == R.id.dialog_home_subtitle ? R.id.list : -1);
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Rows are each item's String.valueOf, so a null item shows as "null".
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add(String.valueOf(adapter.getItem(i)));
        }
        return rows;
    }

    /** Waits until both searches have answered, then checks the whole list. */
    private static void showsRows(ListView list, String... expected) throws InterruptedException {
        // The rows can arrive from the searches in either order, so the wait checks containment
        // and the assertion then fixes the order and that nothing extra is shown.
        Host.waitUntil(() -> rows(list).containsAll(Arrays.asList(expected)));
        assertEquals(Arrays.asList(expected), rows(list));
    }

    /** Picks a language on the language page of the subtitles screen. */
    private static void pickLanguage(SubtitlesActivity screen, String name) throws InterruptedException {
        // The language list is the first child of the language page.
        ListView languages = (ListView) ((android.view.ViewGroup) screen.findViewById(R.id.dialog_language_subtitle)).getChildAt(0);
        Host.waitUntil(() -> rows(languages).contains(name));
        int i = rows(languages).indexOf(name);
        // With a null view and id 0 this still calls the list's item click listener for position
        // i.
        languages.performItemClick(null, i, 0);
    }

    /** Waits for the subtitle list and taps the row. */
    private static void choose(SubtitlesActivity screen, String row) throws InterruptedException {
        ListView home = list(screen, R.id.dialog_home_subtitle);
        Host.waitUntil(() -> rows(home).contains(row));
        home.performItemClick(null, rows(home).indexOf(row), 0);
    }

    /** Hands the subtitles screen's result back to the player, as the system does. */
    private static void returnResult(ExoPlayerActivity player, SubtitlesActivity screen) throws InterruptedException {
        // The result code and intent are read only after the screen is finishing, then handed to
        // the player as its onActivityResult would get them, with the screen's own intent as the
        // request.
        ShadowActivity shadow = Shadows.shadowOf(screen);
        Host.waitUntil(screen::isFinishing);
        Shadows.shadowOf(player).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    private static String cue(ExoPlayerActivity player) {
        View layout = VideoPlayerTest.playerOf(player).getView().findViewById(R.id.subtitles_layout);
        TextView text = (TextView) ((android.view.ViewGroup) layout).getChildAt(0);
        // Returns an empty string unless both the layout and its text view are visible, so a
        // hidden cue never matches.
        return layout.getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE ? text.getText().toString() : "";
    }

    @Test
    public void searchingTheMovieListsItsSubtitlesInTheChosenLanguageTheLibraryCaptionAndMoreByTitle() throws Exception {
        SubtitlesActivity screen = openSubtitles(VideoPlayerTest.playMovie("The Quiet Harbor"));
        pickLanguage(screen, "English");
        ListView home = list(screen, R.id.dialog_home_subtitle);
        // The expected order is the attribution row, the two hash matches, the library's English
        // caption, then "More options".
        showsRows(home, "Provided by OpenSubtitles", "The.Quiet.Harbor.2012.720p.srt",
                "The.Quiet.Harbor.2012.DVDRip.srt", "The.Quiet.Harbor.2012.en.vtt", "More options");

        // "more options" searches by title, which also finds another release's subtitle
        choose(screen, "More options");
        // After the title search, "More options" gives way to the extra BluRay release found by
        // title.
        showsRows(home, "Provided by OpenSubtitles", "The.Quiet.Harbor.2012.720p.srt",
                "The.Quiet.Harbor.2012.DVDRip.srt", "The.Quiet.Harbor.2012.en.vtt", "The.Quiet.Harbor.2012.BluRay.srt");
    }

    @Test
    public void aChosenSubtitleIsWrittenAsWebVttAndThePlayerShowsItsCue() throws Exception {
        ExoPlayerActivity player = VideoPlayerTest.playMovie("The Quiet Harbor");
        SubtitlesActivity screen = openSubtitles(player);
        pickLanguage(screen, "English");
        choose(screen, "The.Quiet.Harbor.2012.720p.srt");
        returnResult(player, screen);
        String path = Shadows.shadowOf(screen).getResultIntent().getStringExtra(SubtitlesActivity.ARG_CHOOSED_SUBTITLE_PATH);
        // The file begins with the WebVTT header, and the cue's times use a dot before the
        // milliseconds, as WebVTT needs.
        assertTrue(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)
                .startsWith("WEBVTT\n\n1\n00:00:01.000 --> 00:30:00.000\nThe harbor never sleeps."));
        Host.waitUntil(() -> "The harbor never sleeps.".equals(cue(player)));
    }

    @Test
    public void aLanguageChangeIsKeptForTheNextSearch() throws Exception {
        ExoPlayerActivity player = VideoPlayerTest.playMovie("The Quiet Harbor");
        SubtitlesActivity screen = openSubtitles(player);
        pickLanguage(screen, "English");
        Host.waitUntil(() -> rows(list(screen, R.id.dialog_home_subtitle)).contains("The.Quiet.Harbor.2012.720p.srt"));
        // This control leads back to the language page, where French replaces English.
        Host.tap(screen, R.id.toolbarSubLeft);
        pickLanguage(screen, "French");
        Host.waitUntil(() -> rows(list(screen, R.id.dialog_home_subtitle)).contains("Le.Port.Tranquille.2012.srt"));
        Host.close(screen);

        Host.tap(player, R.id.subtitle_button);
        SubtitlesActivity again = Host.nextOf(SubtitlesActivity.class);
        // On reopening, the language page stays hidden and the search uses the kept French choice
        // directly.
        assertEquals(View.GONE, again.findViewById(R.id.dialog_language_subtitle).getVisibility());
        ListView home = list(again, R.id.dialog_home_subtitle);
        // The French list has its own hash match but keeps the library's English caption.
        showsRows(home, "Provided by OpenSubtitles", "Le.Port.Tranquille.2012.srt",
                "The.Quiet.Harbor.2012.en.vtt", "More options");
    }

    @Test
    public void withoutAnAnswerAfterTheRetriesOnlyNoSubtitleAndMoreOptionsAreOffered() throws Exception {
        ExoPlayerActivity player = VideoPlayerTest.playMovie("The Quiet Harbor");
        SubtitlesActivity screen = openSubtitles(player);
        pickLanguage(screen, "English");
        Host.waitUntil(() -> rows(list(screen, R.id.dialog_home_subtitle)).size() > 2);
        Host.close(screen);
        // The server is stopped only after the first search succeeded and the screen closed, so
        // just the second opening goes unanswered.
        server.stop();

        Host.tap(player, R.id.subtitle_button);
        SubtitlesActivity again = Host.nextOf(SubtitlesActivity.class);
        ListView home = list(again, R.id.dialog_home_subtitle);
        // 11 failed searches by hash, then 11 by title
        Host.waitUntil(() -> !rows(home).isEmpty() && ((com.dorlavia.views.dialog.DialogHomeView) again.findViewById(R.id.dialog_home_subtitle)).mSearchDone);
        // With every search failed, only the attribution row and "More options" remain, and the
        // progress view is hidden.
        assertEquals(Arrays.asList("Provided by OpenSubtitles", "More options"), rows(home));
        assertEquals(View.GONE, again.findViewById(R.id.progress).getVisibility());
    }
}
