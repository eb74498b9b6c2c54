/*
 * Holds one font entry's metadata together with two runtime fields, the selection flag and the
 * download state, which the adapter reads and writes. The two JsonIgnore helpers derive values
 * from the metadata and are kept out of Jackson serialization.
 */
package com.prilaren.textedit.font;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.util.Map;

/**
 * 字体资源信息
 *
 */

public class HTTextFontItem {
    public int id;                  //字体id
    public String name;             //字体本体名字
    public String displayName;      //字体展示的名字
    public String category;         //分類
    public Map<String, Boolean> charSet;             //字体语言类型
    public String displayCode;      //字体语言代号
    public String file;             //文件名
    public int byteCount;           //文件大小
    public int pro;                 //是否需付费使用

    public boolean isSelect;
    /**
     * Stays NOTRECOGNIZED until the adapter's bind replaces it with SUCCESS or FAIL.
     */
    public DownloadStatus downloadState = DownloadStatus.NOTRECOGNIZED;

    /**
     * 中文字体类型
     *
     * @return 0: 其他 1: 简体中文 2: 繁体中文
     */
    @JsonIgnore
    public int chineseFontFlag() {
        if (charSet == null) {
            return 0;
        } else {
            // The script keys are only checked when a "zh" key is present, and missing or false
            // values count as false. Simplified wins when both are true, so {zh, zh-Hans: true,
            // zh-Hant: true} gives 1.
            if (charSet.containsKey("zh")) {
                boolean isHans = Boolean.TRUE.equals(charSet.get("zh-Hans"));
                boolean isHant = Boolean.TRUE.equals(charSet.get("zh-Hant"));
                if (isHans) return 1;
                if (isHant) return 2;
            }
        }
        return 0;
    }

    @JsonIgnore
    public String getFitName() {
        // Null or empty names are returned as they are. Otherwise each |, / and \ becomes _, so
        // "A/B|C" turns into "A_B_C"; the adapter builds thumbnail asset paths from this value.
        if (name == null || name.length() == 0) return name;
        return name
                .replace("|", "_")
                .replace("/", "_")
                .replace("\\", "_");
    }
}
