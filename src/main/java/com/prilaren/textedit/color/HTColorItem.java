/*
 * Holds one int color together with a pro flag, with no behavior.
 */
package com.prilaren.textedit.color;

public class HTColorItem {
    public boolean pro;
    public int color;
}
