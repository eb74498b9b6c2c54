package com.prilaren.xefx.util;

import com.prilaren.xefx.App;

/** The device's memory, as DeviceInfo measures it. */
public class MemoryUtils {
    public static double getTotalMemoryGb() {
        return DeviceInfo.getTotalMemory(App.context);
    }
}
