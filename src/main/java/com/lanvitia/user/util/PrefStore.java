/*
 * Reads and writes string values in the private preferences file named logcat_db. When built with
 * a null context, every get returns null and every put does nothing.
 */
package com.lanvitia.user.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {
    SharedPreferences prefs = null;
    Context context = null;

    public PrefStore(Context context) {
        this.context = context;
        if (this.context != null) {
            // 将mode设置为私有
            prefs = context.getSharedPreferences("logcat_db", 
                    Context.MODE_PRIVATE);
        }
    }

    public String get(String key) {
        String result = null;
        if (prefs != null) {
            // A missing key returns an empty string; null comes back only when no preferences
            // exist.
            result = prefs.getString(key, "");
        }
        return result;
    }

    public void put(String key, String value) {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            // commit writes synchronously, so this call blocks until the value is stored.
            editor.commit();
        }
    }
}
