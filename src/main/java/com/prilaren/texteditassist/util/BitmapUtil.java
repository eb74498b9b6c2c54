/*
 * Loads, decodes, rotates, scales, crops, flips, captures and saves Android bitmaps from content
 * URIs, file paths, assets and views. The loaders first decode only the bounds and read the Exif
 * rotation. They swap width and height for 90 or 270 degrees, derive an inSampleSize, then decode
 * and rotate the pixels, and some pass the result to scaleBitmapTo for a final fit or crop.
 * rotateBitmap and scaleBitmapTo recycle their input whenever they make a new bitmap, while
 * scaleBitmap and flipBitmapVertically do so only when their recycle flag is true, so callers
 * should keep only the returned bitmap. Errors are mostly printed and turned into null or the
 * unchanged input rather than thrown.
 */
package com.prilaren.texteditassist.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;

import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
    public enum Edge {
        LEFT, RIGHT, TOP, BOTTOM, ALL
    }

    /**
     * Consumed by scaleBitmapToRecycling: FIT_XY stretches to the exact size, and FIT_START scales
     * uniformly so the whole image fits inside the box uncut. The three crop modes scale uniformly
     * so the image covers the box, then keep its centre, top-left or bottom-right part.
     */
    public enum ScaleType {
        CENTER_CROP, START_CROP, END_CROP, FIT_XY, FIT_START
    }

    /**
     * Reads the bounds already stored in options, so a bounds-only decode must run first, and
     * returns 1 when both sides fit. Example: 4000x3000 into 1000x1000 gives ratios 3 and 4, so 3
     * is returned and the decode is about 1333x1000.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > maxHeight || width > maxWidth) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / maxHeight);
            // If only one side is over its limit, the other ratio can round to 0, e.g. width 100
            // against maxWidth 1000, and 0 is then returned; BitmapFactory treats any inSampleSize
            // of 1 or less as 1.
            final int widthRatio = Math.round((float) width / maxWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Limits the longer displayed side instead of fitting a box. It opens the URI twice: once here
     * for bounds, once inside decodeUriWithRotation for pixels. A failed bounds decode is only
     * printed, and the method goes on with whatever sizes options holds.
     */
    public static Bitmap loadSampledBitmap(final Context context, final Uri uri, final float maxSidePx) {
        // decode bounds to get image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the decode fills outWidth and outHeight without allocating pixels, which
        // keeps the size check cheap for large photos.
        options.inJustDecodeBounds = true;
        try (ParcelFileDescriptor parcelFileDescriptor =
                     context.getContentResolver().openFileDescriptor(uri, "r")) {
            // close later automatically
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared before the real decode, which reuses this same options object; left set,
        // decodeUriWithRotation would get no pixels back.
        options.inJustDecodeBounds = false;

        int w = options.outWidth, h = options.outHeight;
        // read Exif orientation
        int orientation = 0;
        // The InputStream constructor of android.media.ExifInterface used by readUriOrientation
        // exists only from API 24, so older devices treat every URI image as unrotated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            orientation = readUriOrientation(context, uri);
        }
        // swap if needed
        if (orientation % 180 != 0) {
            w = options.outHeight;
            h = options.outWidth;
            options.outWidth = w;
            options.outHeight = h;
        }
        // calculate sample size
        int sampleSize = 1;
        // Only the longer side is compared. Example: 4000x3000 with maxSidePx 1000 rounds 4.0 to
        // sample size 4. When w equals h, the first branch runs, so a square image is sampled by
        // its width.
        if (w >= h && w > maxSidePx) {
            sampleSize = Math.round(w / maxSidePx);
        } else if (w < h && h > maxSidePx) {
            sampleSize = Math.round(h / maxSidePx);
        }
        // A ratio under 1.5 rounds to 1, so a 1200-wide image with maxSidePx 1000 is decoded at
        // full size; the guard keeps the value at least 1 in every case.
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        // actual decode
        return decodeUriWithRotation(context, uri, options, orientation);
    }
    /**
     * size must be positive number
     * */
    public static Bitmap loadFittedBitmap(final Context context, final Uri uri, final int width, final int height) {
        // Fits a URI image inside width x height through a bounds decode, Exif swap, box-based
        // sample size, pixel decode with rotation and a FIT_START scale, so the aspect ratio is
        // kept. Unlike loadSampledBitmap it has no retry on OutOfMemoryError; an exception while
        // opening or decoding returns null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 读取图片边界参数，非图片数据
        options.inJustDecodeBounds = true;
        try (ParcelFileDescriptor parcelFileDescriptor =
                     context.getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // read orientation
        int orientation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            orientation = readUriOrientation(context, uri);
        }
        if (orientation % 180 != 0) {
            int w = options.outHeight, h = options.outWidth;
            options.outWidth = w;
            options.outHeight = h;
        }
        // 计算缩放比例
        options.inSampleSize = calculateInSampleSize(options, width, height);
        // 读取图片数据
        options.inJustDecodeBounds = false;
        // 生成Bitmap
        Bitmap bitmap;
        // The bounds pass closed its descriptor, so a second one is opened for the pixel decode.
        try (ParcelFileDescriptor parcelFileDescriptor =
                 context.getContentResolver().openFileDescriptor(uri, "r")) {
            // close later automatically
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            // rotateBitmap hands back a null decode unchanged, and scaleBitmapTo then returns null
            // for it.
            bitmap = rotateBitmap(BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options), orientation);
        } catch (Exception e) {
            e.printStackTrace();
            System.gc();
            return null;
        }
        // try to fit FIT_START
        return scaleBitmapTo(bitmap, width, height, ScaleType.FIT_START);
    }

    /**
     * Decodes with the caller's options and rotates the result by orientation degrees. On
     * OutOfMemoryError it raises inSampleSize by one and calls itself again, and because options
     * is the caller's object the raised value stays in it. An IOException from opening or closing
     * the URI is printed, and whatever was decoded by then, possibly null, is returned.
     */
    private static Bitmap decodeUriWithRotation(final Context context, final Uri uri,
                                                BitmapFactory.Options options, final int orientation) {
        Bitmap picture = null;
        try (ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(uri, "r")) {
            // close later automatically
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            picture = BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
            // Multiples of 360, including 0, need no rotation, so the decoded bitmap is returned
            // as is.
            if (picture != null && orientation % 360 != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                // Passing the full bounds with a rotation matrix lets createBitmap compute the
                // rotated size, so 90 degrees turns a 400x300 bitmap into 300x400; filter true
                // smooths the resampling.
                Bitmap rotateBmp = Bitmap.createBitmap(picture, 0, 0,
                        picture.getWidth(), picture.getHeight(), matrix, true);
                if (rotateBmp == null) {
                    rotateBmp = picture;
                }
                // createBitmap may return its own source, so the source is recycled only when a
                // distinct bitmap was made.
                if (picture != rotateBmp) {
                    picture.recycle();
                }
                picture = rotateBmp;
            }
        } catch (OutOfMemoryError err) {
            // out of memory, try bigger sample
            options.inSampleSize += 1;
            // The try-with-resources descriptor is already closed when this catch runs, so each
            // retry opens the URI afresh.
            picture = decodeUriWithRotation(context, uri, options, orientation);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return picture;
    }

    /**
     * Rotates with a matrix and recycles bmp whenever a new bitmap is returned, so callers must
     * drop bmp and keep the result. If the rotated copy cannot be allocated, the error is printed
     * and bmp comes back unrotated and still alive.
     */
    public static Bitmap rotateBitmap(final Bitmap bmp, final int degree) {
        if (bmp == null || degree % 360 == 0) {
            return bmp;
        }

        Bitmap rotatedBmp = null;
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(degree);
        // rotate via the matrix
        try {
            rotatedBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), rotateMatrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (rotatedBmp == null) {
            rotatedBmp = bmp;
        }

        if (bmp != rotatedBmp) {
            bmp.recycle();
        }

        return rotatedBmp;
    }

    /**
     * Passes recycle true, so the source is freed once the scale step makes a new bitmap; use
     * scaleBitmapToRecycling with false to keep the source.
     */
    public static Bitmap scaleBitmapTo(final Bitmap bmp, final int width, final int height, final ScaleType scaleType) {
        return scaleBitmapToRecycling(bmp, width, height, scaleType, true);
    }

    /**
     * Scales in two steps: first a uniform matrix scale chosen from the two size ratios, then, for
     * the crop modes, a cut of the target size. Example, 800x400 into 200x200: ratios are 4 and 2.
     * FIT_START scales by 0.25 to 200x100, while the crop modes scale by 0.5 to 400x200 and cut
     * 200x200 at x 0, 100 or 200 for START, CENTER or END. A smaller source is scaled up: 100x50
     * with FIT_START becomes 200x100.
     */
    public static Bitmap scaleBitmapToRecycling(final Bitmap srcBmp, final int width, final int height,
                                                final ScaleType scaleType, final boolean recycle) {
        // A null or zero-sized source gives null, so a failed decode earlier in a chain stays
        // null.
        if (srcBmp == null || srcBmp.getWidth() <= 0 || srcBmp.getHeight() <= 0) {
            return null;
        }
        // if need stretch the bitmap directly to fit the size
        if (scaleType == ScaleType.FIT_XY) {
            // FIT_XY ignores the aspect ratio and uses scaleBitmap's unfiltered stretch to exactly
            // width x height.
            return scaleBitmap(srcBmp, width, height, recycle);
        }
        // find the fit scale
        try {
            float scale;
            // origin size
            int bw = srcBmp.getWidth(), bh = srcBmp.getHeight();
            // width and height ratio
            float widthRatio = bw * 1.0f / width, heightRatio = bh * 1.0f / height;
            switch (scaleType) {
                case FIT_START:
                    // Dividing by the larger ratio makes the tighter side match the box and the
                    // other side fall short, so nothing needs cutting.
                    if (widthRatio > heightRatio) {
                        scale = 1.0f / widthRatio;
                    } else {
                        scale = 1.0f / heightRatio;
                    }
                    break;
                // center crop
                case CENTER_CROP:
                // start crop
                case START_CROP:
                // end crop
                case END_CROP:
                default:
                    // Dividing by the smaller ratio makes the looser side match the box and the
                    // other overflow it; the switch below cuts that overflow away.
                    if (widthRatio > heightRatio) {
                        scale = 1.0f / heightRatio;
                    } else {
                        scale = 1.0f / widthRatio;
                    }
                    break;
            }
            // stretch and resize
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            // createBitmap rounds the scaled size, so a side meant to equal the target can come
            // out a pixel short; the Math.min and Math.max clamps below keep each crop rectangle
            // inside the scaled bitmap then.
            Bitmap scaledBmp = Bitmap.createBitmap(srcBmp, 0, 0, bw, bh, matrix, true);
            // recycle the source
            if (recycle && srcBmp != scaledBmp) {
                srcBmp.recycle();
            }
            switch (scaleType) {
                case CENTER_CROP: {
                    int finalWidth = scaledBmp.getWidth(), finalHeight = scaledBmp.getHeight();
                    // Integer division drops half a pixel on odd overflow: 401 wide into 200 gives
                    // xOffset 100, leaving 100 columns cut on the left and 101 on the right.
                    int xOffset = (finalWidth - width) / 2, yOffset = (finalHeight - height) / 2;
                    Bitmap finalBmp = Bitmap.createBitmap(scaledBmp,
                        Math.max(0, xOffset), Math.max(0, yOffset), Math.min(finalWidth, width), Math.min(finalHeight, height));
                    if (scaledBmp != finalBmp) {
                        scaledBmp.recycle();
                    }
                    return finalBmp;
                }

                case START_CROP: {
                    int finalWidth = scaledBmp.getWidth(), finalHeight = scaledBmp.getHeight();
                    Bitmap finalBmp = Bitmap.createBitmap(scaledBmp,
                        0, 0, Math.min(finalWidth, width), Math.min(finalHeight, height));
                    if (scaledBmp != finalBmp) {
                        scaledBmp.recycle();
                    }
                    return finalBmp;
                }

                case END_CROP: {
                    int finalWidth = scaledBmp.getWidth(), finalHeight = scaledBmp.getHeight();
                    int widthCrop = Math.min(finalWidth, width), heightCrop = Math.min(finalHeight, height);
                    // Offsets are taken from the far edges, so the kept part is the bottom-right
                    // of the scaled bitmap.
                    int xOffset = finalWidth - widthCrop;
                    int yOffset = finalHeight - heightCrop;
                    Bitmap finalBmp = Bitmap.createBitmap(scaledBmp,
                        Math.max(0, xOffset), Math.max(0, yOffset), widthCrop, heightCrop);
                    if (scaledBmp != finalBmp) {
                        scaledBmp.recycle();
                    }
                    return finalBmp;
                }

                case FIT_START:
                default: {
                    // FIT_START returns the scaled bitmap whole; it is shorter than the box on one
                    // side unless the aspect ratios match.
                    return scaledBmp;
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            // On OutOfMemoryError, as on any other exception, srcBmp is returned in place of a
            // scaled copy.
            return srcBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return srcBmp;
    }

    /**
     * Stretches to exactly width x height with filtering off, so sampling is nearest-neighbour and
     * the aspect ratio may change; recycle decides whether a distinct source is freed.
     */
    public static Bitmap scaleBitmap(final Bitmap srcBmp, final int width, final int height, final boolean recycle) {
        if (srcBmp == null) {
            return null;
        }
        Bitmap scaledBmp = Bitmap.createScaledBitmap(srcBmp, width, height, false);
        // recycle the source
        if (recycle && srcBmp != scaledBmp) {
            srcBmp.recycle();
        }
        return scaledBmp;
    }

    public static Bitmap flipBitmapVertically(final Bitmap bmp, final boolean recycle) {
        if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        // A y scale of -1 mirrors top to bottom; createBitmap shifts the mirrored content back
        // into a bitmap of the same size.
        matrix.setScale(1, -1);
        Bitmap flipBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
        if (flipBitmap != bmp && recycle) {
            bmp.recycle();
        }
        return flipBitmap;
    }

    /**
     * capture the View as bitmap
     *
     * @param v view
     *
     * @return a Bitmap representation of the View passed in
     */
    public static Bitmap captureView(View v, int width, int height) {
        // Draws the view into a new ARGB_8888 bitmap, scaling each axis on its own: a 1080x1920
        // view captured at 540x960 is drawn at 0.5 both ways, and unequal ratios stretch it. A
        // view with zero width or height, such as one not laid out yet, gives null.
        if (v == null || v.getWidth() == 0 || v.getHeight() == 0) {
            return null;
        }
        try {
            float viewToBmpScaleX = width * 1.0f / v.getWidth();
            float viewToBmpScaleY = height * 1.0f / v.getHeight();
            Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            canvas.save();
            // rescale the View to fit the new Bitmap
            canvas.scale(viewToBmpScaleX, viewToBmpScaleY);
            v.draw(canvas);
            canvas.restore();
            return bm;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Path twin of loadSampledBitmap: same bounds decode, orientation swap and longer-side sample
     * size, but the path-based ExifInterface runs on every API level and decoding goes through
     * decodeFileWithRotation.
     */
    public static Bitmap loadSampledBitmapFromPath(String path, float maxSidePx) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;

        int w = options.outWidth, h = options.outHeight;
        // read Exif orientation
        int orientation = readFileOrientation(path);
        // swap if needed
        if (orientation % 180 != 0) {
            w = options.outHeight;
            h = options.outWidth;
            options.outWidth = w;
            options.outHeight = h;
        }
        // calculate sample size
        int sampleSize = 1;
        // Example: a 3000x4000 portrait with maxSidePx 1000 takes the second branch and gets
        // sample size 4.
        if (w >= h && w > maxSidePx) {
            sampleSize = Math.round(w / maxSidePx);
        } else if (w < h && h > maxSidePx) {
            sampleSize = Math.round(h / maxSidePx);
        }
        options.inSampleSize = sampleSize > 0 ? sampleSize : 1;
        // actual decode
        return decodeFileWithRotation(path, options, orientation);
    }

    /**
     * Uses FIT_START, so the result keeps its aspect ratio inside maxWidth x maxHeight.
     */
    public static Bitmap loadBitmapFromPath(String path, int maxWidth, int maxHeight) {
        return loadBitmapFromPathScaled(path, maxWidth, maxHeight, ScaleType.FIT_START);
    }

    public static Bitmap loadBitmapFromPathScaled(String path, int maxWidth, int maxHeight, ScaleType scaleType) {
        return loadBitmapFromPathMutable(path, maxWidth, maxHeight, scaleType, false);
    }

    /**
     * Decodes a file to maxWidth x maxHeight with the given ScaleType through a box-based sample
     * size, decode, rotation and scaleBitmapTo. mutable only sets inMutable for the decode; the
     * rotation and scaling steps may return new bitmaps.
     */
    public static Bitmap loadBitmapFromPathMutable(String path, int maxWidth, int maxHeight, ScaleType scaleType, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        // read Exif orientation
        int orientation = readFileOrientation(path);
        if (orientation % 180 != 0) {
            int width = options.outHeight;
            int height = options.outWidth;
            options.outWidth = width;
            options.outHeight = height;
        }
        // The swapped bounds let the ratios compare the upright size with the box, since rotation
        // only happens after decoding.
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);

        options.inJustDecodeBounds = false;
        options.inMutable = mutable;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            // Only OutOfMemoryError is caught here and gives null; a decode that yields null
            // passes through rotateBitmap and scaleBitmapTo as null.
            bitmap = rotateBitmap(bitmap, orientation);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            return null;
        }
        return scaleBitmapTo(bitmap, maxWidth, maxHeight, scaleType);
    }

    /**
     * Path version of decodeUriWithRotation, with the same rotation, recycling and sample-raising
     * retry on OutOfMemoryError. It needs no I/O catch because decodeFile reports an unreadable
     * path by returning null.
     */
    private static Bitmap decodeFileWithRotation(String path,
                                                 BitmapFactory.Options options, final int orientation) {
        try {
            Bitmap picture = BitmapFactory.decodeFile(path, options);
            if (picture != null && orientation % 360 != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap rotateBmp = Bitmap.createBitmap(picture, 0, 0,
                        picture.getWidth(), picture.getHeight(), matrix, true);
                if (rotateBmp == null) {
                    rotateBmp = picture;
                }
                if (picture != rotateBmp) {
                    picture.recycle();
                }
                return rotateBmp;
            }
            return picture;
        } catch (OutOfMemoryError err) {
            // out of memory, try bigger sample
            options.inSampleSize += 1;
            return decodeFileWithRotation(path, options, orientation);
        }
    }

    /**
     * Reads only the image bounds; width and height are swapped when the
     * Exif orientation is 90 or 270 degrees.
     * */
    public static BitmapFactory.Options getUriBitmapOptions(final Context context, final Uri uri) {
        // The returned options still have inJustDecodeBounds set, so a caller reusing them for a
        // pixel decode must clear it first. With a null context or uri a fresh options object
        // comes back with no decode attempted.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (context == null || uri == null) {
            return options;
        }
        // 读取图片边界参数，非图片数据
        options.inJustDecodeBounds = true;
        try (ParcelFileDescriptor parcelFileDescriptor =
                     context.getContentResolver().openFileDescriptor(uri, "r")) {
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // read orientation
        int orientation = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            orientation = readUriOrientation(context, uri);
        }
        if (orientation % 180 != 0) {
            int w = options.outHeight, h = options.outWidth;
            options.outWidth = w;
            options.outHeight = h;
        }
        return options;
    }

    /**
     * Reads only the image bounds; width and height are swapped when the
     * Exif orientation is 90 or 270 degrees.
     * */
    public static BitmapFactory.Options getFileBitmapOptions(String path) {
        // Unlike the URI version, orientation is read on every API level; readFileOrientation
        // gives 0 when the Exif data cannot be read, so such images keep their stored dimensions.
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (path == null) {
            return options;
        }
        // 读取图片边界参数，非图片数据
        options.inJustDecodeBounds = true;
        // A bounds-only decode normally returns null; the recycle only guards against a bitmap
        // coming back.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            bitmap.recycle();
        }
        // read orientation
        int orientation = readFileOrientation(path);
        if (orientation % 180 != 0) {
            int w = options.outHeight, h = options.outWidth;
            options.outWidth = w;
            options.outHeight = h;
        }
        return options;
    }

    public static void saveBitmap(Bitmap bmp, String path) {
        // Quality 100 is the maximum value compress accepts.
        saveBitmapQuality(bmp, path, 100);
    }

    /**
     * Writes bmp to path after creating missing parent directories and the file itself; a null or
     * recycled bitmap is skipped. Errors are only printed, so callers get no sign that the write
     * failed.
     */
    public static void saveBitmapQuality(Bitmap bmp, String path, int quality) {
        if (bmp != null && !bmp.isRecycled()) {
            File file = new File(path);
            File fileParent = file.getParentFile();
            if (!fileParent.exists()) {
                fileParent.mkdirs();
            }
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                FileOutputStream fos = new FileOutputStream(file);
                Bitmap.CompressFormat format;
                // The extension from FileUtils.getExtension selects the format: webp and jpg or
                // jpeg map to their formats, and any other extension falls back to PNG.
                switch (FileUtils.getExtension(path)) {
                    case "webp": {
                        format = Bitmap.CompressFormat.WEBP;
                        break;
                    }
                    case "jpg":
                    case "jpeg": {
                        format = Bitmap.CompressFormat.JPEG;
                        break;
                    }
                    default: {
                        format = Bitmap.CompressFormat.PNG;
                        break;
                    }
                }
                // The quality argument affects WEBP and JPEG output; PNG is lossless and ignores
                // it.
                bmp.compress(format, quality, fos);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A recycled bitmap must not be drawn or copied, and several methods here recycle their
     * inputs, so this checks a bitmap before reuse.
     */
    public static boolean isBitmapAlive(Bitmap bmp) {
        return bmp != null && !bmp.isRecycled();
    }

    /**
     * Maps the Exif orientation tag to 90, 180 or 270 degrees. A missing tag, the normal value,
     * any mirrored value and an IOException all give 0, so the loaders never mirror an image, only
     * rotate it.
     */
    public static int readUriOrientation(final Context context, final Uri uri) {
        int degree = 0;
        ExifInterface exif;
        try {
            // The stream can be closed right after construction because ExifInterface parses the
            // tags in its constructor.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                exif = new ExifInterface(in);
            }

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Hands the path to AssetCopier.instance.openAsset and decodes the stream at full size, with
     * no sampling or rotation; any failure is printed and gives null.
     */
    public static Bitmap decodeStreamFromPath(String assetPath) {
        Bitmap bitmap = null;
        try {
            try (InputStream is = AssetCopier.instance.openAsset(assetPath)) {
                bitmap = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Same degree mapping as readUriOrientation, but every Throwable is caught and logged, so a
     * missing or unreadable file also yields 0.
     */
    public static int readFileOrientation(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // read orientation
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Throwable t) {
            Log.e("BitmapUtil", "readPictureDegree: " + t);
        }
        return degree;
    }
}
