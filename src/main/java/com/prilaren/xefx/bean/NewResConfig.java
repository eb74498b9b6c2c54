package com.prilaren.xefx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.utils.RegionUtils;

import java.util.List;

/** new_res_config.json: the new resources to announce and the sticker packs marked new. */
public class NewResConfig {
    public List<NewPopRes> popResources;
    public List<String> stickerPacks;

    public enum ShowMediaType {
        IMAGE, VIDEO
    }

    public static class NewPopRes {
        public ToolType resType;
        public String resName;
        public String displayResName;
        public String displayResNameCN;
        public String displayResNameTC;
        public String displayResNameJP;
        public String popTitle;
        public String popTitleCN;
        public String popTitleTC;
        public String popTitleJP;
        public String showMediaName;
        public float showMediaRatio = 1f;
        public ShowMediaType showMediaType = ShowMediaType.IMAGE;
        /** Set once the "new" event of this resource was sent. */
        @JsonIgnore
        public boolean eventLog;

        public NewPopRes() {
        }

        /** A resource of the app's own (a tutorial), not of the config. */
        public NewPopRes(ShowMediaType showMediaType, String showMediaName, float showMediaRatio, String popTitle) {
            this.showMediaType = showMediaType;
            this.showMediaName = showMediaName;
            this.showMediaRatio = showMediaRatio;
            this.popTitle = popTitle;
        }

        @JsonIgnore
        public String getPopTitleByLanguage() {
            return RegionUtils.byLanguage(popTitle, popTitleCN, popTitleTC, popTitleJP);
        }

        @JsonIgnore
        public String getDisplayResNameByLanguage() {
            return RegionUtils.byLanguage(displayResName, displayResNameCN, displayResNameTC, displayResNameJP);
        }
    }
}
