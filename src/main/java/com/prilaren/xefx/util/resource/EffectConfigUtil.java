/*
 * Manages the effect catalogue: it seeds local directories and the effect config from bundled
 * assets, refreshes the config from the CDN when a newer remote version exists, and builds the
 * grouped and flat effect lists the rest of the app reads. Groups come from two lazily loaded
 * static sources, the persisted favourites group and the config groups, and each call to
 * getEffectGroups or getAllEffects refills the shared groupCache and allEffects lists in place
 * from them. Downloads map each effect's materials and fonts to local files and CDN URLs, start
 * only the missing files, and merge per-file progress into one callback per effect. Download state
 * is read back by checking local files first and asking DownloadHelper about the first missing
 * one. Favourite edits mutate favoriteGroup, rebuild the lists and set a dirty flag that
 * saveFavoritesAsync consumes, and init creates the directories and copies the assets that lookups
 * and downloads read from.
 */
package com.prilaren.xefx.util.resource;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.cdn.CdnManager;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.bean.BlendImage;
import com.prilaren.xefx.bean.EffectBean;
import com.prilaren.xefx.bean.EffectGroupBean;
import com.prilaren.xefx.bean.PrismEffect;
import com.prilaren.xefx.bean.StickerEffect;
import com.prilaren.xefx.bean.TemplateBean;
import com.prilaren.xefx.bean.VersionConfig;
import com.prilaren.xefx.bean.VideoEffect;
import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.AssetsUtil;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.callback.ProgressCallback;
import com.prilaren.xefx.util.http.DownloadHelper;
import com.prilaren.xefx.util.http.DownloadStatus;
import com.ryzenrise.xefx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Effect 配置相关的工具类
 */
public class EffectConfigUtil {

    /**
     * The favourites JSON lives under the legacy config directory while the effect config lives
     * under the current one; saveFavorites writes the first and loadFavoriteGroup reads it,
     * whereas copyConfigAssets and updateConfig fill the second.
     */
    private static final File favoritesFile = new File(ConfigManager.legacyConfigDir, "effect_favorites.json");
    private static final File configFile = new File(ConfigManager.configDir, "effect_config.json");
    private static final File effectDir = new File(ConfigManager.filesDir, "effect");

    /**
     * Holds downloaded and bundled material files and the extracted sticker entries;
     * getMaterialFile and getMaterialZipFile both resolve inside it, so a sticker's srcDir maps to
     * both materialsDir/srcDir and materialsDir/srcDir.zip.
     */
    public static final File materialsDir = new File(effectDir, "materials");
    private static final File coversDir = new File(effectDir, "covers");
    private static final File fontsDir = new File(effectDir, "fonts");

    /**
     * Lazily loaded by loadFavoriteGroup and null until then; the favourite mutators and queries
     * below do nothing or return defaults while it is null, so getFavoriteGroup, getEffectGroups
     * or getAllEffects must have run first.
     */
    private static EffectGroupBean favoriteGroup;
    // 只有配置文件所定义的好的group
    private static List<EffectGroupBean> configGroups;
    // Effect Group 的缓存
    private static List<EffectGroupBean> groupCache;
    // 所有的 Effects，包含收藏的
    private static List<EffectBean> allEffects;

    /**
     * Dirty flag set by addFavorite and removeFavorite and cleared by saveFavoritesAsync before it
     * schedules the write, so any number of edits between two saveFavoritesAsync calls leads to
     * one save.
     */
    private static boolean favoritesChanged;

    public static void init() {
        // ensureDirs runs first so the asset copies in copyConfigAssets have existing destination
        // directories.
        ensureDirs();
        copyConfigAssets();
    }

    public static void updateConfig() {
        // The stored effectVersion is the version of the config file currently on disk, written
        // either by copyConfigAssets from the bundled config or by saveEffectVersion after a
        // successful download.
        int currentVersion = ConfigManager.getInt("effectVersion", 0);
        VersionConfig vConfig = ConfigManager.getRemoteVersionConfig();

        // A download starts when the file is missing or the remote version is newer; for example
        // stored 3 and remote 4 triggers one, while a null remote config triggers one only when
        // the file is absent. loadConfigGroups caches its first result, so a file replaced here is
        // not re-read by this class once configGroups is set.
        if (!configFile.exists() || (vConfig != null && vConfig.effectVersion > currentVersion)) {
            // The same URL serves as the download key and the source, and the result is written
            // straight over configFile.
            String url = CdnManager.getInstance().getVersionedUrl(true, "config_v190/" + configFile.getName());

            DownloadHelper.getInstance().download(url, url, configFile,
                    (fileUrl, downloadLength, totalLength, status) ->
                            saveEffectVersion(vConfig, fileUrl, downloadLength, totalLength, status));
        }
    }

    private static void saveEffectVersion(VersionConfig vConfig, String fileUrl, long downloadLength, long totalLength, DownloadStatus status) {
        // Records the remote version only on SUCCESS with a non-null config, so a failed download
        // keeps the old number and the next updateConfig call tries again; ING and FAIL events are
        // ignored.
        if (status == DownloadStatus.SUCCESS && vConfig != null) {
            ConfigManager.putInt("effectVersion", vConfig.effectVersion);
        }
    }

    public static void saveFavoritesAsync() {
        // The flag is cleared before the background task runs, so edits made while the write is
        // pending set it again and are picked up by the next call; if the write throws, only the
        // stack trace is printed and the flag stays cleared.
        if (!favoritesChanged) return;
        favoritesChanged = false;
        ThreadUtil.runInBackground(EffectConfigUtil::saveFavorites);
    }

