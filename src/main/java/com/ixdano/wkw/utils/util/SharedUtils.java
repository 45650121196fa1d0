/*
 * Keeps two boolean flags in Android SharedPreferences. One is a welcome flag under key welcome in
 * the file tiaotiao. The other is a per-task flag under key task in a preferences file named after
 * the task id. Both getters return false when nothing has been stored.
 */
package com.ixdano.wkw.utils.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {

    private static final String FILE_NAME = "tiaotiao";
    private static final String MODE_NAME = "welcome";
    private static final String MODE_TASK = "task";

    public static boolean getWelcomeBollean(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(MODE_NAME, false);
    }

    public static void setWelecomeBollean(Context context, boolean isFirst) {
        SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MODE_NAME, isFirst);
        // commit writes the change synchronously before returning, so a read that follows sees the
        // new value.
        editor.commit();
    }

    public static boolean getTaskLockedBollean(Context context, String taskId) {
        boolean istrue = false;
        // A null context or taskId returns false without opening any preferences file.
        if (context != null && taskId != null) {
            SharedPreferences preferences = context.getSharedPreferences(taskId, Context.MODE_PRIVATE);
            istrue = preferences.getBoolean(MODE_TASK, false);
        }
        return istrue;
    }

    public static void setTaskLockedBollean(Context context, boolean isUnLocked, String taskId) {
        // Each task id names its own preferences file, so different ids never share a flag.
        SharedPreferences preferences = context.getSharedPreferences(taskId, Context.MODE_APPEND);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MODE_TASK, isUnLocked);
        editor.commit();
    }
}
