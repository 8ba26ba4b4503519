package com.drasaren.drasaren_commercial;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric encryption of lock passwords before they are stored in Firebase. AES-256 in GCM mode;
 * the AES key is the SHA-256 hash of the key text. Each encryption draws a fresh random IV and
 * returns Base64 (no line breaks) of IV followed by cipher text and tag. Decryption with another
 * key fails the tag check and throws, so a wrong key never yields text.
 */
public class CryptLib {

    private static final int IV_LENGTH = 12;
    private static final int TAG_LENGTH_BITS = 128;

    private final Cipher cipher;
    private final MessageDigest sha256;
    private final SecureRandom random = new SecureRandom();

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/GCM/NoPadding");
        sha256 = MessageDigest.getInstance("SHA-256");
    }

    public String encryptPlainTextWithRandomIV(String plainText, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        byte[] cipherText = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));

        byte[] out = new byte[IV_LENGTH + cipherText.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(cipherText, 0, out, IV_LENGTH, cipherText.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * Throws (javax.crypto.AEADBadTagException) when the key is not the one used to encrypt or the
     * text was altered; throws IllegalArgumentException when the text is not Base64 or too short.
     */
    public String decryptCipherTextWithRandomIV(String cipherText, String key) throws Exception {
        byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
        if (in.length < IV_LENGTH) {
            throw new IllegalArgumentException("cipher text too short");
        }
        byte[] iv = Arrays.copyOfRange(in, 0, IV_LENGTH);
        cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private SecretKeySpec aesKey(String key) {
        return new SecretKeySpec(sha256.digest(key.getBytes(StandardCharsets.UTF_8)), "AES");
    }
}
