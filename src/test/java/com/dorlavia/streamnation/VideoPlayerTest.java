/*
 * Drives the app's playback end to end under Robolectric against a local API server on port 8089,
 * and checks both the requests the player sends and what the screens do. Movie, episode,
 * personal-video and music cases each log in, navigate through the UI and wait with Host.waitUntil
 * until playback runs. The tests then either advance the paused main looper or trigger server-side
 * events. Before each test the server starts and services are bound. After it, any FayeService the
 * test started is destroyed and the server stops.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.dorlavia.data.model.MediaContent;
import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.adapters.FullScreenImageAdapter;
import com.dorlavia.streamnation.fragments.PhotoStreamFragment;
import com.dorlavia.streamnation.fragments.TVShowGridViewFragment;
import com.dorlavia.streamnation.fragments.TabRootFragment;
import com.dorlavia.streamnation.fragments.content.TVShowChildFragment;

import com.dorlavia.data.UserSession;
import com.dorlavia.fragment.video.ExoPlayerFragment;
import com.dorlavia.notification.FayeService;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;
import com.dorlavia.streamnation.fragments.content.MovieChildFragment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;
import stubs.server.Request;

/** The phone video player: playback grant, resume, bookmarks, the close and the server-side stop. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoPlayerTest extends AppTest {
    /**
     * A fresh server for every test, started in startHost and stopped in stopHost.
     */
    private ApiServer server;
    /**
     * Set only by startFaye, so it stays null in tests that never call it.
     */
    private FayeService faye;

    @Before
    public void startHost() throws Exception {
        // The raw HttpURLConnection calls in the stop tests use this same port, so both must
        // change together.
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
    }

    @After
    public void stopHost() {
        // Only the stop tests start the service, so the other tests reach here with null.
        if (faye != null) {
            faye.onDestroy();
        }
        server.stop();
    }

    /** Logs in, taps the movie in the Movies grid, its play button and its first own source. */
    static ExoPlayerActivity playMovie(String name) throws Exception {
        HomeActivity home = Host.logIn("alice@example.com", "alice-pass-1");
        ContentActivity screen = Host.openFromGrid(home, MovieGridViewFragment.class, name);
        // A one-element array lets the lambda store the fragment it finds, since a lambda may
        // capture only effectively final locals.
        MovieChildFragment[] page = new MovieChildFragment[1];
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, MovieChildFragment.class)) != null);
        View v = page[0].getView();
        // The play button fills sources_right_list asynchronously, so the test waits for a first
        // row before tapping it.
        v.findViewById(R.id.fragment_contentchild_playbutton).performClick();
        LinearLayout sources = (LinearLayout) v.findViewById(R.id.sources_right_list);
        Host.waitUntil(() -> sources.getChildCount() > 0);
        sources.getChildAt(0).findViewById(R.id.button_play).performClick();
        // The source's play button starts the player screen, and the test takes that next
        // activity.
        return Host.nextOf(ExoPlayerActivity.class);
    }

    /**
     * The fragment is found by the tag "player", so the activity must add it under that tag;
     * otherwise findFragmentByTag gives null.
     */
    static ExoPlayerFragment playerOf(ExoPlayerActivity activity) {
        return (ExoPlayerFragment) activity.getSupportFragmentManager().findFragmentByTag("player");
    }

    /**
     * The null check on player.player comes first so that the short-circuit skips the calls on it
     * until the player exists.
     */
    static void waitUntilPlaying(ExoPlayerFragment player) throws InterruptedException {
        // The progress bar goes once the player is ready.
        Host.waitUntil(() -> player.player != null && player.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE
                && player.player.getPlayerControl().isPlaying());
    }

    /** The host runs the service the player started. */
    private FayeService startFaye() throws InterruptedException {
        // The same one-element array trick keeps the matching intent.
        Intent[] started = new Intent[1];
        // getNextStartedService removes each intent it returns, so started services other than
        // FayeService are consumed while the loop looks for it.
        Host.waitUntil(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && FayeService.class.getName().equals(started[0].getComponent().getClassName()));
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent with onCreate and then onStartCommand (flags 0, startId 1). It is kept
        // in the field so stopHost destroys it.
        faye = Robolectric.buildService(FayeService.class, started[0]).create().startCommand(0, 1).get();
        return faye;
    }

    /**
     * Reads the named parameter of the i-th recorded request.
     */
    private static String param(List<Request> requests, int i, String name) {
        return requests.get(i).param(name);
    }

    @Test
    public void aMovieResumesAtTheServersPauseAndItsBookmarkReachesTheServer() throws Exception {
        ExoPlayerFragment player = playerOf(playMovie("The Quiet Harbor"));
        waitUntilPlaying(player);
        // The playback grant must have been fetched before the player could start.
        assertTrue(server.requestLog().contains("GET /api/contents/7001/playback 200"));
        // The server's paused_at is 1200 s.
        assertTrue(player.player.getCurrentPosition() >= 1200 * 1000);

        // About a minute of playback is needed before the periodic bookmark goes out. Starting
        // from 1200 s, 61 s of clock gives a position above 1250 s.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        Host.waitUntil(() -> !server.requests("PUT", "/api/contents/7001").isEmpty());
        List<Request> puts = server.requests("PUT", "/api/contents/7001");
        assertTrue(Double.parseDouble(param(puts, 0, "paused_at")) > 1250);
        // A periodic bookmark carries no playback_action, unlike the close sent when leaving.
        assertNull(param(puts, 0, "playback_action"));
        // The server store must hold the new position for user 1001 under movie 101, the record
        // the test expects behind content 7001.
        assertTrue(server.store().userView(1001, "movies", server.store().get("movies", 101)).get("paused_at").asInt() > 1250);
    }

    @Test
    public void leavingThePlayerSendsTheClose() throws Exception {
        ExoPlayerActivity activity = playMovie("The Quiet Harbor");
        waitUntilPlaying(playerOf(activity));
        // Five seconds of playback before leaving, so the close is sent mid-play.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Going back must both send the PUT with playback_action CLOSE and finish the activity.
        activity.onBackPressed();
        Host.waitUntil(() -> !server.requests("PUT", "/api/contents/7001").isEmpty());
        assertEquals("CLOSE", param(server.requests("PUT", "/api/contents/7001"), 0, "playback_action"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSecondPlaybackOfTheSameUserStopsTheFirstWithItsDialog() throws Exception {
        ExoPlayerActivity activity = playMovie("The Quiet Harbor");
        ExoPlayerFragment player = playerOf(activity);
        waitUntilPlaying(player);
        startFaye();
        // Playback elsewhere is triggered only after at least two successful Faye posts have
        // reached the server.
        Host.waitUntil(() -> server.requestLog().stream().filter(r -> r.equals("POST /faye 200")).count() >= 2);

        // The same user plays another movie elsewhere.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/contents/7002/playback").openConnection();
        other.setRequestProperty("Authorization", "Bearer " + UserSession.sharedInstance().getOAuthToken());
        assertEquals(200, other.getResponseCode());

        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The stop dialog cannot be dismissed by cancelling, and playback is already paused behind
        // it.
        assertFalse(Shadows.shadowOf(dialog).isCancelable());
        assertFalse(player.player.getPlayerControl().isPlaying());

        // Only the neutral button of the dialog closes the player.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.waitUntil(activity::isFinishing);
    }

    @Test
    public void aPlaybackWithoutUriShowsTheErrorAndClosesThePlayer() throws Exception {
        // The movie's file is no longer on the server.
        server.store().get("contents", 7002).remove(java.util.Arrays.asList("download", "hls_playlist"));
        ExoPlayerActivity activity = playMovie("Paper Planets");
        Host.waitUntil(activity::isFinishing);
        assertTrue(server.requestLog().contains("GET /api/contents/7002/playback 200"));
        assertEquals(activity.getString(R.string.error_playback_not_supported), ShadowToast.getTextOfLatestToast());
        // The activity finishes with the error toast and without ever creating a player.
        assertNull(playerOf(activity).player);
    }

    @Test
    public void aFriendsCopyOfAnEpisodePlaysFromTheShowPage() throws Exception {
        HomeActivity home = Host.logIn("alice@example.com", "alice-pass-1");
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ContentActivity screen = Host.openFromGrid(home, TVShowGridViewFragment.class, "Harbor Lights");
        TVShowChildFragment[] page = new TVShowChildFragment[1];
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, TVShowChildFragment.class)) != null
                && ((LinearLayout) page[0].getView().findViewById(R.id.episode_container)).getChildCount() > 1);
        View v = page[0].getView();
        ((LinearLayout) v.findViewById(R.id.episode_container)).getChildAt(1).findViewById(R.id.play_episode_button).performClick();
        LinearLayout friends = (LinearLayout) v.findViewById(R.id.sources_friends_list);
        // The episode must list exactly one friend's source, and that source is played.
        Host.waitUntil(() -> friends.getChildCount() == 1);
        friends.getChildAt(0).findViewById(R.id.button_play).performClick();

        ExoPlayerActivity activity = Host.nextOf(ExoPlayerActivity.class);
        ExoPlayerFragment player = playerOf(activity);
        waitUntilPlaying(player);
        assertTrue(server.requestLog().contains("GET /api/contents/7106/playback 200"));
        // The player's title is the file name of the friend's copy.
        assertEquals("Harbor.Lights.S01E02.1080p.mp4", activity.getTitle().toString());
    }

    @Test
    public void aPersonalVideoPlaysFromThePhotoViewer() throws Exception {
        HomeActivity home = Host.logIn("alice@example.com", "alice-pass-1");
        ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
        // Tab 3 holds the photo stream; its fragment is read back from the pager adapter once
        // registered, with an adapter and at least one item.
        tabs.setCurrentItem(3);
        TabRootFragment.SectionsPagerAdapter pages = (TabRootFragment.SectionsPagerAdapter) tabs.getAdapter();
        Host.waitUntil(() -> pages.getRegisteredFragment(3) instanceof PhotoStreamFragment
                && ((PhotoStreamFragment) pages.getRegisteredFragment(3)).mPhotoStreamAdapter != null
                && ((PhotoStreamFragment) pages.getRegisteredFragment(3)).mPhotoStreamAdapter.getCount() > 0);
        PhotoStreamFragment photos = (PhotoStreamFragment) pages.getRegisteredFragment(3);
        ListAdapter cells = photos.mGridView.getAdapter();
        int i = 0;
        // Scans the grid for the first MediaContent with id 7402, skipping items of other types.
        while (!(cells.getItem(i) instanceof MediaContent) || ((MediaContent) cells.getItem(i)).getId() != 7402) {
            i++;
        }
        // The click passes a null view, with position and row id both i.
        photos.mGridView.performItemClick(null, i, i);
        ContentPhotoActivity viewer = Host.nextOf(ContentPhotoActivity.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.fullscreen_pager);
        // The full-screen page is found by the adapter's tag for the current item, so the test
        // waits until that page view exists.
        Host.waitUntil(() -> pager.findViewWithTag(((FullScreenImageAdapter) pager.getAdapter()).getTag(pager.getCurrentItem())) != null);
        View play = pager.findViewWithTag(((FullScreenImageAdapter) pager.getAdapter()).getTag(pager.getCurrentItem())).findViewById(R.id.bt_content_image);
        Host.waitUntil(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();

        ExoPlayerActivity activity = Host.nextOf(ExoPlayerActivity.class);
        ExoPlayerFragment player = playerOf(activity);
        waitUntilPlaying(player);
        assertTrue(server.requestLog().contains("GET /api/contents/7402/playback 200"));
        assertEquals("waves.mp4", activity.getTitle().toString());

        // Played to its end (30 s), the player closes with the end's bookmark, and the host takes the screen down.
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(activity.isFinishing());
        Host.waitUntil(() -> !server.requests("PUT", "/api/contents/7402").isEmpty());
        assertEquals("CLOSE", param(server.requests("PUT", "/api/contents/7402"), 0, "playback_action"));
        assertEquals(30.0, Double.parseDouble(param(server.requests("PUT", "/api/contents/7402"), 0, "paused_at")), 0);
        // The host closes the finishing player screen.
        Host.close(activity);
    }

    @Test
    public void musicIsPausedByTheSameStopWithItsDialog() throws Exception {
        // Every MediaPlayer source reports a 600000 ms (10 min) duration with no preparation
        // delay, so the track can play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        HomeActivity home = Host.logIn("alice@example.com", "alice-pass-1");
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        Host.waitUntil(() -> MusicJobsTest.shows(home, "Sea Glass"));
        MusicJobsTest.tapRow(home, "Sea Glass");
        ContentActivity page = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> MusicJobsTest.shows(page, "Undertow"));
        Host.tap(page, R.id.button_play);
        Host.waitUntil(() -> page.mMusicService.player.isPlaying());
        startFaye();
        Host.waitUntil(() -> server.requestLog().stream().filter(r -> r.equals("POST /faye 200")).count() >= 2);

        // A second playback by the same user, here of content 7001, must also stop the music.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/contents/7001/playback").openConnection();
        other.setRequestProperty("Authorization", "Bearer " + UserSession.sharedInstance().getOAuthToken());
        assertEquals(200, other.getResponseCode());

        Host.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The same stop pauses the music service's player and shows a non-cancelable dialog.
        assertFalse(page.mMusicService.player.isPlaying());
        assertFalse(Shadows.shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }
}
