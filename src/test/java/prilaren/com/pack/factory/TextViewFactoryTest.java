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
import com.prilaren.textedit.text.data.HTPicItem;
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

    @Test
    public void liquidLogosDrawEveryTitleLine() {
        FrameLayout container = container();
        for (int id : new int[]{10301, 10302}) {
            Bitmap[] frames = new Bitmap[2];
            String[] lastLines = {"AGAIN", "TODAY"};
            for (int i = 0; i < 2; i++) {
                HTTextAnimItem item = animItem(id);
                item.textItems.get(0).text = "HELLO\nWORLD\n" + lastLines[i];
                item.picItems.add(new HTPicItem());
                AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), id), item);
                frames[i] = drawFrame(view, view.getStillFrame());
            }
            assertFalse(id + " hides its last title line", frames[0].sameAs(frames[1]));
        }
    }

    @Test
    public void framesDrawTheSameWhateverWasDrawnBefore() {
        FrameLayout container = container();
        // Shop Now 2, 3 and 4: the first frame drawn, and the fit it reports, are those of a redraw.
        for (int id : new int[]{10057, 10058, 10059}) {
            AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), id), animItem(id));
            RectF[] fit = new RectF[1];
            view.setListener(rect -> fit[0] = rect);
            Bitmap first = drawFrame(view, view.getStillFrame());
            RectF firstFit = fit[0];
            assertTrue(id + " first frame differs", first.sameAs(drawFrame(view, view.getStillFrame())));
            assertEquals(id + " first fit differs", fit[0], firstFit);
        }
        // Type Writer 3 mid slide; Subscribe5 and Subscribe6 mid cross-fade between button colours.
        for (int id : new int[]{10295, 10333, 10334}) {
            HTTextAnimItem item = animItem(id);
            item.shapeItems.get(0).setColor(Color.RED);
            AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), id), item);
            int frame = id == 10295 ? 10 : 140;
            Bitmap first = drawFrame(view, frame);
            assertTrue(id + " draws frame " + frame + " differently the second time", first.sameAs(drawFrame(view, frame)));
        }
        // Merry Christmas 2020: its picture turns by the frame drawn, not by the one drawn before.
        HTTextAnimItem christmas = animItem(10146);
        HTPicItem pic = new HTPicItem();
        pic.defaultPic = "liquid_logo.png";
        christmas.picItems.add(pic);
        AnimateTextView tree = prepare(container, TextViewFactory.createTextView(container.getContext(), 10146), christmas);
        assertTrue("10146 frame 40 turns by the frame before", drawFrame(tree, 40).sameAs(drawFrame(tree, 40)));
        // Black Titles 2: its banner is hidden while the title has not grown yet.
        AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), 10069), animItem(10069));
        Bitmap fresh = drawFrame(view, 0);
        drawFrame(view, view.getStillFrame());
        assertTrue("10069 frame 0 keeps the still frame's banner", drawFrame(view, 0).sameAs(fresh));
        // Mix: the still frame after a played run's last frame, faded out, is drawn opaque.
        view = prepare(container, TextViewFactory.createTextView(container.getContext(), 13), animItem(13));
        fresh = drawFrame(view, 120);
        drawFrame(view, 239);
        assertTrue("13 frame 120 keeps the fade-out's alpha", drawFrame(view, 120).sameAs(fresh));
        // Gandhi: its title is hidden while the bars have not opened yet.
        view = prepare(container, TextViewFactory.createTextView(container.getContext(), 10065), animItem(10065));
        fresh = drawFrame(view, 0);
        drawFrame(view, view.getStillFrame());
        assertTrue("10065 frame 0 keeps the still frame's title clip", drawFrame(view, 0).sameAs(fresh));
    }

    @Test
    public void shopNow2BarsShowBeforeThePictureFadesIn() {
        FrameLayout container = container();
        HTTextAnimItem item = animItem(10057);
        item.shapeItems.get(0).setColor(Color.GREEN);
        AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), 10057), item);
        drawFrame(view, 40);
        Bitmap bitmap = drawFrame(view, 40);
        int[] pixels = new int[SIZE * SIZE];
        bitmap.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        boolean green = false;
        for (int pixel : pixels) {
            green |= pixel == Color.GREEN;
        }
        assertTrue("bars 3 and 4 are not drawn", green);
    }

    @Test
    public void fadesAndGrowthsRunWithoutJumps() {
        FrameLayout container = container();
        // Modern Creative: the subtitle's shadow copy fades in from nothing at frame 0.
        AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), 10028), animItem(10028));
        assertTrue("10028 shadow is opaque at frame 0", isBlank(drawFrame(view, 0)));
        drawFrame(view, view.getStillFrame());
        assertTrue("10028 shows the title before the box after the still frame", isBlank(drawFrame(view, 0)));
        // Film: a one-word line grows from 0.6 to 1.3 after frame 102 instead of jumping there.
        HTTextAnimItem item = animItem(8);
        item.textItems.get(0).text = "HELLO";
        view = prepare(container, TextViewFactory.createTextView(container.getContext(), 8), item);
        int before = inked(drawFrame(view, 101));
        assertTrue("8 jumps in size after frame 102", inked(drawFrame(view, 104)) < before * 1.5f);
    }

    /** The number of pixels that are not fully transparent. */
    private static int inked(Bitmap bitmap) {
        int[] pixels = new int[SIZE * SIZE];
        bitmap.getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        int count = 0;
        for (int pixel : pixels) {
            count += Color.alpha(pixel) == 0 ? 0 : 1;
        }
        return count;
    }

    @Test
    public void stillFramesKeepTheirPartsInPlace() {
        FrameLayout container = container();
        // System Data: a three-line lower label bends the lower line further out than the upper
        // one; both lines still end under the right-aligned texts.
        HTTextAnimItem item = animItem(10046);
        item.textItems.get(2).text = "HELLO\nWORLD\nHELLO";
        AnimateTextView view = prepare(container, TextViewFactory.createTextView(container.getContext(), 10046), item);
        Bitmap still = drawFrame(view, view.getStillFrame());
        assertEquals(edge(still, 0, SIZE / 2, Color.BLUE, true), edge(still, SIZE / 2, SIZE, Color.BLUE, true));
        // Swipe Up: a red title wider than the body shares its row with the blue pill.
        item = animItem(10036);
        item.shapeItems.get(0).setColor(Color.BLACK);
        item.textItems.get(1).setColor(Color.WHITE);
        view = prepare(container, TextViewFactory.createTextView(container.getContext(), 10036), item);
        still = drawFrame(view, view.getStillFrame());
        assertTrue(edge(still, 0, SIZE / 2, Color.RED, true) < edge(still, 0, SIZE / 2, Color.BLUE, false));
    }

    /** The first column from the right (or the left) with a pixel of the colour between two rows. */
    private static int edge(Bitmap bitmap, int top, int bottom, int color, boolean fromRight) {
        for (int i = 0; i < SIZE; i++) {
            int x = fromRight ? SIZE - 1 - i : i;
            for (int y = top; y < bottom; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    public void longNumbersCountUpWithoutCrashing() {
        FrameLayout container = container();
        // Number 2, its Christmas twin, Shop 3: a run past the long range, and a 10-digit run that
        // float rounding made 11 digits long at frame 80.
        for (int id : new int[]{10113, 10186, 10108}) {
            for (String text : new String[]{"12345678901234567890", "9999999999"}) {
                HTTextAnimItem item = animItem(id);
                item.textItems.get(0).text = text;
                drawFrame(prepare(container, TextViewFactory.createTextView(container.getContext(), id), item), 80);
            }
        }
    }
}
