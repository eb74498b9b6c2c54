/*
 * Loads the text-edit color swatches and texture entries from two bundled JSON asset files, keeps
 * them in lists on one shared instance, and works out where each texture image lives. The getters
 * call loadLocalConfig lazily when their list is empty. The texture helpers then map an item's
 * source name either to a bundled asset or to a file under the app's files directory. A static
 * pair of methods compares two packed ARGB ints channel by channel.
 */
package com.prilaren.textedit.color;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.prilaren.AppState;
import com.prilaren.texteditassist.util.AssetCopier;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.utils.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class HTTextColorHelper {

    /**
     * Created by the constructor and created again by getTexturePath if null; downloaded textures
     * are looked up in this directory by their source name.
     */
    private File textureDir;

    private List<HTTextureItem> textureItems = new ArrayList<>();
    private List<HTColorItem> colorItems = new ArrayList<>();
    /**
     * Set at the end of loadLocalConfig even when one or both files failed to parse, so a failed
     * load is not retried by later calls.
     */
    private volatile boolean loaded = false;

    private HTTextColorHelper() {
        textureDir = new File(AppState.context.getFilesDir(), "textedit/texture");
        if (!textureDir.exists()) {
            textureDir.mkdirs();
        }
    }

    /**
     * Built during class initialization, and the constructor reads AppState.context, so that
     * context must already be set when this class is first touched.
     */
    public static HTTextColorHelper instance = new HTTextColorHelper();


    public static boolean isColorSimilar(int color1, int color2) {
        return isColorSimilarWithTolerance(color1, color2, 3, false, false);
    }

    public static boolean isColorSimilarWithTolerance(int color1, int color2, int tolerance, boolean compareAlpha, boolean compareSubPixel) {
        int r1 = Color.red(color1);
        int g1 = Color.green(color1);
        int b1 = Color.blue(color1);
        int a1 = Color.alpha(color1);

        // Extract the red, green, blue, and alpha components from color2
        int r2 = Color.red(color2);
        int g2 = Color.green(color2);
        int b2 = Color.blue(color2);
        int a2 = Color.alpha(color2);

        // Each difference must be strictly below the tolerance: with the default of 3, red 100 vs
        // 102 matches but 100 vs 103 does not. Alpha is checked only when compareAlpha is set.
        if (Math.abs(r1 - r2) < tolerance && Math.abs(g1 - g2) < tolerance && Math.abs(b1 - b2) < tolerance) {
            if (compareAlpha) {
                return Math.abs(a1 - a2) < tolerance;
            }
            return true;
        } else {
            return false;
        }
    }

    // 0:未找到 1:内部 2:本地已下载
    public int getTextureStatus(HTTextureItem item) {
        // The bundled asset is checked first, so an item that is both bundled and downloaded
        // reports 1.
        if (AssetCopier.instance.assetExists("textedit/texture/source/" + item.source)){
            return 1;
        }

        String texturePath = getTexturePath(item);
        File file = new File(texturePath);
        if (file.exists()){
            return 2;
        }

        return 0;
    }

    public Bitmap loadBitmap(String path) {
        return EncryptShaderUtil.instance.getImageFromFullPath(path);
    }

    /**
     * Linear scan returning the path of the first item with this id, or null. It does not trigger
     * loading, so it finds nothing until a getter or loadLocalConfig has run.
     */
    public String getTexturePathById(int id) {
        if (textureItems != null) {
            for (HTTextureItem item : textureItems) {
                if (item.id == id) {
                    return getTexturePath(item);
                }
            }
        }
        return null;
    }

    /**
     * Synchronized, so concurrent first calls from the two getters parse the files only once.
     */
    public synchronized void loadLocalConfig() {
        if (loaded) {
            return;
        }
        // Each file has its own try block, so a broken color file still lets textures load, and
        // the reverse. Errors are only logged, and the list keeps whatever items were added before
        // the failure.
        try {
            if (colorItems == null) {
                colorItems = new ArrayList<>(100);
            }
            colorItems.clear();
            InputStream is = AssetCopier.instance.openAsset("textedit/config/hype_text_color.json");
            String json = FileUtils.readStream(is);
            is.close();
            JSONArray array = JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HTColorItem item = new HTColorItem();
                item.pro = obj.getBooleanValue("pro");
                // The color is either an RGBA array of 0–1 floats, scaled by 255 and truncated
                // (0.5 gives 127), or a string handed to Color.parseColor, such as "#FF0000".
                if (obj.get("color") instanceof JSONArray) {
                    JSONArray rgba = obj.getJSONArray("color");
                    float r = rgba.getFloat(0).floatValue();
                    float g = rgba.getFloat(1).floatValue();
                    float b = rgba.getFloat(2).floatValue();
                    float a = rgba.getFloat(3).floatValue();
                    item.color = Color.argb((int) (a * 255), (int) (r * 255), (int) (g * 255), (int) (b * 255));
                } else {
                    item.color = Color.parseColor(obj.getString("color"));
                }
                colorItems.add(item);
            }
        } catch (Throwable e) {
            Logger.log("HTTextColorHelper", "loadLocalConfig: " + e);
        }
        try {
            if (textureItems == null) {
                textureItems = new ArrayList<>();
            }
            textureItems.clear();
            InputStream is = AssetCopier.instance.openAsset("textedit/config/hype_text_texture_config.json");
            String json = FileUtils.readStream(is);
            is.close();
            JSONArray array = JSONArray.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                // fastjson binds the JSON keys to same-named HTTextureItem fields.
                HTTextureItem item = obj.toJavaObject(HTTextureItem.class);
                textureItems.add(item);
            }
        } catch (Throwable e) {
            Logger.log("HTTextColorHelper", "loadLocalConfig: " + e);
        }
        loaded = true;
    }

    public void loadThumbnail(HTTextureItem item, ImageView imageView) {
        // Thumbnails always come from bundled assets through Glide's android_asset file URI,
        // whatever the texture's download status.
        String path = "file:///android_asset/textedit/texture/thumbnail/" + item.thumbnail;
        Glide.with(imageView)
                .load(path)
                .into(imageView);
    }

    public String getTexturePath(HTTextureItem item) {
        if (textureDir == null) {
            textureDir = new File(AppState.context.getFilesDir(), "textedit/texture");
            if (!textureDir.exists()) {
                textureDir.mkdirs();
            }
        }
        // The path is built from the directory and the source name whether or not the file exists;
        // getTextureStatus is where existence is checked.
        return textureDir + "/" + item.source;
    }

    public List<HTColorItem> getColorItems() {
        // An empty list triggers loadLocalConfig, but once loaded is set that call returns at
        // once, so a failed load keeps returning the empty list.
        if (colorItems == null || colorItems.size() == 0) {
            loadLocalConfig();
        }
        return colorItems;
    }

    public String getSourcePath(HTTextureItem item) {
        return AppState.getResourceUrl("textedit/texture/source/" + item.source);
    }

    /**
     * Returns the packed ARGB ints in config-file order, one per color item, or an empty array if
     * no colors loaded.
     */
    public int[] getColorArray() {
        List<HTColorItem> colorItems = new ArrayList<>();
        colorItems.addAll(getColorItems());
        int[] colorArray = new int[colorItems.size()];
        for (int i = 0; i < colorItems.size(); i++) {
            colorArray[i] = colorItems.get(i).color;
        }
        return colorArray;
    }

    public List<HTTextureItem> getTextureItems() {
        if (textureItems == null || textureItems.size() == 0) {
            loadLocalConfig();
        }
        return textureItems;
    }
}
