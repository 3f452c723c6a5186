package com.evredex.autologin;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for JniUtils, whose native library can't be had: decrypts the accountCipher of
 * get_start_game_token as Base64 text of AES/ECB/PKCS5Padding under the key that the stand-in API
 * server (stubs/server/ApiServer.java) shares. Answers null when the text doesn't decrypt.
 */
public class JniUtils {
    static final String KEY = "autologin-stub16";

    public String decryptString(Context context, String cipherText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
