package com.request.result;

import java.io.Serializable;

/* Stand-in for the host app's poster entry. */
public class Poster implements Serializable {
    public String fileType, fileUrl, name, size;
}
