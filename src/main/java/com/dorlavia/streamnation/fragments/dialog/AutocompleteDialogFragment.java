/*
 * Shows an autocomplete overlay whose only content is an AutocompleteSearchFragment child, with
 * the container optionally pushed below the action bar. The search object, home item type, query
 * and AutocompleteInterface can be handed in before the child's view exists, so they are kept in
 * fields and forwarded to the child in onCreateView, and forwarded at once when the child already
 * exists. A click on the root view outside the child clears the stored object and reports
 * onTouchOutside to the registered listener. Episode and track lookups are passed straight through
 * to the child.
 */
package com.dorlavia.streamnation.fragments.dialog;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlavia.CoreNationApp.HomeItemType;
import com.dorlavia.data.model.TVShowEpisode;
import com.dorlavia.data.model.Track;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.adapters.AutocompleteRecyclerAdapter.AutocompleteType;
import com.dorlavia.streamnation.fragments.AutocompleteSearchFragment;

public class AutocompleteDialogFragment extends Fragment implements View.OnClickListener {
    public static final String ARG_MARGIN_TOP = "ARG_MARGIN_TOP";

    /**
     * Created in onCreate, then replaced in onCreateView by any instance the child fragment
     * manager already holds under the tag, so every forwarded call targets the child that is
     * actually attached.
     */
    private AutocompleteSearchFragment mAutocompleteSearchFragment;

    private View mViewContainer;
    private AutocompleteDialogListener mAutocompleteDialogListener;
    private AutocompleteSearchFragment.AutocompleteInterface mAutocompleteInterface;
    /**
     * Kept so onCreateView can replay it to the child; a non-null value is what triggers the
     * replay.
     */
    private Object mObject;
    private String mSearchQuery;
    private HomeItemType mHomeItemType;
    private AutocompleteType mAutocompleteType;

    public static AutocompleteDialogFragment newInstance(boolean enableMarginTop) {
        AutocompleteDialogFragment autocompleteSearchFragment = new AutocompleteDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MARGIN_TOP, enableMarginTop);
        autocompleteSearchFragment.setArguments(args);
        return autocompleteSearchFragment;
    }

    public void setAutocompleteDialogListener(AutocompleteDialogListener mAutocompleteDialogListener) {
        this.mAutocompleteDialogListener = mAutocompleteDialogListener;
    }

    /**
     * Can be called before or after onCreate; when the child does not exist yet, the stored value
     * is applied later in onCreateView.
     */
    public void setAutocompleteInterface(AutocompleteSearchFragment.AutocompleteInterface mAutocompleteInterface) {
        this.mAutocompleteInterface = mAutocompleteInterface;

        if (mAutocompleteSearchFragment != null) {
            mAutocompleteSearchFragment.setAutocompleteInterface(mAutocompleteInterface);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Built before any view exists so setObject and setAutocompleteInterface calls made
        // between onCreate and onCreateView already reach a child instance.
        mAutocompleteSearchFragment = new AutocompleteSearchFragment();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_autocomplete_dialog, container, false);
        mViewContainer = rootView.findViewById(R.id.autocomplete_container);

        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mViewContainer.getLayoutParams();
        // Reads the flag stored by newInstance; a fragment built without those arguments would
        // fail here because getArguments() would be null.
        boolean enableMarginTop = getArguments().getBoolean(ARG_MARGIN_TOP);
        // The dimension is truncated to whole pixels; false removes any top margin so the
        // container starts at the top of the root view.
        layoutParams.topMargin = enableMarginTop ? (int) getResources().getDimension(R.dimen
                .action_bar_height) : 0;

        // Reusing the tagged child avoids adding a second search fragment to the container when
        // the child fragment manager already holds one.
        Fragment existing = getChildFragmentManager().findFragmentByTag("AutocompleteDialogFragment");
        if (existing instanceof AutocompleteSearchFragment) {
            mAutocompleteSearchFragment = (AutocompleteSearchFragment) existing;
        } else {
            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.autocomplete_container, mAutocompleteSearchFragment, "AutocompleteDialogFragment")
                    .commit();
        }

        // Replays values that were set while the child had no view.
        if (mObject != null) {
            mAutocompleteSearchFragment.setObject(mObject, mHomeItemType, mSearchQuery);
        }

        if (mAutocompleteInterface != null) {
            mAutocompleteSearchFragment.setAutocompleteInterface(mAutocompleteInterface);
        }

        rootView.setOnClickListener(this);

        return rootView;
    }

    /**
     * Maps the home item type to an autocomplete type: Movies to AutocompleteMovie, TvShows to
     * AutocompleteShow, Musics to AutocompleteSong. Any other type only updates mHomeItemType, and
     * the object and query are neither stored nor forwarded.
     */
    public void setObject(Object object, HomeItemType homeItemType, String searchQuery) {
        mHomeItemType = homeItemType;
        if (mHomeItemType == HomeItemType.Movies) {
            setObject(object, AutocompleteType.AutocompleteMovie, mHomeItemType, searchQuery);
        } else if (mHomeItemType == HomeItemType.TvShows) {
            setObject(object, AutocompleteType.AutocompleteShow, mHomeItemType, searchQuery);
        } else if (mHomeItemType == HomeItemType.Musics) {
            setObject(object, AutocompleteType.AutocompleteSong, mHomeItemType, searchQuery);
        }
    }

    public void setObject(Object object, AutocompleteType type, HomeItemType homeItemType, String searchQuery) {
        mSearchQuery = searchQuery;
        mHomeItemType = homeItemType;
        mAutocompleteType = type;

        // Null only before onCreate; the object is then held in mObject for onCreateView to
        // forward.
        if (mAutocompleteSearchFragment != null) {
            mAutocompleteSearchFragment.setObject(object, mHomeItemType, mSearchQuery);
        }

        mObject = object;
    }

    @Override
    public void onClick(View v) {
        // With no listener set the click is ignored and mObject is kept.
        if (mAutocompleteDialogListener != null) {
            // Clearing the object stops a later onCreateView from pushing the dismissed search
            // back into the child.
            mObject = null;
            mAutocompleteDialogListener.onTouchOutside();
        }
    }

    /**
     * Returns null when the child fragment has not been created yet, otherwise whatever the child
     * returns for that id.
     */
    public TVShowEpisode getEpisodeWithId(long id) {
        if (mAutocompleteSearchFragment != null) {
            return mAutocompleteSearchFragment.getEpisodeWithId(id);
        }

        return null;
    }

    public Track getTrack(long baseId) {
        if (mAutocompleteSearchFragment != null) {
            return mAutocompleteSearchFragment.getTrack(baseId);
        }

        return null;
    }

    public interface AutocompleteDialogListener {
        void onTouchOutside();
    }

}
