/*
 * Shadow panel for static text editing: it builds one tab for each editable text of an animation
 * template and a row of preset color swatches, and it edits the shadow opacity, blur, angle,
 * offset and color of the selected text. setData must run before any tab, seek bar or swatch is
 * used, because it fills textItems and textViews and selects the first tab; the two lists are kept
 * index-aligned. Every change is written straight into the template's HTTextItem objects and
 * reported to the listener so the caller can redraw.
 */
package com.prilaren.textedit.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.color.ColorPickerPanel;
import com.prilaren.textedit.color.HTRoundColorView;
import com.prilaren.textedit.color.HTTextColorHelper;
import com.prilaren.textedit.common.HTTextUtil;
import com.prilaren.textedit.manager.AnalyticsHelper;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.HTCustomTextView;
import com.prilaren.textedit.text.data.HTTextItem;
import com.prilaren.texteditassist.util.ScreenUtils;
import com.prilaren.xefx.App;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/*** @describe 静态文字编辑——阴影*/
public class HTTextShadowLayout extends RelativeLayout {
	@BindView(1274)
	SeekBar seekOpacity;
	@BindView(1272)
	SeekBar seekBlur;
	@BindView(1271)
	SeekBar seekAngle;
	@BindView(1273)
	SeekBar seekOffset;
	@BindView(1155)
	ImageView ivCustom;
	@BindView(1125)
	HorizontalScrollView scrollView;
	@BindView(1189)
	LinearLayout linearLayout;
	@BindView(1183)
	LinearLayout llColor;
	@BindView(1180)
	LinearLayout llApply2All;

	/**
	 * Must be set by the owner to a RelativeLayout before the custom-color button is tapped,
	 * because onClick casts it and opens the picker inside it.
	 */
	public ViewGroup container; // 取色面板的父容器
	private HTTextUtil.HTTextAnimListener listener; // 编辑监听
	HTTextAnimItem animItem; // 模块动画模板 对应的文字编辑页面的数据
	// 模块动画模板对应的可编辑文字数据
	private List<HTTextItem> textItems;
	// 当前数据的窗口上显示的文字数据 textViews[i] 对应 textItems[i];
	private List<HTCustomTextView> textViews;
	// 跟踪完颜色色块views的数组
	private List<HTRoundColorView> colorViews;
	// 当前选中的文字窗口
	HTCustomTextView selectedTextView;

	public HTTextShadowLayout(Context context) {
		this(context, null);
	}

	public HTTextShadowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(AppResource.LayoutIds.layout_shadow_static, this);
		// Binding needs the inflated hierarchy, and the seek bar and palette setup below use the
		// bound fields, so this order is required.
		ButterKnife.bind(this);
		setupSeekBarListeners();

