/*
 * Detects the soft keyboard opening or closing on each global layout pass and calls the listener
 * only when that state changes. It does this by comparing the root view's height with the visible
 * window frame. The constructor registers the instance with the view's tree observer, so creating
 * it starts the callbacks.
 */
package com.prilaren.feedback.keyboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/*
简单的页面键盘推起监听
 */
public class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {


    private final View view;
    //前次软件盘是否显示出来
    public boolean keyboardShown;

    private KeyboardListener listener;

    public KeyboardVisibilityListener(View view, KeyboardListener listener) {
        this.listener = listener;
        this.view = view;
        keyboardShown = false;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        view.getWindowVisibleDisplayFrame(r);
        // For example, a root 1920 px tall with a visible frame from 0 to 1100 gives 820, which is
        // reported as the keyboard height.
        int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);

        // A difference of exactly 200 changes nothing. keyboardShown stops repeated callbacks for
        // the same state.
        if (!keyboardShown && heightDiff > 200) {
            keyboardShown = true;
            if (listener != null) {
                listener.onKeyboardShown(heightDiff);
            }
        } else if (keyboardShown && heightDiff < 200) {
            keyboardShown = false;
            if (listener != null) {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface KeyboardListener {
        //键盘被显示出来的时候的回调
        void onKeyboardShown(int keyboardHeight);
        //键盘被隐藏的回调
        void onKeyboardHidden();
    }

}
