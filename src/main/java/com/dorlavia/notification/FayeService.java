/*
 * Keeps at most one Bayeux session alive, for the playback token it was last started with, on a
 * worker thread of its own, while the service's lifecycle methods swap or stop that session on the
 * main thread. The worker posts a handshake, then a subscribe to the token's channel, then connect
 * after connect, each as an HTTP POST. The replies set the session's client id, its poll interval
 * and the server's reconnect advice. A stop message reaches the listener through a main-thread
 * Handler. The client then reports through onClientFinished, which compares object identity before
 * ending the service.
 */
package com.dorlavia.notification;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.dorlavia.notification.faye.FayeServiceListener;
import com.dorlavia.streamnation.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bayeux (Faye) long-polling client that watches one playback token. Started with the extras
 * PLAYBACK_TOKEN and SERVICE_LISTENER, it subscribes to /&lt;environment&gt;/playbacks/&lt;token&gt;
 * on the server in api_notif_faye_url. When a message there says {"action": "stop"}, the listener
 * gets RESULT_CODE_STOP with the token and the service stops. A start with another token replaces
 * the watched one.
 */
public class FayeService extends Service {

    private static final String TAG = "FayeService";

    public static final String EXTRA_PLAYBACK_TOKEN = "PLAYBACK_TOKEN";
    public static final String EXTRA_SERVICE_LISTENER = "SERVICE_LISTENER";

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    /** Longer than the server's long-poll timeout, so a quiet connect is not cut short. */
    private static final int READ_TIMEOUT = 90 * 1000;
    /**
     * Cap on the doubling backoff: the waits after repeated failures run 1, 2, 4, 8, 16 and 32 s,
     * then 60 s from then on, because 64 s is clamped.
     */
    private static final long MAX_RETRY_DELAY = 60 * 1000;

    /**
     * Worker-thread code posts through this handler, so mClient and the listener are only ever
     * touched on the main thread.
     */
    private Handler mMainHandler;
    /**
     * The current session, or null; onStartCommand, onDestroy and the runnable posted by
     * onClientFinished all run on the main thread, so they never race on it.
     */
    private FayeClient mClient;

