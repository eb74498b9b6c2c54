/*
 * Process-wide hook for a pluggable photo picker. A caller registers a PhotoSelectInterface
 * implementation, and selectPhoto forwards each request to it. The implementation sits in a static
 * field, so every caller shares it, and it must be set before selectPhoto or requests are dropped.
 */
package com.prilaren.texteditassist.photoselect;

import android.app.Activity;

import com.prilaren.utils.Logger;

public class PhotoSelectManager {

    private static volatile PhotoSelectManager instance = null;
    private static volatile PhotoSelectInterface selectInter;

    private PhotoSelectManager() {
    }

    public static PhotoSelectManager getInstance() {
        // Double-checked locking: the volatile field lets the second check see a fully built
        // instance.
        if (instance == null) {
            synchronized (PhotoSelectManager.class) {
                if (instance == null) {
                    instance = new PhotoSelectManager();
                }
            }
        }

        return instance;
    }

    public void selectPhoto(Activity activity, int maxCount, int startRequestCode, SelectCallback callback) {
        // Without a registered implementation the request is ignored, with no callback.
        if (selectInter != null) {
            selectInter.selectPhoto(activity, maxCount, startRequestCode, callback);
        }
    }

    public PhotoSelectInterface getSelectPhotoInter() {
        if (selectInter == null) {
            Logger.log("HTSelectPhotoManager", "getSelectPhotoInter: 请自己实现一个接口来对接自己的选图模块");
        }
        return selectInter;
    }

    public void setSelectPhotoInter(PhotoSelectInterface selectInter) {
        PhotoSelectManager.selectInter = selectInter;
    }

    public interface SelectCallback {
    }
}
