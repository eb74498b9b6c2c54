package com.alvivel.photo;

import android.graphics.Bitmap;

public class RenderConfig {
    /**
     * Every effect constructor uploads this bitmap, so set it before create.
     */
    public static Bitmap bitmap;
    // 为 true 时，look 系列效果使用完整速度的时间曲线；为 false 时使用减半速度的曲线
    public static boolean altTiming = true;
    // DepthFilter's "enable" uniform: false draws the photo unwarped
    public static boolean enabled = true;
}
