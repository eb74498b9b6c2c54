/*
 * Text animation entry holding text, shape, sequence-frame and picture layers plus display data in
 * showItem, and able to copy itself at different depths. Layers are copied through each layer's
 * makeAnotherEntity. A full copy also assigns id, name, keepPageFrame and showItem by reference.
 * makeRecordItemEntity builds a trimmed copy for records, and packJSONString serializes with
 * fastjson, leaving out the sent flags.
 */
package com.prilaren.textedit.manager.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.JSON;
import com.prilaren.textedit.text.data.HTPicItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.textedit.text.data.HTShapeItem;
import com.prilaren.textedit.text.data.HTTextItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文字动画项。
 */
public class HTTextAnimItem extends HTBaseItem implements Serializable {

    /**
     * Runtime flags that serialize = false keeps out of the JSON output.
     */
    @JSONField(serialize = false)
    public boolean hasSendFirebase = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebaseSelectPage = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebaseThumbnailFail = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebaseWebpFail = false;
    @JSONField(serialize = false)
    public boolean hasSendFirebasePlayPreview = false;

    //动画id
    public int id;
    //图层列表
    public List<HTTextItem> textItems;
    public List<HTShapeItem> shapeItems;

    public List<HTSeqFrameItem> seqFrameItems;
    public List<HTPicItem> picItems;

    //动画名称
    public String displayName;
    public int[] keepPageFrame;

    public HTTextAnimShowItem showItem;

    /**
     * 拷贝所有值的字段，包括id
     */
    public void copyFullValueFromEntity(HTTextAnimItem srcItem) {
        // Layers are copied first, then the identity fields; showItem and keepPageFrame end up
        // shared with srcItem rather than duplicated.
        copyUserValueFromEntity(srcItem);
        this.id = srcItem.id;
        this.displayName = srcItem.displayName;
        this.keepPageFrame = srcItem.keepPageFrame;
        this.showItem = srcItem.showItem;
    }

    /**
     * 拷贝编辑界面可以编辑更改的内容，排除某些不需要保存的字段值，比如id。
     */
    public void copyUserValueFromEntity(HTTextAnimItem srcItem) {
        // Each layer list is reused and cleared, or created if null, so the target ends with as
        // many fresh layer copies as the source has. A null source list leaves an empty list,
        // never null.
        if (this.textItems == null) {
            this.textItems = new ArrayList<>();
        } else {
            this.textItems.clear();
        }
        if (srcItem.textItems != null) {
            for (int i = 0; i < srcItem.textItems.size(); i++) {
                this.textItems.add(srcItem.textItems.get(i).makeAnotherEntity());
            }
        }

        if (this.shapeItems == null) {
            this.shapeItems = new ArrayList<>();
        } else {
            this.shapeItems.clear();
        }
        if (srcItem.shapeItems != null) {
            for (int i = 0; i < srcItem.shapeItems.size(); i++) {
                this.shapeItems.add(srcItem.shapeItems.get(i).makeAnotherEntity());
            }
        }

        if (this.seqFrameItems == null) {
            this.seqFrameItems = new ArrayList<>();
        } else {
            this.seqFrameItems.clear();
        }
        if (srcItem.seqFrameItems != null) {
            for (int i = 0; i < srcItem.seqFrameItems.size(); i++) {
                this.seqFrameItems.add(srcItem.seqFrameItems.get(i).makeAnotherEntity());
            }
        }

        if (this.picItems == null) {
            this.picItems = new ArrayList<>();
        } else {
            this.picItems.clear();
        }
        if (srcItem.picItems != null) {
            for (int i = 0; i < srcItem.picItems.size(); i++) {
                this.picItems.add(srcItem.picItems.get(i).makeAnotherEntity());
            }
        }
    }

    /**
     * copyFullValue chooses between the full copy, which includes id and showItem, and the copy of
     * the editable layers only.
     */
    public HTTextAnimItem makeAnotherEntity(boolean copyFullValue) {
        HTTextAnimItem newItem = new HTTextAnimItem();
        if (copyFullValue) {
            newItem.copyFullValueFromEntity(this);
        } else {
            newItem.copyUserValueFromEntity(this);
        }
        return newItem;
    }

    /**
     * 专门用在记录之中的文字动画项
     */
    public HTTextAnimItem makeRecordItemEntity() {
        // Keeps the id, plus copies of the text and shape layers with every text set to empty. The
        // sequence-frame and picture lists stay null, and showItem is not set. textItems and
        // shapeItems must be non-null, because both are iterated directly.
        HTTextAnimItem newItem = new HTTextAnimItem();
        newItem.id = this.id;
        newItem.textItems = new ArrayList<>();
        newItem.shapeItems = new ArrayList<>();
        for (HTTextItem textItem : this.textItems) {
            HTTextItem newTextItem = textItem.makeAnotherEntity();
            newTextItem.text = "";
            newItem.textItems.add(newTextItem);
        }
        for (HTShapeItem shapeItem : this.shapeItems) {
            HTShapeItem newShapeItem = shapeItem.makeAnotherEntity();
            newItem.shapeItems.add(newShapeItem);
        }
        return newItem;
    }

    /**
     * Serializes through fastjson, which skips the fields marked serialize = false.
     */
    public String packJSONString() {
        return JSON.toJSONString(this);
    }

}
