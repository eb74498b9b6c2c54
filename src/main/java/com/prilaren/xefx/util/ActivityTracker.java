/*
 * Keeps a static list of soft references to activities in creation order, fed by lifecycle
 * callbacks that register() installs on the Application. onActivityCreated appends an entry and
 * onActivityDestroyed removes it, so the list holds activities that have been created and not yet
 * destroyed. getTopActivity reads the newest entry, and finishOtherActivities calls finish() on
 * the tracked activities other than the one passed in. The list is created on the first add, so
 * until register() has run and an activity has been created, both queries do nothing.
 */
package com.prilaren.xefx.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ActivityTracker {
    /**
     * Null until the first activity is created. The last entry is the newest. A soft reference can
     * be cleared by the garbage collector, so get() may return null.
     */
    private static List<SoftReference<Activity>> activities;


    /**
     * Returns null when nothing is tracked or when the newest entry's referent has already been
     * cleared.
     */
    public synchronized static Activity getTopActivity() {
        if (activities == null || activities.isEmpty()) {
            return null;
        }
        SoftReference<Activity> ref = activities.get(
                activities.size() - 1);
        if (ref != null) {
            return ref.get();
        } else {
            return null;
        }
    }

    /**
     * @param except that activity not finish
     */
    public static void finishOtherActivities(Activity except) {
        if (activities == null) {
            return;
        }
        try {
            for (SoftReference<Activity> activityRef : activities) {
                // Compares by identity. A cleared reference gives null, which differs from a
                // non-null except, so finish() on it throws; the catch below takes that
                // NullPointerException and the loop stops there.
                if (activityRef != null && activityRef.get() != except) {
                    activityRef.get().finish();
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only create and destroy events touch the list. Calling this twice registers two callbacks,
     * so each activity would be added twice.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityTracker.addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityTracker.removeActivity(activity);
            }
        });
    }

    /**
     * Appends, so getTopActivity always sees the most recently created activity last.
     */
    private synchronized static void addActivity(Activity ac) {
        if (activities == null) {
            activities = new LinkedList<>();
        }
        activities.add(new SoftReference<>(ac));
    }

    /**
     * Removes every entry whose referent is ac, by identity. Entries whose reference was cleared
     * are not equal to a non-null ac, so they stay in the list.
     */
    private synchronized static void removeActivity(Activity ac) {
        if (activities == null || ac == null) {
            return;
        }
        Iterator<SoftReference<Activity>> itr = activities.iterator();
        while (itr.hasNext()) {
            SoftReference<Activity> tmpAc = itr.next();
            if (tmpAc == null) {
                continue;
            }

            if (tmpAc.get() == ac) {
                itr.remove();
            }
        }
    }
}
