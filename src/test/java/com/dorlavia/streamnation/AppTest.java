package com.dorlavia.streamnation;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;

/**
 * Robolectric runs every test of a sandbox in one process, while the app expects a fresh process
 * at each start: after each test, the app's process-wide state goes back to its initial values.
 */
public abstract class AppTest {
    private static final String[] PROCESS_STATE = {
            "com.dorlavia.CoreNationApp", "com.dorlavia.data.UserSession", "com.dorlavia.data.database.DNDatabaseHelper",
            "com.dorlavia.data.utils.CategoryUtils", "com.dorlavia.data.utils.FilterUtils", "com.dorlavia.data.utils.SettingsUtils",
            "com.dorlavia.data.utils.ContentUtils", "com.dorlavia.download.DownloadHelper", "com.dorlavia.download.DownloadReceiver",
            "com.dorlavia.download.DownloadService",
            "com.dorlavia.utils.MixpanelUtils", "com.dorlavia.utils.chromecast.ChromeCastSingleton",
            "com.dorlavia.streamnation.activities.HomeActivity", "com.dorlavia.streamnation.activities.MainActivity",
            "com.dorlavia.streamnation.fragments.TabRootFragment",
            "com.google.sample.castcompanionlibrary.cast.VideoCastManager", "com.bumptech.glide.Glide",
            "com.dorlavia.views.FayeNotificationDialog", "androidx.mediarouter.media.MediaRouter"};

    /** Of these, the static maps are made with the class: they are emptied rather than dropped. */
    private static final java.util.List<String> MAPS_MADE_WITH_CLASS = java.util.Arrays.asList(
            "com.dorlavia.download.DownloadReceiver", "com.dorlavia.download.DownloadService");

    @After
    public void endProcess() throws Exception {
        Host.closeAll();
        for (String name : PROCESS_STATE) {
            for (Field field : Class.forName(name).getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    if (MAPS_MADE_WITH_CLASS.contains(name) && field.get(null) instanceof java.util.Map) {
                        ((java.util.Map<?, ?>) field.get(null)).clear();
                        continue;
                    }
                    // the type's default value: null, 0 or false
                    field.set(null, Array.get(Array.newInstance(field.getType(), 1), 0));
                }
            }
        }
    }
}
