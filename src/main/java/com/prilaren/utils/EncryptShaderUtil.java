/*
 * Loads raw bytes, bitmaps and UTF-8 text from app assets, raw resources or file paths. Each
 * loader reads the whole source into memory and, when the encrypt flag is set, passes the bytes
 * through the native decryptPictureData routine before decoding them. The shared instance keeps a
 * Context and the flag, both set by init, and every public getter reads that flag, so init must
 * run before any asset or resource load. decryptFile always applies the native routine and
 * rewrites a file in place. createZoomImg scales a bitmap to fit inside a requested box.
 */
package com.prilaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EncryptShaderUtil
{
    /**
     * Set only by init. Until then it is null, so asset and resource loads cannot succeed.
     */
    private Context context;
    /**
     * Stays false until init runs. The one-argument init sets it to true, so after that call
     * loaders apply the native routine by default.
     */
    private boolean isEncrypt;

    private EncryptShaderUtil()
    {
    }

    public void init(Context context)
    {
        this.context = context;
        isEncrypt = true;
    }

    public void init(Context context, boolean _isEncrypt)
    {
        this.context = context;
        isEncrypt = _isEncrypt;
    }

    /**
     * Static and synchronized on the class, so calls from different threads run one at a time. It
     * takes the full contents of a source, and its result replaces those bytes.
     */
    private synchronized static native byte[] decryptPictureData(byte[] staticEncryptData);

    private byte[] privateGetBinFromAsset(String name, boolean _isEncrypt)
    {
        // Any failure, including a missing asset or a call before init, yields null instead of an
        // exception.
        try (InputStream ims = context.getAssets().open(name))
        {

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int count;
            while ((count = ims.read(buffer)) != -1)
            {
                baos.write(buffer, 0, count);
            }
            ims.close();
            baos.close();
            byte[] decryptData = baos.toByteArray();
            if (_isEncrypt)
            {
                // When the flag is false, the bytes read are returned unchanged.
                decryptData = decryptPictureData(baos.toByteArray());
            }
            return decryptData;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * Follows the same read-whole-then-transform path as the asset loader, but from a file path.
     * An unreadable path gives null.
     */
    private byte[] privateGetBinFromFullPath(String fullPath, boolean _isEncrypt)
    {
        try (FileInputStream ims = new FileInputStream(fullPath))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int count;
            while ((count = ims.read(buffer)) != -1)
            {
                baos.write(buffer, 0, count);
            }
            ims.close();
            baos.close();
            byte[] decryptData = baos.toByteArray();
            if (_isEncrypt)
            {
                decryptData = decryptPictureData(baos.toByteArray());
            }
            return decryptData;
        }
        catch (Exception e)
        {
            return null;
        }
    }


    private Bitmap privateGetImageFromAsset(String name, boolean _isEncrypt)
    {
        // Catching Throwable also covers OutOfMemoryError on large inputs. Undecodable bytes make
        // decodeByteArray return null, so image stays null in every failure case.
        Bitmap image = null;
        try (InputStream ims = context.getAssets().open(name))
        {

            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int count;
            while ((count = ims.read(buffer)) != -1)
            {
                baos.write(buffer, 0, count);
            }
            ims.close();
            baos.close();
            byte[] decryptData = baos.toByteArray();
            if (_isEncrypt)
            {
                decryptData = decryptPictureData(baos.toByteArray());
            }
            image = BitmapFactory.decodeByteArray(decryptData, 0, decryptData.length);
        }
        catch (Throwable throwable)
        {
        }

        return image;
    }

    /**
     * The isEncrypt parameter shadows the field. getImageFromFullPath(String) passes in the
     * field's value.
     */
    private Bitmap privateGetImageFromFullPath(String fullPath, boolean isEncrypt)
    {
        Bitmap image = null;
        try (FileInputStream ims = new FileInputStream(fullPath))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int count;
            while ((count = ims.read(buffer)) != -1)
            {
                baos.write(buffer, 0, count);
            }
            ims.close();
            baos.close();
            byte[] decryptData = baos.toByteArray();
            if (isEncrypt)
            {
                decryptData = decryptPictureData(baos.toByteArray());
            }
            image = BitmapFactory.decodeByteArray(decryptData, 0, decryptData.length);
        }
        catch (Throwable throwable)
        {
        }

        return image;
    }

    private String privateGetShaderStringFromAsset(String path, boolean _isEncrypt)
    {
        try
        {
            byte[] decryptData = privateGetBinFromAsset(path, _isEncrypt);

            // A null or zero-length payload and any decoding exception both give an empty string,
            // so callers see a missing asset and an empty one alike.
            if (decryptData != null && decryptData.length != 0)
            {

                return new String(decryptData,"utf-8");
            }
            else
            {
                return "";
            }
        }
        catch (Exception e)
        {
            return "";
        }
    }

    private String privateGetShaderStringFromRaw(int dataId, boolean _isEncrypt)
    {
        // Opened outside the try, so an unknown resource id or a call before init throws to the
        // caller instead of returning an empty string.
        InputStream ins = context.getResources().openRawResource(dataId);
        ByteArrayOutputStream baos = null;
        try
        {
            baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int count;
            while ((count = ins.read(buffer)) != -1)
            {
                baos.write(buffer, 0, count);
            }
            ins.close();
            baos.close();
            byte[] decryptData = baos.toByteArray();
            if (_isEncrypt)
            {
                decryptData = decryptPictureData(baos.toByteArray());
            }
            return new String(decryptData, "utf-8");
        }
        catch (IOException e)
        {
            return "";
        }
        finally
        {
            // Closes the stream on every path. On success it was already closed, and a second
            // close of a resource stream is allowed.
            try
            {
                ins.close();
            }
            catch (IOException e)
            {
            }
        }
    }

    /**
     * Rewrites the file in place through a sibling temp file: for "a.bin" the output goes to
     * "a.bintemp", which takes the original's name only after the write completes. The native
     * routine runs whatever the encrypt flag says. Returns false, after printing the stack trace,
     * when reading, transforming or writing throws.
     */
    public boolean decryptFile(String fileName)
    {
        try (FileInputStream ins = new FileInputStream(fileName))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buff = new byte[1024];
            int len;
            while ((len = ins.read(buff)) != -1)
            {
                baos.write(buff, 0, len);
            }
            baos.close();
            ins.close();
            byte[] decryptData = decryptPictureData(baos.toByteArray());
            File file = new File(fileName + "temp");
            FileOutputStream outputStream = new FileOutputStream(file);
            try
            {
                outputStream.write(decryptData);
            }
            catch (Exception e)
            {
                // A failed write removes the partial temp file before the exception reaches the
                // outer handler, so the original file is left untouched.
                file.delete();
                throw e;
            }
            finally
            {
                outputStream.close();
            }

            File realFile = new File(fileName);
            // The original is deleted first so the temp file can be renamed onto its name.
            realFile.delete();
            file.renameTo(realFile);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    // 对外的单例
    public static EncryptShaderUtil instance = new EncryptShaderUtil();

    /**
     * Runs at class initialization, after the instance field above is created. The native library
     * is therefore loaded before any code can reach decryptPictureData.
     */
    static
    {
        System.loadLibrary("ArmArchNewEncrypt");
    }

    public byte[] getBinFromAsset(String name)
    {
        // Each public getter forwards to its private counterpart with the flag chosen by init, so
        // a later init call changes how later loads treat their bytes.
        return privateGetBinFromAsset(name, isEncrypt);
    }

    public byte[] getBinFromFullPath(String fullPath)
    {
        return privateGetBinFromFullPath(fullPath, isEncrypt);
    }

    public String getShaderStringFromRaw(int dataId)
    {
        return privateGetShaderStringFromRaw(dataId, isEncrypt);
    }

    public Bitmap getImageFromAsset(String name)
    {
        return privateGetImageFromAsset(name, isEncrypt);
    }

    public Bitmap getImageFromFullPath(String fullPath)
    {
        return privateGetImageFromFullPath(fullPath, isEncrypt);
    }

    public String getShaderStringFromAsset(String path)
    {
        return privateGetShaderStringFromAsset(path, isEncrypt);
    }

    public Bitmap getImageFromFullPath(String fullPath, int inSampleSize)
    {
        Bitmap image = null;
        try (FileInputStream ims = new FileInputStream(fullPath))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int count;
            while ((count = ims.read(buffer)) != -1)
            {
                baos.write(buffer, 0, count);
            }
            ims.close();
            baos.close();
            byte[] decryptData = baos.toByteArray();
            if (isEncrypt)
            {
                decryptData = decryptPictureData(baos.toByteArray());
            }

            BitmapFactory.Options o = new BitmapFactory.Options();
            // A value of 4 decodes a 1600x1200 image as 400x300. Per BitmapFactory, values of 1 or
            // less decode at full size, and other values are rounded down to a power of two.
            o.inSampleSize = inSampleSize;
            o.inJustDecodeBounds = false;
            // Full pixels are decoded at the reduced size, since inJustDecodeBounds is false.
            image = BitmapFactory.decodeByteArray(decryptData, 0, decryptData.length, o);
        }
        catch (Throwable throwable)
        {
        }

        return image;
    }

    public Bitmap getImageFromFullPath(String fullPath, int reqWidth, int reqHeight)
    {
        Bitmap image = null;
        try (FileInputStream ims = new FileInputStream(fullPath))
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
            byte[] buffer = new byte[1000];
            int count;
            while ((count = ims.read(buffer)) != -1)
            {
                baos.write(buffer, 0, count);
            }
            ims.close();
            baos.close();
            byte[] decryptData = baos.toByteArray();
            if (isEncrypt)
            {
                decryptData = decryptPictureData(baos.toByteArray());
            }

            image = BitmapFactory.decodeByteArray(decryptData, 0, decryptData.length);
            // The image is decoded at full size and then scaled to fit reqWidth by reqHeight. A
            // failed decode gives null, which createZoomImg passes straight back.
            image = createZoomImg(image, reqWidth, reqHeight);
        }
        catch (Throwable throwable)
        {
        }

        return image;
    }

    /**
     * 等比例缩放原来图片
     */
    public Bitmap createZoomImg(Bitmap originalImg, int reqWidth, int reqHeight)
    {
        // A null input, a recycled input or a non-positive requested size returns the input
        // unchanged.
        if(originalImg != null && !originalImg.isRecycled() && reqHeight > 0 && reqWidth > 0) {
            //计算原始宽高比
            int oWidth = originalImg.getWidth();
            int oHeight = originalImg.getHeight();

            float ratio = 1.0f;
            float rw = oWidth * 1.0f / reqWidth;
            float rh = oHeight * 1.0f / reqHeight;
            // The larger ratio wins, so the result fits inside the box and keeps its aspect. For
            // example, 800x600 into 400x400 gives rw 2.0 and rh 1.5, hence scale 0.5 and 400x300.
            // Smaller images are enlarged: 200x100 into 400x400 gives rw 0.5, hence scale 2 and
            // 400x200.
            if (rw > rh) {
                ratio = 1.0f / rw;
            } else {
                ratio = 1.0f / rh;
            }
            //构造缩放矩阵
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            if (oWidth > 0 && oHeight > 0) {
                // 创建新的bitmap对象
                Bitmap resultImg;
                // If createBitmap rejects the dimensions, the method returns null and the original
                // is not recycled.
                try {
                    //用我们依据的缩放矩阵进行图片的缩放
                    resultImg = Bitmap.createBitmap(originalImg, 0, 0, oWidth, oHeight, matrix, true);
                } catch (IllegalArgumentException e) {
                    return null;
                }
                //释放原始资源原先图片，只需要结果图片
                if (resultImg != originalImg) {
                    // Once a new bitmap is returned, the caller must not use originalImg again.
                    // createBitmap can hand back the source itself when no scaling is needed, and
                    // that object must stay alive.
                    originalImg.recycle();
                }
                //返回缩放后的图片
                return resultImg;
            }
        }
        // A zero-width or zero-height input also reaches here and is returned as is.
        return originalImg;
    }
}
