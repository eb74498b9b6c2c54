/*
 * Draws an animated title card: three rows of up to five rectangular bars, two clipped text lines,
 * and a stroked rectangle outline that is traced on and off around them. refreshTextStyles
 * measures the texts and lays out both bands, the text rects, the outline path with its length,
 * and fitRect. onDraw then samples every KeyframeTrack at currentFrame and draws from those cached
 * rects. The tracks are built once in init from the static frame-range and value tables. Layout
 * has to run before drawing, because bar sizes, clips and outline distances all come from it.
 */
package prilaren.com.pack.animtext.pack3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import prilaren.com.pack.keyframe.KeyframeTrack;
import prilaren.com.pack.animtext.AnimateTextView;
import prilaren.com.pack.animtext.BezierEasing;

public class HTHealthCareTextView extends AnimateTextView {
    /**
     * The gap factor rises from -1 to 0 over frames 0 to 72. In the bar step width + gap*width -
     * 1, -1 starts a row's bars stacked on each other and 0 places them side by side.
     */
    private static final int[] gapRange={0,72};
    private static final float[] gapValues ={-1f,0f};

    /**
     * Index 0 is the shared start frame and indices 1 to 3 are the end frames for the first,
     * second and third row counts. Each row counts from 0 to 5, so the rows fill in by frames 33,
     * 40 and 48.
     */
    private static final int[] countRanges ={0, 33, 40, 48};
    private static final float[] countValues ={0f,5f};

    /**
     * Frame pairs in order: entry for the first, second and third rows (each starting 7 frames
     * later), then exit for the same three. Entries run 0 to 1 and exits 1 to 0. The exits end in
     * reverse order, at 232, 227 and 223.
     */
    private static final int[] sweepRanges ={0,46, 7,53, 14,60, 184,232, 179,227, 175,223,};
    private static final float[] sweepValues ={0,1f,1f,0};

    /**
     * Both rotation tracks share the gap track's 0 to 72 span, so the bars level out while they
     * spread apart.
     */
    private static final int[] rotationRanges = {0,72};
    /**
     * Two start-to-end pairs: 3 to 0 for secondRotationAnim and 6 to 0 for thirdRotationAnim. Both
     * are rotation angles in degrees.
     */
    private static final float[] rotationValues ={3f,0,6f,0,};

    /**
     * Feeds line1OffsetAnim: 1 to 0 over frames 43 to 91, then 0 to 1 over 151 to 199, as a
     * fraction of topBand height.
     */
    private static final int[] barRanges={43,91, 151,199};
    private static final float[] barValues = {1f,0,0,1f,};

    private static final int[] stripRanges ={84,132, 153,201};
    private static final float[] stripValues = {1f,0,0,1f,};

    /**
     * The first two pairs feed segmentStartAnim (12 to 46 rising, 133 to 165 falling) and the last
     * two feed segmentEndAnim (0 to 31 rising, 145 to 179 falling). The end leads the entry, so
     * the outline draws on and is then erased behind it. The start leads the exit, so the outline
     * draws back on before the end erases it.
     */
    private static final int[] segmentRanges ={12,46, 133,165,0,31, 145,179};
    private static final float[] segmentValues ={0,1f,1f,0};




    /**
     * Outline bounds plus a 5% margin on each side, returned both as the fit rect and as the
     * maximum animated width.
     */
    private RectF fitRect=new RectF();
    private int measuredWidth=0;
    private int measuredHeight=0;

    /**
     * Text block inside topBand, 85 in from its left and top. Drawing reads only its left edge and
     * centerY.
     */
    private RectF line1Rect=new RectF();
    private float line1Height=0;
    private float line1Width=0;
    private RectF line2Rect=new RectF();
    private float line2Height=0;
    private float line2Width=0;

