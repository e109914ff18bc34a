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
    private ApiServer server;
    private HomeActivity home;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
        home = Host.logIn("alice@example.com", "alice-pass-1");
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** The page of that type now shown in the content screen, or null. */
    private static <T extends Fragment> T shown(ContentActivity screen, Class<T> type) {
        T found = null;
        for (Fragment root : screen.getSupportFragmentManager().getFragments()) {
            for (Fragment f : root.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found = type.cast(f);
                }
            }
        }
        return found;
    }

    private <T extends Fragment> T tabShown(Class<T> type) {
        Fragment tabs = home.getSupportFragmentManager().findFragmentByTag("currentFrag");
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aMovieTapOpensTheTabletMoviePageAndLikeReachesTheServer() throws Exception {
        MovieGridViewFragment[] grid = new MovieGridViewFragment[1];
        Host.waitUntil(() -> (grid[0] = tabShown(MovieGridViewFragment.class)) != null && grid[0].mMovieGridAdapter.getCount() > 0);
        int position = 0;
        while (!"The Quiet Harbor".equals(((com.dorlavia.data.model.Movie) grid[0].mMovieGridAdapter.getItem(position)).getName())) {
            position++;
        }
        grid[0].mGridView.performItemClick(null, position, grid[0].mMovieGridAdapter.getItemId(position));
        ContentActivity screen = Host.nextOf(ContentActivity.class);
        MovieTabletFragment[] page = new MovieTabletFragment[1];
        Host.waitUntil(() -> (page[0] = shown(screen, MovieTabletFragment.class)) != null
                && text(page[0].getView(), R.id.desc_text_view).length() > 0);
        View v = page[0].getView();
        assertEquals("A lighthouse keeper's daughter returns to the town she left.", text(v, R.id.desc_text_view));
        assertEquals("The Quiet Harbor", text(v, R.id.headerTitle));

        v.findViewById(com.dorlavia.R.id.like_button).performClick();
        Host.waitUntil(() -> !server.requests("PUT", "/api/movies/101").isEmpty());
        assertEquals("false", server.requests("PUT", "/api/movies/101").get(0).param("like"));
    }

    /** The titles of the episode pages the show's pager holds now. */
    private static List<String> episodes(TVShowTabletFragment page) {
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
        TVShowGridViewFragment[] grid = new TVShowGridViewFragment[1];
        Host.waitUntil(() -> (grid[0] = tabShown(TVShowGridViewFragment.class)) != null && grid[0].mGridView.getAdapter().getCount() > 0);
        int position = 0;
        while (!"Harbor Lights".equals(((com.dorlavia.data.model.TVShow) grid[0].mGridView.getAdapter().getItem(position)).getName())) {
            position++;
        }
        grid[0].mGridView.performItemClick(null, position, grid[0].mGridView.getAdapter().getItemId(position));
        ContentActivity screen = Host.nextOf(ContentActivity.class);
        TVShowTabletFragment[] page = new TVShowTabletFragment[1];
        List<String> seasonOne = Arrays.asList("S01E01 - High Water", "S01E02 - Nets");
        Host.waitUntil(() -> (page[0] = shown(screen, TVShowTabletFragment.class)) != null && episodes(page[0]).containsAll(seasonOne)
                && page[0].getView().findViewById(R.id.view_pager).isShown());
        assertEquals("Harbor Lights", text(page[0].getView(), R.id.headerTitle));
    }

    @Test
    public void theMusicTabShowsTheAlbumsGridAndAnAlbumTapOpensItsTabletPage() throws Exception {
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        Host.waitUntil(() -> tabShown(AlbumTabletGridFragment.class) != null && MusicJobsTest.shows(home, "Sea Glass"));
        MusicJobsTest.tapRow(home, "Sea Glass");
        ContentActivity screen = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> shown(screen, ArtistTabletFragment.class) != null
                && MusicJobsTest.shows(screen, "Undertow") && MusicJobsTest.shows(screen, "Breakwater"));
        assertTrue(server.requestLog().contains("GET /api/albums/501/tracks 200"));
    }

    @Test
    public void theCategoriesDialogSwitchesTheMusicTabToTheArtistsGrid() throws Exception {
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        Host.waitUntil(() -> MusicJobsTest.shows(home, "Sea Glass"));
        Host.tap(home, R.id.toolbar_filter_nik);
        CategoriesDialogFragment[] dialog = new CategoriesDialogFragment[1];
        Host.waitUntil(() -> (dialog[0] = (CategoriesDialogFragment) home.getSupportFragmentManager().findFragmentByTag("CategoriesDialogFragment")) != null
                && dialog[0].getView() != null && MusicJobsTest.texts(dialog[0].getView()).contains("Artists"));
        android.widget.ListView list = dialog[0].getView().findViewById(R.id.listView_category);
        int position = 0;
        while (!MusicJobsTest.texts(list.getChildAt(position)).contains("Artists")) {
            position++;
        }
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Host.waitUntil(() -> tabShown(ArtistTabletGridFragment.class) != null && MusicJobsTest.shows(home, "Mira Vale"));
        assertEquals(null, home.getSupportFragmentManager().findFragmentByTag("CategoriesDialogFragment"));
    }
}
