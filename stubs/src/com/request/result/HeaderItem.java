package com.request.result;

import java.util.List;

/* Stand-in for the host app's explore entry: b its layout, c its header rows, e its plain items. */
public class HeaderItem {
    public int b;
    public List c;
    public Object d;
    public List e;
}
