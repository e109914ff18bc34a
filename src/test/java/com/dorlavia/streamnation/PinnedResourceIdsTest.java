package com.dorlavia.streamnation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavia.data.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The code names many resources by their numeric id: the generated R must give those ids to the
 * resources the code means.
 */
@RunWith(RobolectricTestRunner.class)
public class PinnedResourceIdsTest extends AppTest {

    @Test
    public void literalIdsResolveToTheResourcesTheCodeMeans() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Resources res = context.getResources();

        // ResetPasswordFragment inflates its form and finds the email field by number.
        View form = LayoutInflater.from(context).inflate(R.layout.fragment_reset_password, null);
        assertTrue(form.findViewById(2131820917) instanceof EditText);
        // EmptyFragment inflates layout 2130903265 and finds its message by number.
        View empty = LayoutInflater.from(context).inflate(2130903265, null);
        assertTrue(empty.findViewById(2131821209) instanceof TextView);

        // DownloadService's notification text and the TV headers' titles.
        assertEquals(res.getString(R.string.download_complete), res.getString(2131296405));
        assertEquals(res.getString(R.string.title_movies), res.getString(2131296610));
        // SourceVideo's friend colour and the first commit's animation ids.
        assertEquals(res.getColor(R.color.friend_orange), res.getColor(2131689532));
        assertEquals("fade_in", res.getResourceEntryName(2130968589));

        // CategoryLoadTask reads the bundled categories by number.
        JSONObject movies = new JSONObject(Utils.loadJSONFromAsset(context, 2131230724));
        assertTrue(movies.getJSONArray("categories").length() > 0);
    }
}
