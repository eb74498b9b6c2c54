/*
 * Caches filter chains and transitions by name so each is built once and reused, and tracks which
 * of each is currently selected for rendering. Selecting a name looks it up in the cache, builds
 * it through the factory or loader on a miss, and sizes it to the last size given to setSize. A
 * null filter name falls back to a default chain holding a single GlFilter. releaseAll destroys
 * every cached object and empties both maps, so later selections rebuild them.
 */
package com.prilaren.pluggingartifacts.video.player;

import com.prilaren.pluggingartifacts.manager.EffectFactory;
import com.prilaren.pluggingartifacts.manager.EffectLoader;
import com.prilaren.pluggingartifacts.video.filter.FilterChain;
import com.prilaren.pluggingartifacts.video.filter.GlFilter;
import com.prilaren.pluggingartifacts.video.transition.TransitionBase;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectManager {
    private String currentFilterName;
    /**
     * Read directly by VideoExporter right after selectFilter; it holds the chain for the most
     * recently selected name.
     */
    public FilterChain currentFilterChain;
    private FilterChain defaultFilterChain;
    private Map<String, FilterChain> filterChains = new HashMap<>();

    public TransitionBase currentTransition;
    private Map<String, TransitionBase> transitions = new HashMap<>();

    public EffectManager() {
        defaultFilterChain = new FilterChain(Arrays.asList(new GlFilter()));
    }

    public void releaseAll() {
        for (FilterChain chain : filterChains.values()) {
            if (chain != null)
                chain.destroy();
        }

        for (TransitionBase transition : transitions.values()) {
            if (transition != null)
                transition.destroy();
        }

        filterChains.clear();
        transitions.clear();
    }

    /**
     * Last size passed to setSize; it stays 0 until then, and each newly selected effect is sized
     * with it.
     */
    private int width, height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;

        if (defaultFilterChain != null)
            defaultFilterChain.setSize(width, height);

        if (currentFilterChain != null)
            currentFilterChain.setSize(width, height);
    }

    public void selectFilter(String name) {
        currentFilterName = name;
        if (currentFilterName == null) {
            // The default chain is never put in the cache, so releaseAll does not destroy it.
            currentFilterChain = defaultFilterChain;
        } else {
            currentFilterChain = filterChains.get(name);
            if (currentFilterChain == null) {
                // On a cache miss the factory builds the filter list for the name, and the new
                // chain is cached under that name.
                List<GlFilter> filters = EffectFactory.createEffects(name);
                currentFilterChain = new FilterChain(filters);
                filterChains.put(name, currentFilterChain);
            }
            if (currentFilterChain != null) {
                currentFilterChain.setSize(width, height);
            }
        }
    }

    public void selectTransition(String transitionName) {
        currentTransition = transitions.get(transitionName);
        if (currentTransition == null) {
            currentTransition = EffectLoader.createTransition(transitionName);
            // A name the loader cannot build leaves currentTransition null and caches nothing, so
            // it is tried again on the next call.
            if (currentTransition == null)
                return;
            transitions.put(transitionName, currentTransition);
        }
        // Sized on every selection, so a cached transition picks up a size that changed after it
        // was built.
        currentTransition.setSize(width, height);
    }
}
