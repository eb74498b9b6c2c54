package com.prilaren.xefx.activity;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilaren.xefx.Start;
import com.prilaren.xefx.TestApp;
import com.prilaren.xefx.view.motion.TouchMaskView;
import com.ryzenrise.xefx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawMaskActivityTest {

    /** A stroke can be undone and redone, and done returns the painted mask as a file. */
    @Test
    public void paintsUndoesRedoesAndReturnsTheMask() throws Exception {
        Activity activity = launchOnPhoto();
        View mask = maskOf(activity);
        View undo = activity.findViewById(R.id.ivUndo), redo = activity.findViewById(R.id.ivRedo);
        assertFalse(undo.isEnabled());

        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 20, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 20, 20, 0));
        assertTrue(undo.isEnabled());
        click(undo);
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        click(redo);
        assertTrue(undo.isEnabled());

        click(activity.findViewById(R.id.doneBtn));
        assertTrue(TestApp.await(activity::isFinishing));
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertTrue(new File(shadow.getResultIntent().getStringExtra("maskPath")).exists());
    }

    /** A stroke whose gesture is cancelled is taken away, not left in the mask beyond undo. */
    @Test
    public void aCancelledStrokeIsDropped() throws Exception {
        Activity activity = launchOnPhoto();
        TouchMaskView mask = maskOf(activity);
        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 20, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 20, 20, 0));
        assertTrue(mask.strokes.isEmpty());
    }

    /** After a pinch the finger left down paints nothing and its lift leaves no undo entry. */
    @Test
    public void aStrokeCutByAPinchIsNotCommitted() throws Exception {
        Activity activity = launchOnPhoto();
        TouchMaskView mask = maskOf(activity);
        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mask.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN));
        mask.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, 30, 30, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 30, 30, 0));
        assertTrue(mask.strokes.isEmpty());
        assertFalse(activity.findViewById(R.id.ivUndo).isEnabled());
    }

    /** Opens the mask screen on the test photo. */
    private static Activity launchOnPhoto() throws Exception {
        File photo = EditorTesting.photo();
        return Start.launch(Start.intentFor(DrawMaskActivity.class.getName(), null)
                .putExtra("imagePath", photo.getPath()).putExtra("maskPath", photo.getPath())
                .putExtra("saveDir", photo.getParent() + "/").putExtra("maskFromType", 0));
    }

    /** The paint layer, once the screen has put it over the photo. */
    private static TouchMaskView maskOf(Activity activity) throws InterruptedException {
        FrameLayout content = activity.findViewById(R.id.tabContent);
        assertTrue(TestApp.await(() -> content.getChildCount() == 2));
        return (TouchMaskView) content.getChildAt(1);
    }

    /** The second finger (index 1) going down or up while the first stays at (5, 5). */
    private static MotionEvent twoFingers(long downTime, int action) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = coords[0].y = 5;
        coords[1].x = coords[1].y = 50;
        return MotionEvent.obtain(downTime, downTime + 20, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** ButterKnife ignores a click until the previous one has been let through the main looper. */
    private static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
