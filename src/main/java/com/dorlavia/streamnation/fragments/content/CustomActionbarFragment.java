/*
 * Base fragment that looks up a custom action bar inside R.id.actionBar in its layout: a title, a
 * subtitle area and a close button given a CustomActionbarCloseListener built on this fragment.
 * Subclasses fill in the title and subtitle, and may override onCloseClicked, which by default
 * asks the activity to go back. onDestroy detaches the close listener and drops the view
 * references.
 */
package com.dorlavia.streamnation.fragments.content;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlavia.streamnation.R;

import unnamed.CustomActionbarCloseListener;

public class CustomActionbarFragment extends Fragment {

    private RelativeLayout mActionBar;
    private View mCloseImageView;
    /**
     * Public so other classes can set the title directly. It stays null until onViewCreated, and
     * stays null for good if the layout has no action bar.
     */
    public TextView mTitleTextView;
    protected View mActionBarSubtitle;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mActionBar = (RelativeLayout)view.findViewById(R.id.actionBar);

        // Layouts without the action bar skip binding, leaving every field null; subclasses check
        // for that.
        if(mActionBar !=null){

            mTitleTextView = (TextView) mActionBar.findViewById(R.id.title_TextView);
            mCloseImageView = mActionBar.findViewById(R.id.actionbar_close_ImageView);

            mCloseImageView.setOnClickListener(new CustomActionbarCloseListener(this));
            mActionBarSubtitle = mActionBar.findViewById(R.id.media_subtitle_item);
        }

        super.onViewCreated(view, savedInstanceState);
    }

    public void onCloseClicked() {

        if(getActivity() != null)
            getActivity().onBackPressed();
    }

    @Override
    public void onDestroy() {

        // Detaches the listener so the view no longer refers to this fragment after it is
        // destroyed.
        if(mCloseImageView!=null)
            mCloseImageView.setOnClickListener(null);

        mTitleTextView = null;
        mCloseImageView = null;
        mActionBar = null;
        super.onDestroy();
    }
}
