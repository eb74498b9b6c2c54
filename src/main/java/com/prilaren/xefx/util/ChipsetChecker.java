/*
 * Classifies a chipset name as high-end or mid-range by matching it against two fixed lists that
 * the static initializer fills once. readHardwareName supplies a name from /proc/cpuinfo or
 * Build.HARDWARE. The two public checks each normalise the name and test it against one list. They
 * are independent, so the caller decides which result to consult first.
 */
package com.prilaren.xefx.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChipsetChecker {
    /**
     * The 15 is only an initial capacity; the initializer adds 23 entries. Entries may mix case,
     * spaces and underscores because matchesChipset normalises both sides.
     */
    private final static List<String> highEndChipsets = new ArrayList<>(15);
    private final static List<String> midRangeChipsets = new ArrayList<>();

    static {
        // 华为 麒麟
        highEndChipsets.add("HisiliconKirin990");
        highEndChipsets.add("HisiliconKirin980");
        highEndChipsets.add("HisiliconKirin970");
        highEndChipsets.add("HisiliconKirin820");
        highEndChipsets.add("HisiliconKirin810");

        // 麒麟 990, 980, 970
        highEndChipsets.add("kirin990");
        highEndChipsets.add("kirin980");
        highEndChipsets.add("kirin970");

        highEndChipsets.add("QualcommTechnologies,IncSM8250");
        highEndChipsets.add("QualcommTechnologies,IncSM8150_Plus");
        highEndChipsets.add("QualcommTechnologies,IncSM8150");
        highEndChipsets.add("QualcommTechnologies,IncSM8150P");
        highEndChipsets.add("QualcommTechnologies,IncSDM845");
        highEndChipsets.add("QualcommTechnologies,IncSDM730GAIE");
        highEndChipsets.add("QualcommTechnologies,IncSDM730");
        highEndChipsets.add("QualcommTechnologies,IncSDM765");
        highEndChipsets.add("QualcommTechnologies,IncSDM765GATE");
        highEndChipsets.add("QualcommTechnologies,IncMSM8998");

        highEndChipsets.add("SAMSUNGExynos9820");
        highEndChipsets.add("SAMSUNGExynos9810");
        highEndChipsets.add("SAMSUNGExynos8895");

        highEndChipsets.add("MT6885");
        highEndChipsets.add("MTK6785");

        // 中端设备
        midRangeChipsets.add("QualcommTechnologies,IncSDM636");
        midRangeChipsets.add("QualcommTechnologies,IncSDM660");
        midRangeChipsets.add("QualcommTechnologies,IncSDM665");
        midRangeChipsets.add("QualcommTechnologies,IncSDM670");
        midRangeChipsets.add("QualcommTechnologies,IncSDM675");
        midRangeChipsets.add("QualcommTechnologies,IncMSM8996");
        midRangeChipsets.add("QualcommTechnologies,IncMSM8996pro");
        midRangeChipsets.add("QualcommTechnologies,IncSM7125");
        midRangeChipsets.add("QualcommTechnologies,IncSM6150");
        midRangeChipsets.add("QualcommTechnologies,IncMSM8976SG");

        // 麒麟 710, 950, 955, 965
        midRangeChipsets.add("HisiliconKirin710");
        midRangeChipsets.add("HisiliconKirin950");
        midRangeChipsets.add("HisiliconKirin955");
        midRangeChipsets.add("HisiliconKirin965");

        midRangeChipsets.add("samsungexynos8890");

        // 联发科,中端
        midRangeChipsets.add("MT6771");
        midRangeChipsets.add("MT6768");
        midRangeChipsets.add("MT6762");
        midRangeChipsets.add("MT6763");
    }

    /**
     * Read Hardware info from the last line of /proc/cpuinfo, falling back to Build.HARDWARE.
     */
    public static String readHardwareName() {
        // Keeps only the last line and, if it contains "Hardware", returns what follows the first
        // colon and its whitespace. The split limit of 2 keeps any later colons in the value; for
        // example "Hardware\t: ABC123" gives "ABC123". A last line without "Hardware", or an
        // unreadable file, falls back to Build.HARDWARE.
        try (FileReader fileReader = new FileReader("/proc/cpuinfo");
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line, ret = "";
            while ((line = bufferedReader.readLine()) != null) {
                ret = line;
            }
            if (ret.contains("Hardware")) {
                return ret.split(":\\s+", 2)[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Build.HARDWARE;
    }

    /**
     * Whether the chipset matches an entry of the high-end list.
     */
    public static boolean isHighEndChipset(String chipset) {
        return matchesChipset(chipset, highEndChipsets);
    }

    /**
     * Returns false for a null or empty name, and true at the first entry found inside the
     * normalised name.
     */
    private static boolean matchesChipset(String name, List<String> supportedList) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // Lowercasing and dropping spaces and underscores on both sides lets spellings differ: the
        // entry "SM8150_Plus" becomes "sm8150plus" and matches the name "Sm8150 Plus". Because the
        // test is by substring, a short entry such as "sdm730" also matches "sdm730gaie", and
        // "mt6771" matches any longer name containing it.
        name = name.toLowerCase().replaceAll(" ", "").replaceAll("_", "");
        boolean matched = false;
        for (String chipsetName : supportedList) {
            chipsetName = chipsetName.toLowerCase().replaceAll(" ", "").replaceAll("_", "");
            if (name.equals(chipsetName) || name.contains(chipsetName)){
                matched = true;
                break;
            }
        }
        return matched;
    }

    public static boolean isMidRangeChipset(String chipset) {
        return matchesChipset(chipset, midRangeChipsets);
    }
}
