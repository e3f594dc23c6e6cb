/*
 * Saves and reads a single uuid string in the private "setting" SharedPreferences.
 */
package com.dratevio.user_module;

import android.content.Context;
import android.content.SharedPreferences;

public final class UuidStore {

    public static final UuidStore instance = new UuidStore();

    private UuidStore() {
    }

    public final SharedPreferences getPrefs(Context context) {
        // Each call opens the same "setting" file, so all methods share one store.
        SharedPreferences prefs = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return prefs;
    }

    public final void saveUuid(Context context, String uuid) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("key_uuid", uuid);
        editor.apply();
    }

    public final String getUuid(Context context) {
        // Returns "" when no uuid has been saved.
        return getPrefs(context).getString("key_uuid", "");
    }
}
