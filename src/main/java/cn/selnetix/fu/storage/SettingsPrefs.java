/*
 * Gives typed access to one private preferences file and holds the key names used with it.
 * putValue stores String values through Codec.encode and getString reverses that with
 * Codec.decode. Booleans, ints and longs go in and come out in their native types. getBoolean and
 * getLong fall back to false and 0 for a missing key, while getInt and getString take the caller's
 * default. Every write commits synchronously.
 */
package cn.selnetix.fu.storage;

import android.content.Context;
import android.content.SharedPreferences;

import cn.selnetix.fu.helper.Codec;

public final class SettingsPrefs {
    private static String prefsName = new String("_stysj");
    /**
     * The key constants are public static and not final, so any caller can reassign one and change
     * the key that later reads and writes use.
     */
    public static String keyA = "a";
    public static String keyAb = "ab";
    public static String keyAc = "ac";
    public static String keyAd = "ad";
    public static String keyAe = "ae";
    public static String keyAf = "af";
    public static String keyAg = "ag";
    public static String keyB = "b";
    public static String keyC = "c";
    public static String keyD = "d";
    public static String keyE = "e";
    public static String keyF = "f";
    public static String keyG = "g";
    public static String keyH = "h";
    public static String keyI = "i";
    public static String keyJ = "j";
    public static String keyK = "k";
    public static String keyKzt = "_kzt";
    public static String keyL = "l";
    public static String keyLkl = "_lkl";
    public static String keyM = "m";
    public static String keyMg = "_mg";
    public static String keyN = "n";
    public static String keyNf = "_nf";
    public static String keyO = "o";
    public static String keyOz = "_oz";
    public static String keyP = "p";
    public static String keyPe = "_pe";
    public static String keyQ = "q";
    public static String keyQd = "_qd";
    public static String keyR = "r";
    public static String keyS = "s";
    public static String keyT = "t";
    public static String keyTd = "_td";
    public static String keyU = "u";
    public static String keyUnderA = "_a";
    public static String keyUnderB = "_b";
    public static String keyUnderC = "_c";
    public static String keyUnderD = "_d";
    public static String keyUnderF = "_f";
    public static String keyUnderG = "_g";
    public static String keyUnderH = "_h";
    public static String keyUnderI = "_i";
    public static String keyUnderJ = "_j";
    public static String keyV = "v";
    public static String keyW = "w";
    public static String keyX = "x";
    public static String keyY = "y";
    public static String keyZ = "z";
    /**
     * This class reads none of these named keys itself; callers pass them to the methods below.
     */
    public static String keyChannel = "channel";
    public static String keyTime = "time";
    public static String adDataKey = "adData";
    public static String adLoadTimeKey = "adLoadTime";
    public static String switchFlagKey = "switchFlag";
    public static String switchCheckTimeKey = "switchCheckTime";
    public static String firstLoadTimeKey = "firstLoadTime";
    public static String addressKey = "address";
    public static String addressTimeKey = "addressTime";

    public static int getInt(Context paramContext, String paramString, int paramInt) {
        // The default is the caller's, unlike getBoolean and getLong, which fix theirs.
        return paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(paramString, paramInt);
    }

    public static String getString(Context paramContext, String paramString1, String paramString2) {
        // Decodes whatever text is stored, so it pairs with putValue. A value saved in plain form
        // is decoded all the same; a missing key gives the default as it is.
        String str = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(paramString1, null);
        return str == null ? paramString2 : new String(Codec.decode(str));
    }

    // String values are stored encoded; other types are stored as-is.
    public static void putValue(Context paramContext, String paramString, Object paramObject) {
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        if ((paramObject instanceof String)) {
            // Encoding uses the platform default charset, matching the new String in getString.
            byte[] arrayOfByte = paramObject.toString().getBytes();
            String str = Codec.encode(arrayOfByte);
            localEditor.putString(paramString, str);
        } else if ((paramObject instanceof Boolean)) {
            // A Boolean passes through its string form and back, which gives the same value.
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
            localEditor.putString(paramString, paramObject.toString());
        }
        // commit writes to disk before returning, so a value is readable as soon as putValue
        // returns.
        localEditor.commit();
    }

    public static void putBoolean(Context paramContext, String paramString, boolean paramBoolean) {
        // Same effect as putValue with a Boolean, without the type dispatch.
        SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        localEditor.putBoolean(paramString, paramBoolean);
        localEditor.commit();
    }

    public static boolean getBoolean(Context paramContext, String paramString) {
        // A missing key reads as false, so a stored false and an absent key look the same.
        return paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(paramString, false);
    }

    public static long getLong(Context paramContext, String paramString) {
        // A value saved through putValue as an Integer is stored as an int and must be read with
        // getInt, because SharedPreferences throws ClassCastException when the stored type
        // differs.
        return paramContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(paramString, 0L);
    }
}
