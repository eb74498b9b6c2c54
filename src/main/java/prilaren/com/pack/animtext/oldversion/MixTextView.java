/*
 * Shows the first line of the text on a single line. Its first word fades in at the centre and
 * slides to the left edge while the rest of the line slides out from behind it; the line then
 * holds and fades out. onLayoutReady shrinks the text size until that line fits on one layout line
 * and wraps it in a MixLine, which measures the first word, where it ends and the width of the
 * rest. onDraw picks the phase from getNewVersionLocalTime and places those pieces.
 */
package prilaren.com.pack.animtext.oldversion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.LineInfo;

public class MixTextView extends AnimateTextView {
    private StaticLayout textLayout;
    private List<MixLine> lines;


    public MixTextView(Context context) {
        super(context);
        init();
    }

    public MixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void initStyles(){

        textStyles = new TextStyle[]{
                new TextStyle(0)
        };
        textStyles[0].text = "Double\nTap to\nAdd Text";
    }

    /**
     * Right edge of the widest layout line, or the view width before a layout exists; getFitRect
     * uses it as its right side.
     */
    private float getMaxRight(){
        float maxRight = getWidth();
        if (textLayout != null && textLayout.getLineCount() > 0){
            maxRight = textLayout.getLineRight(0);
            for (int i = 0; i < textLayout.getLineCount(); i++) {
                maxRight = Math.max(maxRight, textLayout.getLineRight(i));
            }
        }
        return maxRight;
    }

    /**
     * Smallest left edge among the layout lines, or 0 when there is no layout.
     */
    private float getMinLeft(){
        float minLeft = 0;
        if (textLayout != null && textLayout.getLineCount() > 0){
            minLeft = textLayout.getLineLeft(0);
            for (int i = 0; i < textLayout.getLineCount(); i++) {
                minLeft = Math.min(minLeft, textLayout.getLineLeft(i));
            }
        }
        return minLeft;
    }

    @Override
    protected void onLayoutReady(StaticLayout layout){
        // Tabs become spaces, and only the text before the first run of newlines is kept.
        String text = textStyles[0].text.replace("\t", " ").split("\\n+")[0];

        int s = 40;
        // Sizes are tried from 40 sp downward; s is decremented before the check, so the last size
        // tried is 10 sp, and the loop stops early once the text fits on one line at viewWidth.
        do{
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, s,  getResources().getDisplayMetrics());
            textStyles[0].setTextSize(textSize);
            s--;

            textLayout = new StaticLayout(text,
                    textStyles[0].fillPaint,
                    (int) viewWidth, Layout.Alignment.ALIGN_CENTER, 1,
                    0, false);
        }while(textLayout.getLineCount() != 1 && s>=10);

        lines = new ArrayList<>();

        MixLine line = new MixLine(new LineInfo(textLayout, 0, new PointF(baseScale, center.y-animRect.height()/2)));
        lines.add(line);

