package com.prilaren.xefx.bean;

/** The shader a video effect draws its layer with; type 3 is the overlay shader, 0 the layer shader. */
public class LayerShader {
    public String shaderName;
    public int type;
}
