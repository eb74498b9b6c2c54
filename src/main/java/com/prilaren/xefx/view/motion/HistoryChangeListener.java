package com.prilaren.xefx.view.motion;

public interface HistoryChangeListener {
    /**
     * Called after every push, undo and redo, with whether each stack is non-empty.
     */
    void onUpdate(boolean canUndo, boolean canRedo);
}
