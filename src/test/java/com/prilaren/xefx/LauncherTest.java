package com.prilaren.xefx;

import android.app.Activity;

import com.prilaren.xefx.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherFromManifestStartsMainActivity() throws Exception {
        Activity activity = Start.launch(Start.intentFor(null, null));
        assertTrue(activity instanceof MainActivity);
        assertEquals(activity.getApplication(), App.context);
        assertNotNull(activity.findViewById(com.ryzenrise.xefx.R.id.rv_template));
    }
}
