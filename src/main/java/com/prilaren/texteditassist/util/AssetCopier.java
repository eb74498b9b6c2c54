/*
 * Copies and probes files bundled in the app's assets through one eagerly built singleton. The
 * AssetManager comes from AppState.context when the class loads, so that context must be set
 * before AssetCopier is first used. copyAssetTo streams an asset into a file path, and assetExists
 * also looks among the app's private files.
 */
package com.prilaren.texteditassist.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.prilaren.AppState;
import com.prilaren.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetCopier {
    public static final AssetCopier instance;
    private static final Context appContext;

    static {
        appContext = AppState.context;
        instance = new AssetCopier();
    }

    private AssetManager assetManager;

    private AssetCopier() {
        assetManager = appContext.getAssets();
    }

    /**
     * Returns null when the asset can't be opened; the caller must close the returned stream.
     */
    public InputStream openAsset(String res) {
        try {
            return assetManager.open(res);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void copyAsset(String res, String outPath) {
        copyAssetTo(res, outPath, false);
    }

    public void copyAssetTo(String res, String outPath, boolean override) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File outFile = new File(outPath);
        try {
            // An existing file is kept unless override is true, in which case it is deleted and
            // rewritten.
            if (outFile.exists()) {
                if (!override) {
                    return;
                }
                outFile.delete();
            } else {
                FileUtils.ensureFileFromPath(outPath);
            }
            outputStream = new FileOutputStream(outFile);
            inputStream = assetManager.open(res);
            byte[] buff = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read reports the end of the stream.
            while ((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }

        } catch (IOException e) {
            // Failures are only logged, and a partly written output file is removed.
            e.printStackTrace();
            outFile.delete();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True if the name opens either as an asset or as a file in the app's private storage; each
     * probe stream is closed at once.
     */
    public boolean assetExists(String res){
        try{
            assetManager.open(res).close();
        }catch (Exception e){
            try{
                appContext.openFileInput(res).close();
            }catch (Exception e2){
                return false;
            }
        }
        return true;
    }
}
