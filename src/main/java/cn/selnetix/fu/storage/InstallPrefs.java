/*
 * Writes values into its own private preferences file, picking the typed putter from the value's
 * runtime class and committing at once. Unlike AppPrefs.save, it stores String values as plain
 * text; the class only writes.
 */
package cn.selnetix.fu.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class InstallPrefs {
    public static final byte[] encodedBytes = new byte[]{110, 110, 115, 116, 97, 108, 108, 97, 100};
    private static String prefsName = new String("_nvinstall");

    public static void save(Context paramContext, String paramString, Object paramObject) {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        if ((paramObject instanceof String)) {
            // Strings are stored unencoded, so they must be read back without Codec.decode.
            localEditor.putString(paramString, paramObject.toString());
        } else if ((paramObject instanceof Boolean)) {
            boolean bool = Boolean.parseBoolean(paramObject.toString());
            localEditor.putBoolean(paramString, bool);
        } else if ((paramObject instanceof Float)) {
            float f = Float.parseFloat(paramObject.toString());
            localEditor.putFloat(paramString, f);
        } else if ((paramObject instanceof Integer)) {
            int i = Integer.parseInt(paramObject.toString());
            localEditor.putInt(paramString, i);
        } else if ((paramObject instanceof Long)) {
            long l = Long.parseLong(paramObject.toString());
            localEditor.putLong(paramString, l);
        } else {
            // A value of any other class is stored as its toString text.
            localEditor.putString(paramString, paramObject.toString());
        }
        localEditor.commit();
    }
}
