package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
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
        File photo = EditorTesting.photo();
        Intent intent = Start.intentFor(DrawMaskActivity.class.getName(), null)
                .putExtra("imagePath", photo.getPath()).putExtra("maskPath", photo.getPath())
                .putExtra("saveDir", photo.getParent() + "/").putExtra("maskFromType", 0);
        Activity activity = Start.launch(intent);
        FrameLayout content = activity.findViewById(R.id.tabContent);
        assertTrue(TestApp.await(() -> content.getChildCount() == 2));
        View mask = content.getChildAt(1);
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
        File photo = EditorTesting.photo();
        Activity activity = Start.launch(Start.intentFor(DrawMaskActivity.class.getName(), null)
                .putExtra("imagePath", photo.getPath()).putExtra("maskPath", photo.getPath())
                .putExtra("saveDir", photo.getParent() + "/").putExtra("maskFromType", 0));
        FrameLayout content = activity.findViewById(R.id.tabContent);
        assertTrue(TestApp.await(() -> content.getChildCount() == 2));
        TouchMaskView mask = (TouchMaskView) content.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 20, 20, 0));
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_CANCEL, 20, 20, 0));
        assertTrue(mask.strokes.isEmpty());
    }

    /** ButterKnife ignores a click until the previous one has been let through the main looper. */
    private static void click(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
