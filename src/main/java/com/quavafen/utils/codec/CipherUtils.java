package com.quavafen.utils.codec;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 响应体解密（Content-Type为application/x-xmiles的响应）。
 * 协议：AES/ECB/PKCS5Padding，AES密钥为给定密钥字节的MD5摘要（16字节）。
 */
public class CipherUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(key));
        return cipher.doFinal(data);
    }

    private static SecretKeySpec deriveKey(byte[] key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(key != null ? key : new byte[0]);
        return new SecretKeySpec(digest, "AES");
    }
}
