/*
 * Robolectric tests cover offline downloads from start to finish. They fetch a movie's and an
 * episode's HLS segments and write a local playlist, download albums and playlists track by track,
 * and delete downloads. They also check the offline categories that list downloads without the
 * server, downloads waiting for Wi-Fi, and the content-management settings. Before each test a
 * stub API server starts on port 8089, the services are bound as the host would bind them, 64 GB
 * is reported free and Wi-Fi is on; the server stops after the test. Downloads move forward as the
 * test hands the DownloadService its pending starts and lets the shadow DownloadManager finish its
 * requests, which downloadUntil repeats until a condition on the database or files holds.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;


import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadService;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.fragments.MovieGridViewFragment;
import com.dorlavia.streamnation.fragments.content.MovieChildFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ApiServer;

/** Downloads for offline use: movies (HLS), albums and playlists, deleting them, the offline lists and the content settings. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadJobsTest extends AppTest {
    /**
     * One gigabyte, 2^30 bytes.
     */
    private static final long GB = 1L << 30;
    /**
     * Started before each test and stopped after it; some tests stop it early to act offline.
     */
    private ApiServer server;
    private HomeActivity home;
    /**
     * Content screen opened by tapMovie, kept so a test can close it before reopening the movie.
     */
    private ContentActivity movieScreen;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
        // Every test starts with ample space; a test checking the space limit lowers it after
        // opening the page.
        freeSpace(64 * GB);
        // Wi-Fi is reported on, so downloads kept to Wi-Fi can finish.
        Host.onWifi(true);
        Host.numberDownloadsFromOne();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    private static void freeSpace(long bytes) {
        // Counts are in 4096-byte blocks, with total, free and available all equal: 64 GB is 2^36
        // / 2^12 = 16,777,216 blocks, and 1 MB is 256.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), (int) (bytes / 4096), (int) (bytes / 4096), (int) (bytes / 4096));
    }

    /** Logs in, opens the movie from the Movies grid and returns its page once the movie has loaded. */
    private View openMovie(String name) throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        return tapMovie(name);
    }

    /** Taps the movie in the Movies grid and returns its page once the movie has loaded. */
    private View tapMovie(String name) throws Exception {
        // Also kept in movieScreen, so later code can close this screen.
        ContentActivity screen = movieScreen = Host.openFromGrid(home, MovieGridViewFragment.class, name);
        MovieChildFragment[] page = new MovieChildFragment[1];
        Host.waitUntil(() -> (page[0] = Host.pageShown(screen, MovieChildFragment.class)) != null
                && ((android.widget.TextView) page[0].getView().findViewById(R.id.movie_overview)).length() > 0);
        // Returns the fragment's root view, which the caller searches for buttons and lists.
        return page[0].getView();
    }

    /** Taps Download on the movie page, then the download button of its first own copy. */
    private void tapDownload(View page) throws Exception {
        page.findViewById(R.id.button_download_content).performClick();
        // Tapping Download fills the page's list of sources, from which the own copy is chosen.
        tapOwnCopy(page);
    }

    /** Taps the download button of the first own copy in the page's list of sources. */
    private static void tapOwnCopy(View page) throws Exception {
        LinearLayout rows = (LinearLayout) page.findViewById(R.id.sources_right_list);
        // The rows fill asynchronously after the tap, so this waits until row 0 exists and its
        // download button is shown.
        Host.waitUntil(() -> rows.getChildCount() > 0 && rows.getChildAt(0).findViewById(R.id.download_button_play).isShown());
        rows.getChildAt(0).findViewById(R.id.download_button_play).performClick();
    }

    /** Runs the host's side (service starts, DownloadManager) until the condition holds. */
    private static void downloadUntil(DownloadService service, java.util.function.BooleanSupplier done) throws Exception {
        // Each poll first delivers pending starts to the service and then finishes the manager's
        // requests, so work queued during one poll is carried out on a later one.
        Host.waitUntil(() -> {
            Host.deliverStarts(service);
            try {
                Host.finishDownloads();
            } catch (Exception e) {
                // The lambda cannot throw a checked exception, so the failure is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
            return done.getAsBoolean();
        });
    }

    /** What a finished download of a movie's file leaves: the host's download and its file, and the row marked done. */
    private File downloaded(long contentId, String title) throws Exception {
        // For content 7002 the remote is <base>/media/video/c7002.mp4 and the relative path is
        // 7002/7002.mp4 under the external files dir.
        String remote = server.baseUrl() + "/media/video/c" + contentId + ".mp4";
        String path = contentId + "/" + contentId + ".mp4";
        // Enqueues a real manager request so the row below can carry its download id.
        long id = ((DownloadManager) home.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).enqueue(
                new DownloadManager.Request(android.net.Uri.parse(remote)).setDestinationInExternalFilesDir(home, null, path));
        // Finishing the request writes the file the method returns.
        Host.finishDownloads();
        File file = new File(home.getExternalFilesDir(null), path);
        // The row is marked STATUS_SUCCESSFUL with the manager's id and the Movie parent type, as
        // a finished movie download would leave it.
        Host.inBackground(() -> DNDatabaseHelper.sharedInstance(home).setDownloadContent(contentId, remote, file.getPath(),
                DownloadManager.STATUS_SUCCESSFUL, title, "VideoContent", "mp4", id, 0, 0, DownloadContentObject.DownloadParentType.Movie));
        return file;
    }

    /** The lines of the content's downloaded playlist once its row is marked done; none before. */
    private List<String> donePlaylist(long contentId) {
        DownloadContentObject row = stored(contentId);
        try {
            // Only a row in STATUS_SUCCESSFUL is read; no row, an unfinished one or an unreadable
            // file all give an empty list, so this can be polled.
            return row == null || row.getState() != DownloadManager.STATUS_SUCCESSFUL ? List.of()
                    : Files.readAllLines(new File(row.getLocalUrl()).toPath(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return List.of();
        }
    }

    private DownloadContentObject stored(long contentId) {
        // The database is read off the main thread; null means no download row for that content.
        return Host.inBackground(() -> DNDatabaseHelper.sharedInstance(home).getDownloadContentWithContentId(contentId));
    }

    @Test
    public void aMovieDownloadsItsChosenQualitysSegmentsAndWritesALocalPlaylist() throws Exception {
        View page = openMovie("The Quiet Harbor");
        // The service is taken before the tap so its starts can be delivered during the download.
        DownloadService service = Host.downloadService();
        tapDownload(page);
        // Three HLS qualities: the user picks the first (720p).
        AlertDialog qualities = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog lists the three HLS qualities on offer.
        assertEquals(3, qualities.getListView().getCount());
        // Item 0 is the 720p quality.
        org.robolectric.Shadows.shadowOf(qualities).clickOnItem(0);

        // Done when the local playlist names the first segment by its local path,
        // <files>/7001/7001_0.ts.
        downloadUntil(service, () -> donePlaylist(7001).contains(home.getExternalFilesDir(null) + "/7001/7001_0.ts"));
        // Each of the three 720p segments, numbered 0 to 2, was fetched from the server.
        for (int i = 0; i < 3; i++) {
            assertFalse(server.requests("GET", "/media/hls/c7001-720p_" + i + ".ts").isEmpty());
        }
        // No playlist line still points at a remote URL.
        assertFalse(String.join("\n", donePlaylist(7001)).contains("http"));
        // Download on its page now offers to delete a finished download.
        page.findViewById(R.id.button_download_content).performClick();
        // For a finished download, the dialog carries the downloaded message.
        assertEquals(home.getString(R.string.downloaded), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // The finished notification opens the movie's page.
        android.app.Notification done = org.robolectric.Shadows.shadowOf((android.app.NotificationManager) home.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getNotification((int) stored(7001).getDownloadId());
        assertEquals(home.getString(R.string.download_complete), org.robolectric.Shadows.shadowOf(done).getContentText());
        // Closing the movie screen means the notification must start a new content screen.
        Host.close(movieScreen);
        done.contentIntent.send();
        ContentActivity opened = Host.nextOf(ContentActivity.class);
        // The new screen shows the downloaded movie once its page has loaded it.
        Host.waitUntil(() -> Host.pageShown(opened, MovieChildFragment.class) != null
                && Host.pageShown(opened, MovieChildFragment.class).getMovie() != null && "The Quiet Harbor".equals(Host.pageShown(opened, MovieChildFragment.class).getMovie().getName()));
    }

    @Test
    public void anEpisodeDownloadsFromItsShowPageToALocalPlaylist() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        // The pager was moved to index 1 just above, so the TV-show grid is searched.
        ContentActivity screen = Host.openFromGrid(home, com.dorlavia.streamnation.fragments.TVShowGridViewFragment.class, "Harbor Lights");
        com.dorlavia.streamnation.fragments.content.TVShowChildFragment[] show = new com.dorlavia.streamnation.fragments.content.TVShowChildFragment[1];
        // A first child that is an EpisodeCell means the episodes are in place.
        Host.waitUntil(() -> (show[0] = Host.pageShown(screen, com.dorlavia.streamnation.fragments.content.TVShowChildFragment.class)) != null
                && ((LinearLayout) show[0].getView().findViewById(R.id.episode_container)).getChildAt(0) instanceof com.dorlavia.streamnation.view.EpisodeCell);
        DownloadService service = Host.downloadService();
        // The first episode's Download, then its own copy's download button and the first quality.
        ((LinearLayout) show[0].getView().findViewById(R.id.episode_container)).getChildAt(0).findViewById(R.id.download_button).performClick();
        // The episode's Download fills the same list of sources that a movie's does.
        tapOwnCopy(show[0].getView());
        // Picks the first quality, as in the movie download.
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        downloadUntil(service, () -> donePlaylist(7101).contains(home.getExternalFilesDir(null) + "/7101/7101_0.ts"));
        // The episode's download row is stored with the TVShow parent type.
        assertEquals(DownloadContentObject.DownloadParentType.TVShow, stored(7101).getParentType());
    }

    @Test
    public void aDownloadLargerThanTheFreeSpaceIsRefused() throws Exception {
        View page = openMovie("The Quiet Harbor");
        // Free space drops to 1 MB only after the page is open, so the earlier steps ran with
        // plenty of room.
        freeSpace(1024 * 1024);
        tapDownload(page);
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The refusal shows up as a toast after the quality is picked.
        Host.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(home.getString(R.string.not_enought_space_available), ShadowToast.getTextOfLatestToast());
        // Delivering any pending starts before counting shows that the refusal kept every request
        // off the manager.
        Host.deliverStarts(Host.downloadService());
        // The download manager received no request.
        assertEquals(0, org.robolectric.Shadows.shadowOf((DownloadManager) home.getSystemService(android.content.Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    /** Opens the Music tab's category picker from the toolbar and picks the named category. */
    private void pickMusicCategory(String category) throws Exception {
        // The toolbar's filter button opens the category picker.
        Host.tap(home, R.id.toolbar_filter_nik);
        com.dorlavia.streamnation.activities.CategoriesActivity picker = Host.nextOf(com.dorlavia.streamnation.activities.CategoriesActivity.class);
        // Waits until the picker lists the category, then taps its row.
        Host.waitUntil(() -> MusicJobsTest.shows(picker, category));
        MusicJobsTest.tapRow(picker, category);
        // The picker is closed and home brought back, so the home tab then shows the chosen
        // category.
        Host.close(picker);
        Host.returnTo(home);
    }

    /** Opens the category picker from the toolbar and picks the movies' offline category. */
    private void pickOfflineMovies() throws Exception {
        Host.tap(home, R.id.toolbar_filter_nik);
        com.dorlavia.streamnation.activities.CategoriesActivity picker = Host.nextOf(com.dorlavia.streamnation.activities.CategoriesActivity.class);
        // Waits until the movies' filters include an offline-only one, so the loop below finds one
        // before the end.
        Host.waitUntil(() -> com.dorlavia.data.utils.CategoryUtils.sharedInstance().getFilter("movies").stream().anyMatch(f -> f.isOfflineOnly()));
        List<com.dorlavia.data.utils.Filter> categories = com.dorlavia.data.utils.CategoryUtils.sharedInstance().getFilter("movies");
        int position = 0;
        // Takes the first offline-only filter; the list view's rows are expected in the same order
        // as getFilter returns them.
        while (!categories.get(position).isOfflineOnly()) {
            position++;
        }
        ((android.widget.ListView) picker.findViewById(R.id.listView_category)).performItemClick(null, position, 0);
        Host.close(picker);
        Host.returnTo(home);
    }

    private java.util.List<String> moviesShown() {
        MovieGridViewFragment grid = Host.tabShown(home, MovieGridViewFragment.class);
        java.util.List<String> names = new java.util.ArrayList<>();
        // Reads the grid adapter's items in order; without a shown grid the list is empty.
        for (int i = 0; grid != null && i < grid.mMovieGridAdapter.getCount(); i++) {
            names.add(((com.dorlavia.data.model.Movie) grid.mMovieGridAdapter.getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void theOfflineCategoryListsTheDownloadedMovieFromTheDatabaseAndPlayItsLocalCopy() throws Exception {
        openMovie("The Quiet Harbor");
        // What a finished download of the movie leaves: its row, marked done.
        String local = home.getExternalFilesDir(null) + "/7001/7001.m3u8";
        // A row marked done with a local m3u8 path stands for a finished download of the movie.
        Host.inBackground(() -> DNDatabaseHelper.sharedInstance(home).setDownloadContent(7001, "http://127.0.0.1:8089/media/hls/c7001-720p.m3u8",
                local, DownloadManager.STATUS_SUCCESSFUL, "The.Quiet.Harbor.2012.mp4", "VideoContent", "m3u8", 1, 0, 0,
                DownloadContentObject.DownloadParentType.Movie));
        // The user leaves the app and opens it again.
        Host.closeAll();
        // Restarting with ACTION_MAIN brings up a new home screen, as reopening the app does.
        home = (HomeActivity) Host.start(new android.content.Intent(home, HomeActivity.class).setAction(android.content.Intent.ACTION_MAIN));
        // Waits for the online listing of four movies to finish loading before requests are
        // counted.
        Host.waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("currentFrag") != null && moviesShown().size() == 4 && !Host.tabShown(home, MovieGridViewFragment.class).mIsLoading);
        // Movie listing requests so far, compared after the offline category is picked.
        int moviesAsked = server.requests("GET", "/api/movies").size();
        pickOfflineMovies();
        Host.waitUntil(() -> moviesShown().equals(java.util.Arrays.asList("The Quiet Harbor")));
        // The offline list came from the database: no further movie listing request.
        assertEquals(moviesAsked, server.requests("GET", "/api/movies").size());

        // Play on its page starts the player on the downloaded copy, without the list of sources.
        View page = tapMovie("The Quiet Harbor");
        // Drops earlier intents, so the next one read is what Play starts.
        org.robolectric.Shadows.shadowOf(home.getApplication()).clearNextStartedActivities();
        page.findViewById(R.id.fragment_contentchild_playbutton).performClick();
        android.content.Intent[] player = new android.content.Intent[1];
        Host.waitUntil(() -> (player[0] = org.robolectric.Shadows.shadowOf(home.getApplication()).getNextStartedActivity()) != null);
        assertEquals(com.dorlavia.streamnation.activities.ExoPlayerActivity.class.getName(), player[0].getComponent().getClassName());
        // Play went straight to the player with the downloaded movie's content id.
        assertEquals(7001L, ((com.dorlavia.data.model.MediaContent) player[0].getSerializableExtra(
                com.dorlavia.streamnation.activities.ExoPlayerActivity.EXTRA_CONTENT_PLAYER)).getId());
    }

    /** Logs in, opens the Music tab and the page of the album of that name. */
    private ContentActivity albumPage(String album) throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        Host.waitUntil(() -> MusicJobsTest.shows(home, album));
        MusicJobsTest.tapRow(home, album);
        // The album page that the row tap started.
        return Host.nextOf(ContentActivity.class);
    }

    /** Downloads the album Sea Glass from its page, and returns the page. */
    private ContentActivity downloadedAlbum() throws Exception {
        // Done when the database's state for album 501 is STATUS_SUCCESSFUL.
        return downloadFrom(albumPage("Sea Glass"), R.id.download_button, database -> database.getAlbumState(501));
    }

    /** Taps the page's download button once its tracks show, and runs the download until its stored state is done. */
    private static ContentActivity downloadFrom(ContentActivity page, int button, java.util.function.ToIntFunction<DNDatabaseHelper> state) throws Exception {
        DownloadService service = Host.downloadService();
        // Breakwater is one of the tracks; its row and the download button must both show before
        // the tap.
        Host.waitUntil(() -> MusicJobsTest.shows(page, "Breakwater") && page.findViewById(button).isShown());
        Host.tap(page, button);
        // The state function is run against the database off the main thread at each poll, until
        // it returns STATUS_SUCCESSFUL.
        downloadUntil(service, () -> Host.inBackground(() -> state.applyAsInt(DNDatabaseHelper.sharedInstance(page))) == DownloadManager.STATUS_SUCCESSFUL);
        return page;
    }

    @Test
    public void anOwnedAlbumDownloadsEachTrackToTheMusicFolderAndPlaysFromThere() throws Exception {
        ContentActivity page = downloadedAlbum();
        // The album's sources are fetched starting from offset 0.
        assertEquals("0", server.requests("GET", "/api/albums/501/sources").get(0).query("offset"));
        for (long content : new long[]{7201, 7202, 7203}) {
            // Each of the three tracks has a non-empty file at the path that DownloadHelper gives
            // for it.
            File file = new File(com.dorlavia.download.DownloadHelper.getMusicFileName(page, content, "wav"));
            assertTrue(file.getPath(), file.length() > 0);
        }
        // Away from Wi-Fi, Play takes the first track from its downloaded file.
        Host.onWifi(false);
        // Gives the shadow media player the wav files' media info, so they can be prepared.
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(MusicJobsTest::wavInfo);
        Host.tap(page, R.id.button_play);
        com.dorlavia.MusicService music = page.mMusicService;
        Host.waitUntil(() -> music.player.isPlaying());
        // The data source is read from the shadow player by reflection; it is the first track's
        // downloaded file.
        assertEquals(com.dorlavia.download.DownloadHelper.getMusicFileName(page, 7201, "wav"), org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.Shadows.shadowOf(music.player).getDataSource(), "dataSource"));
    }

    @Test
    public void aDownloadedAlbumOpenedAgainMarksEachTrackAsDownloaded() throws Exception {
        // The album is downloaded before its page is closed, so reopening it reads the stored
        // state.
        Host.close(downloadedAlbum());
        MusicJobsTest.tapRow(home, "Sea Glass");
        ContentActivity again = Host.nextOf(ContentActivity.class);
        // All three track cells show the downloaded mark.
        Host.waitUntil(() -> MusicJobsTest.shows(again, "Breakwater") && downloadedCells(again.getWindow().getDecorView()) == 3);
    }

    /** The track cells under the view that show the downloaded mark. */
    private static int downloadedCells(View view) {
        // An AudioContentCell counts 1 if its download indicator is visible, else 0, and its
        // children are not searched.
        if (view instanceof com.dorlavia.streamnation.view.AudioContentCell) {
            return view.findViewById(R.id.download_indicator).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        int count = 0;
        // Any other ViewGroup adds up the counts of its children; a view that is not a group adds
        // nothing.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            count += downloadedCells(((android.view.ViewGroup) view).getChildAt(i));
        }
        return count;
    }

    @Test
    public void aScreenBoundToTheDownloadServiceBeforeItsFirstStartListensToIt() throws Exception {
        // The host binds the service it has only created: its start comes after.
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Created but never started, so binding happens before the service's first start.
        DownloadService fresh = org.robolectric.Robolectric.buildService(DownloadService.class).create().get();
        android.content.Intent intent = new android.content.Intent(app, DownloadService.class);
        // Makes binding to the DownloadService intent hand back this service's binder.
        org.robolectric.Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new android.content.ComponentName(app, DownloadService.class), fresh.onBind(intent));
        home = Host.logIn("alice@example.com", "alice-pass-1");
        // The service's listener set, read by reflection, stops being empty once a screen has
        // registered with it.
        Host.waitUntil(() -> !((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getField(fresh, "mDownloadServiceInterfaces")).isEmpty());
    }

    @Test
    public void offlineADownloadedAlbumsPageListsItsTracksAndPlaysThem() throws Exception {
        downloadedAlbum();
        // The offline category for albums.
        playsOffline("Albums available offline", "Sea Glass", R.id.button_play);
    }

    /**
     * Without the server, the user opens the app again, picks the offline category of the Music tab and the named
     * album or playlist; its page lists its downloaded tracks and its Play button plays the first from its file.
     */
    private void playsOffline(String category, String name, int playButton) throws Exception {
        // Stopping the server means the page and the tracks can come only from the database and
        // files.
        server.stop();
        Host.closeAll();
        // Reopens the app as ACTION_MAIN on a new home screen.
        home = (HomeActivity) Host.start(new android.content.Intent(home, HomeActivity.class).setAction(android.content.Intent.ACTION_MAIN));
        // The pager exists once the home layout is in place.
        Host.waitUntil(() -> home.findViewById(R.id.pager) != null);
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        pickMusicCategory(category);
        Host.waitUntil(() -> MusicJobsTest.shows(home, name));
        MusicJobsTest.tapRow(home, name);
        ContentActivity offline = Host.nextOf(ContentActivity.class);
        // Both downloaded tracks are listed without the server.
        Host.waitUntil(() -> MusicJobsTest.shows(offline, "Undertow") && MusicJobsTest.shows(offline, "Breakwater"));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(MusicJobsTest::wavInfo);
        Host.tap(offline, playButton);
        Host.waitUntil(() -> offline.mMusicService.player.isPlaying());
        // The first track plays from its downloaded file.
        assertEquals(com.dorlavia.download.DownloadHelper.getMusicFileName(offline, 7201, "wav"), org.robolectric.util.ReflectionHelpers.getField(
                org.robolectric.Shadows.shadowOf(offline.mMusicService.player).getDataSource(), "dataSource"));
    }

    /** Logs in, picks the Music tab's playlists and opens the page of Road Trip. */
    private ContentActivity roadTripPage() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        ((androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        // Waiting for an album to show means the Music tab has loaded before the category is
        // changed.
        Host.waitUntil(() -> MusicJobsTest.shows(home, "Sea Glass"));
        pickMusicCategory("Playlists");
        Host.waitUntil(() -> MusicJobsTest.shows(home, "Road Trip"));
        MusicJobsTest.tapRow(home, "Road Trip");
        return Host.nextOf(ContentActivity.class);
    }

    /** Downloads the playlist Road Trip from its page, and returns the page. */
    private ContentActivity downloadedPlaylist() throws Exception {
        // The playlist page's button is downloadButton, and its state is read for playlist 801.
        return downloadFrom(roadTripPage(), R.id.downloadButton, database -> database.getPlaylistState(801));
    }

    @Test
    public void offlineADownloadedPlaylistsPageListsItsTracksAndPlaysThem() throws Exception {
        downloadedPlaylist();
        // The offline category for playlists; this page's play button is playPauseButton.
        playsOffline("Playlists available offline", "Road Trip", R.id.playPauseButton);
    }

    @Test
    public void anOwnedPlaylistDownloadsItsOwnTracksAndDeletingItRemovesThem() throws Exception {
        ContentActivity page = downloadedPlaylist();
        DownloadService service = Host.downloadService();
        // Alice's two tracks of Road Trip are kept; her friend's Platform Nine is not.
        File music = new File(home.getExternalFilesDir(null), "music");
        // Only the two own tracks have files in the music folder.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("7201.wav", "7203.wav")), new java.util.HashSet<>(java.util.Arrays.asList(music.list())));
        // The offline playlists category lists it alone, not a playlist never downloaded.
        List<com.dorlavia.data.model.Collection> offline = Host.inBackground(() -> DNDatabaseHelper.sharedInstance(page).getCollections(
                com.dorlavia.data.model.Collection.CollectionType.Track, true));
        // Offline collections of tracks list this playlist alone.
        assertEquals(List.of("Road Trip"), offline.stream().map(com.dorlavia.data.model.Collection::getName).collect(java.util.stream.Collectors.toList()));

        // Download again asks to delete the playlist: its rows and files go.
        Host.tap(page, R.id.downloadButton);
        // Confirms the delete in the dialog that the second tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once both tracks' rows are gone and the music folder is empty.
        downloadUntil(service, () -> stored(7201) == null && stored(7203) == null && music.list().length == 0);
        // After the delete, the playlist's stored state reads -1.
        assertEquals(-1, (int) Host.inBackground(() -> DNDatabaseHelper.sharedInstance(page).getPlaylistState(801)));
    }

    @Test
    public void aPlaylistWhosePageFailedDownloadsFromItsFirstPageNextTime() throws Exception {
        // Road Trip starts with a full page of 20 tracks, all her friend's, so nothing of it is stored.
        com.fasterxml.jackson.databind.node.ObjectNode playlist = server.store().get("playlists", 801);
        // Replaces the playlist's items; putArray sets a new, empty array.
        com.fasterxml.jackson.databind.node.ArrayNode items = playlist.putArray("item_ids");
        // Twenty entries of item 604 fill the first page.
        for (int i = 0; i < 20; i++) {
            items.add(604);
        }
        // The two items after those 20 are the ones on the second page, at offset 20.
        items.add(601).add(603);
        ContentActivity page = roadTripPage();
        DownloadService service = Host.downloadService();
        // The listener appends while the test polls, so the list tolerates being read during
        // additions.
        List<String> finished = new java.util.concurrent.CopyOnWriteArrayList<>();
        ((com.dorlavia.CoreNationApp) page.getApplication()).getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getUrl()));
        // Platform Nine is item 604's track, listed before download is allowed.
        Host.waitUntil(() -> MusicJobsTest.shows(page, "Platform Nine") && page.findViewById(R.id.downloadButton).isShown());
        Host.tap(page, R.id.downloadButton);
        // Hands over the start so the download's first sources request goes out.
        Host.deliverStarts(service);
        // Once the first page is served, the playlist leaves the server, so the request for the second page fails.
        for (int i = 0; i < 500 && server.requests("GET", "/api/playlists/801/sources").isEmpty(); i++) {
            // Polls for at most 500 × 10 ms, five seconds, for the first sources request.
            Thread.sleep(10);
        }
        playlist.put("user_id", 9999);
        // Waits until the request for offset 20 has finished, successfully or not.
        Host.waitUntil(() -> finished.stream().anyMatch(url -> url.contains("/playlists/801/sources") && url.contains("offset=20")));
        // The server answered that second request with 404.
        assertTrue(server.requestLog().contains("GET /api/playlists/801/sources 404"));

        // The playlist is back on the server for the retry.
        playlist.put("user_id", 1001);
        Host.tap(page, R.id.downloadButton);
        Host.deliverStarts(service);
        // Three requests: the first page, the failed second, and the retry's first.
        Host.waitUntil(() -> server.requests("GET", "/api/playlists/801/sources").size() == 3);
        // The retry starts over from offset 0.
        assertEquals("0", server.requests("GET", "/api/playlists/801/sources").get(2).query("offset"));
    }

    @Test
    public void downloadsKeptToWifiWaitOnMobileData() throws Exception {
        ContentActivity page = albumPage("Sea Glass");
        // Wi-Fi goes off after the page opens, before the download is asked for.
        Host.onWifi(false);
        DownloadService service = Host.downloadService();
        Host.waitUntil(() -> MusicJobsTest.shows(page, "Breakwater") && page.findViewById(R.id.download_button).isShown());
        // Downloads are kept to Wi-Fi unless the user allows mobile data.
        Host.tap(page, R.id.download_button);
        DownloadManager manager = (DownloadManager) page.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        Host.waitUntil(() -> {
            Host.deliverStarts(service);
            // One manager request is enqueued for each of the three tracks.
            return org.robolectric.Shadows.shadowOf(manager).getRequestCount() == 3;
        });
        // Off Wi-Fi, none of them finish.
        assertEquals(0, Host.finishDownloads());
        Host.onWifi(true);
        // Back on Wi-Fi, all three finish.
        assertEquals(3, Host.finishDownloads());
    }

    @Test
    public void aFriendsAlbumOffersNoDownload() throws Exception {
        ContentActivity page = albumPage("Night Trains");
        Host.waitUntil(() -> MusicJobsTest.shows(page, "Sleeper Car"));
        // A friend's album does not show the download button.
        assertFalse(page.findViewById(R.id.download_button).isShown());
    }

    @Test
    public void deletingADownloadedMovieFromItsPageRemovesItsRowsAndFile() throws Exception {
        openMovie("The Quiet Harbor");
        // The host hands over the service starts of the log in (its delete-all) before the download.
        DownloadService service = Host.downloadService();
        Host.deliverStarts(service);
        // Writes a finished download of the movie: a row marked done and its file.
        File file = downloaded(7001, "The.Quiet.Harbor.2012.mp4");
        Host.close(movieScreen);
        // Reopening the movie lets its page read the finished download.
        Host.returnTo(home);
        View page = tapMovie("The Quiet Harbor");
        page.findViewById(R.id.button_download_content).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The page knows the download is finished, so Download offers to delete it.
        assertEquals(home.getString(R.string.downloaded), org.robolectric.Shadows.shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Done once the row is gone and the file no longer exists.
        downloadUntil(service, () -> stored(7001) == null && !file.exists());
        // A download after the delete still finishes.
        tapDownload(page);
        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Done when the new download's local playlist names its first segment.
        downloadUntil(service, () -> donePlaylist(7001).contains(home.getExternalFilesDir(null) + "/7001/7001_0.ts"));
    }

    @Test
    public void contentManagementKeepsItsSettingsShowsTheStorageAndClearsEveryDownload() throws Exception {
        home = Host.logIn("alice@example.com", "alice-pass-1");
        // A finished download, so the storage figure counts something.
        File file = downloaded(7002, "Paper.Planets.2010.mkv");
        androidx.viewpager.widget.ViewPager tabs = (androidx.viewpager.widget.ViewPager) home.findViewById(R.id.pager);
        // The pager's last page holds the settings.
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        Host.waitUntil(() -> home.findViewById(R.id.fragment_settings_content_management) != null);
        Host.tap(home, R.id.fragment_settings_content_management);
        com.dorlavia.streamnation.activities.SettingsChildActivity settings = Host.nextOf(com.dorlavia.streamnation.activities.SettingsChildActivity.class);
        Host.waitUntil(() -> settings.findViewById(R.id.fragment_settings_content_management_switch) != null);

        com.dorlavia.data.utils.SettingsUtils kept = com.dorlavia.data.utils.SettingsUtils.sharedInstance(settings);
        android.widget.Switch wifiOnly = (android.widget.Switch) settings.findViewById(R.id.fragment_settings_content_management_switch);
        // Flips the switch from its current value, so the check holds from either starting state.
        wifiOnly.setChecked(!wifiOnly.isChecked());
        // The stored Wi-Fi-only setting follows the switch.
        assertEquals(wifiOnly.isChecked(), kept.getDownloadWifi(settings));
        Host.tap(settings, R.id.fragment_settings_content_management_stream_quality);
        // Item 0 of the stream-quality dialog.
        org.robolectric.Shadows.shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Picking item 0 stores the Never stream setting.
        assertEquals(com.dorlavia.data.utils.SettingsUtils.MusicStreamSetting.Never, kept.getStreamSetting(settings));

        // The storage figure counts the download, then nothing once the files are cleared.
        android.widget.TextView used = (android.widget.TextView) settings.findViewById(R.id.fragment_settings_content_management_storage_value);
        // The text shown for zero bytes, as the same size formatter gives it.
        String empty = com.dorlavia.data.utils.Utils.getStringSizeLengthFile(0);
        // With a file downloaded, the figure shown is not the zero-bytes text.
        assertNotEquals(empty, used.getText().toString());
        DownloadService service = Host.downloadService();
        Host.tap(settings, R.id.fragment_settings_content_management_clear_files);
        // Its row goes, and the folder is emptied.
        downloadUntil(service, () -> stored(7002) == null && file.getParentFile().list().length == 0);
        // The storage figure falls back to the zero-bytes text.
        Host.waitUntil(() -> used.isShown() && empty.equals(used.getText().toString()));
    }
}