    @Override
    public void onCreate() {
        super.onCreate();
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no token, or with a null intent, never creates a session. It ends the
        // service only when nothing is being watched, so a running watch survives it.
        String token = intent != null ? intent.getStringExtra(EXTRA_PLAYBACK_TOKEN) : null;
        if (token == null) {
            if (mClient == null) {
                stopSelf(startId);
            }
            return START_NOT_STICKY;
        }

        ResultReceiver listener = intent.getParcelableExtra(EXTRA_SERVICE_LISTENER);
        // Same token again: the session keeps running and only the listener changes. The worker
        // reads the listener at the moment it delivers a stop.
        if (mClient != null && token.equals(mClient.mToken)) {
            mClient.mListener = listener;
        } else {
            if (mClient != null) {
                // The old client's loop ends, and its later onClientFinished finds a different
                // mClient and does nothing.
                mClient.stop();
            }
            mClient = new FayeClient(getString(R.string.api_notif_faye_url), getChannel(token), token, listener);
            new Thread(mClient, TAG).start();
        }
        // The listener cannot outlive this process, so there is nothing to restart with.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // stop() cuts a blocked long poll and wakes a sleeping worker, so the thread ends soon
        // after the service.
        if (mClient != null) {
            mClient.stop();
            mClient = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private String getChannel(String token) {
        String environment = getString(R.string.api_notif_faye_environment);
        // With environment "env" and token "abc" this gives "/env/playbacks/abc"; an empty
        // environment gives "/playbacks/abc".
        return (TextUtils.isEmpty(environment) ? "" : "/" + environment) + "/playbacks/" + token;
    }

    /**
     * Called on the client's thread once a stop was delivered or the server advised no reconnect:
     * the service ends unless another token has replaced this client meanwhile.
     */
    private void onClientFinished(final FayeClient client) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Because this runs on the main thread, the check is ordered against
                // onStartCommand's replacement of mClient.
                if (mClient == client) {
                    mClient = null;
                    stopSelf();
                }
            }
        });
    }

    /**
     * One Bayeux session: handshake, subscribe, then connect again and again until stopped. Any
     * failure waits (1 s, doubling up to 60 s, or the server's advice) and starts a new handshake.
     */
    private class FayeClient implements Runnable {

        final String mToken;
        /**
         * Volatile: written by onStartCommand on the main thread, read by the worker in
         * deliverStop.
         */
        volatile ResultReceiver mListener;
        private final String mUrl;
        private final String mChannel;
        private volatile boolean mRunning = true;
        /**
         * The request in flight, published so that stop() on another thread can disconnect it and
         * break a blocked read.
         */
        private volatile HttpURLConnection mConnection;
        private volatile Thread mThread;
        /**
         * Null before the first handshake and after any failure; the run loop takes null as the
         * cue to handshake again.
         */
        private String mClientId;
        /**
         * Poll gap in milliseconds from the server's advice; at 0 a new connect follows each reply
         * at once.
         */
        private long mInterval;

        FayeClient(String url, String channel, String token, ResultReceiver listener) {
            mUrl = url;
            mChannel = channel;
            mToken = token;
            mListener = listener;
        }

        void stop() {
            // The flag is cleared before the disconnect, so the IOException this causes in the
            // worker is taken as an exit and not retried.
            mRunning = false;
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
            if (mThread != null) {
                mThread.interrupt();
            }
        }

        @Override
        public void run() {
            mThread = Thread.currentThread();
            long retryDelay = 1000;
            while (mRunning) {
                try {
                    // After a handshake and subscribe, continue goes back to the loop test, so a
                    // stop that arrived meanwhile is seen before the first connect.
                    if (mClientId == null) {
                        handshake();
                        if (mRunning) {
                            subscribe();
                        }
                        continue;
                    }
                    JSONObject connect = message("/meta/connect");
                    connect.put("connectionType", "long-polling");
                    handleReplies(post(connect));
                    // Reset only after a full connect, so a handshake that succeeds and is
                    // followed by a failed connect still backs off further.
                    retryDelay = 1000;
                    if (mRunning && mInterval > 0) {
                        Thread.sleep(mInterval);
                    }
                } catch (IOException | JSONException e) {
                    // A failure caused by stop() disconnecting the request ends the loop quietly.
                    if (!mRunning) {
                        break;
                    }
                    Log.w(TAG, "faye connection failed: " + e.getMessage());
                    mClientId = null;
                    try {
                        // Waits at least the advised interval: with retryDelay 4 s and an interval
                        // of 10 s, it sleeps 10 s.
                        Thread.sleep(Math.max(retryDelay, mInterval));
                    } catch (InterruptedException interrupted) {
                        break;
                    }
                    retryDelay = Math.min(retryDelay * 2, MAX_RETRY_DELAY);
                } catch (InterruptedException e) {
                    break;
                }
            }
            // After a failure the client id is already null, so only a stopped or finished session
            // sends /meta/disconnect.
            disconnect();
        }

        private void handshake() throws IOException, JSONException {
            JSONObject handshake = new JSONObject();
            handshake.put("channel", "/meta/handshake");
            handshake.put("version", "1.0");
            handshake.put("minimumVersion", "1.0");
            handshake.put("supportedConnectionTypes", new JSONArray().put("long-polling"));
            JSONObject reply = findReply(post(handshake), "/meta/handshake");
            // Needs both the success flag and a non-empty clientId; otherwise the IOException
            // sends the loop into backoff.
            if (!reply.optBoolean("successful") || reply.optString("clientId", "").length() == 0) {
                throw new IOException("handshake refused: " + reply.optString("error"));
            }
            mClientId = reply.getString("clientId");
            // "none" advice here clears mRunning, which makes run() skip the subscribe.
            readAdvice(reply);
        }

        private void subscribe() throws IOException, JSONException {
            JSONObject subscribe = message("/meta/subscribe");
            subscribe.put("subscription", mChannel);
            JSONArray replies = post(subscribe);
            // A missing subscribe reply throws from findReply and takes the same retry path as a
            // refusal.
            if (!findReply(replies, "/meta/subscribe").optBoolean("successful")) {
                throw new IOException("subscription to " + mChannel + " refused");
            }
            // The same reply array can also carry connect advice or a message on the channel, so
            // it is processed like a connect reply.
            handleReplies(replies);
        }

        private void disconnect() {
            if (mClientId == null) {
                return;
            }
            try {
                post(message("/meta/disconnect"));
            } catch (IOException | JSONException e) {
                // The server drops the client on its own after its timeout.
            }
            mClientId = null;
        }

        private JSONObject message(String channel) throws JSONException {
            JSONObject message = new JSONObject();
            message.put("channel", channel);
            // Every message but the handshake carries the current clientId.
            message.put("clientId", mClientId);
            return message;
        }

        /**
         * Meta replies update the session; a message on the token's channel whose data says stop
         * is delivered to the listener and ends the session.
         */
        private void handleReplies(JSONArray replies) throws IOException {
            for (int i = 0; i < replies.length(); i++) {
                JSONObject reply = replies.optJSONObject(i);
                if (reply == null) {
                    continue;
                }
                String channel = reply.optString("channel");
                if ("/meta/connect".equals(channel)) {
                    // Advice is read before the success check, so a refused connect still leaves
                    // its interval for the retry wait.
                    readAdvice(reply);
                    if (!reply.optBoolean("successful")) {
                        throw new IOException("connect refused: " + reply.optString("error"));
                    }
                } else if (mChannel.equals(channel)) {
                    JSONObject data = reply.optJSONObject("data");
                    // The action is compared case-insensitively; any other data on the channel is
                    // ignored.
                    if (data != null && "stop".equalsIgnoreCase(data.optString("action"))) {
                        deliverStop();
                    }
                }
            }
        }

        private void readAdvice(JSONObject reply) throws IOException {
            JSONObject advice = reply.optJSONObject("advice");
            if (advice == null) {
                return;
            }
            // The previous interval is kept when the advice has none.
            mInterval = advice.optLong("interval", mInterval);
            String reconnect = advice.optString("reconnect");
            // A "handshake" reconnect goes through the failure path, which clears the client id
            // and waits before a new handshake.
            if ("handshake".equals(reconnect)) {
                throw new IOException("server asks for a new handshake");
            } else if ("none".equals(reconnect)) {
                // The client id stays set, so run() still posts /meta/disconnect as it exits.
                mRunning = false;
                onClientFinished(this);
            }
        }

        private void deliverStop() {
            // A snapshot of the volatile listener, so the message goes to the listener current at
            // the stop, even if onStartCommand replaces it before the post runs.
            final ResultReceiver listener = mListener;
            if (listener != null) {
                final Bundle bundle = new Bundle();
                bundle.putString(EXTRA_PLAYBACK_TOKEN, mToken);
                // Sent from the main thread: the listener shows dialogs.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.send(FayeServiceListener.RESULT_CODE_STOP, bundle);
                    }
                });
            }
            // Ends the loop after this reply batch; run() then sends the disconnect.
            mRunning = false;
            onClientFinished(this);
        }

        private JSONObject findReply(JSONArray replies, String channel) throws IOException {
            for (int i = 0; i < replies.length(); i++) {
                JSONObject reply = replies.optJSONObject(i);
                if (reply != null && channel.equals(reply.optString("channel"))) {
                    return reply;
                }
            }
            throw new IOException("no " + channel + " reply");
        }

        /**
         * Posts one message as a JSON array and returns the server's array of replies.
         */
        private JSONArray post(JSONObject message) throws IOException, JSONException {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            // Published for stop(); cleared in the finally block once this request is over.
            mConnection = connection;
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT);
                connection.setReadTimeout(READ_TIMEOUT);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // Every request body is a JSON array holding a single message, e.g.
                // [{"channel":"/meta/connect","clientId":...}].
                byte[] body = new JSONArray().put(message).toString().getBytes("UTF-8");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                int code = connection.getResponseCode();
                // Any status other than 200 becomes an IOException and so triggers the backoff and
                // a new handshake.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + code);
                }
                String text = read(connection.getInputStream()).trim();
                // A bare object reply is wrapped in an array, so callers always loop over an
                // array.
                return text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
            } finally {
                mConnection = null;
                connection.disconnect();
            }
        }

        private String read(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                // Decodes only after the whole body is read, so a multi-byte character split
                // across 4096-byte chunks is not broken.
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        }
    }
}
