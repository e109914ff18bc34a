package com.dorlavia.streamnation;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorlavia.data.model.Movie;
import com.dorlavia.data.model.TVShow;
import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.fragments.GridBaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as its host does: starts the screens it asks for, and lets time pass. */
final class Host {
    private Host() {
    }

    /** Lets the main thread and the app's background work run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the app to start a screen, and starts it. */
    static Activity next() throws Exception {
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(started[0]);
    }

    /** Starts the screens the app asks for until one of the given class shows. */
    static <T extends Activity> T nextOf(Class<T> screen) throws Exception {
        Activity activity = next();
        while (!screen.isInstance(activity)) {
            activity = next();
        }
        return screen.cast(activity);
    }

    private static final Map<Activity, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** The user leaves the screen for good. */
    static void close(Activity activity) {
        SCREENS.remove(activity).pause().stop().destroy();
    }

    /** The user comes back to a screen that another one covered. */
    static void returnTo(Activity activity) {
        SCREENS.get(activity).pause().resume();
    }

    /** The user turns the device to that orientation ("port" or "land"): the screen is built again from its saved state. */
    static Activity rotate(Activity activity, String orientation) {
        ActivityController<? extends Activity> screen = SCREENS.remove(activity);
        RuntimeEnvironment.setQualifiers("+" + orientation);
        screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration()).visible();
        SCREENS.put(screen.get(), screen);
        return screen.get();
    }

    /** The process ends: every screen still open goes away. */
    static void closeAll() {
        for (ActivityController<? extends Activity> screen : SCREENS.values()) {
            screen.pause().stop().destroy();
        }
        SCREENS.clear();
    }

    /** Runs a call that the app keeps off the main thread, such as a database read. */
    static <T> T inBackground(Callable<T> call) {
        try {
            return Executors.newSingleThreadExecutor().submit(call).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches the app, logs in from the landing screen and waits for the home tabs. */
    static com.dorlavia.streamnation.activities.HomeActivity logIn(String email, String password) throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), com.dorlavia.streamnation.activities.HomeActivity.class).setAction(Intent.ACTION_MAIN));
        tap(nextOf(com.dorlavia.streamnation.activities.LandingActivity.class), R.id.button_login);
        Activity form = nextOf(com.dorlavia.streamnation.activities.LoginActivity.class);
        ((android.widget.EditText) form.findViewById(R.id.login_email)).setText(email);
        ((android.widget.EditText) form.findViewById(R.id.login_password)).setText(password);
        tap(form, R.id.login_button);
        com.dorlavia.streamnation.activities.HomeActivity home = nextOf(com.dorlavia.streamnation.activities.HomeActivity.class);
        waitUntil(() -> home.getSupportFragmentManager().findFragmentByTag("currentFrag") != null);
        return home;
    }

    /** The fragment of that type with a view in the home screen's current tab, or null. */
    static <T extends Fragment> T tabShown(FragmentActivity home, Class<T> type) {
        return childShown(home.getSupportFragmentManager().findFragmentByTag("currentFrag"), type);
    }

    /** The page of that type now shown in a content screen, or null. */
    static <T extends Fragment> T pageShown(FragmentActivity screen, Class<T> type) {
        T found = null;
        for (Fragment root : screen.getSupportFragmentManager().getFragments()) {
            T page = childShown(root, type);
            found = page != null ? page : found;
        }
        return found;
    }

    private static <T extends Fragment> T childShown(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Taps the movie or show of that name in the current tab's grid, and starts the content screen it opens. */
    static ContentActivity openFromGrid(FragmentActivity home, Class<? extends GridBaseFragment> kind, String name) throws Exception {
        GridBaseFragment[] grid = new GridBaseFragment[1];
        waitUntil(() -> (grid[0] = tabShown(home, kind)) != null && grid[0].mGridView.getAdapter() != null
                && grid[0].mGridView.getAdapter().getCount() > 0);
        android.widget.ListAdapter items = grid[0].mGridView.getAdapter();
        int position = 0;
        while (!name.equals(items.getItem(position) instanceof Movie ? ((Movie) items.getItem(position)).getName()
                : ((TVShow) items.getItem(position)).getName())) {
            position++;
        }
        grid[0].mGridView.performItemClick(null, position, items.getItemId(position));
        return nextOf(ContentActivity.class);
    }

    static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    /** Binds DownloadService as the app's screens do, and returns the running service. */
    static com.dorlavia.download.DownloadService downloadService() throws InterruptedException {
        android.os.IBinder[] bound = new android.os.IBinder[1];
        RuntimeEnvironment.getApplication().bindService(new Intent(RuntimeEnvironment.getApplication(), com.dorlavia.download.DownloadService.class),
                new android.content.ServiceConnection() {
                    @Override
                    public void onServiceConnected(android.content.ComponentName name, android.os.IBinder binder) {
                        bound[0] = binder;
                    }

                    @Override
                    public void onServiceDisconnected(android.content.ComponentName name) {
                    }
                }, android.content.Context.BIND_AUTO_CREATE);
        waitUntil(() -> bound[0] != null);
        return ((com.dorlavia.download.DownloadService.DownloadBinder) bound[0]).getService();
    }

    /** Hands every start of that service the app asked for to the running service, as the host does. */
    static void deliverStarts(android.app.Service service) {
        Intent start;
        while ((start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (start.getComponent().getClassName().equals(service.getClass().getName())) {
                service.onStartCommand(start, 0, 1);
            }
        }
    }

    /** Android's DownloadManager numbers downloads from 1 (the app ignores 0); Robolectric's from 0, so 0 is used up here. */
    static void numberDownloadsFromOne() {
        android.app.DownloadManager manager = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        manager.remove(manager.enqueue(new android.app.DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/"))));
    }

    /** The device joins Wi-Fi, or leaves it for mobile data. */
    static void onWifi(boolean wifi) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                wifi ? android.net.NetworkInfo.DetailedState.CONNECTED : android.net.NetworkInfo.DetailedState.DISCONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, wifi);
        Shadows.shadowOf(manager).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, network);
        Shadows.shadowOf(manager).setActiveNetworkInfo(wifi ? network : manager.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE));
    }

    /** The files the host's DownloadManager wrote, by the request they answer. */
    private static final Map<android.app.DownloadManager.Request, java.io.File> WRITTEN = new HashMap<>();

    /**
     * The host's DownloadManager: each queued request not yet done gets the bytes the server serves
     * for its URI written to its destination, is marked successful and announced with
     * DOWNLOAD_COMPLETE; one not allowed on the current network waits; a download the app removed
     * loses its file. Returns how many it finished.
     */
    static int finishDownloads() throws Exception {
        android.app.DownloadManager manager = (android.app.DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager downloads = Shadows.shadowOf(manager);
        Map<Long, android.app.DownloadManager.Request> queued = new java.util.TreeMap<>();
        for (long id = 1; queued.size() < downloads.getRequestCount() && id < 100000; id++) {
            if (downloads.getRequest(id) != null) {
                queued.put(id, downloads.getRequest(id));
            }
        }
        for (java.util.Iterator<Map.Entry<android.app.DownloadManager.Request, java.io.File>> written = WRITTEN.entrySet().iterator(); written.hasNext(); ) {
            Map.Entry<android.app.DownloadManager.Request, java.io.File> file = written.next();
            if (!queued.containsValue(file.getKey())) {
                file.getValue().delete();
                written.remove();
            }
        }
        android.net.NetworkInfo network = ((android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        int current = network != null && network.getType() == android.net.ConnectivityManager.TYPE_WIFI
                ? android.app.DownloadManager.Request.NETWORK_WIFI : android.app.DownloadManager.Request.NETWORK_MOBILE;
        int finished = 0;
        for (Map.Entry<Long, android.app.DownloadManager.Request> queuedRequest : queued.entrySet()) {
            long id = queuedRequest.getKey();
            android.app.DownloadManager.Request request = queuedRequest.getValue();
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest shadow = Shadows.shadowOf(request);
            if (shadow.getStatus() == android.app.DownloadManager.STATUS_SUCCESSFUL
                    || (shadow.getAllowedNetworkTypes() & current) == 0) {
                continue;
            }
            byte[] bytes;
            try (java.io.InputStream in = new java.net.URL(shadow.getUri().toString()).openStream()) {
                bytes = in.readAllBytes();
            }
            java.io.File file = new java.io.File(shadow.getDestination().getPath());
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), bytes);
            WRITTEN.put(request, file);
            shadow.setTotalSize(bytes.length);
            shadow.setBytesSoFar(bytes.length);
            shadow.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
            finished++;
        }
        return finished;
    }
}
