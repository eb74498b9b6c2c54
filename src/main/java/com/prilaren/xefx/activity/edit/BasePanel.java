package com.prilaren.xefx.activity.edit;

/**
 * What EditActivity calls on every panel of the editor. Each panel overrides the hooks it needs,
 * under the name it uses; the others do nothing. EditActivity calls the refresh group when it
 * resumes (after a purchase or a download), clearSelection and refresh when it pauses (favourites
 * are saved) and the release group when it is destroyed.
 */
public abstract class BasePanel {

    public void release() {
    }

    public void onRelease() {
    }

    public void releaseResources() {
    }

    public void releaseAdapters() {
    }

    public void clearSelection() {
    }

    public void refresh() {
    }

    public void refreshEffects() {
    }

    public void refreshOnResume() {
    }

    public void refreshAdapters() {
    }

    public void refreshFilterList() {
    }

    public void notifyEffectsChanged() {
    }
}
