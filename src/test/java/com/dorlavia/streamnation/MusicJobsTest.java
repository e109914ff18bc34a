package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorlavia.streamnation.activities.ContentActivity;
import com.dorlavia.streamnation.activities.HomeActivity;
import com.dorlavia.streamnation.activities.LandingActivity;
import com.dorlavia.streamnation.activities.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import stubs.server.ApiServer;

/** The music jobs: browse, album/artist/playlist pages, playback, panel and notification. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MusicJobsTest extends AppTest {
    private ApiServer server;

    @Before
    public void startHost() throws Exception {
        server = ApiServer.start(8089);
        AppStart.bindServicesLikeTheHost();
    }

    @After
    public void stopHost() {
        server.stop();
    }

    /** Launcher, log in as alice, then the Music tab. */
    private static HomeActivity musicTab() throws Exception {
        Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        Host.tap(Host.nextOf(LandingActivity.class), R.id.button_login);
        LoginActivity form = Host.nextOf(LoginActivity.class);
        ((EditText) form.findViewById(R.id.login_email)).setText("alice@example.com");
        ((EditText) form.findViewById(R.id.login_password)).setText("alice-pass-1");
        Host.tap(form, R.id.login_button);
        HomeActivity home = Host.nextOf(HomeActivity.class);
        Host.waitUntil(() -> home.findViewById(R.id.pager) != null);
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        return home;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                out.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out;
    }

    static boolean shows(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(root).contains(text);
    }

    /** Taps the row of a list or grid that shows the text. */
    static void tapRow(Activity activity, String text) {
        AbsListView list = find(activity.getWindow().getDecorView(), AbsListView.class, text);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && texts(view).contains(text)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anAlbumPageListsTheServersTracks() throws Exception {
        HomeActivity home = musicTab();
        Host.waitUntil(() -> shows(home, "Sea Glass") && shows(home, "Night Trains"));
        tapRow(home, "Sea Glass");
        ContentActivity page = Host.nextOf(ContentActivity.class);
        Host.waitUntil(() -> shows(page, "Undertow") && shows(page, "Lantern") && shows(page, "Breakwater"));
        System.out.println(texts(page.getWindow().getDecorView()));
        System.out.println(server.requestLog());
    }
}
