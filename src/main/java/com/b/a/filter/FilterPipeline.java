/*
 * Runs a set of filters on one input texture and returns the output filter's framebuffer texture.
 * The input goes to slot 0 of every added filter, chained filters render once per call, and the
 * output filter draws last.
 */
package com.b.a.filter;

import android.util.Log;

import com.b.a.base.BaseFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class FilterPipeline {

    private BaseFilter outputFilter;
    private List<BaseFilter> filters=new ArrayList<>();
    private List<LinkedList<BaseFilter>> chains=new ArrayList<>();
    private HashSet<BaseFilter> visited=new HashSet<>();
    private int inputTextureId;
    private LinkedList<BaseFilter> activeChain;

    public int process(int texId) {
        this.inputTextureId = texId;

        for (BaseFilter initNode : this.filters) {
            // Every added filter receives the same input texture, as an Integer, in slot 0.
            initNode.setInput(0, texId);
        }

        for (LinkedList<BaseFilter> chain : this.chains) {

            // Stops before each chain's last element, so a one-element chain from addFilter
            // renders nothing in this loop.
            for(int i = 0; i < chain.size() - 1; ++i) {
                Log.d("FilterPipeline",chain.get(i).getClass().getSimpleName());
                BaseFilter node=chain.get(i);
                if (!visited.contains(node)){
                    node.render();
                    visited.add(node);
                }
            }
        }

        // Requires setOutput beforehand; the output filter is drawn offscreen, and its framebuffer
        // texture is returned.
        int outTextureId = this.outputFilter.draw(true);
        visited.clear();//初始化Set
        return outTextureId;
    }

    public void release() {
        if (outputFilter != null){
            // Passing the input id keeps the caller's texture from being deleted.
            this.outputFilter.destroy(this.inputTextureId);
        }

        for (LinkedList<BaseFilter> chain : this.chains) {
            for (BaseFilter node : chain) {
                node.destroy(this.inputTextureId);
            }

            chain.clear();
        }

        this.chains.clear();
        this.filters.clear();
        this.visited.clear();
    }

    public void setOutput(BaseFilter node) {
        this.outputFilter = node;
    }

    /**
     * 增加一个FrameBuffer|渲染步骤
     */
    public FilterPipeline addFilter(BaseFilter node){
         // Each call starts a new one-element chain and makes it the active chain.
         LinkedList<BaseFilter> chain = new LinkedList<>();
         this.chains.add(chain);
         chain.add(node);
         this.filters.add(node);
         this.activeChain = chain;

        return this;
    }



}
