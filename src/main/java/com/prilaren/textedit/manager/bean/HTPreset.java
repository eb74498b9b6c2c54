/*
 * Colour preset entry, read from JSON through the fastjson field names, that builds the locations
 * of its preview video and its small preview image. Videos sit under textedit/homeanim/videoThumb
 * and small images under textedit/homeanim/pictureThumbSmall. Each can be given as an asset path,
 * with or without the android_asset file scheme, or as a resource URL through AppState, or checked
 * for presence in the bundled assets. groupType and the two sent flags carry no @JSONField
 * annotation.
 */
package com.prilaren.textedit.manager.bean;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.AppState;
import com.prilaren.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public class HTPreset extends HTBaseItem implements Serializable {
    private static final String TAG = "HTPreset";

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "animId")
    public int animId;
    @JSONField(name = "presetVideo")
    public String presetVideo;
    @JSONField(name = "presetImage")
    public String presetImage;
    @JSONField(name = "pro")
    public int pro;
    @JSONField(name = "isNew")
    public int isNew;
    @JSONField(name = "projectFile")
    public String projectFile;
    @JSONField(name = "aspect")
    public int[] aspect;

    public int groupType; // 属于哪个组

    public boolean hasSendShowFirebase;
    public boolean hasSendClickFirebase;

    private String getPreviewSmallTypePath() {
        return "textedit/homeanim/" + "pictureThumbSmall";
    }

    private String getPreviewTypePath() {
        return "textedit/homeanim/" + "videoThumb";
    }

    public String getPreviewAssetPath(boolean withPathScheme) {
        String assetPath = getPreviewTypePath() + File.separator + presetVideo;
        if (withPathScheme) {
            return "file:///android_asset/" + assetPath;
        }
        return assetPath;
    }

    /**
     * Places presetVideo inside the app-specific external files folder named by the same relative
     * video path; getExternalFilesDir creates that folder when needed.
     */
    public String getPreviewContextPath() {
        return AppState.context.getExternalFilesDir(getPreviewTypePath()) + File.separator + presetVideo;
    }

    /**
     * Builds "textedit/homeanim/pictureThumbSmall/" plus presetImage, and prepends the asset file
     * scheme when withPathScheme is true.
     */
    public String getPreviewSmallAssetPath(boolean withPathScheme) {
        String TypePath;
        if (!TextUtils.isEmpty("pictureThumbSmall")) {
            TypePath = "pictureThumbSmall" + File.separator;
        } else {
            TypePath = "pictureThumbSmall";
        }
        String assetPath = "textedit/homeanim/" + TypePath + presetImage;
        if (withPathScheme) {
            return "file:///android_asset/" + assetPath;
        }
        return assetPath;
    }

    /**
     * Resource URL built from the same relative path that the asset lookups use, so both refer to
     * one layout.
     */
    public String getPreviewSmallUrl() {
        String assetPath = getPreviewSmallTypePath() + "/" + presetImage;
        return AppState.getResourceUrl(assetPath);
    }

    public String getPreviewUrl() {
        String assetPath = getPreviewTypePath() + "/" + presetVideo;
        return AppState.getResourceUrl(assetPath);
    }

    /**
     * Probes the bundled assets by opening and at once closing the video file. An IOException,
     * such as a missing file, is logged and reported as false.
     */
    public boolean isPreviewInAsset() {
        String assetPath = getPreviewTypePath() + "/" + presetVideo;
        try {
            AssetManager am = AppState.context.getAssets();
            InputStream is = am.open(assetPath);
            is.close();
            return true;
        } catch (IOException e) {
            Logger.log(TAG, "isPreviewInAsset: " + e);
            return false;
        }
    }

    /**
     * Same open-and-close probe as isPreviewInAsset, applied to the small preview image.
     */
    public boolean isPreviewSmallInAsset() {
        String assetPath = getPreviewSmallTypePath() + "/" + presetImage;
        try {
            AssetManager am = AppState.context.getAssets();
            InputStream is = am.open(assetPath);
            is.close();
            return true;
        } catch (IOException e) {
            Logger.log(TAG, "isPreviewSmallInAsset: " + e);
            return false;
        }
    }
}
