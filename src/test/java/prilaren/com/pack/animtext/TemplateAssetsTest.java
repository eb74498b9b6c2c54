/*
 * Loads a picture template (10347) and a Lottie template (10256) through the shared factory-test
 * helpers. The picture template is expected to decode its named picture into picBitmaps. For the
 * Lottie template, Lottie's executor is swapped for one that runs in place and restored in a
 * finally block, so later tests keep the normal executor. Once attached, the Lottie template is
 * expected to add three animation views beside itself, each with a parsed composition.
 */
package prilaren.com.pack.animtext;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieTask;
import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTPicItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executor;

import prilaren.com.pack.factory.TextViewFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static prilaren.com.pack.factory.TextViewFactoryTest.animItem;
import static prilaren.com.pack.factory.TextViewFactoryTest.container;
import static prilaren.com.pack.factory.TextViewFactoryTest.prepare;

@RunWith(RobolectricTestRunner.class)
public class TemplateAssetsTest {

    @Test
    public void pictureAndLottieTemplatesLoadTheirAssets() {
        FrameLayout container = container();
        Context context = container.getContext();
        HTTextAnimItem item = animItem(10347);
        HTPicItem pic = new HTPicItem();
        // defaultPic names the picture the template loads into picBitmaps[0]; its expected width
        // is 32.
        pic.defaultPic = "lock_290_1.png";
        item.picItems.add(pic);
        AnimateTextView socialMedia = prepare(container, TextViewFactory.createTextView(context, 10347), item);
        assertEquals(32, socialMedia.picBitmaps[0].getWidth());

        // Emptied so that the child count below covers only the second template and what it adds.
        container.removeAllViews();
        // Lottie parses on its executor; running it in place keeps the test deterministic.
        Executor executor = LottieTask.EXECUTOR;
        LottieTask.EXECUTOR = Runnable::run;
        try {
            prepare(container, TextViewFactory.createTextView(context, 10256), animItem(10256));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            LottieTask.EXECUTOR = executor;
        }
        // The template adds its three Lottie views beside itself once it is attached.
        assertEquals(4, container.getChildCount());
        // Child 1 is the first view added after the template itself, at index 0.
        LottieAnimationView logo = (LottieAnimationView) container.getChildAt(1);
        assertNotNull(logo.getComposition());
    }
}
