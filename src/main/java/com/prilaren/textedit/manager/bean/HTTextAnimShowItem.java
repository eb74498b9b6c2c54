/*
 * Display data for one text animation: preview file names, the colour preset, pro and new markers,
 * and a score used for ordering. Preview files sit under textedit/homeanim/animThumb and resolve
 * to three places: the bundled assets, a copy in the app's external files folder, or a resource
 * URL from AppState. Scores are transient, and getTotalScore returns 0 until updateScore has run.
 */
package com.prilaren.textedit.manager.bean;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.JSON;
import com.prilaren.AppState;
import com.prilaren.texteditassist.util.AssetCopier;
import com.prilaren.utils.FileUtils;
import com.prilaren.texteditassist.util.RandomUtils;

import java.io.File;
import java.io.Serializable;

public class HTTextAnimShowItem implements Serializable {
    private static final String TAG = "HTTextAnimShowItem";
    private static final String ANIM_THUMB_DIR = "textedit/homeanim/animThumb";
    /**
     * Cached path of the external animThumb folder, filled on the first call to
     * getAnimThumbLocalDir.
     */
    private String animThumbLocalDirPath;

    //动画id
    @JSONField(name = "id")
    public int id;

    //额外分数
    @JSONField(name = "extraScore")
    public int extraScore = 0;
    //基础分数
    @JSONField(serialize = false)
    private int baseScore = 0;
    //分数
    @JSONField(serialize = false)
    private int totalScore = 0;

    @JSONField(name = "previewWebp")
    public String previewWebp;
    @JSONField(name = "previewThumbnail")
    public String previewThumbnail;
    @JSONField(name = "preset")
    public HTTextAnimShowPresetItem colorPreset;
    @JSONField(name = "pro")
    public int pro;
    @JSONField(name = "n")
    public int isNew;
    //是否收藏
    @JSONField(serialize = false)
    public boolean isFavorite = false;

    public boolean notCompleted;

    /**
     * Creates the folder if it is missing and caches its path, so later calls on this instance
     * skip the file system.
     */
    private String getAnimThumbLocalDir(){
        if(TextUtils.isEmpty(animThumbLocalDirPath)){
            File internalFilesDir = AppState.context.getExternalFilesDir(ANIM_THUMB_DIR);
            if (!internalFilesDir.exists()) {
                internalFilesDir.mkdirs();
            }
            animThumbLocalDirPath = internalFilesDir.getPath();
        }
        return animThumbLocalDirPath;
    }

    /**
     * 拷贝id、pro和配色字段
     */
    public void copyFullValueFromEntity(HTTextAnimShowItem srcItem) {
        // Copies only id, pro and the colorPreset reference; previews, scores, isNew and
        // isFavorite keep their defaults.
        this.id = srcItem.id;
        this.pro = srcItem.pro;
        this.colorPreset = srcItem.colorPreset;
    }

    /**
     * Returns a new item holding only id, pro and the shared colorPreset.
     */
    public HTTextAnimShowItem makeAnotherEntity(boolean copyFullValue) {
        HTTextAnimShowItem newItem = new HTTextAnimShowItem();
        newItem.copyFullValueFromEntity(this);
        return newItem;
    }

    public String packJSONString() {
        return JSON.toJSONString(this);
    }

    /**
     * Resource URL built from the same relative thumbnail path that the asset lookups use.
     */
    public String getPreviewThumbnailUrl(){
        String assetPath = ANIM_THUMB_DIR + "/" + previewThumbnail;
        return AppState.getResourceUrl(assetPath);
    }

    public int getBaseScore() {
        return baseScore;
    }

    public int getExtraScore() {
        return extraScore;
    }

    /**
     * Pro status adds nothing to the score.
     */
    public int getProScore() {
        return 0;
    }

    public int getFavoriteScore() {
        return isFavorite ? 1 : 0;
    }

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * The base is a random int from RandomUtils.randomInt(0, 6). The total is base + extraScore +
     * 0 + 1 if favourite, so base 4, extraScore 10 and favourite give 15. The result changes
     * between calls.
     */
    public int updateScore() {
        baseScore = RandomUtils.randomInt(0, 6);
        totalScore = baseScore + extraScore + getProScore() + getFavoriteScore();
        return getTotalScore();
    }

    /**
     * Path under the external animThumb folder; whether the file is there is checked separately by
     * isThumbnailInLocal.
     */
    public String getPreviewThumbnailLocalPath() {
        return getAnimThumbLocalDir() + "/" + previewThumbnail;
    }

    public String getPreviewThumbnailAssetPath(boolean withPathScheme) {
        String assetPath = ANIM_THUMB_DIR + "/" + previewThumbnail;
        if (withPathScheme) {
            return "file:///android_asset/" + assetPath;
        }
        return assetPath;
    }

    /**
     * Asks AssetCopier whether the asset exists instead of opening the file.
     */
    public boolean isThumbnailInAsset() {
        String thumbnailPath = getPreviewThumbnailAssetPath(false);
        return AssetCopier.instance.assetExists(thumbnailPath);
    }

    public boolean isThumbnailInLocal() {
        String thumbnailPath = getPreviewThumbnailLocalPath();
        return FileUtils.fileExists(thumbnailPath);
    }

    /**
     * True only when a thumbnail name is set. The path methods skip this check, and a null name
     * gives a path ending in "null".
     */
    public boolean hasThumbnail() {
        return !TextUtils.isEmpty(this.previewThumbnail);
    }

    /**
     * The webp helpers below mirror the thumbnail ones, using previewWebp in the same folder.
     */
    public String getPreviewWebpUrl(){
        String assetPath = ANIM_THUMB_DIR + "/" + previewWebp;
        return AppState.getResourceUrl(assetPath);
    }

    public String getPreviewWebpLocalPath(){
        return getAnimThumbLocalDir() + "/" + previewWebp;
    }

    public String getPreviewWebpAssetPath(boolean withPathScheme){
        String assetPath =  ANIM_THUMB_DIR + "/" + previewWebp;
        if (withPathScheme) {
            return "file:///android_asset/" + assetPath;
        }
        return assetPath;
    }

    public boolean isWebpInAsset() {
        String thumbnailPath = getPreviewWebpAssetPath(false);
        return AssetCopier.instance.assetExists(thumbnailPath);
    }

    public boolean isWebpInLocal() {
        String thumbnailPath = getPreviewWebpLocalPath();
        return FileUtils.fileExists(thumbnailPath);
    }

    public boolean hasWebp() {
        return !TextUtils.isEmpty(this.previewWebp);
    }
}
