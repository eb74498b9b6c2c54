/*
 * Supplies text-editing resources: font files and font covers, font and colour lists from bundled
 * JSON, and text animations from HTTextAnimConfigManager. init creates the font folders and copies
 * bundled text assets into them on a background thread, so cover lookups fall back to CDN URLs
 * until that copy finishes. Fonts are fetched on demand through DownloadHelper, keyed by their CDN
 * URL, and ensureFontDownloaded reports their state without starting a download. The font list
 * asset is chosen by the device language.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.bean.HTTextAnimCategory;
import com.prilaren.textedit.manager.bean.HTTextAnimGroup;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.bean.TextAnimBean;
import com.prilaren.xefx.bean.TextColorBean;
import com.prilaren.xefx.bean.TextFontBean;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class TextFontManager {
    // ──────────────────── Paths ────────────────────

    private static final File textDir = new File(ConfigManager.filesDir, "text");
    /**
     * Font files and covers land in these folders when copyTextAssets copies the bundled text
     * assets into textDir.
     */
    private static final File fontDir = new File(textDir, "font");
    private static final File fontCoversDir = new File(textDir, "covers");

    // ──────────────────── Initialization ────────────────────

    public static void init() {
        ensureDirs();
        initAsync();
    }

    // ──────────────────── Paths & URLs ────────────────────

    public static String getFontUrl(TextFontBean font) {
        return CdnManager.getInstance().getVersionedUrl(false, "text/font/" + font.file);
    }

    public static String getFontCoverUrl(TextFontBean font) {
        if (font == null) {
            // A null font gives an empty string here and in getFontCoverPath, not a URL.
            return "";
        }
        return CdnManager.getInstance().getVersionedUrl(false, "text/covers/" + font.getThumbnailName());
    }

    public static String getFontCoverPath(TextFontBean font) {
        if (font == null) {
            return "";
        }
        File localFile = new File(fontCoversDir, font.getThumbnailName());
        // Returns the local copy if present, otherwise the CDN URL.
        return localFile.exists() ? localFile.getPath() : getFontCoverUrl(font);
    }

    public static File getFontFile(TextFontBean font) {
        return new File(fontDir, font.file);
    }

    // ──────────────────── Download ────────────────────

    public static void downloadFont(TextFontBean font, DownloadHelper.ProgressListener listener) {
        String url = getFontUrl(font);
        File localFile = getFontFile(font);
        // The same URL is passed twice, and ensureFontDownloaded later looks up the download
        // status by that URL.
        DownloadHelper.getInstance().download(url, url, localFile, listener);
    }

    public static DownloadStatus ensureFontDownloaded(TextFontBean font) {
        // A font with no file needs nothing downloaded and counts as ready.
        if (TextUtils.isEmpty(font.file)) {
            return DownloadStatus.SUCCESS;
        }
        File fontFile = getFontFile(font);
        if (fontFile.exists()) {
            return DownloadStatus.SUCCESS;
        }
        // Only reports the current DownloadHelper status for this URL; no download is started
        // here.
        return DownloadHelper.getInstance().getStatus(getFontUrl(font));
    }

    // ──────────────────── Config Queries ────────────────────

    public static List<TextFontBean> loadFontList() {
        List<TextFontBean> result;
        try {
            // The asset is chosen by device language through getFontListConfigName.
            String json = AssetsUtil.readAssetToString(getFontListConfigName());
            result = JsonUtils.fromJson(json, new TypeReference<LinkedList<TextFontBean>>() {});
            // A null parse result or any failure gives an empty list, so this method never returns
            // null.
            if (result == null) {
                result = new ArrayList<>(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>(1);
        }
        return result;
    }

    public static List<TextColorBean> loadTextColors() {
        List<TextColorBean> result;
        try {
            String json = AssetsUtil.readAssetToString("config/text_color_config.json");
            // Unlike loadFontList, this returns a null parse result unchanged.
            result = JsonUtils.fromJson(json, new TypeReference<List<TextColorBean>>() {});
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<>(1);
        }
        return result;
    }

    public static List<TextAnimBean> loadTextAnims() {
        List<TextAnimBean> result = new ArrayList<>();
        Iterator<HTTextAnimCategory> catIt = HTTextAnimConfigManager.getInstance().getCategories().iterator();

        while (catIt.hasNext()) {
            HTTextAnimCategory category = catIt.next();
            // Categories of type 1 are left out, the same as in loadAnimGroups.
            if (category.type == 1) {
                continue;
            }
            Iterator<HTTextAnimGroup> grpIt = category.items.iterator();
            while (grpIt.hasNext()) {
                HTTextAnimGroup group = grpIt.next();
                if (group.getAnimItemList() == null) {
                    continue;
                }
                Iterator<HTTextAnimItem> itemIt = group.getAnimItemList().iterator();
                while (itemIt.hasNext()) {
                    HTTextAnimItem item = itemIt.next();
                    // Each item becomes its own bean tagged with its group id, so the flat result
                    // keeps no category or group boundaries.
                    result.add(new TextAnimBean(item, group.id));
                }
            }
        }
        return result;
    }

    public static List<HTTextAnimGroup> loadAnimGroups() {
        List<HTTextAnimGroup> result = new ArrayList<>();
        Iterator<HTTextAnimCategory> catIt = HTTextAnimConfigManager.getInstance().getCategories().iterator();

        while (catIt.hasNext()) {
            HTTextAnimCategory category = catIt.next();
            if (category.type == 1) {
                continue;
            }
            Iterator<HTTextAnimGroup> grpIt = category.items.iterator();
            while (grpIt.hasNext()) {
                HTTextAnimGroup group = grpIt.next();
                List<HTTextAnimItem> items = group.getAnimItemList();
                // Groups whose item list is null or empty are dropped.
                if (items != null && !items.isEmpty()) {
                    result.add(group);
                }
            }
        }
        return result;
    }

    // ──────────────────── Internal ────────────────────

    private static void ensureDirs() {
        if (!fontDir.exists()) {
            fontDir.mkdirs();
        }
        if (!fontCoversDir.exists()) {
            fontCoversDir.mkdirs();
        }
    }

    private static void initAsync() {
        // Runs off the calling thread, so files under textDir may not exist yet right after init
        // returns.
        ThreadUtil.runInBackground(() -> copyTextAssets());
    }

    private static void copyTextAssets() {
        AssetsUtil.copyAssets("text/", textDir.getPath());
    }

    private static String getFontListConfigName() {
        String lang = Locale.getDefault().getLanguage();
        // Only the language part is compared, so zh-TW and zh-CN both get the Chinese list; any
        // language not listed uses the default file.
        if (TextUtils.isEmpty(lang)) {
            return "config/text_font_config.json";
        }
        if (lang.equals(Locale.CHINESE.getLanguage())) {
            return "config/text_font_config_zh.json";
        }
        if (lang.equals("ru")) {
            return "config/text_font_config_ru.json";
        }
        if (lang.equals("ar")) {
            return "config/text_font_config_ar.json";
        }
        if (lang.equals("ja")) {
            return "config/text_font_config_ja.json";
        }
        return "config/text_font_config.json";
    }
}
