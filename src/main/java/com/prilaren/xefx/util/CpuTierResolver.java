package com.prilaren.xefx.util;

import android.util.Size;

/** The export size for a video: its own size scaled down so the short side fits the device's tier. */
public class CpuTierResolver {

    /** 720p, the size a retried export falls back to. */
    public static Size fitToHd(int width, int height) {
        return fit(width, height, 720);
    }

    /** 1080p on devices of 6 GB and more, else 720p. */
    public static Size chooseExportSize(int width, int height) {
        return fit(width, height, MemoryUtils.getTotalMemoryGb() >= 6 ? 1080 : 720);
    }

    /** Keeps the ratio, scales down only, and rounds both sides to even numbers for the encoder. */
    static Size fit(int width, int height, int maxShortSide) {
        float scale = Math.min(1f, maxShortSide * 1f / Math.min(width, height));
        return new Size(Math.round(width * scale / 2) * 2, Math.round(height * scale / 2) * 2);
    }
}
