/*
 * Converts between Base64 text and raw bytes with Commons Codec, always treating the text as
 * UTF-8.
 */
package com.valritix.unifo.bridge.utility;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class Base64Util {
    private static final String UTF8 = "UTF-8";
    public static byte[] Base64Decode (String str) throws UnsupportedEncodingException {
        return Base64.decodeBase64(str.getBytes(UTF8));
    }

    public static String Base64Encode (byte[] data) throws UnsupportedEncodingException {
        // Encoding the bytes 65, 66, 67 gives the text "QUJD".
        return new String(Base64.encodeBase64(data),UTF8);
    }
}
