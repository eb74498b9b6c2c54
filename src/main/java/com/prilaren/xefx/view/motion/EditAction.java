package com.prilaren.xefx.view.motion;

import java.util.List;

/**
 * One step of the mask painter's history: the stroke it added (null for a brush size or mode
 * change) and the brush radius and mode before (undo) and after (redo) it.
 */
public class EditAction {
    public final List<MaskPoint> stroke;
    public final float undoRadius;
    public final float redoRadius;
    public final int undoEditType;
    public final int redoEditType;

    public EditAction(List<MaskPoint> stroke, float undoRadius, float redoRadius, int undoEditType, int redoEditType) {
        this.stroke = stroke;
        this.undoRadius = undoRadius;
        this.redoRadius = redoRadius;
        this.undoEditType = undoEditType;
        this.redoEditType = redoEditType;
    }
}
