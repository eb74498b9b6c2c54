package com.prilaren.xefx.view.fxsticker;

import java.util.List;

/**
 * A frame-sequence sticker as FxStickerView plays it: its frame files, its length in seconds,
 * its width over height, and step, the sample size its frames are decoded at (1 full, 2 half).
 */
public class FxSticker {
    public int id;
    public List<String> paths;
    public float duration;
    public float ratio;
    public int step = 1;
}
