package com.prilaren.xefx.media.shader.ripple;

/**
 * One uniform of a ripple shader: its GLSL type ("1i", "1f", "2f", "4f"), its name and its value
 * (Integer, Float or float[] to match the type).
 */
public class UniformBean {
    public String type;
    public String name;
    public Object value;

    public UniformBean() {
    }

    public UniformBean(String type, String name, Object value) {
        this.type = type;
        this.name = name;
        this.value = value;
    }
}
