/*
 * Holds package, version code, minimum SDK and URL, fixed when constructed.
 */
package com.mobile.bean;

/* Stand-in for the host app's update answer. */
public class UpdateBean {
    private final String packageName, url;
    private final int versionCode, minSdk;

    public UpdateBean(String packageName, int versionCode, int minSdk, String url) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.minSdk = minSdk;
        this.url = url;
    }

    public String getPackageName() { return packageName; }
    public int getVersionCode() { return versionCode; }
    public int getMinSdk() { return minSdk; }
    public String getUrl() { return url; }
}
