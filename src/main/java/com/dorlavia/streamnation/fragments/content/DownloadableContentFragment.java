/*
 * Base fragment for screens whose download button is backed by DownloadService. When the view is
 * created, it starts the service and binds to it through the application context. Once connected,
 * it registers a weak reference to itself so the service can report percentage and status changes
 * without keeping the fragment alive. A button click opens either the source picker or the delete
 * dialog, and a confirmed delete removes the content and resets the button. Subclasses supply the
 * dialogs and the track-state display, and GetDownloadedTrack loads per-track states for albums or
 * playlists off the main thread.
 */
package com.dorlavia.streamnation.fragments.content;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.download.DownloadHelper;
import com.dorlavia.download.DownloadService;
import com.dorlavia.download.DownloadService.DownloadServiceInterface;
import com.dorlavia.streamnation.R;
import com.dorlavia.views.widget.DownloadButton;
import com.dorlavia.views.widget.DownloadDeleteDialog.DownloadDeleteDialogInterface;
import com.dorlavia.views.widget.SourceVideo.SourceType;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The class implements the service connection, click listener, service callbacks and delete-dialog
 * callbacks itself, so it passes `this` to bindService, setOnClickListener and the dialogs.
 */
public abstract class DownloadableContentFragment extends Fragment implements ServiceConnection, View.OnClickListener, DownloadServiceInterface, DownloadDeleteDialogInterface {


    /**
     * Download record for the shown content, or null when there is none. Null makes the button
     * offer a download and makes a click open the source picker; the record is copied back from
     * the button after each three-argument progress or status callback.
     */
    protected DownloadContentObject mDownloadContentObject;
    /**
     * Subclasses assign this in onCreateView, which runs before onViewCreated, so the click
     * listener below can be attached. While it is null, all button handling is skipped.
     */
    public DownloadButton mDownloadButton;
    /**
     * Non-null only from onServiceConnected until onServiceDisconnected or onDestroyView.
     */
    public DownloadService mDownloadService;
    /**
     * Reference to itself to register in the download service
     */
    protected WeakReference<DownloadServiceInterface> mSelfWeakReference;





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The bind goes through the application context, so onDestroyView must unbind through that
        // same context. Because the service is also started, unbinding alone does not stop it.
        Intent intent = new Intent(getActivity(), DownloadService.class);
        getActivity().getApplicationContext().bindService(intent, this, Context.BIND_AUTO_CREATE);
        getActivity().startService(intent);

        // Relies on the subclass having set mDownloadButton in onCreateView.
        if(mDownloadButton != null) {
            mDownloadButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDetach() {
        // If onDestroyView has already run, the service field is null, and only the reference
        // clearing below takes effect.
        if (mDownloadService != null && mSelfWeakReference != null) {
            mDownloadService.removeDownloadServiceInterface(mSelfWeakReference);
        }
        if(mSelfWeakReference != null) {
            if (mSelfWeakReference.get() != null) {
                mSelfWeakReference.clear();
            }
            mSelfWeakReference = null;
        }
        super.onDetach();
    }


    @Override
    public void onDelete(long contentId) {
        if(mDownloadContentObject != null) {
            DownloadHelper.sharedInstance().deleteContent(mDownloadContentObject.getContentId());
            mDownloadContentObject = null;
            handleDownloadButton();
        }
    }




    /**
     * Acts only when the button exists; without a download record it shows download. The button shows processing
     * until the state is STATUS_SUCCESSFUL, and only a finished download switches the label to
     * delete.
     */
    protected void handleDownloadButton() {
        if(mDownloadButton != null) {
            if (mDownloadContentObject != null) {
                // Example: a record in STATUS_RUNNING turns processing on and leaves the label and
                // background as they were. STATUS_SUCCESSFUL turns processing off and shows
                // delete.
                mDownloadButton.setProcessing(mDownloadContentObject.getState() != DownloadManager.STATUS_SUCCESSFUL);
                if (mDownloadContentObject.getState() == DownloadManager.STATUS_SUCCESSFUL) {
                    mDownloadButton.setBackgroundResource(R.drawable.btn_secondary);
                    mDownloadButton.setText(R.string.delete);
                }
            } else {
                mDownloadButton.setBackgroundResource(R.drawable.btn_secondary);
                mDownloadButton.setText(R.string.download);
            }
        }
    }

    /**
     * The two-argument callbacks do nothing here; subclasses that react to service updates
     * override them.
     */
    @Override
    public void onPercentageChanged(long contentId, int percentage) {

    }

    @Override
    public void onStatusChanged(long contentId, int status) {

    }

    /**
     * The three-argument variants hand the update to the button, which holds the record, and
     * copying it back keeps mDownloadContentObject matching what the button shows. They do nothing
     * once the fragment has no activity or the button has been released.
     */
    public void onPercentageChanged(long contentId, int percentage, long[] ids) {
        if(getActivity() != null && mDownloadButton != null) {
            mDownloadButton.onPercentageChanged(getActivity(), contentId, percentage, ids);
            mDownloadContentObject = mDownloadButton.getDownloadContentObject();
        }
    }

    public void onStatusChanged(long contentId, int status, long[] ids) {
        if(getActivity() != null && mDownloadButton != null) {
            mDownloadButton.onStatusChanged(getActivity(), contentId, status, ids);
            mDownloadContentObject = mDownloadButton.getDownloadContentObject();
        }
    }

    protected abstract void showSources(SourceType sourceType, DownloadContentObject.DownloadParentType type, boolean fromBeginning);

    protected abstract void showDeleteContent(DownloadContentObject downloadContentObject);


    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be DownloadService's DownloadBinder.
        mDownloadService = ((DownloadService.DownloadBinder) binder).getService();

        // When the reference already exists, a reconnect passes that same object to
        // addDownloadServiceInterface again.
        if (mSelfWeakReference == null) {
            // Self weak reference
            mSelfWeakReference = new WeakReference<DownloadServiceInterface>(this);
        }
        mDownloadService.addDownloadServiceInterface(mSelfWeakReference);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Android calls this when the connection is lost, not on unbindService, so onDestroyView
        // does its own cleanup.
        mDownloadService = null;
    }

