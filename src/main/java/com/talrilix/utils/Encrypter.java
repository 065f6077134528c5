package com.talrilix.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encoding of the server protocol: PostRequest passes every request value through encrypt and
 * every reply body through decrypt, and the Retrofit calls send their query values encrypted.
 * Text is taken as UTF-8, enciphered with AES/CBC/PKCS5Padding under the fixed app key and IV, and
 * written as standard Base64 on one line (no line breaks). Uses java.util.Base64 so that a plain
 * JVM (a stand-in server) can run the same class.
 */
public class Encrypter {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    // AES-128 key and IV shared with the server.
    private static final byte[] KEY = "Tx7#qLm2@Wd9$Rb4".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "Pz3!kVn8&Hs5*Gc1".getBytes(StandardCharsets.US_ASCII);

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }

    /**
     * Returns the Base64 text of the enciphered UTF-8 bytes of plainText. The same text always
     * gives the same result (fixed IV); "" gives one block.
     */
    public static String encrypt(String plainText) {
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(encrypted);
        } catch (GeneralSecurityException e) {
            // The key and IV are fixed and valid, so only a platform without AES gets here.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Reverses encrypt. Surrounding white space is ignored. Returns null when the text is not
     * Base64 or not a ciphertext of this key, which callers treat like a missing reply.
     */
    public static String decrypt(String encryptedText) {
        try {
            byte[] encrypted = Base64.getDecoder().decode(encryptedText.trim());
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            e.printStackTrace();
            return null;
        }
    }
}
