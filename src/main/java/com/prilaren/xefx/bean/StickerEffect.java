package com.prilaren.xefx.bean;

import android.graphics.Bitmap;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.util.resource.EffectConfigUtil;
import com.prilaren.xefx.view.fxsticker.FxSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A frame-sequence sticker effect: its frames are the material folder srcDir (a zip on the CDN). */
public class StickerEffect {
    public String srcDir;
    public List<BlendImage> blendImages;

    @JsonIgnore
    public List<BlendImage> getLutBlendImages() {
        return BlendImages.select(blendImages, true);
    }

    /** The sticker of the unpacked frames, in name order, at 24 frames a second. */
    public FxSticker generateFxSticker(int id) {
        File[] files = EffectConfigUtil.getMaterialFile(srcDir).listFiles(File::isFile);
        if (files == null) files = new File[0];
        Arrays.sort(files);
        FxSticker sticker = new FxSticker();
        sticker.id = id;
        sticker.paths = new ArrayList<>(files.length);
        for (File file : files) sticker.paths.add(file.getPath());
        sticker.duration = files.length / 24.0f;
        sticker.ratio = 1f;
        // As for sticker packs, the first frame gives the width over height.
        Bitmap first = files.length > 0 ? EncryptShaderUtil.instance.getImageFromFullPath(files[0].getPath()) : null;
        if (first != null) {
            sticker.ratio = first.getWidth() * 1f / first.getHeight();
            first.recycle();
        }
        return sticker;
    }
}
