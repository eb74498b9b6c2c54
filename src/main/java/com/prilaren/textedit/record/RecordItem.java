/*
 * Holds one saved text style as stored in its JSON record file: the style item, its record file
 * and thumbnail names, and two timestamps.
 */
package com.prilaren.textedit.record;

import com.alibaba.fastjson.annotation.JSONField;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;

public class RecordItem {

    @JSONField(name = "thumbnail")
    public String thumbnail;
    @JSONField(name = "filename")
    public String filename;
    @JSONField(name = "textAnimItem")
    public HTTextAnimItem textAnimItem;
    @JSONField(name = "createTime")
    public long createTime;
    @JSONField(name = "updateTime")
    public long updateTime;

    /**
     * favorite and selected stay out of the JSON; loadRecords sets favorite from the favorite name
     * list, and selected marks the tapped record in the layout.
     */
    @JSONField(serialize = false)
    public boolean favorite = false;
    @JSONField(serialize = false)
    public boolean selected = false;

}
