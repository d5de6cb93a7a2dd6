package com.request.result;

import java.io.Serializable;
import java.util.List;

/* Stand-in for the host app's catalog item, with the fields that the project reads. */
public class ContentList implements Serializable {
    public String contentId, type, channelCode, programType, restricted, name, alias, mShowName;
    public String posterUrl, showPosterUrl, mIconPosterUrl, showIconUrl, columnAlias, specialFlag, url;
    public List<Poster> posterList;
}
