/*
 * Reads and copies files bundled in the app's assets. The static AssetManager is taken from
 * App.context when the class initializes, so App.context must be set before any member is used.
 * readAssetToString opens an asset and reads it through readStreamToString. copyAssetsRecursively
 * lists an asset folder, copies entries whose names contain a dot as files, and recurses into the
 * rest as subfolders. copyAssetFileOverwrite copies one asset to an exact path. IO errors are
 * printed and swallowed, not thrown.
 */
package com.prilaren.xefx.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.prilaren.xefx.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 读取assets文件对应内容
 */
public class AssetsUtil {
    private static final Context appContext = App.context;
    /**
     * The single instance exists for openAsset, the only non-static method.
     */
    public static final AssetsUtil instance = new AssetsUtil();
    /**
     * Dereferences App.context during class initialization. If it is null there, the class fails
     * to load.
     */
    private static AssetManager assets = appContext.getAssets();

    private AssetsUtil() {
    }


    /**
     * 获取drawable的资源路径
     */
    public static String getResourceUri(Context context, int resourceId) {
        return ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId;
    }


    /**
     * InputStream转换成String
     */
    public static String readStreamToString(InputStream inputStream) {
        // readLine strips line terminators, and each line is re-appended with '\n'. So \r\n
        // endings become \n, and the text always ends with a newline when it has any lines.
        StringBuilder builder = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        String tempLine;

        try {
            if (inputStream == null) {
                return null;
            }
            isr = new InputStreamReader(inputStream);
            reader = new BufferedReader(isr);
            builder = new StringBuilder();
            while ((tempLine = reader.readLine()) != null) {
                builder.append(tempLine + '\n');
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream the caller passed in, so it cannot be reused afterwards.
            try {
                if (reader != null) {
                    reader.close();
                }
                if (isr != null) {
                    isr.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // If reading fails partway, the lines read so far are returned.
        return builder.toString();
    }


    /**
     * 读取assets文件中的文本内容
     * jsonString
     *
     * @return
     */
    public static String readAssetToString(String path) {

        // Returns null when the asset cannot be opened.
        AssetManager am = App.context.getAssets();
        String stringFromAssets = null;
        try {
            InputStream inputStream = am.open(path);
            stringFromAssets = readStreamToString(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stringFromAssets;
    }


    /**
     * assets文件外部copy
     */
    public static void copyAssets(String asset, String dest) {
        // Existing destination files are kept, not overwritten.
        copyAssetsRecursively(asset, dest, false);
    }


    /**
     * assets文件内部的文件递归copy
     *
     * @param asset     assets文件夹
     * @param dest      要copy到的文件夹
     * @param overwrite 是否要覆盖原文件 true如果目标目录里已经存在该文件则覆盖
     */
    public static void copyAssetsRecursively(String asset, String dest, boolean overwrite) {
        String[] files;
        try {
            // Strips one trailing slash before listing. An empty string lists the assets root.
            String listPath = asset.endsWith("/") ? asset.substring(0, asset.length() - 1) : asset;
            files = assets.list(listPath);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File destDir = new File(dest);
        // A failed mkdirs is only logged. Each later FileOutputStream then throws, and that
        // entry's catch handles it.
        if (!destDir.exists()) {
            boolean canCreateDir = destDir.mkdirs();
            if (!canCreateDir) {
                Log.e("--CopyAssets--", "cannot create directory.");
            }
        }

        for (int i = 0; i < files.length; i++) {
            try {
                // The dot test is the only file-or-folder check. A file without an extension is
                // treated as a folder: listing it yields nothing, so only an empty directory is
                // created. A folder whose name has a dot fails to open and is skipped by the
                // catch.
                if (files[i].contains(".")) {
                    //具体文件 包含后缀符号 . 裁决为具体文件
                    File file = new File(destDir, files[i]);
                    if (file.exists()) {
                        if (overwrite) {
                            file.delete();
                        } else {
                            //不覆盖则直接跳过
                            continue;
                        }
                    }

                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        // Joins the asset path: asset "fonts" with entry "a.ttf" opens
                        // "fonts/a.ttf", and at the root (empty asset) it opens "a.ttf".
                        if (asset.length() != 0) {
                            in = assets.open(asset.endsWith("/") ? asset + files[i] : asset + "/" + files[i]);
                        } else {
                            in = assets.open(files[i]);
                        }
                        out = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int read = 0;
                        // The loop ends on -1 at end of stream.
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        // The nested finally closes out even if closing in throws.
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } finally {
                            if (out != null) {
                                out.close();
                            }
                        }
                    }
                } else {
                    // 文件夹判断无 . 代表文件夹 进行递归
                    if (asset.length() == 0) {
                        // 根目录是空时,递归
                        copyAssetsRecursively(files[i], dest + "/" + files[i] + "/", overwrite);
                    } else {
                        // 非根目录递归外部传递递归方法
                        copyAssetsRecursively(asset.endsWith("/") ? asset + files[i] : asset + "/" + files[i], dest.endsWith("/") ? dest + files[i] : dest + "/" + files[i] + "/", overwrite);
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    public static void copyAssetFile(String assetPath, String desPath) {

        copyAssetFileOverwrite(assetPath, desPath, false);
    }

    /**
     * Copies one asset to desPath. An existing file is kept unless overwrite is true, in which
     * case it is deleted first. On an IOException the destination file is deleted.
     */
    public static void copyAssetFileOverwrite(String assetPath, String desPath, boolean overwrite) {

        File desFile = new File(desPath);
        FileOutputStream fos = null;
        InputStream in = null;
        try {
            if (desFile.exists()) {
                if (overwrite) {
                    desFile.delete();
                } else {
                    return;
                }

            } else {
                //check if need create parent
                createFileWithParents(desPath);
            }

            fos = new FileOutputStream(desFile);
            in = assets.open(assetPath);
            byte[] buffer = new byte[1024];
            int read = 0;
            while ((read = in.read(buffer)) > 0) {
                fos.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            desFile.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建文件
     * 若父文件夹不存在则创建父文件夹
     *
     * @param sPath
     * @return
     * @throws IOException
     */
    private static File createFileWithParents(String sPath) throws IOException {
        File file = new File(sPath);
        // The mkdirs result is ignored. If the parents still don't exist, createNewFile throws
        // IOException.
        if (file.getParent() != null && !new File(file.getParent()).exists()) {
            new File(file.getParent()).mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Returns null when the asset cannot be opened. The caller owns the returned stream and must
     * close it.
     */
    public InputStream openAsset(String path) {
        InputStream open = null;
        try {
            open = assets.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return open;
    }
}
