package com.zallelin.nologin.javabeans;

// Firmware check reply: the latest version and its download url.
public class OtaHttpReturn extends HttpReturn {
    private String version;
    private String url;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }
}
