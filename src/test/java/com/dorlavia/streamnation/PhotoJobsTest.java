/*
 * Robolectric tests for the Photos tab, driven through the real screens against a local ApiServer
 * on port 8089. Before each test the server starts, services are bound and the recorded print jobs
 * are cleared; after each test the server stops. photosTab signs in from the launcher and waits
 * for the Photos tab's fragment to be built. alicesPhotos waits for its nine items, open taps one
 * grid cell into the viewer, and runSaveService runs the save service by hand whenever the app
 * starts it.
 */
package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorlavia.adapters.FullScreenImageAdapter;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.utils.Date;
import com.dorlavia.streamnation.activities.ContentPhotoActivity;
import com.dorlavia.streamnation.activities.ExoPlayerActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.activities.LoginActivity;
import com.dorlavia.streamnation.fragments.PhotoStreamFragment;
import com.dorlavia.streamnation.fragments.TabRootFragment;
import com.dorlavia.utils.DownloadBitmapService;
import com.dorlavia.views.widget.FadeInNetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.server.ApiServer;

/** The Photos tab: the timeline, the full-screen viewer, saving and printing, against the replacement API. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(shadows = PhotoJobsTest.RecordingPrintManager.class)
public class PhotoJobsTest extends AppTest {
    private ApiServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    /** The system print service: records the jobs it is handed. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static, so it lives across tests; startHost clears it before each one.
         */
        static final List<String> JOBS = new ArrayList<>();

        @Implementation
        protected PrintJob print(String jobName, PrintDocumentAdapter document, PrintAttributes attributes) {
            JOBS.add(jobName);
            // The app gets no PrintJob object back; the tests read only the recorded name.
            return null;
        }
    }

    @Before
    public void startHost() throws Exception {
        // Without this, jobs from an earlier test would sit at index 0 and break the print test's
        // first-job check.
        RecordingPrintManager.JOBS.clear();
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
    }

    @After
    public void stopHost() {
        // Stopping here lets the next test's startHost claim the same port again.
        server.stop();
    }

    /** Launcher, the landing button, the form filled in, then the Photos tab of the home screen. */
    private static PhotoStreamFragment photosTab(int landingButton, String email, String password) throws Exception {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setAction(Intent.ACTION_MAIN));
        // The caller picks the landing button: the sign-in button for alice, landing_join for
        // dave's empty timeline.
        Host.tap(Host.nextOf(LandingActivity.class), landingButton);
        LoginActivity form = Host.nextOf(LoginActivity.class);
        ((EditText) form.findViewById(R.id.login_email)).setText(email);
        ((EditText) form.findViewById(R.id.login_password)).setText(password);
        Host.tap(form, R.id.login_button);
        HomeActivity home = Host.nextOf(HomeActivity.class);
        // nextOf can return before the home screen has built its pager, so the lookup is polled
        // rather than done once.
        Host.waitUntil(() -> home.findViewById(R.id.pager) != null);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.pager);
        // Page 3 is the Photos tab, as the instanceof check below confirms.
        tabs.setCurrentItem(3);
        TabRootFragment.SectionsPagerAdapter pages = (TabRootFragment.SectionsPagerAdapter) tabs.getAdapter();
        // The adapter registers the fragment only once the pager creates it, and the fragment sets
        // mPhotoStreamAdapter later still, so both are polled; returning sooner would hand callers
        // a null adapter.
        Host.waitUntil(() -> pages.getRegisteredFragment(3) instanceof PhotoStreamFragment
                && ((PhotoStreamFragment) pages.getRegisteredFragment(3)).mPhotoStreamAdapter != null);
        return (PhotoStreamFragment) pages.getRegisteredFragment(3);
    }

    private static PhotoStreamFragment alicesPhotos() throws Exception {
        PhotoStreamFragment photos = photosTab(R.id.button_login, "alice@example.com", "alice-pass-1");
        // Nine items is alice's timeline as the server serves it: her own photos plus friends'
        // shared ones.
        Host.waitUntil(() -> photos.mPhotoStreamAdapter.getCount() == 9);
        return photos;
    }

    /** Taps the grid cell that shows the content, and returns the viewer it opens. */
    private static ContentPhotoActivity open(PhotoStreamFragment photos, long contentId) throws Exception {
        // The grid's adapter also holds non-content cells such as month headers, so positions here
        // are grid cells, which is why each item is type-checked before its id is compared.
        ListAdapter cells = photos.mGridView.getAdapter();
        for (int i = 0; i < cells.getCount(); i++) {
            Object item = cells.getItem(i);
            if (item instanceof MediaContent && ((MediaContent) item).getId() == contentId) {
                // A null view is enough for the click listener here; position and id are both the
                // cell index.
                photos.mGridView.performItemClick(null, i, i);
                ContentPhotoActivity viewer = Host.nextOf(ContentPhotoActivity.class);
                Host.waitUntil(() -> viewer.findViewById(R.id.photo_view) != null);
                return viewer;
            }
        }
        // Reached only when no cell holds the id, which fails the test.
        throw new AssertionError("no cell shows content " + contentId);
    }

    /**
     * Kept across calls within one test so that later saves reach the same service instance, as
     * the receiver-sharing check needs.
     */
    private DownloadBitmapService saveService;

    /** The host runs the save service once the app has started it, and hands its next starts to the same service. */
    private void runSaveService() throws Exception {
        // A one-slot array lets the polling lambda store the intent it pulled.
        Intent[] started = new Intent[1];
        // getNextStartedService removes each intent it returns, so started intents for other
        // services are used up while waiting for the save service's intent.
        Host.waitUntil(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(DownloadBitmapService.class.getName()));
        if (saveService == null) {
            // Built and created once from the first intent; later starts only run onStartCommand.
            saveService = Robolectric.buildService(DownloadBitmapService.class, started[0]).create().get();
        }
        // The same start id 1 is passed on every call.
        saveService.onStartCommand(started[0], 0, 1);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void timelineShowsTheServersPhotosByMonthAndTheIndexJumpsToAMonth() throws Exception {
        PhotoStreamFragment photos = alicesPhotos();
        List<String> headers = new ArrayList<>();
        // The key order of getContents is the header order, newest month first.
        for (Date month : photos.mPhotoStreamAdapter.getContents().keySet()) {
            headers.add(month.getHeaderText());
        }
        assertEquals("[Aug 2015, Jun 2015, May 2015, Mar 2015, Dec 2014]", headers.toString());
        // own photos and the friends' shared ones, newest first; carol's private photo stays out
        assertEquals(7302, photos.mPhotoStreamAdapter.getItem(0).getId());
        assertEquals(7305, photos.mPhotoStreamAdapter.getItem(4).getId());
        assertEquals(7306, photos.mPhotoStreamAdapter.getItem(5).getId());

        GridView index = (GridView) photos.getView().findViewById(R.id.fragment_photostream__dates_grid_view);
        ListAdapter months = index.getAdapter();
        // The loop does not stop at a match, and null items, which stand for blank index cells,
        // are skipped.
        for (int i = 0; i < months.getCount(); i++) {
            Date month = (Date) months.getItem(i);
            if (month != null && "Jun".equals(month.monthShort) && "2015".equals(month.year)) {
                index.performItemClick(null, i, i);
            }
        }
        // June's header row (grid cell 8: four cells per row, August takes two rows) reaches the top
        GridView grid = photos.mGridView;
        // Requiring first visible position at most 8 keeps the child index non-negative: with
        // first visible 4, cell 8 is child 4, and a top of 0 means it sits at the grid's top edge.
        Host.waitUntil(() -> grid.getFirstVisiblePosition() <= 8 && grid.getChildAt(8 - grid.getFirstVisiblePosition()).getTop() == 0);
        View top = grid.getChildAt(8 - grid.getFirstVisiblePosition());
        assertEquals("Jun 2015", ((TextView) top.findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void pullToRefreshAddsThePhotosNewerThanTheFirstOneShown() throws Exception {
        PhotoStreamFragment photos = alicesPhotos();
        // carol shares a photo taken after every photo shown
        server.store().get("contents", 7307).put("permission_type", "friends")
                .put("cron_sort_date", "2015-09-02T09:00:00Z").put("cron_sort_value", 1441184400L);
        // and another, taken a month later
        java.util.Map<String, java.util.LinkedHashMap<Long, com.fasterxml.jackson.databind.node.ObjectNode>> library =
                org.robolectric.util.ReflectionHelpers.getField(server.store(), "library");
        // The copy keeps 7307's owner and friends permission; only id and dates change, and each
        // cron_sort_value is the epoch seconds of its date, e.g. 2015-10-02T09:00:00Z is
        // 1443776400.
        library.get("contents").put(7309L, server.store().get("contents", 7307).deepCopy().put("id", 7309)
                .put("cron_sort_date", "2015-10-02T09:00:00Z").put("cron_sort_value", 1443776400L));
        // Called directly, as the pull gesture would.
        photos.onRefresh();
        // Nine photos plus the two new ones gives 11.
        Host.waitUntil(() -> photos.mPhotoStreamAdapter.getCount() == 11);
        assertEquals(7309, photos.mPhotoStreamAdapter.getItem(0).getId());
        assertEquals(7307, photos.mPhotoStreamAdapter.getItem(1).getId());
        assertEquals(7302, photos.mPhotoStreamAdapter.getItem(2).getId());
        // Each new photo falls in a month of its own, so two new headers come before August.
        assertEquals("Oct 2015", photos.mPhotoStreamAdapter.getContents().getHeader(0).getHeaderText());
        assertEquals("Sep 2015", photos.mPhotoStreamAdapter.getContents().getHeader(1).getHeaderText());
    }

    @Test
    public void viewerShowsAFriendsPhotoWithItsMetadataAndOwner() throws Exception {
        ContentPhotoActivity viewer = open(alicesPhotos(), 7306);
        // The metadata arrives with the content request, so the location is polled before the
        // other fields are read.
        Host.waitUntil(() -> "Lisbon".equals(text(viewer, R.id.image_location_textview)));
        assertEquals("4.15", text(viewer, R.id.focal_textview));
        assertEquals("2.2", text(viewer, R.id.aperture_textview));
        assertEquals("32", text(viewer, R.id.iso_textview));
        // The owner button must show the avatar URL stored for the photo's owner.
        String carolsAvatar = server.store().userJson(1003, false).path("avatar_url").asText();
        assertEquals(carolsAvatar, ((FadeInNetworkImageView) viewer.findViewById(R.id.fullscreen_action_button)).getUrl());
        // The log line shows the viewer fetched this content's details and got 200.
        assertTrue(server.requestLog().contains("GET /api/contents/7306 200"));
    }

    @Test
    public void theViewersBackgroundFadesInOnAWindowThatHasNone() throws Exception {
        ContentPhotoActivity viewer = open(alicesPhotos(), 7306);
        // Clearing the window background puts applyBackground on the no-background path it must
        // handle.
        viewer.getWindow().setBackgroundDrawable(null);
        com.dorlavia.streamnation.activities.SlidingPanelActivity.applyBackground(null, viewer);
        // Drawing once runs the fade; the test has no assertion and passes if applying and drawing
        // throw nothing.
        viewer.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void playOnAPersonalVideoOpensThePlayerOnIt() throws Exception {
        ContentPhotoActivity viewer = open(alicesPhotos(), 7402);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.fullscreen_pager);
        // The adapter's tag for the current position finds the page view that belongs to that
        // position.
        View page = pager.findViewWithTag(((FullScreenImageAdapter) pager.getAdapter()).getTag(pager.getCurrentItem()));
        View play = page.findViewById(R.id.bt_content_image);
        // The play button appears only after the video's content has loaded.
        Host.waitUntil(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();
        // The player is not launched; only the intent the click started is inspected.
        Intent player = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(7402, ((MediaContent) player.getSerializableExtra(ExoPlayerActivity.EXTRA_CONTENT_PLAYER)).getId());
        assertTrue(player.getBooleanExtra(ExoPlayerActivity.EXTRA_AUTO_PLAY, false));
    }

    @Test
    public void emptyTimelineShowsTheEmptyState() throws Exception {
        // dave comes in through landing_join and has no photos, so the empty view should show.
        PhotoStreamFragment photos = photosTab(R.id.landing_join, "dave@example.com", "dave-pass-4");
        View empty = photos.getView().findViewById(R.id.included_empty_view);
        Host.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, photos.mPhotoStreamAdapter.getCount());
    }

    @Test
    public void saveWritesThePhotoUnderPicturesAndQueuesAPersonalVideo() throws Exception {
        ContentPhotoActivity viewer = open(alicesPhotos(), 7302);
        Host.waitUntil(() -> "Arcachon".equals(text(viewer, R.id.image_location_textview)));
        Shadows.shadowOf(viewer).clickMenuItem(R.id.menu_action_download);
        // The menu action only starts the service; the write happens when it runs.
        runSaveService();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "streamnation/dunes.jpg");
        // The file is written asynchronously, so its length is polled.
        Host.waitUntil(() -> saved.length() > 0);

        // the next page is the personal video waves.mp4
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.fullscreen_pager);
        // Page 1 is the video named in the comment above.
        pager.setCurrentItem(1);
        // the page shows its play button once the video's content has come
        Host.waitUntil(() -> pager.findViewWithTag(((FullScreenImageAdapter) pager.getAdapter()).getTag(1))
                .findViewById(R.id.bt_content_image).getVisibility() == View.VISIBLE);
        Shadows.shadowOf(viewer).clickMenuItem(R.id.menu_action_download);
        runSaveService();
        ShadowDownloadManager downloads = Shadows.shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Videos go to the system download manager instead of being written by the service.
        Host.waitUntil(() -> downloads.getRequestCount() == 1);
        ShadowDownloadManager.ShadowRequest video = Shadows.shadowOf(downloads.getRequest(0));
        // The request points at the server's media path for content 7402.
        assertEquals(server.baseUrl() + "/media/video/c7402.mp4", video.getUri().toString());
        assertTrue(video.getDestination().getPath().endsWith("/Movies/streamnation/waves.mp4"));
        // a second video saved while the service runs shares its completion receiver
        Shadows.shadowOf(viewer).clickMenuItem(R.id.menu_action_download);
        runSaveService();
        Host.waitUntil(() -> downloads.getRequestCount() == 2);
        // Two video saves must register exactly one completion receiver on the application.
        assertEquals(1, Shadows.shadowOf((android.app.Application) app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.broadcastReceiver instanceof com.dorlavia.utils.DownloadVideoPersoReceiver).count());
    }

    @Test
    public void printHandsTheDownloadedPhotoToThePrintService() throws Exception {
        ContentPhotoActivity viewer = open(alicesPhotos(), 7302);
        Host.waitUntil(() -> "Arcachon".equals(text(viewer, R.id.image_location_textview)));
        Shadows.shadowOf(viewer).clickMenuItem(R.id.menu_action_print);
        // The print call can happen after the menu click returns, so the recorded list is polled.
        Host.waitUntil(() -> !RecordingPrintManager.JOBS.isEmpty());
        // The job name is the photo's file name followed by the app name.
        assertEquals("dunes.jpg - StreamNation", RecordingPrintManager.JOBS.get(0));
    }
}
