/*
 * Checks the rectangle math of AspectRatioUtils against a 1080 × 1920 area, and the texture
 * coordinates GlUtil builds for a cropped or flipped quad.
 */
package com.prilaren.xefx.media.geometry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.prilaren.xefx.util.AspectRatioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.FloatBuffer;

/** The preview fits the source inside the surface; effect videos and images are cropped to cover it. */
@RunWith(RobolectricTestRunner.class)
public class FitAndCropTest {

    @Test
    public void fitKeepsTheRatioInsideTheAreaAndCropCoversIt() {
        // At ratio 2 the height is 1080 / 2 = 540, centred at (1920 − 540) / 2 = 690.
        assertEquals(new Rect(0, 690, 1080, 1230), AspectRatioUtils.getFitRect(1080, 1920, 2f, 0.001f));
        // 1920 × 0.28125 = 540 wide, with the left edge at (1080 − 540) / 2 = 270.
        assertEquals(new Rect(270, 0, 810, 1920), AspectRatioUtils.getFitRect(1080, 1920, 0.28125f));
        // Within tolerance the whole area is used.
        assertEquals(new Rect(0, 0, 1080, 1920), AspectRatioUtils.getFitRect(1080, 1920, 0.5626f, 0.001f));
        // Covering takes 1920 × 16/9 ≈ 3413 wide, which overflows both sides by about 1166.
        assertEquals(new Rect(-1166, 0, 2247, 1920), AspectRatioUtils.getCropRect(1080, 1920, 16 / 9f));
    }

    @Test
    public void cropQuadCutsTheSharesEvenlyAndFlipTurnsItUpsideDown() {
        // A 0.2 horizontal crop is split evenly, 0.1 from each side.
        float[] crop = read(GlUtil.createQuadBuffer(0.2f, 0f));
        assertArrayEquals(new float[]{0.1f, 0, 0.9f, 0, 0.1f, 1, 0.9f, 1}, crop, 1e-6f);
        // A 0.5 vertical crop keeps 0.25 to 0.75, and the flip swaps the top and bottom rows.
        float[] flipped = read(GlUtil.createQuadBuffer(0f, 0.5f, true));
        assertArrayEquals(new float[]{0, 0.75f, 1, 0.75f, 0, 0.25f, 1, 0.25f}, flipped, 1e-6f);
    }

    /**
     * Copies every float from the buffer's current position to its limit.
     */
    private static float[] read(FloatBuffer buffer) {
        float[] values = new float[buffer.remaining()];
        buffer.get(values);
        return values;
    }
}
