/*
 * Robolectric test of CdnManager. Version lists are served before the app starts, then the test
 * checks URL building, trimming, and the ?v= suffix for listed paths. Its second test reports
 * spaced errors on one URL. Not-found errors leave the user agent alone, eleven server errors
 * switch it, and eleven more make the popup listener report that all agents failed.
 */
package com.prilaren.cdn;

import android.os.Looper;

import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.TestApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CdnManagerTest {

    /**
     * The singleton is shared by both tests and by the app's own start.
     */
    private final CdnManager cdn = CdnManager.getInstance();

    /** Served before the app starts, so its start (PrilarenSdk.init) reads them. */
    @BeforeClass
    public static void serveVersions() throws Exception {
        // Each file maps a path to the version number that is appended as ?v=.
        TestApp.serve("xefx/gzy/v.json", "{\"config_v190/version_config.json\": 7}");
        TestApp.serve("intromaker/gzy/v.json", "{\"purchase/a.m4a\": 3}");
    }

    @AfterClass
    public static void clearCdn() {
        // Deletes the cached files so later test classes do not read these versions.
        FileUtils.deleteRecursively(TestApp.cdnRoot);
    }

    @Test
    public void urlsAreBuiltOnTheSetHostAndVersionedWhenItsVersionsListThem() throws Exception {
        String base = TestApp.cdn.url();
        // Versions load asynchronously, so the test waits until a listed path gets ?v=7.
        assertTrue(TestApp.await(() -> cdn.getVersionedUrl(true, "config_v190/version_config.json").endsWith("?v=7")));
        // Spaces around the path are trimmed; the result is the same URL.
        assertEquals(base + "xefx/config_v190/version_config.json?v=7", cdn.getVersionedUrl(true, " config_v190/version_config.json "));
        // A path not in the version list gets no suffix.
        assertEquals(base + "xefx/config_v190/sky_config.json", cdn.getVersionedUrl(true, "config_v190/sky_config.json"));
        // false selects the intromaker set instead of xefx.
        assertEquals(base + "intromaker/filter_v4/covers/a.jpg", cdn.getVersionedUrl(false, "filter_v4/covers/a.jpg"));

        // A set asked for by name is unversioned until its versions arrive.
        cdn.getResourceUrl("intromaker", "purchase/a.m4a");
        assertTrue(TestApp.await(() -> cdn.getResourceUrl("intromaker", "purchase/a.m4a").equals(base + "intromaker/purchase/a.m4a?v=3")));
        // A blank path gives null.
        assertEquals(null, cdn.getResourceUrl("intromaker", " "));
    }

    @Test
    public void repeatedFailuresSwitchTheAgentThenReportAllFailed() throws Exception {
        AtomicBoolean allFailed = new AtomicBoolean();
        cdn.setPopupListener(() -> allFailed.set(true));
        String url = cdn.getSelfSrcUrl() + "sky_v5/filters/a.zip";
        // Runs pending main-thread work so the agent read is the settled one.
        shadowOf(Looper.getMainLooper()).idle();
        String agent = cdn.getUserAgent();

        report(url, 404, 12);
        // Waits until the error worker has handled every report: its queue is empty and it waits for more.
        Object resolver = ReflectionHelpers.getField(cdn, "resolver");
        Collection<?> queue = ReflectionHelpers.getField(resolver, "errorQueue");
        Thread worker = ReflectionHelpers.getField(resolver, "workerThread");
        // An empty queue alone could pass while the last report is still being handled; WAITING
        // shows the worker has finished it.
        assertTrue(TestApp.await(() -> queue.isEmpty() && worker.getState() == Thread.State.WAITING));
        assertEquals("absent files are not failures", agent, cdn.getUserAgent());

        report(url, 503, 11);
        assertTrue(TestApp.await(() -> !agent.equals(cdn.getUserAgent())));
        // A single switch does not yet count as all failed.
        assertFalse(allFailed.get());

        report(url, 503, 11);
        assertTrue(TestApp.await(allFailed::get));
    }

    /** Errors closer than 30 ms are dropped, so they are spaced. */
    private void report(String url, int code, int times) throws InterruptedException {
        // A 40 ms sleep keeps each report past the 30 ms drop window; 12 reports take about 480
        // ms.
        for (int i = 0; i < times; i++) {
            cdn.reportError(null, code, url);
            Thread.sleep(40);
        }
    }
}