		setupColorPalette();
	}

	// 选中一个文字窗口 并更新相应数据
	private void selectTextView(HTCustomTextView textView) {
		selectedTextView = textView;
		for (int i = 0; i < textViews.size(); i++) {
			HTCustomTextView tv = textViews.get(i);
			tv.setSelected(false);
		}
		textView.setSelected(true);
		// indexOf works because setData fills textViews and textItems in the same order; for
		// example, the third tab maps to textItems.get(2).
		int index = textViews.indexOf(textView);
		HTTextItem item = textItems.get(index);
		// 显示该文本项对应的样式值 同时显示选中色块
		seekOpacity.setProgress(HTTextUtil.getShadowOpacityPercent(item));
		// These programmatic setProgress calls arrive with fromUser false, so the seek bar
		// listeners neither write them back nor notify.
		seekBlur.setProgress(HTTextUtil.getShadowBlurPercent(item));
		seekAngle.setProgress(HTTextUtil.getShadowAngle(item));
		seekOffset.setProgress(HTTextUtil.getShadowOffsetPercent(item));
		clearColorSelection();
		// Highlights the first swatch whose color is similar to the item's shadow color and stops
		// there; if none is similar, no swatch stays highlighted, as after a custom picker color.
		for (int i = 0; i < colorViews.size(); i++) {
			HTRoundColorView roundColorView = colorViews.get(i);
			if (HTTextColorHelper.isColorSimilar(roundColorView.fillColor, item.shadowColor)) {
				roundColorView.selected = true;
				roundColorView.invalidate();
				break;
			}
		}

		// Reports the newly selected text's page and index so the caller can react to the
		// selection.
		if (listener != null) {
			// 通知监听器当前选中的文字
			listener.onAnimStart(animItem, 5, getCurrentTextItem().page,
					getCurrentTextItem().index, 0);
		}
	}

	private void onTextViewClicked(HTCustomTextView textView, View v) {
		selectTextView(textView);
	}

	private void setupSeekBarListeners() {
		seekOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Each drag step converts the progress to a stored value and notifies at once, so
				// the preview follows the finger; onStopTrackingTouch notifies once more when the
				// drag ends.
				if (fromUser) {
					getCurrentTextItem().shadowOpacity = HTTextUtil.shadowOpacityToFloat(progress);
					if (listener != null)
						listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
								getCurrentTextItem().index, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null)
					listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
							getCurrentTextItem().index, 0);
			}
		});

		seekBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					getCurrentTextItem().shadowBlur = HTTextUtil.shadowBlurToFloat(progress);
					if (listener != null)
						listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
								getCurrentTextItem().index, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null)
					listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
							getCurrentTextItem().index, 0);
			}
		});

		seekAngle.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					getCurrentTextItem().shadowAngle = HTTextUtil.shadowAngleToFloat(progress);
					if (listener != null)
						listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
								getCurrentTextItem().index, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null)
					listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
							getCurrentTextItem().index, 0);
			}
		});

		seekOffset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					getCurrentTextItem().shadowOffset = HTTextUtil.shadowOffsetToFloat(progress);
					if (listener != null)
						listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
								getCurrentTextItem().index, 0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null)
					listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
							getCurrentTextItem().index, 0);
			}
		});
	}

	private void setupColorPalette() {
		HTRoundColorView.OnColorClickListener onColorClickListener =
				new HTRoundColorView.OnColorClickListener() {
					@Override
					public void onColorClick(HTRoundColorView colorView) {
						// Every highlight is cleared before the tapped swatch is marked, so
						// exactly one preset stays selected, and the chosen color goes to the
						// current text only.
						clearColorSelection();
						colorView.selected = true;
						colorView.invalidate();
						Logger.log("HTTextShadowLayout", "onClick: " + colorView.fillColor);
						getCurrentTextItem().shadowColor = colorView.fillColor;
						if (listener != null)
							listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
									getCurrentTextItem().index, 0);
					}
				};
		int colorViewSize = HTRoundColorView.defaultSize;
		int[] colors = HTTextColorHelper.instance.getColorArray();
		// Clearing first keeps llColor holding only the swatches created here, which
		// clearColorSelection relies on when it casts each child.
		llColor.removeAllViews();
		colorViews = new ArrayList<>();
		for (int i = 0; i < colors.length; i++) {
			HTRoundColorView colorView = new HTRoundColorView(getContext());
			colorView.fillColor = colors[i];
			// The first swatch starts highlighted until a text is selected and its own shadow
			// color is matched.
			colorView.selected = (i == 0);
			colorView.listener = onColorClickListener;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(colorViewSize, colorViewSize);
			params.rightMargin = ScreenUtils.dpToPx(4.0f);
			params.leftMargin = ScreenUtils.dpToPx(4.0f);
			llColor.addView(colorView, params);
			// 跟踪colorViews
			colorViews.add(colorView);
		}
	}

	private void clearColorSelection() {
		for (int i = 0; i < llColor.getChildCount(); i++) {
			HTRoundColorView colorView = (HTRoundColorView) llColor.getChildAt(i);
			if (colorView.selected) {
				colorView.selected = false;
				colorView.invalidate();
			}
		}
	}

	private HTTextItem getCurrentTextItem() {
		// Depends on selectedTextView being one of textViews, which holds once setData has
		// selected a tab.
		int index = textViews.indexOf(selectedTextView);
		return textItems.get(index);
	}

	/*** @describe 加载某个模块动画模板的数据*/
	public void setData(HTTextAnimItem item, HTTextUtil.HTTextAnimListener simpleListener) {
		// A null item leaves the panel and its previous data unchanged.
		if (item == null) return;

		this.animItem = item;
		this.listener = simpleListener;

		/*** @describe 加载对应的可编辑文字数据*/
		textItems = item.textItems;
		// textItems is taken from the template itself rather than copied, so edits in this panel
		// change the template's data; the tab list is rebuilt to match it.
		textViews = new ArrayList<>();
		linearLayout.removeAllViews();
		for (int i = 0; i < textItems.size(); i++) {
			HTCustomTextView textView = new HTCustomTextView(getContext());
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ScreenUtils.dpToPx(30.0f));
			params.leftMargin = ScreenUtils.dpToPx(5.0f);
			params.rightMargin = ScreenUtils.dpToPx(5.0f);
			linearLayout.addView(textView, params);
			textViews.add(textView);
			// 跟踪TextViews
			// 添加对应的文字内容到文本视图上
			String name = getContext().getString(AppResource.StringIds.text_label) +
					textItems.get(i).index;
			// Tabs are labeled with the text_label string followed by each item's index field, not
			// by the loop position.
			textView.setText(name);
			textView.setOnClickListener((v) -> onTextViewClicked(textView, v));
		}

		// callOnClick runs the tab's own click listener, so the first text is selected and the
		// controls show its values without waiting for a tap.
		textViews.get(0).callOnClick();

		RelativeLayout.LayoutParams layoutParams =
				(LayoutParams) scrollView.getLayoutParams();
		// With a single text there is nothing to switch to or share with, so the tab strip
		// collapses to zero height and apply-to-all is hidden; otherwise the strip is 45 dp high.
		if (textViews.size() == 1) {
			layoutParams.height = 0;
			llApply2All.setVisibility(GONE);
		} else {
			layoutParams.height = ScreenUtils.dpToPx(45.0f);
			llApply2All.setVisibility(VISIBLE);
		}
		scrollView.setLayoutParams(layoutParams);
	}

	@OnClick(1180)
	public void onApply2All() {
		// Copies the five shadow fields from the current item to every other item; the reference
		// check skips the source item itself.
		HTTextItem item = getCurrentTextItem();
		for (int i = 0; i < textItems.size(); i++) {
			HTTextItem dstItem = textItems.get(i);
			if (item != dstItem) {
				dstItem.shadowAngle = item.shadowAngle;
				dstItem.shadowBlur = item.shadowBlur;
				dstItem.shadowColor = item.shadowColor;
				dstItem.shadowOffset = item.shadowOffset;
				dstItem.shadowOpacity = item.shadowOpacity;
			}
		}

		// Notifies once for the whole batch rather than once for each changed item.
		if (listener != null)
			listener.onAnimEnd(animItem, 2, getCurrentTextItem().page,
					getCurrentTextItem().index, 0);

		ToastUtil.show(App.context.getString(AppResource.StringIds.applied_to_all));
		AnalyticsHelper.sendEvent("功能转化", "静态文字编辑_一键应用阴影");
	}

	@OnClick(1155)
	public void onClick() {
		// The picker starts from the current shadow color and previews each change live; cancel
		// restores the color it was opened with, and confirm only clears swatch highlights, since
		// the result may match no preset.
		new ColorPickerPanel(((RelativeLayout) container),
				new ColorPickerPanel.ColorPickerListener() {
					@Override
					public void onCancel(int originColor, int tag) {
						getCurrentTextItem().shadowColor = originColor;
						if (listener != null)
							listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
									getCurrentTextItem().index, 0);
					}

					@Override
					public void onConfirm(int confirmColor, int tag) {
						clearColorSelection();
					}

					@Override
					public void onColorChanged(int selectedColor, int tag) {
						getCurrentTextItem().shadowColor = selectedColor;
						if (listener != null)
							listener.onAnimEnd(animItem, 5, getCurrentTextItem().page,
									getCurrentTextItem().index, 0);
					}
				}).show(getCurrentTextItem().shadowColor, 0);
	}
}
