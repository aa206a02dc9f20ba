/*
 * Encrypts a string with the RSA public key embedded below, using PKCS#1 v1.5 padding. The
 * ciphertext is returned as Base64 on a single line.
 */
package com.pelnetro.yunxietong.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA加密：用服务端公钥加密密码
 */
public class RSAUtil {

    /**
     * Base64 text of an X.509 SubjectPublicKeyInfo, the form X509EncodedKeySpec accepts.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCVA/XwrGS6HCky0tEqPXgZ/l+r8KvY3s4BQoQi/yLyMuHJwmdHSrzXs+X0W+8k5koxgJscyxxuAKeZmCo04/mgl6OPcGBluY+mfD8FVtYQtxfr7wWao/EIe7g/rUPh0pDTG9zb3xnCMPrYsP7WNlxy9PQFjojUXO9rX2g++LJTLwIDAQAB";

    public static String encryptByPublic(String content) throws Exception {
        // The key and the Cipher are rebuilt on every call, so nothing is shared between threads.
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // Works on the UTF-8 bytes. PKCS#1 v1.5 allows at most the key length in bytes minus 11,
        // and longer content makes doFinal throw.
        return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
