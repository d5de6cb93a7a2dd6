package com.request.result;

import java.io.Serializable;
import java.util.List;

/* Stand-in for the host app's asset (VOD) item, with the fields that the project reads. */
public class AssetList implements Serializable {
    public String contentId, type, channelCode, programType, restricted, name, posterUrl;
    public List<Poster> posterList;

    public String getContentId() { return contentId; }
}
