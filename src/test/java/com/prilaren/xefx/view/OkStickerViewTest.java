/*
 * Drives OkStickerView with synthetic touch gestures inside a laid-out 400 by 200 frame at (100,
 * 100), and records listener callbacks in the order they fire. Each gesture is a down, a move and
 * an up at one time stamp, so the move's distance alone decides the result. The tests then read
 * position, width and scale factor from the view, and the callback list shows which operations it
 * reported.
 */
package com.prilaren.xefx.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The sticker frame: a drag moves it, the corner handle scales it about its centre, the other deletes it. */
@RunWith(RobolectricTestRunner.class)
public class OkStickerViewTest {
    private OkStickerView sticker;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layer = new FrameLayout(activity);
        activity.setContentView(layer);
        sticker = new OkStickerView(activity);
        // A 400 by 200 frame placed at (100, 100) has its centre at (300, 200), which the scale
        // test relies on.
        layer.addView(sticker, new FrameLayout.LayoutParams(400, 200));
        sticker.setPosition(100, 100);
        // The handles must be shown for the delete handle to react; the delete test later hides
        // them.
        sticker.setShowBorderAndIcon(true);
        sticker.setOperationListener(new OkStickerView.OperationListener() {
            @Override
            public void onDelete(OkStickerView v) {
                calls.add("delete");
            }

            @Override
            public void onTransformed(OkStickerView v) {
                calls.add("transformed");
            }

            @Override
            public void onScale(OkStickerView v, float scaleFactor) {
                calls.add("scale");
            }
        });
        // The raw ints act as measure specs whose mode bits are zero, so both are unspecified with
        // those sizes. Layout then fixes the container's bounds.
        layer.measure(1080, 1920);
        layer.layout(0, 0, 1080, 1920);
    }

    private void touch(float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // Local coordinates of the frame; raw coordinates add its position on the screen.
        float dx = sticker.getX(), dy = sticker.getY();
        send(t, MotionEvent.ACTION_DOWN, fromX, fromY, dx, dy);
        send(t, MotionEvent.ACTION_MOVE, toX, toY, dx, dy);
        send(t, MotionEvent.ACTION_UP, toX, toY, dx, dy);
    }

    private void send(long t, int action, float x, float y, float dx, float dy) {
        // Created at screen coordinates, then moved by setLocation to frame-local ones, so the
        // view sees both.
        MotionEvent event = MotionEvent.obtain(t, t, action, x + dx, y + dy, 0);
        event.setLocation(x, y);
        sticker.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesTheFrame() {
        // A drag of (60, 50) moves the frame from (100, 100) to (160, 150) and reports one
        // transform.
        touch(200, 100, 260, 150);
        assertEquals(160f, sticker.getX(), 0.5f);
        assertEquals(150f, sticker.getY(), 0.5f);
        assertEquals("[transformed]", calls.toString());
    }

    @Test
    public void scaleHandleGrowsAboutTheCentre() {
        // The bottom-right handle moved away from the centre by half as much again.
        touch(395, 195, 395 + 100, 195 + 50);
        assertTrue(sticker.getStickerWidth() > 400);
        assertEquals(300f, sticker.getX() + sticker.getStickerWidth() / 2f, 1f);
        assertEquals(sticker.getStickerWidth() / 400f, sticker.getScaleFactor(), 0.01f);
        assertEquals("[scale, transformed]", calls.toString());
    }

    @Test
    public void deleteHandleDeletesOnlyWhileShown() {
        // (5, 5) is at the top-left corner, where the delete handle sits. The same touch after
        // hiding the handles adds no callback.
        touch(5, 5, 5, 5);
        assertEquals("[delete]", calls.toString());
        sticker.setShowBorderAndIcon(false);
        touch(5, 5, 5, 5);
        assertEquals("[delete]", calls.toString());
    }
}
