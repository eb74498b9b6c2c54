/*
 * Holds the four integer edges of a rectangle; no ordering between them is enforced.
 */
package com.b.a.base;

public class ViewRegion {
    public int left;
    public int right;
    public int top;
    public int bottom;
}
