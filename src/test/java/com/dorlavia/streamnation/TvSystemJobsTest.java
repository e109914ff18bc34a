/*
 * Exercises the entry points the system itself calls on a TV: the search suggestion providers and
 * the boot-time recommendation job, all against the inherited stub server. suggest queries a
 * provider the way the system's search does and keeps four columns of each row. open replays a
 * chosen suggestion into TVMainActivity and returns the activity that this launch starts.
 * bootAndFireAlarm sends a boot broadcast and returns the intent held by the alarm that was
 * scheduled, and the tests start the recommendation service with it. Each test signs in and
 * switches to TV mode before querying, except the one that checks what happens without them.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.CoreNationApp.MusicViewType;
import com.dorlavia.streamnation.androidtv.recommendation.RecommandationService;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.Request;

/** The TV jobs the system starts: the global and music search providers, and the home-screen recommendations. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TvSystemJobsTest extends HostTest {
    /**
     * Every content resolver query, broadcast and system service lookup in these tests goes
     * through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The system's suggestion query: the typed text as the selection argument. */
    private List<String[]> suggest(String authority, String text) {
        // search_suggest_query is the path the system's search appends to a provider's authority
        // when it asks for suggestions.
        Uri uri = Uri.parse("content://" + authority + "/search_suggest_query");
        List<String[]> rows = new ArrayList<>();
        // The typed text goes in as the selection argument, and try-with-resources closes the
        // cursor even when an assertion fails.
        try (Cursor cursor = app.getContentResolver().query(uri, null, " ?", new String[] {text}, null)) {
            while (cursor.moveToNext()) {
                // Columns 0, 5, 6 and 7 are kept by position; the assertions read them as title,
                // intent data URI, data id and intent action, so changing the provider's column
                // order breaks these tests.
                rows.add(new String[] {cursor.getString(0), cursor.getString(5), cursor.getString(6), cursor.getString(7)});
            }
        }
        return rows;
    }

    private static Request last(List<Request> requests) {
        // Throws IndexOutOfBoundsException if no request matched, which makes the test fail when
        // the server was never called.
        return requests.get(requests.size() - 1);
    }

    @Test
    public void globalSearchSuggestionOfASeededMovieOpensItsTvPage() throws Exception {
        Host.logIn("alice@example.com", "alice-pass-1");
        AppStart.beTelevision();
        List<String[]> rows = suggest("com.dorlavia.streamnation.androidtv", "Quiet");
        String[] movie = rows.get(0);
        assertEquals("The Quiet Harbor", movie[0]);
        assertEquals("content://com.dorlavia.streamnation.androidtv/movies", movie[1]);
        assertEquals("101", movie[2]);
        assertEquals(Intent.ACTION_VIEW, movie[3]);
        // One suggestion query must hit both the movie and show endpoints with the typed text.
        assertTrue(last(server.requests("GET", "/api/movies")).query("query").contains("Quiet"));
        assertTrue(last(server.requests("GET", "/api/shows")).query("query").contains("Quiet"));

        Intent opened = open(movie);
        assertEquals(TVContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(101L, opened.getLongExtra("arg_content_ids", 0));
        assertEquals(HomeItemType.Movies, opened.getSerializableExtra("arg_content_type"));
    }

    /**
     * The system sends the suggestion's action with its data and id to the searchable activity;
     * TVMainActivity checks it once created, before its rows show. Returns the screen it starts.
     */
    private Intent open(String[] suggestion) {
        Intent view = new Intent(suggestion[3], Uri.parse(suggestion[1] + "/" + suggestion[2])).setClass(app, TVMainActivity.class);
        // postCreate is needed because TVMainActivity reads the intent only after it is created;
        // the helper then picks up whatever activity that started.
        ActivityController<TVMainActivity> main = Robolectric.buildActivity(TVMainActivity.class, view).create().start().postCreate(null);
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        // The activity is stopped and destroyed so it does not stay alive into the rest of the
        // test.
        main.stop().destroy();
        return opened;
    }

    @Test
    public void globalSearchTrackSuggestionCarriesItsAlbumAndOpensTheAlbum() throws Exception {
        Host.logIn("alice@example.com", "alice-pass-1");
        AppStart.beTelevision();
        String[] track = suggest("com.dorlavia.streamnation.androidtv", "Breakwater").get(0);
        assertEquals("content://com.dorlavia.streamnation.androidtv/music_track", track[1]);
        // A track's data id joins several ids with underscores; the album screen it opens receives
        // the middle one, 501.
        assertEquals("603_501_401", track[2]);
        Intent opened = open(track);
        assertEquals(501L, opened.getLongExtra("arg_content_ids", 0));
        assertEquals(MusicViewType.MusicAlbum, opened.getSerializableExtra("arg_music_type"));
        // a playlist is titled with its name
        String[] playlist = suggest("com.dorlavia.streamnation.androidtv", "night").stream()
                .filter(r -> "content://com.dorlavia.streamnation.androidtv/music_playlist".equals(r[1])).findFirst().get();
        assertEquals("Late Night", playlist[0]);
    }

    @Test
    public void musicSearchProviderReturnsTheServersTracks() throws Exception {
        Host.logIn("alice@example.com", "alice-pass-1");
        AppStart.beTelevision();
        List<String[]> rows = suggest("com.dorlavia.streamnation.androidtv.music", "Breakwater");
        // The music provider must return exactly one row for this text, titled with the track name
        // and with the track's id as its data id.
        assertEquals(1, rows.size());
        assertEquals("Breakwater", rows.get(0)[0]);
        assertEquals("content://com.dorlavia.streamnation.androidtv.music/music", rows.get(0)[1]);
        assertEquals("603", rows.get(0)[2]);
        // The music autocomplete request asks the server for at most 5 results.
        assertEquals("5", server.requests("GET", "/api/autocomplete/music").get(0).query("size"));
        // a friend's playlist is titled with its name
        String[] playlist = suggest("com.dorlavia.streamnation.androidtv.music", "night").stream().filter(r -> "802".equals(r[2])).findFirst().get();
        assertEquals("Late Night", playlist[0]);
    }

    /** Boots a TV: the receiver's alarm, when it fires, starts the recommendation service. */
    private Intent bootAndFireAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the looper delivers the broadcast to the receiver, which then schedules the
        // alarm.
        ShadowLooper.idleMainLooper();
        ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // Null means no alarm was scheduled; otherwise the method returns the intent saved in the
        // alarm's PendingIntent, which names the service it starts.
        return alarm == null ? null : Shadows.shadowOf(alarm.operation).getSavedIntent();
    }

    private List<Notification> notifications() {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void bootOnTvPostsRecommendationsOfTheServersResumeItems() throws Exception {
        Host.logIn("alice@example.com", "alice-pass-1");
        AppStart.beTelevision();
        Intent start = bootAndFireAlarm();
        assertEquals(RecommandationService.class.getName(), start.getComponent().getClassName());
        // startCommand is passed flags 0 and start id 1, as a first start by the system would be.
        Robolectric.buildService(RecommandationService.class, start).create().startCommand(0, 1);
        // resume: movie 101 and show 201; recent unwatched: movies 103, 104 and show 202
        Host.waitUntil(() -> notifications().size() == 5);
        // The first notification is the resumed movie 101, with the continue-watching text.
        Notification first = notifications().get(0);
        assertEquals("The Quiet Harbor", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.Continue_watching), first.extras.getString(Notification.EXTRA_TEXT));
        // The content intent holds a stack of intents: TVMainActivity comes first, so Back from
        // the content page lands on the home screen.
        Intent[] stack = Shadows.shadowOf(first.contentIntent).getSavedIntents();
        assertEquals(TVMainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(101L, stack[1].getLongExtra("arg_content_ids", 0));
        // the resumed show follows the three movie cards and opens at its episode
        Notification show = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(4);
        assertEquals("Harbor Lights S01E02", show.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(2, Shadows.shadowOf(show.contentIntent).getSavedIntents()[1].getIntExtra("arg_episode_ep_num", 0));
        // The resume items come from a movie list request with currently_playing=true.
        assertTrue(server.requests("GET", "/api/movies").stream().anyMatch(r -> "true".equals(r.query("currently_playing"))));
    }

    @Test
    public void recommendationsNeedATvAndASignedInUser() throws Exception {
        // With no TV mode and no sign-in, booting schedules no alarm at all.
        assertNull(bootAndFireAlarm());

        AppStart.beTelevision();
        // On a TV with no signed-in user, the service is started with the alarm's intent.
        Robolectric.buildService(RecommandationService.class, bootAndFireAlarm()).create().startCommand(0, 1);
        // Half a second of real time lets any background work run before the main looper is
        // drained.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // Without a user, the service must neither call the server nor post any notification.
        assertTrue(server.requests("GET", "/api/movies").isEmpty());
        assertTrue(notifications().isEmpty());
    }
}
