/*
 * Settings screen for stream quality, Wi-Fi-only downloads and local storage. onCreateView loads
 * the saved stream setting and switch state from SettingsUtils. onViewCreated then runs
 * StorageManagement once and wires the clear button, and changes are written back as soon as the
 * user makes them. onDestroy removes pending StorageManagement posts from mSizeHandler. The static
 * helpers measure free space on the data partition and the size of a folder tree.
 */
package com.dorlavia.streamnation.fragments.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.dorlavia.data.utils.SettingsUtils;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.streamnation.R;

import java.io.File;

import unnamed.DismissDialogListener;
import unnamed.MusicStreamSettingListener;
import unnamed.StorageSizeUpdater;

public class SettingsContentManagementFragment extends SettingsChildFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public TextView streamnationSpaceValue;
    public TextView mAvailableSpaceValueTv;
    public ProgressBar streamnationSpaceProgress;
    public long previousStreamnationSize;
    public Handler mSizeHandler;
    public Runnable StorageManagement = new StorageSizeUpdater(this);
    private Switch mSwitch;
    public TextView mStreamQualityTv;
    private View mStreamQuality;
    private Button mClearFilesButton;
    /**
     * Guards the clear-files action. It only ever becomes true, so the delete runs at most once
     * per fragment instance.
     */
    private boolean isClearing;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_content_management, container, false);

        mStreamQualityTv = (TextView) view.findViewById(R.id.fragment_settings_content_management_stream_quality_value);
        mSwitch = (Switch) view.findViewById(R.id.fragment_settings_content_management_switch);
        streamnationSpaceProgress = (ProgressBar) view.findViewById(R.id.fragment_settings_content_management_storage_value_progressbar);

        SettingsUtils.MusicStreamSetting setting = SettingsUtils.sharedInstance(getActivity()).getStreamSetting(getActivity());
        boolean onlyWifi = SettingsUtils.sharedInstance(getActivity()).getDownloadWifi(getActivity());

        mStreamQualityTv.setText(getStreamQuality(setting));
        mSwitch.setChecked(onlyWifi);
        // The listener is attached after setChecked, so loading the saved value does not call
        // onCheckedChanged and write it straight back.
        mSwitch.setOnCheckedChangeListener(this);

        mStreamQuality = view.findViewById(R.id.fragment_settings_content_management_stream_quality);
        mStreamQuality.setOnClickListener(this);

        streamnationSpaceValue = (TextView) view.findViewById(R.id.fragment_settings_content_management_storage_value);
        mAvailableSpaceValueTv = (TextView) view.findViewById(R.id.fragment_settings_content_management_storage_available_value);
        mClearFilesButton = (Button) view.findViewById(R.id.fragment_settings_content_management_clear_files);

        // Created here on the UI thread, so the handler is bound to the main looper; onDestroy
        // uses it to drop pending StorageManagement runs.
        mSizeHandler = new Handler();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        StorageManagement.run();

        mClearFilesButton.setOnClickListener(this);

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Never and All get their own labels, while Wifi, null and any other value all show the auto
     * label. Each branch calls getActivity(), so the fragment must be attached.
     */
    public final String getStreamQuality(SettingsUtils.MusicStreamSetting streamSetting) {

        if (streamSetting == null) {
            return getActivity().getString(R.string.activity_settings_streaming_quality_choose_auto);
        } else if (streamSetting == SettingsUtils.MusicStreamSetting.Never) {
            return getActivity().getString(R.string.activity_settings_streaming_quality_choose_never);
        } else if (streamSetting == SettingsUtils.MusicStreamSetting.Wifi) {
            return getActivity().getString(R.string.activity_settings_streaming_quality_choose_auto);
        } else if (streamSetting == SettingsUtils.MusicStreamSetting.All) {
            return getActivity().getString(R.string.activity_settings_streaming_quality_choose_always);
        } else {
            return getActivity().getString(R.string.activity_settings_streaming_quality_choose_auto);
        }
    }

    /**
     * Shows a dark list dialog of the choices in download_over_cellular_array. Picking an item is
     * handled by a MusicStreamSettingListener and Cancel by a DismissDialogListener, and both are
     * given this fragment.
     */
    public void streamQuality(View v) {

        String[] items = getActivity().getResources().getStringArray(R.array.download_over_cellular_array);

        new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.activity_settings_streaming_quality_choose).setItems(items,
                new MusicStreamSettingListener(SettingsContentManagementFragment.this)).setNegativeButton(R.string.cancel,
                new DismissDialogListener(SettingsContentManagementFragment.this)).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves the switch state as soon as it flips; there is no separate save step.
        SettingsUtils.sharedInstance(getActivity()).setDownloadWifi(getActivity(), isChecked);
    }

    @Override
    public void onClick(View v) {

        // Only the clear button and the stream quality row register this listener, so any click
        // that is not the clear button opens the quality dialog.
        if (v.getId() == R.id.fragment_settings_content_management_clear_files) {

            if (!isClearing) {
                isClearing = true;
                DownloadHelper.sharedInstance().deleteAll();
                streamnationSpaceProgress.setVisibility(View.VISIBLE);
                streamnationSpaceValue.setVisibility(View.GONE);
            }
        } else {
            streamQuality(v);
        }
    }

    public static String getSpaceAvailable(Context context) {
        return Formatter.formatFileSize(context, getSpaceAvailableLong());
    }

    /**
     * Free bytes are block size times available blocks, with both cast to long before multiplying.
     * The int product would overflow: 4096-byte blocks times 1,000,000 free blocks is
     * 4,096,000,000, above the int maximum of 2,147,483,647. On API 18 and later the long block
     * count replaces the int one.
     */
    public static long getSpaceAvailableLong() {
        long avalaibleSpace;
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            bytesAvailable = (long) stat.getBlockSize() * stat.getAvailableBlocksLong();
        }

        avalaibleSpace = bytesAvailable;

        return avalaibleSpace;
    }

    /**
     * Sums file lengths recursively through subfolders. A null parent, a plain file, or a folder
     * whose listing fails yields 0, because listFiles returns null for them. For example, a folder
     * holding a 10-byte file and a subfolder with a 5-byte file gives 15.
     */
    public static long getFolderSize(File parent) {
        long length = 0;
        if (parent != null && parent.listFiles() != null) {
            for (File file : parent.listFiles()) {
                if (file.isFile()) {
                    length += file.length();
                } else {
                    length += getFolderSize(file);
                }
            }
        }
        return length;
    }

    @Override
    public void onDestroy() {

        if (mSizeHandler != null) {
            // Drops any StorageManagement run still queued on the handler so it does not run after
            // the fragment is destroyed.
            mSizeHandler.removeCallbacks(StorageManagement);
        }

        super.onDestroy();
    }
}
