/*
 * Builds the request sign: the map becomes a key=value&key=value string, which is hashed with MD5
 * and written as lowercase hex.
 */
package com.evredex.autologin;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class MD5Utils {

    /**
     * The lowercase hex MD5 of the entries written key=value and joined with &amp;, in the map's own
     * order (a TreeMap sorts them by name).
     */
    public static String sign(Map<String, String> map) {
        StringBuilder content = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // The separator goes only between pairs, so {a=1, b=2} gives a=1&b=2 with no leading
            // or trailing &. An empty map hashes the empty string.
            if (content.length() > 0) {
                content.append('&');
            }
            content.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives exactly two digits and the result
                // is always 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
