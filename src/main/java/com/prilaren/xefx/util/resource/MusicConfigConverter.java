/*
 * Reads the bundled vlogstar-format music config from assets and rewrites it as a LibMusicConfig
 * JSON string. Each raw category becomes a LibMusicCategory whose four labels all take the one raw
 * name. Each raw track maps its title, file name, duration and free flag, and the title is reused
 * as the Chinese name. Any failure prints the exception and returns null.
 */
package com.prilaren.xefx.util.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prilaren.xefx.bean.LibMusic;
import com.prilaren.xefx.bean.LibMusicCategory;
import com.prilaren.xefx.bean.LibMusicConfig;
import com.prilaren.xefx.util.AssetsUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicConfigConverter {

    public static String convert() {
        try {
            LibMusicConfig config = new LibMusicConfig();
            List<LibMusicCategory> categories = new ArrayList<>();

            ObjectMapper mapper = new ObjectMapper();
            // 设置解析时忽略多余的对象
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            RawMusicConfig neverCrop = mapper.readValue(AssetsUtil.readAssetToString("config/libmusic_config_vlogstar.json"),
                    new TypeReference<MusicConfigConverter.RawMusicConfig>() {
                    });
            // A null category or track list in the raw data throws here and ends in the null
            // return.
            for (RawMusicCategory cate : neverCrop.categories) {
                List<LibMusic> musics = new ArrayList<>();
                for (RawMusic music : cate.musics) {
                    LibMusic m = new LibMusic();
                    m.showName = music.title;
                    m.filename = music.fileName;
                    m.duration = music.duration;
                    m.free = music.free;
                    m.showNameZh = music.title;
                    musics.add(m);
                }
                LibMusicCategory c = new LibMusicCategory();
                c.category = cate.name;
                c.categoryZh = cate.name;
                c.categoryTc = cate.name;
                c.categoryJp = cate.name;
                c.musics = musics;
                categories.add(c);
            }

            config.version = neverCrop.version;
            config.libMusicCategories = categories;

            // The second call replaces the first as the default inclusion; NON_DEFAULT also leaves
            // out nulls and drops values left at their defaults, such as free being false.
            mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
            mapper.setSerializationInclusion(JsonInclude.Include.NON_DEFAULT);

            return mapper.writeValueAsString(config);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
   }



    /**
     * Mirrors the raw file: a top-level "version" and a "data" array of categories.
     */
    private static class RawMusicConfig {

        @JsonProperty("version")
        public int version;

        @JsonProperty("data")
        public List<RawMusicCategory> categories;

    }

    private static class RawMusicCategory {

        @JsonProperty("category")
        public String name;

        @JsonProperty("list")
        public List<RawMusic> musics;

    }

    /**
     * Raw tracks use one-letter keys: t maps to the title, p to the file name and d to the
     * duration.
     */
    private static class RawMusic {
        @JsonProperty("t")
        public String title;

        @JsonProperty("p")
        public String fileName;

        @JsonProperty("d")
        public float duration;

        @JsonProperty("free")
        public boolean free;
    }

}
