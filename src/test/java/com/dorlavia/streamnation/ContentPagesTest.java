/*
 * Robolectric tests drive the movie and TV-show detail screens end to end against the stub API
 * server held in the inherited server field. Each test logs in, opens an item from a home grid and
 * waits for the page fragment to fill in. It then taps controls and checks three things: the
 * views, the requests the server logged, and the state kept in the server's store and the local
 * database. The looper runs paused, so any check that depends on asynchronous work goes through
 * Host.waitUntil instead of asserting at once. Private helpers read texts, episode names and
 * source rows out of the page's view tree.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;


import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.youtube.YoutubePlayerActivity;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;
import com.dorlavia.streamnation.fragments.TVShowGridViewFragment;
import com.dorlavia.streamnation.fragments.content.TVShowChildFragment;
import com.dorlavia.streamnation.view.EpisodeCell;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.views.widget.SourceVideo;
import android.content.Intent;
import org.robolectric.Shadows;
import android.widget.LinearLayout;
import com.dorlavia.data.database.DNDatabaseHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Arrays;
import com.dorlavia.streamnation.fragments.content.MovieChildFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;


/** The content pages: movie and TV-show details, like and watched, seasons and episodes, sources. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ContentPagesTest extends HostTest {
    /**
     * Home screen of the most recent login, set by openMovie and openShow.
     */
    private HomeActivity home;

    /** Logs in, opens the Movies grid and taps the movie of that name. */
    private ContentActivity openMovie(String name) throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        return Host.openFromGrid(home, MovieGridViewFragment.class, name);
    }

    /** Logs in, opens the TV shows tab and taps the show of that name. */
    private ContentActivity openShow(String name) throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // The pager was just moved to its second page (index 1), so the TV-show grid is the one
        // searched for the name.
        return Host.openFromGrid(home, TVShowGridViewFragment.class, name);
    }

    /** An item as alice sees it on the server. */
    private com.fasterxml.jackson.databind.node.ObjectNode aliceSees(String kind, long id) {
        // Renders the stored item through the store's per-user view for user id 1001, so that
        // per-user fields such as is_liked and watched can be read back after a tap.
        return server.store().userView(1001, kind, server.store().get(kind, id));
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * under page has that id.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aTrailerTapOpensTheYoutubePlayerWhichPlaysItToTheEnd() throws Exception {
        ContentActivity screen = openMovie("The Quiet Harbor");
        // A one-element array lets the lambda hand back the fragment it found, since a lambda can
        // only capture effectively final locals.
        MovieChildFragment[] page = new MovieChildFragment[1];
        // Waits until the fragment exists and its trailer list holds exactly one row, so the click
        // below has a row 0 to hit.
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, MovieChildFragment.class)) != null
                && ((android.widget.ListView) page[0].getView().findViewById(R.id.trailer_list_view)).getCount() == 1);
        ((android.widget.ListView) page[0].getView().findViewById(R.id.trailer_list_view)).performItemClick(null, 0, 0);
        // The activity the trailer click started.
        YoutubePlayerActivity trailer = Host.nextOf(YoutubePlayerActivity.class);
        // The trailer's YouTube id reaches the player as the ARG_YOUTUBE_ID extra.
        assertEquals("trailer0101", trailer.getIntent().getStringExtra("ARG_YOUTUBE_ID"));
        // player stays null until the player is set up, so it is null-checked before isPlaying.
        Host.waitUntil(() -> trailer.player != null && trailer.player.isPlaying());
        // Once playback runs, the progress bar is gone.
        assertEquals(View.GONE, trailer.findViewById(R.id.progress_bar).getVisibility());
        // The screen finishing by itself shows that playback reached the end of the trailer.
        Host.waitUntil(trailer::isFinishing);
    }

    @Test
    public void aMoviePageShowsTheServersMovieAndLikeAndWatchedReachTheServer() throws Exception {
        ContentActivity screen = openMovie("The Quiet Harbor");
        MovieChildFragment[] page = new MovieChildFragment[1];
        // An overview that is not empty means the movie's details have been bound to the page.
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, MovieChildFragment.class)) != null
                && text(page[0].getView(), R.id.movie_overview).length() > 0);
        View v = page[0].getView();
        assertEquals("A lighthouse keeper's daughter returns to the town she left.", text(v, R.id.movie_overview));
        assertEquals("Nora Vance, Tom Ridley", text(v, R.id.movie_cast));

        // The page has its answer from the server before the user acts: the header shows the
        // movie's genre, which the stored movie lacks (an answer coming after a tap shows its older state).
        Host.waitUntil(() -> "Drama".equals(text(screen.getWindow().getDecorView(), R.id.media_description_TextView)));
        // the stored movie, with its files, answers a filter on its genre's name
        Host.waitUntil(() -> names(Host.inBackground(() -> DNDatabaseHelper.sharedInstance(screen).getMovies(1, 24, null, null, new String[]{"Drama"}, false)))
                .equals(Arrays.asList("The Quiet Harbor")));
        // Like acts on the page's current state, so the header wait above ensures that state came
        // from the server.
        v.findViewById(com.dorlavia.R.id.like_button).performClick();
        Host.waitUntil(() -> !server.requests("PUT", "/api/movies/101").isEmpty());
        // The tap sends the toggled value as the like parameter, here false.
        assertEquals("false", server.requests("PUT", "/api/movies/101").get(0).param("like"));
        // The server's per-user view then reports the movie as not liked.
        Host.waitUntil(() -> !aliceSees("movies", 101).get("is_liked").asBoolean());

        v.findViewById(R.id.seen_button).performClick();
        Host.waitUntil(() -> aliceSees("movies", 101).get("watched").asBoolean());
        // The button's label switches to the seen string once the watched state is set.
        Host.waitUntil(() -> screen.getString(R.string.seen).equals(text(v, R.id.seen_button)));
        // The local database copy is read off the main thread and must agree with both taps.
        com.dorlavia.data.model.Movie stored = Host.inBackground(() -> com.dorlavia.data.database.DNDatabaseHelper.sharedInstance(screen).getMovie(101));
        assertFalse(stored.isLiked());
        assertTrue(stored.isWatched());

        // Play lists the movie's files, which came with the movie.
        v.findViewById(R.id.fragment_contentchild_playbutton).performClick();
        // Play first reveals the scroll view of sources; the rows are read only after it shows.
        Host.waitUntil(() -> v.findViewById(R.id.contentchild_srcscrollview).isShown());
        // Each row reads as its file title, a space, then its quality text, as built by rows.
        assertEquals(Arrays.asList("The.Quiet.Harbor.2012.mp4 1 hr 37 min | 720p"), rows(v, R.id.sources_right_list));
    }

    @Test
    public void anUnwatchTheServerNeverGetsIsUndoneInTheDatabase() throws Exception {
        ContentActivity screen = openMovie("Paper Planets");
        // Waiting for the header genre means the server's answer has arrived before the server is
        // stopped.
        Host.waitUntil(() -> "Comedy".equals(text(screen.getWindow().getDecorView(), R.id.media_description_TextView)));
        View v = Host.pageShown(screen, MovieChildFragment.class).getView();
        // With the server down, the unwatch PUT that the tap sends cannot succeed.
        server.stop();
        v.findViewById(R.id.seen_button).performClick();
        // The label flips to not seen at once, before any answer, so the movie started out
        // watched.
        assertEquals(screen.getString(R.string.not_seen), text(v, R.id.seen_button));
        // the PUT fails: the stored movie is watched again, as before the tap
        Host.waitUntil(() -> Host.inBackground(() -> com.dorlavia.data.database.DNDatabaseHelper.sharedInstance(screen).getMovie(102)).isWatched());
    }

    /**
     * Keeps the list order; a null Movies gives an empty list, so the database query can be polled
     * before it has rows.
     */
    private static List<String> names(com.dorlavia.data.model.Movies movies) {
        List<String> names = new ArrayList<>();
        for (int i = 0; movies != null && i < movies.getMovies().size(); i++) {
            names.add(movies.getMovies().get(i).getName());
        }
        return names;
    }

    /**
     * Keeps only EpisodeCell children, in order; a missing container gives an empty list, so this
     * can be polled while the page loads.
     */
    private static List<String> episodes(View page) {
        LinearLayout cells = (LinearLayout) page.findViewById(R.id.episode_container);
        List<String> names = new ArrayList<>();
        for (int i = 0; cells != null && i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i) instanceof EpisodeCell) {
                names.add(text(cells.getChildAt(i), R.id.episode_name));
            }
        }
        return names;
    }

    @Test
    public void aShowPageListsASeasonsEpisodesAndMarksOneWatched() throws Exception {
        ContentActivity screen = openShow("Harbor Lights");
        TVShowChildFragment[] page = new TVShowChildFragment[1];
        // Two episode cells mean the first season's episodes are in place.
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, TVShowChildFragment.class)) != null && episodes(page[0].getView()).size() == 2);
        View v = page[0].getView();
        assertEquals(Arrays.asList("High Water", "Nets"), episodes(v));
        assertEquals("Life around a small fishing port, one storm at a time.", text(v, R.id.textview_description));
        // One tab per season: the show has two.
        assertEquals(2, ((LinearLayout) v.findViewById(R.id.season_container)).getChildCount());

        // Child 1 is Nets, by the order asserted just above.
        View nets = ((LinearLayout) v.findViewById(R.id.episode_container)).getChildAt(1);
        nets.findViewById(R.id.episode_watched).performClick();
        Host.waitUntil(() -> aliceSees("episodes", 302).get("watched").asBoolean());
        // The tap sends watched=true for that episode's id.
        assertEquals("true", server.requests("PUT", "/api/episodes/302").get(0).param("watched"));
        assertEquals(screen.getString(R.string.marked_as_watched), text(nets, R.id.episode_watched));

        // The show starts liked, so this tap unlikes it.
        v.findViewById(R.id.tab_like).performClick();
        Host.waitUntil(() -> !aliceSees("shows", 201).get("is_liked").asBoolean());
        // After the unlike, the show's like_count in the store reads 3.
        assertEquals(3, server.store().get("shows", 201).get("like_count").asInt());

        // The second season's tab loads its episodes from the server.
        ((LinearLayout) v.findViewById(R.id.season_container)).getChildAt(1).performClick();
        // The container is replaced by the second season's single episode.
        Host.waitUntil(() -> episodes(v).equals(Arrays.asList("Fog Bank")));
        assertFalse(server.requests("GET", "/api/shows/201/seasons/2").isEmpty());
    }

    /**
     * Every child must be a SourceVideo; each entry is the content's title, a space, then the
     * row's quality text, e.g. "Harbor.Lights.S01E02.mp4 44 min | 720p".
     */
    private static List<String> rows(View page, int list) {
        LinearLayout rows = (LinearLayout) page.findViewById(list);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            found.add(((SourceVideo) rows.getChildAt(i)).getContent().getTitle() + " " + text(rows.getChildAt(i), R.id.quality_tv));
        }
        return found;
    }

    @Test
    public void anEpisodesSourcesListOwnAndFriendsCopiesAndTheChosenOneOpensThePlayer() throws Exception {
        ContentActivity screen = openShow("Harbor Lights");
        TVShowChildFragment[] page = new TVShowChildFragment[1];
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, TVShowChildFragment.class)) != null && episodes(page[0].getView()).size() == 2);
        View v = page[0].getView();
        ((LinearLayout) v.findViewById(R.id.episode_container)).getChildAt(1).findViewById(R.id.play_episode_button).performClick();
        // Waits for the friends' list to hold its one row before both lists are read.
        Host.waitUntil(() -> ((LinearLayout) v.findViewById(R.id.sources_friends_list)).getChildCount() == 1);
        assertTrue(v.findViewById(R.id.contentchild_srcscrollview).isShown());
        // The user's own copy of the episode is listed at 720p.
        assertEquals(Arrays.asList("Harbor.Lights.S01E02.mp4 44 min | 720p"), rows(v, R.id.sources_right_list));
        // A friend's copy of the same episode is listed separately, at 1080p.
        assertEquals(Arrays.asList("Harbor.Lights.S01E02.1080p.mp4 44 min | 1080p"), rows(v, R.id.sources_friends_list));
        // the stored show, with its episode's files, answers a filter on its genre's name
        Host.waitUntil(() -> {
            // Queried off the main thread; a null result or any other list keeps the wait going.
            com.dorlavia.data.model.TVShows drama = Host.inBackground(() -> DNDatabaseHelper.sharedInstance(screen).getTVShows(1, 24, null, null, new String[]{"Drama"}, false));
            return drama != null && drama.getTVShows().size() == 1 && "Harbor Lights".equals(drama.getTVShows().get(0).getName());
        });

        // Drops intents started earlier, so the next started activity read is the player's.
        Shadows.shadowOf(screen.getApplication()).clearNextStartedActivities();
        // The only row of the friends' list.
        View friends = ((LinearLayout) v.findViewById(R.id.sources_friends_list)).getChildAt(0);
        friends.findViewById(R.id.button_play).performClick();
        Intent[] player = new Intent[1];
        Host.waitUntil(() -> (player[0] = Shadows.shadowOf(screen.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ExoPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        // The content extra is the chosen friend's copy, and the episode extra is Nets (302, the
        // id the watched tap used).
        assertEquals(7106L, ((MediaContent) player[0].getSerializableExtra(ExoPlayerActivity.EXTRA_CONTENT_PLAYER)).getId());
        assertEquals("Harbor Lights", ((TVShow) player[0].getSerializableExtra(ExoPlayerActivity.EXTRA_OBJECT_PLAYER)).getName());
        assertEquals(302L, ((TVShowEpisode) player[0].getSerializableExtra(ExoPlayerActivity.EXTRA_EPISODE_PLAYER)).getEpisodeId());
        // The player is asked to start playing without a further tap.
        assertTrue(player[0].getBooleanExtra(ExoPlayerActivity.EXTRA_AUTO_PLAY, false));
    }
}
