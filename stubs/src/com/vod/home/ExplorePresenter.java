package com.vod.home;

import java.util.List;

/* Stand-in for the host app's explore presenter: c its section code, e its header entries. */
public class ExplorePresenter {
    public String c;
    public List e;

    public ExplorePresenter(String section, List headers) {
        c = section;
        e = headers;
    }
}
