package com.prilaren.xefx.media.shader.dispersion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DispersionShaderCacheTest {

    /** A mask whose left half is the subject (white) and right half background (black). */
    private static Bitmap halfMask(int w, int h) {
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w / 2; x++) {
                mask.setPixel(x, y, Color.WHITE);
            }
        }
        return mask;
    }

    @After
    public void tearDown() {
        DispersionShaderCache.release();
    }

    /** The panel's job: process the detected mask, then build the particles at a density. */
    @Test
    public void preparesParticlesFromTheSubjectMaskAtTheDensity() {
        Bitmap src = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        Bitmap mask = DispersionShaderCache.processMask(halfMask(320, 160), 320 / 8, 0, true);
        assertEquals(Color.TRANSPARENT, mask.getPixel(300, 80));
        assertEquals(255, Color.alpha(mask.getPixel(20, 80)));

        DispersionShaderCache.prepare(src, mask);
        DispersionShaderCache.apply(src, mask, 1f);
        int all = DispersionShaderCache.vertexCount;
        // The grid is 160 x 80; about half its cells are covered.
        assertTrue(String.valueOf(all), all > 5000 && all < 7000);
        assertEquals(all * 9, DispersionShaderCache.vertexData.capacity());
        // Every point lies on the subject's side: x in clip space below the middle.
        for (int i = 0; i < all; i++) {
            assertTrue(DispersionShaderCache.vertexData.get(i * 9) < 0.1f);
        }

        DispersionShaderCache.apply(src, mask, 0.5f);
        int half = DispersionShaderCache.vertexCount;
        assertTrue(half > all * 0.4 && half < all * 0.6);
        DispersionShaderCache.apply(src, mask, 0.5f);
        assertEquals(half, DispersionShaderCache.vertexCount);
    }

    @Test
    public void anEmptyMaskGivesNoParticles() {
        Bitmap empty = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        DispersionShaderCache.apply(empty, empty, 1f);
        assertEquals(0, DispersionShaderCache.vertexCount);
    }
}