    @Override
    public void onDestroyView() {
        // Unregister before dropping the service reference, because afterwards no handle is left
        // to do it.
        if (mDownloadService != null && mSelfWeakReference != null) {
            mDownloadService.removeDownloadServiceInterface(mSelfWeakReference);
        }
        mDownloadService = null;
        // Needs the fragment to still be attached, since getActivity supplies the context used for
        // the bind.
        getActivity().getApplicationContext().unbindService(this);
        mDownloadContentObject = null;
        // Removing the listener and the field releases the button along with the destroyed view.
        if(mDownloadButton != null) {
            mDownloadButton.setOnClickListener(null);
            mDownloadButton = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Other view ids are ignored, so subclasses can pass every click here.
        if(v.getId() == R.id.button_download_content) {
            if (mDownloadContentObject == null) {
                // No record yet, so the source picker opens in download mode. The Movie type
                // passed here is replaced by subclasses whose showSources ignores it.
                showSources(SourceType.Download, DownloadContentObject.DownloadParentType.Movie, false);
            } else {
                // The kept object's state dates from when it was read; the dialog words its
                // message from the download's stored state.
                DownloadContentObject stored = DNDatabaseHelper.sharedInstance(getActivity()).getDownloadContentWithDlId(mDownloadContentObject.getDownloadId());
                showDeleteContent(stored != null ? stored : mDownloadContentObject);
            }
        }
    }


    protected abstract void updateDownloadedTracks(HashMap<Long, DownloadHelper.DownloadState> result);

    /**
     * Non-static inner task: it calls the enclosing fragment's getActivity and
     * updateDownloadedTracks, so the fragment stays reachable until it finishes. Execute it with
     * the album or playlist id as the first parameter.
     */
    public class GetDownloadedTrack extends AsyncTask<Long, Void, HashMap<Long, DownloadHelper.DownloadState>> {
        DownloadContentObject.DownloadParentType mType;


        public GetDownloadedTrack(DownloadContentObject.DownloadParentType type) {
            this.mType = type;
        }

        /**
         * The fragment argument is not stored; this constructor only delegates to the type-only
         * one.
         */
        public GetDownloadedTrack(DownloadableContentFragment fragment, DownloadContentObject.DownloadParentType type) {
            this(type);
        }

        @Override
        protected HashMap<Long, DownloadHelper.DownloadState> doInBackground(Long... params) {
            HashMap<Long, DownloadHelper.DownloadState> stringDownloadStateHashMap = null;


            // The result stays null when the fragment has no activity or the type is neither Album
            // nor Playlist, and updateDownloadedTracks then receives that null.
            if(getActivity() != null) {
                long id = params[0];
                if(mType == DownloadContentObject.DownloadParentType.Album) {
                    stringDownloadStateHashMap = DNDatabaseHelper.sharedInstance(getActivity().getApplicationContext()).getTrackStateForAlbum(id);
                }else if(mType == DownloadContentObject.DownloadParentType.Playlist) {
                    stringDownloadStateHashMap = DNDatabaseHelper.sharedInstance(getActivity().getApplicationContext()).getTrackStateForPlaylist(id);
                }
            }

            return stringDownloadStateHashMap;
        }

        @Override
        protected void onPostExecute(HashMap<Long, DownloadHelper.DownloadState> result) {
            // Runs on the main thread after doInBackground and passes on the map, which may be
            // null.
            updateDownloadedTracks(result);
        }
    }
}
