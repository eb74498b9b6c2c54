// Stand-in for the display-cutout helper library (com.c.a): the screen mode asked about.
package com.c.a.a;

public enum b_2 {
    FULL_SCREEN
}
