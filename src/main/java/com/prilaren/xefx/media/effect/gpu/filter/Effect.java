package com.prilaren.xefx.media.effect.gpu.filter;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a filter graph. Upstream nodes hand it textures by input slot; once every slot of a
 * frame has arrived it draws and hands its output to its own targets.
 */
public abstract class Effect {
    protected int width, height;
    protected final int[] inputs = {-1, -1};
    private final List<Effect> targets = new ArrayList<>();
    private final List<Integer> targetSlots = new ArrayList<>();
    private int nextSlot;
    private int received;
    protected int output = -1;

    /** The target takes its next free input slot: the first addTarget to it gives slot 0. */
    public void addTarget(Effect target) {
        addTargetAt(target, target.nextSlot);
    }

    public void addTargetAt(Effect target, int slot) {
        targets.add(target);
        targetSlots.add(slot);
        target.nextSlot = Math.max(target.nextSlot, slot + 1);
    }

    /** How many slots a frame fills before this node draws. */
    protected int inputCount() {
        return 1;
    }

    public void setInput(int slot, int texture) {
        inputs[slot] = texture;
        if (++received < inputCount()) {
            return;
        }
        received = 0;
        output = draw();
        for (int i = 0; i < targets.size(); i++) {
            targets.get(i).setInput(targetSlots.get(i), output);
        }
    }

    public int getOutput() {
        return output;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public abstract void init();

    /** Draws the current inputs and returns the output texture. */
    protected abstract int draw();

    public abstract void release();
}
