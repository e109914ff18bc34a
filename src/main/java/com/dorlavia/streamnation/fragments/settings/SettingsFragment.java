/*
 * Main settings screen showing the signed-in user's avatar, email, plan name and the app version.
 * It handles two taps: logout and opening the content management screen. Views are looked up in
 * onCreateView and then filled and wired in onViewCreated, with user data read from the shared
 * UserSession.
 */
package com.dorlavia.streamnation.fragments.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dorlavia.CoreNationApp;
import com.dorlavia.data.UserSession;
import com.dorlavia.streamnation.R;
import com.dorlavia.streamnation.activities.SettingsActivity;
import com.dorlavia.streamnation.activities.SettingsChildActivity;
import com.dorlavia.views.widget.FadeInNetworkImageView;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private Button mLogoutButton;
    private TextView mLoginTextView;
    private TextView mPlanTextView;
    private FadeInNetworkImageView mAvatarImage;
    private TextView mContentManagement;
    private TextView mVersionTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);

        mLogoutButton = (Button) view.findViewById(R.id.fragment_settings_button_logout);
        mLoginTextView = (TextView) view.findViewById(R.id.fragment_settings_email);
        mPlanTextView = (TextView) view.findViewById(R.id.fragment_settings_plan);
        mAvatarImage = (FadeInNetworkImageView) view.findViewById(R.id.fragment_settings_user_avatar);
        mContentManagement = (TextView) view.findViewById(R.id.fragment_settings_content_management);
        mVersionTextView = (TextView) view.findViewById(R.id.fragment_settings_version);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mLogoutButton.setOnClickListener(this);
        // The same fallback drawable covers both the loading state and a failed load of the avatar
        // URL.
        mAvatarImage.setDefaultImageResId(R.drawable.default_user_white);
        mAvatarImage.setErrorImageResId(R.drawable.default_user_white);

        // With no user info the avatar keeps its default image and the email and plan views are
        // left unset. The plan is also skipped when the user has no subscription.
        if (UserSession.sharedInstance().getUserInfos() != null) {
            mAvatarImage.setImageUrl(UserSession.sharedInstance().getUserInfos().getAvatarUrl(), CoreNationApp.getInstance().getImageLoader());
            mLoginTextView.setText(UserSession.sharedInstance().getCurrentEmail(getActivity()));

            if (UserSession.sharedInstance().getUserInfos().getSubscription() != null) {
                mPlanTextView.setText(UserSession.sharedInstance().getUserInfos().getSubscription().getPlanName());
            }
        }

        mContentManagement.setOnClickListener(this);
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // Builds the label from the version string resource, versionName and versionCode. For
            // example, a name of 2.1 and code 42 gives the resource text followed by " 2.1 (42)".
            mVersionTextView.setText(getString(R.string.activity_settings_version) + " " + pInfo.versionName + " (" + pInfo.versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fragment_settings_button_logout) {
            // The session is logged out using the application context, and then this settings
            // activity is finished so it leaves the back stack.
            UserSession.sharedInstance().logoutAndGoHome(getActivity().getApplicationContext(), null);
            getActivity().finish();
        } else if (v.getId() == R.id.fragment_settings_content_management) {
            Intent intent = new Intent(getActivity(), SettingsChildActivity.class);
            // The screen type is put as a Serializable enum extra under the key
            // EXTRA_SETTINGS_TYPE.
            intent.putExtra("EXTRA_SETTINGS_TYPE", SettingsActivity.SettingsScreen.SettingsContentManagement);
            startActivity(intent);
        }
    }
}
