/*
 * Handles a choice in the music stream setting dialog: closes the dialog, maps the chosen index to
 * a stream setting, saves it through the settings utility and shows the matching quality text in
 * the fragment.
 */
package unnamed;

import android.content.DialogInterface;

import com.dorlavia.data.utils.SettingsUtils;
import com.dorlavia.data.utils.SettingsUtils.MusicStreamSetting;
import com.dorlavia.streamnation.fragments.settings.SettingsContentManagementFragment;

public class MusicStreamSettingListener implements DialogInterface.OnClickListener {
    final SettingsContentManagementFragment fragment;

    public MusicStreamSettingListener(SettingsContentManagementFragment settingsContentManagementFragment) {
        this.fragment = settingsContentManagementFragment;
    }

    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Wifi is the starting value, so any index other than 0, 1 or 2 saves Wifi.
        MusicStreamSetting musicStreamSetting = MusicStreamSetting.Wifi;
        if (i == 0) {
            musicStreamSetting = MusicStreamSetting.Never;
        } else if (i == 1) {
            musicStreamSetting = MusicStreamSetting.Wifi;
        } else if (i == 2) {
            musicStreamSetting = MusicStreamSetting.All;
        }
        // Saving comes after the dismiss, so the dialog is already closed if this call fails.
        SettingsUtils.sharedInstance(this.fragment.getActivity()).setStreamSetting(musicStreamSetting, this.fragment.getActivity());
        this.fragment.mStreamQualityTv.setText(this.fragment.getStreamQuality(musicStreamSetting));
    }
}
