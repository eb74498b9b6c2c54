/*
 * Turns a string into Base64 text of its DES/CBC ciphertext and back, using a key fixed in the
 * code, an IV of bytes 1 to 8 and the Bouncy Castle provider. encrypt and decrypt do the UTF-8 and
 * Base64 steps and pass the raw bytes to desEncrypt and desDecrypt. Those two build the key, IV
 * and cipher anew on every call, so calls share no state.
 */
package com.prilaren.feedback.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCrypto {
    // Simple encrypt
    public static String encrypt(String strToEnc) {
        if (strToEnc == null) {
            return null;
        }
        String strB64Encode = null;
        byte[] byteEncode = null;
        try {
            byteEncode = desEncrypt(strToEnc.getBytes("utf-8"),
                    "des-key-placeholder".getBytes("utf-8"));
        } catch (Exception e) {
            // Any failure in building the key or encrypting is swallowed and reported as null, the
            // same result as null input.
            return null;
        }
        // PKCS7 padding always adds 1 to 8 bytes, so 5 UTF-8 bytes become 8 bytes of ciphertext
        // and 8 bytes become 16. NO_WRAP keeps the Base64 on one line, so 8 bytes give 12
        // characters.
        strB64Encode = Base64.encodeToString(byteEncode,Base64.NO_WRAP);
        return strB64Encode;
    }

    // encrypt
    @SuppressWarnings("restriction")
    private static byte[] desEncrypt(byte[] byteP, byte[] byteK)
            throws Exception {

        SecretKey key = null;
        byte[] byteMi = null;
        // DESKeySpec reads only the first 8 bytes of the key and throws if fewer are given.
        DESKeySpec desKS = new DESKeySpec(byteK);

        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

        key = skf.generateSecret(desKS);

        IvParameterSpec iv = new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });

        // Registers Bouncy Castle before the "BC" cipher is requested below. Once it is installed,
        // later calls add nothing and return -1.
        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "BC");

        cipher.init(Cipher.ENCRYPT_MODE, key, iv);

        byteMi = cipher.doFinal(byteP);

        return byteMi;
    }

    // Simple decrypt
    public static String decrypt(String strToDec) {
        if (strToDec == null) {
            return null;
        }
        String strDB64Decode = null;
        byte[] byteB64Decode = null;
        byte[] byteDeMiCode = null;

        try {
            byteB64Decode = Base64.decode(strToDec.getBytes("utf-8"),
                    Base64.NO_WRAP);
            byteDeMiCode = desDecrypt(byteB64Decode,
                    "des-key-placeholder".getBytes());
        } catch (Exception e1) {
            byteDeMiCode = null;
        }
        // Unlike encrypt, a failure here gives an empty string, not null. Failures include bad
        // Base64, bad padding or a key error.
        if (byteDeMiCode == null) {
            return "";
        }
        try {
            strDB64Decode = new String(byteDeMiCode, "utf-8");
        } catch (UnsupportedEncodingException e) {
            strDB64Decode = null;
        }
        return strDB64Decode;
    }

    // decrypt
    @SuppressWarnings("restriction")
    private static byte[] desDecrypt(byte[] byteM, byte[] byteK)
            throws Exception {
        SecretKey key = null;
        byte[] byteMing = null;

        DESKeySpec desKS = new DESKeySpec(byteK);

        SecretKeyFactory skf = SecretKeyFactory.getInstance("DES");

        key = skf.generateSecret(desKS);

        IvParameterSpec iv = new IvParameterSpec(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8 });

        Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS7Padding", "BC");

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byteMing = cipher.doFinal(byteM);

        return byteMing;
    }
}
