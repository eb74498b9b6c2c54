/*
 * Holds the keyframes for one animated value, kept ordered by start frame, and answers a frame by
 * handing it to one of them. The addKeyframe overloads wrap the matching Keyframe constructor and
 * insert the result in order.
 */
package prilaren.com.pack.keyframe;

import java.util.ArrayList;

import prilaren.com.pack.animtext.BezierEasing;

/**
 * 由同一控制目标的Keyframe片段组成的KeyframeTrack，由Keyframe的主要两个参数，
 * 开始和结束的两个关键帧来唯一一个Keyframe;
 * 为了保证在任意时刻KeyframeTrack都能给出固定的值，我们需保证Keyframe片段之间初
 * 末帧重叠;每个 KeyframeTrack 都将对应唯一的一类控制目标。
 */
public class KeyframeTrack {
    protected ArrayList<Keyframe> keyframes;

    public KeyframeTrack() {
        keyframes = new ArrayList<>();
    }

    /**
     * 传入当前帧，返回第一个结束帧大于当前帧的片段在该帧的值；
     * 没有这样的片段时使用最后一个片段
     * @param currentFrame 当前帧
     */
    public float valueAt(int currentFrame) {
        // Example with segments 0–60 and 250–310: frame 100 skips the first segment, which ends at
        // 60, and the second segment clamps it to its start value. Frame 400 matches no segment,
        // so the last segment gives its end value. An empty track throws here.
        for(Keyframe keyframe : keyframes){
            if(keyframe.getEndFrame() > currentFrame){
                return keyframe.valueAt(currentFrame);
            }
        }
        return keyframes.get(keyframes.size() - 1).valueAt(currentFrame);
    }

    public void addKeyframe(int startFrame, int endFrame, float startValue, float endValue){
        insertKeyframe(new Keyframe(startFrame, endFrame, startValue, endValue));
    }

    public void addKeyframe(int startFrame, int endFrame, float startValue, float endValue, BezierEasing interpolator){
        insertKeyframe(new Keyframe(startFrame, endFrame, startValue, endValue, interpolator));
    }

    public void addKeyframe(int startFrame, int endFrame, float startValue, float endValue, Keyframe.ProgressMapper mapper){
        insertKeyframe(new Keyframe(startFrame, endFrame, startValue, endValue, mapper));
    }

    public void insertKeyframe(Keyframe keyframe){
        // The position counts keyframes with a strictly smaller start frame, so the list stays
        // sorted and a new keyframe goes before existing ones with the same start.
        int position = 0;
        for(Keyframe frame : keyframes){
            if(frame.getStartFrame() < keyframe.getStartFrame()){
                position++;
            }
        }
        keyframes.add(position, keyframe);
    }

    public Keyframe getKeyframe(int index) {
        if (keyframes == null) {
            return null;
        }
        return keyframes.get(index);
    }
}
