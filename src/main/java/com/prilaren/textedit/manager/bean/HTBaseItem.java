/*
 * Shared base for list items, recording the category name and group name each item belongs to.
 */
package com.prilaren.textedit.manager.bean;

public class HTBaseItem {
    // 属于哪个分类
    public String categoryName;
    // 属于哪个分组
    public String groupName;
}
