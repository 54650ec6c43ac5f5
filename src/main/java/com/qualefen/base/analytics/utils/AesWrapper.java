package com.qualefen.base.analytics.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The analytics cache files' format: AES/CBC/PKCS5Padding under this class's own key, a fresh
 * 16-byte IV first, then the cipher text. Only this class writes and reads it.
 */
public class AesWrapper {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;
    private static final SecretKeySpec KEY =
            new SecretKeySpec("QualeFenAnalytic".getBytes(StandardCharsets.US_ASCII), "AES");
    /**
     * Per instance; each encode draws a new IV from it.
     */
    private final SecureRandom random = new SecureRandom();

    public byte[] encode(byte[] data) {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh IV each time, so equal inputs give different files.
        random.nextBytes(iv);
        byte[] cipherText = run(Cipher.ENCRYPT_MODE, iv, data, 0);
        // Example: 20 data bytes pad to 32 cipher bytes, so the file is 16 + 32 = 48 bytes.
        byte[] file = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
        System.arraycopy(cipherText, 0, file, IV_LENGTH, cipherText.length);
        return file;
    }

    /** Throws IllegalStateException when data is not in this format. */
    public byte[] decode(byte[] data) {
        // The IV is read back from the first 16 bytes; data shorter than that fails in run.
        return run(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH), data, IV_LENGTH);
    }

    private static byte[] run(int mode, byte[] iv, byte[] data, int offset) {
        try {
            // A new Cipher per call, so one AesWrapper can be used from several threads.
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, KEY, new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new IllegalStateException("Not an analytics cache file", e);
        }
    }
}
