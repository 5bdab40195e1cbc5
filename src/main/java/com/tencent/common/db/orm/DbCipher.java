/*
 * Turns stored text into a marked Base64 string and stored blobs into marked byte arrays, and back
 * again, with one AES key and IV derived once from a SHA-256 digest. The mark lets decrypt pass
 * unmarked values through and keeps encrypt from encrypting an already marked string twice.
 * Failures inside the cipher are rethrown as IllegalStateException, which StorageHelper's catch
 * blocks log.
 */
package com.tencent.common.db.orm;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the text and blob values stored in the databases (AES/CBC with the app's fixed key and
 * IV, so equal values give equal cipher text and can be matched in a where clause). Values that
 * carry no cipher mark, such as table names or rows written before, are returned unchanged.
 */
public final class DbCipher {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String MARK = "~c1~";
    private static final byte[] BLOB_MARK = {0x7f, 'c', '1', 0x7f};
    private static SecretKeySpec key;
    private static IvParameterSpec iv;

    private DbCipher() {
    }

    /**
     * Derives the key and IV once under the class lock: the first 16 digest bytes form the AES-128
     * key and the last 16 the IV. A new Cipher is made on each call because a Cipher object keeps
     * state between calls.
     */
    private static synchronized Cipher cipher(int mode) throws Exception {
        if (key == null) {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("com.tencent.kapu.db".getBytes(UTF8));
            key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
            iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
        }
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, key, iv);
        return c;
    }

    public static String encrypt(String plain) {
        // Text that already carries the mark is returned as it is, so passing a stored value
        // through encrypt again leaves it unchanged.
        if (plain == null || plain.startsWith(MARK)) {
            return plain;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
            // PKCS5 padding rounds up to 16-byte blocks: "hello" gives 16 bytes, which is 24
            // Base64 characters and 28 with the mark; NO_WRAP keeps the result on one line.
            return MARK + Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String stored) {
        if (stored == null || !stored.startsWith(MARK)) {
            return stored;
        }
        try {
            byte[] in = Base64.decode(stored.substring(MARK.length()), Base64.NO_WRAP);
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] encrypt(byte[] plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(plain);
            // The result is the four mark bytes followed by the cipher text, so 5 plain bytes give
            // 4 + 16 = 20 bytes.
            byte[] result = Arrays.copyOf(BLOB_MARK, BLOB_MARK.length + out.length);
            System.arraycopy(out, 0, result, BLOB_MARK.length, out.length);
            return result;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] decrypt(byte[] stored) {
        // Arrays shorter than the mark or not starting with it are returned unchanged.
        if (stored == null || stored.length < BLOB_MARK.length
                || !Arrays.equals(BLOB_MARK, Arrays.copyOf(stored, BLOB_MARK.length))) {
            return stored;
        }
        try {
            return cipher(Cipher.DECRYPT_MODE).doFinal(stored, BLOB_MARK.length, stored.length - BLOB_MARK.length);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
