package com.prilaren.xefx.util.resource;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.ToolboxBean;
import com.prilaren.xefx.util.AssetsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The main screen's tool cards (config/toolbox_config.json) and their preview videos (bundled or on the CDN). */
public class ToolboxManager {

    private static final File videoDir = new File(ConfigManager.filesDir, "toolbox");

    /** A new list on every call, so the caller may remove the tools the device can't run. */
    public static List<ToolboxBean> getToolboxBeans() {
        List<ToolboxBean> beans = JsonUtils.parse(AssetsUtil.readAssetToString("config/toolbox_config.json"),
                new TypeReference<List<ToolboxBean>>() {
                });
        return beans == null ? new ArrayList<>() : beans;
    }

    public static File getVideoFile(String video) {
        return new File(videoDir, video);
    }

    public static String getVideoUrl(String video) {
        return CdnManager.getInstance().getVersionedUrl(false, "toolbox/" + video);
    }
}
