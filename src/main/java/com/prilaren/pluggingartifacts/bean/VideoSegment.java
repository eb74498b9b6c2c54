package com.prilaren.pluggingartifacts.bean;

import com.prilaren.pluggingartifacts.video.player.SegmentRenderer;
import com.prilaren.pluggingartifacts.video.player.VideoFrameDecoder;

import java.util.List;

/**
 * One clip of a template timeline. Times are in microseconds, transitionDuration in seconds.
 */
public class VideoSegment {
    public int id;
    public String path;
    /** 0 video, 1 image. */
    public int mediaType;
    public long segBeginTime;
    public long srcBeginTime;
    public long duration;
    public double transitionDuration;
    public String transitionName;
    public List<FilterBean> filters;
    public VideoFrameDecoder dataSource;
    /** The renderer currently showing this segment. */
    public SegmentRenderer wrapper;
    public float[] vertexMatrix;
    public boolean hasInitMatrix;
    public boolean exportPrepare;
}
