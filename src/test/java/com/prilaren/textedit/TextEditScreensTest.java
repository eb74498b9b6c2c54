package com.prilaren.textedit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prilaren.textedit.color.HTRoundColorView;
import com.prilaren.textedit.logomask.HTLogoMaskActivity;
import com.prilaren.textedit.mainpage.HTTextEditActivity;
import com.prilaren.textedit.record.RecordManager;
import com.prilaren.textedit.select.HTTextAnimSelectorActivity;
import com.prilaren.xefx.Start;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The text editor's screens, started through their real activities as the manifest declares them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditScreensTest {

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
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
        // counted without Favorite, as the selector reads it when the editor opens it again
        assertEquals(0, result.getIntExtra("groupIndex", -1));
    }

    @Test
    public void editorStartsChangesColorAndReturnsDone() throws Exception {
        Intent intent = Start.intentFor(HTTextEditActivity.class.getName(), "").putExtra("animId", 1);
        Activity activity = Start.launch(intent);
        idle();
        for (int tab : new int[]{R.id.rl_menu_history, R.id.rl_menu_content, R.id.rl_menu_font, R.id.rl_menu_spacing,
                R.id.rl_menu_stroke, R.id.rl_menu_shadow, R.id.rl_menu_color}) {
            activity.findViewById(tab).performClick();
            idle();
        }
        // content: the input overlay keeps at most 20 characters on the one line of this text
        activity.findViewById(R.id.rl_menu_content).performClick();
        idle();
        activity.findViewById(R.id.tv_content).performClick();
        idle();
        View input = activity.findViewById(R.id.tv_input);
        ((TextView) input).setText("ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        ((View) input.getParent()).findViewById(R.id.iv_done).performClick();
        idle();
        assertEquals("ABCDEFGHIJKLMNOPQRST", ((TextView) activity.findViewById(R.id.tv_content)).getText().toString());
        activity.findViewById(R.id.rl_menu_color).performClick();
        idle();
        List<HTRoundColorView> swatches = new ArrayList<>();
        collect(activity.findViewById(R.id.ll_menu_container), HTRoundColorView.class, swatches);
        HTRoundColorView red = swatches.get(2);
        assertEquals(Color.RED, red.fillColor);
        red.performClick();
        idle();
        activity.findViewById(R.id.iv_done).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("animId", -1));
        // done saved the edited style as the newest history record
        assertEquals(Color.RED, RecordManager.instance.recentItems.get(0).textAnimItem.textItems.get(0).getColor());
    }

    @Test
    public void editorExportsNinetyFramesAndBackAsksFirst() throws Exception {
        Activity activity = Start.launch(Start.intentFor(HTTextEditActivity.class.getName(), "").putExtra("animId", 2));
        idle();
        activity.findViewById(R.id.btn_export).performClick();
        File last = new File(activity.getExternalFilesDir(null), "textanim/2/89.png");
        for (int i = 0; i < 500 && !last.exists(); i++) {
            idle();
        }
        assertEquals(90, new File(activity.getExternalFilesDir(null), "textanim/2").list().length);

        activity.onBackPressed();
        idle();
        // the confirm dialog is up and the editor still open
        assertFalse(activity.isFinishing());
    }

    @Test
    public void maskScreenWritesTheMaskedPngAndReturnsItsPath() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream os = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        Activity activity = Start.launch(Start.intentFor(HTLogoMaskActivity.class.getName(),
                "imagePath=" + picture.getPath() + ",maskPic=mask1.png"));
        idle();
        activity.findViewById(R.id.confirmViewId).performClick();
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            idle();
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String imagePath = shadowOf(activity).getResultIntent().getStringExtra("imagePath");
        Bitmap masked = BitmapFactory.decodeFile(imagePath);
        // the circle mask keeps the middle of the picture and clears the corners
        assertEquals(Color.BLUE, masked.getPixel(masked.getWidth() / 2, masked.getHeight() / 2));
        assertEquals(0, Color.alpha(masked.getPixel(0, 0)));
    }

    @Test
    public void maskScreenBackCancels() throws Exception {
        Activity activity = Start.launch(Start.intentFor(HTLogoMaskActivity.class.getName(), "imagePath=/none.png,maskPic=mask1.png"));
        activity.findViewById(R.id.backViewId).performClick();
        // lets ButterKnife's click debounce re-enable clicks before the next test
        idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }
}
