package com.dorlavia.streamnation;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.streamnation.activities.TVExoPlayerActivity;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieTVFragment;
import com.dorlavia.streamnation.fragments.content.EpisodeFragment;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

import androidx.fragment.app.Fragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;
import stubs.server.Request;

/** The TV player: the server's playback from its pause, bookmarks, and binge watch's next episode. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TvPlayerTest extends AppTest {
    private ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.start(8089);
        AppStart.beTelevision();
        AppStart.bindServicesLikeTheHost();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    private static void waitUntilPlaying(TVExoPlayerActivity player) throws InterruptedException {
        Host.waitUntil(() -> player.player != null && player.findViewById(R.id.player_bar_progress).getVisibility() == View.GONE
                && player.player.getPlayerControl().isPlaying());
    }

    @Test
    public void aMovieResumesAtTheServersPauseAndItsBookmarkReachesTheServer() throws Exception {
        TVMainActivity home = TvJobsTest.signIn();
        TvJobsTest.rowsOf(home, MovieRowsFragment.class, 1);
        TvJobsTest.click(home, 1, 3);
        TVContentActivity details = Host.nextOf(TVContentActivity.class);
        MovieTVFragment[] page = new MovieTVFragment[1];
        Host.waitUntil(() -> (page[0] = TvJobsTest.shown(details, MovieTVFragment.class)) != null
                && ((TextView) page[0].getView().findViewById(R.id.desc_text_view)).length() > 0);
        View v = page[0].getView();
        v.findViewById(R.id.movie_image_layout).performClick();
        LinearLayout sources = (LinearLayout) v.findViewById(R.id.sources_right_list);
        Host.waitUntil(() -> sources.getChildCount() == 1);
        sources.getChildAt(0).findViewById(R.id.button_play).performClick();
        TVExoPlayerActivity player = Host.nextOf(TVExoPlayerActivity.class);

        waitUntilPlaying(player);
        assertTrue(server.requestLog().contains("GET /api/contents/7001/playback 200"));
        // The server's paused_at is 1200 s.
        assertTrue(player.player.getCurrentPosition() >= 1200 * 1000);

        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Host.waitUntil(() -> !server.requests("PUT", "/api/contents/7001").isEmpty());
        List<Request> puts = server.requests("PUT", "/api/contents/7001");
        assertTrue(Double.parseDouble(puts.get(0).param("paused_at")) > 1250);
        assertNull(puts.get(0).param("playback_action"));
    }

    @Test
    public void bingeWatchStartsTheNextEpisodeAfterTheCountdown() throws Exception {
        TVShowTabletFragment show = TvJobsTest.openShow(TvJobsTest.signIn());
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (f instanceof EpisodeFragment && f.getView() != null
                    && "S01E01 - High Water".equals(((TextView) f.getView().findViewById(R.id.textview_title_episode_item)).getText().toString())) {
                f.getView().findViewById(R.id.button_play).performClick();
            }
        }
        LinearLayout sources = (LinearLayout) show.getView().findViewById(R.id.sources_right_list);
        Host.waitUntil(() -> sources.getChildCount() == 1);
        sources.getChildAt(0).findViewById(R.id.button_play).performClick();
        TVExoPlayerActivity player = Host.nextOf(TVExoPlayerActivity.class);
        waitUntilPlaying(player);
        assertTrue(server.requestLog().contains("GET /api/contents/7101/playback 200"));

        // The user seeks to 20 s before the end of the 2640 s episode; 12 s later the countdown shows.
        player.seekTo(2620 * 1000);
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        TextView countdown = (TextView) player.findViewById(R.id.player_next_play_timer);
        Host.waitUntil(() -> player.mNextContainer.getVisibility() == View.VISIBLE && countdown.length() > 0);
        assertTrue(server.requests("GET", "/api/contents/7102/playback").isEmpty());

        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Host.waitUntil(() -> !server.requests("GET", "/api/contents/7102/playback").isEmpty());
    }
}
