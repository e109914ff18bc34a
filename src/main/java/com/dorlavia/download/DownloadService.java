/*
 * Runs as an Android service, both bound and started, that queues media files with the system
 * DownloadManager, records each queued download in the local database and shows its own progress
 * notifications. onStartCommand picks an action from the ACTION extra of each intent. A single
 * item goes straight to queueDownload. Albums and playlists are instead fetched one page at a time
 * through DataAccessLayer, and its callbacks feed each page back into downloadAlbum or
 * downloadPlaylist until a short page or a failure ends the paging. Progress for each container is
 * kept in static maps keyed by album or playlist id, holding the total, the processed count, the
 * notification step and the paging offset; updateNotification advances these as each part reports
 * in. Bound clients register weak listeners for status and percentage changes, and init() must run
 * before a listener is added or a download is queued.
 */
package com.dorlavia.download;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.VolleyError;
import com.dorlavia.CoreNationApp;
import com.dorlavia.data.DataAccessLayer;
import com.dorlavia.data.DataAccessLayerListener;
import com.dorlavia.data.database.DNDatabaseHelper;
import com.dorlavia.data.model.Album;
import com.dorlavia.data.model.AudioContent;
import com.dorlavia.data.model.Collection;
import com.dorlavia.data.model.Content;
import com.dorlavia.data.model.DownloadContentObject;
import com.dorlavia.data.model.MediaContent;
import com.dorlavia.data.model.Track;
import com.dorlavia.data.model.TrackSources;
import com.dorlavia.data.model.Tracks;
import com.dorlavia.data.utils.CategoryUtils;
import com.dorlavia.data.utils.Filter;
import com.dorlavia.data.utils.FilterUtils;
import com.dorlavia.data.utils.SettingsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.DeleteContentTask;
import unnamed.DownloadStatusRunnable;
import unnamed.ParseHlsTask;
import unnamed.ResumeDownloadTask;
import android.app.Notification;

/**
 * Implements DataAccessLayerListener, so every web-service request this class starts reports back
 * to onSuccessOnBg, onSuccessOnMainThread or onFail on this same instance.
 */
public class DownloadService extends Service implements DataAccessLayerListener {

    public static final String EXTRA_DOWNLOAD_ID = "extra_download_id";
    public static final String EXTRA_DOWNLOAD_PARENT_TYPE = "extra_download_parent_type";
    /**
     * Key of the intent extra that selects the action. onStartCommand compares its value against
     * the constants below with equalsIgnoreCase.
     */
    public static final String ACTION = "action";
    public static final String ACTION_DOWNLOAD_CONTENT = "action_download_content";
    public static final String ACTION_DELETE_CONTENT = "action_delete_content";
    public static final String ACTION_DOWNLOAD_CONTENT_CHILDS = "action_download_content_childs";
    public static final String ACTION_DOWNLOAD_PLAYLIST = "action_download_playlist";
    /**
     * This constant and ACTION_UPDATE_NOTIFICATION hold the same string, so an intent built with
     * either one lands in the first matching branch of onStartCommand.
     */
    public static final String ACTION_UPDATE_NOTIFICATION_ALBUM = "action_update_notification";
    public static final String ACTION_UPDATE_NOTIFICATION = "action_update_notification";
    public static final String ACTION_DOWNLOAD_ALBUM = "action_download_album";
    public static final String ACTION_DELETE_ALBUM = "action_delete_album";
    public static final String ACTION_DELETE_ALL = "action_delete_all";
    public static final String ACTION_DELETE_PLAYLIST = "action_delete_playlist";
    public static final String CONTENT_ID = "content_id";
    public static final String CONTENT_URL = "content_url";
    public static final String CONTENT_OBJECT = "content_object";
    public static final String CONTENT_PARENT_TYPE = "content_parent_type";
    /**
     * Filled for each owned track in downloadAlbum and downloadPlaylist. downloadAudioContent
     * reads it back to find the track's container.
     */
    private static HashMap<Long, Long> mTrackContainer = new HashMap<>(); // key = track_id,value = album or playlist id
    /**
     * Holds "AudioContent" for albums and "PlaylistContent" for playlists. The track callback only
     * checks whether the track's album id has an entry at all.
     */
    private static HashMap<Long, String> mContainerType = new HashMap<>(); // key = album or playlist id,value = type(playlist,album)
    /**
     * Each page adds its size to the offset. The offset goes back to 0 when paging ends, when a
     * page request fails, or when a container marked -1 is started again.
     */
    private static HashMap<Long, Integer> mPlaylistOffset = new HashMap<>(); // key = album or playlist id,value = offset, -1 once deleted

    /**
     * Total number of parts for a container. A missing entry or 0 makes updateNotification treat
     * the id as a single download.
     */
    public static HashMap<Long, Integer> mHlsUrlLength = new HashMap<>();
    /**
     * Number of parts already reported. Download starts seed it with the count already downloaded,
     * and updateNotification increments it for each part that is not the last.
     */
    public static HashMap<Long, Integer> mHlsUrlProcessed = new HashMap<>();
    /**
     * Step size for redrawing the progress notification: it is redrawn only when the processed
     * count is a multiple of this value. Download starts always store at least 1.
     */
    public static HashMap<Long, Integer> mHlsUrlGap = new HashMap<>();
    /**
     * Standalone downloads, meaning those with no parent container, keyed by their DownloadManager
     * id.
     */
    private static HashMap<Long, DownloadContentObject> mCurrentDownloads = new HashMap<>();

