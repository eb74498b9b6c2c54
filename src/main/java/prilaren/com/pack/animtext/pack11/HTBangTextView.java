/*
 * Shows a word over a sequence of PNG frames, with the text growing from size 0 to 100 over frames
 * 4–32. Each frame is decoded from the first sequence item of animItem, held in maskBitmap and
 * stretched into a box centered on the view. refreshTextStyles sizes the box from the measured
 * text and the artwork's aspect ratio, and onDraw paints the frame before the text.
 */
package prilaren.com.pack.animtext.pack11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.prilaren.textedit.manager.bean.HTTextAnimItem;
import com.prilaren.textedit.text.data.HTSeqFrameItem;
import com.prilaren.texteditassist.util.BitmapUtil;

import java.io.File;
import java.util.Locale;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTBangTextView extends AnimateTextView {

    private static final int[] frameRange = {4, 32};
    private static final float[] frameProgress = {0f, 1f};
    /**
     * Only the ratio of these two is used, about 1.155.
     */
    private static final int[] imageSize = {1227, 1062};

    private float contentWidth;
    private float contentHeight;
    private float maxWidth;
    private float maxHeight;
    private KeyframeTrack frameAnimator = new KeyframeTrack();

    private Rect srcRect = new Rect();
    private RectF dstRect = new RectF();

    private int loadedFrame = -1;
    private int frameWidth = -1;
    private int frameHeight = -1;

    public HTBangTextView(Context context) {
        super(context);
        init();
    }

    public HTBangTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Keeps the current bitmap when the requested frame is already loaded and not recycled. The
     * old bitmap is recycled only after a new one decodes, so a missing or failed frame leaves the
     * previous bitmap and loadedFrame unchanged.
     */
    private void loadFrame(int frame) {
        if (frame == loadedFrame && maskBitmap != null && !maskBitmap.isRecycled()) {
            return;
        }

        try {
            Bitmap bitmap = decodeFrame(frame);
            if (bitmap != null) {
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                }
                maskBitmap = bitmap;
                loadedFrame = frame;

                // Frame size is recorded once, on the first successful decode, which also reruns
                // the layout.
                if (frameWidth <= 0 || frameHeight <= 0) {
                    frameWidth = maskBitmap.getWidth();
                    frameHeight = maskBitmap.getHeight();
                    refreshTextStyles();
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    private void drawSequenceFrame(Canvas canvas) {
        // Before frame 1 it only preloads sequence frame 0 and draws nothing.
        if (currentFrame < 1) {
            loadFrame(0);
            return;
        }

        canvas.save();

        // Two view frames share one sequence frame: 1 and 2 show frame 1, 3 and 4 show frame 2,
        // and 191 shows frame 96.
        int seqFrame = Math.max((currentFrame - 1) / 2 + 1, 0);
        loadFrame(seqFrame);

        dstRect.set(
                center.x - contentWidth / 2,
                center.y - contentHeight / 2,
                center.x + contentWidth / 2,
                center.y + contentHeight / 2
        );

        // Draws only when the wanted frame actually loaded, so a failed decode shows no frame
        // rather than an older one.
        if (seqFrame == loadedFrame && maskBitmap != null) {
            srcRect.set(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            canvas.drawBitmap(maskBitmap, srcRect, dstRect, null);
        }

        canvas.restore();
    }

    /**
     * Builds <dir>/<name>_NN.png with a two-digit index, so frame 7 reads _07.png. Only the first
     * sequence item is used: status 2 reads from its asset path, and otherwise the local file is
     * decoded only if it exists. Returns null when nothing decodes.
     */
    private Bitmap decodeFrame(int frame) {
        Bitmap bitmap = null;

        if (animItem != null && animItem.seqFrameItems != null) {

            HTSeqFrameItem seqFrameItem = animItem.seqFrameItems.get(0);
            if (seqFrameItem != null) {
                if (seqFrameItem.isDownloaded() == 2) {
                    String path = seqFrameItem.getAssetPath()
                                  + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    bitmap = BitmapUtil.decodeStreamFromPath(path);

                } else {
                    String path = seqFrameItem.getLocalPath()
                                  + "/" + seqFrameItem.getName() + "_" + String.format(Locale.ROOT, "%02d", frame) + ".png";
                    File file = new File(path);

                    if (file.exists()) {
                        bitmap = BitmapFactory.decodeFile(path);
                    }
                }
            }
        }

        return bitmap;
    }

    private void drawText(Canvas canvas) {
        canvas.save();
        float progress = frameAnimator.valueAt(currentFrame);
        // Sets the size on every draw; refreshTextStyles puts it back to 100 before measuring.
        float scaledTextSize = 100 * progress;

        textStyles[0].fillPaint.setTextSize(scaledTextSize);
        drawItemLines(canvas, textStyles[0], '\n', center.x, center.y, 100 / 3f);
        canvas.restore();
    }

    private void init() {
        initStyles();
        initAnimator();

        loadFrame(1);
        reverse = true;
    }

    private void initStyles() {

        // Init text data
        textStyles = new TextStyle[1];//步骤2、设置要展示的文字

        textStyles[0] = new TextStyle(100);

        textStyles[0].text = "BANG!!";
        textStyles[0].setTextAlign(Paint.Align.CENTER);
        textStyles[0].fillPaint.setColor(Color.parseColor("#F20202"));
    }

    private void initAnimator() {
        frameAnimator.addKeyframe(frameRange[0], frameRange[1], frameProgress[0], frameProgress[1]);
    }

    @Override
    public void applyAnimItem(HTTextAnimItem animItem, int type, int page, int index, boolean refresh, int flag) {
        super.applyAnimItem(animItem, type, page, index, refresh, flag);
    }

    //步骤3、计算maxwidth/maxheight
    @Override
    protected void refreshTextStyles() {
        super.refreshTextStyles();
        float textSize = 100;
        textStyles[0].fillPaint.setTextSize(textSize);
        float textHeight = measureMultiLine(textStyles[0].text, '\n', 100 / 3f, textStyles[0].fillPaint, true);

        float aspectRatio = imageSize[0] / (float) imageSize[1];
        float textWidth = measureItemWidth(textStyles[0]);
        float textHeightGap = 100 / 3f;

        // The box is sized so the text width is 0.7253464 of its width and the text height plus a
        // 33.3 px gap is 0.40772128 of its height; the aspect ratio then picks the larger fit.
        // Example: 400×120 text gives 551.5 by 376.1, and 551.5 / 1.155 = 477.3 exceeds 376.1, so
        // the box is 551.5×477.3.
        float textFitWidth = textWidth / 0.7253464f;
        float textFitHeight = (textHeight + textHeightGap) / 0.40772128f;

        float heightForWidth = textFitWidth / aspectRatio;
        float widthForHeight = textFitHeight * aspectRatio;

        if (heightForWidth > textFitHeight) {
            contentWidth = textFitWidth;
            contentHeight = heightForWidth;
        } else {
            contentWidth = widthForHeight;
            contentHeight = textFitHeight;
        }

        // Bounds are 10 px larger in each dimension than the drawn box.
        maxWidth = contentWidth + 10;
        maxHeight = contentHeight + 10;
    }


    @Override
    protected float getAnimateMaxHeight() {
        return maxHeight;
    }

    @Override
    protected float getAnimateMaxWidth() {
        return maxWidth;
    }

    @Override
    public int getStillFrame() {
        return 96;
    }

    @Override
    public int getTotalFrame() {
        return 192;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawSequenceFrame(canvas);
        drawText(canvas);
    }
}
