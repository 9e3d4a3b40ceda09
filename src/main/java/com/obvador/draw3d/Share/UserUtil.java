/*
 * Reads device and locale details from android.os.Build and Locale, and builds readable brand and
 * product names through capitalize.
 */
package com.obvador.draw3d.Share;

import android.os.Build;

import java.util.Locale;

public class UserUtil {
    public static String getBrandName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The match is case sensitive; it avoids repeating the maker when the model already begins
        // with it, e.g. maker "samsung" and model "SM-G9" give "Samsung SM-G9".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    static String capitalize(String s) {
        // Null or empty input returns an empty string instead of failing on charAt.
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            // Only the first character is changed; the rest is kept as given.
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getProduct() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.PRODUCT;
        // Same rule as getBrandName, but applied to the product name.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    public static String getAppVersion() {
        // Returns the Android release string, not this app's own version.
        return Build.VERSION.RELEASE;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDefaultLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }
}
