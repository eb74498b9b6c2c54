/*
 * Picks a language slot from the device locale, resolves category names for that slot, and opens
 * outside apps: a social profile, app market listings or a web store page. openMarketForChannel
 * tries the channel's ordered list of market packages through openMarketFromList and
 * openMarketWithPackage, or else the generic market URI, and falls back to openWebStore. Every
 * launcher catches start failures and reports them as a false result instead of throwing.
 */
package com.prilaren.texteditassist.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.prilaren.texteditassist.common.HTLocalizedCategory;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("unused")
public class MarketUtil {

    /**
     * localeIndex and localeSuffix are computed once when the class loads, so a later change of
     * the default locale is not picked up.
     */
    private static String localeSuffix = "";
    private static int localeIndex;
    static {
        String localeTag = Locale.getDefault().toLanguageTag();
        // Traditional Chinese tags are checked before simplified ones, and both before the bare
        // "zh" match, so "zh-CN" lands on 1 while "zh-HK" falls through to the generic branch and
        // gets 2.
        if (localeTag.contains("zh-Hant") || localeTag.contains("zh_Hant") || localeTag.equals("zh-TW")) {
            localeIndex = 2;
            localeSuffix = "_zh-Hant";
        } else if (localeTag.equals("zh") || localeTag.equals("zh-CN") || localeTag.equals("zh-rCN") ||
                localeTag.contains("zh-Hans") || localeTag.contains("zh_Hans")) {
            localeIndex = 1;
            localeSuffix = "_zh";
        } else if (localeTag.contains("zh")) {
            localeIndex = 2;
            localeSuffix = "_zh-Hant";
        } else if (localeTag.contains("ja")) {
            localeIndex = 3;
            localeSuffix = "_ja";
        } else if (localeTag.contains("ms")) {
            localeIndex = 4;
            localeSuffix = "_ms";
        } else if (localeTag.startsWith("es")) {
            localeIndex = 5;
            localeSuffix = "_es";
        } else if (localeTag.startsWith("ru")) {
            localeIndex = 6;
            localeSuffix = "_ru";
        } else if (localeTag.equals("id-ID") || localeTag.startsWith("in") || localeTag.startsWith("id")) {
            localeIndex = 7;
            localeSuffix = "_in";
        } else {
            localeIndex = 0;
            localeSuffix = "";
        }
    }

    public static int getLocaleIndex() {
        return localeIndex;
    }

    /**
     * Resolves the display name for the current slot, with the category's own English text, or
     * enName when that is null, as the fallback. Slots 3 to 7 return their language field or that
     * fallback; slot 2 returns traditional text when present; slot 1, and slot 2 without
     * traditional text, fall through to the Chinese lookup below. With a null category, enName
     * comes back unchanged.
     */
    public static String getLocalizedName(HTLocalizedCategory localizedName, String enName) {
        if (localizedName != null) {
            enName = localizedName.en == null ? enName : localizedName.en;
            switch (getLocaleIndex()) {
                case 1:
                    break;
                case 2:
                    if (localizedName.zhHant != null) {
                        return localizedName.zhHant;
                    }
                    break;
                case 3:
                    return localizedName.ja == null ? enName : localizedName.ja;
                case 4:
                    return localizedName.ms == null ? enName : localizedName.ms;
                case 5:
                    return localizedName.es == null ? enName : localizedName.es;
                case 6:
                    return localizedName.ru == null ? enName : localizedName.ru;
                case 7:
                    return localizedName.in == null ? enName : localizedName.in;
                default:
                    return enName;
            }
            // Simplified Chinese, also the fallback when no traditional text exists
            if (localizedName.zh != null) {
                enName = localizedName.zh;
            } else if (localizedName.zhHans != null) {
                enName = localizedName.zhHans;
            }
        }
        // Reached for slots 1 and 2 or a null category; for example slot 2 with zhHant and zh null
        // but zhHans set returns zhHans.
        return enName;
    }

    /**
     * Returns false only when no activity resolves for the profile intent bound to that app's
     * package; once one resolves it returns true even if starting it throws.
     */
    public static boolean openInstagram(Activity activity) {
        Uri uri = Uri.parse("http://instagram.com/_u/example_account");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.instagram.android");
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * source 1 Huawei, 2 Tencent, 3 Xiaomi, 4 Oppo first; any other source uses the default market.
     * Falls back to the web store page if no market app could be opened.
     *
     * @param packageName 应用包名
     */
    public static boolean openMarketForChannel(Context context, int source, String packageName) {
        // Unknown sources go straight to the generic market URI; in every branch, a false result
        // sends the caller to the web store page for the same source.
        boolean success = false;
        switch (source) {
            case 1:
                List<String> huaweiFirst = Arrays.asList(
                        "com.huawei.appmarket",
                        "com.tencent.android.qqdownloader",
                        "com.xiaomi.market",
                        "com.oppo.market");
                success = openMarketFromList(context, packageName, huaweiFirst);
                break;
            case 2:
                List<String> tencentFirst = Arrays.asList(
                        "com.tencent.android.qqdownloader",
                        "com.huawei.appmarket",
                        "com.xiaomi.market",
                        "com.oppo.market");
                success = openMarketFromList(context, packageName, tencentFirst);
                break;
            case 3:
                List<String> xiaomiFirst = Arrays.asList(
                        "com.xiaomi.market",
                        "com.huawei.appmarket",
                        "com.tencent.android.qqdownloader",
                        "com.oppo.market");
                success = openMarketFromList(context, packageName, xiaomiFirst);
                break;
            case 4:
                List<String> oppoFirst = Arrays.asList(
                        "com.oppo.market",
                        "com.huawei.appmarket",
                        "com.tencent.android.qqdownloader",
                        "com.xiaomi.market");
                success = openMarketFromList(context, packageName, oppoFirst);
                break;
            default:
                success = openMarketDetail(context, packageName);
                break;
        }

        if (!success) {
            success = openWebStore(context, source, packageName);
        }
        return success;
    }

    /**
     * Lets the system choose any handler of the market URI; FLAG_ACTIVITY_NEW_TASK allows starting
     * from a non-activity context.
     */
    public static boolean openMarketDetail(Context context, String packageName) {
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openMarketWithPackage(Context context, String appPkgName, String marketPkgName) {
        Uri uri = Uri.parse("market://details?id=" + appPkgName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Binding the intent to one market package makes startActivity throw when that market
        // isn't installed, which lets openMarketFromList move on to the next entry.
        intent.setPackage(marketPkgName);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openMarketFromList(Context context, final String pkgName, List<String> marketList) {
        boolean success = false;
        // Tries markets in list order and stops at the first that starts; an empty list returns
        // false.
        for (String marketPkg : marketList) {
            success = openMarketWithPackage(context, pkgName, marketPkg);
            if (success) {
                return true;
            }
        }
        return false;
    }

    public static boolean openWebStore(Context context, int source, String packageName) {
        String url;
        // Each known source maps to its own store page, and any other value to the default web
        // store page; the URL opens in whatever app handles it.
        switch (source) {
            case 3:
                url = "https://app.mi.com/details?id=" + packageName;
                break;
            case 2:
                url = "https://android.myapp.com/myapp/detail.htm?apkName=" + packageName;
                break;
            case 4:
                url = "https://sj.qq.com/myapp/detail.htm?apkName=" + packageName;
                break;
            case 1:
                url = "https://appgallery.huawei.com/app/YOUR_APP_ID";
                break;
            default:
                url = "https://play.google.com/store/apps/details?id=" + packageName;
                break;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
