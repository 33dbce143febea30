/*
 * Decrypts a whole buffer in one doFinal call, using a new Cipher for each call.
 */
package com.quavafen.utils.codec;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 响应体解密（Content-Type为application/x-xmiles的响应）。
 * 协议：AES/ECB/PKCS5Padding，密钥为给定的字节本身。
 */
public class CipherUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // AES accepts only 16, 24 or 32-byte keys; other lengths, and data with bad padding, throw
        // GeneralSecurityException subclasses to the caller.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        return cipher.doFinal(data);
    }
}
