/*
 * Reads and saves int values in a private SharedPreferences file chosen by name.
 */
package com.galvevik.vpnandroid.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    private final SharedPreferences preferences;

    // mode, "read" or "edit", tells what the caller means to do; both can read and save
    public PrefManager(Context context, String name, String mode) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int ReadInt(String key) {
        // A key that was never saved reads as 0, the same as a saved 0.
        return preferences.getInt(key, 0);
    }

    public void SaveIntData(String key, int value) {
        // apply updates memory at once and the file in the background.
        preferences.edit().putInt(key, value).apply();
    }
}
