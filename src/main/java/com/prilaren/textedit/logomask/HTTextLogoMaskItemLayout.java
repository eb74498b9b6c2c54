/*
 * A single picture-slot row in the picture list. Tapping either image logs analytics, makes this
 * row the panel's current row, and opens the photo picker with the activity from bindActivity.
 * bindData fills the title and thumbnail and stores the callback. refreshPicture later reloads a
 * user picture and reports the change through that callback. bindActivity must come before any
 * tap, and bindData before refreshPicture, because both read these fields without checks.
 */
package com.prilaren.textedit.logomask;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.databinding.HtLayoutTextLogoMaskItemBinding;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTPicItem;
import com.prilaren.texteditassist.photoselect.PhotoSelectManager;
import com.prilaren.utils.Logger;

public class HTTextLogoMaskItemLayout extends RelativeLayout {
    HtLayoutTextLogoMaskItemBinding binding;
    @BindView(1141)
    ImageView ivIcon;
    HTTextAnimItem animItem;
    HTPicItem picItem;
    /**
     * Set by bindActivity; the photo picker needs it, so taps before binding pass null.
     */
    Activity activity;
    HTTextUtil.HTEmptyListener listener;
    // The panel that holds this row; a tap makes the row its current item layout.
    HTTextLogoMaskLayout maskLayout;

    private HTTextUtil.HTTextAnimListener callback;

    public HTTextLogoMaskItemLayout(Context context) {
        this(context, null);
    }

    public HTTextLogoMaskItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        binding = HtLayoutTextLogoMaskItemBinding.inflate(LayoutInflater.from(getContext()), this, true);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug("HTTextLogoMaskItemLayou", "onClick: ");
                // picChanged is a shared static flag, so the "picture change" event is logged only
                // while it is false.
                if (!MainPageFlags.picChanged) {
                    MainPageFlags.picChanged = true;
                    AnalyticsHelper.logEvent("功能转化", "静态文字编辑_图片_图片更换点击");
                }
                AnalyticsHelper.logEvent("功能转化", "静态文字编辑_图片_相册选择页出现");
                if (maskLayout != null) {
                    // Marking this row current before opening the picker lets the panel know which
                    // slot the chosen photo belongs to.
                    maskLayout.setCurrentItemLayout(HTTextLogoMaskItemLayout.this);
                }
                PhotoSelectManager.getInstance().selectPhoto(activity, 0, 1, new PhotoSelectManager.SelectCallback() {
                });
            }
        };
        binding.imageOne.setOnClickListener(listener);
        binding.imageTwo.setOnClickListener(listener);

        ButterKnife.bind(this);
    }

    public void refreshPicture() {
        // Only user pictures are reloaded; the callback is notified either way. It throws if
        // bindData has not set picItem.
        if (picItem.isUserPic) {
            Glide.with(getContext()).load(picItem.userPic).into(binding.imageOne);
        }
        if (callback != null) {
            callback.onAnimEnd(animItem, 6, picItem.page, picItem.index, 0);
        }
    }

    //在item中加了photo选择，需要activity传递
    public void bindActivity(Activity activity, HTTextUtil.HTEmptyListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    public void bindData(HTTextAnimItem animItem, HTPicItem picItem, HTTextUtil.HTTextAnimListener callback) {
        // If either item is null, the call returns and the row keeps its previous data and
        // callback.
        if (animItem == null || picItem == null) {
            return;
        }
        this.animItem = animItem;
        this.picItem = picItem;
        this.callback = callback;

        // The title is the localized label followed by the slot index, for example the label plus
        // "2" for index 2.
        binding.titleText.setText(getContext().getString(AppResource.Strings.picLabel) + picItem.index);
        if (picItem.isUserPic) {
            Glide.with(getContext()).load(picItem.userPic).into(binding.imageOne);
        } else {
            // Default pictures come from the app's assets under textedit/animExtraPicture/.
            Glide.with(getContext()).load("file:///android_asset/textedit/animExtraPicture/" + picItem.defaultPic).into(binding.imageOne);
        }
    }

    public HTPicItem getPicItem() {
        return picItem;
    }
}
