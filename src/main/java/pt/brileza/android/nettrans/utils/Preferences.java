/*
 * Typed getters and setters for app settings and credentials, all stored in a single private
 * SharedPreferences file named "nettrans_preferences". Each pair maps to one key constant and
 * delegates to the generic get and put helpers at the bottom. Reads return a default when the key
 * is absent, and each write commits on its own fresh editor. Strings default to
 * Values.EMPTY_STRING and the session id to -1; remember and demo default to true, and configured
 * defaults to false.
 */
package pt.brileza.android.nettrans.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class Preferences {
    /**
     * These strings are the key names used in the preferences file. Changing one leaves any value
     * already saved under the old name unreachable.
     */
    private static final String DOMAIN = "DOMAIN";
    private static final String KEY_ACCESS = "KEY_ACCESS";
    private static final String PRIVATE_KEY = "PRIVATE_KEY";
    private static final String MOBILE_KEY = "MOBILE_KEY";
    private static final String LICENSE = "LICENSE";
    private static final String STORE = "STORE";
    private static final String SESSION_ID = "SESSION_ID";
    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";
    private static final String APP_VERSION = "APP_VERSION";
    private static final String REMEMBER = "REMEMBER";
    private static final String CONFIGURED = "CONFIGURED";
    private static final String IS_DEMO = "IS_DEMO";
    private static final String CAR_PLATE = "CAR_PLATE";
    private static final String ANDROID_ID = "ANDROID_ID";

    /**
     * Each call looks the file up by the same name; MODE_PRIVATE limits access to this app.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("nettrans_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns a new Editor each time, and its changes take effect only once commit or apply is
     * called on it.
     */
    public static Editor getEditor(Context context) {
        return getPreferences(context).edit();
    }

    public static String getCurrentDomain(Context context) {
        return getString(context, DOMAIN, Values.EMPTY_STRING);
    }

    public static void setCurrentDomain(Context context, String value) {
        putString(context, DOMAIN, value);
    }

    public static String getCurrentAccessKey(Context context) {
        return getString(context, KEY_ACCESS, Values.EMPTY_STRING);
    }

    public static void setCurrentAccessKey(Context context, String value) {
        putString(context, KEY_ACCESS, value);
    }

    public static String getCurrentPrivateKey(Context context) {
        return getString(context, PRIVATE_KEY, Values.EMPTY_STRING);
    }

    public static void setCurrentPrivateKey(Context context, String value) {
        putString(context, PRIVATE_KEY, value);
    }
    
    public static String getCurrentMobileKey(Context context) {
        return getString(context, MOBILE_KEY, Values.EMPTY_STRING);
    }

    public static void setCurrentMobileKey(Context context, String value) {
        putString(context, MOBILE_KEY, value);
    }

    public static String getCurrentLicense(Context context) {
        return getString(context, LICENSE, Values.EMPTY_STRING);
    }

    public static void setCurrentLicense(Context context, String value) {
        putString(context, LICENSE, value);
    }

    public static String getCurrentStore(Context context) {
        return getString(context, STORE, Values.EMPTY_STRING);
    }

    public static void setCurrentStore(Context context, String value) {
        putString(context, STORE, value);
    }

    /**
     * -1 stands for "no session id stored yet".
     */
    public static int getCurrentSessionID(Context context) {
        return getInt(context, SESSION_ID, -1);
    }

    public static void setCurrentSessionID(Context context, int value) {
        putInt(context, SESSION_ID, value);
    }

    public static String getCurrentUsername(Context context) {
        return getString(context, USERNAME, Values.EMPTY_STRING);
    }

    public static void setCurrentUsername(Context context, String value) {
        putString(context, USERNAME, value);
    }

    public static String getCurrentPassword(Context context) {
        return getString(context, PASSWORD, Values.EMPTY_STRING);
    }

    public static void setCurrentPassword(Context context, String value) {
        putString(context, PASSWORD, value);
    }
    
    /**
     * Reads the value saved under the ANDROID_ID key.
     */
    public static String getCurrentID(Context context) {
    	return getString(context, ANDROID_ID, Values.EMPTY_STRING);
    }
    
    public static void setCurrentID(Context context, String value) {
    	putString(context, ANDROID_ID, value);
    }

    public static String getCurrentVersion(Context context) {
        return getString(context, APP_VERSION, Values.EMPTY_STRING);
    }

    public static void setCurrentVersion(Context context, String value) {
        putString(context, APP_VERSION, value);
    }
    
    /**
     * Defaults to true, so on a fresh install remember counts as on until it is set to false.
     */
    public static boolean getRemember(Context context) {
    	return getBoolean(context, REMEMBER, true);
    }
    
    public static void setRemember(Context context, boolean value) {
    	putBoolean(context, REMEMBER, value);
    }
    
    /**
     * Reports false until setConfigured(true) has been committed.
     */
    public static boolean getConfigured(Context context) {
    	return getBoolean(context, CONFIGURED, false);
    }

    public static void setConfigured(Context context, boolean value) {
        putBoolean(context, CONFIGURED, value);
    }

    /**
     * Defaults to true, so demo mode is reported until it is explicitly set to false.
     */
    public static boolean getIsDemo(Context context) {
        return getBoolean(context, IS_DEMO, true);
    }

    public static void setIsDemo(Context context, boolean value) {
        putBoolean(context, IS_DEMO, value);
    }

    public static String getCarPlate(Context context) {
        return getString(context, CAR_PLATE, Values.EMPTY_STRING);
    }

    public static void setCarPlate(Context context, String value) {
        putString(context, CAR_PLATE, value);
    }

    /**
     * Returns defaultValue when the key is absent; if the key was stored with another type,
     * SharedPreferences throws ClassCastException.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * commit writes synchronously, and its success flag is ignored here. Because every put commits
     * separately, setting several values costs several writes.
     */
    public static void putString(Context context, String key, String value) {
        Editor editor = getEditor(context);
        editor.putString(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        Editor editor = getEditor(context);
        editor.putInt(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        editor.commit();
    }
}
