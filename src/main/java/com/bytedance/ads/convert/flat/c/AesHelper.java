/*
 * Encrypts or decrypts bytes with AES in CBC mode with PKCS5 padding, under a key made from the
 * password's bytes and a fixed IV shared by both directions. Encryption returns lowercase hex,
 * while decryption expects raw ciphertext bytes, so hex output must be turned back into bytes
 * first. Any failure, such as a key that is not 16, 24 or 32 bytes long or bad padding, returns
 * the empty string.
 */
package com.bytedance.ads.convert.flat.c;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesHelper {

    public static final byte[] IV = "0000000000000000".getBytes();

    public static String crypt(boolean isEncrption, byte[] content, String password) {
        String encryptResultStr = "";

        byte[] keyBytes = password.getBytes();
        try {
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv_spec = new IvParameterSpec(IV);
            if (isEncrption) {
                cipher.init(Cipher.ENCRYPT_MODE, key, iv_spec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, iv_spec);
            }
            byte[] encryptResult;
            encryptResult = cipher.doFinal(content);
            if (isEncrption) {
                return toHex(encryptResult);
            } else {
                return new String(encryptResult);
            }
        } catch (Exception ignored) {
        }
        return encryptResultStr;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer hex = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Bytes are signed: -1 becomes 255 and prints "ff", and values under 16, such as 10,
            // get a leading zero to give "0a".
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                hex.append("0");
            }
            hex.append(Integer.toHexString(digital));
        }
        return hex.toString();
    }

}
