package com.gartaria.android.core.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hash and key derivation functions of the device's login schemes, all over raw bytes.
 */
public final class KeoComCrypto {

    private static final String HMAC_SHA256 = "HmacSHA256";

    private KeoComCrypto() {
    }

    /** Session password hash: the first 16 bytes of SHA-256 of the UTF-8 password. */
    public static byte[] GartaRia_Session_Password_Hash(String password) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        // Keeps 16 of the 32 digest bytes.
        return Arrays.copyOf(digest, 16);
    }

    /** HMAC-SHA256 of input under key (32 bytes). */
    public static byte[] HmacSHA256(byte[] input, byte[] key) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(key, HMAC_SHA256));
        return mac.doFinal(input);
    }

    /**
     * PBKDF2 (RFC 8018) with HMAC-SHA256 as PRF. The password is used as raw bytes (the JCE
     * factory only takes chars), keyLength is in bits.
     */
    public static byte[] PBKDF2WithHmacSHA256(byte[] password, byte[] salt, int iterations, int keyLength)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_SHA256);
        mac.init(new SecretKeySpec(password, HMAC_SHA256));
        int hLen = mac.getMacLength();
        // keyLength is in bits and rounds down to whole bytes: 256 gives 32 bytes, which is one
        // HMAC-SHA256 block.
        byte[] out = new byte[keyLength / 8];
        for (int block = 1, off = 0; off < out.length; block++, off += hLen) {
            // U1 = PRF(password, salt || INT(block)), Ui = PRF(password, Ui-1), T = U1 ^ ... ^ Uc
            mac.update(salt);
            // INT(block) is 4 bytes big-endian: block 1 is 00 00 00 01.
            byte[] u = mac.doFinal(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            byte[] t = u.clone();
            // iterations below 1 acts like 1, leaving T = U1.
            for (int i = 1; i < iterations; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < hLen; j++) {
                    t[j] ^= u[j];
                }
            }
            // The last block is cut to fit: keyLength 384 gives 48 bytes, and the second block
            // adds 16.
            System.arraycopy(t, 0, out, off, Math.min(hLen, out.length - off));
        }
        return out;
    }
}
