/*
 * Static helpers for an Android app, covering screen and device queries, toasts, SHA-1
 * fingerprints of strings and files, login-field validation, date-string conversion, list merging,
 * and duration and file-size text. The file fingerprint reads through readBytes and hashes through
 * the private byte-array SHA-1 method, and the string-to-hex helper also uses that method. Login
 * validation chains the format, plus-Gmail and forbidden-domain email checks. The date methods
 * share a few static SimpleDateFormat instances, so their patterns and time zone are state held
 * across every caller.
 */
package com.dorlavia.data.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.dorlavia.data.database.tables.TimestampedObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import com.dorlavia.streamnation.R;

public class Utils {

    /**
     * Chunk size, 512 KiB, used by the file fingerprint; files of twice this size or more are
     * hashed from two chunks instead of in full.
     */
    private static final int kMaxBytesAssetItem = 512*1024;

    private static final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private static final String GMAIL_REFUSED_PATTERN = ".*\\+.*@gmail.com";

    private static final String HASH_ALGORITHM_SHA1 = "SHA-1";

    /**
     * Compiled once so each check reuses the same Pattern.
     */
    private static final Pattern sEmailPattern = Pattern.compile(EMAIL_PATTERN);
    private static final Pattern sGmailRefusedPattern = Pattern.compile(GMAIL_REFUSED_PATTERN);

    private static final SimpleDateFormat sSDF_dd_MMM_yyyy;
    private static final SimpleDateFormat sSDF_ISO;
    private static final SimpleDateFormat sSDF;
    private static final SimpleDateFormat sSDF_ISO_Z;
    /**
     * Same pattern as sSDF_ISO_Z; getISO_Z_Date sets its time zone to UTC on each call, so it is
     * the one formatter here not left on the default zone.
     */
    private static final SimpleDateFormat sSDF_ISO_GMT;

    static {
        // All formatters use the default locale and time zone, so month names and parsed instants
        // follow the device settings.
        sSDF_dd_MMM_yyyy = new SimpleDateFormat("dd MMM yyyy");
        sSDF_ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        sSDF = new SimpleDateFormat("yyyy-MM-dd");
        sSDF_ISO_Z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        sSDF_ISO_GMT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    private Utils() {}

    /**
     * Fills a Point with the default display's size in pixels, x as width and y as height.
     */
    public static Point getDisplaySize(Context activity) {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        return point;
    }

    /**
     * Returns null when the package lookup throws for any reason.
     */
    public static String getAppVersionName(Context context) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) { }
        return versionName;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves the string resource first, then shows it with the same long duration as the text
     * overload.
     */
    public static void showToast(Context context, int stringId) {
        Toast.makeText(context, context.getString(stringId), Toast.LENGTH_LONG).show();
    }

    /**
     * Returns 40 lowercase hex characters, two per digest byte with the high nibble first; the &
     * 0x0f masks off sign extension, so byte -81 gives nibbles 10 and 15, written as "af". Returns
     * null if the SHA-1 provider is unavailable.
     */
    private static String getSha1(byte[] raw) {
        String hash = null;

        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(HASH_ALGORITHM_SHA1);
        } catch (NoSuchAlgorithmException ignored) {
            return hash;
        }

        digest.update(raw);
        byte[] b =  digest.digest();

        StringBuilder hex = new StringBuilder();
        for (byte aB : b) {
            hex.append(Integer.toHexString((aB >> 4) & 0x0f));
            hex.append(Integer.toHexString((aB >> 0) & 0x0f));
        }
        hash = hex.toString();

