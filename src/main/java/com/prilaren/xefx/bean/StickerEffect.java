package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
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

    /** The sticker FxStickerView plays: the frames of the extracted srcDir in name order, 24 a second. */
    public FxSticker generateFxSticker(int id) {
        FxSticker sticker = new FxSticker();
        sticker.id = id;
        sticker.paths = new ArrayList<>();
        File[] frames = EffectConfigUtil.getMaterialFile(srcDir).listFiles();
        if (frames != null) {
            Arrays.sort(frames);
            for (File frame : frames) {
                sticker.paths.add(frame.getPath());
            }
        }
        sticker.duration = sticker.paths.size() / 24f;
        return sticker;
    }
}
