/*
 * Verifies a signed purchase string. The base64 X.509 RSA key is decoded, and a SHA1withRSA
 * verifier checks the UTF-8 bytes of the data against the base64-decoded signature.
 */
package com.prilaren.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature against the app's base64 RSA public key. */
public class Security {

    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws Exception {
        // Any empty or null input gives false before any crypto call is made; a malformed key or
        // non-base64 text throws out of the method instead.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }
}