    private RectF topBand=new RectF();
    private RectF bottomBand=new RectF();
    /**
     * Reused every frame as the destination of getSegment. The rectangle that is measured is a
     * separate local path built in refreshTextStyles.
     */
    private Path outlinePath=new Path();
    /**
     * Perimeter of the outline, so the segment tracks' 0 to 1 fractions map to distances along it.
     */
    private float pathLength=0f;
    private PathMeasure pathMeasure=new PathMeasure();



    /**
     * Each track is filled once by initTracks and sampled at currentFrame in
     * drawBarsTextsAndOutline.
     */
    protected KeyframeTrack  gapAnim=new KeyframeTrack();
    protected KeyframeTrack firstCountAnim=new KeyframeTrack();
    protected KeyframeTrack secondCountAnim=new KeyframeTrack();
    protected KeyframeTrack thirdCountAnim=new KeyframeTrack();
    protected KeyframeTrack firstHeightAnim=new KeyframeTrack();
    protected KeyframeTrack secondHeightAnim=new KeyframeTrack();
    protected KeyframeTrack thirdHeightAnim=new KeyframeTrack();
    protected KeyframeTrack secondRotationAnim=new KeyframeTrack();
    protected KeyframeTrack thirdRotationAnim=new KeyframeTrack();
    protected KeyframeTrack line1OffsetAnim=new KeyframeTrack();
    protected KeyframeTrack bandOffsetAnim=new KeyframeTrack();
    protected KeyframeTrack segmentStartAnim=new KeyframeTrack();
    protected KeyframeTrack segmentEndAnim=new KeyframeTrack();

    public HTHealthCareTextView(Context context) {
        super(context);
        init();
    }

    public HTHealthCareTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * The draw code fixes the shape indices: 0 for the third row, 1 for the second, 2 for the
     * first, and 3 as a 10 px stroke for the outline.
     */
    private void initStyles() {
        shapeStyles= new AnimateTextView.ShapeStyle[]{
                new ShapeStyle(Color.parseColor("#FFFFFF")),
                new ShapeStyle(Color.parseColor("#283D7A")),
                new ShapeStyle(Color.parseColor("#D2DC30")),
                new ShapeStyle(Color.parseColor("#FFFFFF")),

        };
        shapeStyles[3].setStyle(Paint.Style.STROKE);
        shapeStyles[3].setStrokeWidth(10f);
        textStyles=new AnimateTextView.TextStyle[]{
                new AnimateTextView.TextStyle(180f),
                new AnimateTextView.TextStyle(120f)
        };
        TextStyle[] styles=textStyles;
        for (TextStyle style:styles){
            style.setTextAlign(Paint.Align.LEFT);
        }

        textStyles[0].fillPaint.setColor(Color.parseColor("#283D7A"));
        textStyles[0].text="ALEX MERIDEN";
        textStyles[1].fillPaint.setColor(Color.parseColor("#D2DC30"));
        textStyles[1].text="Health Care Management";

    }

