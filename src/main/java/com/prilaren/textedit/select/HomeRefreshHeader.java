/*
 * Pull-to-refresh header for a SmartRefreshLayout that inflates its own layout into itself and
 * swaps an icon and a status text as the refresh state changes. The refresh layout calls
 * onStateChanged during the pull and onFinish when refreshing ends. Every other callback is empty,
 * so drag distance, horizontal drag and primary colors leave the header unchanged.
 */
package com.prilaren.textedit.select;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.prilaren.textedit.AppResource;
import com.prilaren.textedit.databinding.ViewHomeRefreshHeaderBinding;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class HomeRefreshHeader extends RelativeLayout implements RefreshHeader {

	private ViewHomeRefreshHeaderBinding binding;

	public HomeRefreshHeader(Context context) {
		this(context, null);
	}

	public HomeRefreshHeader(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inflate attaches the layout to this view and returns this, so the binding is made
		// against the header itself.
		binding = ViewHomeRefreshHeaderBinding.bind(inflate(context, AppResource.LayoutIds.view_home_refresh_header, this));
	}

	@Override
	public SpinnerStyle getSpinnerStyle() {
		return SpinnerStyle.Translate;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
	}

	@Override
	public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
	}

	@Override
	public void onHorizontalDrag(float offset, int height, int extendHeight) {
	}

	@Override
	public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
	}

	@Override
	public boolean isSupportHorizontalDrag() {
		return false;
	}

	@Override
	public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
		// Only these two states change the view; any other state keeps the icon and text that were
		// shown last.
		switch (newState) {
			case PullDownToRefresh:
				binding.ivIcon.setVisibility(View.INVISIBLE);
				binding.tvText.setText(AppResource.StringIds.pull_down_to_refresh);
				break;
			case RefreshReleased:
				binding.ivIcon.setVisibility(View.VISIBLE);
				binding.tvText.setText(AppResource.StringIds.refreshing);
				break;
		}
	}

	@Override
	public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
	}

	@Override
	public int onFinish(RefreshLayout refreshLayout, boolean success) {
		if (success) {
			binding.ivIcon.setVisibility(View.INVISIBLE);
			binding.tvText.setText(AppResource.StringIds.refresh_finished);
		}
		// Tells the refresh layout how many milliseconds to wait before closing the header, so the
		// finished text stays visible; on failure the text from the previous state remains.
		return 500;
	}

	@Override
	public void setPrimaryColors(int... colors) {
	}
}
