package com.prilaren.xefx.bean;

/** The shader a view effect draws its layer with; type 3 is the overlay shader. */
public class LayerShaderBean extends LayerShader {
}
