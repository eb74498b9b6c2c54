/*
 * Shows one editor row for the coloring of a single text or shape element: a preview image, a name
 * label with a visibility toggle, a row of preset HTRoundColorView swatches and a horizontal
 * texture list. bind must be called before anything else; it stores the element and the callbacks,
 * sets the label and the mask preview, shows the current color and builds both lists. Swatch
 * clicks, texture clicks, color-picker changes and visibility toggles change the element and
 * report through editCallback.onAnimEnd with code 3 and the element's page and index. Which swatch
 * is selected is stored in the swatch views, and the whole row is cleared before a new swatch is
 * marked.
 */
package com.prilaren.textedit.color;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.databinding.HtLayoutTextColorItemBinding;
import com.prilaren.textedit.mainpage.MainPageFlags;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTBaseElementItem;
import com.prilaren.textedit.text.data.HTShapeItem;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.utils.Logger;

import java.util.Arrays;
import java.util.List;

public class HTTextColorItemLayout extends RelativeLayout {
    /**
     * Created by initViews from the constructor, so it is non-null once construction finishes.
     */
    HtLayoutTextColorItemBinding binding;

    HTTextAnimItem animItem;
    private HTBaseElementItem element;
    private HTTextUtil.HTTextAnimListener editCallback;
    private HTTextUtil.HTSimpleListener colorCallback;
    private HTTextTextureAdapter textureAdapter;

    /**
     * Must be set to a RelativeLayout before showColorPicker runs, because that method casts it
     * and hosts the picker panel in it.
     */
    public ViewGroup container;

    /**
     * Holds the recolored mask from the latest bind; each bind replaces it.
     */
    private Bitmap maskBitmap;

    public HTTextColorItemLayout(Context context) {
        this(context, null);
    }
    public HTTextColorItemLayout(Context context, AttributeSet as) {
        super(context, as);
        initViews();
    }

    /**
     * Type 0 shows a solid ColorDrawable, and type 1 loads the texture file for colorTextureId; an
     * empty path or any other type leaves the previous preview in place.
     */
    private void applyColor(int colorType, int color, int colorTextureId) {
        if (colorType == 0) {
            // color
            binding.colorImage.setImageDrawable(new ColorDrawable(color));
        } else if (colorType == 1) {
            // texture
            String path = HTTextColorHelper.instance.getTexturePathById(colorTextureId);
            if (!TextUtils.isEmpty(path)) {
                binding.colorImage.setImageDrawable(new BitmapDrawable(getResources(), HTTextColorHelper.instance.loadBitmap(path)));
            }
        }
    }

    private void initViews() {
        binding = HtLayoutTextColorItemBinding.inflate(LayoutInflater.from(getContext()), this, true);

        // The preview image opens the custom color picker, and the check image toggles visibility;
        // both handlers use element, so they depend on bind having run.
        binding.selectedImage.setOnClickListener(this::onCustomColorClick);
        binding.checkImage.setOnClickListener(this::onVisibilityClick);
    }

    private void setupColorList() {
        // One listener is shared by every swatch: it clears the row, marks the clicked swatch,
        // writes its color to the element and refreshes the preview. It then notifies both
        // callbacks, with 0 as the last onAnimEnd argument for a plain color.
        HTRoundColorView.OnColorClickListener listener = new HTRoundColorView.OnColorClickListener() {
            @Override
            public void onColorClick(HTRoundColorView v) {
                clearColorSelection();
                v.selected = true;
                v.invalidate();

                element.setColor(v.fillColor);
                applyColor(element.getColorType(), element.getColor(), element.getColorTextureId());

                if (editCallback != null) {
                    editCallback.onAnimEnd(animItem, 3, element.page, element.index, 0);
                }

                if (colorCallback != null) {
                    colorCallback.onComplete();
                }

                // The static flag limits this event to one log per process.
                if (!MainPageFlags.colorSwatchClicked) {
                    MainPageFlags.colorSwatchClicked = true;
                    AnalyticsHelper.logEvent("功能转化", "静态文字编辑_配色_颜色点击");
                }

                // textureAdapter is created in setupTextureList, which bind runs right after this
                // method, so it exists before any click can arrive; passing null deselects any
                // texture.
                textureAdapter.setSelectedItem(null);
            }
        };

        int size = HTRoundColorView.defaultSize;
        int[] colors = HTTextColorHelper.instance.getColorArray();
        // copyOfRange keeps the first six colors and pads with zeros when the array is shorter;
        // for example, four colors give six swatches, the last two with color 0.
        if (colors != null && colors.length > 0) {
            colors = Arrays.copyOfRange(colors, 0, 6);
        }

        binding.colorLayout.removeAllViews();

        // Each swatch is 40dp with 4dp margins on both sides, so it takes a 48dp slot; setSize is
        // not called, so a preselected swatch stays 40dp.
        for (int i = 0; colors != null && i < colors.length; ++i) {
            HTRoundColorView colorView = new HTRoundColorView(getContext());
            colorView.fillColor = colors[i];
            colorView.listener = listener;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = ScreenUtils.dpToPx(4.0F);
            params.leftMargin = ScreenUtils.dpToPx(4.0F);
            binding.colorLayout.addView(colorView, params);

            // Preselection uses isColorSimilar rather than exact equality, and only for elements
            // in color mode (type 0); the new views draw on their first layout, so no invalidate
            // is needed here.
            if (element.getColorType() == 0 && HTTextColorHelper.isColorSimilar(colorView.fillColor, element.getColor())) {
                colorView.selected = true;
            }
        }
    }

