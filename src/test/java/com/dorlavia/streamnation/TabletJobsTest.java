/*
 * Robolectric tests that run the app as a large landscape tablet and check the screens it picks
 * there: the movie and show pages opened from the home grids, the albums grid, and the artists
 * grid reached through the categories dialog. Before each test a stub API server is started on
 * port 8089, services are bound and the user logs in, giving the home activity; after each test
 * the server is stopped. Each test moves the home pager or taps through the UI, then polls with
 * Host.waitUntil until the loaded data is on screen. Assertions read view texts and the requests
 * the stub server recorded.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;
import com.dorlavia.streamnation.fragments.TVShowGridViewFragment;
import com.dorlavia.streamnation.fragments.content.EpisodeFragment;
import com.dorlavia.streamnation.fragments.content.tablet.ArtistTabletFragment;
import com.dorlavia.streamnation.fragments.content.tablet.MovieTabletFragment;
import com.dorlavia.streamnation.fragments.dialog.CategoriesDialogFragment;
import com.dorlavia.streamnation.fragments.music.AlbumTabletGridFragment;
import com.dorlavia.streamnation.fragments.music.ArtistTabletGridFragment;
import com.dorlavia.streamnation.fragments.content.tablet.TVShowTabletFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import stubs.server.ApiServer;

/** The tablet screens the code picks on a large screen: content pages, music grids, the categories dialog. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "sw600dp-w1024dp-h768dp-land")
public class TabletJobsTest extends AppTest {
    /**
     * Started anew for each test and stopped after it; tests read its recorded requests and
     * request log to check what the UI sent.
     */
    private ApiServer server;
    private HomeActivity home;

    @Before
    public void startHost() throws Exception {
        // Started first, before services are bound and the login runs, on the fixed port 8089.
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
        home = Host.logIn("alice@example.com", "alice-pass-1");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /**
     * Assumes the id names a TextView in this view tree; any other view type fails the cast.
     */
    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aMovieTapOpensTheTabletMoviePageAndLikeReachesTheServer() throws Exception {
        ContentActivity screen = Host.openFromGrid(home, MovieGridViewFragment.class, "The Quiet Harbor");
        // A one-element array lets the lambda below store the fragment it finds, since a lambda
        // can only capture effectively final locals.
        MovieTabletFragment[] page = new MovieTabletFragment[1];
        // The wait needs both the fragment and a non-empty description, so the assertions run on
        // loaded data rather than on the empty layout.
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, MovieTabletFragment.class)) != null
                && text(page[0].getView(), R.id.desc_text_view).length() > 0);
        View v = page[0].getView();
        assertEquals("A lighthouse keeper's daughter returns to the town she left.", text(v, R.id.desc_text_view));
        assertEquals("The Quiet Harbor", text(v, R.id.headerTitle));

        // This id comes from com.dorlavia.R, not from this package's R like the other ids.
        v.findViewById(com.dorlavia.R.id.like_button).performClick();
        Host.waitUntil(() -> !server.requests("PUT", "/api/movies/101").isEmpty());
        // The first PUT recorded for movie 101 must carry like=false.
        assertEquals("false", server.requests("PUT", "/api/movies/101").get(0).param("like"));
    }

    /** The titles of the episode pages the show's pager holds now. */
    private static List<String> episodes(TVShowTabletFragment page) {
        // Only episode fragments that have a view are read, and the names are sorted, so the
        // result does not depend on the order the child fragment manager keeps them in.
        List<String> names = new ArrayList<>();
        for (Fragment f : page.getChildFragmentManager().getFragments()) {
            if (f instanceof EpisodeFragment && f.getView() != null) {
                names.add(text(f.getView(), R.id.textview_title_episode_item));
            }
        }
        java.util.Collections.sort(names);
        return names;
    }

    @Test
    public void aShowTapOpensTheTabletShowPageWithASeasonsEpisodes() throws Exception {
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // The home pager is moved to its page 1 before the show grid is searched.
        ContentActivity screen = Host.openFromGrid(home, TVShowGridViewFragment.class, "Harbor Lights");
        TVShowTabletFragment[] page = new TVShowTabletFragment[1];
        List<String> seasonOne = Arrays.asList("S01E01 - High Water", "S01E02 - Nets");
        // Besides the season-one episodes, the wait needs the episode pager itself to be shown.
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, TVShowTabletFragment.class)) != null && episodes(page[0]).containsAll(seasonOne)
                && page[0].getView().findViewById(R.id.view_pager).isShown());
        assertEquals("Harbor Lights", text(page[0].getView(), R.id.headerTitle));
    }

    @Test
    public void aShowPageTurnedOnItsDetailsStillShowsItsHeaderSeasonsAndEpisodes() throws Exception {
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        ContentActivity screen = Host.openFromGrid(home, TVShowGridViewFragment.class, "Harbor Lights");
        List<String> seasonOne = Arrays.asList("S01E01 - High Water", "S01E02 - Nets");
        TVShowTabletFragment[] page = new TVShowTabletFragment[1];
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, TVShowTabletFragment.class)) != null && episodes(page[0]).containsAll(seasonOne));
        // back to the show's details, then the tablet turns: the page is built again from the show it saved
        ((androidx.viewpager.widget.ViewPager) page[0].getView().findViewById(R.id.view_pager)).setCurrentItem(0);
        // Rotation replaces the screen, so the rest of the test uses the returned activity, not
        // the one it had before.
        ContentActivity turned = (ContentActivity) Host.rotate(screen, "port");
        // page[0] is looked up again because rotation leaves a new fragment instance.
        Host.waitUntil(() -> (page[0] = Host.pageShown(turned, TVShowTabletFragment.class)) != null && episodes(page[0]).containsAll(seasonOne));
        assertEquals("Harbor Lights", text(page[0].getView(), R.id.headerTitle));
        // Each of the three views must be shown; a failure message names the one that is not by
        // its resource entry name.
        for (int id : new int[] {R.id.content_view_header, R.id.recycler, R.id.view_pager}) {
            assertTrue(turned.getResources().getResourceEntryName(id) + " is not shown", page[0].getView().findViewById(id).isShown());
        }
    }

    @Test
    public void theMusicTabShowsTheAlbumsGridAndAnAlbumTapOpensItsTabletPage() throws Exception {
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Page 2 of the home pager must show the album grid with "Sea Glass" before the row is
        // tapped.
        Host.waitUntil(() -> Host.tabShown(home, AlbumTabletGridFragment.class) != null && MusicJobsTest.shows(home, "Sea Glass"));
        MusicJobsTest.tapRow(home, "Sea Glass");
        ContentActivity screen = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> Host.pageShown(screen, ArtistTabletFragment.class) != null
                && MusicJobsTest.shows(screen, "Undertow") && MusicJobsTest.shows(screen, "Breakwater"));
        // The request log entry gives method, path and status, so this checks the album's tracks
        // were fetched with a 200.
        assertTrue(server.requestLog().contains("GET /api/albums/501/tracks 200"));
    }

    @Test
    public void theCategoriesDialogSwitchesTheMusicTabToTheArtistsGrid() throws Exception {
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        Host.waitUntil(() -> MusicJobsTest.shows(home, "Sea Glass"));
        Host.tap(home, R.id.toolbar_filter_nik);
        CategoriesDialogFragment[] dialog = new CategoriesDialogFragment[1];
        // The dialog is found by its fragment tag; the wait also needs its view to list "Artists"
        // before the list is read.
        Host.waitUntil(() -> (dialog[0] = (CategoriesDialogFragment) home.getSupportFragmentManager().findFragmentByTag("CategoriesDialogFragment")) != null
                && dialog[0].getView() != null && MusicJobsTest.texts(dialog[0].getView()).contains("Artists"));
        android.widget.ListView list = dialog[0].getView().findViewById(R.id.listView_category);
        // Scans the list's child rows from the first until one shows "Artists"; the wait above
        // ensures that text is in the dialog.
        int position = 0;
        while (!MusicJobsTest.texts(list.getChildAt(position)).contains("Artists")) {
            position++;
        }
        // Clicks the found row with its position and the adapter's item id, as a user tap would.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Host.waitUntil(() -> Host.tabShown(home, ArtistTabletGridFragment.class) != null && MusicJobsTest.shows(home, "Mira Vale"));
        // Choosing a category must dismiss the dialog, so its tag no longer resolves.
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("CategoriesDialogFragment"));
    }
}