    private void initTracks() {
        // This one curve is shared by every height entry and both rotation tracks.
        BezierEasing bezierEasing = new BezierEasing(0.33f, 0, 0, 1f, false);
        gapAnim.addKeyframe(gapRange[0], gapRange[1], gapValues[0], gapValues[1], f -> easeOutCubic(f)) ;

        firstCountAnim.addKeyframe(countRanges[0], countRanges[1], countValues[0], countValues[1], f -> easeInOutQuad(f)) ;
        secondCountAnim.addKeyframe(countRanges[0], countRanges[2], countValues[0], countValues[1], f -> easeInOutQuad(f)) ;
        thirdCountAnim.addKeyframe(countRanges[0], countRanges[3], countValues[0], countValues[1], f -> easeInOutQuad(f)) ;


        // Each height track gets a 0 to 1 entry, then a later 1 to 0 exit.
        firstHeightAnim.addKeyframe(sweepRanges[0], sweepRanges[1], sweepValues[0], sweepValues[1], bezierEasing) ;
        firstHeightAnim.addKeyframe(sweepRanges[6], sweepRanges[7], sweepValues[2], sweepValues[3], f -> easeInOutCubic(f)) ;

        secondHeightAnim.addKeyframe(sweepRanges[2], sweepRanges[3], sweepValues[0], sweepValues[1], bezierEasing) ;
        secondHeightAnim.addKeyframe(sweepRanges[8], sweepRanges[9], sweepValues[2], sweepValues[3], f -> easeInOutCubic(f)) ;

        thirdHeightAnim.addKeyframe(sweepRanges[4], sweepRanges[5], sweepValues[0], sweepValues[1], bezierEasing) ;
        thirdHeightAnim.addKeyframe(sweepRanges[10], sweepRanges[11], sweepValues[2], sweepValues[3], f -> easeInOutCubic(f)) ;

        secondRotationAnim.addKeyframe(rotationRanges[0], rotationRanges[1], rotationValues[0], rotationValues[1], bezierEasing) ;
        thirdRotationAnim.addKeyframe(rotationRanges[0], rotationRanges[1], rotationValues[2], rotationValues[3], bezierEasing) ;

        line1OffsetAnim.addKeyframe(barRanges[0], barRanges[1], barValues[0], barValues[1], f -> easeInOutQuart(f)) ;
        line1OffsetAnim.addKeyframe(barRanges[2], barRanges[3], barValues[2], barValues[3], f -> easeInOutQuart(f)) ;


        bandOffsetAnim.addKeyframe(stripRanges[0], stripRanges[1], stripValues[0], stripValues[1], f -> easeInOutQuart(f)) ;
        bandOffsetAnim.addKeyframe(stripRanges[2], stripRanges[3], stripValues[2], stripValues[3], f -> easeInOutQuart(f)) ;

        segmentStartAnim.addKeyframe(segmentRanges[0], segmentRanges[1], segmentValues[0], segmentValues[1], f -> easeInOutCubic(f)) ;
        segmentStartAnim.addKeyframe(segmentRanges[2], segmentRanges[3], segmentValues[2], segmentValues[3], f -> easeInOutCubic(f)) ;

        segmentEndAnim.addKeyframe(segmentRanges[4], segmentRanges[5], segmentValues[0], segmentValues[1], f -> easeInOutCubic(f)) ;
        segmentEndAnim.addKeyframe(segmentRanges[6], segmentRanges[7], segmentValues[2], segmentValues[3], f -> easeInOutCubic(f)) ;

    }

