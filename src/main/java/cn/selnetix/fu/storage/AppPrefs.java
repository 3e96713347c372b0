/*
 * Reads, writes and removes values in a private SharedPreferences file. save encodes String values
 * with Codec.encode, and loadString runs Codec.decode on what it reads, so the two are used as a
 * pair. Other types are stored in their native preference type. Each write commits synchronously.
 */
package cn.selnetix.fu.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selnetix.fu.helper.Codec;

/**
 * Static helpers over one preferences file, opened by prefsName, private to the app, on every
 * call.
 */
public final class AppPrefs {
    public static final byte[] encodedBytes = new byte[]{112, 112, 97, 100, 116, 117, 114, 110};
    private static final String prefsName;

    public static String loadString(Context paramContext, String paramString1, String paramString2) {
        // When the key is absent, getString returns paramString2 and that default goes through
        // Codec.decode like a stored value, so a default must be given in encoded form.
        String str = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(paramString1, paramString2);
        return new String(Codec.decode(str));
    }

    public static void remove(Context paramContext, String paramString) {
        SharedPreferences localSharedPreferences = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // The contains check skips the edit and commit when there is nothing to remove.
        if (localSharedPreferences.contains(paramString)) {
            SharedPreferences.Editor localEditor = localSharedPreferences.edit().remove(paramString);
            localEditor.commit();
        }
    }

    // String values are stored encoded; other types are stored as-is.
    public static void save(Context paramContext, String paramString, Object paramObject) {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        if ((paramObject instanceof String)) {
            // getBytes here and new String in loadString both use the platform default charset,
            // which keeps the round trip consistent on one device.
            byte[] arrayOfByte = paramObject.toString().getBytes();
            String str = Codec.encode(arrayOfByte);
            localEditor.putString(paramString, str);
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
            // Other objects are stored through toString without encoding, so reading them back
            // through loadString would decode text that was never encoded.
            localEditor.putString(paramString, paramObject.toString());
        }
        // commit writes synchronously; its boolean result is not checked.
        localEditor.commit();
    }

    static {
        String localString = new String("_mturn");
        prefsName = localString;
    }
}
