/*
 * Collects named defaults and turns them into an array indexed from 1, leaving index 0 at 0.
 */
package com.b.a.filter;

import java.util.HashSet;
import java.util.Set;

public class ParamTable {

    private Set<FloatParam> params=new HashSet<>();
    private Set<FloatParam> allParams=new HashSet<>();

    public void addParam(String key,Float value){
        // A duplicate name is rejected by the set, so the size and later indices do not change.
        int index=params.size()+1;
        params.add(new FloatParam(index,key,value));
        allParams.add(new FloatParam(index,key,value));
    }

    public float[] toFloatArray(){
        float[] lookValues = new float[params.size()+1];
        for (FloatParam param:params){
            lookValues[param.getIndex()]=param.getValue();
        }
        return lookValues;
    }
}
