package com.prilaren.textedit;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.textedit.select.HTTextAnimSelectorActivity;
import com.prilaren.xefx.Start;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text editor's screens, started through their real activities as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
public class TextEditScreensTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void selectorShowsGroupsAndReturnsThePick() throws Exception {
        Activity activity = Start.launch(Start.intentFor(HTTextAnimSelectorActivity.class.getName(), ""));
        idle();
        RecyclerView groups = activity.findViewById(R.id.group_recycler_view);
        // Favorite, Popular, Neon
        assertEquals(3, groups.getAdapter().getItemCount());
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        View page = ((HTTextAnimSelectorActivity.ViewPagerAdapter) pager.getAdapter()).fragments.get(1).getView();
        RecyclerView list = page.findViewById(R.id.animRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        idle();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, result.getIntExtra("animId", -1));
        assertEquals(1, result.getIntExtra("groupIndex", -1));
    }
}
