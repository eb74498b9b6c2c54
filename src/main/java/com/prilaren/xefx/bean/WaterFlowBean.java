/*
 * Holds one water-flow entry: the shader type and sources, up to three material names, extra
 * uniforms and its listing state. getMaterialSdPath turns a material name into a file path through
 * WaterFlowUtil for this entry. copyInstance duplicates an entry, and sendFirebaseResEvent reports
 * an action under the "waterflow" resource type.
 */
package com.prilaren.xefx.bean;

import com.prilaren.xefx.analytics.EventTracker;
import com.prilaren.xefx.media.MediaType;
import com.prilaren.xefx.media.shader.ripple.UniformBean;
import com.prilaren.xefx.util.resource.WaterFlowUtil;

import java.util.List;

/**
 * One water flow of waterflow_config.json: a ripple shader (type, vs, fs, uniforms) with up to
 * three material images, packed on the CDN as name.zip.
 */
public class WaterFlowBean {
    public String name;
    public String displayName;
    public String cover;
    public int type;
    public String vs;
    public String fs;
    public String material;
    public String material2;
    public String material3;
    /** Extra uniforms of the shader. */
    public List<UniformBean> uniformBeans;
    public boolean pro;
    public boolean favorite;
    public String category;
    public String originCategory;
    public String colorString;
    public int downloadPro;

    public boolean proItem() {
        return pro;
    }

    public String getMaterialSdPath(String material) {
        // The material name is passed in, so the same call serves material, material2 and
        // material3.
        return WaterFlowUtil.getMaterialFile(this, material).getPath();
    }

    public WaterFlowBean copyInstance() {
        WaterFlowBean copy = new WaterFlowBean();
        copy.name = name;
        copy.displayName = displayName;
        copy.cover = cover;
        copy.type = type;
        copy.vs = vs;
        copy.fs = fs;
        copy.material = material;
        copy.material2 = material2;
        copy.material3 = material3;
        // The copy shares the same uniformBeans list object, so changing that list or its beans
        // shows in both entries.
        copy.uniformBeans = uniformBeans;
        copy.pro = pro;
        copy.favorite = favorite;
        copy.category = category;
        copy.originCategory = originCategory;
        copy.colorString = colorString;
        copy.downloadPro = downloadPro;
        return copy;
    }

    public void sendFirebaseResEvent(MediaType mediaType, String action) {
        // The event identifies the entry by name, not displayName.
        EventTracker.sendResEvent(mediaType, "waterflow", name, action);
    }
}
