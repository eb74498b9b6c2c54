/*
 * Holds the view region and a pipeline; render sends the texture through the pipeline and returns
 * its output texture, and release frees the pipeline.
 */
package com.b.a.filter;

import android.content.Context;

import com.b.a.base.ViewRegion;

public class FilterNode {
    protected ViewRegion viewport;
    protected FilterPipeline pipeline=new FilterPipeline();
    public FilterNode(Context context, ViewRegion viewport) {
        this.viewport = viewport;
    }

    /**
     * 贴图通过管道处理
     * @param textureId 贴图
     */
    public int render(int textureId){
        return pipeline.process(textureId);
    }

    /**
     * 释放管道
     */
    public void release(){
        pipeline.release();
    }
}
