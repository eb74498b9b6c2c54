/*
 * Wraps one decoded frame bitmap with the set of owner ids that use it, and reuses the wrapper
 * objects through a small static pool. obtain takes a pooled wrapper or makes a new one.
 * removeOwner recycles the bitmap and pools the wrapper once the last owner leaves. release
 * recycles the bitmap and drops every owner without pooling. Methods lock the wrapper itself, and
 * callers lock it too while they read the bitmap.
 */
package com.prilaren.xefx.view.fxsticker;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CachedBitmap {
    /**
     * Spare wrappers shared by all instances; every access locks the list itself.
     */
    private static final List<CachedBitmap> pool = new ArrayList<>(10);

    private Bitmap bitmap;
    private Set<Integer> owners = new LinkedHashSet<>();

    public String path;

    private CachedBitmap() {
    }

    public static CachedBitmap obtain(Bitmap bitmap) {
        CachedBitmap entry;
        synchronized (pool) {
            if (pool.size() > 0) {
                // Takes the most recently pooled wrapper. Its owner set is already empty, because
                // only removeOwner pools a wrapper and it does so once the set is empty.
                entry = pool.get(pool.size() - 1);
                pool.remove(pool.size() - 1);
            } else {
                entry = null;
            }
            if (entry == null) {
                entry = new CachedBitmap();
            }
            entry.bitmap = bitmap;
        }
        return entry;
    }

    private void recycleToPool() {
        synchronized (pool) {
            // The size check runs before adding, so the pool can reach 11 wrappers.
            if (pool.size() > 10) {
                return;
            }
            if (!pool.contains(this)) {
                pool.add(this);
            }
        }
    }

    public synchronized void release() {
        owners.clear();

        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        path = null;
        bitmap = null;
    }

    public void addOwner(Integer id) {
        owners.add(id);
    }

    public synchronized boolean hasOwner(int id) {
        for (Integer o : owners) {
            if (o.equals(id)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void removeOwner(Integer id) {
        owners.remove(id);

        if (owners.size() == 0) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }

            bitmap = null;
            path = null;

            recycleToPool();
        }
    }

    public synchronized boolean hasOwners() {
        return owners != null && owners.size() > 0;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
