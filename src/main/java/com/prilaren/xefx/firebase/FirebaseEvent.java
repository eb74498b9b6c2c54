package com.prilaren.xefx.firebase;

/** An event the pro screen logs when it is entered from, or unlocks, a resource; category may be null. */
public class FirebaseEvent {
    public final String category;
    public final String event;

    public FirebaseEvent(String event) {
        this(null, event);
    }

    public FirebaseEvent(String category, String event) {
        this.category = category;
        this.event = event;
    }
}