    /**
     * Holds weak references so that registered clients can still be garbage collected. Every
     * iteration below locks the set itself, which is what Collections.synchronizedSet requires.
     */
    public Set<WeakReference<DownloadServiceInterface>> mDownloadServiceInterfaces;
    /**
     * Page size sent with track requests. A returned page shorter than this stops further paging.
     */
    private static final int PER_PAGE = 20;
    /**
     * Guard against running the same delete twice in a row. It is 0 after any other action, -1
     * after delete-all, and otherwise holds the id of the last content deleted.
     */
    private static long mLastDeleteContentId;
    private final IBinder mDownloadBinder = new DownloadBinder();
    /**
     * Shared builder. The finished notification replaces it with a fresh one, while progress
     * updates reuse whatever builder is current.
     */
    private Notification.Builder mBuilder;
    private Handler mHander;
    /**
     * Public so that other classes can post to it. It is created in onStartCommand or lazily in
     * queueDownload, and status checks are posted to it.
     */
    public Handler mNotificationHandler;
    private DownloadManager mDownloadManager;
    /**
     * Registered for ACTION_DOWNLOAD_COMPLETE in init(). Its static canceled flags are also read
     * and written by this service.
     */
    private DownloadReceiver mDownloadReceiver;

    /**
     * The set is created in init(), which onBind, onStartCommand and the download calls run.
     */
    public void addDownloadServiceInterface(WeakReference<DownloadServiceInterface> serviceInterface) {
        mDownloadServiceInterfaces.add(serviceInterface);
    }

    public void removeDownloadServiceInterface(WeakReference<DownloadServiceInterface> serviceInterface) {
        // WeakReference keeps Object identity equality, so callers must pass the same reference
        // object they added or nothing is removed.
        mDownloadServiceInterfaces.remove(serviceInterface);
    }

