/*
 * Builds a developer menu of tappable rows, each wired in setupViews to one handler that closes
 * the dialog, flips a persisted flag, resets some app state, shows an info dialog or starts an
 * export. The server mode is read once from AppPreferences when the views are set up. Its click
 * handler writes the inverse back and updates CdnManager.useTestConfig, and the toast asks for a
 * restart. Two exports run on a background thread through ThreadUtil and write JSON into the app
 * cache directory. One is a music config produced by MusicConfigConverter, the other a key-to-URL
 * map of resource covers and previews gathered from several resource managers.
 */
package com.prilaren.xefx.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaren.cdn.CdnManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.AdHelper;
import com.prilaren.xefx.activity.ProActivity;
import com.prilaren.xefx.bean.CameraFxBean;
import com.prilaren.xefx.bean.CameraFxGroupBean;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.EffectGroupBean;
import com.prilaren.xefx.bean.FilterBean;
import com.prilaren.xefx.bean.FilterGroupBean;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.bean.PackBean;
import com.prilaren.xefx.bean.SkyFilterBean;
import com.prilaren.xefx.bean.SkyGroupBean;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.bean.WaterFlowGroupBean;
import com.prilaren.xefx.util.AppPreferences;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.resource.CameraFxManager;
import com.prilaren.xefx.util.resource.EffectConfigUtil;
import com.prilaren.xefx.util.resource.FilterManager;
import com.prilaren.xefx.util.resource.MusicConfigConverter;
import com.prilaren.xefx.util.resource.MusicManager;
import com.prilaren.xefx.util.resource.NewResManager;
import com.prilaren.xefx.util.resource.SkyConfigUtil;
import com.prilaren.xefx.util.resource.StickerPackManager;
import com.prilaren.xefx.util.resource.TemplateManager;
import com.prilaren.xefx.util.resource.TextFontManager;
import com.prilaren.xefx.util.resource.WaterFlowUtil;
import com.ryzenrise.xefx.R;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DebugMenuDialog extends SafeDialog {
    /**
     * Host activity, used to read the ad id, to parent the explain dialog, and to refresh Pro
     * state when the host is a ProActivity.
     */
    private final Activity activity;

    public DebugMenuDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_test);
        setupViews();
    }


    private void setupViews() {
        // Every handler takes the clicked View, and most of them dismiss first so the menu is gone
        // before any toast or background work starts.
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClicked);

        // Read once here: the label and the toggle lambda both use this snapshot, so the toggle
        // writes its inverse even if the preference changed after the views were set up.
        boolean debugServer = AppPreferences.prefs.getBoolean("debug_server", false);
        TextView tvDebug = findViewById(R.id.tv_debug);
        tvDebug.setText(debugServer ? "测试服" : "正式服");
        tvDebug.setOnClickListener(v -> {
            toggleDebugServer(debugServer, v);
        });
        findViewById(R.id.tv_consume).setOnClickListener(this::clearConsumption);
        findViewById(R.id.tv_check_ad).setOnClickListener(this::checkAdId);
        findViewById(R.id.tv_unlock).setOnClickListener(this::toggleFullUnlock);
        findViewById(R.id.tv_rate).setOnClickListener(this::toggleRateGuide);
        findViewById(R.id.tv_new).setOnClickListener(this::enableNewPopup);
        findViewById(R.id.tv_res_name).setOnClickListener(DebugMenuDialog::onResNameClicked);
        findViewById(R.id.tv_res_out).setOnClickListener(this::exportResourceInBackground);
        findViewById(R.id.tv_music_map).setOnClickListener(this::exportConfigInBackground);
    }

    /**
     * Dismisses on the calling thread before handing the export to a background thread; the View
     * is kept only to reach a Context for the cache directory.
     */
    private void exportConfigInBackground(View v) {
        dismiss();
        ThreadUtil.runInBackground(() -> exportLibMusicConfig(v));
    }

    private void toggleDebugServer(boolean debugServer, View v) {
        dismiss();
        // apply() persists asynchronously; the static CdnManager flag is also set so the running
        // process sees the new mode, while the toast asks for a restart to load that server's
        // config.
        AppPreferences.prefsEditor.putBoolean("debug_server", !debugServer).apply();
        CdnManager.useTestConfig = !debugServer;
        if (!debugServer) {
            ToastUtil.show("请重启应用获取测试服配置");
        } else {
            ToastUtil.show("请重启应用获取正式服配置");
        }
    }

    /**
     * Writes only when the converter returns non-null, so a null result shows no toast and leaves
     * any earlier libmusic_config.json in the cache directory as it was.
     */
    private static void exportLibMusicConfig(View v) {
        String configContent = MusicConfigConverter.convert();
        if (configContent != null) {
            FileUtils.writeStringToFile(configContent, v.getContext().getCacheDir() + "/libmusic_config.json");
            ToastUtil.show("配置导出完成");
        }
    }

    private void onCancelClicked(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Both back and the cancel row end here, closing the dialog through Dialog's cancel path
        // instead of dismiss().
        cancel();
    }

    /**
     * Clears NewResManager's shown mark for the new-resource popup so that popup can appear again.
     */
    private void enableNewPopup(View v) {
        dismiss();
        NewResManager.unmarkPopResShown();
        ToastUtil.show("上新弹窗开启");
    }

    /**
     * Flips the rating-guide state: when ProManager reports it blocked, updateRateActivity(false)
     * is called, otherwise true, and the toast names the chosen branch.
     */
    private void toggleRateGuide(View v) {
        dismiss();
        if (ProManager.isRatingBlocked()){
            ProManager.updateRateActivity(false);
            ToastUtil.show("评星引导关闭");
        }else {
            ProManager.updateRateActivity(true);
            ToastUtil.show("评星引导打开");
        }
    }

    /**
     * Toggles the full unlock from the current isFeatureUnlocked value, then asks a ProActivity
     * host to refresh so its Pro UI matches the new state without being reopened.
     */
    private void toggleFullUnlock(View v) {
        dismiss();
        if (ProManager.isFeatureUnlocked()){
            ProManager.unlockPro(false);
            ToastUtil.show("全解锁关闭");
        }else {
            ProManager.unlockPro(true);
            ToastUtil.show("全解锁打开");
        }
        if (activity instanceof ProActivity){
            ((ProActivity)activity).refreshPro();
        }
    }

    /**
     * Unlike the other rows this does not dismiss, so the explain dialog with the ad id opens on
     * top of the debug menu.
     */
    private void checkAdId(View v) {
        String adId = AdHelper.getAdId(activity);
        new ExplainDialog(activity)
                .setTitleText("广告id校验")
                .setContentText(adId)
                .show();
    }


    /**
     * Closes the menu and asks ProManager to refresh its state; no toast follows.
     */
    private void clearConsumption(View v) {
        dismiss();
        ProManager.refreshState();
    }

    private static void onResNameClicked(View view) {
    }

    private void exportResourceInBackground(View v) {
        dismiss();
        ThreadUtil.runInBackground(() -> exportResourceJson(v));
    }

    /**
     * Runs on the background thread and reads each resource list in turn. LinkedHashMap keeps
     * insertion order, so the JSON lists entries by resource type in the order below, and a
     * repeated key replaces the value but keeps its first position.
     */
    private static void exportResourceJson(View v) {
        Map<String, String> map = new LinkedHashMap<>();
        // 贴纸包资源
        List<PackBean> packs = StickerPackManager.refreshPacks();
        // Each item gets three keys that share one URL: the plain key plus copies with 图片 and 视频
        // inserted after the prefix; e.g. pack A with item b yields xefxp#贴纸#A#b, xefxp#图片#贴纸#A#b
        // and xefxp#视频#贴纸#A#b.
        for (PackBean pack : packs){
            for (PackBean.ItemsBean item : pack.items) {
                map.put("xefxp#贴纸#"+pack.pack_name+"#"+item.name, StickerPackManager.getItemCoverUrl(pack, item));
                map.put("xefxp#图片#贴纸#"+pack.pack_name+"#"+item.name, StickerPackManager.getItemCoverUrl(pack, item));
                map.put("xefxp#视频#贴纸#"+pack.pack_name+"#"+item.name, StickerPackManager.getItemCoverUrl(pack, item));
            }
        }
        // 天空
        List<SkyGroupBean> skyGroups = SkyConfigUtil.getSkyGroups();
        for (SkyGroupBean skyGroupBean : skyGroups) {
            for (SkyFilterBean skyFilterBean : skyGroupBean.skyItems) {
                map.put("xefxp#天空#"+skyGroupBean.category+"#"+skyFilterBean.name, SkyConfigUtil.getCoverUrl(skyFilterBean));
                map.put("xefxp#图片#天空#"+skyGroupBean.category+"#"+skyFilterBean.name, SkyConfigUtil.getCoverUrl(skyFilterBean));
                map.put("xefxp#视频#天空#"+skyGroupBean.category+"#"+skyFilterBean.name, SkyConfigUtil.getCoverUrl(skyFilterBean));
            }
        }
        // 水流
        List<WaterFlowGroupBean> waterFlowGroups = WaterFlowUtil.getWaterFlowGroups();
        for (WaterFlowGroupBean waterFlowGroupBean : waterFlowGroups) {
            for (WaterFlowBean waterFlowBean : waterFlowGroupBean.items) {
                map.put("xefxp#水流#"+waterFlowGroupBean.category+"#"+waterFlowBean.name, WaterFlowUtil.getCoverUrl(waterFlowBean));
                map.put("xefxp#图片#水流#"+waterFlowGroupBean.category+"#"+waterFlowBean.name, WaterFlowUtil.getCoverUrl(waterFlowBean));
                map.put("xefxp#视频#水流#"+waterFlowGroupBean.category+"#"+waterFlowBean.name, WaterFlowUtil.getCoverUrl(waterFlowBean));
            }
        }
        // 镜头运动
        List<CameraFxGroupBean> cameraFxGroups = CameraFxManager.getGroups();
        for (CameraFxGroupBean cameraFxGroupBean : cameraFxGroups) {
            for (CameraFxBean cameraFxBean : cameraFxGroupBean.items) {
                // Camera motion entries take their value from getCoverPath instead of a cover URL
                // getter, with the same three-key layout as the other groups.
                map.put("xefxp#镜头运动#"+cameraFxGroupBean.category+"#"+cameraFxBean.name, CameraFxManager.getCoverPath(cameraFxBean));
                map.put("xefxp#图片#镜头运动#"+cameraFxGroupBean.category+"#"+cameraFxBean.name, CameraFxManager.getCoverPath(cameraFxBean));
                map.put("xefxp#视频#镜头运动#"+cameraFxGroupBean.category+"#"+cameraFxBean.name, CameraFxManager.getCoverPath(cameraFxBean));
            }
        }
        // 特效
        List<EffectGroupBean> effectGroups = EffectConfigUtil.getEffectGroups();
        for (EffectGroupBean effectGroupBean : effectGroups) {
            for (EffectBean effectBean : effectGroupBean.items) {
                // Effects are keyed by displayName, not by a name field.
                map.put("xefxp#特效#"+effectGroupBean.category+"#"+effectBean.displayName, EffectConfigUtil.getCoverUrl(effectBean));
                map.put("xefxp#图片#特效#"+effectGroupBean.category+"#"+effectBean.displayName, EffectConfigUtil.getCoverUrl(effectBean));
                map.put("xefxp#视频#特效#"+effectGroupBean.category+"#"+effectBean.displayName, EffectConfigUtil.getCoverUrl(effectBean));
            }
        }
        // 文字动画字体
        List<TextFontBean> textFontBeans = TextFontManager.loadFontList();
        // Fonts have no group level, so each key is just the prefix, the category label and the
        // font name.
        for (TextFontBean textFontBean : textFontBeans) {
            map.put("xefxp#文字动画字体#"+textFontBean.name, TextFontManager.getFontCoverUrl(textFontBean));
            map.put("xefxp#图片#文字动画字体#"+textFontBean.name, TextFontManager.getFontCoverUrl(textFontBean));
            map.put("xefxp#视频#文字动画字体#"+textFontBean.name, TextFontManager.getFontCoverUrl(textFontBean));
        }
        // 滤镜效果
        List<FilterGroupBean> filterGroups = FilterManager.getGroupList();
        for (FilterGroupBean filterGroupBean : filterGroups) {
            for (FilterBean filterBean : filterGroupBean.filters) {
                // Filters are keyed by showName.
                map.put("xefxp#滤镜#"+filterGroupBean.category+"#"+filterBean.showName, FilterManager.getCoverUrl(filterBean));
                map.put("xefxp#图片#滤镜#"+filterGroupBean.category+"#"+filterBean.showName, FilterManager.getCoverUrl(filterBean));
                map.put("xefxp#视频#滤镜#"+filterGroupBean.category+"#"+filterBean.showName, FilterManager.getCoverUrl(filterBean));
            }
        }
        // 音乐
        List<LibMusicCategory> musicCategories = MusicManager.loadCategories();
        for (LibMusicCategory libMusicCategory : musicCategories) {
            for (LibMusic libMusic : libMusicCategory.musics) {
                // Music entries map to the preview URL, keyed by category and filename.
                map.put("xefxp#音乐#"+libMusicCategory.category+"#"+libMusic.filename, MusicManager.getPreviewUrl(libMusic));
                map.put("xefxp#图片#音乐#"+libMusicCategory.category+"#"+libMusic.filename, MusicManager.getPreviewUrl(libMusic));
                map.put("xefxp#视频#音乐#"+libMusicCategory.category+"#"+libMusic.filename, MusicManager.getPreviewUrl(libMusic));
            }
        }
        // 模版视频
        List<TemplateBean> templates = TemplateManager.getTemplates(false);
        // Templates come from getTemplates(false) and are keyed by their url field; the value is
        // what getTemplateUrl builds from that same field.
        for (TemplateBean templateBean : templates) {
            map.put("xefxp#示例视频#"+templateBean.url, TemplateManager.getTemplateUrl(templateBean.url));
            map.put("xefxp#图片#示例视频#"+templateBean.url, TemplateManager.getTemplateUrl(templateBean.url));
            map.put("xefxp#视频#示例视频#"+templateBean.url, TemplateManager.getTemplateUrl(templateBean.url));
        }
        // 保存
        try {
            // Exceptions from serializing or writing are printed to the stack trace and not
            // rethrown; execution then carries on to the toast.
            FileUtils.writeStringToFile(JsonUtils.toJson(map), v.getContext().getCacheDir() + "/xefxp_resource.json");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ToastUtil.show("配置导出完成");
    }
}
