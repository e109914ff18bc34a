/*
 * Drives the TV app against a local stub API server under Robolectric's paused main looper,
 * checking playback from the movie and show screens. Each test starts a fresh server on port 8089
 * and sets the device up as a TV, then navigates from the movie rows or a show page to a source's
 * play button and opens TVExoPlayerActivity. Because the looper is paused, timed player work runs
 * only when a test advances it by a fixed number of simulated seconds. Tests then check the
 * server's request log, the player's position and its views. theMoviesPlayButton is split from
 * playTheMovie so the failure test can stop the server between reaching the button and clicking
 * it.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.fragment.SubtitlesFragment;
import com.dorlavia.streamnation.activities.TVExoPlayerActivity;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieTVFragment;
import com.dorlavia.streamnation.fragments.content.EpisodeFragment;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import stubs.server.Request;

/** The TV player: the server's playback from its pause, bookmarks, and binge watch's next episode. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TvPlayerTest extends AppTest {
    /**
     * Created in startHost and stopped in stopHost, so each test sees only its own requests; a
     * test may also stop it early to make the app's requests fail.
     */
    private ApiServer server;

    @Before
    public void startHost() throws Exception {
        // The server is started before the device is set up as a TV and services are bound, and it
        // is always on the same fixed port.
        server = ApiServer.start(8089);
        AppStart.beTelevision();
        AppStart.bindServicesLikeTheHost();
    }

    @After
    public void stopHost() {
        // JUnit runs this after failing tests too, so a test that throws does not leave its server
        // running into the next test.
        server.stop();
    }

    /**
     * Playback counts as started only when all three hold: the player exists, the loading bar is
     * GONE and the player control reports playing.
     */
    private static void waitUntilPlaying(TVExoPlayerActivity player) throws InterruptedException {
        // The null check comes first so that && stops before getPlayerControl is called on a
        // player the activity has not yet created.
        Host.waitUntil(() -> player.player != null && player.findViewById(R.id.player_bar_progress).getVisibility() == View.GONE
                && player.player.getPlayerControl().isPlaying());
    }

    /** Opens "The Quiet Harbor" from the movie rows and shows its source's play button. */
    private static View theMoviesPlayButton() throws Exception {
        TVMainActivity home = TvJobsTest.signIn();
        TvJobsTest.rowsOf(home, MovieRowsFragment.class, 1);
        TvJobsTest.click(home, 1, 3);
        TVContentActivity details = Host.nextOf(TVContentActivity.class);
        // A one-element array lets the lambda store the fragment it found, because a lambda can
        // only capture effectively final locals.
        MovieTVFragment[] page = new MovieTVFragment[1];
        // Waiting for a non-empty description as well as the fragment ensures the content's
        // details have loaded before the image is clicked.
        Host.waitUntil(() -> (page[0] = TvJobsTest.shown(details, MovieTVFragment.class)) != null
                && ((TextView) page[0].getView().findViewById(R.id.desc_text_view)).length() > 0);
        View v = page[0].getView();
        // Clicking the image fills the sources list, and the wait that follows expects exactly one
        // source row.
        v.findViewById(R.id.movie_image_layout).performClick();
        LinearLayout sources = (LinearLayout) v.findViewById(R.id.sources_right_list);
        Host.waitUntil(() -> sources.getChildCount() == 1);
        return sources.getChildAt(0).findViewById(R.id.button_play);
    }

    /** Plays "The Quiet Harbor"'s source in the TV player. */
    private static TVExoPlayerActivity playTheMovie() throws Exception {
        // The play button is reached by the same navigation as in the failure test, but here the
        // server stays up.
        theMoviesPlayButton().performClick();
        TVExoPlayerActivity player = Host.nextOf(TVExoPlayerActivity.class);
        waitUntilPlaying(player);
        return player;
    }

    @Test
    public void aMovieResumesAtTheServersPauseAndItsBookmarkReachesTheServer() throws Exception {
        TVExoPlayerActivity player = playTheMovie();
        // Request log entries read as method, path and status, so this proves the playback request
        // for content 7001 succeeded.
        assertTrue(server.requestLog().contains("GET /api/contents/7001/playback 200"));
        // The server's paused_at is 1200 s.
        assertTrue(player.player.getCurrentPosition() >= 1200 * 1000);

        // Advances the paused main looper by 61 simulated seconds so that bookmark work scheduled
        // on it can run, then waits for the PUT to arrive.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Host.waitUntil(() -> !server.requests("PUT", "/api/contents/7001").isEmpty());
        List<Request> puts = server.requests("PUT", "/api/contents/7001");
        // Playback starts at 1200 s or later; after 61 s of play the saved position should pass
        // 1250 s, which leaves about 11 s of slack.
        assertTrue(Double.parseDouble(puts.get(0).param("paused_at")) > 1250);
        // A periodic bookmark carries no playback_action parameter at all.
        assertNull(puts.get(0).param("playback_action"));
    }

    @Test
    public void aFailedPlaybackRequestHidesTheOverlaysSpinnerAndShowsAnError() throws Exception {
        View play = theMoviesPlayButton();
        // The server is stopped after the navigation that needed it, so only the playback request
        // made by the click fails.
        server.stop();
        play.performClick();
        TVExoPlayerActivity player = Host.nextOf(TVExoPlayerActivity.class);
        // The spinner belongs to the overlay fragment's view, not to the activity's own layout.
        View spinner = player.mPlaybackOverlayFragment.getView().findViewById(R.id.overlay_progress_bar);
        Host.waitUntil(() -> spinner.getVisibility() == View.GONE);
        // A failed request should both hide the spinner and raise a toast with the generic error
        // text.
        assertEquals(player.getString(R.string.error_happened), ShadowToast.getTextOfLatestToast());
    }

    /** The rows a list of the subtitles page shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // The adapter is checked on every pass because the list starts with no adapter, and in
        // that case the method returns an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // String.valueOf renders each item through its toString, which is the text the
            // assertions match.
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    private static void press(View button, int key) {
        // A full down/up pair is sent, as a real D-pad press would, so the button reacts whether
        // it acts on key down or key up.
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void theOverlaysSeekButtonsMoveThePlayerAndAChosenSubtitleShowsWherePlaybackWas() throws Exception {
        TVExoPlayerActivity player = playTheMovie();
        View overlay = player.mPlaybackOverlayFragment.getView();
        // Waiting until the overlay's position passes 1200 s ensures it reflects real playback
        // before that value is used as the baseline.
        Host.waitUntil(() -> player.mPlaybackOverlayFragment.currentPosition > 1200 * 1000);
        long shown = player.mPlaybackOverlayFragment.currentPosition;
        press(overlay.findViewById(R.id.overlay_forward), KeyEvent.KEYCODE_DPAD_CENTER);
        // Forward must move at least 5000 ms past the shown position; for example, with 1201000
        // shown the player must be at 1206000 or later.
        assertTrue(player.player.getCurrentPosition() >= shown + 5000);
        press(overlay.findViewById(R.id.overlay_rewind), KeyEvent.KEYCODE_DPAD_CENTER);
        // Rewind then brings it back under shown + 1000, so it undoes the forward jump instead of
        // only slowing it.
        assertTrue(player.player.getCurrentPosition() < shown + 1000);

        overlay.findViewById(R.id.overlay_subtitle).performClick();
        // The subtitles page replaces whatever was in overlay_container, so the wait is on that
        // container's fragment type.
        Host.waitUntil(() -> player.getSupportFragmentManager().findFragmentById(R.id.overlay_container) instanceof SubtitlesFragment);
        View page = player.getSupportFragmentManager().findFragmentById(R.id.overlay_container).getView();
        // The language list is the first child of the language container, not a view with its own
        // id.
        ListView languages = (ListView) ((ViewGroup) page.findViewById(R.id.dialog_language_subtitle)).getChildAt(0);
        Host.waitUntil(() -> rows(languages).contains("English"));
        // The click is made with a null view at the row's adapter position; indexOf is safe
        // because the wait above guaranteed the row exists.
        languages.performItemClick(null, rows(languages).indexOf("English"), 0);
        ListView subtitles = (ListView) page.findViewById(R.id.dialog_home_subtitle).findViewById(R.id.list);
        // The subtitle file list fills only after a language is chosen.
        Host.waitUntil(() -> rows(subtitles).contains("The.Quiet.Harbor.2012.720p.srt"));
        subtitles.performItemClick(null, rows(subtitles).indexOf("The.Quiet.Harbor.2012.720p.srt"), 0);

        // the player comes back with the subtitle's cue, where it was, not from the start
        ViewGroup cues = (ViewGroup) player.findViewById(R.id.subtitles_layout);
        Host.waitUntil(() -> player.player != null && player.player.getPlayerControl().isPlaying() && cues.getChildCount() > 0
                && "The harbor never sleeps.".equals(((TextView) cues.getChildAt(0)).getText().toString()));
        // A position still past 1200 s shows that the player restarted where it was, not from
        // zero.
        assertTrue(player.player.getCurrentPosition() > 1200 * 1000);
    }

    @Test
    public void bingeWatchStartsTheNextEpisodeAfterTheCountdown() throws Exception {
        TVShowTabletFragment show = TvJobsTest.openShow(TvJobsTest.signIn());
        // Only the episode whose title view reads S01E01 - High Water is clicked; fragments that
        // have no view yet are skipped.
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (f instanceof EpisodeFragment && f.getView() != null
                    && "S01E01 - High Water".equals(((TextView) f.getView().findViewById(R.id.textview_title_episode_item)).getText().toString())) {
                f.getView().findViewById(R.id.button_play).performClick();
            }
        }
        // The sources list belongs to the show fragment's view, not to the episode row that was
        // clicked.
        LinearLayout sources = (LinearLayout) show.getView().findViewById(R.id.sources_right_list);
        Host.waitUntil(() -> sources.getChildCount() == 1);
        sources.getChildAt(0).findViewById(R.id.button_play).performClick();
        TVExoPlayerActivity player = Host.nextOf(TVExoPlayerActivity.class);
        waitUntilPlaying(player);
        // Content 7101 is the first episode, and its playback request must succeed before the test
        // seeks.
        assertTrue(server.requestLog().contains("GET /api/contents/7101/playback 200"));

        // The user seeks to 20 s before the end of the 2640 s episode; 12 s later the countdown shows.
        player.seekTo(2620 * 1000);
        // After the 12 simulated seconds, the playhead is at 2632 s, 8 s before the end.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        TextView countdown = (TextView) player.findViewById(R.id.player_next_play_timer);
        Host.waitUntil(() -> player.mNextContainer.getVisibility() == View.VISIBLE && countdown.length() > 0);
        // While the countdown runs, the next episode (7102) has not been requested.
        assertTrue(server.requests("GET", "/api/contents/7102/playback").isEmpty());

        // Another 10 s puts the playhead 22 s past the seek, at 2642 s, which is beyond the 2640 s
        // end, so the countdown has run out and 7102 is requested.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Host.waitUntil(() -> !server.requests("GET", "/api/contents/7102/playback").isEmpty());
    }
}
