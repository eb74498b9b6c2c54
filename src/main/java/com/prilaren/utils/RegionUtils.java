package com.prilaren.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Where the user is: the mainland-China ("domestic", the CDN's target) region by the SIM or
 * network country, or by the locale; and which of a resource's localized names to show.
 */
public class RegionUtils {

    public static boolean isDomesticRegion() {
        String country = null;
        if (AppContext.context != null) {
            TelephonyManager tm = (TelephonyManager) AppContext.context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country)) country = tm.getNetworkCountryIso();
            }
        }
        return "cn".equalsIgnoreCase(country);
    }

    public static boolean isDomesticLocale() {
        Locale locale = Locale.getDefault();
        return "zh".equals(locale.getLanguage()) && "CN".equalsIgnoreCase(locale.getCountry());
    }

    public static boolean isTargetRegion() {
        return isDomesticRegion();
    }

    public static boolean isTargetLanguage() {
        return isDomesticLocale();
    }

    /** The name for the current language (simplified or traditional Chinese, Japanese), else the English one. */
    public static String byLanguage(String en, String cn, String tc, String jp) {
        Locale locale = Locale.getDefault();
        String name = null;
        if ("zh".equals(locale.getLanguage())) {
            String country = locale.getCountry();
            boolean traditional = "Hant".equals(locale.getScript()) || "TW".equals(country)
                    || "HK".equals(country) || "MO".equals(country);
            name = traditional ? tc : cn;
        } else if ("ja".equals(locale.getLanguage())) {
            name = jp;
        }
        return TextUtils.isEmpty(name) ? en : name;
    }
}