        // The drawn phases finish by 4000 ms within this 5000 ms duration.
        durationMs = 5000;
    }

    public void init() {
        initStyles();
        resetLayout();
    }

    @Override
    protected float getAnimateMaxWidth() {
        return (Math.abs(getFitRect().right-getFitRect().left));
    }

    @Override
    protected RectF getFitRect() {
        // Spans the text horizontally and runs from 20 px above animRect's top to 20 px below the
        // centre.
        return new RectF(getMinLeft(),
                center.y - animRect.height()/2-20,
                getMaxRight(),
                center.y + 20);
    }

    @Override
    public int getTotalFrame() {
        return 240;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long localTime = getNewVersionLocalTime();

        for (MixLine line: lines) {
            // A MixLine built from a blank line returns early and leaves text null, so it is
            // skipped here.
            if (line.text == null || line.text.replace(" ", "").length() == 0){
                continue;
            }

            // Full alpha unless a fade below sets it, so no frame keeps the last fade's alpha.
            textStyles[0].setAlpha(255);
            if (localTime <= 1500){ // word fadeIn
                textStyles[0].setAlpha((int) (localTime*1.f/1500*255));
                // Centring uses wordWidth, which leaves out the trailing separator that text
                // carries when more words follow.
                drawTextItem(canvas, line.text, (viewWidth-line.wordWidth)/2, line.baseline, textStyles[0]);
            }else if (localTime <= 2300){ // wordwidth-totalwidth

                if (localTime <= 1800){
                    // Between 1500 and 1800 ms, x moves linearly from the centred position to 0.
                    drawTextItem(canvas, line.text, (viewWidth-line.wordWidth)/2*(1-(localTime-1500)*1.f/300), line.baseline, textStyles[0]);
                }else{
                    drawTextItem(canvas, line.text, 0, line.baseline, textStyles[0]);
                }

                if (localTime > 1700){
                    // remaining words slide in
                    canvas.save();
                    // The clip starts at wordEnd, so the rest, which begins restWidth to the left
                    // at 1700 ms, appears from the word's end and reaches wordEnd at 2300 ms.
                    canvas.clipRect(line.wordEnd, line.lineTop, line.wordEnd+line.restWidth, line.nextLineTop);
                    drawTextItem(canvas, line.rest, line.wordEnd-line.restWidth*(1-(localTime-1700)*1.f/600), line.baseline, textStyles[0]);
                    canvas.restore();
                }

            }else if (localTime <= 3500){ // totalwidth
                drawTextItem(canvas, line.text, 0, line.baseline, textStyles[0]);
                drawTextItem(canvas, line.rest, line.wordEnd, line.baseline, textStyles[0]);

            }else{ // fadeout
                // Alpha falls from 255 at 3500 ms to 0 at 4000 ms.
                textStyles[0].setAlpha((int) ((4000-localTime)*1.f/500*255));
                drawTextItem(canvas, line.text, 0, line.baseline, textStyles[0]);
                drawTextItem(canvas, line.rest, line.wordEnd, line.baseline, textStyles[0]);
            }
        }
    }


    public static class MixLine{
        private String text, rest;
        private float baseline;
        private float wordWidth, wordEnd;
        private float lineTop, nextLineTop;
        private float totalWidth, restWidth;

        public MixLine(LineInfo lineInfo) {
            String text = lineInfo.text.toString();
            int off = 0;
            // off counts the stripped leading spaces, so indices into lineInfo's per-character
            // arrays still point at the right characters.
            while(!text.isEmpty() && text.charAt(0) == ' '){
                text = text.substring(1);
                off++;
            }

            if(text.replace(" ",  "").length() == 0){
                return;
            }

            text = text.replace("\t", " ");
            String[] split = text.split(" ");
            if (split.length == 1){
                this.text = split[0];
                this.rest = "";
            }else {
                // When more words follow, text keeps the first word plus the separator after it,
                // and rest takes everything beyond.
                this.text = text.substring(0, split[0].length()+1);
                this.rest = text.substring(split[0].length()+1);
            }

            this.baseline = lineInfo.baseline;
            if (lineInfo.text.length() > 0){
                // Width of the first word alone, from its first character's left edge to its last
                // character's right edge.
                wordWidth = lineInfo.charLeftX[off+split[0].length()-1]+lineInfo.charWidths[off+split[0].length()-1]-lineInfo.charLeftX[off];
            }
            if (off+split[0].length() == lineInfo.charLeftX.length){ // the line is a single word
                wordEnd = wordWidth;
            }else{
                // Right edge of the character after the first word, measured from the word's
                // start; for "Add Text" that character is the space at index 3.
                wordEnd = lineInfo.charLeftX[off+split[0].length()]+lineInfo.charWidths[off+split[0].length()]-lineInfo.charLeftX[off];
            }

            this.lineTop = lineInfo.lineTop;
            this.nextLineTop = lineInfo.nextLineTop;
            if (lineInfo.text.length() > 0){
                // Width from the first non-space character to the end of the line, so restWidth is
                // what remains after wordEnd.
                totalWidth = lineInfo.charLeftX[lineInfo.text.length()-1]+lineInfo.charWidths[lineInfo.text.length()-1]-lineInfo.charLeftX[off];
            }

            restWidth = totalWidth - wordEnd;
        }
    }

}
