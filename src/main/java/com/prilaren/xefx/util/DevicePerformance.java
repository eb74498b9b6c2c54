package com.prilaren.xefx.util;

/** Whether images are decoded at half size: low devices have under 4 GB, slow ones under 6 GB. */
public class DevicePerformance {
    public static boolean isLowDevice() {
        return MemoryUtils.getTotalMemoryGb() < 4;
    }

    public static boolean isSlowDevice() {
        return MemoryUtils.getTotalMemoryGb() < 6;
    }
}
