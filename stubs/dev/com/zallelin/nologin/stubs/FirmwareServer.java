// Stands in for the firmware server of dfu.OtaActivity (app.vendor.example/usercenter/firmware/...): the latest firmware of each band type, as the caller puts it.
package com.zallelin.nologin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirmwareServer {
    private static final Map<String, Object[]> firmware = new HashMap<>();
    private static HttpsServer registeredOn;

    /** Adds latest?deviceType= (JSON msgCode, version, url; msgCode 2 when the type has none) and download?deviceType= (the zip). */
    public static synchronized void register(HttpsServer s) {
        if (s == registeredOn) return;
        registeredOn = s;
        s.createContext("/usercenter/firmware/", FirmwareServer::handle);
    }

    /** Makes version, with its zip file, the latest firmware of a band type. */
    public static synchronized void put(String deviceType, String version, byte[] zip) {
        firmware.put(deviceType, new Object[]{version, zip});
    }

    public static synchronized void clear() {
        firmware.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String type = StubServer.form(ex).get("deviceType");
        Object[] f;
        synchronized (FirmwareServer.class) {
            f = type == null ? null : firmware.get(type);
        }
        if (ex.getRequestURI().getPath().endsWith("/download")) {
            byte[] zip = f == null ? new byte[0] : (byte[]) f[1];
            ex.sendResponseHeaders(f == null ? 404 : 200, zip.length == 0 ? -1 : zip.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(zip);
            }
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("msgCode", f == null ? 2 : 1);
        if (f != null) {
            reply.put("version", f[0]);
            reply.put("url", "https://" + ex.getRequestHeaders().getFirst("Host").replaceAll(":443$", "")
                    + "/usercenter/firmware/download?deviceType=" + URLEncoder.encode(type, "UTF-8"));
        }
        StubServer.reply(ex, reply);
    }
}
