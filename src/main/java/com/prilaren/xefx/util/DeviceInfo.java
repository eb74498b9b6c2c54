/*
 * Static helpers that read device facts from the Android framework: heap headroom from the Java
 * runtime, whether an activity's decor view holds a navigation bar view, whether the real display
 * has a long aspect ratio, and total and available RAM from ActivityManager or /proc/meminfo. The
 * one shared state is cachedTotalMemory, which getTotalMemory fills so later calls skip the system
 * query. The methods need no particular call order.
 */
package com.prilaren.xefx.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;

public class DeviceInfo {

    /**
     * Zero means not yet computed; a computed total that rounds to 0 is stored but fails the > 0
     * check, so it is recomputed on each call.
     */
    private static int cachedTotalMemory;

    // Heap memory still available to the app, in MB
    public static long getFreeHeapMemory() {
        // Max heap minus the heap in use (total minus free), e.g. max 256 MB, total 100 MB, free
        // 20 MB gives 256 - 80 = 176 MB; the long cast drops the fraction.
        return (long) ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory()) / (1024f * 1024f));
    }

    public static boolean hasNavigationBar(Activity activity) {
        // Only direct children of the decor view are checked; a child counts as the navigation bar
        // when its id's resource entry name is navigationBarBackground.
        ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView();
        if (viewGroup != null) {
            int count = viewGroup.getChildCount();
            for (int j = 0; j < count; j++) {
                final View childView = viewGroup.getChildAt(j);
                final String ID;
                String packageName = childView.getContext().getPackageName();
                // Children without an id are skipped, since there is no entry name to look up for
                // NO_ID.
                if (childView.getId() != View.NO_ID) {
                    ID = activity.getResources().getResourceEntryName(childView.getId());
                    if ("navigationBarBackground".equals(ID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isLongScreen(Context context) {
        // Before Lollipop no measurement is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false; //直接做默认返回处理
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point point = new Point();
            display.getRealSize(point);
            // Long side over short side of the real display size, which includes system bar areas:
            // 1080x2160 gives 2.0 and is long, while 1080x1920 gives about 1.78 and is not.
            return (point.x < point.y ? point.y / (float) point.x : point.x / (float) point.y) >= 1.97f;
        }
        return false;
    }

    // Total device memory in GB, cached after the first call
    public static int getTotalMemory(Context context) {
        // Cache hit; no system query.
        if (cachedTotalMemory > 0)
            return cachedTotalMemory;

        // Fallback result if reading /proc/meminfo on older versions throws.
        int totalMemoryInGB = 2;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            activityManager.getMemoryInfo(info);

            // totalMem is in bytes and is divided by decimal powers, then rounded: 3,900,000,000
            // bytes gives 3.9, which rounds to 4.
            float totalMemory = info.totalMem * 1.0f / 1000f / 1000f / 1000f;
            totalMemoryInGB = Math.round(totalMemory); // in GB


        } else {
            try {
                FileReader fr = null;
                fr = new FileReader("/proc/meminfo");
                BufferedReader br = new BufferedReader(fr, 2048);
                String line = br.readLine();

                // The first line of /proc/meminfo splits on whitespace, so field 1 is the kB
                // figure, e.g. "MemTotal: 3901234 kB" gives 3901234.
                String[] split = line.split("\\s+");
                for (String s : split) {
                    Log.i(line, s + "\t");
                }

                int value = Integer.valueOf(split[1]);
                br.close();

                // kB are divided by 1024 twice and truncated, not rounded: 3901234 kB is about
                // 3.72, which gives 3.
                totalMemoryInGB = (int) (value * 1.0f / 1024f / 1024f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        cachedTotalMemory = totalMemoryInGB;

        return totalMemoryInGB;
    }

    public static boolean isUnsupportedDevice() {
        return false;
    }

    /**
     * availMem bytes are divided by binary powers, so 2147483648 bytes gives 2.0; unlike
     * getTotalMemory, this result is not cached or rounded.
     */
    public static float getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // available memory in GB
        return memoryInfo.availMem / 1024f / 1024f / 1024f;
    }

    /**
     * R is API level 30.
     */
    public static boolean isAndroid11OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
