/*
 * Exercises phone and tablet search through Robolectric with a paused main looper, against a stub
 * server whose recorded requests the tests inspect. Each test logs in through Host, gets a
 * SearchActivity either from a home tab's menu or by starting it with an arg_home_type extra,
 * types into its SearchView, and waits for the suggestion rows or result lists to fill. The
 * helpers flatten adapters into plain strings so whole lists can be compared. A tap on a
 * suggestion is checked through the next intent the application started, its target class and its
 * content-id extras.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.SearchActivity;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;
import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;
import com.dorlavia.streamnation.fragments.dialog.AutocompleteDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import stubs.server.Request;

/** Search on phone: autocomplete while typing, opening a suggestion, and the full results. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchJobsTest extends HostTest {
    /**
     * Set by openSearch or a direct logIn in each test; the started-intent checks read the
     * application from it, so it must be set before them.
     */
    private HomeActivity home;

    /** Logs in and opens the search screen from the menu of the home tab at that page. */
    private SearchActivity openSearch(int page) throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(page);
        // The click goes through the activity's own menu handling, and Host.nextOf then returns
        // the SearchActivity it started.
        Shadows.shadowOf(home).clickMenuItem(R.id.search);
        return Host.nextOf(SearchActivity.class);
    }

    /**
     * Returns null until the phone screen has added the fragment under this tag; rows treats that
     * as no rows.
     */
    private static AutocompleteSearchFragment suggestions(SearchActivity search) {
        return (AutocompleteSearchFragment) search.getSupportFragmentManager().findFragmentByTag("mAutocompleteSearchFragment");
    }

    /**
     * Builds "type:text" strings such as "AutocompleteMovie:The Quiet Harbor"; a missing fragment,
     * RecyclerView or adapter gives an empty list, so callers can poll it before the UI exists.
     */
    private static List<String> rows(SearchActivity search) {
        List<String> rows = new ArrayList<>();
        AutocompleteSearchFragment list = suggestions(search);
        AutocompleteRecyclerAdapter adapter = list == null || list.mRecyclerView == null ? null
                : (AutocompleteRecyclerAdapter) list.mRecyclerView.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            AutocompleteDisplay row = adapter.getItem(i);
            rows.add(row.autocompleteType + ":" + row.plainText);
        }
        return rows;
    }

    @Test
    public void typingATitleListsTheServersMatchesAndATapOpensTheMovie() throws Exception {
        SearchActivity search = openSearch(0);
        // Passing false only changes the text, so the autocomplete request is sent but no full
        // search is submitted.
        search.mSearchView.setQuery("harb", false);
        // With the looper paused, rows appear only after the stub's answer is delivered, so the
        // test polls instead of asserting at once.
        Host.waitUntil(() -> !rows(search).isEmpty());
        assertEquals(Arrays.asList("AutocompleteMovie:The Quiet Harbor"), rows(search));
        // The first recorded autocomplete request must carry the typed text as its query
        // parameter.
        assertEquals("harb", server.requests("GET", "/api/autocomplete/movies").get(0).query("query"));

        // Tapping the movie row starts ContentActivity with the Movies type and the movie's id,
        // 101 on the stub server, as the first content id.
        suggestions(search).onItemClick(0);
        Intent page = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HomeItemType.Movies, page.getSerializableExtra(ContentActivity.ARG_CONTENT_TYPE));
        assertEquals(101L, page.getLongArrayExtra(ContentActivity.ARG_CONTENT_IDS)[0]);
    }

    @Test
    public void showAndMusicSuggestionsOpenTheEpisodeAndTheAlbum() throws Exception {
        SearchActivity search = openSearch(1);
        search.mSearchView.setQuery("water", false);
        Host.waitUntil(() -> !rows(search).isEmpty());
        // The episode row joins the season and episode code and the title with " : ".
        assertEquals(Arrays.asList("AutocompleteEpisode:S01E01 : High Water"), rows(search));
        suggestions(search).onItemClick(0);
        Intent episode = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(201L, episode.getLongArrayExtra(ContentActivity.ARG_CONTENT_IDS)[0]);
        // The episode number travels as an int extra; a missing extra would read as the default 0
        // and fail.
        assertEquals(1, episode.getIntExtra(ContentActivity.ARG_EPISODE_EP_NUM, 0));

        // Music search is started directly with the Musics type rather than from a home tab.
        SearchActivity music = (SearchActivity) Host.start(new Intent(home, SearchActivity.class).putExtra("arg_home_type", HomeItemType.Musics));
        music.mSearchView.setQuery("glass", false);
        Host.waitUntil(() -> !rows(music).isEmpty());
        assertEquals(Arrays.asList("AutocompleteAlbum:Sea Glass"), rows(music));
        suggestions(music).onItemClick(0);
        Intent album = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(501L, album.getLongArrayExtra(ContentActivity.ARG_CONTENT_IDS)[0]);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletTheToolbarSearchListsSuggestionsOverTheHome() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        ((SearchView) home.findViewById(R.id.toolbar_searchview_nik)).setQuery("harb", false);
        // The wait covers both the dialog being added and its view existing before the list is
        // looked up in the dialog's child fragment manager.
        Host.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("AutocompleteDialogFragment") != null
                && ((AutocompleteDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AutocompleteDialogFragment")).getView() != null);
        AutocompleteDialogFragment dialog = (AutocompleteDialogFragment) home.getSupportFragmentManager().findFragmentByTag("AutocompleteDialogFragment");
        // The inner list uses the same tag as the dialog, but lives in the dialog's child fragment
        // manager.
        AutocompleteSearchFragment list = (AutocompleteSearchFragment) dialog.getChildFragmentManager().findFragmentByTag("AutocompleteDialogFragment");
        // mRecyclerView stays null until the list's view is created, so it is checked before its
        // adapter.
        Host.waitUntil(() -> list.mRecyclerView != null && list.mRecyclerView.getAdapter().getItemCount() > 0);
        assertEquals("The Quiet Harbor", ((AutocompleteRecyclerAdapter) list.mRecyclerView.getAdapter()).getItem(0).plainText);
        list.onItemClick(0);
        Intent page = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(101L, page.getLongArrayExtra(ContentActivity.ARG_CONTENT_IDS)[0]);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void onTabletASongSuggestedOnTheSearchScreenPlays() throws Exception {
        // Robolectric's MediaPlayer shadow needs media info for each data source to prepare and
        // play; the provider is reused from MusicJobsTest.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(MusicJobsTest::wavInfo);
        home = Host.logIn("alice@example.com", "alice-pass-1");
        SearchActivity search = (SearchActivity) Host.start(new Intent(home, SearchActivity.class).putExtra("arg_home_type", HomeItemType.Musics));
        search.mSearchView.setQuery("undertow", false);
        // A one-element array lets the lambda keep the fragment it finds, since a lambda can only
        // capture effectively final locals.
        AutocompleteSearchFragment[] list = new AutocompleteSearchFragment[1];
        // On a tablet the search screen also shows suggestions through the dialog fragment, not
        // under the phone tag.
        Host.waitUntil(() -> search.getSupportFragmentManager().findFragmentByTag("AutocompleteDialogFragment") instanceof AutocompleteDialogFragment
                && (list[0] = (AutocompleteSearchFragment) ((AutocompleteDialogFragment) search.getSupportFragmentManager().findFragmentByTag("AutocompleteDialogFragment"))
                        .getChildFragmentManager().findFragmentByTag("AutocompleteDialogFragment")) != null
                && list[0].mRecyclerView != null && list[0].mRecyclerView.getAdapter().getItemCount() > 0);
        AutocompleteDisplay song = ((AutocompleteRecyclerAdapter) list[0].mRecyclerView.getAdapter()).getItem(0);
        assertEquals("AutocompleteSong:Undertow", song.autocompleteType + ":" + song.plainText);
        list[0].onItemClick(0);
        // Done only when the screen's music service holds the tapped song as current and its
        // player reports playing.
        Host.waitUntil(() -> search.mMusicService.getCurrentTrack() != null && "Undertow".equals(search.mMusicService.getCurrentTrack().getTitle())
                && search.mMusicService.player.isPlaying());
    }

    @Test
    public void anAnswerToAnOlderTextIsDropped() throws Exception {
        SearchActivity search = openSearch(0);
        search.mSearchView.setQuery("paper", false);
        // Parameters for the earlier text "harb", while the SearchView now holds "paper".
        java.util.Map<String, String> older = search.getParams("harb");
        Object answer = new com.dorlavia.data.model.AutocompleteMovies();
        // Fed with an empty AutocompleteMovies object and the stale parameters, the method returns
        // null, and the rows afterwards hold only the "paper" match, so the old answer replaced
        // nothing.
        assertEquals(null, search.onSuccessOnBg(DataAccessLayer.WS_TYPE.WsTypeAutocompleteMovies, answer, older, true));
        Host.waitUntil(() -> !rows(search).isEmpty());
        assertEquals(Arrays.asList("AutocompleteMovie:Paper Planets"), rows(search));
    }

    /**
     * Each grid item is cast to Movie, so this fits only movie results; with no adapter yet it
     * returns an empty list.
     */
    private static List<String> results(SearchActivity search) {
        List<String> names = new ArrayList<>();
        GridView grid = (GridView) search.findViewById(R.id.gridKindFragmentGrid);
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((Movie) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void submittingTheTextShowsTheFullResults() throws Exception {
        SearchActivity search = openSearch(0);
        // Passing true submits the text, which runs the full search that fills the grid.
        search.mSearchView.setQuery("harbor", true);
        Host.waitUntil(() -> !results(search).isEmpty());
        assertEquals(Arrays.asList("The Quiet Harbor"), results(search));
        // The newest /api/movies request is checked; the text must appear inside double quotes in
        // its query parameter.
        Request list = last("/api/movies");
        assertEquals("relevancy", list.query("sort_by"));
        assertTrue(list.query("query").contains("\"harbor\""));
    }

    @Test
    public void aFullMusicSearchListsOnlyTheMatchingSongs() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        SearchActivity music = (SearchActivity) Host.start(new Intent(home, SearchActivity.class).putExtra("arg_home_type", HomeItemType.Musics));
        music.mSearchView.setQuery("lantern", true);
        View decor = music.getWindow().getDecorView();
        // Music results sit in a pager page tagged "FullScreenImageAdapter:0"; the page view must
        // exist before its track list is found.
        Host.waitUntil(() -> decor.findViewWithTag("FullScreenImageAdapter:0") != null);
        ListView songs = decor.findViewWithTag("FullScreenImageAdapter:0").findViewById(R.id.search_music_result_list_track);
        Host.waitUntil(() -> songs.getAdapter().getCount() > 0);
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Lantern", ((Track) songs.getAdapter().getItem(0)).getTitle());
        assertTrue(last("/api/tracks").query("query").contains("\"lantern\""));
    }

    @Test
    public void aGenreOrCastSuggestionListsItsMovies() throws Exception {
        SearchActivity search = openSearch(0);
        search.mSearchView.setQuery("dram", false);
        Host.waitUntil(() -> rows(search).contains("AutocompleteGenre:Drama"));
        // The genre row's index is looked up, since other suggestion types may come before it.
        suggestions(search).onItemClick(rows(search).indexOf("AutocompleteGenre:Drama"));
        Host.waitUntil(() -> results(search).size() == 2);
        assertEquals(Arrays.asList("Salt and Stone", "The Quiet Harbor"), results(search));
        // The genre filter goes out as a bracketed id list, here Drama's id 1 on the stub server.
        assertEquals("[1]", last("/api/movies").query("genre_ids"));

        // The same screen is reused; typing a new text and tapping a cast row replaces the genre
        // results.
        search.mSearchView.setQuery("ridl", false);
        Host.waitUntil(() -> rows(search).contains("AutocompleteCast:Tom Ridley"));
        suggestions(search).onItemClick(rows(search).indexOf("AutocompleteCast:Tom Ridley"));
        Host.waitUntil(() -> results(search).contains("Paper Planets"));
        assertEquals(Arrays.asList("Paper Planets", "The Quiet Harbor"), results(search));
        // The cast filter uses the same bracketed form, with the actor's id 12.
        assertEquals("[12]", last("/api/movies").query("cast_ids"));
    }

    @Test
    public void fewerThanThreeCharactersSendNothingAndNoMatchShowsTheEmptyState() throws Exception {
        SearchActivity search = openSearch(0);
        // Two characters send nothing; only "har" reaches the server, so exactly one request is
        // recorded.
        search.mSearchView.setQuery("ha", false);
        search.mSearchView.setQuery("har", false);
        Host.waitUntil(() -> !rows(search).isEmpty());
        List<Request> sent = server.requests("GET", "/api/autocomplete/movies");
        assertEquals(1, sent.size());
        assertEquals("har", sent.get(0).query("query"));

        // A submitted text with no match shows the empty text, no_movie_result formatted with the
        // query.
        search.mSearchView.setQuery("zzzz", true);
        TextView empty = (TextView) search.findViewById(R.id.kind_empty_text);
        Host.waitUntil(() -> empty.isShown());
        assertEquals(search.getString(R.string.no_movie_result, "zzzz"), empty.getText().toString());
    }

    /**
     * Returns the newest recorded GET to the path; with none recorded, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private Request last(String path) {
        List<Request> all = server.requests("GET", path);
        return all.get(all.size() - 1);
    }
}
