/*
 * Checks that a file matches a detached RSA signature file, using a public key embedded in the
 * code.
 */
package com.tencent.weex.js;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.util.FileUtils;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 签名验证
 */

public class SignatureVerifier {
    private String signaturePath;
    private String filePath;

    public SignatureVerifier(String signaturePath, String filePath) {
        this.signaturePath = signaturePath;
        this.filePath = filePath;
    }

    /**
     * Reads the data file and the signature file whole. A missing or empty file gives false, and
     * so does any error, including running out of memory on a large file.
     */
    public boolean verify() {
        boolean isValid = false;
        // Base64 text of an X.509-encoded RSA public key. It is decoded in verifyRsa.
        String key = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNS7HUffZc1mWY+NIeWooN4bKk\n" +
                "1XvTsJrH5uBpse+OWbLk4wn8fSkinBWIprWQYLa4foHFShhgwqtVe9Qcy2Ub5OI+\n" +
                "FyQYFQGVw9RQsDl6N3zBgrgH9JKoODL735RFie63p33jVaFhmfY5WQAfzXnmDMcR\n" +
                "wVm+NC0hC3rlh0RmBQIDAQAB";
        try {
            if (!FileUtils.fileExists(filePath)) {
                return false;
            }
            if (!FileUtils.fileExists(signaturePath)) {
                return false;
            }
            byte[] fileData = FileUtils.readFileBytesFromPath(filePath);
            byte[] signData = FileUtils.readFileBytesFromPath(signaturePath);

            if (fileData == null || fileData.length == 0) {
                return false;
            }

            if (signData == null || signData.length == 0) {
                return false;
            }
            isValid = verifyRsa(fileData, key, signData);

        } catch (OutOfMemoryError e) {
            isValid = false;
        } catch (Throwable e) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Returns false for null or empty input, an unusable key, or a signature mismatch. Errors from
     * key decoding or verification are swallowed and also give false.
     */
    public static boolean verifyRsa(byte[] fileData, String key, byte[] signdata) {
        boolean isValidSign = false;
        if (fileData == null) {
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        if ((signdata == null) || (signdata.length == 0)) {
            return false;
        }
        if (fileData.length == 0) {
            return false;
        }
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");
            // Flag 0 is Base64.DEFAULT. The decoded bytes are read as an X.509
            // SubjectPublicKeyInfo structure.
            byte[] keyBytes = Base64.decode(key.getBytes("UTF-8"), 0);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
            PublicKey publicKey = kf.generatePublic(keySpec);
            // The signature must be SHA-1 with RSA over the raw file bytes, so a signature made
            // with any other algorithm fails.
            Signature signetcheck = Signature.getInstance("SHA1WithRSA");
            signetcheck.initVerify(publicKey);
            signetcheck.update(fileData);
            isValidSign = signetcheck.verify(signdata);
        } catch (Throwable e1) {

        }
        return isValidSign;
    }

}
