/*
 * Checks the phone home screen's video browsing against the stub server. Each test signs in to get
 * a HomeActivity, stored in home, and reads the screen through helpers. shown and page find the
 * current tab's child fragment, while names and folderNow turn adapters into lists of titles.
 * movies and folder wait until there is data. pickCategory goes through the category picker and
 * returns to home. Server-side effects are then checked from the request log, the server's store
 * or the local database.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.streamnation.activities.CategoriesActivity;
import com.dorlavia.streamnation.activities.CollectionActivity;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.FilterActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.adapters.HybridStickyListViewAdapter;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;
import com.dorlavia.streamnation.fragments.TVShowGridViewFragment;
import com.dorlavia.streamnation.fragments.UnrecognizedGridViewFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.LooperMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubs.server.Request;

/** The home screen's video browsing: grids, categories, folders, sort, continue watching, deep links, update check. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoJobsTest extends HostTest {
    /**
     * Assigned at the start of each test; the shown, moviesNow and pickCategory helpers all read
     * it.
     */
    private HomeActivity home;

    /** The tab page of that type now shown, or null. */
    private <T extends Fragment> T shown(Class<T> type) {
        // When several children match, the last one found with a view is returned.
        T found = null;
        Fragment tabs = home.getSupportFragmentManager().findFragmentByTag("currentFrag");
        // Returns null before the tab container is attached, so callers can keep polling instead
        // of failing.
        if (tabs == null) {
            return null;
        }
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // Pages whose view is not created yet are skipped, because callers go on to read their
            // views and adapters.
            if (type.isInstance(f) && f.getView() != null) {
                found = type.cast(f);
            }
        }
        return found;
    }

    private <T extends Fragment> T page(Class<T> type) throws InterruptedException {
        Host.waitUntil(() -> shown(type) != null);
        // Calls shown again after the wait, because the lambda cannot hand back the fragment it
        // found.
        return shown(type);
    }

    private List<String> moviesNow() {
        MovieGridViewFragment grid = shown(MovieGridViewFragment.class);
        // Returns an empty list while the grid is not shown, so waiting on it never hits a null
        // fragment.
        return grid == null ? new ArrayList<String>() : names(grid.mMovieGridAdapter);
    }

    private static List<String> names(Adapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Movies and shows are read by their names and anything else by its Content title; an
            // item of any other type throws a ClassCastException.
            names.add(item instanceof Movie ? ((Movie) item).getName()
                    : item instanceof TVShow ? ((TVShow) item).getName() : ((Content) item).getTitle());
        }
        return names;
    }

    private List<String> movies() throws InterruptedException {
        // The first non-empty load is taken; a test that needs a later state, such as one item
        // after filtering, waits on its own condition.
        Host.waitUntil(() -> !moviesNow().isEmpty());
        return moviesNow();
    }

    /** Opens the category picker from the toolbar and picks the category of that name. */
    private void pickCategory(String type, String name) throws Exception {
        Host.tap(home, R.id.toolbar_filter_nik);
        CategoriesActivity picker = Host.nextOf(CategoriesActivity.class);
        // The picker's row is found by position in the same filter list for the type, so this
        // assumes the picker shows that list in the same order; an unknown name runs past the end
        // and throws.
        List<Filter> categories = CategoryUtils.sharedInstance().getFilter(type);
        int position = 0;
        while (!categories.get(position).getFilterName().equals(name)) {
            position++;
        }
        ListView list = (ListView) picker.findViewById(R.id.listView_category);
        list.performItemClick(null, position, 0);
        // The picker is closed and home is resumed so the category choice takes effect on the
        // grid.
        Host.close(picker);
        Host.returnTo(home);
    }

    /** The folders, then the files, of the folder a screen shows. */
    private static List<String> folderNow(Activity screen) {
        StickyListHeadersListView list = (StickyListHeadersListView) screen.findViewById(R.id.collection_sticky_listview);
        List<String> names = new ArrayList<>();
        // A screen with no sticky list, or a list with no adapter yet, gives an empty list.
        HybridStickyListViewAdapter rows = list == null ? null : (HybridStickyListViewAdapter) list.getAdapter();
        for (int i = 0, folders = 0; rows != null && i < rows.getCount(); i++) {
            // Rows of view type 0 are folders. Each other row holds files, looked up by the row
            // index minus the folders before it; for example, with one folder at row 0, row 1
            // reads getFiles(0).
            if (rows.getItemViewType(i) == 0) {
                names.add(rows.getItem(i).getTitle());
                folders++;
            } else {
                for (Content file : rows.getFiles(i - folders)) {
                    names.add(file.getTitle());
                }
            }
        }
        return names;
    }

    private static List<String> folder(Activity screen) throws InterruptedException {
        Host.waitUntil(() -> !folderNow(screen).isEmpty());
        return folderNow(screen);
    }

    @Test
    public void moviesTabShowsTheOwnAndFriendsMoviesFromTheServer() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        // The expected order is by title, matching the sort_by=title the grid sends.
        assertEquals(Arrays.asList("Northern Lines", "Paper Planets", "Salt and Stone", "The Quiet Harbor"), movies());
        assertEquals("title", server.requests("GET", "/api/movies").get(0).query("sort_by"));
        // the grid's menu offers search; the files sort (Filter) belongs to the Files page alone
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar_actionbar)).getMenu();
        Host.waitUntil(() -> menu.findItem(R.id.search) != null);
        // On the movie grid, the menu has search but no filter item.
        assertEquals(null, menu.findItem(R.id.filter));
    }

    @Test
    public void tvShowsTabShowsTheServersShows() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        TVShowGridViewFragment grid = page(TVShowGridViewFragment.class);
        Host.waitUntil(() -> grid.mGridView.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Harbor Lights", "Kitchen Days"), names(grid.mGridView.getAdapter()));
    }

    @Test
    public void continueWatchingCategoryShowsTheStartedMovieAndItCanBeRemoved() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        // Waiting for the first movie load stops that load from racing the category change.
        movies();
        pickCategory("movies", "Continue watching");
        Host.waitUntil(() -> moviesNow().size() == 1);
        assertEquals("The Quiet Harbor", movies().get(0));
        List<Request> lists = server.requests("GET", "/api/movies");
        // The latest movie list request is the filtered one, asking for currently_playing=true.
        assertEquals("true", lists.get(lists.size() - 1).query("currently_playing"));

        MovieGridViewFragment grid = page(MovieGridViewFragment.class);
        // getView builds a fresh row view for position 0 so its resume button can be clicked
        // without scrolling the grid.
        grid.mMovieGridAdapter.getView(0, null, grid.mGridView).findViewById(R.id.recent_grid_resume_button).performClick();
        Host.waitUntil(() -> !server.requests("PUT", "/api/movies/101").isEmpty());
        assertEquals("false", server.requests("PUT", "/api/movies/101").get(0).param("currently_playing"));
        // The server's store must now show continue_watching false for user 1001's view of movie
        // 101.
        assertFalse(server.store().userView(1001, "movies", server.store().get("movies", 101)).get("continue_watching").asBoolean());
    }

    @Test
    public void aShowRemovedFromContinueWatchingIsResetInTheDatabase() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        movies();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        pickCategory("shows", "Continue watching");
        TVShowGridViewFragment grid = page(TVShowGridViewFragment.class);
        Host.waitUntil(() -> grid.mGridView.getAdapter().getCount() == 1);
        grid.mTVShowGridAdapter.getView(0, null, grid.mGridView).findViewById(R.id.resumeButton).performClick();
        Host.waitUntil(() -> !server.requests("PUT", "/api/shows/201").isEmpty());
        // After removal, the local row for show 201 must be reset, with paused position, season
        // and episode all 0.
        try (android.database.Cursor row = DNDatabaseHelper.sharedInstance(home).getDatabase().rawQuery(
                "SELECT paused_at, season_number, episode_number FROM tvshow_table WHERE tvshow_id = 201", null)) {
            assertTrue(row.moveToFirst());
            assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(row.getInt(0), row.getInt(1), row.getInt(2)));
        }
    }

    @Test
    public void unrecognizedCategoryShowsTheVideosLinkedToNoMovie() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        movies();
        // The category name comes from the string resource, so the lookup matches the picker's own
        // text.
        pickCategory("movies", home.getString(R.string.unrecognized));
        UnrecognizedGridViewFragment grid = page(UnrecognizedGridViewFragment.class);
        Host.waitUntil(() -> grid.mGridView.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("home_recording_2014.mp4", "behind_the_scenes.mp4"), names(grid.mGridView.getAdapter()));
    }

    @Test
    public void filesCategoryBrowsesFoldersAndSortsThem() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        movies();
        pickCategory("movies", "Files");
        // Folders come first, then files; by title, home_recording_2014.mp4 sorts before
        // Paper.Planets.
        assertEquals(Arrays.asList("Extras", "home_recording_2014.mp4", "Paper.Planets.2010.mkv",
                "The.Quiet.Harbor.2012.en.vtt", "The.Quiet.Harbor.2012.mp4"), folder(home));
        assertEquals("title", last("/api/library").query("sort_by"));

        // The filter menu's sort page: newest first.
        org.robolectric.Shadows.shadowOf(home).clickMenuItem(R.id.filter);
        FilterActivity sort = Host.nextOf(FilterActivity.class);
        ListView sorts = (ListView) sort.findViewById(R.id.filter_listview);
        Host.waitUntil(() -> sorts.getAdapter() != null);
        // Row 1 of the sort page is newest first, which sends sort_by=created_at.
        sorts.getAdapter().getView(1, null, sorts).performClick();
        Host.close(sort);
        Host.returnTo(home);
        // The wait is on the re-sorted position because the old list stays shown until the new
        // request returns.
        Host.waitUntil(() -> folderNow(home).indexOf("home_recording_2014.mp4") == 4);
        assertEquals(Arrays.asList("Extras", "Paper.Planets.2010.mkv", "The.Quiet.Harbor.2012.en.vtt",
                "The.Quiet.Harbor.2012.mp4", "home_recording_2014.mp4"), folder(home));
        assertEquals("created_at", last("/api/library").query("sort_by"));

        ListView list = ((StickyListHeadersListView) home.findViewById(R.id.collection_sticky_listview)).getWrappedList();
        // Row 0 is the Extras folder, and opening it starts a CollectionActivity for that folder.
        list.performItemClick(null, 0, 0);
        CollectionActivity extras = Host.nextOf(CollectionActivity.class);
        assertEquals(Arrays.asList("behind_the_scenes.mp4"), folder(extras));
    }

    private Request last(String path) {
        // Throws if nothing was requested on the path, since index -1 is out of range.
        List<Request> all = server.requests("GET", path);
        return all.get(all.size() - 1);
    }

    @Test
    public void aTvShowLinkOpensTheShowPage() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        // A link of the form /tvshow/<id> sent to HomeActivity forwards to ContentActivity.
        Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/tvshow/201")).setClass(home, HomeActivity.class));
        Intent page = org.robolectric.Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HomeItemType.TvShows, page.getSerializableExtra(ContentActivity.ARG_CONTENT_TYPE));
        // The id is passed as the first element of a long array, not as a single long.
        assertEquals(201L, page.getLongArrayExtra(ContentActivity.ARG_CONTENT_IDS)[0]);
    }

    @Test
    public void aForcedUpdateShowsADialogThatCannotBeSkipped() throws Exception {
        // Both versions the server reports are set before sign-in, so the update check made at
        // sign-in sees them.
        server.store().setAppVersions("sn", "9.0.0 (900)", "9.0.0 (900)");
        home = Host.logIn("alice@example.com", "alice-pass-1");
        Host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.v_update_dialog_msg_force), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // A dialog that is not cancelable cannot be dismissed with Back or an outside tap.
        assertFalse(org.robolectric.Shadows.shadowOf(dialog).isCancelable());
    }

    @Test
    public void pagingStopsAfterAnEmptyPage() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        movies();
        MovieGridViewFragment grid = page(MovieGridViewFragment.class);
        Host.waitUntil(() -> grid.mNoMorePage);
        List<Request> pages = server.requests("GET", "/api/movies");
        // Exactly two requests are expected: the first page and an empty page 2, after which
        // mNoMorePage stops any further paging.
        assertEquals(2, pages.size());
        assertEquals("2", pages.get(1).query("page"));
    }

    @Test
    public void aFailedListRequestWithNothingStoredOffersRetry() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        movies();
        Host.close(home);
        server.stop();
        // The screen is recreated after the server stops, so its list request fails and nothing is
        // loaded or stored for it.
        home = (HomeActivity) Host.start(new Intent(home, HomeActivity.class).setAction(Intent.ACTION_MAIN));
        MovieGridViewFragment grid = page(MovieGridViewFragment.class);
        // The grid must show its retry button and the default error text.
        Host.waitUntil(() -> grid.getView().findViewById(R.id.error_button).isShown());
        assertEquals(home.getString(R.string.error_default), ((android.widget.TextView) grid.getView().findViewById(R.id.error_textview)).getText().toString());

    }
}
