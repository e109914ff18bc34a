/*
 * Shows the signed-in user's name, email, avatar and app version, lets the user toggle three
 * playback preferences, and offers logout. onCreateView inflates and binds the views and seeds
 * each checkbox from UserSession. onViewCreated fills in the account text and the version.
 * onCheckedChanged writes each toggle back to UserSession, and onClick handles the logout row.
 * Apart from view references the fragment holds no state, so UserSession is the single store read
 * and written here.
 */
package com.dorlavia.streamnation.androidtv.ui.fragment;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlavia.data.UserSession;
import com.dorlavia.streamnation.androidtv.R;
import com.dorlavia.streamnation.androidtv.ui.TVMainActivity;
import com.dorlavia.views.widget.CircleNetworkImageView;

/**
 * Registers itself both as the click listener for the logout row and as the change listener for
 * all three checkboxes, dispatching on view id in each callback.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView mUsernameTv;
    private TextView mEmailTv;

    private CheckBox mOriginalVideoCb;
    private CheckBox mOriginalSongCb;
    private CheckBox mBingeWatchCb;

    private TextView mVersionTv;

    private CircleNetworkImageView mCircleNetworkImageView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflates through a cloned inflater wrapped in a ContextThemeWrapper, so the layout's
        // views are styled by that theme rather than the activity's own.
        View contentView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), 2131492996))
                .inflate(2130903291, container, false);

        mUsernameTv = (TextView)contentView.findViewById(R.id.player_username);
        mEmailTv = (TextView)contentView.findViewById(R.id.player_email);

        mOriginalVideoCb = (CheckBox)contentView.findViewById(R.id.player_original_video_track_cb);
        mOriginalSongCb = (CheckBox)contentView.findViewById(R.id.player_original_song_track_cb);
        mVersionTv = (TextView)contentView.findViewById(R.id.settings_version_tv);

        mCircleNetworkImageView = (CircleNetworkImageView)contentView.findViewById(R.id.player_avatar_image);

        mBingeWatchCb = (CheckBox)contentView.findViewById(R.id.player_bingewatch_cb);

        // The logout row is the only view given a click listener, which is why onClick handles
        // just that one id.
        View logoutLayout = contentView.findViewById(R.id.settings_logout_layout);
        logoutLayout.setOnClickListener(this);




        mCircleNetworkImageView.setDefaultImageResId(2130837768);
        // Checkbox states are restored before the listeners are attached on the next lines;
        // otherwise each setChecked would fire onCheckedChanged and write the same value straight
        // back to UserSession.
        mOriginalSongCb.setChecked(UserSession.sharedInstance().getPlaySongOriginal(getActivity()));
        mOriginalVideoCb.setChecked(UserSession.sharedInstance().getPlayVideoOriginal(getActivity()));
        mBingeWatchCb.setChecked(UserSession.sharedInstance().getBingeWatch(getActivity()));
        mOriginalVideoCb.setOnCheckedChangeListener(this);
        mOriginalSongCb.setOnCheckedChangeListener(this);
        mBingeWatchCb.setOnCheckedChangeListener(this);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Calls getFullName directly on getUserInfos(), so this requires UserSession to already
        // hold user infos when the view is created.
        mUsernameTv.setText(UserSession.sharedInstance().getUserInfos().getFullName());
        mEmailTv.setText(UserSession.sharedInstance().getCurrentEmail(getActivity()));

        try {
            // Looks up this app's own package with no flags; only versionName and versionCode are
            // read.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            // Builds the label text followed by the version, e.g. versionName 1.4 and versionCode
            // 12 give "<label> 1.4 (12)".
            mVersionTv.setText(getString(2131296618) + " " + pInfo.versionName+" ("+pInfo.versionCode+ ")");
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup fails, the version text keeps whatever the layout gave it.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.settings_logout_layout:
            {
                // The cast requires the host to be TVMainActivity; any other host would throw
                // ClassCastException here.
                TVMainActivity tvMainActivity = (TVMainActivity)getActivity();

                // Logout receives the application context plus the activity's music service, and
                // the activity is finished immediately after.
                UserSession.sharedInstance().logoutAndGoHome(getActivity().getApplicationContext(), tvMainActivity.getMusicService());
                getActivity().finish();
                break;
            }

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each checkbox id maps to exactly one UserSession setter; a change from any other view is
        // ignored.
        if (buttonView.getId() == R.id.player_original_video_track_cb)
        {
            UserSession.sharedInstance().setPlayVideoOriginal(getActivity(), isChecked);
        }
        else if (buttonView.getId() == R.id.player_original_song_track_cb)
        {
            UserSession.sharedInstance().setPlaySongOriginal(getActivity(), isChecked);
        }
        else if (buttonView.getId() == R.id.player_bingewatch_cb)
        {
            UserSession.sharedInstance().setBingeWatch(getActivity(), isChecked);
        }

    }
}
