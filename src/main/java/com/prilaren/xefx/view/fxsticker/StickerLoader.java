/*
 * Process-wide singleton that decodes sticker frames into CachedBitmap entries keyed by path,
 * using one background thread to serve preload requests. enqueue keeps one pending DrawTask per
 * sticker id. run takes the tasks in order, loads frames from one before to two after each task's
 * index, and releases that sticker's claim on every other frame. An entry records owner ids, so a
 * frame shared by several stickers stays cached until its last owner lets go. cache and tasks are
 * each guarded by locking on themselves.
 */
package com.prilaren.xefx.view.fxsticker;

import android.graphics.Bitmap;

import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.util.ThreadUtil;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StickerLoader implements Runnable {
    private boolean running = false;
    private static volatile StickerLoader instance;

    private final Map<String, CachedBitmap> cache = new HashMap<>();
    private final List<DrawTask> tasks = new LinkedList<>();

    private StickerLoader() {
    }

    /**
     * Double-checked creation over the volatile field; the loader thread is started once, together
     * with the first instance.
     */
    public static StickerLoader getInstance() {
        if (instance == null) {
            synchronized (StickerLoader.class) {
                if (instance == null) {
                    instance = new StickerLoader();
                    instance.startLoader();
                }
            }
        }
        return instance;
    }

    private void startLoader() {
        if (running) return;
        running = true;

        ThreadUtil.runInBackground(this);
    }

    public CachedBitmap getEntry(String path) {
        if (path == null) return null;
        CachedBitmap entry;
        synchronized (cache) {
            entry = cache.get(path);
        }
        return entry;
    }

    public void releaseOwner(int ownerId) {
        synchronized (cache) {
            // Iterates a copy of the keys so entries can be removed from the map inside the loop.
            // release drops every owner, so an entry shared with other ids is freed too.
            Set<String> stringSet = new LinkedHashSet<>(cache.keySet());
            for (String string : stringSet) {
                CachedBitmap entry = cache.get(string);
                if (entry == null) continue;
                if (entry.hasOwner(ownerId)) {
                    entry.release();
                     cache.remove(string);
                }
            }
        }
    }

    public void releaseEntry(int ownerId, String path) {
        synchronized (cache) {
            CachedBitmap entry = cache.get(path);
            if (entry == null) return;
            synchronized (entry) {
                entry.removeOwner(ownerId);
                // A null bitmap means removeOwner just removed the last owner and pooled the
                // wrapper, so its key must go.
                if (entry.getBitmap() == null) {
                    cache.remove(path);
                }
            }
        }
    }

    public void loadBitmap(int owner, String path, int inSampleSize) {
        CachedBitmap entry;

        Bitmap bitmap = null;

        synchronized (cache) {
            entry = cache.get(path);

            // A frame that is already cached only gains this owner; it is not decoded again.
            if (entry != null) {
                synchronized (entry) {
                    entry.addOwner(owner);
                }
                return;
            }
        }

        // Decoding happens outside the cache lock, so lookups from rendering threads are not held
        // up by a slow decode. On out of memory no entry is stored, and the frame stays missing
        // until a later task asks for it.
        try {
            bitmap = EncryptShaderUtil.instance.getImageFromFullPath(path, inSampleSize);
        } catch (OutOfMemoryError e) {
            // ignore
        }

        if (bitmap != null) {
            entry = CachedBitmap.obtain(bitmap);

            synchronized (entry) {
                entry.addOwner(owner);
                entry.path = path;
            }

            synchronized (cache) {
                cache.put(path, entry);
            }
        }
    }

    public void enqueue(DrawTask task) {
        synchronized (tasks) {
            // Coalesces requests per sticker: if frame 3 and then frame 4 are queued before the
            // loader runs, one task remains, with index 4. The queued task is locked because run
            // reads its index under that lock.
            for (DrawTask queued : tasks) {
                if (queued.stickerId == task.stickerId) {
                    synchronized (queued) {
                        queued.copyFrom(task);
                    }
                    return;
                }
            }
            tasks.add(task);
            tasks.notify();
        }
    }


    public void releaseOwnerPaths(Integer owner, List<String> paths) {
        if (paths == null || paths.size() == 0) return;

        synchronized (cache) {
            for (String path : paths) {
                CachedBitmap entry = cache.get(path);
                if (entry == null) continue;

                // Removing the last owner recycles the bitmap and pools the wrapper, so the key is
                // dropped as well.
                entry.removeOwner(owner);
                if (entry.hasOwners()) {
                    continue;
                }
                cache.remove(path);
            }
        }
    }

    public void releaseOwners(List<Integer> owners) {
        if (owners == null) return;
        synchronized (cache) {
            Set<String> stringSet = new LinkedHashSet<>(cache.keySet());
            for (String string : stringSet) {
                CachedBitmap entry = cache.get(string);
                if (entry == null) continue;
                for (int owner : owners) {
                    if (entry.hasOwner(owner)) {
                        entry.removeOwner(owner);
                    }
                }
                if (!entry.hasOwners()) {
                    cache.remove(string);
                }
            }
        }
    }


    public void clearCache() {
        synchronized (cache) {
            Set<String> stringSet = new LinkedHashSet<>(cache.keySet());
            for (String string : stringSet) {
                CachedBitmap entry = cache.get(string);
                cache.remove(string);
                if (entry == null) continue;
                // Released entries lose all owners and are not returned to the pool.
                entry.release();
            }
        }

        System.gc();
    }

    public void clearTasks() {
        synchronized (tasks) {
            tasks.clear();
        }
    }

    @Override
    public void run() {
        while (running) {
            // 等待入队通知
            synchronized (tasks) {
                // After waking, the inner loop drains the queue until it finds it empty, then
                // comes back here to wait.
                if (tasks.size() == 0) {
                    try {
                        tasks.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            while (running) {
                DrawTask task = null;
                synchronized (tasks) {
                    if (tasks.size() > 0) {
                        task = tasks.get(0);
                        tasks.remove(0);
                    }
                }

                if (task == null || task.paths == null) {
                    break;
                }

                List<String> paths = task.paths;
                int index;
                synchronized (task) {
                    index = task.index;
                }
                // The window runs from index-1 to index+2, wrapping at the ends. E.g. with 10
                // frames and index 0, start is 9 and end is 2: the wrap branch loads 9, 0, 1 and 2
                // and releases 3 through 8. With index 4, it loads 3 through 6.
                int start = (index - 1 + paths.size()) % paths.size();
                int end = (index + 2) % paths.size();
                int j = 0;
                for (String path : paths) {
                    if (start == end) {
                        // 帧数为1或3时预加载范围覆盖全部帧
                        loadBitmap(task.stickerId, path, task.step);
                    } else if (start < end) {
                        if (j >= start && j <= end) {
                            loadBitmap(task.stickerId, path, task.step);
                        } else {
                            releaseEntry(task.stickerId, path);
                        }
                    } else {
                        if (j >= start || j <= end) {
                            loadBitmap(task.stickerId, path, task.step);
                        } else {
                            releaseEntry(task.stickerId, path);
                        }
                    }
                    j++;
                }
            }
        }
    }


}
