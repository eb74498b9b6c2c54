// Stand-in for the display-cutout helper library (com.c.a): the cutout answer.
package com.c.a.a;

public class a_2 {

    /** Whether the screen has a cutout: never, here. */
    public boolean b() {
        return false;
    }

    /** The cutout's height at the top of the screen in pixels. */
    public int d() {
        return 0;
    }
}
