/*
 * Reuses the header-and-grid screen to show results for one search object. It first runs the
 * parent's setup, then reads the search object and the home item type from the intent. From the
 * type it picks a movie grid, a show grid or a music row fragment, and it finishes when none
 * matches. The header is then filled with the object's title, a type label, and either its image
 * or a default drawable.
 */
package com.dorlavia.streamnation.androidtv.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.model.SearchStandardObject;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVMusicSearchRowFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.TVSearchFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.SearchMovieVerticalGridFragment;
import com.dorlavia.streamnation.androidtv.ui.fragment.verticalgrid.SearchSerieVerticalGridFragment;

import java.util.HashMap;
import java.util.Map;

import com.bumptech.glide.Glide;
import com.dorlavia.streamnation.R;

public class TVHeaderSearchActivity extends TVHeaderGridActivity {

    public static final String ARG_HOMEITEM_KEY = "ARG_HOMEITEM_KEY";
    public static final String ARG_SEARCH_OBJECT_KEY = "ARG_SEARCH_OBJECT_KEY";
    public static final String ARG_TYPE_KEY = "ARG_TYPE_KEY";

    /**
     * This field is separate from the inherited mHomeItemType field, which this class leaves
     * untouched.
     */
    private HomeItemType mHomeItemType;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The parent only adds a grid when ARG_FILTER_EXTRA is present. If it does, both commits
        // target R.id.content_fragment, and the one below is committed later.
        super.onPostCreate(savedInstanceState);
        Fragment fragment = null;

        FragmentManager fragmentManager = getFragmentManager();
        SearchStandardObject genre = (SearchStandardObject)getIntent().getSerializableExtra(ARG_SEARCH_OBJECT_KEY);
        mHomeItemType = (HomeItemType)getIntent().getSerializableExtra(ARG_HOMEITEM_KEY);
        // genre must be present in the intent, since its type is read here before any null check.
        int type = genre.type;
        if (mHomeItemType == HomeItemType.Movies) {
            fragment = SearchMovieVerticalGridFragment.newInstance(type, genre);
        } else if (mHomeItemType == HomeItemType.TvShows) {
            fragment = SearchSerieVerticalGridFragment.newInstance(type, genre);
        } else if (mHomeItemType == HomeItemType.Musics) {
            fragment = TVMusicSearchRowFragment.newInstance(type, genre);
        }
        if (fragment == null) {
            finish();
        } else {
            // commitAllowingStateLoss does not throw if the activity state was already saved; the
            // transaction may be lost instead.
            fragmentManager.beginTransaction().replace(R.id.content_fragment, fragment).commitAllowingStateLoss();
            mHeaderTextView.setText(genre.title);
            mHeaderTypeTextView.setText(TVSearchFragment.getTextForType(getApplicationContext(), genre.type));

            // The fallback image depends on the object's type code: 3 uses the genre image, 2 uses
            // the people image, and anything else uses the music artwork.
            int drawable = R.drawable.music_default_aa;
            if (type == 3) {
                drawable = R.drawable.default_genre;
            } else  if (type == 2) {
                drawable = R.drawable.default_people;
            }
            // Glide shows the default drawable while the remote image loads. A null URL skips
            // loading and sets the default directly.
            if (genre.imgUrl != null) {
                Glide
                        .with(this)
                        .load(genre.imgUrl)
                        .centerCrop()
                        .placeholder(drawable)
                        .into(mHeaderImageView);
            } else {
                mHeaderImageView.setImageResource(drawable);
            }
        }
    }

    /**
     * A static method, so it hides the parent's getParams rather than overriding it. It builds the
     * same id key, bracketed id and release-date descending sort.
     */
    public static Map<String, String> getParams(int index, SearchStandardObject genre) {
        Map<String,String> params = new HashMap<>();
        if (index == 1) {
            params.put("cast_ids", "[" + genre.objectId + "]");
        } else if (index == 3) {
            params.put("genre_ids", "[" + genre.objectId + "]");
        } else if (index == 2) {
            params.put("friend_ids", "[" + genre.objectId + "]");
        }
        params.put("sort_by","release_date");
        params.put("order","desc");
        return params;
    }
}
