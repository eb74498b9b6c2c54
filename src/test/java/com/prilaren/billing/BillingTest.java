/*
 * Robolectric test of the purchase path. With the store not connected, a purchase is answered
 * unsuccessfully and the items stay locked. A purchase record unlocks the feature only when its
 * signature verifies against the public key passed to init. The test uses two classes named
 * BillingManager: the app's manager in the util package and the unqualified one in this package.
 */
package com.prilaren.billing;

import android.util.Base64;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.prilaren.xefx.App;
import com.prilaren.xefx.util.ProManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * One unacknowledged purchase of the yearly item with state 0; the signature covers these
     * exact bytes.
     */
    private static final String JSON = "{\"productId\":\"com.ryzenrise.xefx.yearly\",\"purchaseToken\":\"t1\",\"purchaseState\":0,\"acknowledged\":false}";

    @Test
    public void storeOffDeviceAnswersUnpaidAndItemsStayLocked() {
        com.prilaren.xefx.util.BillingManager.getInstance().init(App.context);
        // Running the main looper lets the connection attempt's posted work run, yet the store
        // still reports not ready.
        ShadowLooper.idleMainLooper();
        assertFalse(BillingManager.getInstance().isReady());
        // A one-element array lets the anonymous callback write the answer.
        String[] answer = new String[1];
        com.prilaren.xefx.util.BillingManager.getInstance().purchase(null, "com.ryzenrise.xefx.yearly",
                new com.prilaren.xefx.util.BillingManager.BillingCallback() {
                    public void onPurchaseResult(boolean isSuccess, String errorCode) { answer[0] = isSuccess + errorCode; }
                    public void onPurchaseCancel() { }
                });
        // The answer joins isSuccess with the error text, so false comes first.
        assertEquals("falseGoogle service is not available", answer[0]);
        // Even unlockPro(true) leaves the feature locked here.
        ProManager.unlockPro(true);
        assertFalse(ProManager.isFeatureUnlocked());
        assertFalse(com.prilaren.texteditassist.billing.BillingManager.getInstance().isPurchased(4));
    }

    @Test
    public void onlyAPurchaseSignedForTheKeyUnlocks() throws Exception {
        // A fresh RSA pair is made on each run; its public key is Base64-encoded with no line
        // breaks, as init takes it.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        // Signs the UTF-8 bytes of JSON with SHA1withRSA.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(JSON.getBytes(StandardCharsets.UTF_8));
        String sig = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        com.prilaren.xefx.util.BillingManager.getInstance().init(App.context);
        BillingManager billing = BillingManager.getInstance();
        billing.purchase(null, "com.ryzenrise.xefx.yearly", "inapp");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // Before the key is set, even a correctly signed purchase does not unlock.
        billing.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(JSON, sig)));
        assertFalse(ProManager.isFeatureUnlocked());
        // A signature that does not verify also leaves the feature locked.
        billing.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(JSON, "AAAA")));
        assertFalse(ProManager.isFeatureUnlocked());

        // Once init is given the matching key, the same signed purchase unlocks.
        billing.init(App.context, key);
        billing.onPurchasesUpdated(ok, Collections.singletonList(new Purchase(JSON, sig)));
        assertTrue(ProManager.isFeatureUnlocked());
        assertTrue(com.prilaren.texteditassist.billing.BillingManager.getInstance().hasPurchased(5));
        // unlockPro(false) clears the VIP state.
        ProManager.unlockPro(false);
        assertFalse(ProManager.isVip());
    }
}