    /**
     * Can be called many times. The receiver is registered again only when the manager or the
     * receiver field is null, and the listener set is created only once.
     */
    private void init() {
        // If either field is missing, both are recreated and a new receiver is registered.
        if (mDownloadManager == null || mDownloadReceiver == null) {
            mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            mDownloadReceiver = new DownloadReceiver();
            registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
        if (mDownloadServiceInterfaces == null)
            mDownloadServiceInterfaces = Collections.synchronizedSet(new HashSet<>());
    }

    /**
     * Binding also initialises the service, so a bound client can add listeners straight away.
     */
    @Override
    public IBinder onBind(Intent intent) {
        init();
        return mDownloadBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handler() binds to the looper of the calling thread. onStartCommand runs on the main
        // thread, so these handlers post to the main thread.
        if (mHander == null)
            mHander = new Handler();

        if (mNotificationHandler == null)
            mNotificationHandler = new Handler();

        init();

        // A null intent or a missing action does nothing, and the method still returns
        // START_NOT_STICKY.
        if (intent != null) {
            String action = intent.getStringExtra(ACTION);
            if (action != null) {
                // Each action except the two guarded deletes resets mLastDeleteContentId to 0, so
                // a later delete of the same id runs again.
                if (action.equalsIgnoreCase(ACTION_DOWNLOAD_CONTENT)) {
                    mLastDeleteContentId = 0;
                    // The extras are Serializable objects. The casts throw if a caller put a
                    // different type under CONTENT_OBJECT.
                    MediaContent content = (MediaContent) intent.getSerializableExtra(CONTENT_OBJECT);
                    String contentUrl = intent.getStringExtra(CONTENT_URL);
                    DownloadContentObject.DownloadParentType value = (DownloadContentObject.DownloadParentType) intent.getSerializableExtra(CONTENT_PARENT_TYPE);
                    // contentUrl may be null; in that case the URL is derived from the content
                    // object.
                    downloadContent(content, contentUrl, value);
                } else if (action.equalsIgnoreCase(ACTION_DOWNLOAD_CONTENT_CHILDS)) {
                    mLastDeleteContentId = 0;
                    DownloadContentObject object = (DownloadContentObject) intent.getSerializableExtra(CONTENT_OBJECT);
                    // Only objects whose local URL points at an m3u8 playlist lead to any work.
                    downloadContent(object);
                } else if (action.equalsIgnoreCase(ACTION_DELETE_CONTENT)) {
                    // Two ACTION_DELETE_CONTENT intents in a row with id 42 start only one task,
                    // unless another action in between has reset the guard.
                    long albumId = intent.getLongExtra(CONTENT_ID, 0);
                    if (mLastDeleteContentId != albumId) {
                        mLastDeleteContentId = albumId;
                        // The serial executor runs delete tasks one after another, in the order
                        // they were queued.
                        new DeleteContentTask(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, albumId);
                    }
                } else if (action.equalsIgnoreCase(ACTION_DELETE_ALL)) {
                    // Delete-all runs once; later delete-all intents are ignored until another
                    // action resets the guard to 0.
                    if (mLastDeleteContentId != -1) {
                        deleteAllContents();
                        mLastDeleteContentId = -1;
                    }
                } else if (action.equalsIgnoreCase(ACTION_DELETE_ALBUM)) {
                    mLastDeleteContentId = 0;
                    long albumId = intent.getLongExtra(CONTENT_ID, 0);
                    // The album row is removed from the database before the file-removal task is
                    // queued.
                    DNDatabaseHelper.sharedInstance(getApplicationContext()).deleteAlbum(albumId);
                    new DeleteContentTask(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, albumId);
                    // The offset is set to -1 only if the container already has an entry. While it
                    // stays -1, album pages that still arrive are ignored and container
                    // notification updates are skipped.
                    if (mPlaylistOffset != null && mPlaylistOffset.get(albumId) != null)
                        mPlaylistOffset.put(albumId, -1);
                } else if (action.equalsIgnoreCase(ACTION_DELETE_PLAYLIST)) {
                    mLastDeleteContentId = 0;
                    long playlistId = intent.getLongExtra(CONTENT_ID, 0);
                    DNDatabaseHelper.sharedInstance(getApplicationContext()).deletePlaylist(playlistId);
                    new DeleteContentTask(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playlistId);
                    if (mPlaylistOffset != null && mPlaylistOffset.get(playlistId) != null)
                        mPlaylistOffset.put(playlistId, -1);
                } else if (action.equalsIgnoreCase(ACTION_UPDATE_NOTIFICATION)) {
                    mLastDeleteContentId = 0;
                    DownloadContentObject object = (DownloadContentObject) intent.getSerializableExtra(CONTENT_OBJECT);
                    long albumId = intent.getLongExtra(CONTENT_ID, 0);
                    // True when there is no entry or the offset is anything other than -1. For
                    // example, an offset of 20 updates the notification, while -1 skips the
                    // update.
                    boolean isAlbumDeleted = mPlaylistOffset != null && mPlaylistOffset.get(albumId) != null && mPlaylistOffset.get(albumId) == -1 ? false : true;
                    if (isAlbumDeleted)
                        updateNotification(object, albumId);
                } else if (action.equalsIgnoreCase(ACTION_UPDATE_NOTIFICATION)) {
                    mLastDeleteContentId = 0;
                    DownloadContentObject object = (DownloadContentObject) intent.getSerializableExtra(CONTENT_OBJECT);
                    long contentId = intent.getLongExtra(CONTENT_ID, 0);
                    updateNotification(object, contentId);
                } else if (action.equalsIgnoreCase(ACTION_DOWNLOAD_ALBUM)) {
                    mLastDeleteContentId = 0;
                    Album album = (Album) intent.getSerializableExtra(CONTENT_OBJECT);
                    // The first call passes null tracks and hasMore true, so downloadAlbum only
                    // requests the page at the current offset.
                    downloadAlbum(album.getId(), null, true);
                } else if (action.equalsIgnoreCase(ACTION_DOWNLOAD_PLAYLIST)) {
                    mLastDeleteContentId = 0;
                    Collection collection = (Collection) intent.getSerializableExtra(CONTENT_OBJECT);
                    downloadPlaylist(collection.getId(), null, true);
                }
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it while
        // no start requests are pending.
        return START_NOT_STICKY;
    }

    /**
     * Called once for each finished part. id is a container id for multipart downloads and a
     * DownloadManager id otherwise. Being synchronized keeps the read-increment-write of the
     * processed count from interleaving with other synchronized methods of this instance.
     */
    private synchronized void updateNotification(final DownloadContentObject object, final long id) {
        Log.d("DownloadService", "updateNotification " + id);
        // A positive total marks a multipart download. Anything else gets the finished
        // notification right away.
        boolean isPartialDownloads = (mHlsUrlLength != null && mHlsUrlLength.get(id) != null && mHlsUrlLength.get(id) > 0);
        if (isPartialDownloads) {
            int total = mHlsUrlLength.get(id);
            // Assumes the processed and gap entries exist whenever the total is positive;
            // downloadAlbum and downloadPlaylist always write all three together.
            int position = mHlsUrlProcessed.get(id);
            int gap = mHlsUrlGap.get(id);
            // position now counts the part just reported. For example, with total 10 and processed
            // 3, position 4 is below 10, so progress is shown and 4 is stored. With processed 9,
            // position reaches 10 and the finished branch runs.
            ++position;
            String name = "";
            if (position < total) {
                // With gap 1 every part redraws the notification; with gap 2 only every second
                // part does. The percentage for 4 of 10 is (4/10)*100 = 40.
                if (position % gap == 0) {
                    updateNotification(id, object.getTitle(), getString(2131296407) + " " + position + "/" + total, (int) ((position / (float) total) * 100), object.getParentType());
                }
                // The count is stored only for parts that are not the last one; the finished
                // branch writes nothing back.
                mHlsUrlProcessed.put(id, position);
                // A music part marks its track downloaded in the album table when the parent type
                // is Album, and in the playlist table for any other parent type, including null.
                // Other item types only advance the counter.
                if (object != null && object.getType() != null) {
                    if (Content.getItemTypeFor(object.getType()) == Content.ItemType.Music) {
                        if (object.getParentType() != null && object.getParentType() == DownloadContentObject.DownloadParentType.Album) {
                            DNDatabaseHelper.sharedInstance(getApplicationContext()).setTrackAlbumDownloaded(object.getParentContentId(), object.getDownloadId());
                        } else {
                            DNDatabaseHelper.sharedInstance(getApplicationContext()).setTrackPlaylistDownloaded(object.getParentContentId(), object.getDownloadId());
                        }
                    }
                }
            } else {
                // Last part. Music with a parent marks the final track and titles the notification
                // with the album or collection name. Any other case marks the record found by
                // download id as successful and starts ResumeDownloadTask with that id.
                Content.ItemType type = Content.getItemTypeFor(object.getType());
                name = object.getTitle();
                if (type == Content.ItemType.Music && object.getParentContentId() > 0) {
                    if (object.getParentType() == DownloadContentObject.DownloadParentType.Album) {
                        Album album = DNDatabaseHelper.sharedInstance(getApplicationContext()).getAlbum(object.getParentContentId());
                        DNDatabaseHelper.sharedInstance(getApplicationContext()).setTrackAlbumDownloaded(album.getId(), object.getDownloadId());
                        name = album.getTitle();
                    } else {
                        Collection collection = DNDatabaseHelper.sharedInstance(getApplicationContext()).getCollection(object.getParentContentId());
                        DNDatabaseHelper.sharedInstance(getApplicationContext()).setTrackPlaylistDownloaded(object.getParentContentId(), object.getDownloadId());
                        name = collection.getName();
                    }
                } else {
                    // Here id is used as a DownloadManager id to look up the stored record.
                    DownloadContentObject completedObject = DNDatabaseHelper.sharedInstance(getApplicationContext()).getDownloadContentWithDlId(id);
                    completedObject.setState(DownloadManager.STATUS_SUCCESSFUL);
                    DNDatabaseHelper.sharedInstance(getApplicationContext()).setDownloadContent(completedObject);
                    new ResumeDownloadTask(this, null).execute(id);
                }
                updateFinishedNotification(id, name, object.getParentType());
            }
        } else {
            updateFinishedNotification(id, object.getTitle(), object.getParentType());
        }

        // Once deleteContent has marked the parent as canceled, the parent's notification is
        // removed after each of its remaining parts reports in.
        if (object != null && object.getParentDownloadId() > 0 && DownloadReceiver.isCanceled(object.getParentDownloadId())) {
            cancelNotification(object.getParentDownloadId());
        }
    }

    /**
     * Builds a fresh builder so the ongoing flag and progress bar from earlier updates do not
     * carry over. setProgress(0, 0, false) removes the bar, and auto-cancel dismisses the
     * notification on tap. Listeners then receive STATUS_SUCCESSFUL.
     */
    private void updateFinishedNotification(long downloadId, String name, DownloadContentObject.DownloadParentType parentType) {
        // Uses the same id mapping as the progress notifications, so this notification replaces
        // the progress notification for the same download.
        int notificationId = DownloadHelper.getIntForDownloadId(downloadId);
        NotificationManager mgr = (NotificationManager) CoreNationApp.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new Notification.Builder(CoreNationApp.getInstance().getApplicationContext());
        mBuilder.setContentTitle(name).setContentText(getString(2131296405)).setSmallIcon(2130837839);
        mBuilder.setProgress(0, 0, false);
        mBuilder.setContentIntent(getPendingIntent(downloadId, notificationId, parentType));
        mBuilder.setAutoCancel(true);
        mgr.notify(notificationId, mBuilder.build());
        if (mDownloadServiceInterfaces != null) {
            // Locks the synchronized set for the whole iteration. References that have already
            // been cleared are skipped.
            synchronized (mDownloadServiceInterfaces) {
                for (WeakReference<DownloadServiceInterface> weakref : mDownloadServiceInterfaces) {
                    DownloadServiceInterface listener = weakref != null ? weakref.get() : null;
                    if (listener != null)
                        listener.onStatusChanged(downloadId, DownloadManager.STATUS_SUCCESSFUL);
                }
            }
        }
    }

    /**
     * Ignores ids of 0 or below. Listeners get the percentage before the notification is posted,
     * and the text gets " N%" appended; for example, text "X 4/10" with 40 becomes "X 4/10 40%".
     */
    public final void updateNotification(long downloadId, String name, String text, int percentage, DownloadContentObject.DownloadParentType parentType) {
        if (downloadId > 0) {
            int notificationId = DownloadHelper.getIntForDownloadId(downloadId);
            NotificationManager mgr = (NotificationManager) CoreNationApp.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (mBuilder == null)
                mBuilder = new Notification.Builder(CoreNationApp.getInstance().getApplicationContext());
            mBuilder.setContentTitle(name).setSmallIcon(2130837839);
            // A negative percentage is replaced by DownloadHelper's value through the assignment,
            // so listeners and the text both see the computed number.
            if (percentage < 0)
                mBuilder.setProgress(100, percentage = DownloadHelper.getPercentageProgress(downloadId), false);
            else
                mBuilder.setProgress(100, percentage, false);

            if (mDownloadServiceInterfaces != null) {
                synchronized (mDownloadServiceInterfaces) {
                    for (WeakReference<DownloadServiceInterface> weakref : mDownloadServiceInterfaces) {
                        DownloadServiceInterface listener = weakref != null ? weakref.get() : null;
                        if (listener != null)
                            listener.onPercentageChanged(downloadId, percentage);
                    }
                }
            }

            text += " " + percentage + "%";
            mBuilder.setContentText(text);
            // Ongoing keeps the notification from being swiped away, and only-alert-once keeps
            // repeated updates silent.
            mBuilder.setOngoing(true);
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setContentIntent(getPendingIntent(downloadId, notificationId, parentType));
            mgr.notify(notificationId, mBuilder.build());
        }
    }

    private void cancelNotification(long downloadId) {
        if (downloadId > 0) {
            int notificationId = DownloadHelper.getIntForDownloadId(downloadId);
            NotificationManager mgr = (NotificationManager) CoreNationApp.getInstance().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mgr.cancel(notificationId);
        }
    }

    /**
     * Resolves the activity class by name at run time. If the class is absent, this returns null
     * and notifications get no content intent. The request code equals the notification id, so
     * each download gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of an
     * existing one.
     */
    private PendingIntent getPendingIntent(long downloadId, int notificationId, DownloadContentObject.DownloadParentType parentType) {
        PendingIntent pendingIntent = null;
        Class<?> clazz;
        try {
            clazz = Class.forName("com.dorlavia.streamnation.activities.HomeActivity");
            Intent notificationIntent = new Intent(getApplicationContext(), clazz);
            notificationIntent.putExtra(EXTRA_DOWNLOAD_ID, downloadId);
            notificationIntent.putExtra(EXTRA_DOWNLOAD_PARENT_TYPE, parentType);
            // CLEAR_TOP brings an existing instance of the activity to the front and finishes any
            // activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return pendingIntent;
    }

    /**
     * Stores the file as "music/<contentId>.<ext>" with no separate download id for the album.
     * Because albumId is positive, queueDownload posts no notification for the track, and an
     * offset and count of 0 make the description end in " 0/0".
     */
    private long downloadMusicContent(long contentId, String url, String name, String itemtype, long albumId, int offset, int count, DownloadContentObject.DownloadParentType parentType) {
        String ext = DownloadHelper.getExtension(url);
        String path = "music/" + contentId + "." + ext;
        DownloadHelper.createFolderIfNeeded("music/");
        long id = queueDownload(path, name, albumId, contentId, 0, url, ext, itemtype, offset, count, parentType);
        return id;
    }

    /**
     * Builds and enqueues the request, then records it in the database as STATUS_PENDING. Only
     * when parentContentId is 0 or below does it track the download, show its own progress
     * notification, schedule a status check and tell listeners. It returns the DownloadManager id.
     */
    private long queueDownload(String path, String name, long parentContentId, long contentId, long albumDownloadId, String url, String ext, String itemType, final int offset, final int count, DownloadContentObject.DownloadParentType parentType) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // When the Wi-Fi-only setting is on, the download may use Wi-Fi only; otherwise it may use
        // mobile data or Wi-Fi.
        if (!SettingsUtils.sharedInstance(getApplicationContext()).getDownloadWifi(getApplicationContext())) {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        } else {
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
        }
        // Hidden from the Downloads UI and from the system notification, because this service
        // posts its own notifications.
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // Title and description are set only for music formats that DownloadHelper handles.
        if (DownloadHelper.isMusicFormatHandled(ext)) {
            request.setTitle(name);
            String text = CoreNationApp.getInstance().getString(2131296407);
            if (parentContentId <= 0) {
                request.setDescription(text);
            } else {
                request.setDescription(text + " " + offset + "/" + count);
            }
        }
        // The path is relative to the root of the app-specific external files directory because
        // the type is null. localPath below is built from the same root, so the database record
        // points at the downloaded file.
        request.setDestinationInExternalFilesDir(CoreNationApp.getInstance().getApplicationContext(), null, path);
        long downloadId = mDownloadManager.enqueue(request);
        String localPath = CoreNationApp.getInstance().getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + '/' + path;
        // The record keeps the parent id and the album download id. The returned object supplies
        // the parent type for the notification.
        final DownloadContentObject object = DNDatabaseHelper.sharedInstance(CoreNationApp.getInstance().getApplicationContext()).setDownloadContent(contentId, url, localPath, DownloadManager.STATUS_PENDING, name, itemType, ext, downloadId, parentContentId, albumDownloadId, parentType);
        if (parentContentId <= 0) {
            mCurrentDownloads.put(downloadId, object);
            // -1 makes updateNotification take the percentage from DownloadHelper.
            updateNotification(downloadId, name, getString(2131296407), -1, object.getParentType());
            if (mNotificationHandler == null)
                mNotificationHandler = new Handler();
            // The first status check runs 3000 ms after the request is queued.
            mNotificationHandler.postDelayed(new DownloadStatusRunnable(this, object), 3000);
        }
        if (parentContentId <= 0 && mDownloadServiceInterfaces != null) {
            synchronized (mDownloadServiceInterfaces) {
                for (WeakReference<DownloadServiceInterface> weakref : mDownloadServiceInterfaces) {
                    DownloadServiceInterface listener = weakref != null ? weakref.get() : null;
                    if (listener != null)
                        listener.onStatusChanged(downloadId, DownloadManager.STATUS_PENDING);
                }
            }
        }
        return downloadId;
    }

    /**
     * A standalone item is saved as "<contentId>/<contentId>.<ext>"; with content 7 and extension
     * mp4 that is "7/7.mp4". A part with parent 5, offset 3 and extension ts is saved as
     * "5/5_3.ts" in the parent's folder.
     */
    public final long downloadContent(long contentId, String url, String name, String itemType, long parentId, long albumDownloadId, int offset, int count, DownloadContentObject.DownloadParentType parentType) {
        String ext = DownloadHelper.getExtension(url);
        String path = "" + contentId + "/" + contentId + "." + ext;
        if (parentId > 0) {
            path = "" + parentId + "/" + parentId + "_" + offset + "." + ext;
            DownloadHelper.createFolderIfNeeded("" + parentId);
        } else {
            DownloadHelper.createFolderIfNeeded("" + contentId);
        }

        long downloadId = queueDownload(path, name, parentId, contentId, albumDownloadId, url, ext, itemType, offset, count, parentType);
        return downloadId;
    }

    /**
     * If the item or media type is missing, the full content is fetched first, and
     * onSuccessOnMainThread calls back with a parent type of Movie or TVShow instead of the one
     * passed here. Otherwise the item is queued as standalone, with parent 0, using the given URL
     * or one derived from the content, and nothing is queued when the URL is null.
     */
    public void downloadContent(MediaContent content, String contentUrl, DownloadContentObject.DownloadParentType parentType) {
        if (content != null && (content.getItemType() == null || content.getMediaType() == null)) {
            new DataAccessLayer(getApplicationContext(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypeContent, getParamsContent(content.getId()));
        } else if (content != null) {
            init();
            String url;
            if (contentUrl == null) {
                url = DownloadHelper.getURIForContent(content);
            } else {
                url = contentUrl;
            }

            if (url != null) {
                downloadContent(content.getId(), url, content.getTitle(), content.getType(), 0, 0, 0, 0, parentType);
            }
        }
    }

    /**
     * Handles owned tracks with at least one audio content and uses the first one. The type string
     * picks Playlist for "PlaylistContent" and Album for anything else.
     */
    private synchronized void downloadAudioContent(Track track, String type) {
        if (track != null && track.isOwned() && track.getAudioContents() != null && track.getAudioContents().size() > 0) {
            AudioContent o = track.getAudioContents().get(0);
            long downloadId;
            DownloadContentObject.DownloadParentType parentType = DownloadContentObject.DownloadParentType.Album;
            if (type != null && type.equalsIgnoreCase("PlaylistContent"))
                parentType = DownloadContentObject.DownloadParentType.Playlist;

            // The track id must already be in mTrackContainer, because unboxing into a long needs
            // an entry.
            long albumId = mTrackContainer.get(track.getId());
            downloadId = downloadMusicContent(o.getId(), o.getDownloadObject().getUri(), o.getTitle(), "AudioContent", albumId, 0, 0, parentType);
            if (parentType == DownloadContentObject.DownloadParentType.Album)
                DNDatabaseHelper.sharedInstance(getApplicationContext()).insertAlbumToDownload(albumId, o.getId(), track.getId(), downloadId, 1);
            else
                DNDatabaseHelper.sharedInstance(getApplicationContext()).insertPlaylistToDownload(albumId, o.getId(), track.getId(), downloadId, 1);
        }
    }

    /**
     * The first call passes null tracks; each fetched page then arrives through
     * onSuccessOnMainThread. For example, offset 0 requests a page; a page of 20 moves the offset
     * to 20 and requests more; a page of 7 moves it to 27 and then resets it to 0.
     */
    public void downloadAlbum(long albumId, ArrayList<Track> tracks, boolean hasMore) {
        init();

        int offset = 0;
        if (mPlaylistOffset.get(albumId) != null) {
            offset = mPlaylistOffset.get(albumId);
        }
        // An offset of -1 means the album was deleted while pages were still being fetched.
        boolean isAlbumDeleted = offset == -1;
        // A page that arrives after the album was deleted zeroes the counters, so
        // updateNotification no longer treats the album as multipart. Nothing is queued and paging
        // stops, while the offset stays -1.
        if (isAlbumDeleted && tracks != null) {
            mHlsUrlLength.put(albumId, 0);
            mHlsUrlProcessed.put(albumId, 0);
            mHlsUrlGap.put(albumId, 0);
        } else {
            // A new start after a delete resets the offset, so the download begins again from the
            // first page.
            if (isAlbumDeleted && tracks == null)
                mPlaylistOffset.put(albumId, offset = 0);
            int newTotal = 0, downloadable = 0, newFoundDownloadable = 0;
            mContainerType.put(albumId, "AudioContent");
            if (tracks != null) {
                newTotal = tracks.size();
                for (int i = 0; i < tracks.size(); ++i) {
                    Track track = tracks.get(i);
                    // Null or unowned tracks still count toward newTotal, which moves the offset,
                    // but they are not queued. Owned tracks with no audio content count as
                    // downloadable but are not queued either.
                    if (track != null && track.isOwned()) {
                        downloadable++;
                        mTrackContainer.put(track.getId(), albumId);
                        AudioContent o = null;
                        if (track.getAudioContents() != null && track.getAudioContents().size() > 0)
                            o = track.getAudioContents().get(0);
                        if (o != null) {
                            long downloadId = downloadMusicContent(o.getId(), o.getDownloadObject().getUri(), o.getTitle(), "AudioContent", albumId, 0, 0, DownloadContentObject.DownloadParentType.Album);
                            DNDatabaseHelper.sharedInstance(getApplicationContext()).insertAlbumToDownload(albumId, o.getId(), track.getId(), downloadId, 1);
                            newFoundDownloadable++;
                        }
                    }
                }
            }
            long active = 0;
            long existingDownloadable = 0;
            // Active counts tracks still Downloading or Unknown; Downloaded tracks seed the
            // processed count and are part of the total.
            HashMap<Long, DownloadHelper.DownloadState> states = DNDatabaseHelper.sharedInstance(getApplicationContext()).getTrackStateForAlbum(albumId);
            if (states != null) {
                for (Map.Entry<Long, DownloadHelper.DownloadState> entry : states.entrySet()) {
                    if (entry.getValue() == DownloadHelper.DownloadState.Downloading || entry.getValue() == DownloadHelper.DownloadState.Unknown)
                        active++;
                    else if (entry.getValue() == DownloadHelper.DownloadState.Downloaded) {
                        existingDownloadable++;
                    }
                }
            }
            // If the database reports nothing, the owned tracks of this page become the total; for
            // example, 12 owned tracks give a total of 12.
            if (active == 0 && existingDownloadable == 0 && downloadable > 0)
                active = downloadable;

            // Recomputed from the database on every call. For example, 15 downloading and 5
            // downloaded give a total of 20 with 5 processed.
            mHlsUrlLength.put(albumId, (int) (active + existingDownloadable));
            mHlsUrlProcessed.put(albumId, (int) existingDownloadable);
            // Integer division: any count under 100 gives 0, which is raised to 1, so every part
            // redraws the notification.
            int gap = newFoundDownloadable / 100;
            if (gap <= 0)
                gap = 1;
            mHlsUrlGap.put(albumId, gap);
            // Listeners receive the album id with STATUS_PENDING.
            if (mDownloadServiceInterfaces != null) {
                synchronized (mDownloadServiceInterfaces) {
                    for (WeakReference<DownloadServiceInterface> weakref : mDownloadServiceInterfaces) {
                        DownloadServiceInterface listener = weakref != null ? weakref.get() : null;
                        if (listener != null)
                            listener.onStatusChanged(albumId, DownloadManager.STATUS_PENDING);
                    }
                }
            }

            // The offset moves by the full page size, unowned tracks included, so the next request
            // starts right after this page.
            mPlaylistOffset.put(albumId, offset + newTotal);
            if (hasMore) {
                new DataAccessLayer(getApplicationContext(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypeAlbumSources, getParamsAlbum(albumId, offset + newTotal));
            } else {
                // After the last page the offset goes back to 0, so a later download of this album
                // starts from the first page.
                mPlaylistOffset.put(albumId, 0);
            }
        }
    }

    /**
     * Follows the same paging as downloadAlbum. The counters come from database counts of
     * successful and pending downloads, and both the counters and the listener call are updated
     * only when a page of tracks has arrived.
     */
    public void downloadPlaylist(long playlistId, ArrayList<Track> tracks, boolean hasMore) {
        init();

        int offset = 0;
        if (mPlaylistOffset.get(playlistId) != null)
            offset = mPlaylistOffset.get(playlistId);
        boolean isDeleted = (offset == -1);
        if (isDeleted && tracks != null) {
            mHlsUrlLength.put(playlistId, 0);
            mHlsUrlProcessed.put(playlistId, 0);
            mHlsUrlGap.put(playlistId, 0);
        } else {
            if (isDeleted && tracks == null)
                mPlaylistOffset.put(playlistId, offset = 0);
            int newTotal = 0;
            int downloadable = 0;
            int newFoundDownloadable = 0;
            mContainerType.put(playlistId, "PlaylistContent");
            // The first call, with null tracks, leaves the counters and listeners untouched and
            // only requests a page.
            if (tracks != null) {
                newTotal = tracks.size();
                for (int i = 0; i < tracks.size(); ++i) {
                    Track track = tracks.get(i);
                    if (track != null && track.isOwned()) {
                        downloadable++;
                        mTrackContainer.put(track.getId(), playlistId);
                        AudioContent o = null;
                        if (track.getAudioContents() != null && track.getAudioContents().size() > 0)
                            o = track.getAudioContents().get(0);
                        if (o != null) {
                            long downloadId = downloadMusicContent(o.getId(), o.getDownloadObject().getUri(), o.getTitle(), "AudioContent", playlistId, 0, 0, DownloadContentObject.DownloadParentType.Playlist);
                            DNDatabaseHelper.sharedInstance(getApplicationContext()).insertPlaylistToDownload(playlistId, o.getId(), track.getId(), downloadId, 1);
                            newFoundDownloadable++;
                        }
                    }
                }

                // Successful downloads become the processed count; with the pending ones they make the total.
                long existingDownloadable = DNDatabaseHelper.sharedInstance(getApplicationContext()).getDownloadCount(playlistId, DownloadManager.STATUS_SUCCESSFUL);
                long active = DNDatabaseHelper.sharedInstance(getApplicationContext()).getDownloadCount(playlistId, DownloadManager.STATUS_PENDING);
                if (active == 0 && existingDownloadable == 0 && downloadable > 0)
                    active = downloadable;

                // For example, 4 successful and 16 pending downloads give a total of 20 with 4
                // processed.
                mHlsUrlLength.put(playlistId, (int) (active + existingDownloadable));
                mHlsUrlProcessed.put(playlistId, (int) existingDownloadable);
                int gap = newFoundDownloadable / 100;
                if (gap <= 0)
                    gap = 1;
                mHlsUrlGap.put(playlistId, gap);
                if (mDownloadServiceInterfaces != null) {
                    synchronized (mDownloadServiceInterfaces) {
                        for (WeakReference<DownloadServiceInterface> weakref : mDownloadServiceInterfaces) {
                            DownloadServiceInterface listener = weakref != null ? weakref.get() : null;
                            if (listener != null)
                                listener.onStatusChanged(playlistId, DownloadManager.STATUS_PENDING);
                        }
                    }
                }
            }

            // The offset moves by the whole page, and after the last page it goes back to 0.
            mPlaylistOffset.put(playlistId, offset + newTotal);
            if (hasMore) {
                new DataAccessLayer(getApplicationContext(), this).callGetWs(DataAccessLayer.WS_TYPE.WsTypePlaylistSources, getParamsPlaylist(playlistId, offset + newTotal));
            } else {
                mPlaylistOffset.put(playlistId, 0);
            }
        }
    }

    /**
     * Hands HLS objects to ParseHlsTask on the thread pool, so several can be parsed at once;
     * anything else is ignored.
     */
    public void downloadContent(DownloadContentObject object) {
        if (object != null && object.getLocalUrl() != null && object.getLocalUrl().contains(".m3u8")) {
            new ParseHlsTask(this, object.getParentType()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, object);
        }
    }

    /**
     * Makes three passes: parent ids found in downloads, then all playlists, then all albums. The
     * last two delete the database row before queuing the file task. Every task runs on the serial
     * executor in order, and an id found in more than one pass gets a task for each pass.
     */
    public void deleteAllContents() {
        synchronized (this) {
            synchronized (this) {
                long parentContainerIds[] = DNDatabaseHelper.sharedInstance(getApplicationContext()).getParentContentIds();
                if (parentContainerIds != null) {
                    for (int i = 0; i < parentContainerIds.length; ++i) {
                        new DeleteContentTask(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, parentContainerIds[i]);
                    }
                }
                long playlistIds[] = DNDatabaseHelper.sharedInstance(getApplicationContext()).getAllPlaylist();
                if (playlistIds != null) {
                    for (int i = 0; i < playlistIds.length; ++i) {
                        DNDatabaseHelper.sharedInstance(getApplicationContext()).deletePlaylist(playlistIds[i]);
                        new DeleteContentTask(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, playlistIds[i]);
                    }
                }

                long albumIds[] = DNDatabaseHelper.sharedInstance(getApplicationContext()).getAllAlbums();
                if (albumIds != null) {
                    for (int i = 0; i < albumIds.length; ++i) {
                        DNDatabaseHelper.sharedInstance(getApplicationContext()).deleteAlbum(albumIds[i]);
                        new DeleteContentTask(this, null).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, albumIds[i]);
                    }
                }
            }
        }
    }

    /**
     * Removes the DownloadManager entries and stored records for the content, flags offline-only
     * filters for refresh, marks the download canceled and removes its notification. Returns the
     * record read before deletion, or null if there was none.
     */
    public synchronized DownloadContentObject deleteContent(long id) {
        // Both lookups happen before deleteDownloads, while the records still exist.
        long ids[] = DNDatabaseHelper.sharedInstance(getApplicationContext()).getDownloadIds(id);
        DownloadContentObject content = DNDatabaseHelper.sharedInstance(getApplicationContext()).getDownloadContentWithContentId(id);
        Log.d("DownloadService", "deleteContent start " + System.currentTimeMillis());
        // DownloadManager.remove cancels every listed download and deletes its files.
        synchronized (mDownloadManager) {
            if (mDownloadManager != null && ids != null)
                mDownloadManager.remove(ids);
        }
        DNDatabaseHelper.sharedInstance(getApplicationContext()).deleteDownloads(id);
        if (content != null) {
            // Offline-only filters need a refresh
            if (content.getParentType() != null) {
                if (content.getParentType() == DownloadContentObject.DownloadParentType.Movie) {
                    // Each parent type maps to a category key, and the filter is flagged only if
                    // it shows offline content only.
                    Filter filter = CategoryUtils.sharedInstance().getSelectedFilter("movies");
                    if (filter.isOfflineOnly()) {
                        FilterUtils.sharedInstance().setNeedRefresh(filter, true);
                    }
                } else if (content.getParentType() == DownloadContentObject.DownloadParentType.TVShow) {
                    Filter filter = CategoryUtils.sharedInstance().getSelectedFilter("shows");
                    if (filter.isOfflineOnly()) {
                        FilterUtils.sharedInstance().setNeedRefresh(filter, true);
                    }
                } else if (content.getParentType() == DownloadContentObject.DownloadParentType.Album || content.getParentType() == DownloadContentObject.DownloadParentType.Playlist) {
                    Filter filter = CategoryUtils.sharedInstance().getSelectedFilter("musics");
                    if (filter.isOfflineOnly()) {
                        FilterUtils.sharedInstance().setNeedRefresh(filter, true);
                    }
                }
                // Marking the parent canceled lets updateNotification clear the parent
                // notification when its remaining parts report in. A content without a parent
                // (parent download id 0) marks nothing.
                if (content.getParentDownloadId() > 0)
                    DownloadReceiver.setCanceled(content.getParentDownloadId(), true);
            }

            // With a record, its own download id is marked and its notification removed; without
            // one, the id passed in is used as a download id.
            DownloadReceiver.setCanceled(content.getDownloadId(), true);
            cancelNotification(content.getDownloadId());
        } else {
            DownloadReceiver.setCanceled(id, true);
            cancelNotification(id);
        }

        Log.d("DownloadService", "deleteContent end " + System.currentTimeMillis());
        return content;
    }

    /**
     * Request parameters for one playlist page: parent id, page size, offset, type track and
     * mobile image variants.
     */
    private Map<String, String> getParamsPlaylist(long playlistId, int offset) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("parent_id", String.valueOf(playlistId));
        params.put("number", String.valueOf(PER_PAGE));
        params.put("offset", String.valueOf(offset));
        params.put("type", "track");
        params.put("cover", "mobile");
        params.put("backdrop", "mobile");
        return params;
    }

    /**
     * Same paging parameters keyed by album id, without the cover and backdrop entries.
     */
    private Map<String, String> getParamsAlbum(long albumId, int offset) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("album_id", String.valueOf(albumId));
        params.put("number", String.valueOf(PER_PAGE));
        params.put("offset", String.valueOf(offset));
        params.put("type", "track");
        return params;
    }

    private Map<String, String> getParamsContent(long contentId) {
        Map<String, String> params = new HashMap<String, String>(3);
        params.put("content_id", String.valueOf(contentId));
        return params;
    }

    /**
     * Runs in the background. A fresh playlist page turns TrackSources into Tracks carrying the
     * container id from the request's parent_id, and is stored with its offset and the current
     * time. A fresh album result is already Tracks and only gets its container id. Cached or null
     * results pass through unchanged.
     */
    @Override
    public Object onSuccessOnBg(DataAccessLayer.WS_TYPE wstype, Object result, Map<String, String> params, boolean fromCache) {
        if (wstype == DataAccessLayer.WS_TYPE.WsTypePlaylistSources) {
            if (result != null && !fromCache) {
                Tracks tracks = new Tracks();
                tracks.setContainerId(Long.parseLong(params.get("parent_id")));
                tracks.setTracks(((TrackSources) result).getTracks());
                DNDatabaseHelper.sharedInstance(getApplicationContext()).insertOrUpdate(tracks.getTracks(), tracks.getContainerId(),
                        Integer.parseInt(params.get("offset")), System.currentTimeMillis());
                result = tracks;
            }
        } else if (wstype == DataAccessLayer.WS_TYPE.WsTypeAlbumSources) {
            if (result != null && !fromCache) {
                Tracks tracks = (Tracks) result;
                tracks.setContainerId(Long.parseLong(params.get("album_id")));
                result = tracks;
            }
        }
        return result;
    }

    /**
     * Reads the container id back from the failed request's parameters, using the same keys that
     * getParamsPlaylist and getParamsAlbum set.
     */
    @Override
    public void onFail(DataAccessLayer.WS_TYPE wstype, VolleyError error) {
        // A failed page ends paging, so the next download of that container starts from offset 0.
        if (wstype == DataAccessLayer.WS_TYPE.WsTypePlaylistSources)
            mPlaylistOffset.put(Long.parseLong(error.mParams.get("parent_id")), 0);
        else if (wstype == DataAccessLayer.WS_TYPE.WsTypeAlbumSources)
            mPlaylistOffset.put(Long.parseLong(error.mParams.get("album_id")), 0);
    }

    /**
     * Runs on the main thread and routes each result to the matching download method. Cached
     * results are ignored in every branch.
     */
    @Override
    public void onSuccessOnMainThread(DataAccessLayer.WS_TYPE wstype, Object result, Object bgResult, boolean fromCache) {
        if (wstype == DataAccessLayer.WS_TYPE.WsTypePlaylistSources) {
            if (!fromCache && result != null && bgResult != null) {
                Tracks tracks = (Tracks) bgResult;
                // Only a full page asks for more: 20 tracks gives true, while 7 tracks or a null
                // list gives false.
                boolean doFetch = !(tracks.getTracks() == null || tracks.getTracks().size() < PER_PAGE);
                downloadPlaylist(tracks.getContainerId(), tracks.getTracks(), doFetch);
            }
        } else if (wstype == DataAccessLayer.WS_TYPE.WsTypeContent) {
            // A Movie media type gets the Movie parent type; every other media type gets TVShow.
            if (!fromCache) {
                MediaContent content = (MediaContent) result;
                DownloadContentObject.DownloadParentType parentType;
                if (content.getMediaType() == Content.MediaType.Movie)
                    parentType = DownloadContentObject.DownloadParentType.Movie;
                else
                    parentType = DownloadContentObject.DownloadParentType.TVShow;
                downloadContent(content, null, parentType);
            }
        } else if (wstype == DataAccessLayer.WS_TYPE.WsTypeAlbumSources) {
            if (!fromCache && result != null && bgResult != null) {
                Tracks tracks = (Tracks) bgResult;

                boolean doFetch = !(tracks.getTracks() == null || tracks.getTracks().size() < PER_PAGE);
                downloadAlbum(tracks.getContainerId(), tracks.getTracks(), doFetch);
            }
        } else if (!fromCache && wstype == DataAccessLayer.WS_TYPE.WsTypeTrack && result != null) {
            Track track = (Track) result;
            if (track.getAlbum() != null)
                track.setAlbumId(track.getAlbum().getId());
            if (mContainerType.get(track.getAlbumId()) != null) {
                downloadAudioContent(track, "AudioContent");
            } else {
                downloadAudioContent(track, "PlaylistContent");
            }
        }
    }

    /**
     * No work is needed when a request thread finishes.
     */
    @Override
    public void onThreadFinished(DataAccessLayer.WS_TYPE wstype, Map<String, String> params, boolean fromCache) {

    }

    /**
     * Clients in the same process cast the IBinder from onBind to this class and call getService
     * to reach the service directly.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * onStatusChanged receives DownloadManager status constants with either a download id or a
     * container id. onPercentageChanged receives the value shown in the progress notification.
     */
    public interface DownloadServiceInterface {
        void onStatusChanged(long downloadId, int status);
        void onPercentageChanged(long downloadId, int percentage);
    }
}
