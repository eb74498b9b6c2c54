/*
 * Category of text animation groups; hasNew reports whether any of its groups holds a new entry,
 * and type picks animation (0) or colour (1) lists.
 */
package com.prilaren.textedit.manager.bean;

import com.prilaren.textedit.manager.HTTextAnimNewStateManager;

import java.io.Serializable;
import java.util.List;

public class HTTextAnimCategory implements Serializable {

    public boolean hasSendFirebase;

    // 分类id
    public int id;
    // 分类标题
    public String title;
    // 分类下组（动画）列表
    public List<HTTextAnimGroup> items;
    // 列表类型  0-动画列表   1-配色列表
    public int type;

    /**
     * Returns false for an empty category, or for one the new-state manager marks as favourite.
     * Otherwise it returns true at the first group whose hasNew is true, so each group's cached
     * answer is reused.
     */
    public boolean hasNew() {
        if (items == null || items.size() == 0) {
            return false;
        }
        if (HTTextAnimNewStateManager.getInstance().isCategoryFavorite(this)) {
            return false;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).hasNew()) {
                return true;
            }
        }
        return false;
    }

}
