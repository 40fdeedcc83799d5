/*
 * Checks AesHelper.crypt in both directions with a 16-character key, its empty result on bad
 * input, and toHex.
 */
package com.bytedance.ads.convert.flat.c;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.math.BigInteger;

public class AesHelperTest {
    private static final String KEY = "0123456789abcdef";

    private static byte[] unhex(String hex) {
        // The "10" prefix keeps leading zero bytes, which BigInteger would drop. For example,
        // "00ff" becomes 0x1000ff, bytes {16, 0, -1}, and copyOfRange cuts off the first byte to
        // leave {0, -1}.
        byte[] b = new BigInteger("10" + hex, 16).toByteArray();
        return java.util.Arrays.copyOfRange(b, 1, b.length);
    }

    @Test
    public void encryptsToHexAndDecryptsBack() {
        String hex = AesHelper.crypt(true, "conversion:purchase".getBytes(), KEY);
        // 64 hex characters are 32 bytes of output for the 19-byte text.
        assertEquals(64, hex.length());
        assertEquals("conversion:purchase", AesHelper.crypt(false, unhex(hex), KEY));
    }

    @Test
    public void badKeyOrCipherTextGivesEmptyText() {
        assertEquals("", AesHelper.crypt(true, "x".getBytes(), "short"));
        assertEquals("", AesHelper.crypt(false, new byte[]{1, 2, 3}, KEY));
    }

    @Test
    public void hexPadsSmallBytesAndMapsNegatives() {
        // Each byte gives two digits: 0 gives 00, 15 gives 0f, -1 gives ff and -128 gives 80.
        assertEquals("000fff80", AesHelper.toHex(new byte[]{0, 15, -1, -128}));
    }
}
