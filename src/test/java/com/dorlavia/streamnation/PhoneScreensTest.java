package com.dorlavia.streamnation;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.activities.LoginActivity;
import com.dorlavia.streamnation.activities.SettingsChildActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The walk from the start on a phone of 360 by 740 dp, by touch: the landing screen, the sign-in
 * form, a movie's page from the first tab, each other tab, the Settings tab's content management
 * and an album's page from the Music tab. On each screen every control, and every text or picture
 * the code looks up, has a size and lies on the screen, and a touch at a control's middle reaches it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h740dp-port")
public class PhoneScreensTest extends HostTest {

    @Test
    public void everyScreenWithinThreeTouchesOfTheStartShowsItsControlsWhereATouchReachesThem() throws Exception {
        Host.start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).setAction(Intent.ACTION_MAIN));
        Activity landing = Host.nextOf(LandingActivity.class);
        touch(landing, landing.findViewById(R.id.button_login));
        Activity form = Host.nextOf(LoginActivity.class);
        touch(form, form.findViewById(R.id.login_email));
        ((EditText) form.findViewById(R.id.login_email)).setText("alice@example.com");
        touch(form, form.findViewById(R.id.login_password));
        ((EditText) form.findViewById(R.id.login_password)).setText("alice-pass-1");
        touch(form, form.findViewById(R.id.login_button));
        HomeActivity home = Host.nextOf(HomeActivity.class);
        Host.waitUntil(() -> byText(home.getWindow().getDecorView(), "Northern Lines") != null);
        touch(home, byText(home.getWindow().getDecorView(), "Northern Lines"));
        Activity movie = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> byText(movie.getWindow().getDecorView(), "A year on the last railway line above the Arctic Circle.") != null
                && settled(movie));
        Host.close(movie);
        Host.returnTo(home);
        ViewPager pages = (ViewPager) home.findViewById(R.id.pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        for (int tab = 1; tab < tabs.getChildCount(); tab++) {
            // the strip scrolls the tab after the one chosen into view
            touch(home, tabs.getChildAt(tab));
            int chosen = tab;
            Host.waitUntil(() -> pages.getCurrentItem() == chosen && settled(home));
        }
        touch(home, home.findViewById(R.id.fragment_settings_content_management));
        Activity contentManagement = Host.nextOf(SettingsChildActivity.class);
        settled(contentManagement);
        Host.close(contentManagement);
        Host.returnTo(home);
        touch(home, tabs.getChildAt(2));
        Host.waitUntil(() -> byText(home.getWindow().getDecorView(), "Sea Glass") != null);
        touch(home, byText(home.getWindow().getDecorView(), "Sea Glass"));
        Activity album = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> byText(album.getWindow().getDecorView(), "Undertow") != null && settled(album));
    }

    /** Lets the screen draw its frames, then checks each control and text it shows. */
    private static boolean settled(Activity screen) {
        View root = screen.getWindow().getDecorView();
        for (int frame = 0; frame < 10; frame++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        check(root, root, false);
        return true;
    }

    /** Checks the view and what it holds; what a list, a pager or a scroll view holds needs a size, and scrolling brings it on screen. */
    private static void check(View root, View view, boolean scrolled) {
        // the now-playing panel slides in from the foot of the screen (MusicJobsTest reads it)
        if (!view.isShown() || view.getParent() instanceof SlidingUpPanelLayout && view.getId() == R.id.fragment_now_playing) {
            return;
        }
        if (view.isClickable() || view.getId() != View.NO_ID && shows(view)) {
            Rect place = place(view);
            String name = describe(view);
            assertTrue(name + " has no size", place.width() > 0 && place.height() > 0);
            if (!scrolled) {
                assertTrue(name + " lies off the screen at " + place, new Rect(0, 0, root.getWidth(), root.getHeight()).contains(place));
                View reached = reached(root, place.centerX(), place.centerY());
                assertTrue(name + " is covered by " + describe(reached), !view.isClickable() || related(view, reached) || related(reached, view));
            }
        }
        boolean scrolls = view instanceof AdapterView || view instanceof ScrollView || view instanceof HorizontalScrollView
                || view instanceof ViewPager || view instanceof RecyclerView;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            check(root, ((ViewGroup) view).getChildAt(i), scrolled || scrolls);
        }
    }

    /** Taps the middle of the view as a finger does, once the screen has settled and the view is seen to be reachable. */
    private static void touch(Activity screen, View view) throws InterruptedException {
        Host.waitUntil(() -> view.isShown() && settled(screen));
        check(screen.getWindow().getDecorView(), view, false);
        Rect place = place(view);
        long now = SystemClock.uptimeMillis();
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, place.centerX(), place.centerY(), 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, place.centerX(), place.centerY(), 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** The topmost clickable view that a touch at that point of the window goes to. */
    private static View reached(View view, int x, int y) {
        if (!view.isShown() || !place(view).contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View reached = reached(((ViewGroup) view).getChildAt(i), x, y);
                if (reached != null) {
                    return reached;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** A text or a picture that the view has been given. */
    private static boolean shows(View view) {
        return view instanceof TextView ? ((TextView) view).length() > 0 : view instanceof ImageView && ((ImageView) view).getDrawable() != null;
    }

    private static boolean related(View ancestor, View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    private static Rect place(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static String describe(View view) {
        if (view == null) {
            return "nothing";
        }
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        return view.getClass().getSimpleName() + id + text + " on " + view.getContext().getClass().getSimpleName();
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
