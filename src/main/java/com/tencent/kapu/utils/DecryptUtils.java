/*
 * Both directions build a fresh AES/CBC/PKCS5Padding cipher from the UTF-8 bytes of key and iv.
 * Any failure, such as a key or iv of the wrong length, ends as an empty result rather than an
 * exception.
 */
package com.tencent.kapu.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC of the stored login token: the text is kept as Base64 of the cipher bytes.
 */
public final class DecryptUtils {

    /**
     * Byte length of an AES-128 key. The UTF-8 bytes of key must have a valid AES length and those
     * of iv must be 16 bytes, or init throws.
     */
    public static final int AES_KEY_LENGTH = 16;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private DecryptUtils() {
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(UTF8), "AES"), new IvParameterSpec(iv.getBytes(UTF8)));
        return cipher;
    }

    /** The encrypted text, or "" when text, key or iv is unusable. */
    public static String aesEncrypt(String text, String key, String iv) {
        if (TextUtils.isEmpty(text) || key == null || iv == null) {
            return "";
        }
        try {
            // NO_WRAP keeps the Base64 on one line, and aesDecrypt decodes with the same flag.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The decrypted text, or "" when it cannot be decrypted with key and iv. */
    public static String aesDecrypt(String text, String key, String iv) {
        if (TextUtils.isEmpty(text) || key == null || iv == null) {
            return "";
        }
        try {
            // A wrong key or iv, corrupt cipher bytes or invalid Base64 all throw here and yield
            // "".
            return new String(cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return "";
        }
    }
}