    public void drawBarsTextsAndOutline(Canvas canvas) {
        float line1Offset=line1OffsetAnim.valueAt(currentFrame)*topBand.height();
        float bandOffset=bandOffsetAnim.valueAt(currentFrame)*bottomBand.height();
        float gapFactor=gapAnim.valueAt(currentFrame);
        // The value is truncated and 1 is added, so a row always shows at least one bar. A value
        // of 0 gives 1, 2.7 gives 3, and the final 5.0 would give 6 but is clamped to 5.
        int firstCount = Math.min(5,(int) firstCountAnim.valueAt(currentFrame)+1);
        int secondCount = Math.min(5,(int) secondCountAnim.valueAt(currentFrame)+1);
        int thirdCount = Math.min(5,(int) thirdCountAnim.valueAt(currentFrame)+1);
        float firstHeight =firstHeightAnim.valueAt(currentFrame)*topBand.height();
        // The extra 2 makes row 2 slightly taller than rows 1 and 3.
        float secondHeight =secondHeightAnim.valueAt(currentFrame)*(topBand.height()+2f);
        float thirdHeight =thirdHeightAnim.valueAt(currentFrame)*topBand.height();
        float secondRotation=secondRotationAnim.valueAt(currentFrame);
        float thirdRotation=thirdRotationAnim.valueAt(currentFrame);

        // first row of up to five bars, drawn with shape style 2
        float barLeft=topBand.left;
        // Each bar is drawn 2 px wider than a fifth of topBand. For a width of 1000, barWidth is
        // 200; the step is 99 at gapFactor -0.5 and 199 at 0, where neighbours overlap by 3 px.
        float barWidth=topBand.width()/ 5;
        // Rows 1 and 2 share a centre one bottomBand height below topBand's centre.
        float barCenterY=topBand.centerY()+bottomBand.height();
        float halfHeight;
        for (int i = 0; i < firstCount; i++) {
            halfHeight=firstHeight/2;
            drawRectStyled(canvas,barLeft,barCenterY-halfHeight,barLeft+barWidth+2f,barCenterY+halfHeight,2);
            barLeft=barLeft+barWidth+gapFactor*barWidth-1f;
        }

        // second row, each bar rotated a bit more around a pivot far to the lower right
        barLeft=topBand.left-1f;
        float secondBarWidth=bottomBand.width()/5;
        PointF pivot=new PointF(bottomBand.right+bottomBand.width()*2f,bottomBand.bottom+bottomBand.width());
        for (int i = 0; i < secondCount; i++){
            canvas.save();
            // Bar i turns by i/5 of the current angle. At 3 degrees, bar 0 stays level and bar 4
            // tilts 2.4. The distant pivot also shifts each turned bar.
            canvas.rotate(i*secondRotation/5,pivot.x,pivot.y);
            halfHeight=secondHeight/2;
            drawRectStyled(canvas,barLeft,barCenterY-halfHeight,barLeft+secondBarWidth+2f,barCenterY+halfHeight,1);
            canvas.restore();
            barLeft=barLeft+gapFactor*secondBarWidth+secondBarWidth-1f;
        }

        // third row follows the sliding band offset
        barLeft=topBand.left;
        barWidth=topBand.width()/5;
        // Unlike rows 1 and 2, this row's centre follows bandOffset.
        barCenterY=topBand.centerY()+bandOffset;
        pivot=new PointF(topBand.right+topBand.width()*2f,topBand.bottom+topBand.width());
        for (int i = 0; i < thirdCount; i++) {
            canvas.save();
            // Same scheme from the 6 degree start, so bar 4 begins at 4.8 degrees.
            canvas.rotate(i*thirdRotation/5,pivot.x,pivot.y);
            halfHeight=thirdHeight/2;
            drawRectStyled(canvas,barLeft,barCenterY-halfHeight,barLeft+barWidth+2f,barCenterY+halfHeight,0);
            canvas.restore();
            barLeft=barLeft+gapFactor*barWidth+barWidth-1f;
        }


        canvas.save();
        // The clip moves with the band offset. The text starts one band height lower
        // (line1OffsetAnim = 1, frame 43) and stays hidden until it slides up into view.
        canvas.clipRect(topBand.left, topBand.top+bandOffset, topBand.right, topBand.bottom+bandOffset);
        drawItemLines(canvas,textStyles[0],'\n',line1Rect.left, line1Rect.centerY()+bandOffset+line1Offset,15);

        canvas.restore();
        canvas.save();
        canvas.clipRect(bottomBand);
        drawItemLines(canvas,textStyles[1],'\n',line2Rect.left, line2Rect.centerY()+bandOffset,15);
        canvas.restore();

        // visible part of the outline frame
        float segmentStart = segmentStartAnim.valueAt(currentFrame);
        float segmentEnd = segmentEndAnim.valueAt(currentFrame);
        outlinePath.reset();
        outlinePath.lineTo(0,0);
        // getSegment draws nothing unless the start distance is below the end distance, so the
        // outline vanishes when both fractions are equal, for example both 1.
        pathMeasure.getSegment(segmentStart*pathLength,segmentEnd*pathLength,outlinePath,true);
        drawPathStyled(canvas,outlinePath,3);

    }

