/*
 * Robolectric tests of the Android TV flows: signing in from the launcher, the home's movie,
 * series and music rows, a movie's details and play, a show's seasons and episodes, view all,
 * album, artist and playlist play, search, and settings. Before each test a stub API server starts
 * on port 8089, the app is set up as a television with its services bound, and ShadowMediaPlayer
 * is given a media info for every source. signIn, rowsOf, click, shown and openShow are shared
 * steps: signIn returns the home activity, rowsOf waits for its leanback rows and reads their card
 * titles, and click selects a row and clicks a card in it. Card titles are read by reflection, so
 * a card without a name or title getter shows as its string form, and a getter returning null
 * shows as "null".
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.activities.LoginActivity;
import com.dorlavia.data.UserSession;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.TVExoPlayerActivity;
import com.dorlavia.streamnation.androidtv.ui.TVContentActivity;
import com.dorlavia.streamnation.androidtv.ui.TVHeaderGridActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.SettingsFragment;
import com.dorlavia.streamnation.androidtv.ui.TVSearchActivity;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.MovieVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieTVFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.MovieRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.MusicRowsFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.SeriesRowsFragment;
import com.dorlavia.streamnation.fragments.content.EpisodeFragment;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.ApiServer;

/** The Android TV jobs a user runs from the TV launcher: the home rows, details and play, view all, search, settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TvJobsTest extends AppTest {
    /**
     * Started anew for each test and stopped after it; some tests edit its store or read its
     * recorded requests.
     */
    private ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.start(8089);
        // beTelevision runs before services are bound, then the ShadowMediaPlayer media info is
        // set.
        AppStart.beTelevision();
        AppStart.bindServicesLikeTheHost();
        // the host's player takes every stream as an eight-second song
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Launches the TV app, signs in from the TV landing screen and waits for the home rows. */
    static TVMainActivity signIn() throws Exception {
        // The TV home is launched as a launcher would, with ACTION_MAIN.
        Host.start(new Intent(RuntimeEnvironment.getApplication(), TVMainActivity.class).setAction(Intent.ACTION_MAIN));
        // Signing in goes through the landing screen's login button, then the login form.
        Host.tap(Host.nextOf(LandingActivity.class), R.id.button_login);
        Activity form = Host.nextOf(LoginActivity.class);
        ((EditText) form.findViewById(R.id.login_email)).setText("alice@example.com");
        ((EditText) form.findViewById(R.id.login_password)).setText("alice-pass-1");
        Host.tap(form, R.id.login_button);
        // The home returned is the one started after the login, not the one launched above.
        return Host.nextOf(TVMainActivity.class);
    }

    /** The titles of the cards in each row, row by row. */
    private static List<List<String>> titles(RowsFragment rows) {
        List<List<String>> all = new ArrayList<>();
        ObjectAdapter adapter = rows.getAdapter();
        // A null adapter gives an empty list; every row is cast to ListRow.
        for (int i = 0; adapter != null && i < adapter.size(); i++) {
            ObjectAdapter cards = ((ListRow) adapter.get(i)).getAdapter();
            List<String> row = new ArrayList<>();
            for (int j = 0; j < cards.size(); j++) {
                row.add(label(cards.get(j)));
            }
            all.add(row);
        }
        return all;
    }

    /** A card's title: a movie's, show's or artist's name, an album's or track's title. */
    private static String label(Object card) {
        // Tries getName first, then getTitle; a missing method, or a getter that throws, is a
        // ReflectiveOperationException and moves on to the next getter. A movie card gives its
        // name, and a getter that returns null gives "null".
        for (String getter : new String[] {"getName", "getTitle"}) {
            try {
                return String.valueOf(card.getClass().getMethod(getter).invoke(card));
            } catch (ReflectiveOperationException e) {
                // the other getter
            }
        }
        // Neither getter worked, so the card's own string form is used.
        return String.valueOf(card);
    }

    /** Waits until the home shows rows of the given kind whose given row has its cards, and returns the rows. */
    static List<List<String>> rowsOf(TVMainActivity home, Class<?> kind, int row) throws Exception {
        // Waits until the home shows a fragment of the given kind with more than row rows, whose
        // first card title is not "null". For example, row 1 needs at least two rows, the second
        // with a real first card.
        Host.waitUntil(() -> kind.isInstance(home.currentFragment) && titles((RowsFragment) home.currentFragment).size() > row
                && !"null".equals(titles((RowsFragment) home.currentFragment).get(row).get(0)));
        return titles((RowsFragment) home.currentFragment);
    }

    /** The headers of the shown rows. */
    private static List<String> headers(TVMainActivity home) {
        List<String> names = new ArrayList<>();
        // Assumes the home currently shows a RowsFragment whose rows are all ListRows.
        ObjectAdapter rows = ((RowsFragment) home.currentFragment).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            names.add(((ListRow) rows.get(i)).getHeaderItem().getName());
        }
        return names;
    }

    @Test
    public void tvHomeShowsTheServersMovieSeriesAndMusicRows() throws Exception {
        // alice has unrecognized movies and, with this file moved, episodes: they get no row
        server.store().get("contents", 7006).put("parent_id", 5002);
        // Signing in after the store edit means the home loads the changed data.
        TVMainActivity home = signIn();
        // continue watching, then all movies (newest first) with the "view all" card
        List<List<String>> movies = rowsOf(home, MovieRowsFragment.class, 1);
        assertFalse(headers(home).contains("Unrecognized"));
        assertEquals(List.of("The Quiet Harbor"), movies.get(0));
        // The trailing "null" is the card with no name or title: the "view all" card the comment
        // above mentions.
        assertEquals(List.of("Salt and Stone", "Northern Lines", "Paper Planets", "The Quiet Harbor", "null"), movies.get(1));

        // Selecting header 1 switches the home to the series rows; header 2 switches it to the
        // music rows below.
        home.headersFragment.setSelectedPosition(1);
        assertTrue(rowsOf(home, SeriesRowsFragment.class, 1).get(1).containsAll(List.of("Harbor Lights", "Kitchen Days")));
        assertFalse(headers(home).contains("Unrecognized"));

        home.headersFragment.setSelectedPosition(2);
        List<List<String>> music = rowsOf(home, MusicRowsFragment.class, 1);
        assertEquals(List.of("Night Trains", "Sea Glass", "null"), music.get(0));
        assertEquals(List.of("Mira Vale", "The Low Tides", "null"), music.get(1));
    }

    /** Clicks the card at the given place of the shown rows, as the remote's centre key does. */
    static void click(TVMainActivity home, int row, int card) {
        RowsFragment rows = (RowsFragment) home.currentFragment;
        // Selects the row without animation, and idling the main looper lets the paused looper
        // bind the row's views before its view holder is read.
        rows.setSelectedPosition(row, false);
        ShadowLooper.idleMainLooper();
        // The card is found by adapter position in the row's grid, then its presenter view is
        // clicked.
        ListRowPresenter.ViewHolder holder = (ListRowPresenter.ViewHolder) rows.getRowViewHolder(row);
        ((ItemBridgeAdapter.ViewHolder) holder.getGridView().findViewHolderForAdapterPosition(card)).getViewHolder().view.performClick();
    }

    static <T extends Fragment> T shown(FragmentActivity screen, Class<T> kind) {
        // Returns null when the container holds no fragment or one of another kind, so it can be
        // used inside a wait condition.
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.container_universal_layout);
        return kind.isInstance(fragment) ? kind.cast(fragment) : null;
    }

    @Test
    public void aMovieCardOpensItsDetailsAndPlayStartsTheTvPlayer() throws Exception {
        TVMainActivity home = signIn();
        rowsOf(home, MovieRowsFragment.class, 1);
        // Row 1 holds "Salt and Stone", "Northern Lines", "Paper Planets", "The Quiet Harbor", so
        // card 3 is "The Quiet Harbor".
        click(home, 1, 3);
        TVContentActivity details = Host.nextOf(TVContentActivity.class);
        MovieTVFragment[] page = new MovieTVFragment[1];
        Host.waitUntil(() -> (page[0] = shown(details, MovieTVFragment.class)) != null
                && ((TextView) page[0].getView().findViewById(R.id.desc_text_view)).length() > 0);
        View v = page[0].getView();
        assertEquals("A lighthouse keeper's daughter returns to the town she left.",
                ((TextView) v.findViewById(R.id.desc_text_view)).getText().toString());

        // Clicking the movie image must show the sources scroll view with at least one source
        // before play is pressed.
        v.findViewById(R.id.movie_image_layout).performClick();
        Host.waitUntil(() -> v.findViewById(R.id.movie_sources_scrollview).isShown()
                && ((LinearLayout) v.findViewById(R.id.sources_right_list)).getChildCount() > 0);
        // Activities started earlier are cleared, so the next started activity read below is the
        // one the play button starts.
        Shadows.shadowOf(details.getApplication()).clearNextStartedActivities();
        ((LinearLayout) v.findViewById(R.id.sources_right_list)).getChildAt(0).findViewById(R.id.button_play).performClick();
        Intent[] player = new Intent[1];
        Host.waitUntil(() -> (player[0] = Shadows.shadowOf(details.getApplication()).getNextStartedActivity()) != null);
        assertEquals(TVExoPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        // The player gets the movie itself as a Serializable extra, so its name can be compared.
        assertEquals("The Quiet Harbor", ((Movie) player[0].getSerializableExtra(ExoPlayerActivity.EXTRA_OBJECT_PLAYER)).getName());
    }

    /** The titles of the episode pages the show page holds now, sorted. */
    static List<String> episodes(TVShowTabletFragment page) {
        // Only episode fragments with a view are read, and the names are sorted so the fragment
        // manager's order does not matter.
        List<String> names = new ArrayList<>();
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof EpisodeFragment && f.getView() != null) {
                names.add(((TextView) f.getView().findViewById(R.id.textview_title_episode_item)).getText().toString());
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    /** Opens the show "Harbor Lights" from the series rows and waits for its first season's episodes. */
    static TVShowTabletFragment openShow(TVMainActivity home) throws Exception {
        home.headersFragment.setSelectedPosition(1);
        // The show's card index is looked up by title in row 1 of the series rows instead of being
        // fixed.
        click(home, 1, rowsOf(home, SeriesRowsFragment.class, 1).get(1).indexOf("Harbor Lights"));
        TVContentActivity details = Host.nextOf(TVContentActivity.class);
        TVShowTabletFragment[] page = new TVShowTabletFragment[1];
        Host.waitUntil(() -> (page[0] = shown(details, TVShowTabletFragment.class)) != null
                && episodes(page[0]).containsAll(List.of("S01E01 - High Water", "S01E02 - Nets")));
        return page[0];
    }

    @Test
    public void aShowCardOpensTheShowWithItsSeasonsEpisodes() throws Exception {
        TVShowTabletFragment page = openShow(signIn());
        assertEquals("Harbor Lights", ((TextView) page.getView().findViewById(R.id.headerTitle)).getText().toString());
        // the header, the seasons and the episodes are on screen
        for (int id : new int[] {R.id.content_view_header, R.id.recycler, R.id.view_pager}) {
            assertTrue(page.getView().findViewById(id).isShown());
        }
        // the episodes of the other season follow those of the season the user is in
        Host.waitUntil(() -> episodes(page).equals(List.of("S01E01 - High Water", "S01E02 - Nets", "S02E01 - Fog Bank")));

        // an episode's play shows its sources in place of the episodes, and Back takes them away
        View v = page.getView();
        // Presses play on the first episode fragment that has a view.
        page.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof EpisodeFragment && f.getView() != null).findFirst().get()
                .getView().findViewById(R.id.button_play).performClick();
        // Play must fill the sources list and hide the episode pager.
        Host.waitUntil(() -> ((LinearLayout) v.findViewById(R.id.sources_right_list)).getChildCount() > 0 && !v.findViewById(R.id.view_pager).isShown());
        page.getActivity().onBackPressed();
        // Back is done once the sources container is GONE; then the pager must be shown again and
        // the sources scroll view not.
        Host.waitUntil(() -> v.findViewById(R.id.facebook_sources_container).getVisibility() == View.GONE);
        assertTrue(v.findViewById(R.id.view_pager).isShown());
        assertFalse(v.findViewById(R.id.sources_scroll_view).isShown());
    }

    /** The titles of a grid's cards. */
    private static List<String> cards(ObjectAdapter adapter) {
        List<String> row = new ArrayList<>();
        // A null adapter gives an empty list.
        for (int j = 0; adapter != null && j < adapter.size(); j++) {
            row.add(label(adapter.get(j)));
        }
        return row;
    }

    @Test
    public void viewAllListsTheRowsCategoryInAGrid() throws Exception {
        TVMainActivity home = signIn();
        rowsOf(home, MovieRowsFragment.class, 1);
        // Card 4 of the movies row comes after the four movies: it is the "view all" card.
        click(home, 1, 4);
        TVHeaderGridActivity grid = Host.nextOf(TVHeaderGridActivity.class);
        // The grid's header shows the category as "Movies - All movies".
        assertEquals("Movies - All movies", ((TextView) grid.findViewById(R.id.header_title)).getText().toString());
        MovieVerticalGridFragment[] shown = new MovieVerticalGridFragment[1];
        // The grid fragment is found in the platform fragment manager; the wait needs its first
        // card to have a real title.
        Host.waitUntil(() -> (shown[0] = (MovieVerticalGridFragment) grid.getFragmentManager().findFragmentById(R.id.content_fragment)) != null
                && !"null".equals(cards(shown[0].getAdapter()).get(0)));
        // The grid lists the four movies without a "view all" card.
        assertEquals(List.of("Salt and Stone", "Northern Lines", "Paper Planets", "The Quiet Harbor"), cards(shown[0].getAdapter()));
    }

    @Test
    public void anAlbumCardOpensTheAlbumAndPlayHandsItToTheMusicService() throws Exception {
        TVMainActivity home = signIn();
        home.headersFragment.setSelectedPosition(2);
        rowsOf(home, MusicRowsFragment.class, 0);
        // Row 0 of the music rows is "Night Trains", "Sea Glass", so card 1 is the "Sea Glass"
        // album.
        click(home, 0, 1);
        TVContentActivity album = Host.nextOf(TVContentActivity.class);
        Host.waitUntil(() -> album.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) album.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        album.findViewById(R.id.play).performClick();
        // The stub media info set in startHost gives each source an eight-second length.
        Host.waitUntil(() -> album.mMusicService.player.isPlaying());
        assertEquals("Sea Glass", album.mMusicService.getCurrentTrack().getAlbum().getTitle());
        // leaving the screens releases their bindings of the music service
        Host.close(album);
        Host.close(home);
        List<android.content.ServiceConnection> unbound = Shadows.shadowOf(home.getApplication()).getUnboundServiceConnections();
        // The connections are read from each activity's private musicConnection field by
        // reflection.
        assertTrue(unbound.contains(org.robolectric.util.ReflectionHelpers.getField(album, "musicConnection")));
        assertTrue(unbound.contains(org.robolectric.util.ReflectionHelpers.getField(home, "musicConnection")));
    }

    @Test
    public void anArtistAndAPlaylistCardShowTheirTracksAndPlayHandsThemToTheMusicService() throws Exception {
        TVMainActivity home = signIn();
        home.headersFragment.setSelectedPosition(2);
        // Row 2 of the music rows holds the playlists, followed by the "view all" card.
        assertEquals(List.of("Late Night", "Road Trip", "null"), rowsOf(home, MusicRowsFragment.class, 2).get(2));
        // Row 1 card 0 is the artist "Mira Vale".
        click(home, 1, 0);
        TVContentActivity artist = Host.nextOf(TVContentActivity.class);
        Host.waitUntil(() -> artist.findViewById(R.id.tablet_header_first) != null
                && ((RecyclerView) artist.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 3);
        assertEquals("Mira Vale", ((TextView) artist.findViewById(R.id.headerTitle)).getText().toString());
        // the "Play" row above the artist's tracks
        artist.findViewById(R.id.tablet_header_first).performClick();
        // Tapping the Play row must start the artist's track "Platform Nine".
        Host.waitUntil(() -> artist.mMusicService.player.isPlaying() && "Platform Nine".equals(artist.mMusicService.getCurrentTrack().getTitle()));

        // The home is still the activity from signIn; row 2 card 0 is the playlist "Late Night".
        click(home, 2, 0);
        TVContentActivity playlist = Host.nextOf(TVContentActivity.class);
        // The play view is read before its listener is set, so the wait checks hasOnClickListeners
        // and the track count before the click.
        View play = playlist.findViewById(R.id.total_play);
        Host.waitUntil(() -> play.hasOnClickListeners()
                && ((RecyclerView) playlist.findViewById(R.id.lfc_tracks_recycler_view)).getAdapter().getItemCount() == 3);
        assertEquals("Late Night", ((TextView) playlist.findViewById(R.id.titleView)).getText().toString());
        play.performClick();
        Host.waitUntil(() -> playlist.mMusicService.player.isPlaying() && "Sleeper Car".equals(playlist.mMusicService.getCurrentTrack().getTitle()));
    }

    /** Opens TV search from the home's orb, enters the words (submitted at once or not) and waits for results. */
    private TVSearchFragment searchFor(String words, boolean submit) throws Exception {
        // Each search signs in again and waits for the movie rows before tapping the search orb.
        TVMainActivity home = signIn();
        rowsOf(home, MovieRowsFragment.class, 1);
        home.orbView.performClick();
        TVSearchActivity search = Host.nextOf(TVSearchActivity.class);
        // The search fragment is found in the platform fragment manager; submit decides whether
        // the query is sent as submitted or as typed.
        TVSearchFragment fragment = (TVSearchFragment) search.getFragmentManager().findFragmentById(R.id.main_fragment);
        fragment.setSearchQuery(words, submit);
        // Waits until the results have at least one row.
        Host.waitUntil(() -> fragment.getResultsAdapter() != null && fragment.getResultsAdapter().size() > 0);
        return fragment;
    }

    @Test
    public void tvSearchListsTheMatchingMovies() throws Exception {
        // the user types the words; the search runs once typing pauses
        TVSearchFragment fragment = searchFor("Quiet", false);
        // The first result row holds the matching movies; exactly one, "The Quiet Harbor", must
        // match.
        ObjectAdapter movies = ((ListRow) fragment.getResultsAdapter().get(0)).getAdapter();
        assertEquals(1, movies.size());
        assertEquals("The Quiet Harbor", ((SearchStandardObject) movies.get(0)).title);
        // The first autocomplete request for movies carries the typed words in its query
        // parameter.
        assertTrue(server.requests("GET", "/api/autocomplete/movies").get(0).query("query").contains("Quiet"));
    }

    @Test
    public void aTvSearchTheUserSubmitsIsRunToo() throws Exception {
        // the user types the words and presses the keyboard's search key at once
        TVSearchFragment fragment = searchFor("Quiet", true);
        // A submitted query must return the same first movie as a typed one.
        assertEquals("The Quiet Harbor", ((SearchStandardObject) ((ListRow) fragment.getResultsAdapter().get(0)).getAdapter().get(0)).title);
    }

    @Test
    public void tvSettingsTogglesAreKeptAndLogOutReturnsToTheLanding() throws Exception {
        TVMainActivity home = signIn();
        // Header 3 opens the settings fragment.
        home.headersFragment.setSelectedPosition(3);
        Host.waitUntil(() -> home.currentFragment instanceof SettingsFragment && home.currentFragment.getView() != null);
        View v = home.currentFragment.getView();
        assertEquals("alice@example.com", ((TextView) v.findViewById(R.id.player_email)).getText().toString());
        CheckBox binge = (CheckBox) v.findViewById(R.id.player_bingewatch_cb);
        // Binge watch starts checked; the two clicks must turn it off and turn on the original
        // video track in the UserSession.
        assertTrue(binge.isChecked());
        binge.performClick();
        v.findViewById(R.id.player_original_video_track_cb).performClick();
        assertFalse(UserSession.sharedInstance().getBingeWatch(home));
        assertTrue(UserSession.sharedInstance().getPlayVideoOriginal(home));

        // Log out must lead to the landing screen and leave no OAuth token.
        v.findViewById(R.id.settings_logout_layout).performClick();
        Host.nextOf(LandingActivity.class);
        assertNull(UserSession.sharedInstance().getOAuthToken());
    }
}
