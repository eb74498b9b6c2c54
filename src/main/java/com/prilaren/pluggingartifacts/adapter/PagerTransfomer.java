/*
 * Gives ViewPager pages a depth effect: the centred page is raised highest on the Z axis, and
 * neighbours sink and shrink as they move away. Scale follows 1 - |position| but never drops below
 * 0.9.
 */
package com.prilaren.pluggingartifacts.adapter;

import android.os.Build;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class PagerTransfomer implements ViewPager.PageTransformer {

    private void setPositiveDepth(View view, float dragConfiger) {
        // For example, position 0.5 gives 70 - 35 = 35, and position 1 gives 0.
        view.setTranslationZ(70 - 70 * dragConfiger); // 距离
    }

    private void setNegativeDepth(View view, float dragConfiger) {
        // Position is negative here. For example, -0.5 gives 70 - 35 = 35.
        view.setTranslationZ(70 + 70 * dragConfiger);
    }

    @Override
    public void transformPage(View page, float position) {
        if (position > 0 && position <= 1) {
            setPositiveDepth(page, position);
        } else if (position < 0 && position >= -1) {
            setNegativeDepth(page, position);
        } else if (position == 0) {
            if (Build.VERSION.SDK_INT >= 21) {
                page.setTranslationZ(70);
            }
        }

        // Pages to the right pivot on their left edge and the others on their right edge, so each
        // page shrinks toward the centre page.
        page.setPivotX(position > 0 ? 0 : page.getWidth());
        page.setPivotY(page.getHeight() / 2);
        // For example, position 0.05 gives scale 0.95, while 0.3 gives 0.7, which is clamped to
        // 0.9. Pages beyond ±1 stay at 0.9.
        page.setScaleY(1 - Math.abs(position) < 0.9 ? 0.9f : 1 - Math.abs(position));
        page.setScaleX(1 - Math.abs(position) < 0.9 ? 0.9f : 1 - Math.abs(position));
    }
}
