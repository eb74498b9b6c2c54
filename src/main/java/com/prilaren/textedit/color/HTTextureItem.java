/*
 * Texture entry read from JSON; downloadState is excluded from JSON and starts as NOTRECOGNIZED
 * until an adapter bind recomputes it.
 */
package com.prilaren.textedit.color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.util.http.DownloadStatus;

import java.io.Serializable;

public class HTTextureItem implements Serializable {
    public int id;
    public String source;
    public String thumbnail;
    public int pro;

    @JsonIgnore
    public DownloadStatus downloadState = DownloadStatus.NOTRECOGNIZED;
}
