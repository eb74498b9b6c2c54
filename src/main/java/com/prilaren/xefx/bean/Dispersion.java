/*
 * Holds a dispersion's tunable values (density, size, direction, speed, point factor, mode) plus
 * display and analytics helpers. Copies made through the copy constructor all point back to one
 * configured item, and base() finds that item for the isDef comparisons. An item read from config
 * has no such link and is compared against itself.
 */
package com.prilaren.xefx.bean;

import android.graphics.PointF;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;

import java.util.Objects;

/**
 * One particle dispersion of dispersion_config.json. A copy remembers the configured item it came
 * from, so the panel can tell which settings the user changed.
 */
public class Dispersion {
    /** The "none" item: no dispersion is drawn. */
    public static final Dispersion original = new Dispersion();

    public int id;
    public String name;
    public String shape;
    public float density = 0.5f;
    public float sizeScale = 1f;
    /**
     * The default direction is the centre point; each copy gets its own PointF, so editing it
     * leaves the configured item untouched.
     */
    public PointF direction = new PointF(0.5f, 0.5f);
    public float speed = 0.5f;
    public float pointFactor = 0.5f;
    public int mode;
    public boolean pro;
    public boolean favorite;
    public String category;
    public String originCategory;
    public String colorString;
    @JsonIgnore
    private Dispersion configured;

    public Dispersion() {
    }

    public Dispersion(Dispersion src) {
        id = src.id;
        name = src.name;
        shape = src.shape;
        density = src.density;
        sizeScale = src.sizeScale;
        direction = new PointF(src.direction.x, src.direction.y);
        speed = src.speed;
        pointFactor = src.pointFactor;
        mode = src.mode;
        pro = src.pro;
        favorite = src.favorite;
        category = src.category;
        originCategory = src.originCategory;
        colorString = src.colorString;
        // A copy of a copy still links to the first configured item, not to the copy in between:
        // copying A gives B linked to A, and copying B gives C linked to A as well.
        configured = src.configured != null ? src.configured : src;
    }

    public boolean proItem() {
        return pro;
    }

    private Dispersion base() {
        return configured != null ? configured : this;
    }

    @JsonIgnore
    public boolean isDefSpeed() {
        // Floats are compared exactly: with a configured speed of 0.5, a copy set to 0.7 returns
        // false and one set back to 0.5 returns true; an item that was never copied always returns
        // true.
        return speed == base().speed;
    }

    @JsonIgnore
    public boolean isDefPointFactor() {
        return pointFactor == base().pointFactor;
    }

    @JsonIgnore
    public boolean isDefDensity() {
        return density == base().density;
    }

    @JsonIgnore
    public boolean isDefMode() {
        return mode == base().mode;
    }

    @JsonIgnore
    public boolean isDefDirection() {
        return direction.equals(base().direction.x, base().direction.y);
    }

    public boolean equalShape(Dispersion other) {
        return other != null && Objects.equals(shape, other.shape);
    }

    /** The shape image is an asset under dispersion/shape/. */
    @JsonIgnore
    public String getShapePath() {
        return "dispersion/shape/" + shape;
    }

    public void loadThumbnail(ImageView view) {
        Glide.with(view).load("file:///android_asset/dispersion/thumb/" + name + ".webp").into(view);
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        EventTracker.sendResEvent(mediaType, "dispersion", name, action);
    }
}
