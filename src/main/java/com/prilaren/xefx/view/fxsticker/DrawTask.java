/*
 * A preload request for one sticker: its frame paths, the frame index to load around, and step,
 * which the loader passes on as the decode sample size. copyFrom lets a queued request be
 * overwritten in place.
 */
package com.prilaren.xefx.view.fxsticker;

import java.util.List;

public class DrawTask {

    public int stickerId;
    public List<String> paths;
    public int index;
    public boolean loop = true;
    public int step = 1;

    public DrawTask() {
        super();
    }

    public DrawTask(int stickerId, List<String> paths, int index) {
        this.stickerId = stickerId;
        this.paths = paths;
        this.index = index;
    }

    public void copyFrom(DrawTask task) {
        this.stickerId = task.stickerId;
        this.paths = task.paths;
        this.index = task.index;
        this.loop = task.loop;
        this.step = task.step;
    }
}
