/*
 * Single-method callback that hands a Bitmap to whoever implements it.
 */
package com.prilaren.xefx.media.render;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmap(Bitmap bitmap);
}