    /**
     * A new adapter is built on every bind, which replaces the click and download listeners of the
     * previous one.
     */
    private void setupTextureList() {
        List<HTTextureItem> textureItems = HTTextColorHelper.instance.getTextureItems();
        binding.colorList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        textureAdapter = new HTTextTextureAdapter();
        textureAdapter.setItems(textureItems);
        binding.colorList.setAdapter(textureAdapter);
        textureAdapter.setItemClickListener(new HTTextTextureAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(HTTextureItem item, int position) {
                element.setColorTextureId(item.id);

                if (editCallback != null) {
                    // A last argument of 1 marks this as a texture change, while the plain-color
                    // paths pass 0.
                    editCallback.onAnimEnd(animItem, 3, element.page, element.index, 1);
                }

                clearColorSelection();

                applyColor(element.getColorType(), element.getColor(), element.getColorTextureId());

                // Each element kind has its own flag, so shape and text texture clicks are each
                // logged once.
                if (element instanceof HTShapeItem && !MainPageFlags.shapeTextureClicked) {
                    AnalyticsHelper.logEvent("功能转化", "静态文字编辑页_shape材质点击");
                    MainPageFlags.shapeTextureClicked = true;
                } else if (element instanceof HTTextItem && !MainPageFlags.textTextureClicked) {
                    AnalyticsHelper.logEvent("功能转化", "静态文字编辑_text材质点击");
                    MainPageFlags.textTextureClicked = true;
                }
            }
        });
        textureAdapter.setDownloadListener(new HTTextTextureAdapter.OnDownloadListener() {
            @Override
            public void onDownloaded(HTTextureItem item, int position) {
                // refreshListener is a public field set by the owner; if it is unset, a finished
                // download triggers nothing here.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });

        // Turning off change animations stops rows from cross-fading when the adapter redraws them
        // after a selection or download.
        if (binding.colorList.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) binding.colorList.getItemAnimator()).setSupportsChangeAnimations(false);
        }

        // Preselects the first texture whose id matches, and only when the element is in texture
        // mode (type 1).
        if (element.getColorType() == 1 && textureItems != null) {
            for (HTTextureItem item : textureItems) {
                if (item.id == element.getColorTextureId()) {
                    textureAdapter.setSelectedItem(item);
                    break;
                }
            }
        }
    }

