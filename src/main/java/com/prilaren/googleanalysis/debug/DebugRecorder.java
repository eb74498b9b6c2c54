/*
 * Collects debug analytics on one background thread: each logged event is filed under its version
 * in a list of version records and, past a per-name filter, appended to a timeline of event
 * records. Both lists are written as JSON files in the app's files directory at most every ten
 * seconds from the record paths, or whenever flush runs. init must come first, since it loads both
 * files and creates the single-thread executor that later work is queued on. An active-event set
 * lets chosen events bypass the filter, and the query methods hand their results to callbacks on
 * that thread.
 */
package com.prilaren.googleanalysis.debug;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.googleanalysis.debug.bean.EventRecord;
import com.prilaren.googleanalysis.debug.bean.VersionEvent;
import com.prilaren.googleanalysis.debug.bean.VersionRecord;
import com.prilaren.utils.AppContext;
import com.prilaren.utils.FileUtils;
import com.prilaren.utils.JsonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebugRecorder {
    private static final String TAG = DebugRecorder.class.getSimpleName();

    /**
     * The holder class defers creating the singleton until getInstance first runs, and JVM class
     * initialization makes that creation happen exactly once.
     */
    private static final class InstanceHolder {
        public static DebugRecorder INSTANCE = new DebugRecorder();
    }

    public static DebugRecorder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private DebugRecorder() {
    }

    /**
     * Created by init with one thread, so queued tasks run one at a time in submission order. It
     * is null before init, so methods that queue without checking initialized must not be called
     * earlier.
     */
    private ExecutorService executor;
    // 全部版本日志记录
    private List<VersionRecord> versionRecords;
    // 全部事件日志记录
    private List<EventRecord> eventRecords;
    // 已启用的事件数据
    private List<VersionEvent> versionEvents;
    // 已记录的事件（去重）
    private Map<String, Boolean> seenKeys;
    // 最后一次Flush的时间
    private long lastFlushTime;

    // 功能是否启用
    private volatile boolean enabled = false;

    // 模块是否初始化
    private volatile boolean initialized = false;

    // 是否显示最新事件
    private volatile boolean displayEnabled = false;

    /**
     * Sends only while display is on and a context exists; the message travels in the "display"
     * extra of this action.
     */
    private void sendFloatBroadcast(String msg) {
        if (displayEnabled && AppContext.context != null) {
            Intent intent = new Intent();
            intent.setAction("action_float_service_op");
            intent.putExtra("display", msg);
            AppContext.context.sendBroadcast(intent);
        }
    }

    /**
     * Appends a timeline record for an event under a version. The call is gated by init, the
     * enabled flag and non-empty arguments, and the append itself runs on the executor.
     */
    private void recordEvent(final String version, final String event) {
        if (!initialized || !enabled || TextUtils.isEmpty(version) || TextUtils.isEmpty(event))
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 未启用且已记录过的事件不再记录
                if (!hasEvent(version, event) && markSeen(event)) {
                    // The seen check is keyed by event name alone, e.g. an inactive "home_click"
                    // is recorded once under "1.0" and then dropped even under "2.0". Active
                    // events short-circuit before markSeen and never enter seenKeys.
                    return;
                }
                // 暂存事件
                EventRecord eventRecord = new EventRecord();
                eventRecord.event = event;
                eventRecord.version = version;
                eventRecord.recordTime = System.currentTimeMillis();
                // The timeline grows until clearEvents, and each save writes all of it.
                eventRecords.add(eventRecord);
                sendFloatBroadcast(event);
                // Records added between passing checks stay only in memory until a later check
                // passes or flush is called.
                if (shouldFlush()) {
                    flush();
                }
                Log.e(TAG, "run: event record --> " + event + " " + version);
            }
        });
    }

    // 是否已经记录过了
    private synchronized boolean markSeen(String key) {
        // Returns true when the key was already stored; otherwise it stores the key and returns
        // false, so only the first call for a key passes. Before init the map is null and nothing
        // counts as seen.
        if (seenKeys == null)
            return false;
        if (seenKeys.get(key) != null) {
            return true;
        } else {
            seenKeys.put(key, true);
            return false;
        }
    }

    // 根据版本和事件 确定是否已经收录在开启事件的集合里了
    private synchronized boolean hasEvent(String version, String event) {
        // Linear scan of the active set for an exact match on both version and event.
        for (VersionEvent e : versionEvents) {
            if (version.equals(e.version) && event.equals(e.event)) {
                return true;
            }
        }
        return false;
    }

    // 根据版本号获取版本记录对象
    private VersionRecord getVersionRecord(String version) {
        // Returns the record for the version, appending a new one at the end when none matches. It
        // is called only from executor tasks, so no other thread changes the list during the scan.
        for (VersionRecord vr : versionRecords) {
            if (!TextUtils.isEmpty(vr.version) && vr.version.equals(version))
                return vr;
        }
        // 新增一个
        VersionRecord vr = new VersionRecord();
        vr.version = version;
        versionRecords.add(vr);
        return vr;
    }

    /**
     * Files the event under its version record and, unlike recordEvent, does not check enabled.
     * The parameters run event first, then version, the reverse of recordEvent.
     */
    private void recordVersion(final String event, final String version) {
        if (!initialized || TextUtils.isEmpty(version) || TextUtils.isEmpty(event))
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                VersionRecord ver = getVersionRecord(version);
                ver.addEvent(event);
                if (shouldFlush()) {
                    flush();
                }
                Log.e(TAG, "run: version record --> " + event + " " + version);
            }
        });
    }

    private Comparator<VersionRecord> versionComparator = new Comparator<VersionRecord>() {
        // Strips every non-digit and parses the rest, e.g. "1.10.0" gives 1100. "old_version" has
        // no digits and null throws, so both give -1, as does "99999.99999", whose digits exceed
        // the int range. The caller uses only the sign.
        private int parseVersion(String v) {
            int r = -1;
            try {
                String s = v.replaceAll("[^\\d]", "");
                r = Integer.parseInt(s);
            } catch (Exception e) {
            }
            return r;
        }

        // 按版本号逐段比较，较大的版本排在前面，无法解析的版本排在最后
        public int compareRecords(VersionRecord r1, VersionRecord r2) {
            int number1 = parseVersion(r1.version);
            int number2 = parseVersion(r2.version);
            if (number1 < 0)
                return number2 < 0 ? 0 : 1;
            if (number2 < 0)
                return -1;
            // Compares the numbers between the dots by value, the higher first. So "1.10.0" sorts
            // before "1.9.0".
            String[] digits1, digits2;
            // Dropping leading non-digits avoids an empty first segment, and split drops trailing
            // empties, so "v1.2-beta" gives [1, 2]. Each segment fits an int, because the whole
            // digit string already parsed.
            digits1 = r1.version.replaceAll("^\\D+", "").split("\\D+");
            digits2 = r2.version.replaceAll("^\\D+", "").split("\\D+");
            int len = Math.min(digits1.length, digits2.length);
            for (int i = 0; i < len; i++) {
                // Comparing digits2 against digits1 sorts in descending order, e.g. r1 "2.0"
                // against r2 "1.5" gives compare(1, 2) = -1, so r1 comes first.
                int sub = Integer.compare(Integer.parseInt(digits2[i]), Integer.parseInt(digits1[i]));
                if (sub == 0)
                    continue;
                return sub;
            }
            // When equal up to the shorter length, the longer comes first, so 1.2.1 precedes 1.2.
            return digits2.length - digits1.length;
        }

        @Override
        public int compare(VersionRecord o1, VersionRecord o2) {
            return compareRecords(o1, o2);
        }
    };

    /**
     * A missing file, or any exception such as unreadable or malformed JSON, yields an empty list;
     * the failure is only printed.
     */
    private List<VersionRecord> loadVersionRecords() {
        try {
            File f = new File(AppContext.context.getFilesDir(), "debug_version_record.json");
            if (!f.exists())
                return new LinkedList<>();
            String s = FileUtils.readStringFromFile(f.getPath());
            return JsonUtils.fromJson(s, new TypeReference<LinkedList<VersionRecord>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    /**
     * Rewrites the whole file from the in-memory list. A null list, as before init, counts as
     * success without writing, and any exception returns false.
     */
    private boolean saveVersionRecords() {
        try {
            if (versionRecords == null) {
                return true;
            }
            File f = new File(AppContext.context.getFilesDir(), "debug_version_record.json");
            String s = JsonUtils.toJson(versionRecords);
            FileUtils.writeStringToFile(s, f.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same load pattern as the version records, applied to the timeline file.
     */
    private List<EventRecord> loadEventRecords() {
        try {
            File f = new File(AppContext.context.getFilesDir(), "debug_event_record.json");
            if (!f.exists())
                return new LinkedList<>();
            String s = FileUtils.readStringFromFile(f.getPath());
            return JsonUtils.fromJson(s, new TypeReference<LinkedList<EventRecord>>() {
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new LinkedList<>();
    }

    private boolean saveEventRecords() {
        try {
            if (eventRecords == null) {
                return true;
            }
            File f = new File(AppContext.context.getFilesDir(), "debug_event_record.json");
            String s = JsonUtils.toJson(eventRecords);
            FileUtils.writeStringToFile(s, f.getPath());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Throttle shared by both record paths: it returns true at most once per 10000 ms and resets
     * the clock itself. For example, after a pass at time t, a call at t+4000 fails and one at
     * t+10001 passes. lastFlushTime starts at 0, so the first call passes.
     */
    private boolean shouldFlush() {
        long time = System.currentTimeMillis();
        if (time - lastFlushTime > 10000) {
            lastFlushTime = time;
            return true;
        }
        return false;
    }

    /**
     * Reads both files on the caller's thread, so the first call blocks on disk I/O. The active
     * set and the seen-keys map always start empty, so neither survives a restart.
     */
    public synchronized void init() {
        if (initialized)
            return;
        // 数据初始化
        versionRecords = loadVersionRecords();
        eventRecords = loadEventRecords();
        seenKeys = new LinkedHashMap<>();
        versionEvents = new LinkedList<>();
        executor = Executors.newFixedThreadPool(1);
        // Set after everything is ready. Together with the lock, this makes later calls no-ops.
        initialized = true;
    }

    // 添加进已启用事件记录
    public synchronized void addVersionEvents(final List<VersionEvent> list) {
        if (list == null || !initialized) {
            return;
        }
        // Each element goes through addVersionEvent, which queues its own task, so the additions
        // land after any tasks already queued behind this one.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (VersionEvent e : list) {
                    addVersionEvent(e);
                }
            }
        });
    }

    public synchronized void addVersionEvent(final VersionEvent e) {
        if (e == null || !initialized) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips an event that equalsObj matches to an already active one, so the set holds
                // no duplicates by that test.
                for (VersionEvent existing : versionEvents) {
                    if (existing.equalsObj(e)) {
                        return;
                    }
                }
                versionEvents.add(e);
            }
        });
    }

    public synchronized void removeVersionEvent(final VersionEvent e) {
        if (e == null || !initialized) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stops after the first entry that equalsObj matches.
                Iterator<VersionEvent> iterator = versionEvents.iterator();
                while (iterator.hasNext()) {
                    VersionEvent existing = iterator.next();
                    if (e.equalsObj(existing)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        });
    }

    // 移除某一版本的所有事件
    public synchronized void removeVersionEvents(final String version) {
        if (version == null || !initialized) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Removes every active entry with this version and leaves the other versions'
                // events active.
                Iterator<VersionEvent> iterator = versionEvents.iterator();
                while (iterator.hasNext()) {
                    VersionEvent existing = iterator.next();
                    if (version.equals(existing.version)) {
                        iterator.remove();
                    }
                }
            }
        });
    }

    public void sortVersions(final ResultCallback<List<VersionRecord>> callback) {
        // Sorts the stored list itself, highest version first, and hands the live list, not a
        // copy, to the callback on the executor thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null) {
                    Collections.sort(versionRecords, versionComparator);
                }
                if (callback != null) {
                    callback.onResult(versionRecords);
                }
            }
        });
    }

    public void activateLatest(final ResultCallback<Boolean> callback) {
        // Index 0 is the highest version only if sortVersions has run since the last new version,
        // because getVersionRecord appends new versions at the end. The callback is held weakly,
        // so it runs only if something else still references it when the task runs.
        WeakReference<ResultCallback<Boolean>> callbackRef = new WeakReference(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null && versionRecords.size() > 0 && versionRecords.get(0).eventList != null) {
                    versionRecords.get(0).activeEvents(true);
                    // The additions are queued as later tasks, so the events become active only
                    // after this task's callback has run.
                    DebugRecorder.getInstance().addVersionEvents(versionRecords.get(0).eventList);
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    // 取消激活所有事件
    public void deactivateAll(final ResultCallback<Boolean> callback) {
        // Only the records' own flags change here; entries in the active set stay until
        // removeVersionEvent or removeVersionEvents removes them.
        WeakReference<ResultCallback<Boolean>> callbackRef = new WeakReference(callback);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (versionRecords != null) {
                    for (VersionRecord vr : versionRecords) {
                        vr.activeEvents(false);
                    }
                }
                if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onResult(true);
                }
            }
        });
    }

    public void searchEvents(final String key, final ResultCallback<List<VersionRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // No records or an empty key hands back the full stored list, unsorted and not
                // copied.
                if (versionRecords == null || TextUtils.isEmpty(key)) {
                    if (callback != null) {
                        callback.onResult(versionRecords);
                    }
                    return;
                }
                List<VersionRecord> result = new ArrayList<>();
                for (VersionRecord ver : versionRecords) {
                    if (ver.eventList == null) {
                        continue;
                    }
                    VersionRecord newVer = null;
                    // Uses a case-sensitive substring match on the event name, e.g. key "login"
                    // matches "user_login_ok". Each version with a match gets one new record that
                    // holds only its matching events.
                    for (VersionEvent e : ver.eventList) {
                        if (!TextUtils.isEmpty(e.event) && e.event.contains(key)) {
                            if (newVer == null) {
                                newVer = new VersionRecord();
                                newVer.version = ver.version;
                                result.add(newVer);
                            }
                            newVer.addEvent(e);
                        }
                    }
                }
                Collections.sort(result, versionComparator);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    // 具体记录功能的实现
    public void logEvent(String action, String event) {
        // Filed under "old_version" with the action as a prefix, e.g. ("home", "click") becomes
        // "home_click".
        logTypedEvent(action, event, "old_version");
    }

    public void logOldVersionEvent(String action) {
        // Both paths get the same event and version; only recordEvent also requires enabled.
        recordVersion(action, "old_version");
        recordEvent("old_version", action);
    }

    public void logVersion(String action, String version) {
        recordVersion(action, version);
        recordEvent(version, action);
    }

    public void logTypedEvent(String action, String event, String type) {
        // An empty action leaves the event unchanged; otherwise ("home", "click", "v2") records
        // "home_click" under version "v2".
        if (!TextUtils.isEmpty(action)) {
            event = action + "_" + event;
        }
        recordVersion(event, type);
        recordEvent(type, event);
    }

    // expose API
    public void getEvents(final ResultCallback<List<EventRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Hands back a copy in newest-first order, so the caller can keep it while
                // recording continues; before loading it is an empty list.
                ArrayList<EventRecord> list;
                if (eventRecords != null) {
                    list = new ArrayList<>(eventRecords);
                    Collections.reverse(list);
                } else {
                    list = new ArrayList<>(1);
                }
                if (callback != null) {
                    callback.onResult(list);
                }
            }
        });
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Gates only recordEvent; recordVersion and the query methods ignore this flag.
        this.enabled = enabled;
    }

    public boolean isDisplayEnabled() {
        return displayEnabled;
    }

    public void setDisplayEnabled(boolean displayEnabled) {
        // Sends the clearing message before turning display off, because sendFloatBroadcast sends
        // nothing once displayEnabled is false.
        if (!displayEnabled) {
            sendFloatBroadcast("");
        }
        this.displayEnabled = displayEnabled;
    }

    public void filterVersions(final List<String> versions, final ResultCallback<List<VersionRecord>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A null or empty list of versions hands back every record, unsorted.
                if (versionRecords == null || versions == null || versions.size() == 0) {
                    if (callback != null) {
                        callback.onResult(versionRecords);
                    }
                    return;
                }
                List<VersionRecord> list = new ArrayList<>();
                // Matches follow the order of the requested versions, so a version listed twice
                // adds its record twice before the sort.
                for (String v : versions) {
                    for (VersionRecord ver : versionRecords) {
                        if (!TextUtils.isEmpty(v) && v.equals(ver.version)) {
                            list.add(ver);
                        }
                    }
                }
                // 对结果进行排序
                Collections.sort(list, versionComparator);
                if (callback != null) {
                    callback.onResult(list);
                }
            }
        });
    }

    public void clearEvents() {
        // This null check runs on the caller's thread and skips the call before init.
        if (eventRecords == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                eventRecords.clear();
                // flush queues its save behind this task, so the emptied list is what gets
                // written; the empty message clears the floating display.
                flush();
                sendFloatBroadcast("");
            }
        });
    }

    public void flush() {
        // Queues saving both files behind any pending work; before init there is no executor, so
        // nothing is saved.
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 保存版本记录
                    boolean saved = saveVersionRecords();
                    Log.e(TAG, "run: flush version record --> " + saved);
                    saved = saveEventRecords();
                    Log.e(TAG, "run: flush event record --> " + saved);
                }
            });
        }
    }

}
