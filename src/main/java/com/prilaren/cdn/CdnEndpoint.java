/*
 * Holds one CDN endpoint: a dispatch base URL, a source base URL and a label. It declares three
 * fixed instances. Jackson maps the fields from JSON keys "name", "dis" and "src".
 */
package com.prilaren.cdn;

import com.fasterxml.jackson.annotation.JsonProperty;

public final class CdnEndpoint {

    public static final CdnEndpoint ALIYUN = new CdnEndpoint("https://resdispatch.cdn-a.example/", "https://res.cdn-a.example/", "aliyun");
    public static final CdnEndpoint PRIMARY = new CdnEndpoint("https://dispatch.cdn-b.example/", "https://src.cdn-b.example/", "gzy");
    public static final CdnEndpoint DEBUG = new CdnEndpoint("http://10.17.1.13/xefx/", "http://10.17.1.13/xefx/", "debug");

    @JsonProperty("name")
    public String name;

    @JsonProperty("dis")
    public String dispatchUrl;

    @JsonProperty("src")
    public String srcUrl;

    /**
     * The no-argument constructor lets Jackson create instances before filling the annotated
     * fields.
     */
    public CdnEndpoint() {
    }

    public CdnEndpoint(String dispatchUrl, String srcUrl, String name) {
        this.dispatchUrl = dispatchUrl;
        this.srcUrl = srcUrl;
        this.name = name;
    }

}
