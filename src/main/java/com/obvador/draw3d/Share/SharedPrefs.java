/*
 * Wraps one private SharedPreferences file with static helpers for boolean and int values.
 */
package com.obvador.draw3d.Share;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings (intro shown, pen colour and sizes), all in one preferences file.
 */
public class SharedPrefs {

    private static final String PREFS_NAME = "Draw3DPrefs";

    private static SharedPreferences get(Context context) {
        // MODE_PRIVATE keeps the file to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread.
     */
    public static void savePref(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false.
        return get(context).getBoolean(key, false);
    }

    public static boolean contain(Context context, String key) {
        return get(context).contains(key);
    }

    public static int getInt(Context context, String key) {
        // A missing key reads as 0, so callers that treat 0 as a real value check contain first.
        return get(context).getInt(key, 0);
    }

    public static void save(Context context, String key, int value) {
        get(context).edit().putInt(key, value).commit();
    }
}
