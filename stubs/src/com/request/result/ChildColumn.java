package com.request.result;

import java.io.Serializable;
import java.util.List;

/* Stand-in for the host app's catalog column. */
public class ChildColumn implements Serializable {
    public String name, alias;
    public int id;
    public List<Poster> posterList;
}
