/*
 * Sequence-frame element identified by name; its frames are looked up in app assets or in a local
 * folder under the external files directory, or fetched as a zip. isDownloaded caches its answer
 * in fileState: -1 means not checked yet, 2 means the name opens as an asset, 1 means the local
 * path exists or the name is empty, and 0 means neither. copyValueFromEntity copies only page,
 * index and name, so a copy starts unchecked.
 */
package com.prilaren.textedit.text.data;

import android.text.TextUtils;

import com.prilaren.AppState;

import java.io.File;
import java.io.InputStream;

public class HTSeqFrameItem extends HTBaseElementItem {
    private static final String TAG = "HTSeqFrameItem";

    public String name;
    public int fileState = -1;

    /**
     * Creates the folder on first use; getLocalPath and getZipPath both build on it.
     */
    private String getSeqFrameDir() {
        String folderDir = AppState.context.getExternalFilesDir("textedit") + File.separator + "animExtraPicture/seqFrame";
        if (!new File(folderDir).exists()) {
            new File(folderDir).mkdirs();
        }
        return folderDir;
    }

    @Override
    public int getElementType() {
        return ElementType.Seqframe;
    }

    public void copyValueFromEntity(HTSeqFrameItem another) {
        if (another == null) {
            return;
        }
        this.page = another.page;
        this.index = another.index;
        this.name = another.name;
    }

    public HTSeqFrameItem makeAnotherEntity() {
        HTSeqFrameItem copy = new HTSeqFrameItem();
        copy.copyValueFromEntity(this);
        return copy;
    }

    public String getName() {
        return name;
    }

    /**
     * Once fileState is set it is returned without rechecking, so a later download shows up only
     * after fileState is reset to -1.
     */
    public int isDownloaded() {
        if (fileState != -1) {
            return fileState;
        }

        if (TextUtils.isEmpty(name)) {
            fileState = 1;
            return fileState;
        }

        String assetPath = getAssetPath();
        // Opening the stream only tests that the asset exists; it is closed at once, and any
        // failure falls through to the local check.
        try {
            InputStream stream = AppState.context.getAssets().open(assetPath);
            stream.close();
            fileState = 2;
            return fileState;
        } catch (Exception e) {
            e.printStackTrace();
        }

        File file = new File(getLocalPath());
        if (file.exists()) {
            fileState = 1;
            return fileState;
        }
        fileState = 0;
        return fileState;
    }

    /**
     * For name "x", the path "textedit/animExtraPicture/seqFrame/x.zip" is passed through
     * AppState.getResourceUrl.
     */
    public String getZipUrl() {
        return AppState.getResourceUrl(getAssetPath() + ".zip");
    }

    public String getAssetPath() {
        return "textedit/animExtraPicture/seqFrame/" + name;
    }


    public String getLocalPath() {
        return getSeqFrameDir() + "/" + name;
    }

    public String getZipPath() {
        return getSeqFrameDir() + "/" + name + ".zip";
    }

}
