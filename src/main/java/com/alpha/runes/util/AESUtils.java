package com.alpha.runes.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Opens the speed server's "data" field: Base64 of AES/CBC/PKCS5Padding with the key shared with the
 * server and an IV of sixteen '0'. A text that does not open gives "".
 */
public class AESUtils {
    static final String KEY = "alphaRunesSpeed!";
    private static final String IV = "0000000000000000";

    public static String decrypt(String data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            return new String(cipher.doFinal(Base64Util.decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
