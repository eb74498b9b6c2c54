package com.prilaren.xefx.activity;

import android.app.Activity;

import com.prilaren.xefx.Start;
import com.prilaren.xefx.util.ProManager;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {

    /** The store answers unpaid: every offer leaves the screen open and the features locked. */
    @Test
    public void purchaseOffersStayLockedWhenTheStoreAnswersUnpaid() throws Exception {
        Activity activity = Start.launch(Start.intentFor(ProActivity.class.getName(), "source:int=3"));
        assertNotNull(activity.findViewById(R.id.rv_images));
        activity.findViewById(R.id.ll_monthly).performClick();
        activity.findViewById(R.id.ll_yearly).performClick();
        activity.findViewById(R.id.ll_one_time).performClick();
        ((ProActivity) activity).refreshPro();
        assertFalse(activity.isFinishing());
        assertFalse(ProManager.isFeatureUnlocked());
    }
}
