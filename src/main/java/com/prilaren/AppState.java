/*
 * Holds shared state for text editing behind one instance: the Android context, the current text
 * animation item and a reference used to carry its data into a replacement item. loadConfigs
 * starts the animation, state, preset, color preset and font configuration loads in that order,
 * then reports success.
 */
package com.prilaren;

import android.content.Context;
import android.graphics.Bitmap;

import com.prilaren.cdn.CdnManager;
import com.prilaren.textedit.font.FontManager;
import com.prilaren.textedit.manager.HTColorPresetManager;
import com.prilaren.textedit.manager.HTPresetManager;
import com.prilaren.textedit.manager.HTTextAnimConfigManager;
import com.prilaren.textedit.manager.HTTextAnimNewStateManager;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.utils.Logger;

/**
 * 管理配置与状态
 */
public class AppState {

    public static volatile AppState INSTANCE = new AppState();
    private boolean ready = false;
    private HTTextAnimItem textAnimItem;
    private HTTextAnimItem oldTextAnimItem;
    public static boolean fontLoadEnabled = true;
    public static boolean layerEnabled = true;

    private Bitmap bitmap;

    public Bitmap getBitmap() {
        return bitmap;
    }

    private AppState() {
    }

    public static String getResourceUrl(String fileName) {
        if (fileName == null) {
            fileName = "";
        }
        // A null name becomes the empty string, so the CDN manager is never handed null.
        return CdnManager.getInstance().getVersionedUrl(true, fileName);
    }

    public interface DoneCallback {
        void onDone(boolean success);
    }

    // ============globals============
    public static volatile Context context;

    public void setContext(Context context) {
        AppState.context = context;
    }

    /**
     * 加载文字编辑相关配置，完成后回调
     */
    public void loadConfigs(DoneCallback callback) {
        HTTextAnimConfigManager.getInstance().loadConfig(null);
        HTTextAnimNewStateManager.getInstance().loadState(null);
        HTPresetManager.getInstance().loadConfig(null);
        HTColorPresetManager.getInstance().loadConfig(null);
        FontManager.instance.loadLocalConfig();
        // The callback is always given true, since nothing here checks the load results; a null
        // callback is allowed.
        if (callback != null) {
            callback.onDone(true);
        }
    }

    public void setTextAnimItem(HTTextAnimItem textAnimItem) {
        // Both fields point at the same object, so putOldTextAnimData later copies from whichever
        // item was last passed here.
        this.oldTextAnimItem = textAnimItem;
        this.textAnimItem = textAnimItem;
    }


    public void putOldTextAnimData(HTTextAnimItem textAnimItem) {
        if (textAnimItem == null || oldTextAnimItem == null) {return;}
        // Data is copied only into an item with the same id; otherwise the mismatch is logged and
        // the item is left unchanged.
        if (textAnimItem.id == oldTextAnimItem.id) {
            textAnimItem.copyFullValueFromEntity(oldTextAnimItem);
        } else {
            Logger.log("HTTextLoader", "putOldTextAnimData: ID不匹配所以数据不传递");
        }
    }

}
