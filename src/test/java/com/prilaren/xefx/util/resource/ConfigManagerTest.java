/*
 * Checks that startup loads each bundled config, that an effect's parameter arrays parse into
 * EffectParams, and that a refresh from the test CDN replaces a config only when the served
 * version is newer. TestApp.serve places a file under TestApp.cdnRoot, and TestApp.await waits for
 * a condition and returns whether it came true, so the tests wait on results rather than on time.
 * After each test the served tree, the downloaded filters file and the stored filter version are
 * removed, and FilterManager's cached groups are cleared, so the next test sees the bundled
 * filters again.
 */
package com.prilaren.xefx.util.resource;

import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.bean.EffectParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * The startup load writes this file, so the download test waits for it before it serves newer
     * configs.
     */
    private final File filtersFile = new File(ConfigManager.configDir, "filters_config.json");

    @After
    public void restoreBundledFilters() throws Exception {
        FileUtils.deleteRecursively(TestApp.cdnRoot);
        filtersFile.delete();
        // Zero, so a filter version stored by one test does not carry into the next.
        ConfigManager.putInt("filterVersion", 0);
        forgetFilterGroups();
    }

    /** FilterManager reads its config once a run; this stands for the next start. */
    private static void forgetFilterGroups() throws Exception {
        // builtinGroups is a private static cache; setting it to null makes the next FilterManager
        // call read the config file again.
        Field cache = FilterManager.class.getDeclaredField("builtinGroups");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @Test
    public void startUpLoadsTheBundledConfigs() throws Exception {
        // App.onCreate, as the manifest starts it, loads the configs on a background thread; its last
        // step (ProManager.rollRewardRating) stores this start's rate_activity.
        assertTrue(TestApp.await(() -> App.context.getSharedPreferences("pro_state", 0).contains("rate_activity")));
        // Each check reads the first entry of one bundled config, so it shows that config was
        // parsed, not only that its file exists.
        assertEquals(1, ConfigManager.getBundledVersionConfig().filterVersion);
        assertEquals("Film", FilterManager.getFilterList().get(0).category);
        assertEquals("Sunset", SkyConfigUtil.getSkyGroups().get(0).category);
        assertEquals("Happy", MusicManager.loadCategories().get(0).category);
        assertEquals("sunset_02", NewResManager.getConfig().popResources.get(0).resName);
    }

    /** An effect's shader parameter sets, as the effect config gives them, all reach the renderer's getters. */
    @Test
    public void effectParameterSetsAreReadFromTheConfig() {
        EffectParams params = JsonUtils.parseObject("{\"VHSParams\":[1],\"radialBlurParams\":[0.5],\"grainParams\":[2]}", EffectParams.class);
        assertEquals(1f, params.getVHSParams()[0], 0);
        assertEquals(0.5f, params.getRadialBlurParams()[0], 0);
        assertEquals(2f, params.getGrainParams()[0], 0);
    }

    @Test
    public void aNewerConfigOnTheCdnIsDownloadedAndServedAnOlderOneIsKept() throws Exception {
        // Waits for the startup load to finish, so it cannot write its results after the newer
        // files are served.
        TestApp.await(() -> filtersFile.exists() && ConfigManager.getRatingConfig() != null);
        // filterVersion 2 is above the bundled 1 checked in the startup test, so the filters are
        // expected to be replaced. skyVersion 1 is not newer, so the sky config is expected to
        // stay as it is.
        TestApp.serve("xefx/config_v190/version_config.json", "{\"filterVersion\": 2, \"skyVersion\": 1}");
        TestApp.serve("xefx/config_v190/filters_config.json",
                "[{\"category\": \"Remote\", \"filters\": [{\"lutImage\": \"r.png\", \"showName\": \"R\"}]}]");
        TestApp.serve("xefx/config_v190/sky_config.json", "[{\"category\": \"RemoteSky\", \"skyItems\": []}]");

        ConfigManager.loadAllConfigsAsync();

        assertTrue(TestApp.await(() -> ConfigManager.getInt("filterVersion", 0) == 2));
        assertTrue(FileUtils.readStringFromFile(filtersFile.getPath()).contains("Remote"));
        // Clears the cache to stand for a restart; without this, getGroupList would still return
        // the groups read before the download.
        forgetFilterGroups();
        assertEquals("Remote", FilterManager.getGroupList().get(0).category);
        File sky = new File(ConfigManager.configDir, "sky_config.json");
        // The served RemoteSky group must not reach the local sky file, and the stored sky version
        // must stay at 1.
        assertFalse(FileUtils.readStringFromFile(sky.getPath()).contains("RemoteSky"));
        assertEquals(1, ConfigManager.getInt("skyVersion", 0));
    }
}