    private void refreshTextures() {
        if (textureAdapter != null) {
            textureAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Casts every child of colorLayout to HTRoundColorView, so that layout must hold only
     * swatches; only swatches that change are redrawn.
     */
    public void clearColorSelection() {
        if (binding == null) return;

        for (int i = 0; i < binding.colorLayout.getChildCount(); ++i) {
            HTRoundColorView colorView = (HTRoundColorView) binding.colorLayout.getChildAt(i);
            if (colorView.selected) {
                colorView.selected = false;
                colorView.invalidate();
            }
        }
    }

    /**
     * Changes only the preview and the swatches, not the element, and marks swatches whose
     * fillColor is exactly equal. It does not unmark the others, so call clearColorSelection first
     * to keep a single swatch selected.
     */
    public void selectColor(int color) {
        if (binding == null) return;

        applyColor(0, color, -1);

        for (int i = 0; i < binding.colorLayout.getChildCount(); ++i) {
            HTRoundColorView colorView = (HTRoundColorView) binding.colorLayout.getChildAt(i);
            if (color == colorView.fillColor) {
                colorView.selected = true;
                colorView.invalidate();
            }
        }
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
    public OnRefreshListener refreshListener;

    /**
     * Type 0 is cast to HTTextItem and type 1 to HTShapeItem; other types skip the label, the
     * visibility state and the mask. The label is the resource string followed directly by index,
     * with no separator.
     */
    public void bind(HTTextAnimItem animItem,  HTBaseElementItem element, HTTextUtil.HTTextAnimListener editCallback, HTTextUtil.HTSimpleListener colorCallback) {
        this.animItem = animItem;
        this.editCallback = editCallback;
        this.colorCallback = colorCallback;
        this.element = element;

        if (element.getElementType() == 0) {
            binding.nameText.setText(getContext().getString(AppResource.Strings.textLabel) + element.index);
            binding.checkImage.setSelected(((HTTextItem) element).visible);
            generateMaskBitmap(AppResource.Drawables.textMaskRes);
        } else if (element.getElementType() == 1) {
            binding.nameText.setText(getContext().getString(AppResource.Strings.shapeLabel) + element.index);
            binding.checkImage.setSelected(((HTShapeItem) element).visible);
            generateMaskBitmap(AppResource.Drawables.shapeMaskRes);
        }

        applyColor(element.getColorType(), element.getColor(), element.getColorTextureId());
        setupColorList();
        setupTextureList();
    }

    /**
     * Re-reads the visible flag into the check image after another part of the program changes it.
     */
    public void refreshVisibility() {
        if (element instanceof HTTextItem) {
            binding.checkImage.setSelected(((HTTextItem) element).visible);
        } else if (element instanceof HTShapeItem) {
            binding.checkImage.setSelected(((HTShapeItem) element).visible);
        }
    }

    /**
     * Posts the texture refresh to the main thread, so callers on any thread can use it.
     */
    public void refreshAsync() {
        ThreadUtil.runOnMain(this::refreshTextures);
    }

    /**
     * Copies the resource into a new bitmap and replaces only fully opaque pure white (0xFFFFFFFF)
     * with 0xFFF8F8F8; 0xFEFFFFFF, for example, is left as is. Any failure, such as a resource
     * that cannot be decoded, is logged and leaves the preview unchanged.
     */
    private void generateMaskBitmap(int res) {
        try {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), res);

            int w = bmp.getWidth();
            int h = bmp.getHeight();

            // Bitmaps decoded from resources are immutable by default, so the edited pixels go
            // into a new mutable ARGB_8888 bitmap.
            maskBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
            bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
            bmp.recycle();

            for (int y = 0; y < h; ++y) {
                for (int x = 0; x < w; ++x) {
                    int i = y * w + x;
                    if (pixels[i] == 0xFFFFFFFF) {
                        pixels[i] = 0xFFF8F8F8;
                    }
                }
            }

            maskBitmap.setPixels(pixels, 0, w, 0, 0, w, h);

            binding.presetImage.setImageBitmap(maskBitmap);
        } catch (Throwable t) {
            Logger.log("HTTextColorItemLayout", "generateMaskBitmap: " + t);
        }
    }

    /**
     * The panel opens with the element's current color and tag 0. onColorChanged writes each new
     * color to the element and notifies both callbacks. onCancel writes back the color it receives
     * and calls only editCallback. onConfirm just clears the swatch row, because the color was
     * already applied while changing.
     */
    public void showColorPicker() {
        if (!MainPageFlags.customColorClicked) {
            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_配色_自定义颜色点击");
            MainPageFlags.customColorClicked = true;
        }

        ColorPickerPanel panel = new ColorPickerPanel((RelativeLayout) container, new ColorPickerPanel.ColorPickerListener() {
            @Override
            public void onCancel(int color, int tag) {
                element.setColor(color);
                applyColor(element.getColorType(), element.getColor(), element.getColorTextureId());

                if (editCallback != null) {
                    editCallback.onAnimEnd(animItem, 3, element.page, element.index, 0);
                }
            }

            @Override
            public void onConfirm(int color, int tag) {
                clearColorSelection();
            }

            @Override
            public void onColorChanged(int color, int tag) {
                element.setColor(color);
                applyColor(element.getColorType(), element.getColor(), element.getColorTextureId());

                if (editCallback != null) {
                    editCallback.onAnimEnd(animItem, 3, element.page, element.index, 0);
                }

                if (colorCallback != null) {
                    colorCallback.onComplete();
                }
            }
        });
        panel.show(element.getColor(), 0);
    }

    private void onVisibilityClick(View v) {
        toggleVisibility();
    }

    /**
     * Unlike the once-per-process events, the hide event is logged on every toggle; element types
     * other than text and shape return before any callback.
     */
    public void toggleVisibility() {
        if (element instanceof HTTextItem) {
            ((HTTextItem) element).visible = !((HTTextItem) element).visible;
            binding.checkImage.setSelected(((HTTextItem) element).visible);
            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_颜色_text隐藏点击");
        } else if (element instanceof HTShapeItem) {
            ((HTShapeItem) element).visible = !((HTShapeItem) element).visible;
            binding.checkImage.setSelected(((HTShapeItem) element).visible);
            AnalyticsHelper.logEvent("功能转化", "静态文字编辑_颜色_shape隐藏点击");
        } else {
            return;
        }

        if (editCallback != null) {
            editCallback.onAnimEnd(animItem, 3, element.page, element.index, 0);
        }
    }

    /**
     * Bound in initViews as the click handler of the preview image.
     */
    private void onCustomColorClick(View v) {
        showColorPicker();
    }
}
