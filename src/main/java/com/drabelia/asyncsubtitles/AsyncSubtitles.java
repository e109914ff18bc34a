package com.drabelia.asyncsubtitles;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dorlavia.CoreNationApp;
import com.dorlavia.streamnation.R;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.common.TypeFactoryImpl;
import org.apache.xmlrpc.common.XmlRpcController;
import org.apache.xmlrpc.common.XmlRpcStreamConfig;
import org.apache.xmlrpc.serializer.TypeSerializer;
import org.xml.sax.SAXException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the subtitle service's XML-RPC API (string resource opensubtitles_url). It logs in
 * anonymously, searches by movie hash and byte size or by title, lists the subtitle languages and
 * downloads a chosen subtitle file by URL. Work runs off the main thread; every answer reaches the listener on the main thread.
 */
public class AsyncSubtitles {

    /** onError code: a search was asked for before setNeededParamsToSearch. */
    public static final int ERROR_NO_REQUEST = 1;
    /** onError code: the list of subtitle languages could not be loaded. */
    public static final int ERROR_LANGUAGES = 2;

    private static final int CONNECT_TIMEOUT = 15 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final Context mContext;
    private final SubtitlesInterface mListener;
    private final Handler mMainHandler;
    private final XmlRpcClient mClient;
    private ORequest mRequest;
    private volatile String mToken;

    public AsyncSubtitles(Context context, SubtitlesInterface listener) throws MalformedURLException {
        mContext = context.getApplicationContext();
        mListener = listener;
        mMainHandler = new Handler(Looper.getMainLooper());

        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(context.getString(R.string.opensubtitles_url)));
        config.setConnectionTimeout(CONNECT_TIMEOUT);
        config.setReplyTimeout(READ_TIMEOUT);
        config.setUserAgent(getUserAgent());