    /****************************************************** Materials ********************************************************/
    public static String getMaterialZipUrl(String fileName) {
        // Example: fileName "sparkle" gives the CDN path "effect/materials/sparkle.zip", which
        // CdnManager turns into a versioned URL; the local counterpart from getMaterialZipFile is
        // materialsDir/sparkle.zip.
        String url = "effect/materials/" + fileName + ".zip";
        return CdnManager.getInstance().getVersionedUrl(false, url);
    }

    public static File getMaterialZipFile(String fileName) {
        return new File(materialsDir, getZipName(fileName));
    }

    public static String getCoverUrl(EffectBean effect) {
        // Remote counterpart of getCoverPath and hasCover: all three use showImage as the file
        // name under the covers location.
        String url = "effect/covers/" + effect.showImage;
        return CdnManager.getInstance().getVersionedUrl(false, url);
    }

    public static String getMaterialUrl(String fileName) {
        // Unlike getMaterialZipUrl, the name is used as given with no extension added, which is
        // how blend images, decors and videos are fetched.
        String url = "effect/materials/" + fileName;
        return CdnManager.getInstance().getVersionedUrl(false, url);
    }

    /****************************************************** Fonts ********************************************************/
    public static File getFontFile(String fileName) {
        // Fonts have their own directory, so downloadViewEffect and getViewEffectState look for
        // fonts here rather than in materialsDir.
        return new File(fontsDir, fileName);
    }

    public static String getFontUrl(String fileName) {
        String url = "effect/fonts/" + fileName;
        return CdnManager.getInstance().getVersionedUrl(false, url);
    }

    /***************************************************** 缓存相关 ******************************************************/

    /**
     * 在所有 Effect 中按 fileName 线性查找
     */
    public static EffectBean findEffectByFileName(String fileName) {
        // getAllEffects rebuilds both cached lists on every call, so each lookup costs a full
        // rebuild plus a linear scan; because the favourites group comes first, a favourite entry
        // with a matching fileName is returned ahead of its config entry.
        if (fileName == null) return null;

        for (EffectBean effect : getAllEffects()) {
            if (fileName.equals(effect.fileName)) {
                return effect;
            }
        }
        return null;
    }

    /**
     * 按 group 的顺序排列 EffectBean, 收藏排第一
     */
    public static List<EffectBean> getAllEffects() {
        // Delegates to buildAllEffects, which refreshes groupCache and allEffects before returning
        // the shared allEffects list, so callers holding an earlier reference see its contents
        // change.
        return buildAllEffects();
    }

    public static List<EffectGroupBean> getEffectGroups() {
        // Once both sources are cached, nothing is read from disk again; the call only refills
        // groupCache from the cached favourites and config groups.
        return buildEffectGroups();
    }

    public static EffectGroupBean getFavoriteGroup() {
        // Loads the group on first use, which is also what makes the favourite mutators below take
        // effect.
        return loadFavoriteGroup();
    }

    /***************************************************** Download ********************************************************/
    public static void downloadEffect(EffectBean effect, DownloadHelper.ProgressListener listener) {
        // One pair of maps is shared by the four per-kind download methods, so the progress
        // reported for the effect sums every started file of every kind; downloadMap holds bytes
        // received per key and headMap the reported file lengths.
        ConcurrentHashMap<String, Long> downloadMap = new ConcurrentHashMap<>();

        ConcurrentHashMap<String, Long> headMap = new ConcurrentHashMap<>();
        downloadViewEffect(effect, listener, downloadMap, headMap);
        downloadVideoEffect(effect, listener, downloadMap, headMap);
        downloadPrismEffect(effect, listener, downloadMap, headMap);
        downloadStickerEffect(effect, listener, downloadMap, headMap);
    }

