/*
 * Keeps boolean flags in a private preferences file. setFlag marks a key true, isSet returns false
 * for keys never set, and clearLog wipes every flag at once.
 */
package cn.selnetix.fu.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class LogPrefs {
    private static String prefsName = new String("_swlog");

    public static void clearLog(Context paramContext) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // clear removes every key in this file only; the other preference files are untouched.
        localSharedPreferences.edit().clear().commit();
    }

    public static void setFlag(Context paramContext, String paramString) {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        localEditor.putBoolean(paramString, true);
        localEditor.commit();
    }

    public static boolean isSet(Context paramContext, String paramString) {
        return paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(paramString, false);
    }
}