        mClient = new XmlRpcClient();
        mClient.setConfig(config);
        mClient.setTypeFactory(new SubtitlesTypeFactory(mClient));
    }

    public void setNeededParamsToSearch(ORequest request) {
        mRequest = request;
    }

    /**
     * Searches by the request's movie hash and this byte size. Without a hash or a size there is
     * nothing to match, so an empty list is answered at once.
     */
    public void getPossibleSubtitle(long bytesSize) {
        if (mRequest == null) {
            postError(ERROR_NO_REQUEST);
            return;
        }
        if (mRequest.getMovieHash() == null || mRequest.getMovieHash().length() == 0 || bytesSize <= 0) {
            postSubtitles(new ArrayList<OSubtitle>());
            return;
        }
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("sublanguageid", mRequest.getLanguageIds());
        criteria.put("moviehash", mRequest.getMovieHash());
        // Sent as <double>: DoubleSerializer writes it without decimals, as the service wants.
        criteria.put("moviebytesize", (double) bytesSize);
        search(criteria);
    }

    /**
     * Searches by the request's title (and IMDb id when there is one).
     */
    public void getPossibleSubtitle() {
        if (mRequest == null) {
            postError(ERROR_NO_REQUEST);
            return;
        }
        Map<String, Object> criteria = new HashMap<>();
        criteria.put("sublanguageid", mRequest.getLanguageIds());
        criteria.put("query", mRequest.getTitle() == null ? "" : mRequest.getTitle());
        if (mRequest.getImdbId() != null) {
            criteria.put("imdbid", mRequest.getImdbId());
        }
        search(criteria);
    }

    /**
     * Loads the languages subtitles exist in, named in English.
     */
    public void getSubLanguages() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    postLanguages(readLanguages(call("GetSubLanguages", "en")));
                } catch (XmlRpcException | RuntimeException e) {
                    postError(ERROR_LANGUAGES);
                }
            }
        });
    }

    /**
     * Saves the file at url to path (its folder is created when missing) and reports whether it
     * worked.
     */
    public void downloadSubByUrl(final String url, final String path) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                postDownload(download(url, path));
            }
        });
    }

    /**
     * Where the subtitle of a video with this title is stored: cache/subtitles/&lt;title&gt;.vtt,
     * with every character other than letters, digits, '.', '-' and '_' replaced by '_'.
     */
    public static String getFileName(Context context, String title) {
        String name = (title == null || title.length() == 0) ? "subtitle" : title.replaceAll("[^A-Za-z0-9._-]", "_");
        File folder = new File(context.getCacheDir(), "subtitles");
        return new File(folder, name + ".vtt").getAbsolutePath();
    }

    private void search(final Map<String, Object> criteria) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<OSubtitle> subtitles;
                try {
                    subtitles = searchSubtitles(criteria);
                } catch (XmlRpcException | RuntimeException e) {
                    // A failed search answers null, which callers retry.
                    mToken = null;
                    subtitles = null;
                }
                postSubtitles(subtitles);
            }
        });
    }

    private List<OSubtitle> searchSubtitles(Map<String, Object> criteria) throws XmlRpcException {
        if (mToken == null) {
            Map<?, ?> login = call("LogIn", "", "", "en", getUserAgent());
            mToken = (String) login.get("token");
        }
        Map<?, ?> answer = call("SearchSubtitles", mToken, new Object[]{criteria});

        List<OSubtitle> subtitles = new ArrayList<>();
        // "data" is an array of structs, or false when nothing matched.
        Object data = answer.get("data");
        if (data instanceof Object[]) {
            for (Object entry : (Object[]) data) {
                if (entry instanceof Map) {
                    subtitles.add(OSubtitle.fromStruct((Map<?, ?>) entry));
                }
            }
        }
        return subtitles;
    }

    private List<OLanguage> readLanguages(Map<?, ?> answer) {
        List<OLanguage> languages = new ArrayList<>();
        Object data = answer.get("data");
        if (data instanceof Object[]) {
            for (Object entry : (Object[]) data) {
                if (entry instanceof Map) {
                    Map<?, ?> struct = (Map<?, ?>) entry;
                    OLanguage language = new OLanguage();
                    language.setSubLanguageID(text(struct.get("SubLanguageID")));
                    language.setLanguageName(text(struct.get("LanguageName")));
                    language.setISO639(text(struct.get("ISO639")));
                    languages.add(language);
                }
            }
        }
        return languages;
    }

    private static String text(Object value) {
        return value == null ? null : String.valueOf(value);
    }

    /**
     * Calls method and returns its struct; a status that does not start with a 2xx code fails.
     */
    private Map<?, ?> call(String method, Object... params) throws XmlRpcException {
        Object result = mClient.execute(method, params);
        if (!(result instanceof Map)) {
            throw new XmlRpcException(method + " did not answer a struct");
        }
        Map<?, ?> struct = (Map<?, ?>) result;
        Object status = struct.get("status");
        if (status == null || !String.valueOf(status).startsWith("2")) {
            throw new XmlRpcException(method + " failed: " + status);
        }
        return struct;
    }

    private boolean download(String url, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setRequestProperty("User-Agent", getUserAgent());
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                return false;
            }
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String getUserAgent() {
        CoreNationApp app = CoreNationApp.getInstance();
        return app != null ? app.getUserAgent() : "";
    }

    private void postSubtitles(final List<OSubtitle> subtitles) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSubtitlesListFound(subtitles);
                }
            }
        });
    }

    private void postDownload(final boolean done) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSubtitleDownload(done);
                }
            }
        });
    }

    private void postLanguages(final List<OLanguage> languages) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLanguages(languages);
                }
            }
        });
    }

    private void postError(final int errorCode) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onError(errorCode);
                }
            }
        });
    }

    /**
     * Writes Double and Integer values with the service-friendly serializers of this package.
     */
    private static class SubtitlesTypeFactory extends TypeFactoryImpl {

        SubtitlesTypeFactory(XmlRpcController controller) {
            super(controller);
        }

        @Override
        public TypeSerializer getSerializer(XmlRpcStreamConfig config, Object object) throws SAXException {
            if (object instanceof Double) {
                return new DoubleSerializer();
            }
            if (object instanceof Integer) {
                return new IntegerSerializer();
            }
            return super.getSerializer(config, object);
        }
    }

    /**
     * Answers of a subtitle search or download, delivered on the main thread.
     */
    public interface SubtitlesInterface {

        /** The subtitles found, an empty list when none matched, or null when the search failed. */
        void onSubtitlesListFound(List<OSubtitle> subtitles);

        void onSubtitleDownload(boolean success);

        void onLanguages(List<OLanguage> languages);

        void onError(int errorCode);
    }
}
