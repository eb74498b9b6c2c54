package prilaren.com.pack.factory;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.widget.FrameLayout;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.textedit.text.data.HTShapeItem;
import com.prilaren.textedit.text.data.HTTextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.NoneTextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextViewFactoryTest {
    private static final int SIZE = 300;

    /** Builds an item the way the editor hands one over: text, shape colours, a sequence frame. */
    public static HTTextAnimItem animItem(int id) {
        HTTextAnimItem item = new HTTextAnimItem();
        item.id = id;
        item.textItems = new ArrayList<>();
        item.shapeItems = new ArrayList<>();
        item.picItems = new ArrayList<>();
        item.seqFrameItems = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            HTTextItem text = new HTTextItem();
            text.text = "HELLO\nWORLD";
            text.setColor(Color.RED);
            item.textItems.add(text);
            HTShapeItem shape = new HTShapeItem();
            shape.setColor(Color.BLUE);
            item.shapeItems.add(shape);
        }
        HTSeqFrameItem seqFrame = new HTSeqFrameItem();
        seqFrame.name = "Hello";
        item.seqFrameItems.add(seqFrame);
        return item;
    }

    /** A shown screen's container, as HTTextEditActivity holds its templates. */
    public static FrameLayout container() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        return container;
    }

    /** Adds, sizes and fills a template as HTTextEditActivity does, then lets it lay out. */
    public static AnimateTextView prepare(FrameLayout container, AnimateTextView view, HTTextAnimItem item) {
        container.addView(view, new FrameLayout.LayoutParams(SIZE, SIZE));
        view.setFitSize(new RectF(0, 0, SIZE, SIZE));
        view.applyAnimItem(item, 0, -1, -1, true, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    private static Bitmap drawFrame(AnimateTextView view, int frame) {
        view.setCurrentFrame(frame);
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean isBlank(Bitmap bitmap) {
        return bitmap.sameAs(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void eachIdGivesItsTemplateWhichDrawsItsTimeline() {
        FrameLayout container = container();
        Context context = container.getContext();
        int[] ids = {0, 10001, 10009, 10057, 10076, 10279, 10298, 20001};
        String[] names = {"FrameTextView", "HTModernTextView", "HTFullNicholasTextView", "HTShopNow2TextView",
                "HTTomAlbertTextView", "HTHelloTextView", "HTSubscribe3TextView", "HTLogo1TextView"};
        for (int i = 0; i < ids.length; i++) {
            AnimateTextView view = TextViewFactory.createTextView(context, ids[i]);
            assertEquals(names[i], view.getClass().getSimpleName());
            prepare(container, view, animItem(ids[i]));
            Bitmap early = drawFrame(view, 5);
            Bitmap middle = drawFrame(view, view.getTotalFrame() / 2);
            assertFalse(names[i] + " draws nothing", isBlank(middle));
            assertFalse(names[i] + " does not move", early.sameAs(middle));
        }
        assertTrue(TextViewFactory.createTextView(context, 10075) instanceof NoneTextView);
        assertTrue(TextViewFactory.createTextView(context, 99999) instanceof NoneTextView);
    }

    @Test
    public void blankTextsLayOutAndDraw() {
        FrameLayout container = container();
        // Film, Ribbon, the two karaoke reveals: a cleared text, or only a line break.
        int[] ids = {8, 28, 10286, 10287};
        String[] texts = {" ", "", "\n", "\n"};
        for (int i = 0; i < ids.length; i++) {
            HTTextAnimItem item = animItem(ids[i]);
            item.textItems.get(0).text = texts[i];
            AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), ids[i]), item);
            drawFrame(view, view.getTotalFrame() / 2);
        }
    }
}
