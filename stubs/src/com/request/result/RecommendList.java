package com.request.result;

import java.io.Serializable;
import java.util.List;

/* Stand-in for the host app's recommendation slot: the items one poster shows. */
public class RecommendList implements Serializable {
    public String name;
    public List<Object> contentList;
}
