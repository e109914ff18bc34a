package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.SearchActivity;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteDisplay;
import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.LooperMode;

import stubs.server.ApiServer;

/** Search on phone: autocomplete while typing, opening a suggestion, and the full results. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SearchJobsTest extends AppTest {
    private ApiServer server;
    private HomeActivity home;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Logs in and opens the search screen from the movies tab's menu. */
    private SearchActivity openSearch() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        Shadows.shadowOf(home).clickMenuItem(R.id.search);
        return Host.nextOf(SearchActivity.class);
    }

    private static AutocompleteSearchFragment suggestions(SearchActivity search) {
        return (AutocompleteSearchFragment) search.getSupportFragmentManager().findFragmentByTag("mAutocompleteSearchFragment");
    }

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
        SearchActivity search = openSearch();
        search.mSearchView.setQuery("harb", false);
        Host.waitUntil(() -> !rows(search).isEmpty());
        assertEquals(Arrays.asList("AutocompleteMovie:The Quiet Harbor"), rows(search));
        assertEquals("harb", server.requests("GET", "/api/autocomplete/movies").get(0).query("query"));

        suggestions(search).onItemClick(0);
        Intent page = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HomeItemType.Movies, page.getSerializableExtra(ContentActivity.ARG_CONTENT_TYPE));
        assertEquals(101L, page.getLongArrayExtra(ContentActivity.ARG_CONTENT_IDS)[0]);
    }
}