    @Override
    protected void refreshTextStyles() {
        // The inherited center is the point the bands and the outline are centred on.
        super.refreshTextStyles();
        measuredWidth =getWidth();
        measuredHeight=getHeight();

        // A scratch paint copies each text style's fill paint, so measuring uses that style's size
        // without touching the style.
        Paint workPaint=new Paint();
        workPaint.set(textStyles[0].fillPaint);
        line1Width=maxLineWidth(splitLines(textStyles[0].text, '\n'),workPaint);
        line1Height=measureMultiLine(textStyles[0].text,'\n',15f,workPaint,true);
        workPaint.set(textStyles[1].fillPaint);
        line2Width=maxLineWidth(splitLines(textStyles[1].text, '\n'),workPaint);
        line2Height=measureMultiLine(textStyles[1].text,'\n',15f,workPaint,true);


        float topHeight=line1Height+85f*2;
        float topWidth=line1Width+85f+240f;
        float bottomHeight=line2Height+85f;
        float bottomWidth=line2Width+85f+240f;

        // The bands stack with no gap and the outline adds 50 per side. In the example,
        // totalHeight 585 and maxWidth 1525 give an outline of 1625 x 685.
        float totalHeight=topHeight+bottomHeight;
        float maxWidth=Math.max(topWidth,bottomWidth);
        float outlineHeight=totalHeight+100f;
        float outlineWidth=Math.max(topWidth,bottomWidth)+100f;

        topBand.set(center.x-maxWidth/2f,center.y-totalHeight/2f,center.x+maxWidth/2f,center.y-totalHeight/2f+topHeight);
        bottomBand.set(center.x-maxWidth/2f,center.y+totalHeight/2f-bottomHeight,center.x-maxWidth/2f+bottomWidth, center.y+totalHeight/2f);
        // closed rectangle around both bands, starting at the top right corner
        Path outlinePath=new Path();
        outlinePath.reset();
        // The path runs down the right edge, along the bottom, up the left and back across the
        // top, so its perimeter is 2 x (outlineWidth + outlineHeight), 4620 in the example.
        outlinePath.moveTo(center.x+outlineWidth/2f, center.y-outlineHeight/2f);
        outlinePath.lineTo(center.x+outlineWidth/2f, center.y+outlineHeight/2f);
        outlinePath.lineTo(center.x-outlineWidth/2f, center.y+outlineHeight/2f);
        outlinePath.lineTo(center.x-outlineWidth/2f, center.y-outlineHeight/2f);
        outlinePath.lineTo(center.x+outlineWidth/2f, center.y-outlineHeight/2f);

        // Runs only after the path is complete, because every draw reads pathLength.
        pathMeasure.setPath(outlinePath,true);
        pathLength=pathMeasure.getLength();

        line1Rect.set(topBand.left+85f,topBand.top+85f,topBand.left+85f+line1Width,topBand.top+85f+line1Height);
        line2Rect.set(bottomBand.left+85f,bottomBand.top+42.5f,bottomBand.left+85f+line2Width,bottomBand.top+85f/2+line2Height);

        // outline bounds grown by 5% on each side
        fitRect.set(center.x-outlineWidth/2f,center.y-outlineHeight/2f,center.x+outlineWidth/2f,center.y+outlineHeight/2f);
        // In the example, 1625 x 685 grows to 1787.5 x 753.5.
        fitRect.set(fitRect.left-fitRect.width()*0.05f, fitRect.top-fitRect.height()*0.05f,
                fitRect.right+fitRect.width()*0.05f,fitRect.bottom+fitRect.height()*0.05f);

    }
    /**
     * Called by both constructors after the parent is built. The two steps do not depend on each
     * other.
     */
    public void init() {
        initTracks();
        initStyles();
    }
    @Override
    protected float getAnimateMaxHeight() {
        return super.getAnimateMaxHeight();
    }

    @Override
    protected float getAnimateMaxWidth() {
        // Width comes from fitRect, while height is left to the parent.
        return this.fitRect.width();
    }


    @Override
    public RectF getFitRect() {
        return this.fitRect;
    }

    @Override
    public int getStillFrame() {
        return 132;
    }

    @Override
    public int getTotalFrame() {
        // Matches the last frame of the first row's exit sweep (184–232).
        return 232;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The parent draws first, then the bars, texts and outline are drawn on top.
        super.onDraw(canvas);
        drawBarsTextsAndOutline(canvas);
    }
}
