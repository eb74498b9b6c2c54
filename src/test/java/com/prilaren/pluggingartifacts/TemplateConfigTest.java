/*
 * Robolectric tests cover TemplateConfigManager's CDN config check and PulselyFileManager's
 * template downloads. Each config test serves a version file and both config files through
 * TestApp.serve, calls init on the singleton manager, and waits until versionConfig reaches the
 * served versions. The tests expect a config file to be replaced only when its version grew and
 * its download was whole. The two music tests follow a download through the Template's percent and
 * the manager's status, one directly and one through MusicAdapter taps.
 */
package com.prilaren.pluggingartifacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prilaren.pluggingartifacts.adapter.MusicAdapter;
import com.prilaren.pluggingartifacts.bean.Template;
import com.prilaren.pluggingartifacts.bean.event.UgcTemplateUpdateEvent;
import com.prilaren.pluggingartifacts.manager.PulselyFileManager;
import com.prilaren.pluggingartifacts.manager.TemplateConfigManager;
import com.prilaren.utils.FileUtils;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.ryzenrise.xefx.R;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TemplateConfigTest {
    /**
     * Counts update events posted on the default EventBus. volatile lets the polling test thread
     * see the counts.
     */
    public static class UgcUpdates {
        public volatile int count;

        /**
         * With no thread mode given, EventBus runs this on the posting thread.
         */
        @Subscribe
        public void onEvent(UgcTemplateUpdateEvent event) {
            count++;
        }
    }

    @Test
    public void newerConfigsAreDownloadedFromTheCdn() throws Exception {
        TestApp.serve("xefx/config/gp_pulsely_version.json", "{\"templateVersion\":5,\"ugcTemplateVersion\":2}");
        // The template's sample video is served too, so its later download can finish.
        TestApp.serve("xefx/config/gp_templates.json",
                "[{\"name\":\"Fresh\",\"music\":\"fresh.m4a\",\"video\":\"fresh.mp4\",\"detail\":\"fresh.json\",\"duration\":12.5}]");
        TestApp.serve("xefx/config/gp_ugc_templates.json", "[{\"music\":\"remote.m4a\"}]");
        TestApp.serve("intromaker/pulsely/video/fresh.mp4", "video bytes");
        UgcUpdates updates = new UgcUpdates();
        // Registered before init, so an update event posted during init is not missed.
        EventBus.getDefault().register(updates);

        TemplateConfigManager manager = TemplateConfigManager.getInstance();
        manager.init();
        // The bundled configs (version 1) are copied first; the CDN's versions are newer.
        assertTrue(TestApp.await(() -> manager.versionConfig.templateVersion == 5
                && manager.versionConfig.ugcTemplateVersion == 2 && updates.count == 1));
        File templates = new File(TemplateConfigManager.configDir, "gp_templates.json");
        assertTrue(FileUtils.readStringFromFile(templates.getPath()).contains("Fresh"));
        // Music configs come from the ugc templates file, whose only entry names remote.m4a.
        assertEquals("remote.m4a", manager.getMusicConfigs().get(0).music);
        // Unregistered so that later tests posting on the default bus do not reach this
        // subscriber.
        EventBus.getDefault().unregister(updates);
        // The new first template's sample video is queued and fetched.
        File video = PulselyFileManager.getInstance().getVideoFile("fresh.mp4");
        assertTrue(TestApp.await(video::exists));
        assertEquals(DownloadStatus.SUCCESS, PulselyFileManager.getInstance().getVideoDownloadStatus("fresh.mp4"));
    }

    @Test
    public void configsWhoseVersionDidNotGrowAreKept() throws Exception {
        // Templates report version 0, not above the local one, while ugc reports 9 and must be
        // taken.
        TestApp.serve("xefx/config/gp_pulsely_version.json", "{\"templateVersion\":0,\"ugcTemplateVersion\":9}");
        TestApp.serve("xefx/config/gp_templates.json", "[{\"name\":\"Remote\"}]");
        TestApp.serve("xefx/config/gp_ugc_templates.json", "[]");
        TemplateConfigManager manager = TemplateConfigManager.getInstance();
        manager.init();
        int local = manager.versionConfig.templateVersion;
        // The grown ugc version shows that the CDN's version file was read.
        assertTrue(TestApp.await(() -> manager.versionConfig.ugcTemplateVersion == 9));
        assertEquals(local, manager.versionConfig.templateVersion);
        String templates = FileUtils.readStringFromFile(new File(TemplateConfigManager.configDir, "gp_templates.json").getPath());
        // A missing file, read as null, also passes, but the file must not hold the remote
        // templates.
        assertFalse(templates != null && templates.contains("Remote"));
    }

    @Test
    public void aTruncatedTemplateConfigIsNotKeptSoTheNextCheckFetchesItAgain() throws Exception {
        TestApp.serve("xefx/config/gp_pulsely_version.json", "{\"templateVersion\":11,\"ugcTemplateVersion\":12}");
        // The JSON stops inside a string, so it cannot be parsed.
        TestApp.serve("xefx/config/gp_templates.json", "[{\"name\":\"Cut");
        TestApp.serve("xefx/config/gp_ugc_templates.json", "[]");
        TemplateConfigManager manager = TemplateConfigManager.getInstance();
        manager.init();
        // Reaching ugc version 12 shows that the version file was handled despite the broken
        // templates file.
        assertTrue(TestApp.await(() -> manager.versionConfig.ugcTemplateVersion == 12));

        // With a whole file now served, a second check on the version file must fetch templates
        // again. That only happens if version 11 was not stored after the truncated download.
        TestApp.serve("xefx/config/gp_templates.json", "[{\"name\":\"Whole\"}]");
        manager.fetchConfig("gp_pulsely_version.json", 0);
        File templates = new File(TemplateConfigManager.configDir, "gp_templates.json");
        assertTrue(TestApp.await(() -> manager.versionConfig.templateVersion == 11
                && FileUtils.readStringFromFile(templates.getPath()).contains("Whole")));
    }

    @Test
    public void templateMusicDownloadReportsItsProgressAndState() throws Exception {
        TestApp.serve("intromaker/pulsely/music/beat.m4a", "music bytes");
        PulselyFileManager files = PulselyFileManager.getInstance();
        Template template = new Template();
        template.music = "beat.m4a";
        // A file that was never fetched reports FAIL.
        assertEquals(DownloadStatus.FAIL, files.getMusicDownloadStatus("beat.m4a"));
        files.enqueueTemplateMusic(template);
        // Progress is reported on the Template object itself, ending at 100.
        assertTrue(TestApp.await(() -> template.getPercent() == 100));
        assertTrue(files.getMusicFile("beat.m4a").exists());
        assertEquals(DownloadStatus.SUCCESS, files.getMusicDownloadStatus("beat.m4a"));
    }

    @Test
    public void musicListDownloadsATappedTemplateThenSelectsItAndKeepsProLocked() throws Exception {
        TestApp.serve("intromaker/pulsely/music/tap.m4a", "music bytes");
        Template free = new Template();
        free.music = "tap.m4a";
        free.detail = "tap.json";
        Template pro = new Template();
        pro.music = "pro.m4a";
        pro.pro = true;
        List<Template> selected = new ArrayList<>();
        MusicAdapter adapter = new MusicAdapter(Arrays.asList(free, pro), new MusicAdapter.TemplateListener() {
            @Override
            public boolean onTemplateSelected(Template template) {
                return selected.add(template);
            }

            @Override
            public void onHomeMadeClicked() {
            }
        }, -2);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder[] rows = new RecyclerView.ViewHolder[2];
        for (int i = 0; i < 2; i++) {
            rows[i] = adapter.onCreateViewHolder(parent, adapter.getItemViewType(i));
            adapter.onBindViewHolder(rows[i], i);
        }
        // The free row shows the download icon while tap.m4a is not on disk.
        assertEquals(View.VISIBLE, rows[0].itemView.findViewById(R.id.iv_download).getVisibility());

        // The first tap only downloads, and the listener is not told. The second tap on the
        // downloaded template selects it.
        rows[0].itemView.performClick();
        assertTrue(TestApp.await(() -> free.getPercent() == 100));
        assertTrue(selected.isEmpty());
        rows[0].itemView.performClick();
        assertEquals(Arrays.asList(free), selected);
        // The unpaid pro template only tells the listener; nothing is downloaded for it.
        rows[1].itemView.performClick();
        assertEquals(Arrays.asList(free, pro), selected);
        // pro.m4a is never fetched, so its status stays FAIL.
        assertEquals(DownloadStatus.FAIL, PulselyFileManager.getInstance().getMusicDownloadStatus("pro.m4a"));
    }
}