    /**
     * Starts a download for each missing view-effect resource (blend images, the three decors,
     * fonts) and reports their combined progress through listener; files already present are
     * neither started nor counted.
     */
    public static void downloadViewEffect(EffectBean effect, DownloadHelper.ProgressListener listener, Map<String, Long> wholeMap, Map<String, Long> headMap) {
        if (effect == null || effect.viewEffect == null) return;

        // 对进度跳变进行优化
        final DownloadHelper.ProgressListener fileListener = new DownloadHelper.ProgressListener() {
            // Each call creates its own listener, so throttling and the failure latch apply per
            // effect kind, not per file.
            private long lastTime = 0;
            private boolean hasFail;

            @Override
            public void update(String fileUrl, long downloadLength, long fileLength, DownloadStatus status) {
                long currentTime = System.currentTimeMillis();

                // Progress events are forwarded at most once per 200 ms, but SUCCESS and FAIL
                // always pass; for example ING events at 0, 150 and 210 ms forward the first and
                // the third. Once any file fails, hasFail drops every later event, so the outer
                // listener hears one FAIL ("", 0, 1) and nothing more from this listener.
                if (!hasFail && (currentTime - lastTime >= 200 || status != DownloadStatus.ING)) {
                    lastTime = currentTime;

                    if (status == DownloadStatus.FAIL) {
                        hasFail = true;
                        if (listener != null) {
                            listener.update("", 0, 1, DownloadStatus.FAIL);
                        }
                        return;
                    }
                    // The per-file entries are overwritten and both maps are then summed from
                    // scratch; with files of 100 and 300 bytes, one finished and one at 150, the
                    // outer listener gets 250 of 400.
                    wholeMap.put(fileUrl, downloadLength);
                    headMap.put(fileUrl, fileLength);

                    long currentLength = 0;
                    for (long value : wholeMap.values()) {
                        currentLength += value;
                    }

                    long totalLength = 0;
                    for (long value : headMap.values()) {
                        totalLength += value;
                    }

                    DownloadStatus currentStatus;
                    // The aggregate is SUCCESS only when the triggering event is itself SUCCESS
                    // and the summed received bytes equal the summed lengths, e.g. 400 of 400
                    // after the second file finishes; every other case is reported as ING.
                    if (status == DownloadStatus.SUCCESS && currentLength == totalLength) {
                        currentStatus = DownloadStatus.SUCCESS;
                    } else {
                        currentStatus = DownloadStatus.ING;
                    }

                    if (listener != null) {
                        listener.update("", currentLength, totalLength, currentStatus);
                    }
                }
            }
        };

        ViewEffectBean viewEffect = effect.viewEffect;

        // blendImages
        List<BlendImage> blendImages = viewEffect.blendImages;
        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                // Blend images without a name are skipped here and in getViewEffectState, so both
                // agree on which files are required.
                if (blendImage.imageName == null) continue;

                File imageFile = getMaterialFile(blendImage.imageName);
                String imageUrl = getMaterialUrl(blendImage.imageName);
                if (!imageFile.exists()) {
                    // Both maps get a zero entry under the same name that is passed as the
                    // download key, so the key is present in the shared maps before any progress
                    // arrives.
                    wholeMap.put(blendImage.imageName, 0L);
                    headMap.put(blendImage.imageName, 0L);
                    DownloadHelper.getInstance().download(blendImage.imageName, imageUrl, imageFile, fileListener);
                }
            }
        }


        // decors
        if (viewEffect.topDecor != null && viewEffect.topDecor.imageName != null) {
            File topDecorFile = getMaterialFile(viewEffect.topDecor.imageName);
            String topDecorUrl = getMaterialUrl(viewEffect.topDecor.imageName);
            if (!topDecorFile.exists()) {
                wholeMap.put(viewEffect.topDecor.imageName, 0L);
                headMap.put(viewEffect.topDecor.imageName, 0L);
                DownloadHelper.getInstance().download(viewEffect.topDecor.imageName, topDecorUrl, topDecorFile, fileListener);
            }
        }

        if (viewEffect.bottomDecor != null && viewEffect.bottomDecor.imageName != null) {
            File bottomDecorFile = getMaterialFile(viewEffect.bottomDecor.imageName);
            String bottomDecorUrl = getMaterialUrl(viewEffect.bottomDecor.imageName);
            if (!bottomDecorFile.exists()) {
                wholeMap.put(viewEffect.bottomDecor.imageName, 0L);
                headMap.put(viewEffect.bottomDecor.imageName, 0L);
                DownloadHelper.getInstance().download(viewEffect.bottomDecor.imageName, bottomDecorUrl, bottomDecorFile, fileListener);
            }
        }

        if (viewEffect.fullScreenDecor != null && viewEffect.fullScreenDecor.imageName != null) {
            File fullScreenDecorFile = getMaterialFile(viewEffect.fullScreenDecor.imageName);
            String fullScreenDecorUrl = getMaterialUrl(viewEffect.fullScreenDecor.imageName);
            if (!fullScreenDecorFile.exists()) {
                wholeMap.put(viewEffect.fullScreenDecor.imageName, 0L);
                headMap.put(viewEffect.fullScreenDecor.imageName, 0L);
                DownloadHelper.getInstance().download(viewEffect.fullScreenDecor.imageName, fullScreenDecorUrl, fullScreenDecorFile, fileListener);
            }
        }

        // fonts
        List<String> fonts = viewEffect.fonts;
        if (fonts != null) {
            // Fonts are keyed by file name in the same shared maps as the materials, so a font and
            // a material with the same name would share one entry.
            for (String font : fonts) {
                File fontFile = getFontFile(font);
                if (!fontFile.exists()) {
                    String fontUrl = getFontUrl(font);
                    wholeMap.put(font, 0L);
                    headMap.put(font, 0L);
                    DownloadHelper.getInstance().download(font, fontUrl, fontFile, fileListener);
                }
            }
        }
    }

    /**
     * Downloads the effect's main video and its blend images through a listener that, besides
     * aggregating progress into the shared maps, decrypts each finished .mp4 in place.
     */
    public static void downloadVideoEffect(EffectBean effect, DownloadHelper.ProgressListener wholeListener, Map<String, Long> totalLengthMap, Map<String, Long> headLengthMap) {
        if (effect == null || effect.videoEffect == null) return;

        final DownloadHelper.ProgressListener fileListener = new DownloadHelper.ProgressListener() {
            private long lastTime = 0;
            private boolean hasFail;

            @Override
            public void update(String fileUrl, long downloadLength, long fileLength, DownloadStatus status) {
                long currentTime = System.currentTimeMillis();

                if (!hasFail && (currentTime - lastTime >= 200 || status != DownloadStatus.ING)) {
                    lastTime = currentTime;

                    if (status == DownloadStatus.FAIL) {
                        hasFail = true;
                        if (wholeListener != null) {
                            wholeListener.update("", 0, 1, DownloadStatus.FAIL);
                        }
                        return;
                    }
                    // Unlike downloadViewEffect, this method does not pre-seed the maps, so a file
                    // adds to the totals only after its first forwarded event.
                    totalLengthMap.put(fileUrl, downloadLength);
                    headLengthMap.put(fileUrl, fileLength);

                    long currentLength = 0;
                    for (long value : totalLengthMap.values()) {
                        currentLength += value;
                    }

                    long headLength = 0;
                    for (long value : headLengthMap.values()) {
                        headLength += value;
                    }

                    // The reported fileUrl is resolved as a material name, so decryption applies
                    // to materialsDir/<key> and only when the key ends in .mp4; blend-image keys
                    // are left untouched.
                    if (status == DownloadStatus.SUCCESS && fileUrl.endsWith(".mp4")) {
                        // 如果该文件已经下载OK，执行解密
                        File videoFile = getMaterialFile(fileUrl);
                        if (videoFile.exists()) {
                            EncryptShaderUtil.instance.decryptFile(videoFile.getPath());
                        }
                    }

                    DownloadStatus currentStatus;
                    if (status == DownloadStatus.SUCCESS && currentLength == headLength) {
                        currentStatus = DownloadStatus.SUCCESS;
                    } else {
                        currentStatus = DownloadStatus.ING;
                    }

                    if (wholeListener != null) {
                        wholeListener.update("", currentLength, headLength, currentStatus);
                    }
                }
            }
        };

        VideoEffect videoEffect = effect.videoEffect;

        // video
        File videoFile = getMaterialFile(videoEffect.fileName);
        // The video is started before the blend images; each file is keyed by its material name,
        // which is what the listener's getMaterialFile call expects.
        if (!videoFile.exists()) {
            String videoUrl = getMaterialUrl(videoEffect.fileName);
            DownloadHelper.getInstance().download(videoEffect.fileName, videoUrl, videoFile, fileListener);
        }

        List<BlendImage> blendImages = videoEffect.blendImages;
        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                File imageFile = getMaterialFile(blendImage.imageName);
                if (!imageFile.exists()) {
                    String imageUrl = getMaterialUrl(blendImage.imageName);
                    DownloadHelper.getInstance().download(blendImage.imageName, imageUrl, imageFile, fileListener);
                }
            }
        }
    }

    /**
     * Downloads the background video, foreground video and blend images of a prism effect, with
     * the same decrypt-on-success and aggregation logic as downloadVideoEffect.
     */
    public static void downloadPrismEffect(EffectBean effect, DownloadHelper.ProgressListener wholeListener,
                                           Map<String, Long> totalLengthMap, Map<String, Long> headLengthMap) {
        if (effect == null || effect.prismEffect == null) return;

        final DownloadHelper.ProgressListener fileListener = new DownloadHelper.ProgressListener() {
            private long lastTime = 0;
            private boolean hasFail;

            @Override
            public void update(String fileUrl, long downloadLength, long fileLength, DownloadStatus status) {
                long currentTime = System.currentTimeMillis();

                if (!hasFail && (currentTime - lastTime >= 200 || status != DownloadStatus.ING)) {
                    // The first FAIL latches hasFail and is forwarded once as ("", 0, 1, FAIL);
                    // SUCCESS and FAIL events are never held back by the time test.
                    if (status == DownloadStatus.FAIL) {
                        hasFail = true;
                        if (wholeListener != null) {
                            wholeListener.update("", 0, 1, DownloadStatus.FAIL);
                        }
                        return;
                    }
                    totalLengthMap.put(fileUrl, downloadLength);
                    headLengthMap.put(fileUrl, fileLength);

                    long currentLength = 0;
                    for (long value : totalLengthMap.values()) {
                        currentLength += value;
                    }

                    long headLength = 0;
                    for (long value : headLengthMap.values()) {
                        headLength += value;
                    }

                    // A finished key ending in .mp4 is decrypted under materialsDir before the
                    // aggregate is reported, so an outer SUCCESS arrives after that file's
                    // decryption.
                    if (status == DownloadStatus.SUCCESS && fileUrl.endsWith(".mp4")) {
                        // 如果该文件已经下载OK，执行解密
                        File videoFile = getMaterialFile(fileUrl);
                        if (videoFile.exists()) {
                            EncryptShaderUtil.instance.decryptFile(videoFile.getPath());
                        }
                    }

                    DownloadStatus currentStatus;
                    if (status == DownloadStatus.SUCCESS && currentLength == headLength) {
                        currentStatus = DownloadStatus.SUCCESS;
                    } else {
                        currentStatus = DownloadStatus.ING;
                    }

                    if (wholeListener != null) {
                        wholeListener.update("", currentLength, headLength, currentStatus);
                    }
                }
            }
        };

        PrismEffect videoEffect = effect.prismEffect;

        // bgVideo
        if (videoEffect.bgVideo != null) {
            File videoFile = getMaterialFile(videoEffect.bgVideo.videoName);
            String videoUrl = getMaterialUrl(videoEffect.bgVideo.videoName);
            if (!videoFile.exists()) {
                DownloadHelper.getInstance().download(videoEffect.bgVideo.videoName, videoUrl, videoFile, fileListener);
            }
        }

        // fgVideo
        if (videoEffect.fgVideo != null) {
            File fgVideoFile = getMaterialFile(videoEffect.fgVideo.videoName);
            String fgVideoUrl = getMaterialUrl(videoEffect.fgVideo.videoName);
            if (!fgVideoFile.exists()) {
                DownloadHelper.getInstance().download(videoEffect.fgVideo.videoName, fgVideoUrl, fgVideoFile, fileListener);
            }
        }

        List<BlendImage> blendImages = videoEffect.blendImages;
        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                File imageFile = getMaterialFile(blendImage.imageName);
                if (!imageFile.exists()) {
                    String imageUrl = getMaterialUrl(blendImage.imageName);
                    DownloadHelper.getInstance().download(blendImage.imageName, imageUrl, imageFile, fileListener);
                }
            }
        }
    }

    /**
     * Downloads a sticker effect's LUT blend images and its source archive; the archive is fetched
     * as srcDir.zip into materialsDir and unzipped there, the same directory whose srcDir entry
     * getStickerEffectState checks.
     */
    public static void downloadStickerEffect(EffectBean effect, DownloadHelper.ProgressListener wholeListener, Map<String, Long> totalLengthMap, Map<String, Long> headLengthMap) {
        if (effect == null || effect.stickerEffect == null) return;

        final DownloadHelper.ProgressListener fileListener = new DownloadHelper.ProgressListener() {
            private long lastTime = 0;
            private boolean hasFail;

            @Override
            public void update(String fileUrl, long currentLength, long headLength, DownloadStatus status) {
                long currentTime = System.currentTimeMillis();
                if (!hasFail && (currentTime - lastTime >= 200 || status != DownloadStatus.ING)) {
                    lastTime = currentTime;

                    if (status == DownloadStatus.FAIL) {
                        hasFail = true;
                        if (wholeListener != null) {
                            wholeListener.update("", 0, 1, DownloadStatus.FAIL);
                        }
                        return;
                    }
                    totalLengthMap.put(fileUrl, currentLength);
                    headLengthMap.put(fileUrl, headLength);

                    long actualCurrentLength = 0;
                    for (long value : totalLengthMap.values()) {
                        actualCurrentLength += value;
                    }

                    long actualHeadLength = 0;
                    for (long value : headLengthMap.values()) {
                        actualHeadLength += value;
                    }
                    // Here fileUrl is treated as a file path: the archive is started with
                    // zipFile.getPath() as its key, and a successful fileUrl ending in .zip is
                    // unzipped into its parent directory, while LUT images keyed by bare name
                    // never match.
                    if (status == DownloadStatus.SUCCESS && fileUrl != null) {
                        if (fileUrl.endsWith(".zip")) {
                            final String zipPath = fileUrl;
                            // The unzip runs on whichever thread delivers the event and before the
                            // aggregate is reported, so the outer SUCCESS comes after extraction.
                            FileUtils.unzipFile(zipPath, new File(zipPath).getParent());
                        }
                    }

                    DownloadStatus currentStatus;
                    if (status == DownloadStatus.SUCCESS && actualCurrentLength == actualHeadLength) {
                        currentStatus = DownloadStatus.SUCCESS;
                    } else {
                        currentStatus = DownloadStatus.ING;
                    }
                    if (wholeListener != null) {
                        wholeListener.update("", actualCurrentLength, actualHeadLength, currentStatus);
                    }
                }
            }
        };

        StickerEffect stickerEffect = effect.stickerEffect;
        List<BlendImage> lutBlendImages = stickerEffect.getLutBlendImages();
        // A null or empty LUT list adds no downloads.
        if (lutBlendImages != null && lutBlendImages.size() > 0) {
            for (BlendImage lutBlendImage : lutBlendImages) {
                File lutImageFile = getMaterialFile(lutBlendImage.imageName);
                String lutImageUrl = getMaterialUrl(lutBlendImage.imageName);
                if (!lutImageFile.exists()) {
                    DownloadHelper.getInstance().download(lutBlendImage.imageName, lutImageUrl, lutImageFile, fileListener);
                }
            }
        }

        // Presence is judged by the extracted srcDir entry, not by the zip, so an existing zip
        // without srcDir still leads to a new download.
        if (stickerEffect.srcDir != null) {
            File zipImageFile = getMaterialFile(stickerEffect.srcDir);
            String zipImageUrl = EffectConfigUtil.getMaterialZipUrl(stickerEffect.srcDir);
            if (!zipImageFile.exists()) {
                File zipFile = getMaterialZipFile(stickerEffect.srcDir);
                DownloadHelper.getInstance().download(zipFile.getPath(), zipImageUrl, zipFile, fileListener);
            }
        }
    }

    public static void downloadEffects(final List<EffectBean> packs, final int templateId, final ProgressCallback callback) {
        // count is the number of packs, not files; every pack's aggregated events go through
        // notifyProgress with this count and templateId.
        final int count = packs.size();
        for (EffectBean effect : packs) {
            downloadEffect(effect, (fileUrl, downloadLength, fileLength, status) -> notifyProgress(callback, count, templateId, fileUrl, downloadLength, fileLength, status));
        }
    }

    /**
     * Template effect names take the form "pack/res", e.g. "neon/glow1" gives packName "neon" and
     * resName "glow1"; lookup uses resName alone and packName appears only in the log. Names
     * without a slash are skipped, and a pack is queued only when getDownloadState reports FAIL
     * for its first missing resource.
     */
    public static boolean downloadTemplate(final TemplateBean template, final int templateId, final ProgressCallback callback) {
        List<EffectBean> downloads = new LinkedList<>();

        for (String effectName : template.getEffects()) {
            String[] splits = effectName.split("/");
            if (splits.length < 2) continue;
            String packName = splits[0];
            String resName = splits[1];

            EffectBean pack = findEffectByFileName(resName);
            if (pack == null) {
                Log.e("EffectConfigUtil", "download fail: packName->" + packName + " resName->" + resName);
                continue;
            }
            if (getDownloadState(pack) == DownloadStatus.FAIL) {
                downloads.add(pack);
            }
        }

        // Returns true only if at least one pack was queued, so false means no matching pack was
        // in the FAIL state.
        if (downloads.size() > 0) {
            downloadEffects(downloads, templateId, callback);
            return true;
        }

        return false;
    }

    private static void notifyProgress(final ProgressCallback callback, final int packSize, final int templateId,
                                       String fileUrl, long currentSize, long fileSize, DownloadStatus state) {
        // ING aggregates are dropped, a SUCCESS calls onProgress(packSize, templateId) and a FAIL
        // calls onStart, so the callback receives pack-level completion and failure events, never
        // byte progress.
        if (state == DownloadStatus.ING) {
            return;
        } else if (state == DownloadStatus.SUCCESS) {
            if (callback != null) {
                callback.onProgress(packSize, templateId);
            }
        } else if (state == DownloadStatus.FAIL) {
            if (callback != null) {
                callback.onStart();
            }
        }
    }

    public static boolean hasCover(EffectBean effect) {
        // Checks only the local covers directory; getCoverUrl gives the remote source for a
        // missing cover.
        return new File(coversDir, effect.showImage).exists();
    }

    /***************************************************** 下载相关 ****************************************************/

    /**
     * 获取EffectBean各项资源的下载状态, 资源都已存在时返回 SUCCESS
     */
    public static DownloadStatus getDownloadState(EffectBean effect) {
        // Kinds are checked in the order view, video, prism, sticker, and the first non-SUCCESS
        // status wins, so the result describes one missing file only; an effect with no resources
        // of any kind is SUCCESS.
        DownloadStatus downloadState = getViewEffectState(effect);
        if (downloadState != DownloadStatus.SUCCESS) return downloadState;

        downloadState = getVideoEffectState(effect);
        if (downloadState != DownloadStatus.SUCCESS) return downloadState;

        downloadState = getPrismEffectState(effect);
        if (downloadState != DownloadStatus.SUCCESS) return downloadState;

        downloadState = getStickerEffectState(effect);
        if (downloadState != DownloadStatus.SUCCESS) return downloadState;

        return DownloadStatus.SUCCESS;
    }

    public static DownloadStatus getViewEffectState(EffectBean effect) {
        // A null effect, or one without a view part, counts as complete.
        if (effect == null || effect.viewEffect == null) return DownloadStatus.SUCCESS;

        ViewEffectBean viewEffect = effect.viewEffect;

        // blendImages
        List<BlendImage> blendImages = viewEffect.blendImages;
        if (blendImages != null) {
            for (BlendImage blendImage : blendImages) {
                if (blendImage.imageName == null) continue;

                File imageFile = getMaterialFile(blendImage.imageName);

                // For a missing file the status comes from DownloadHelper's record for that URL;
                // only the first missing file is consulted and later ones are not checked.
                if (!imageFile.exists()) {
                    String imageUrl = getMaterialUrl(blendImage.imageName);
                    return DownloadHelper.getInstance().getStatus(imageUrl);
                }
            }
        }

        // decors
        if (viewEffect.topDecor != null && viewEffect.topDecor.imageName != null) {
            File imageFile = getMaterialFile(viewEffect.topDecor.imageName);

            if (!imageFile.exists()) {
                String imageUrl = getMaterialUrl(viewEffect.topDecor.imageName);
                return DownloadHelper.getInstance().getStatus(imageUrl);
            }
        }
        if (viewEffect.bottomDecor != null && viewEffect.bottomDecor.imageName != null) {
            File imageFile = getMaterialFile(viewEffect.bottomDecor.imageName);

            if (!imageFile.exists()) {
                String imageUrl = getMaterialUrl(viewEffect.bottomDecor.imageName);
                return DownloadHelper.getInstance().getStatus(imageUrl);
            }
        }
        if (viewEffect.fullScreenDecor != null && viewEffect.fullScreenDecor.imageName != null) {
            File imageFile = getMaterialFile(viewEffect.fullScreenDecor.imageName);

            if (!imageFile.exists()) {
                String imageUrl = getMaterialUrl(viewEffect.fullScreenDecor.imageName);
                return DownloadHelper.getInstance().getStatus(imageUrl);
            }
        }

        // fonts
        List<String> fonts = viewEffect.fonts;
        if (fonts != null) {
            for (String font : fonts) {
                File fontFile = getFontFile(font);

                if (!fontFile.exists()) {
                    String fontUrl = getFontUrl(font);
                    return DownloadHelper.getInstance().getStatus(fontUrl);
                }
            }
        }
        return DownloadStatus.SUCCESS;
    }

    public static DownloadStatus getVideoEffectState(final EffectBean effect) {
        if (effect.videoEffect == null) return DownloadStatus.SUCCESS;

        File file = getMaterialFile(effect.videoEffect.fileName);
        String url = getMaterialUrl(effect.videoEffect.fileName);

        // The main video is checked before the blend images, the same order in which
        // downloadVideoEffect starts them.
        if (!file.exists()) {
            return DownloadHelper.getInstance().getStatus(url);
        }

        List<BlendImage> blendImages = effect.videoEffect.blendImages;
        if (blendImages != null) {
            for (BlendImage image : blendImages) {
                file = getMaterialFile(image.imageName);
                url = getMaterialUrl(image.imageName);

                if (!file.exists()) {
                    return DownloadHelper.getInstance().getStatus(url);
                }
            }
        }

        return DownloadStatus.SUCCESS;
    }

    public static DownloadStatus getPrismEffectState(EffectBean effect) {
        // Checks background video, foreground video and then blend images, the order in which
        // downloadPrismEffect starts them.
        if (effect == null || effect.prismEffect == null) return DownloadStatus.SUCCESS;

        PrismEffect prismEffect = effect.prismEffect;

        // bgVideo
        if (prismEffect.bgVideo != null) {
            File file = getMaterialFile(prismEffect.bgVideo.videoName);
            String url = getMaterialUrl(prismEffect.bgVideo.videoName);

            if (!file.exists()) {
                return DownloadHelper.getInstance().getStatus(url);
            }
        }

        // fgVideo
        if (prismEffect.fgVideo != null) {
            File file = getMaterialFile(prismEffect.fgVideo.videoName);
            String url = getMaterialUrl(prismEffect.fgVideo.videoName);

            if (!file.exists()) {
                return DownloadHelper.getInstance().getStatus(url);
            }
        }

        List<BlendImage> blendImages = prismEffect.blendImages;
        if (blendImages != null) {
            for (BlendImage image : blendImages) {
                File file = getMaterialFile(image.imageName);
                String url = getMaterialUrl(image.imageName);

                if (!file.exists()) {
                    return DownloadHelper.getInstance().getStatus(url);
                }
            }
        }

        return DownloadStatus.SUCCESS;
    }

    public static DownloadStatus getStickerEffectState(EffectBean effect) {
        if (effect == null || effect.stickerEffect == null) return DownloadStatus.SUCCESS;

        StickerEffect stickerEffect = effect.stickerEffect;

        List<BlendImage> lutBlendImages = stickerEffect.getLutBlendImages();
        if (lutBlendImages != null && lutBlendImages.size() > 0) {
            for (BlendImage effectImage : lutBlendImages) {
                File file = getMaterialFile(effectImage.imageName);

                if (!file.exists()) {
                    String url = getMaterialUrl(effectImage.imageName);
                    return DownloadHelper.getInstance().getStatus(url);
                }
            }
        }

        // The extracted srcDir entry under materialsDir decides completeness, while the status is
        // looked up by the zip URL from getMaterialZipUrl.
        if (stickerEffect.srcDir != null) {
            File file = getMaterialFile(stickerEffect.srcDir);
            if (!file.exists()) {
                String url = EffectConfigUtil.getMaterialZipUrl(stickerEffect.srcDir);
                return DownloadHelper.getInstance().getStatus(url);
            }
        }

        return DownloadStatus.SUCCESS;
    }

    public static boolean isPremium(String packName, String resName) {
        // packName is not used; the result is true only when an effect with fileName resName
        // exists and is not free, so an unknown name counts as not premium.
        EffectBean effect = EffectConfigUtil.findEffectByFileName(resName);

        return effect != null && !effect.free;
    }

    public static List<EffectGroupBean> buildEffectGroups() {
        // Favourites and config groups are loaded on first use and then kept; groupCache is the
        // same list instance across calls and is cleared and refilled, favourites first when
        // non-empty. Example: a non-empty favourites group and 5 config groups give 6 entries, no
        // favourites gives 5.
        loadFavoriteGroup();
        loadConfigGroups();

        if (groupCache == null) {
            groupCache = new ArrayList<>(configGroups.size() + 1);
        } else {
            groupCache.clear();
        }

        if (!favoriteGroup.isEmpty()) {
            groupCache.add(favoriteGroup);
        }

        if (!configGroups.isEmpty()) {
            groupCache.addAll(configGroups);
        }
        return groupCache;
    }

    public static File getMaterialFile(String fileName) {
        return new File(materialsDir, fileName);
    }

    public static EffectBean addFavorite(EffectBean effect) {
        // Stores a copy, not the caller's bean: it is marked favourite, keeps the source category
        // in originCategory and moves to the favourites category, then the lists are rebuilt and
        // the dirty flag set. Returns the copy, or null when effect is null, the group is not
        // loaded or the item is already present; the 50-item limit of isFavoriteFull is not
        // checked here.
        EffectBean newItem = null;
        if (effect != null && favoriteGroup != null) {
            if (!favoriteGroup.containItem(effect)) {
                newItem = effect.copyInstance();
                newItem.favorite = true;
                newItem.originCategory = effect.category;
                newItem.category = favoriteGroup.category;
                favoriteGroup.addItem(newItem);

                buildEffectGroups();
                buildAllEffects();

                favoritesChanged = true;
            }
        }
        return newItem;
    }

    public static boolean removeFavorite(EffectBean effect) {
        // Returns false only when the group is loaded and held no matching item; a null effect or
        // unloaded group returns true with no change, and the lists are rebuilt and the flag set
        // even when nothing was removed.
        boolean succ = true;
        if (effect != null && favoriteGroup != null) {
            EffectBean rem = favoriteGroup.removeItem(effect);

            buildEffectGroups();
            buildAllEffects();

            favoritesChanged = true;
            if (rem == null) {
                succ = false;
            }
        }
        return succ;
    }

    public static EffectBean getFavorite(EffectBean effect) {
        // Requires a non-null fileName and a loaded group; otherwise null is returned without a
        // lookup.
        if (effect != null && effect.fileName != null && favoriteGroup != null) {
            return favoriteGroup.getItem(effect);
        }
        return null;
    }

    public static boolean isFavorite(EffectBean effect) {
        if (effect != null && effect.fileName != null && favoriteGroup != null) {
            return favoriteGroup.containItem(effect);
        }
        return false;
    }

    public static int getFavoriteCount() {
        if (favoriteGroup == null) return 0;
        return favoriteGroup.getItemsCount();
    }

    public static boolean isFavoriteFull() {
        if (favoriteGroup == null) return false;
        // The cap is 50 favourites; with no loaded group the list counts as not full.
        return favoriteGroup.getItemsCount() >= 50;
    }

    private static void ensureDirs() {
        // mkdirs also creates the shared effect parent directory when missing; its result is not
        // checked.
        if (!coversDir.exists()) {
            coversDir.mkdirs();
        }
        if (!fontsDir.exists()) {
            fontsDir.mkdirs();
        }
        if (!materialsDir.exists()) {
            materialsDir.mkdirs();
        }
    }

    private static void copyConfigAssets() {
        // Bundled covers, materials and fonts are copied on every init into the same directories
        // that downloads use, so once copied they count as present for the state checks.
        AssetsUtil.copyAssetsRecursively("effect/covers/", coversDir.getPath(), false);
        AssetsUtil.copyAssetsRecursively("effect/materials/", materialsDir.getPath(), false);
        AssetsUtil.copyAssetsRecursively("effect/fonts/", fontsDir.getPath(), false);

        VersionConfig bundledConfig = ConfigManager.getBundledVersionConfig();
        // Example: bundled version 5 with stored 3 copies the bundled config and stores 5; bundled
        // 5 with stored 5 copies only if the file is missing. The version is stored before the
        // copy, and a missing bundled config stores 0.
        boolean isBundledVersionNew = bundledConfig != null && bundledConfig.effectVersion > ConfigManager.getInt("effectVersion", 0);
        boolean copyConfig = !configFile.exists() || isBundledVersionNew;
        if (copyConfig) {
            ConfigManager.putInt("effectVersion", bundledConfig != null ? bundledConfig.effectVersion : 0);
            AssetsUtil.copyAssetFileOverwrite("config/effect_config.json", configFile.getPath(), copyConfig);
        }
    }

    private static List<EffectBean> buildAllEffects() {
        // getEffectGroups refills groupCache first, so this flattens the current favourites and
        // config groups. Each bean's category is overwritten with its group's category, so
        // favourite copies carry the favourites name while originCategory keeps their source.
        List<EffectGroupBean> allGroups = getEffectGroups();
        List<EffectBean> newEffects = new ArrayList<>();

        for (EffectGroupBean gp : allGroups) {
            for (EffectBean effect : gp.items) {
                effect.category = gp.category;

                newEffects.add(effect);
            }
        }

        // allEffects keeps its identity after the first build, so a list returned earlier by
        // getAllEffects is refilled rather than replaced.
        if (allEffects == null) {
            allEffects = newEffects;
        } else {
            allEffects.clear();
            allEffects.addAll(newEffects);
        }

        return allEffects;
    }

    /**
     * 读取配置文件中的分组, 文件不存在或为空时读取 assets 中的配置
     */
    private static List<EffectGroupBean> loadConfigGroups() {
        // configGroups is never null after this returns: a missing or empty file falls back to the
        // bundled asset, and a parse error or null result leaves an empty list, which then stays
        // cached.
        if (configGroups != null) return configGroups;

        try {
            String json = null;
            if (configFile.exists()) {
                json = FileUtils.readStringFromFile(configFile.getPath());
            }
            if (TextUtils.isEmpty(json)) {
                json = AssetsUtil.readAssetToString("config/effect_config.json");
            }
            configGroups = JsonUtils.fromJson(json, new TypeReference<List<EffectGroupBean>>() {
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configGroups == null) {
            configGroups = new ArrayList<>(1);
        }
        return configGroups;
    }

    private static EffectGroupBean loadFavoriteGroup() {
        // A missing, empty or unparsable favourites file yields a new empty group, which is cached
        // like a loaded one.
        if (favoriteGroup != null) return favoriteGroup;

        try {
            if (favoritesFile.exists()) {
                String favoriteJson = FileUtils.readStringFromFile(favoritesFile.getPath());
                if (!TextUtils.isEmpty(favoriteJson)) {
                    favoriteGroup = JsonUtils.fromJson(favoriteJson, new TypeReference<EffectGroupBean>() {
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (favoriteGroup == null) {
            favoriteGroup = new EffectGroupBean();
        }
        // The category names in all four languages are replaced with the localized favourite
        // string on every load, so names stored in the file are overwritten.
        favoriteGroup.category = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryCN = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryTC = App.context.getResources().getString(R.string.favourite);
        favoriteGroup.categoryJP = App.context.getResources().getString(R.string.favourite);

        // 标记为收藏
        if (favoriteGroup.items != null) {
            for (EffectBean item : favoriteGroup.items) {
                item.favorite = true;
            }
        }
        return favoriteGroup;
    }

    private static void saveFavorites() {
        // Serialises the whole group and overwrites the favourites file; errors only print a stack
        // trace.
        if (favoriteGroup == null) return;

        try {
            String json = JsonUtils.toJson(favoriteGroup);
            FileUtils.writeStringToFile(json, favoritesFile.getPath());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCoverPath(EffectBean effect) {
        // Gives the local cover path whether or not the file exists; hasCover tests the same path.
        return new File(coversDir, effect.showImage).getPath();
    }

    public static String getZipName(final String fileName) {
        // Appends ".zip", so "sparkle" becomes "sparkle.zip"; getMaterialZipFile uses it to name
        // the archive next to the extracted entry.
        return fileName + ".zip";
    }
}
