package com.prilaren.xefx.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.media.geometry.GlUtil;

/**
 * Texture helpers that call GL must run on a thread with a current GL context. Every loader
 * returns -1 on failure.
 */
public class TextureUtil {

    public static int createTexture() {
        return GlUtil.createOesTexture();
    }

    /**
     * Load the given Bitmap as a Texture into GL and return its ID.
     * The Bitmap will be recycled depending on the given mustRecycle value.
     */
    public static int loadTexture(Bitmap image, boolean mustRecycle) {
        return GlUtil.loadTexture(image, mustRecycle);
    }

    /**
     * Load the given File as a Texture into GL and return its ID.
     */
    public static int loadTextureFromPath(String imagePath) {
        return loadTextureFromPathSized(imagePath, 0, 0);
    }

    /**
     * Load the given File, decoded with the given width and height, as a Texture
     * into GL and return its ID.
     */
    public static int loadTextureFromPathSized(String imagePath, int width, int height) {
        // Blank paths are rejected before any decode is attempted.
        if (imagePath == null || imagePath.trim().length() == 0) {
            return -1;
        }

        Bitmap image = EncryptShaderUtil.instance.getImageFromFullPath(imagePath, width, height);
        if (image == null) {
            return -1;
        }

        // The decoded bitmap is owned here, so it is handed over to be recycled after upload.
        return loadTexture(image, true);
    }

    /**
     * Delete a Texture from GL.
     */
    public static void deleteTexture(int texId) {
        int[] tex = new int[1];
        tex[0] = texId;
        // Per GL, names that are 0 or not textures are ignored silently.
        GLES20.glDeleteTextures(1, tex, 0);
    }

    /***
     * Load a vertically flipped copy of the given bitmap as a Texture into GL and return its ID.
     *
     * @param bitmap        Bitmap to be copied
     * @param recycle       whether the given bitmap is recycled after copying
     */
    public static int loadCopiedTexture(Bitmap bitmap, boolean recycle) {
        // Returns -1 before touching a bitmap that is null or already recycled.
        if (bitmap == null || bitmap.isRecycled()) {
            return -1;
        }

        Bitmap bitmapCopy = null;
        // An OOM during the flip is caught, so the source can still be recycled and -1 returned
        // instead of crashing.
        try {
            bitmapCopy = BitmapUtils.flipVertical(bitmap);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // When asked, the source is recycled whether or not the copy succeeded.
        if (recycle && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        if (bitmapCopy == null || bitmapCopy.isRecycled()) {
            return -1;
        }
        int textureId = GlUtil.loadTexture(bitmapCopy);

        // The flipped copy never escapes; it is freed right after upload.
        if (!bitmapCopy.isRecycled()) {
            bitmapCopy.recycle();
        }

        return textureId;
    }

    public static int loadTextureFromFile(String srcFile) {
        int ret = -1;
        if (srcFile == null || srcFile.trim().length() == 0) {
            return ret;
        }

        int sample = 1;
        Bitmap srcBitmap = BitmapUtils.decodeFileSampled(srcFile, sample);
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            ret = GlUtil.loadTexture(srcBitmap);
            if (!srcBitmap.isRecycled()) {
                srcBitmap.recycle();
            }
        }

        return ret;
    }

    public static int loadResizedTexture(String srcPath, int width, int height) {
        if (srcPath == null || srcPath.trim().length() == 0) {
            return -1;
        }

        Bitmap localPatternBmp = null;
        try {
            localPatternBmp = EncryptShaderUtil.instance.getImageFromFullPath(srcPath);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // A null decode, or an OOM during decode, gives -1.
        if (localPatternBmp == null) {
            return -1;
        }

        try {
            localPatternBmp = BitmapUtils.flipVertical(localPatternBmp, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (localPatternBmp == null) {
            return -1;
        }

        return GlUtil.loadTexture(localPatternBmp, true);
    }
}
