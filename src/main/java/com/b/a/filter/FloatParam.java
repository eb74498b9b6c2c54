/*
 * Holds one named float with its table index; equality and hash depend only on the name, so a set
 * keeps one entry per name.
 */
package com.b.a.filter;

public class FloatParam {

    private int index;
    private String name;
    private Float value;

    public FloatParam(int index,String name, Float value) {
        this.index=index;
        this.name = name;
        this.value = value;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    /**
     * Unboxes the stored Float, so a null value throws here.
     */
    public float getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (o==null||!(o instanceof FloatParam)){
            return false;
        }
        FloatParam oParam=(FloatParam)o;
        return oParam.getName().equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }
}
