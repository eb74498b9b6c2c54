/*
 * Builds a view effect's overlay as child views and refreshes it through onTick. setEffect clears
 * the children, then adds up to three decor ImageViews decoded from the bean's material files,
 * marks the effect active and runs onTick once. updateFrame runs onTick again, and the base onTick
 * does nothing. The bitmapView and imageView fields hold the top and bottom decors for subclasses;
 * the full-screen decor is not kept in a field.
 */
package com.prilaren.xefx.view.effectview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.prilaren.xefx.bean.ViewEffectBean;
import com.prilaren.xefx.util.resource.EffectConfigUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The overlay of a view effect, laid over the preview and drawn into the export: the effect's
 * decor images (full screen, top, bottom). Subclasses add labels such as a date stamp and refresh
 * them in onTick, which each preview frame calls through updateFrame.
 */
public class EffectImageView extends RelativeLayout {

    /** The top decor image. */
    protected ImageView bitmapView;
    /** The bottom decor image. */
    protected ImageView imageView;
    protected long lastUpdateTime;
    protected boolean paused;
    protected boolean active;

    public EffectImageView(Context context) {
        super(context);
    }

    /**
     * Returns new params on each call.
     */
    public ViewGroup.LayoutParams getMatchParentParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        // initEffect runs before onTick, so a subclass's onTick sees the new decor views.
        initEffect(bean, viewWidth, viewHeight);
        active = true;
        onTick();
    }

    public void updateFrame() {
        onTick();
    }

    public void onTick() {
    }

    /**
     * Formats the moment of the call with the device's default locale.
     */
    protected String formatDate(String formatStr) {
        return formatDateForLocale(formatStr, Locale.getDefault());
    }

    protected String formatDateForLocale(String formatStr, Locale locale) {
        // A new SimpleDateFormat is built on each call; an invalid pattern throws
        // IllegalArgumentException.
        return new SimpleDateFormat(formatStr, locale).format(new Date());
    }

    public void initEffect(ViewEffectBean bean, int viewWidth, int viewHeight) {
        // Clearing first lets a repeated setEffect replace the decors; nulling the fields drops
        // references to the removed views.
        removeAllViews();
        bitmapView = null;
        imageView = null;
        // A null bean leaves the view empty, yet setEffect still marks it active.
        if (bean == null) {
            return;
        }
        if (bean.fullScreenDecor != null) {
            // The -1 rule means no alignment. Because it is added first, this decor is drawn
            // beneath the top and bottom decors.
            addDecor(bean.fullScreenDecor.imageName, LayoutParams.MATCH_PARENT, ImageView.ScaleType.FIT_XY, -1);
        }
        if (bean.topDecor != null) {
            bitmapView = addDecor(bean.topDecor.imageName, LayoutParams.WRAP_CONTENT, ImageView.ScaleType.FIT_START, ALIGN_PARENT_TOP);
        }
        if (bean.bottomDecor != null) {
            imageView = addDecor(bean.bottomDecor.imageName, LayoutParams.WRAP_CONTENT, ImageView.ScaleType.FIT_END, ALIGN_PARENT_BOTTOM);
        }
    }

    private ImageView addDecor(String imageName, int height, ImageView.ScaleType scaleType, int rule) {
        // A null name adds nothing, and the matching field stays null.
        if (imageName == null) {
            return null;
        }
        ImageView view = new ImageView(getContext());
        view.setAdjustViewBounds(true);
        view.setScaleType(scaleType);
        // decodeFile gives null for an unreadable file, which leaves the ImageView empty.
        view.setImageBitmap(BitmapFactory.decodeFile(EffectConfigUtil.getMaterialFile(imageName).getPath()));
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        // RelativeLayout rule verbs start at 0, so a negative value skips addRule.
        if (rule >= 0) {
            params.addRule(rule);
        }
        addView(view, params);
        return view;
    }
}
