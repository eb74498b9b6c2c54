/*
 * Picture element data holding a mask, a default image and an optional user image.
 * copyValueFromEntity copies these fields plus page and index, and makeAnotherEntity builds a new
 * item from that copy.
 */
package com.prilaren.textedit.text.data;

/**
 * 封装图片的数据结构
 */
public class HTPicItem extends HTBaseElementItem {
    public String maskPic;
    public String defaultPic;
    public boolean isUserPic = false;
    public String userPic;


    @Override
    public int getElementType() {
        return ElementType.Pic;
    }

    public void copyValueFromEntity(HTPicItem another) {
        if (another == null) {
            return;
        }
        this.page = another.page;
        this.index = another.index;
        this.maskPic = another.maskPic;
        this.isUserPic = another.isUserPic;
        this.userPic = another.userPic;
        this.defaultPic = another.defaultPic;
    }

    public HTPicItem makeAnotherEntity() {
        HTPicItem copy = new HTPicItem();
        copy.copyValueFromEntity(this);
        return copy;
    }

    /**
     * A null image clears userPic to an empty string and marks it unset. Any other value, even an
     * empty string, is stored and marks it set.
     */
    public void setUserPic(String userImage) {
        if (userImage == null) {
            userPic = "";
            isUserPic = false;
        } else {
            userPic = userImage;
            isUserPic = true;
        }
    }

}
