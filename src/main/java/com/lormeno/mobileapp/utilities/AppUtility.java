/*
 * Static helpers called from across the app; their only shared state is one Random. They cover
 * network, memory, service and orientation checks, reads and writes of the default
 * SharedPreferences, the device id, SHA-256 hashes, UUIDs, random ints and free view ids. Small
 * list, string, menu and key-event helpers complete the set. The three methods that call
 * getSystemService handle a null manager by returning false or a default instead of throwing.
 */
package com.lormeno.mobileapp.utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.lormeno.mobileapp.AppLifecycleManager;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.ColumnInfo;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * Helpers used all through the app: network and device state, app preferences, ids and hashes.
 */
public final class AppUtility {

    /**
     * Only generateRandomPositiveInt uses it; java.util.Random is thread-safe, so concurrent
     * callers can share it.
     */
    private static final Random sRandom = new Random();

    private AppUtility() {
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that reads as not connected.
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isValidString(String str) {
        // Whitespace-only text counts as invalid: "  " trims to "" and fails the second test.
        return !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str.trim());
    }

    public static boolean isValidArrayList(List<?> list) {
        return list != null && !list.isEmpty();
    }

    public static void showError(Context context, int messageResId) {
        // A null context shows nothing instead of throwing.
        if (context != null) {
            Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
        }
    }

    public static void showError(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static boolean getBoolFromAppPrefs(Context context, String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void saveBoolToAppPrefs(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        // apply writes to disk in the background, but getBoolFromAppPrefs sees the new value at
        // once.
        editor.apply();
    }

    /** The platform's id of this device (ANDROID_ID). */
    public static String generateDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * @param salt appended to the text before hashing; may be null
     * @return the SHA-256 hash of the text as lower-case hex
     */
    public static String generateHash(String text, String salt) {
        // Example: text "ab" with salt "cd" hashes "abcd", so the same pair always gives the same
        // hash.
        String input = (salt == null) ? text : text + salt;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte into 0..255 so that %02x prints two
                // digits. For example, byte -1 gives "ff" and 10 gives "0a"; the 32 digest bytes
                // give 64 characters.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // Every Java platform must support SHA-256 and UTF-8, so this is not expected to
            // happen.
            throw new IllegalStateException(e);
        }
    }

    public static String getGUIDAsString() {
        return UUID.randomUUID().toString();
    }

    public static int generateRandomPositiveInt() {
        // nextInt(MAX_VALUE - 1) gives 0..MAX_VALUE-2; adding 1 yields 1..MAX_VALUE-1, so the
        // result is never 0 or negative.
        return sRandom.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /** A view id that no view of the activity uses yet. */
    public static int getValidViewId(Activity activity) {
        int id;
        do {
            // generateViewId avoids ids generated at build time for R.id. The loop also skips any
            // id a view of this activity already has, such as one set by hand.
            id = View.generateViewId();
        } while (activity != null && activity.findViewById(id) != null);
        return id;
    }

    public static boolean isLandscapeMode(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean hasTelephony(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            // getRunningServices is deprecated and from API 26 returns only the caller's own
            // services. Services are matched by fully qualified class name.
            for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether one of the app's activities is resumed. */
    public static boolean isAppInForeground() {
        // Counts resumed activities tracked by AppLifecycleManager; zero means none is resumed at
        // the moment.
        return AppLifecycleManager.getInstance().getActivitiesResumed() > 0;
    }

    /** Bytes of memory the system has free. */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
        }
        // With no ActivityManager the MemoryInfo is never filled, so availMem stays 0.
        return memoryInfo.availMem;
    }

    public static String getThreadInfo() {
        Thread t = Thread.currentThread();
        return "thread=" + t.getName() + "(" + t.getId() + ")";
    }

    public static ColumnInfo[] concatColumnInfoArr(ColumnInfo[] first, ColumnInfo[] second) {
        // A null array counts as empty. For example, 2 and 3 columns give an array of 5, with
        // first at indexes 0..1 and second at 2..4; two nulls give an empty array.
        int firstLen = (first == null) ? 0 : first.length;
        int secondLen = (second == null) ? 0 : second.length;
        ColumnInfo[] result = new ColumnInfo[firstLen + secondLen];
        if (firstLen > 0) {
            System.arraycopy(first, 0, result, 0, firstLen);
        }
        if (secondLen > 0) {
            System.arraycopy(second, 0, result, firstLen, secondLen);
        }
        return result;
    }

    /**
     * @return the entries of the list that start with the text (ignoring case unless caseSensitive),
     * or null when the list is empty.
     */
    public static List<String> filterStartInList(String start, List<String> list, boolean caseSensitive) {
        // A null list or a null start gives null; an empty list gives an empty result.
        if (list == null || start == null) {
            return null;
        }
        List<String> result = new ArrayList<String>();
        for (String entry : list) {
            // Compares the first start.length() characters and ignores case when caseSensitive is
            // false. An entry shorter than start fails, and an empty start matches every non-null
            // entry. For example, "ab" matches "ABC" unless caseSensitive is true.
            if (entry != null && entry.regionMatches(!caseSensitive, 0, start, 0, start.length())) {
                result.add(entry);
            }
        }
        return result;
    }

    public static String repeat(String str, int times) {
        StringBuilder sb = new StringBuilder();
        // Zero or a negative count gives an empty string.
        for (int i = 0; i < times; i++) {
            sb.append(str);
        }
        return sb.toString();
    }

    public static void setOptionsMenuItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = (menu != null) ? menu.findItem(itemId) : null;
        if (item != null) {
            item.setVisible(visible);
        }
    }

    /** Sends the activity a back key press, as if the user had pressed it. */
    public static void generateBackButtonEvent(Activity activity) {
        if (activity != null) {
            // An Activity acts on back at the key's up event after a tracked down event, so both
            // are sent, down first.
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
    }

    /**
     * A fragment is the root of its module's stack when it names no view, or names the
     * module's configured root view.
     */
    public static boolean isModuleRootFragmentDefaultImpl(String viewName, JSONObject moduleConfigJO) {
        // A null or empty name is always the root. Otherwise the name must equal the config's
        // rootView, and a config without that key yields "", which no non-empty name equals.
        if (TextUtils.isEmpty(viewName)) {
            return true;
        }
        return moduleConfigJO != null
                && viewName.equals(moduleConfigJO.optString(ConfigJsonGeneralData.ConfigJsonGeneralNames.rootView));
    }
}