        return hash;
    }

    public static String byteArrayToHexString(String data, int length) {
        // Hashes the string's bytes in the platform default charset and keeps the first length hex
        // characters; length must lie between 0 and 40, or substring throws.
        return getSha1(data.getBytes()).substring(0, length);
    }

    // Read data in buffer, if the entire buffer is not read, return false
    public static boolean readBytes(InputStream is, byte[] dst, int offset, int length) {
        // Loops because one read may return fewer bytes than asked; it stops when length reaches
        // zero, or when read returns 0 or -1 at end of stream. A request of zero bytes returns
        // true, and an IOException returns false.
        boolean result = false;
        try {
            int read;
            do {
                read = is.read(dst, offset, length);
                if (read > 0) {
                    offset += read;
                    length -= read;
                }
            } while ((read > 0) && (0 < length));
            if (0 == length) {
                result = true;
            }
        } catch (IOException ignored) { }

        return result;
    }

    /**
     * Returns null for a missing or empty file, a short read, a short skip, or any exception.
     */
    public static String getSha1(Uri argUri) {
        String result = null;

        try {
            File file = new File(argUri.getPath());
            if (!file.exists())
                return null;
            long length = file.length();
            if (length == 0)
                return null;

            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                byte[] raw;

                // Read data in buffer,
                // If the entire buffer is not read, return null
                if (length >= kMaxBytesAssetItem * 2) {
                    // Large files: hash only a chunk from the start and a chunk near the end
                    raw = new byte[kMaxBytesAssetItem * 2 + 8];
                    // The first chunk fills raw[0..524287].
                    if (!readBytes(inputStream, raw, 0, kMaxBytesAssetItem))
                        return null;

                    // After the first chunk the stream sits at 524288, so skipping length -
                    // 1048577 bytes leaves it at length - 524289; the second chunk is read from
                    // there.
                    long iSkip = (length - kMaxBytesAssetItem * 2 - 1);
                    if (inputStream.skip(iSkip) != iSkip)
                        return null;

                    // The second chunk lands right after the first, leaving the last 8 bytes of
                    // raw free for the length.
                    if (!readBytes(inputStream, raw, kMaxBytesAssetItem, kMaxBytesAssetItem))
                        return null;
                } else {
                    // The whole file is read, with 8 spare bytes at the end; the cast is within
                    // range because this branch only runs for files under 1 MiB.
                    raw = new byte[(int) length + 8];
                    if (!readBytes(inputStream, raw, 0, (int) length))
                        return null;
                }

                // The file length is appended to the hashed data
                byte[] addLength = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(length).array();
                // Copies the 8 little-endian length bytes into the tail of raw, so for a 10-byte
                // file bytes 10 to 17 hold 0A followed by seven zeros.
                for (int i = 0; i < addLength.length; ++i) {
                    raw[raw.length - addLength.length + i] = addLength[i];
                }

                // Files of equal content but different lengths hash differently, because the
                // length is part of the hashed data.
                result = getSha1(raw);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    public static boolean checkEmail(String email) {
        Matcher m = sEmailPattern.matcher(email);
        return m.matches();
    }

    public static boolean matchGmailRefused(String email) {
        Matcher m = sGmailRefusedPattern.matcher(email);
        return m.matches();
    }

    // Returns true if the email belongs to one of the forbidden domains
    public static boolean matchForbiddenDomain(Resources res, String email) {
        boolean result = false;

        if (res != null) {
            // Each entry becomes a regex: its dots are escaped and each * becomes .+, so an entry
            // like *.example becomes .+@.+\.example. The loop stops at the first entry that
            // matches; a null res gives false.
            String[] forbidden = res.getStringArray(R.array.arrForbiddenDomain);
            for (int i = 0; i < forbidden.length && !result; ++i) {
                String patternString = ".+@" + forbidden[i].replaceAll("\\.", "\\\\.").replaceAll("\\*", ".+");
                Pattern pattern = Pattern.compile(patternString);
                Matcher m = pattern.matcher(email);
                result = m.matches();
            }
        }

        return result;
    }


    /**
     * Returns false with no field errors when res is null.
     */
    public static boolean checkLoginPassword(Resources res, EditText etEmail, EditText etPassword) {
        String email;
        boolean isValid = res != null;

        email = etEmail.getText().toString();
        String password = etPassword.getText().toString();

        if (res != null) {
            // check email
            if (email.length() == 0) {
                // email field is mandatory
                etEmail.setError(res.getString(R.string.error_field_required));
                isValid = false;
            }

            if (password.length() == 0) {
                etPassword.setError(res.getString(R.string.error_field_required));
                isValid = false;
            } else if (password.length() < 6) {
                etPassword.setError(res.getString(R.string.error_invalid_password));
                isValid = false;
            }

            // The format, plus-Gmail and domain checks run only when both fields passed the checks
            // above.
            if (isValid) {
                if (!checkEmail(email)) {
                    etEmail.setError(res.getString(R.string.error_invalid_email));
                    isValid = false;
                }

                if (isValid && matchGmailRefused(email)) {
                    etEmail.setError(res.getString(R.string.error_invalid_email));
                    isValid = false;
                } else if (matchForbiddenDomain(res, email)) {
                    etEmail.setError(res.getString(R.string.error_invalid_email));
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Synchronized on the class because the shared SimpleDateFormat instances keep mutable state
     * while parsing.
     */
    public synchronized static long getTimestamp(String iso) {
        // With a Z the last character is dropped and the rest is parsed with no zone as local
        // time. Without one, a string of 10 characters or fewer is read as yyyy-MM-dd, and a
        // longer one must carry a numeric offset such as +0000. A parse failure returns 0.
        boolean hasZ = iso.contains("Z");
        SimpleDateFormat sdf = hasZ ? sSDF_ISO : sSDF_ISO_Z;
        if (hasZ)
            iso = iso.substring(0, iso.length() - 1);
        else if (iso != null && iso.length() <= 10)
            sdf = sSDF;
        long time = 0;
        try {
            time = sdf.parse(iso).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    public static String getTodayDate(String isoDate) {
        String date = "";
        // Chooses the formatter the same way getTimestamp does, but has no short-date case; it
        // returns an empty string when parsing fails.
        boolean hasZ = isoDate.contains("Z");
        SimpleDateFormat sdf = hasZ ? sSDF_ISO : sSDF_ISO_Z;
        if (hasZ)
            isoDate = isoDate.substring(0, isoDate.length() - 1);
        try {
            java.util.Date d = sdf.parse(isoDate);
            if (d != null) {
                date = sSDF_dd_MMM_yyyy.format(d);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public static String getISO_Z_Date(long time) {
        // Sets UTC on each call before formatting, so the pattern's Z prints +0000.
        sSDF_ISO_GMT.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sSDF_ISO_GMT.format(new java.util.Date(time));
    }

    public static String getTermDate(Date d) {
        // Formats in the formatter's default zone and then appends a literal Z.
        return sSDF_ISO.format(d) + "Z";
    }

    public static String getTermDateDay(Date d) {
        String s = sSDF_ISO.format(d);
        // Keeps the yyyy-MM-dd part and sets the time to midnight.
        s = s.substring(0, s.indexOf("T"));
        s += "T00:00:00Z";
        return s;
    }

    public synchronized static String getTermDateMonth(Date d) {
        // Builds a new formatter on each call, so it shares no formatter state.
        SimpleDateFormat sdf_iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String s = sdf_iso.format(d);
        // Cutting two characters before the T drops the day digits and leaves yyyy-MM-, to which
        // day 01 at midnight is appended.
        s = s.substring(0, s.indexOf("T")-2);
        s += "01T00:00:00Z";
        return s;
    }

    public static Date getTermDateMonth(String t) {
        // Only strings with a T are moved to the month start; null or other strings go to term
        // unchanged before fromTerm is called.
        if (t != null && t.contains("T")) {
            t = t.substring(0, t.indexOf("T")-2);
            t += "01T00:00:00Z";
        }
        Date d = new Date();
        d.term = t;
        d.fromTerm();
        return d;
    }

    public static String getDeviceName() {
        String deviceName = Build.MODEL;
        if (deviceName == null || deviceName.length() == 0) {
            // Falls back to a fixed name when the model string is null or empty.
            deviceName = "Android";
        }
        return deviceName;
    }

    // Returns list1 with each element replaced by its last equal element in list2,
    // followed by the elements that are only in list2
    public static ArrayList<? extends Object> deduplicateLists(ArrayList<? extends Object> list1, ArrayList<? extends Object> list2) {
        // A null list2 is not replaced, so it must be non-null.
        if (list1 == null)
            list1 = new ArrayList<>();
        ArrayList<Object> remainingList = new ArrayList<>();
        for(int i = 0; i < list1.size(); i++){
            // Matching uses equals, so with list1 [A, B] and list2 [B2, C], where B2 equals B, the
            // result is [A, B2, C]. Elements of list2 that are not in list1 are all appended,
            // duplicates included.
            int index = list2.lastIndexOf(list1.get(i));
            if(index > -1)
                remainingList.add(list2.get(index));
            else
                remainingList.add(list1.get(i));
        }
        for(int i = 0; i < list2.size(); i++){
            if(!list1.contains(list2.get(i))){
                remainingList.add(list2.get(i));
            }
        }
        return remainingList;
    }

    // Returns contents before latestContent that were merged before the given timestamp (for deleting)
    public static ArrayList<TimestampedObject> getContentsToRemove(ArrayList<? extends TimestampedObject> contents, TimestampedObject latestContent, long timestamp) {
        // Only items before the last occurrence of latestContent are considered; if it is absent,
        // the result is empty.
        int indexOfLatest = contents.lastIndexOf(latestContent);
        ArrayList<TimestampedObject> contentsToRemove = new ArrayList<>();
        if(indexOfLatest > -1)
            for(int i = 0; i < indexOfLatest; i++) {
                TimestampedObject item = contents.get(i);
                // A merged timestamp of 0 or less is treated as never merged and is skipped; the
                // upper bound is strict.
                if (item.getMergedAtTimestamp() > 0 && item.getMergedAtTimestamp() < timestamp) {
                    contentsToRemove.add(item);
                }
            }
        return contentsToRemove;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 if it is
        // absent.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static String getDurationMovie(long seconds) {
        String duration = "";
        if (seconds > 0) {
            long hours = TimeUnit.SECONDS.toHours(seconds);
            // Whole minutes after removing whole hours; leftover seconds are dropped, so 3725
            // gives "1 hr 2 min", 3600 gives "1 hr " and anything under 60 gives an empty string.
            long minutes = TimeUnit.SECONDS.toMinutes(seconds-(hours*60*60));
            if (hours > 0) {
                duration = hours + " hr ";
            }
            if (minutes > 0) {
                duration += minutes + " min";
            }
        }
        return duration;
    }

    public static String getDurationMusic(long seconds) {
        String duration = "";
        if (seconds > 0) {
            long hours = TimeUnit.SECONDS.toHours(seconds);
            long minutes = TimeUnit.SECONDS.toMinutes(seconds-(hours*60*60));
            // Seconds left after removing whole minutes; 3725 gives hours 1, minutes 2 and secs 5,
            // which is "1:2:05". Minutes are not zero-padded, 45 gives "0:45", and zero or
            // negative input gives "0:00".
            long secs = TimeUnit.SECONDS.toSeconds(seconds)-(TimeUnit.SECONDS.toMinutes(seconds)*60);
            if (hours > 0) {
                duration = hours + ":";
            }
            if (minutes > 0 || hours > 0) {
                duration += minutes + ":";
            }
            if (hours <= 0 && minutes <= 0) {
                duration += "0:";
            }
            duration += secs < 10 ? "0"+secs : secs+"";
        } else {
            duration = "0:00";
        }
        return duration;
    }

    public static JSONObject getJSONObjectForParams(Map<String, String> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Copies each entry as a string value; a JSONException is logged and the entries added
            // so far are kept.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            Log.e("Login", e.getLocalizedMessage());
        }
        return jsonObject;
    }

    public static String getStringSizeLengthFile(long size) {
        // The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");

        float sizeKb = 1024.0f;
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;
        float sizeTerra = sizeGb * sizeKb;

        // Sizes under 1 MiB are shown in KB, so 1536 gives "1.50 KB"; sizes of 1 TiB or more
        // return an empty string.
        if(size < sizeMb)
            return df.format(size / sizeKb)+ " KB";
        else if(size < sizeGb)
            return df.format(size / sizeMb) + " MB";
        else if(size < sizeTerra)
            return df.format(size / sizeGb) + " GB";

        return "";
    }

    public static boolean isUsingWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the connection state of the Wi-Fi network info only.
        return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    public static String loadJSONFromAsset(Context context, int resId) {
        String json = null;
        try {
            InputStream is = context.getResources().openRawResource(resId);

            // Sizes the buffer from available() and fills it with a single read, then decodes it
            // as UTF-8; an IOException returns null.
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }
}
