/*
 * Maps a frame number to a value on one animation segment. Frames at or before startFrame give
 * startValue, frames at or after endFrame give endValue, and frames between are interpolated from
 * linear progress. Depending on the constructor used, that progress is first reshaped by a
 * BezierEasing, by a ProgressMapper, or by neither. All fields stay mutable through setters, and
 * KeyframeTrack picks which segment answers for a frame.
 */
package prilaren.com.pack.keyframe;

import prilaren.com.pack.animtext.BezierEasing;

/**
 * 关键帧的相关属性最为用于KeyframeTrack中来控制目标的多个值
 */
public class Keyframe {
    protected int startFrame;
    protected int endFrame;
    protected float startValue;
    protected float endValue;

    // 用 BezierEasing 实例实现曲线插值运算
    protected BezierEasing interpolator;
    // 用函数变换实现有规律性的曲线变化
    protected ProgressMapper mapper;
    /**
     * Only the BezierEasing constructor sets this; the other constructors leave the curve to the
     * mapper or to plain linear progress.
     */
    private boolean useInterpolator;

    public Keyframe(int startFrame, int endFrame, float startValue, float endValue) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        useInterpolator = false;
    }

    public Keyframe(int startFrame, int endFrame, float startValue, float endValue, BezierEasing interpolator) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        useInterpolator = true;
    }

    public Keyframe(int startFrame, int endFrame, float startValue, float endValue, ProgressMapper mapper) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.startValue = startValue;
        this.endValue = endValue;
        this.mapper = mapper;
        useInterpolator = false;
    }

    /**
     * 传入指定的帧，返回在该帧时当前片段的目标值
     * @param currentFrame 当前帧
     * @return 得到指定帧的目标值
     */
    public float valueAt(int currentFrame) {
        // The clamps run before the division, so a segment whose start and end frames are equal
        // never divides by zero.
        if(currentFrame <= startFrame){
            return startValue;
        }
        if(currentFrame >= endFrame){
            return endValue;
        }

        // 当前帧在片段内的进度(0~1)
        float progress = (float)(currentFrame - startFrame)/(float)(endFrame - startFrame);
        // interpolator 插值运算
        if (useInterpolator && interpolator != null) {
            // Example: frames 0–60 at frame 30 give progress 0.5. A reversed easing has its eased
            // value flipped, so an eased 0.25 yields 0.75 of the way from startValue to endValue.
            if (interpolator.isReversed()) {
                return (1 - interpolator.getValue(progress)) * (endValue - startValue) + startValue;
            } else {
                progress = interpolator.getValue(progress);
            }
        } else if (mapper != null) {
            // The mapper only sees progress strictly between 0 and 1, since the endpoints were
            // returned earlier.
            progress = mapper.getMapperProgress(progress);
        }
        // 在构造startValue和endValue之间的插值，得到每一帧的值，当progress为0到1时，startValue -> endValue;
        return (progress) * (endValue - startValue) + startValue;
    }

    /* 对变量进行封装
    * setValues、setFrames 用来替换关键帧起始的两个值和两个时间
    * */
    public int getStartFrame() {
        return startFrame;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public float getStartValue() {
        return startValue;
    }

    public float getEndValue() {
        return endValue;
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setValues(float startValue, float endValue) {
        this.startValue = startValue;
        this.endValue = endValue;
    }

    /**
     * KeyframeTrack orders keyframes by start frame only when they are inserted, so frames changed
     * here keep the keyframe's old place in the list.
     */
    public void setFrames(int startFrame, int endFrame) {
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    /**
     * 通过不同的映射函数，将线性进度转化为对应的插值进度
     */
    public interface ProgressMapper {
        float getMapperProgress(float progress);
    }
}
