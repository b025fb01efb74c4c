/*
 * Gives the app one private preferences file with a get and a put that switch on type, so callers
 * pass boxed values and cast the result. A default's runtime type must match the type the key was
 * written with, or the platform getter throws ClassCastException.
 */
package net.fenvaro.android.xmlparser;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one SharedPreferences file. The type of the default (or of the value) picks
 * the getter (or putter); anything else is treated as a String.
 */
public class SharedPrefsUtils {
    private static final String FILE_NAME = "shared_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        // Example: a default of 20 boxes to Integer and reads with getInt, while a default of 20L
        // reads with getLong.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        } else {
            // A null default also lands here and reads the key as a String.
            return sp.getString(key, (String) defaultValue);
        }
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, (String) value);
        }
        // apply updates memory at once and writes the file in the background, so a get right after
        // it sees the new value.
        editor.apply();
    }
}
