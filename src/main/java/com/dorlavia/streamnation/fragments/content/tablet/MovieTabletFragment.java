/*
 * Creates a tablet version of the big movie fragment and inflates its root view. Each factory
 * builds it from either a whole Movie or only an id. Both put the content in the argument bundle,
 * but the list position and child listener go straight into fields, not the bundle.
 */
package com.dorlavia.streamnation.fragments.content.tablet;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlavia.data.model.Movie;
import com.dorlavia.streamnation.fragments.content.ContentChildFragment.ContentChildListener;
import com.dorlavia.streamnation.fragments.content.MovieBigFragment;

public class MovieTabletFragment extends MovieBigFragment
{

  /**
   * Used when the caller already holds the full movie, so no id or banner flag is stored.
   */
  public static MovieTabletFragment newInstance(Movie movie,
                                                ContentChildListener parentFragment,
                                                int mPosition)
  {
    MovieTabletFragment fragment = new MovieTabletFragment();

    Bundle args = new Bundle();
    args.putSerializable("arg_content_object", movie);
    fragment.mPosition = mPosition;
    fragment.mChildListener = parentFragment;
    fragment.setArguments(args);
    return fragment;
  }


  /**
   * Stores only the id, so no movie object is put in the arguments. The showPadding flag is saved
   * under the banner key.
   */
  public static MovieTabletFragment newInstance(long id,
                                                ContentChildListener parentFragment,
                                                int mPosition,
                                                boolean showPadding)
  {
    MovieTabletFragment fragment = new MovieTabletFragment();

    Bundle args = new Bundle();
    args.putSerializable("arg_content_id", id);
    args.putBoolean("arg_content_showbanner", showPadding);
    fragment.mPosition = mPosition;
    fragment.mChildListener = parentFragment;
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected int getLayoutId()
  {
    return 2130903132;
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState)
  {
    // The view is inflated without attaching it to the container. inflateViews then receives the
    // root and the saved state before the root is returned.
    View rootView = inflater.inflate(getLayoutId(), container, false);
    inflateViews(rootView, savedInstanceState);
    return rootView;
  }

}
