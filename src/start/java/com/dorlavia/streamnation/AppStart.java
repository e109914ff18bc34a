package com.dorlavia.streamnation;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.UiModeManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.MusicService;
import com.dorlavia.download.DownloadService;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.ApiServer;

/**
 * Starts the app the way its host does: Robolectric creates StreamNationApp from the manifest and
 * launches the launcher activity (HomeActivity, or TVMainActivity with -Dstart.tv=true, which also
 * switches the device to television mode). The replacement API server runs on 127.0.0.1:8089. On the
 * phone, the landing screen logs in the seeded user -Dstart.user / -Dstart.password (alice by default). The
 * screen reached is printed as text and saved as target/start-phone.png or target/start-tv.png.
 * Run through the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppStart {

    @Test
    public void start() throws Exception {
        boolean tv = Boolean.getBoolean("start.tv");
        if (tv) {
            beTelevision();
        }
        ApiServer server = ApiServer.start(8089);
        try {
            bindServicesLikeTheHost();
            Class<? extends Activity> launcher = tv ? TVMainActivity.class : HomeActivity.class;
            Activity shown = settle(Robolectric.buildActivity(launcher, new Intent(Intent.ACTION_MAIN)).setup().get());
            if (shown instanceof LandingActivity) {
                shown = logIn(shown, System.getProperty("start.user", "alice@example.com"), System.getProperty("start.password", "alice-pass-1"));
            }
            System.out.println("Screen: " + shown.getClass().getName());
            View root = shown.getWindow().getDecorView();
            printTexts(root, "  ");
            File png = new File("target", tv ? "start-tv.png" : "start-phone.png");
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Logs a seeded user in from the landing screen, as a user does, and returns the screen reached. */
    private static Activity logIn(Activity landing, String email, String password) throws Exception {
        landing.findViewById(R.id.button_login).performClick();
        Activity form = settle(landing);
        ((EditText) form.findViewById(R.id.login_email)).setText(email);
        ((EditText) form.findViewById(R.id.login_password)).setText(password);
        form.findViewById(R.id.login_button).performClick();
        return settle(form);
    }

    /**
     * Makes the device an Android TV: television resources and UI mode. Robolectric has already
     * created the app, so the app's start-up check of the UI mode runs again.
     */
    public static void beTelevision() {
        RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        CoreNationApp.initIsAndroidTV(app);
    }

    /**
     * What the Android host does and Robolectric leaves to its caller: binding one of the app's
     * bound services hands out the binder of a real, created service. The app starts
     * DownloadService each time it binds it, so that one has also received its start command.
     */
    public static void bindServicesLikeTheHost() {
        Application app = RuntimeEnvironment.getApplication();
        bind(app, Robolectric.buildService(MusicService.class).create().get());
        bind(app, Robolectric.buildService(DownloadService.class).create().startCommand(0, 1).get());
    }

    private static void bind(Application app, Service service) {
        Intent intent = new Intent(app, service.getClass());
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, service.getClass()), service.onBind(intent));
    }

    /** Follows the activities the app starts until the screen stops changing, and returns the last. */
    public static Activity settle(Activity first) throws Exception {
        Activity last = first;
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                last = Robolectric.buildActivity(activityClass(next), next).setup().get();
            }
        }
        return last;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
