package com.bytedance.ads.convert.flat.c;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class a {

    public static final byte[] a = "0000000000000000".getBytes();

    public static String a(boolean isEncrption, byte[] content, String password) {
        String encryptResultStr = "";
        String decryptResultStr;

        byte[] byteContent = password.getBytes();
        try {
            SecretKeySpec key = new SecretKeySpec(byteContent, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv_spec = new IvParameterSpec(a);
            if (isEncrption) {
                cipher.init(Cipher.ENCRYPT_MODE, key, iv_spec);
            } else {
                cipher.init(Cipher.DECRYPT_MODE, key, iv_spec);
            }
            byte[] encryptResult;
            encryptResult = cipher.doFinal(content);
            if (isEncrption) {
                encryptResultStr = a(encryptResult);
                return encryptResultStr;
            } else {
                decryptResultStr = new String(encryptResult);
                return decryptResultStr;
            }
        } catch (Exception ignored) {
        }
        return encryptResultStr;
    }

    public static String a(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

}
