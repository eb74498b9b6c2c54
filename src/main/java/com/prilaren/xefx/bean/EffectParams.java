package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** Shader parameter sets of an effect (uniform values in shader order); a set is absent when null. */
public class EffectParams {
    public float[] VHSParams;
    public float[] VHS2Params;
    public float[] radialBlurParams;
    public float[] aroundBlurParams;
    public float[] filmParams;
    public float[] blurParams;
    public float[] hazyParams;
    public float[] grainParams;

    @JsonIgnore
    public float[] getVHSParams() {
        return VHSParams;
    }

    @JsonIgnore
    public float[] getVHS2Params() {
        return VHS2Params;
    }

    public float[] getRadialBlurParams() {
        return radialBlurParams;
    }

    public float[] getAroundBlurParams() {
        return aroundBlurParams;
    }

    public float[] getFilmParams() {
        return filmParams;
    }

    public float[] getBlurParams() {
        return blurParams;
    }

    public float[] getHazyParams() {
        return hazyParams;
    }

    /** The hazy set with each value scaled by strength. */
    public float[] getHazyParams(float strength) {
        if (hazyParams == null) return null;
        float[] scaled = new float[hazyParams.length];
        for (int i = 0; i < scaled.length; i++) scaled[i] = hazyParams[i] * strength;
        return scaled;
    }

    public float[] getGrainParams() {
        return grainParams;
    }
}
