/*
 * Buckets devices by total memory rounded up to whole gigabytes: 6 or more is top level, 4 or 5 is
 * mid level, and isSupported accepts either.
 */
package com.prilaren.xefx.core;

import com.prilaren.xefx.util.MemoryUtils;

public class DeviceLevel {

    public static boolean isSupported() {
        return isTopLevel() || isMidLevel();
    }

    public static boolean isTopLevel() {
        return Math.round(Math.ceil(MemoryUtils.getTotalMemoryGb())) >= 6;
    }

    public static boolean isMidLevel() {
        long gb = Math.round(Math.ceil(MemoryUtils.getTotalMemoryGb()));
        return gb >= 4 && gb < 6;
    }

}
