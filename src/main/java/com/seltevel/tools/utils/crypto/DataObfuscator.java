package com.seltevel.tools.utils.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The encoding of the values in the sharedPrefs table: the UTF-8 bytes of the value XORed with
 * the SHA-256 digest of its key, repeated, in Base64. Every app of the maker reads back with the
 * key what another wrote; no value is stored plain.
 */
public class DataObfuscator {

    private static MessageDigest digest;

    public static synchronized void Init() {
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String obfuscate(String value, String key) {
        byte[] bytes = xor(value.getBytes(StandardCharsets.UTF_8), key);
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String unobfuscate(String stored, String key) {
        byte[] bytes = xor(Base64.decode(stored, Base64.NO_WRAP), key);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static synchronized byte[] xor(byte[] bytes, String key) {
        byte[] pad = digest.digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            result[i] = (byte) (bytes[i] ^ pad[i % pad.length]);
        }
        return result;
    }
}
