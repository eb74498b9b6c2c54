package com.prilaren.xefx.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.prilaren.textedit.logomask.HTLogoMaskActivity;
import com.prilaren.textedit.logomask.HTTextLogoMaskItemLayout;
import com.prilaren.textedit.mainpage.HTTextEditActivity;
import com.prilaren.texteditassist.photoselect.PhotoSelectInterface;
import com.prilaren.texteditassist.photoselect.PhotoSelectManager;

/**
 * The text editor's photo picking: the system image picker answers HTTextEditActivity's request
 * 6002, then the mask screen opens on the picked photo with the tapped slot's mask for request 6003.
 */
public class TextPhotoPicker implements PhotoSelectInterface {

    private Activity activity;

    @Override
    public void selectPhoto(Activity activity, int maxCount, int startRequestCode, PhotoSelectManager.SelectCallback callback) {
        this.activity = activity;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, 6002);
    }

    @Override
    public void handleResult(Intent data) {
        if (!(activity instanceof HTTextEditActivity) || data == null || data.getData() == null) {
            return;
        }
        HTTextLogoMaskItemLayout slot = ((HTTextEditActivity) activity).getLogoMaskLayout().getCurrentItemLayout();
        if (slot == null || slot.getPicItem() == null) {
            return;
        }
        // The mask screen reads a content Uri as is and anything else as a file path.
        Uri uri = data.getData();
        Intent intent = new Intent(activity, HTLogoMaskActivity.class);
        intent.putExtra("imagePath", "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString());
        intent.putExtra("maskPic", slot.getPicItem().maskPic);
        activity.startActivityForResult(intent, 6003);
    }
}
