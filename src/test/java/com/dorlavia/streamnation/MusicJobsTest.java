/*
 * Drives the music features end to end under Robolectric against the local API server. Each test
 * logs in through the landing and login screens, opens the Music tab, and goes on to an album,
 * artist or playlist page, a category, search, the player panel or the notification. Views are
 * found by the text they show: texts walks the visible tree, shows lays the tree out at screen
 * size first so list rows exist, and tapRow and find act on what that walk finds. Playback is
 * checked on the MusicService the screens bind, whose player is a ShadowMediaPlayer that learns
 * each track's length from its WAV header. Service starts the app asks for are not delivered by
 * themselves, so tests take them from the shadow application and hand them to the service.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorlavia.MusicService;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.utils.SettingsUtils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.notification.MusicIntentReceiver;
import com.dorlavia.notification.MusicNotificationService;
import com.dorlavia.streamnation.activities.CategoriesActivity;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.activities.LoginActivity;
import com.dorlavia.streamnation.activities.SearchActivity;
import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;
import com.dorlavia.streamnation.view.AudioContentCell;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;


/** The music jobs: browse, album/artist/playlist pages, playback, panel and notification. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MusicJobsTest extends HostTest {
    /**
     * Runs before every test, so each data source the app gives the shadow player gets its length
     * through wavInfo.
     */
    @Before
    public void readWavHeaders() {
        // The provider is static on ShadowMediaPlayer, so it is set again for each test rather
        // than once.
        ShadowMediaPlayer.setMediaInfoProvider(MusicJobsTest::wavInfo);
    }

    /** What the host's player learns from a stream or file: its duration, read from the WAV header. */
    static ShadowMediaPlayer.MediaInfo wavInfo(DataSource source) {
        // DataSource keeps the URI or path in a private field named dataSource, read here by
        // reflection; streams are http URLs and downloaded tracks are local file paths.
        String uri = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = uri.startsWith("http") ? new URL(uri).openStream() : new FileInputStream(uri)) {
            // Reads only the 44-byte canonical WAV header, and all header fields are little-endian
            // as the WAV format defines.
            ByteBuffer header = ByteBuffer.wrap(in.readNBytes(44)).order(ByteOrder.LITTLE_ENDIAN);
            // Offset 40 holds the data chunk size in bytes and offset 28 the byte rate, so their
            // ratio is seconds of audio. For example, 128000 data bytes at 16000 bytes per second
            // gives 128000 * 1000 / 16000 = 8000 ms. The 1000L keeps the product in long, since an
            // int would overflow once the data passes about 2.1 million bytes.
            return new ShadowMediaPlayer.MediaInfo((int) (header.getInt(40) * 1000L / header.getInt(28)), 0);
        } catch (Exception e) {
            // A missing or short file fails the player's setup here, and the exception message
            // names the URI.
            throw new IllegalArgumentException("unreadable media " + uri, e);
        }
    }

    /**
     * The base class closes the server after each test; this override first lets pending work on
     * the main thread finish.
     */
    @Override
    public void stopHost() throws Exception {
        // Answers still on their way reach the app before its process state is reset.
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 100 ms of looper time plus 20 ms of real sleep give background threads
            // time to post their results.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The server stops only after the drain, so late requests still get answers.
        super.stopHost();
    }

    /**
     * Kept so musicCategory can pause and resume the home screen that musicTab built. It is static
     * and is replaced on every musicTab call.
     */
    private static ActivityController<HomeActivity> home;

    /** Launcher, log in as alice, then the Music tab. */
    private static HomeActivity musicTab() throws Exception {
        // This first home screen is a launcher start; the screens it asks for are started by
        // Host.nextOf until the landing screen appears.
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Host.tap(Host.nextOf(LandingActivity.class), R.id.button_login);
        LoginActivity form = Host.nextOf(LoginActivity.class);
        ((EditText) form.findViewById(R.id.login_email)).setText("alice@example.com");
        ((EditText) form.findViewById(R.id.login_password)).setText("alice-pass-1");
        // The login then asks for a new home screen, which is taken from the started-activity
        // queue below instead of through Host.nextOf.
        Host.tap(form, R.id.login_button);
        Intent[] started = new Intent[1];
        // Each poll takes one intent off the queue, so any started activity that is not
        // HomeActivity is dropped and never built.
        Host.waitUntil(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(HomeActivity.class.getName()));
        // The home screen is built with its own controller, held in the field above, so later
        // tests can drive its pause and resume directly.
        home = Robolectric.buildActivity(HomeActivity.class, started[0]).setup();
        // The local variable hides the static field of the same name, so the field is reached
        // through the class name.
        HomeActivity home = MusicJobsTest.home.get();
        // The pager appears only after the home screen has set up its tabs; index 2 is the Music
        // tab.
        Host.waitUntil(() -> home.findViewById(R.id.pager) != null);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        return home;
    }

    /**
     * Collects the text of every TextView in depth-first order, buttons and edit fields included,
     * since they are TextViews. A view that is INVISIBLE or GONE hides its whole subtree, so texts
     * under it are never collected.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    /**
     * Matches whole texts only: "Undertow" does not match a view whose text is "Undertow - The Low
     * Tides - Sea Glass".
     */
    static boolean shows(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out the whole window at display size makes list and grid views
        // create their row views, which texts can then read. Without it, rows loaded from the
        // server would not appear until the next real layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        return texts(root).contains(text);
    }

    /** Taps the row of a list or grid that shows the text. */
    static void tapRow(Activity activity, String text) {
        // find returns the first list in the tree whose visible texts include the one wanted,
        // which is then searched row by row.
        AbsListView list = find(activity.getWindow().getDecorView(), AbsListView.class, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // Child views cover only the rows on screen, so the child index is offset by the
                // first visible position. For example, child 2 with first visible position 5 is
                // adapter position 7.
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick calls the list's item click listener just as a user tap would,
                // with the row's view, position and id.
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /**
     * Searches depth first and returns the outermost view of the type whose visible subtree holds
     * the text, so a list matches before any of its rows. It returns null when nothing matches.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && texts(view).contains(text)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The Music tab, then the page of the album with that name. */
    private static ContentActivity albumPage(String album) throws Exception {
        // Each call builds and logs in a new home screen, so a test that uses it starts from login
        // again.
        HomeActivity home = musicTab();
        // The album row appears only once the Music tab's list has loaded from the server.
        Host.waitUntil(() -> shows(home, album));
        tapRow(home, album);
        return Host.nextOf(ContentActivity.class);
    }

    @Test
    public void anAlbumPageListsTheServersTracks() throws Exception {
        // Sea Glass is an album with three tracks: Undertow, Lantern and Breakwater.
        ContentActivity page = albumPage("Sea Glass");
        Host.waitUntil(() -> shows(page, "Undertow") && shows(page, "Lantern") && shows(page, "Breakwater"));
        // The server logs each request as method, path and status, so this checks that the page
        // fetched the album's tracks and got a 200.
        assertTrue(server.requestLog().contains("GET /api/albums/501/tracks 200"));
    }

    @Test
    public void playingAnAlbumStartsTheServiceOnItsFirstTrackWithTheServersStream() throws Exception {
        ContentActivity page = albumPage("Sea Glass");
        Host.waitUntil(() -> shows(page, "Undertow"));
        Host.tap(page, R.id.button_play);
        MusicService music = page.mMusicService;
        // Playing starts on the service once the app has fetched the stream URL and the shadow
        // player has prepared it.
        Host.waitUntil(() -> music.player.isPlaying());
        assertEquals("Undertow", music.getCurrentTrack().getTitle());
        // Stream URLs are keyed by content id; 7201 is the content id used for Undertow throughout
        // these tests.
        String stream = music.mPlaybackUrls.get(7201L);
        assertTrue(stream, stream.startsWith(server.baseUrl() + "/media/audio/c7201.wav?token="));
        Host.waitUntil(() -> texts(page.findViewById(R.id.fragment_now_playing)).contains("Undertow"));
        // The collapsed panel at the foot of the screen shows its texts side by side or stacked, none over another.
        assertTrue(shows(page, "Undertow - The Low Tides - Sea Glass"));
        // The pairwise check below compares each pair of boxes once: i < j, so no box is compared
        // with itself.
        List<Rect> shown = new ArrayList<>();
        textsOnScreen(page.findViewById(R.id.fragment_now_playing), shown);
        assertTrue(shown.size() >= 3);
        for (int i = 0; i < shown.size(); i++) {
            for (int j = i + 1; j < shown.size(); j++) {
                assertFalse(shown.get(i) + " " + shown.get(j), Rect.intersects(shown.get(i), shown.get(j)));
            }
        }
    }

    @Test
    public void aCastEndingAfterTheScreenSavedItsStateHidesThePanelAndClosingTheScreenUnbindsTheService() throws Exception {
        // Starts Undertow playing before the cast ends, so the panel is showing.
        ContentActivity page = albumPage("Sea Glass");
        playAlbum(page, "Undertow");
        // onSaveInstanceState is protected, so it is called by reflection to put the page in its
        // state-saved condition before the cast ends.
        ReflectionHelpers.callInstanceMethod(page, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, new android.os.Bundle()));
        page.disconnectChromeCast();
        com.sothree.slidinguppanel.SlidingUpPanelLayout panel = page.findViewById(R.id.content_sliding_layout);
        // Nothing draws in the test, so computeScroll is called on each poll to move the panel's
        // slide along until it reaches HIDDEN.
        Host.waitUntil(() -> {
            panel.computeScroll();
            return panel.getPanelState() == com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.HIDDEN;
        });
        Host.close(page);
        // The connection held in the page's musicConnection field must be among those the
        // application unbound.
        assertTrue(Shadows.shadowOf(page.getApplication()).getUnboundServiceConnections().contains(ReflectionHelpers.getField(page, "musicConnection")));
    }

    /** The boxes on screen of the shown, non-empty texts under the view. */
    private static void textsOnScreen(View view, List<Rect> out) {
        Rect box = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen, so clipped
        // texts add no box; empty texts are skipped.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && ((TextView) view).length() > 0 && view.getGlobalVisibleRect(box)) {
            out.add(box);
        }
        // The loop stops at any view that is not VISIBLE, so nothing under a hidden group is
        // collected.
        for (int i = 0; view.getVisibility() == View.VISIBLE && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textsOnScreen(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void draggingThePanelsSeekBarToItsMiddleSeeksToTheMiddleOfTheTrack() throws Exception {
        ContentActivity page = albumPage("Sea Glass");
        MusicService music = playAlbum(page, "Undertow");
        // Pausing first keeps the position from moving on while the seek is checked.
        Host.tap(page, R.id.view_player_bottom_play_pause_button);
        assertFalse(music.player.isPlaying());
        SeekBar bar = page.findViewById(R.id.view_player_seek_bar);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A DOWN and an UP at the bar's center, both at time 0 with no modifier keys, make one
            // tap at its middle.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
        // Undertow lasts 8 s.
        Host.waitUntil(() -> music.player.getCurrentPosition() == 4000);
        // The chevron opens the panel (the host draws its slide), and the cover gets a size that fits.
        Host.tap(page, R.id.view_player_title);
        View panel = page.findViewById(R.id.content_sliding_layout);
        Host.waitUntil(() -> {
            // As in the cast test, computeScroll drives the panel's slide, since the test does not
            // draw.
            panel.computeScroll();
            return page.isPanelExpanded();
        });
        // A cover width of 0 or less would mean the opened panel never sized the cover.
        assertTrue(page.findViewById(R.id.fragment_now_playing).findViewById(R.id.iv_cover).getLayoutParams().width > 0);
    }

    /** Plays the album from its page and waits for its first track to sound. */
    private static MusicService playAlbum(ContentActivity page, String firstTrack) throws Exception {
        // Waits for the track row first, because the play button needs the track list to have
        // loaded.
        Host.waitUntil(() -> shows(page, firstTrack));
        Host.tap(page, R.id.button_play);
        // The service reference is read after playback starts, when the page has the bound
        // service.
        Host.waitUntil(() -> page.mMusicService.player.isPlaying());
        return page.mMusicService;
    }

    private static void waitForTrack(MusicService music, String title) throws Exception {
        // All three conditions must hold at once, so a track that has changed but is not yet
        // playing does not count.
        Host.waitUntil(() -> music.getCurrentTrack() != null && title.equals(music.getCurrentTrack().getTitle()) && music.player.isPlaying());
    }

    @Test
    public void thePanelsNextPreviousShuffleAndRepeatMoveThroughTheQueue() throws Exception {
        ContentActivity page = albumPage("Sea Glass");
        MusicService music = playAlbum(page, "Undertow");
        Host.tap(page, R.id.view_player_next_button);
        waitForTrack(music, "Lantern");
        Host.tap(page, R.id.view_player_next_button);
        // Next then back returns to Lantern, because back goes to the track before the current
        // one.
        Host.tap(page, R.id.view_player_back_button);
        waitForTrack(music, "Lantern");

        Host.tap(page, R.id.view_player_shuffle_button);
        // Shuffling keeps the current track and the queue's three tracks, only their order
        // changes.
        assertTrue(MusicService.isShuffled());
        assertEquals("Lantern", music.getCurrentTrack().getTitle());
        assertEquals(3, music.getAudioTracks().size());
        Host.tap(page, R.id.view_player_shuffle_button);
        // Turning shuffle off restores album order, where Lantern is at index 1 after Undertow at
        // 0.
        assertEquals(1, music.getCurrentPos());

        // Past the last track, next starts the album over only with repeat on.
        Host.tap(page, R.id.view_player_next_button);
        // Breakwater is the album's last track, at index 2.
        waitForTrack(music, "Breakwater");
        Host.tap(page, R.id.view_player_repeat_button);
        assertTrue(MusicService.isRepeatEnable());
        Host.tap(page, R.id.view_player_next_button);
        waitForTrack(music, "Undertow");
    }

    @Test
    public void aTrackTappedOnTheAlbumPageWithShuffleOnPlaysThatTrackAndKeepsShuffleOn() throws Exception {
        ContentActivity page = albumPage("Sea Glass");
        MusicService music = playAlbum(page, "Undertow");
        Host.tap(page, R.id.view_player_shuffle_button);
        // Taps the track cell itself, found by its title, instead of a list row.
        find(page.getWindow().getDecorView(), AudioContentCell.class, "Breakwater").performClick();
        waitForTrack(music, "Breakwater");
        assertTrue(MusicService.isShuffled());
        // Shuffle is the service's, kept past this test: it is turned off again.
        Host.tap(page, R.id.view_player_shuffle_button);
    }

    /** The next start the app asked of the host that the test accepts. */
    private static Intent nextStart(java.util.function.Predicate<Intent> wanted) throws Exception {
        // Each poll drains the started-service queue and drops every intent the predicate rejects,
        // so a rejected start is lost for later calls. After the waitUntil limit it fails with an
        // AssertionError.
        Intent[] start = new Intent[1];
        Host.waitUntil(() -> {
            while ((start[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (wanted.test(start[0])) {
                    return true;
                }
            }
            return false;
        });
        return start[0];
    }

    /** Starts the service the app asked the host to start, as the host does. */
    private static <T extends Service> T startedService(Class<T> type) throws Exception {
        // Matches on the component's class name, so implicit starts with no component are skipped.
        Intent start = nextStart(i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        // Builds a new instance of the service and gives it the start with flags 0 and start id 1.
        return Robolectric.buildService(type, start).create().startCommand(0, 1).get();
    }

    @Test
    public void theNotificationShowsTheTrackAndItsPauseActionPausesTheService() throws Exception {
        ContentActivity page = albumPage("Sea Glass");
        MusicService music = playAlbum(page, "Undertow");
        MusicNotificationService notifier = startedService(MusicNotificationService.class);
        Host.waitUntil(() -> Shadows.shadowOf(notifier).getLastForegroundNotification() != null);
        Notification shown = Shadows.shadowOf(notifier).getLastForegroundNotification();
        assertEquals("Undertow", shown.extras.getString(Notification.EXTRA_TITLE));
        // Action 1 is the play/pause action, checked by its title from the app's string resources.
        assertEquals(app().getString(R.string.cd_play_pause), shown.actions[1].title.toString());

        Host.waitUntil(() -> music.player.isPlaying());
        // Sending the pending intent makes the app ask for a service start; it is not delivered by
        // itself.
        shown.actions[1].actionIntent.send();
        // The toggle start is handed to the notifier by hand, with start id 2 following the first
        // start's 1.
        notifier.onStartCommand(nextStart(i -> MusicNotificationService.ACTION_TOGGLE_PLAYBACK.equals(i.getAction())), 0, 2);
        assertFalse(music.player.isPlaying());

        // The headset's next button reaches the service through the media button receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app(), MusicIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        // The media button receiver turns the key event into an ACTION_NEXT start for the
        // notifier, handed over here with start id 3.
        notifier.onStartCommand(nextStart(i -> MusicNotificationService.ACTION_NEXT.equals(i.getAction())), 0, 3);
        waitForTrack(music, "Lantern");
    }

    @Test
    public void unpluggingTheHeadsetPausesTheMusic() throws Exception {
        MusicService music = playAlbum(albumPage("Sea Glass"), "Undertow");
        // The plug broadcast comes before the unplug, so the receiver sees the headset go from
        // plugged to unplugged.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The broadcasts are delivered without letting the track run on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Checked straight after the idle, before any looper time passes.
        assertFalse(music.player.isPlaying());
    }

    /** Picks a category of the Music tab from the toolbar's category screen, and comes back. */
    private static HomeActivity musicCategory(String category) throws Exception {
        // Waits for Sea Glass so the Music tab has loaded before the category screen opens.
        HomeActivity tabs = musicTab();
        Host.waitUntil(() -> shows(tabs, "Sea Glass"));
        Host.tap(tabs, R.id.toolbar_filter_nik);
        CategoriesActivity categories = Host.nextOf(CategoriesActivity.class);
        Host.waitUntil(() -> shows(categories, category));
        tapRow(categories, category);
        // The category screen finishes itself after a row is picked; it is not closed through
        // Host.
        assertTrue(categories.isFinishing());
        // Pausing and resuming the home screen stands for coming back to it, so it runs its resume
        // with the chosen category.
        home.pause().resume();
        return tabs;
    }

    @Test
    public void anArtistPageListsTheArtistsAlbums() throws Exception {
        HomeActivity tabs = musicCategory("Artists");
        Host.waitUntil(() -> shows(tabs, "The Low Tides") && shows(tabs, "Mira Vale"));
        tapRow(tabs, "Mira Vale");
        ContentActivity page = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> shows(page, "Night Trains"));
        // The artist page lists only that artist's albums, so Sea Glass must not be there.
        assertFalse(shows(page, "Sea Glass"));
    }

    @Test
    public void aTrackTappedInTheSongsCategoryPlays() throws Exception {
        HomeActivity tabs = musicCategory("Songs");
        Host.waitUntil(() -> shows(tabs, "Sleeper Car") && shows(tabs, "Breakwater"));
        tapRow(tabs, "Sleeper Car");
        waitForTrack(tabs.mMusicService, "Sleeper Car");
        // The Songs category puts every listed track in the queue, which is five here.
        assertEquals(5, tabs.mMusicService.getAudioTracks().size());
    }

    @Test
    public void anUnrecognizedFilePlaysFromItsCategory() throws Exception {
        // The category's name comes from the app's own string resource, so the test follows any
        // translation.
        HomeActivity tabs = musicCategory(app().getString(R.string.unrecognized));
        Host.waitUntil(() -> shows(tabs, "voice_memo_03.wav"));
        tapRow(tabs, "voice_memo_03.wav");
        Host.waitUntil(() -> tabs.mMusicService.player.isPlaying());
        // Checked on the start of the URL, since the token query string varies.
        assertTrue(playing(tabs.mMusicService).startsWith(server.baseUrl() + "/media/audio/c7206.wav"));
    }

    @Test
    public void aPlaylistPlaysAndAFriendsTrackIsClosedOnTheServerWhenItEnds() throws Exception {
        HomeActivity tabs = musicCategory("Playlists");
        Host.waitUntil(() -> shows(tabs, "Road Trip") && shows(tabs, "Late Night"));
        tapRow(tabs, "Road Trip");
        ContentActivity page = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> shows(page, "Undertow") && shows(page, "Platform Nine") && shows(page, "Breakwater"));
        // Alice owns the playlist: no friend section.
        assertEquals(View.GONE, page.findViewById(R.id.friend_section).getVisibility());
        // The cover is the mosaic of the playlist's album covers.
        ImageView cover = page.findViewById(R.id.lfc_small_background);
        // The cover is a TransitionDrawable once the mosaic is built, with the mosaic as layer 1
        // over layer 0.
        Host.waitUntil(() -> cover.getDrawable() instanceof TransitionDrawable);
        Bitmap mosaic = ((BitmapDrawable) ((TransitionDrawable) cover.getDrawable()).getDrawable(1)).getBitmap();
        assertTrue(mosaic.getWidth() > 0);
        Host.tap(page, R.id.playPauseButton);
        MusicService music = page.mMusicService;
        waitForTrack(music, "Undertow");
        Host.tap(page, R.id.view_player_next_button);
        waitForTrack(music, "Platform Nine");
        // Waits for the server to log a PUT for content 7204, then checks that none was logged for
        // 7201.
        Host.waitUntil(() -> server.requestLog().contains("PUT /api/playbacks/7204 200"));
        assertFalse(server.requestLog().contains("PUT /api/playbacks/7201 200"));
    }

    @Test
    public void aPlaylistSuggestedBySearchOpensOnItsTracks() throws Exception {
        HomeActivity tabs = musicTab();
        // The toolbar's search item opens the search screen, which nextOf then starts.
        Shadows.shadowOf(tabs).clickMenuItem(R.id.search);
        SearchActivity search = Host.nextOf(SearchActivity.class);
        // Sets the query without submitting it, so only the autocomplete suggestions load.
        search.mSearchView.setQuery("road", false);
        AutocompleteSearchFragment[] suggestions = new AutocompleteSearchFragment[1];
        // The suggestions fragment is found by its tag and holds at least one item before the
        // first is clicked.
        Host.waitUntil(() -> (suggestions[0] = (AutocompleteSearchFragment) search.getSupportFragmentManager().findFragmentByTag("mAutocompleteSearchFragment")) != null
                && suggestions[0].mRecyclerView.getAdapter().getItemCount() > 0);
        // Only the playlist's id goes to its page: the Playlists list was never opened, so no row of it is stored.
        suggestions[0].onItemClick(0);
        ContentActivity page = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> shows(page, "Undertow") && shows(page, "Platform Nine") && shows(page, "Breakwater"));
    }

    /** What a finished download of a Road Trip track leaves: its rows and its file under music/. */
    private void downloaded(long contentId, long trackId) throws Exception {
        // The path is the app's own music file name for the content id, so the player and the test
        // agree on it.
        String file = DownloadHelper.getMusicFileName(app(), contentId, "wav");
        String remote = server.baseUrl() + "/media/audio/c" + contentId + ".wav";
        DNDatabaseHelper database = DNDatabaseHelper.sharedInstance(app());
        Host.inBackground(() -> {
            database.insertPlaylistToDownload(801, contentId, trackId, contentId, 1);
            return database.setDownloadContent(contentId, remote, file, 8, "track", "AudioContent", "wav", contentId, 801, 801,
                    DownloadContentObject.DownloadParentType.Playlist);
        });
        new File(file).getParentFile().mkdirs();
        try (InputStream in = new URL(remote).openStream()) {
            // Files.copy fails if the file already exists, so each content id is downloaded only
            // once per test.
            Files.copy(in, new File(file).toPath());
        }
    }

    /**
     * Opens the Road Trip playlist page and waits until its first track, Undertow, is shown.
     */
    private static ContentActivity roadTrip() throws Exception {
        HomeActivity tabs = musicCategory("Playlists");
        Host.waitUntil(() -> shows(tabs, "Road Trip"));
        tapRow(tabs, "Road Trip");
        ContentActivity page = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> shows(page, "Undertow"));
        return page;
    }

    private static String playing(MusicService music) {
        // Reads the data source last given to the shadow player, which is either a stream URL or a
        // local file path.
        return ReflectionHelpers.getField(Shadows.shadowOf(music.player).getDataSource(), "dataSource");
    }

    @Test
    public void aDownloadedFilePlaysBeforeTheStream() throws Exception {
        ContentActivity page = roadTrip();
        downloaded(7201, 601);
        Host.tap(page, R.id.playPauseButton);
        waitForTrack(page.mMusicService, "Undertow");
        // The local file path must be what the player was given.
        assertEquals(DownloadHelper.getMusicFileName(app(), 7201, "wav"), playing(page.mMusicService));
        // No playback URL was requested for 7201, so the stream was never used.
        assertFalse(server.requestLog().contains("GET /api/contents/7201/playback 200"));
    }

    @Test
    public void streamSettingNeverKeepsTheDownloadedFileOnMobileDataThoughItsStreamWasFetched() throws Exception {
        // The stream setting is set before the page opens, so the service reads it when playback
        // starts.
        SettingsUtils.sharedInstance(app()).setStreamSetting(SettingsUtils.MusicStreamSetting.Never, app());
        ContentActivity page = roadTrip();
        downloaded(7203, 603);
        Host.tap(page, R.id.playPauseButton);
        MusicService music = page.mMusicService;
        waitForTrack(music, "Undertow");
        Host.tap(page, R.id.view_player_next_button);
        waitForTrack(music, "Platform Nine");
        // Near the end of Platform Nine the next track's stream is fetched ahead.
        Host.waitUntil(() -> server.requestLog().contains("GET /api/contents/7203/playback 200"));
        Host.tap(page, R.id.view_player_next_button);
        waitForTrack(music, "Breakwater");
        String file = DownloadHelper.getMusicFileName(app(), 7203, "wav");
        // Waits for the file and playback together, since the service may switch from the
        // prefetched stream to the file.
        Host.waitUntil(() -> file.equals(playing(music)) && music.player.isPlaying());
    }

    /**
     * The application context used for strings, broadcasts and the database helper.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
