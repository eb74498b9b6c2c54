/*
 * Decodes images from file paths, content URIs and assets into Bitmaps, then rotates them by EXIF
 * orientation, scales, flips vertically or saves them by extension. decodeFileScaled and
 * loadBitmap first do a bounds-only decode and pick a power-of-two sample with
 * calculateInSampleSize. They then decode, rotate with rotateBitmap and optionally shrink with
 * fitBitmap. rotateBitmap and fitBitmap recycle their input whenever they return a different
 * bitmap, so callers must keep only the returned value. Content URIs are opened read-only through
 * openDescriptor, and each caller closes the descriptor it got.
 */
package com.prilaren.xefx.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Size;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * 通过BitmapFactory.Options.outWidth 和 outHeight 可以得到
     * 最接近期望尺寸的整数值 inSampleSize。它是用2的指数求的。
     * \param options 输入参数
     * \param reqWidth 输入期望的宽
     * \param reqHeight 输入期望的高
     * \return inSampleSize 输出的整数值
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 原始图片的高、宽
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // No sampling happens when the image already fits both requested sizes. The loop starts
        // from half size, so it stops at the largest power of two that keeps both sampled sides at
        // or above the request. Example: 4000x3000 with 1000x1000 gives halves 2000x1500; at 1
        // both exceed, so the sample becomes 2; at 2, 750 is not above 1000, so 2 is returned and
        // the decode is 2000x1500.
        if (height > reqHeight || width > reqWidth) {

            // 取实际尺寸的一半
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 一直乘2，直到缩小后的尺寸不再大于期望值
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three plain rotations map to
     * 90, 180 and 270; mirrored orientations, a missing tag and read failures, including Errors,
     * give 0.
     */
    private static int readExifRotation(FileDescriptor fd) {
        int ori;
        try {
            ExifInterface exifInterface = new ExifInterface(fd);
            ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | Error e) {
            ori = 0;
            e.printStackTrace();
        }

        int degree;
        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }
        return degree;
    }

    public static Bitmap flipVertical(Bitmap bitmap) {
        return flipVertical(bitmap, false);
    }
    /**
     * Caps the longer edge at maxSize and keeps the aspect ratio via computeFitSize. A bitmap
     * already within the limit still comes back as a new same-size copy, and the source is never
     * recycled.
     */
    public static Bitmap scaleToMaxSize(Bitmap bitmap, int maxSize) {
        int[] dstSize = computeFitSize(new int[2], maxSize, bitmap.getWidth(), bitmap.getHeight());
        return resizeBitmap(bitmap, dstSize[0], dstSize[1]);
    }

    /**
     * Stretches the whole source into a new bitmap of exactly the given size, in the source's
     * config, drawn with no Paint. Aspect ratio is kept only if the caller passes matching sizes.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        Bitmap dstBitmap = Bitmap.createBitmap(dstWidth, dstHeight, bitmap.getConfig());
        Canvas canvas = new Canvas(dstBitmap);
        Rect srcRect = new Rect();
        srcRect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
        Rect destRect = new Rect();
        destRect.set(0,0,dstWidth, dstHeight);
        canvas.drawBitmap(bitmap, srcRect, destRect, null);
        return dstBitmap;
    }

    /**
     * createScaledBitmap can hand back the same instance when no scaling is needed, so the source
     * is recycled only when it differs; otherwise the returned bitmap would be dead. A null source
     * yields null.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight, boolean recycle) {
        if(bitmap == null) {
            return null;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
        if(recycle && bitmap != scaled) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * Mirrors top to bottom with a (1, -1) scale applied by createBitmap, then draws that copy
     * into a fresh ARGB_8888 bitmap of the original size. The source is recycled only after
     * success. On OutOfMemoryError a collection is requested and null is returned, as for any
     * other exception.
     */
    public static Bitmap flipVertical(Bitmap origin, boolean recycle) {
        try {
            int w = origin.getWidth();
            int h = origin.getHeight();
            Bitmap dst = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);

            Matrix matrix = new Matrix();
            matrix.postScale(1, -1);

            Bitmap copy = Bitmap.createBitmap(origin, 0, 0, w, h, matrix, true);
            Rect srcRect = new Rect();
            srcRect.set(0,0,copy.getWidth(),copy.getHeight());
            Rect destRect = new Rect();
            destRect.set(0,0,w,h);
            canvas.drawBitmap(copy, srcRect, destRect, null);

            if(recycle) {
                origin.recycle();
            }

            return dst;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes at a fixed sample size with no bounds pass, rotation or fitting; a sample of 2
     * halves each side.
     */
    public static Bitmap decodeFileSampled(String file, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * With both bounds positive, a bounds-only pass sizes the sample. Otherwise options stays
     * null, the file decodes at full size, and no fitting follows.
     */
    public static Bitmap decodeFileScaled(String file, int width, int height) {
        BitmapFactory.Options options = null;
        if(width > 0 && height > 0) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file, options);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
        }

        int ori = readExifRotation(file);
        Bitmap decoded = BitmapFactory.decodeFile(file, options);
        if(decoded == null) {
            return null;
        }

        // Rotation comes before fitting so the bounds apply to the upright image; a decoded
        // 2000x1500 image tagged 90 becomes 1500x2000 before fitBitmap sees it.
        if(ori != 0) {
            decoded = rotateBitmap(decoded, ori);
        }
        if(width > 0 && height > 0) {
            decoded = fitBitmap(decoded, width, height);
        }
        return decoded;
    }

    /**
     * A bounds-only decode reads just the header, so the decode returns no bitmap and
     * recycleBitmap gets null, which it ignores. Returns null when the URI cannot be opened, and
     * closes the descriptor before returning.
     */
    public static Size readImageSize(Context context, Uri uri) {
        ParcelFileDescriptor descriptor;
        try {
            descriptor = openDescriptor(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final Bitmap dummy;
        dummy = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        recycleBitmap(dummy);
        try {
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new Size(options.outWidth, options.outHeight);
    }

    public static Size readImageSize(String path) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final Bitmap dummy;
        dummy = BitmapFactory.decodeFile(path, options);
        recycleBitmap(dummy);
        return new Size(options.outWidth, options.outHeight);
    }

    /**
     * Creates missing parent directories and the file, then writes at quality 100. A null bitmap
     * is ignored, and IO failures are only logged, so callers get no failure signal.
     */
    public static void saveBitmap(Bitmap bitmap, String outputPath) {
        if (bitmap != null) {
            File file = new File(outputPath);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            if(!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream outState = new FileOutputStream(file);
                Bitmap.CompressFormat cf = Bitmap.CompressFormat.JPEG;
                String ext = getFileExtension(outputPath);
                // Matching is exact and case-sensitive: "png" and "webp" pick those formats.
                // Anything else stays JPEG, including "PNG" or a path with no dot, whose extension
                // is the whole path.
                switch (ext) {
                    case "png":
                        cf = Bitmap.CompressFormat.PNG;
                        break;
                    case "webp":
                        cf = Bitmap.CompressFormat.WEBP;
                        break;
                }
                bitmap.compress(cf, 100, outState);
                outState.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the longer side to maxEdge and derives the other from the aspect ratio, truncating;
     * sizes within the limit pass through unchanged. Example: 4000x3000 with 1000 gives ratio
     * 1.333, so width 1000 and height (int)(1000/1.333)=750. A square 1200x1200 takes the else
     * branch and becomes 1000x1000.
     */
    private static int[] computeFitSize(int[] dstSize, int maxEdge, int srcW, int srcH) {
        if(dstSize == null) {
            dstSize = new int[2];
        }
        float ratio = srcW * 1f / srcH;
        if (srcW > maxEdge || srcH > maxEdge){
            if(srcW > srcH){
                srcW = maxEdge;
                srcH = (int) (srcW / ratio);
            }else{
                srcH = maxEdge;
                srcW = (int)(srcH * ratio);
            }
        }
        dstSize[0] = srcW;
        dstSize[1] = srcH;
        return dstSize;
    }

    /**
     * Uses the same degree mapping as the descriptor version but opens the URI itself, and the
     * finally block closes the descriptor on every path after opening. A URI that cannot be opened
     * gives 0.
     */
    public static int readExifRotation(Context context, Uri uri) {
        ParcelFileDescriptor fileDescriptor;
        try {
            fileDescriptor = openDescriptor(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
        if(fileDescriptor == null) {
            return 0;
        }
        int ori;
        int degree;
        try {
            ExifInterface exifInterface = new ExifInterface(fileDescriptor.getFileDescriptor());
            ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        } catch (IOException | Error e) {
            ori = 0;
            degree = 0;
            e.printStackTrace();
        } finally {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return degree;
    }

    /**
     * Rotates clockwise with a filtered matrix. On OutOfMemoryError the input comes back
     * unrotated, and if createBitmap returns the same instance nothing is recycled. Otherwise the
     * input is recycled, so only the returned bitmap may be used afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        Matrix mtx = new Matrix();
        mtx.postRotate(degree);
        Bitmap dst = null;
        try {
            dst = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mtx, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (dst == null) {
            dst = bitmap;
        }
        if (bitmap != dst) {
            recycleBitmap(bitmap);
        }
        return dst;
    }

    /**
     * Scales uniformly by the inverse of the larger source-to-target ratio so the result fits
     * inside w x h, enlarging small images too. Example: 2000x1500 into 1000x1000 gives ratios 2
     * and 1.5, scale 0.5, result 1000x750. For 500x250 the ratios are 0.5 and 0.25, scale 2,
     * result 1000x500. A non-positive w or h returns the input untouched.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int w, int h){
        Bitmap dst = null;
        if(bitmap == null) {
            return null;
        }
        if (h > 0 && w > 0) {
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            float scaleWidth;
            float scaleHeight;
            scaleWidth = 1.f * srcWidth / w;
            scaleHeight = 1.f * srcHeight / h;
            float scale;
            if (scaleWidth > scaleHeight) {
                scale = 1f / scaleWidth;
            } else {
                scale = 1f / scaleHeight;
            }

            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // A zero-sized source, or a size createBitmap rejects, leaves dst null and the input
            // unrecycled. The input is recycled only when a distinct bitmap was produced.
            if (srcWidth > 0 && srcHeight > 0) {
                try {
                    dst = Bitmap.createBitmap(bitmap, 0, 0, srcWidth, srcHeight, matrix, true);
                    if (dst != null && bitmap != dst) {
                        recycleBitmap(bitmap);
                    }
                } catch (IllegalArgumentException e) {
                    // 无法计算出缩放后的图的尺寸时，返回 null
                }
            }
            return dst;
        } else {
            return bitmap;
        }
    }

    /**
     * Opens the asset through AssetsUtil, and try-with-resources closes the stream. An exception
     * gives null, and decodeStream itself gives null for data it cannot decode.
     */
    public static Bitmap decodeFromSource(String source) {
        Bitmap bitmap;
        try (InputStream inputStream = AssetsUtil.instance.openAsset(source)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Without fit the result is only sample-reduced and rotated, so it can still exceed maxWidth x
     * maxHeight.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        return loadBitmap(context, uri, maxWidth, maxHeight, false);
    }

    /**
     * One descriptor serves the bounds pass, the decode and the EXIF read. It is closed on both
     * the failed-decode path and the success path, and the EXIF read must come before that close.
     * Fitting follows rotation and runs only when fit is set and both bounds are positive.
     */
    public static Bitmap loadBitmap(Context context, Uri uri, int maxWidth, int maxHeight, boolean fit) {
        ParcelFileDescriptor descriptor;
        try {
            descriptor = openDescriptor(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        if(descriptor == null) {
            return null;
        }

        BitmapFactory.Options options = null;
        if (maxWidth > 0 && maxHeight > 0) {
            // First decode with inJustDecodeBounds=true to check dimensions
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
        }
        Bitmap inputBitmap = BitmapFactory.decodeFileDescriptor(descriptor.getFileDescriptor(), null, options);
        if (inputBitmap == null) {
            try {
                descriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        int ori = readExifRotation(descriptor.getFileDescriptor());
        if (ori != 0) {
            inputBitmap = BitmapUtils.rotateBitmap(inputBitmap, ori);
        }
        try {
            descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(fit && maxWidth > 0 && maxHeight > 0) {
            inputBitmap = BitmapUtils.fitBitmap(inputBitmap, maxWidth, maxHeight);
        }
        return inputBitmap;
    }

    /**
     * Opens the URI read-only and turns a null result into IllegalArgumentException, so callers
     * handle both failures in one catch and never receive null. The caller must close the
     * descriptor.
     */
    private static ParcelFileDescriptor openDescriptor(Context context, Uri uri) throws Exception {
        ParcelFileDescriptor descriptor;
        descriptor = context.getContentResolver().openFileDescriptor(uri, "r");
        if (descriptor == null) {
            throw new IllegalArgumentException("Uri is invalid");
        }
        return descriptor;
    }

    /**
     * Path-based form of the same degree mapping; failures raised as IOException or
     * UnsatisfiedLinkError give 0.
     */
    public static int readExifRotation(String path) {
        int ori;
        int degree;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException | UnsatisfiedLinkError e) {
            ori = 0;
            e.printStackTrace();
        }

        switch (ori) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
        }
        return degree;
    }

    /**
     * 从path路径里面获取文件后缀名
     * @param path /AAA/BBB/a.jpg
     * @return jpg
     */
    public static String getFileExtension(String path){
        String result = path;
        if(path != null && path.length() > 0){
            int i =  path.lastIndexOf('.');
            // Takes the text after the last dot only when a dot exists and is not the final
            // character. "a." and "abc" come back whole, null stays null, and "/x.d/file" yields
            // "d/file" because dots in directory names count.
            if(i >-1 && i<path.length()-1){
                result = path.substring(i+1);
            }
        }
        return result;
    }
}
