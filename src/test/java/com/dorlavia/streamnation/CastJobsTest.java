/*
 * Checks casting end to end. The user logs in, opens a movie or an album and picks the route
 * offered to a media route button. The tests then read the VideoCastManager from
 * ChromeCastSingleton to see what media, position, data message and connection state the device
 * has. A movie starts in ExoPlayerActivity and moves to the device, after which the movie page's
 * now-playing panel shows it; music moves from MusicService the same way. Unselecting the route
 * hands playback back to the players on the phone.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouter;

import androidx.viewpager.widget.ViewPager;

import com.dorlavia.MusicService;
import com.dorlavia.fragment.video.ExoPlayerFragment;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.SubtitlesActivity;
import com.drabelia.asyncsubtitles.OSubtitle;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;
import com.dorlavia.streamnation.fragments.content.MovieChildFragment;
import com.dorlavia.utils.chromecast.ChromeCastSingleton;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;


/** Casting to the stand-in cast device: a movie from the player, music from the panel, subtitles, disconnect. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CastJobsTest extends HostTest {
    @Before
    public void readWavHeaders() {
        // The MediaPlayer shadow needs media info for each data source before it can prepare one;
        // MusicJobsTest.wavInfo supplies it before each test, so the music tracks can play.
        ShadowMediaPlayer.setMediaInfoProvider(MusicJobsTest::wavInfo);
    }

    private static VideoCastManager device() {
        // Looked up on each call, so the result reflects whatever manager ChromeCastSingleton
        // holds at that moment.
        return ChromeCastSingleton.getVideoCastManager(RuntimeEnvironment.getApplication());
    }

    private static MediaInfo castMedia() {
        try {
            // Reading the remote media throws when nothing is connected; null then stands for
            // nothing loaded, and the waits and assertions below rely on that.
            return device().getRemoteMediaInformation();
        } catch (Exception e) {
            return null;
        }
    }

    /** The user taps the cast button and picks the stand-in device from the routes it offers. */
    private static void chooseDevice(MediaRouteButton button) throws InterruptedException {
        MediaRouter router = MediaRouter.getInstance(button.getContext());
        // A one-slot array lets the lambda record the route it finds, because locals captured by a
        // lambda must be effectively final.
        MediaRouter.RouteInfo[] offered = new MediaRouter.RouteInfo[1];
        Host.waitUntil(() -> {
            for (MediaRouter.RouteInfo route : router.getRoutes()) {
                // The default route is the phone itself and is skipped; the loop keeps the last
                // matching route, so with several matches the last one offered is chosen.
                if (!route.isDefault() && route.matchesSelector(button.getRouteSelector())) {
                    offered[0] = route;
                }
            }
            return offered[0] != null;
        });
        assertEquals("Stand-in cast device", offered[0].getName());
        // Selecting the route only starts the connection; the next wait ends when the manager
        // reports that it is connected.
        offered[0].select();
        Host.waitUntil(() -> device().isConnected());
    }

    /** Opens the page of the movie with that name from the Movies grid. */
    private static ContentActivity moviePage(HomeActivity home, String name, MovieChildFragment[] page) throws Exception {
        ContentActivity screen = Host.openFromGrid(home, MovieGridViewFragment.class, name);
        // The assignment inside the condition stores the shown page in the caller's array, so it
        // is returned alongside the activity.
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, MovieChildFragment.class)) != null);
        return screen;
    }

    /** Taps the page's play button and the first source of the list (own or friends' sources). */
    private static void play(MovieChildFragment page, int list) throws InterruptedException {
        View v = page.getView();
        v.findViewById(R.id.fragment_contentchild_playbutton).performClick();
        // The list id chooses between the page's own sources and friends' sources; rows appear
        // after the play tap, so the wait comes before taking the first one.
        LinearLayout sources = (LinearLayout) v.findViewById(list);
        Host.waitUntil(() -> sources.getChildCount() > 0);
        sources.getChildAt(0).findViewById(R.id.button_play).performClick();
    }

    /** Plays the movie from its page on the phone, then casts it from the player's cast button. */
    private ContentActivity castMovie(HomeActivity home, String name) throws Exception {
        MovieChildFragment[] page = new MovieChildFragment[1];
        ContentActivity screen = moviePage(home, name, page);
        play(page[0], R.id.sources_right_list);
        ExoPlayerActivity player = Host.nextOf(ExoPlayerActivity.class);
        ExoPlayerFragment local = (ExoPlayerFragment) player.getSupportFragmentManager().findFragmentByTag("player");
        // local.player is set up after the activity starts, so it is checked for null before
        // asking whether playback has begun.
        Host.waitUntil(() -> local.player != null && local.player.getPlayerControl().isPlaying());

        chooseDevice((MediaRouteButton) player.findViewById(R.id.media_route_menu_item));
        Host.waitUntil(() -> castMedia() != null);
        // Once the media has reached the device, the phone's player must have stopped, so the
        // movie is not playing in both places.
        assertFalse(local.player.getPlayerControl().isPlaying());
        // The player leaves; the movie page's panel shows what the device plays.
        Host.waitUntil(() -> player.isFinishing());
        // Host.returnTo brings the movie page back; its now-playing panel is then polled until it
        // shows the movie's name.
        Host.returnTo(screen);
        Host.waitUntil(() -> MusicJobsTest.texts(screen.findViewById(R.id.fragment_now_playing)).contains(name));
        return screen;
    }

    @Test
    public void choosingTheDeviceInThePlayerCastsTheMovieAndThePanelShowsIt() throws Exception {
        castMovie(Host.logIn("alice@example.com", "alice-pass-1"), "The Quiet Harbor");
        MediaInfo media = castMedia();
        // The content id must start with the server's media path and carry a token parameter; the
        // id is also the assertion message, so a failure shows it.
        assertTrue(media.getContentId(), media.getContentId().startsWith(server.baseUrl() + "/media/"));
        assertTrue(media.getContentId().contains("token="));
        assertEquals("The Quiet Harbor", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertFalse(media.getMetadata().getImages().isEmpty());
        // Playback on the device must have started, not only loaded.
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device().getPlaybackStatus());
        // The device goes on where the phone was: past the server's pause at 1200 s.
        assertTrue(device().getCurrentMediaPosition() >= 1200 * 1000);
    }

    @Test
    public void aSubtitlePickedInThePanelReachesTheDevice() throws Exception {
        ContentActivity screen = castMovie(Host.logIn("alice@example.com", "alice-pass-1"), "The Quiet Harbor");
        // The subtitle button starts SubtitlesActivity for a result; the test takes that intent
        // and answers it itself instead of running the chooser.
        Host.tap(screen, R.id.subtitle_button);
        ShadowActivity.IntentForResult chooser = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SubtitlesActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // The user picks an English subtitle in the chooser.
        Map<String, String> entry = new HashMap<>();
        entry.put("IDSubtitleFile", "1951976245");
        entry.put("ISO639", "en");
        // OSubtitle is built by calling its static fromStruct reflectively with a map that holds a
        // file id and a language code.
        OSubtitle english = ReflectionHelpers.callStaticMethod(OSubtitle.class, "fromStruct", ReflectionHelpers.ClassParameter.from(Map.class, entry));
        // SubtitlesActivity.REQUEST_CODE_OK goes where the result code belongs, and the chosen
        // subtitle rides in the ARG_CHOOSED_SUBTITLE extra.
        Shadows.shadowOf(screen).receiveResult(chooser.intent, SubtitlesActivity.REQUEST_CODE_OK,
                new Intent().putExtra(SubtitlesActivity.ARG_CHOOSED_SUBTITLE, english));
        // The subtitle reaches the device as the last data message, a JSON object with a WebVTT
        // type and a server URL whose query holds the language, the subtitle id and the format.
        JSONObject message = new JSONObject(device().getLastDataMessage());
        assertEquals("WebVTT", message.getString("type"));
        assertTrue(message.getString("url"), message.getString("url").startsWith(server.baseUrl()));
        assertTrue(message.getString("url").contains("language=en&subtitle_id=1951976245&format=vtt"));
    }

    @Test
    public void whileConnectedPlayGoesToTheDeviceAndOnceStoppedToThePhonesPlayer() throws Exception {
        HomeActivity home = Host.logIn("alice@example.com", "alice-pass-1");
        castMovie(home, "The Quiet Harbor");
        // A friend's movie, played from its page while connected: no player opens, the device gets it.
        MovieChildFragment[] page = new MovieChildFragment[1];
        ContentActivity screen = moviePage(home, "Northern Lines", page);
        play(page[0], R.id.sources_friends_list);
        // The wait checks the content id, because until the new load lands castMedia still returns
        // the first movie.
        Host.waitUntil(() -> castMedia() != null && castMedia().getContentId().startsWith(server.baseUrl() + "/media/hls/c7003"));
        // Owner details travel in the media's custom data, under "owner".
        assertEquals("Bob Stone", castMedia().getCustomData().getJSONObject("owner").getString("ownerName"));
        // peek leaves the queue of started activities as it is; null means no player activity was
        // opened.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        Host.waitUntil(() -> MusicJobsTest.texts(screen.findViewById(R.id.fragment_now_playing)).contains("Northern Lines"));

        // Unselecting with UNSELECT_REASON_STOPPED stops casting; the manager then reports that it
        // is no longer connected.
        MediaRouter.getInstance(screen).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        Host.waitUntil(() -> !device().isConnected());
        play(page[0], R.id.sources_friends_list);
        // After the disconnect, the same friend's source opens the player on the phone.
        ExoPlayerActivity player = Host.nextOf(ExoPlayerActivity.class);
        ExoPlayerFragment local = (ExoPlayerFragment) player.getSupportFragmentManager().findFragmentByTag("player");
        Host.waitUntil(() -> local.player != null && local.player.getPlayerControl().isPlaying());
        // Nothing is connected any more, so reading the remote media fails and castMedia gives
        // null.
        assertNull(castMedia());
    }

    @Test
    public void castingMusicLoadsTheTrackAndDisconnectingReturnsItToThePhone() throws Exception {
        HomeActivity home = Host.logIn("alice@example.com", "alice-pass-1");
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // The home pager is moved to index 2, and the test waits for the album's row there before
        // tapping it.
        Host.waitUntil(() -> MusicJobsTest.shows(home, "Sea Glass"));
        MusicJobsTest.tapRow(home, "Sea Glass");
        ContentActivity page = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> MusicJobsTest.shows(page, "Undertow"));
        Host.tap(page, R.id.button_play);
        // The page's service field is read so the test can watch the service's own player.
        MusicService music = page.mMusicService;
        Host.waitUntil(() -> music.player.isPlaying());

        chooseDevice((MediaRouteButton) page.findViewById(R.id.view_player_cast_button));
        Host.waitUntil(() -> castMedia() != null);
        MediaInfo media = castMedia();
        // The device's content id must equal the URL the service stored under key 7201, so the
        // device streams what the phone was playing.
        assertEquals(music.mPlaybackUrls.get(7201L), media.getContentId());
        assertEquals("Undertow", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(MediaStatus.PLAYER_STATE_PLAYING, device().getPlaybackStatus());
        // Once cast, the phone's player must be silent.
        assertFalse(music.player.isPlaying());

        // The user stops casting from the route's dialog; play then sounds on the phone again.
        MediaRouter.getInstance(page).unselect(MediaRouter.UNSELECT_REASON_STOPPED);
        // The service sees the disconnection first; the manager must then report that it is no
        // longer connected too.
        Host.waitUntil(() -> !music.isChromeCastConnected());
        assertFalse(device().isConnected());
        // After casting stops, the big play/pause button plays on the phone's player again.
        Host.tap(page, R.id.view_player_big_play_pause_button);
        Host.waitUntil(() -> music.player.isPlaying());
    }
}
