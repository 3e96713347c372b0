package cn.selnetix.fu.helper;

import java.util.Base64;

/**
 * The one reversible encoding of stored strings and request bodies: Base64.
 */
public final class Codec {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
