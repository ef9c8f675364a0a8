/*
 * Both public calls go through request, which URL-encodes the name/value pairs into one form
 * string. A POST sends that string as the body; a GET appends it to the URL as a query. The reply
 * is read as UTF-8 and parsed by Gson. Any exception, including the one getInputStream raises for
 * a 4xx or 5xx status, turns into null.
 */
package com.zallelin.nologin.ppg.utils;

import com.google.gson.Gson;

import org.apache.http.NameValuePair;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

// Blocking HTTP(S) calls whose JSON reply is parsed into the given class; null on any failure.
public class HttpJsonUtils2 {

    public static <T> T doPostFormEncoded_Sync(String url, List<? extends NameValuePair> params, Class<T> cls) {
        return request(url, params, true, cls);
    }

    public static <T> T doGetHttpRequest_Sync(String url, List<? extends NameValuePair> params, Class<T> cls) {
        return request(url, params, false, cls);
    }

    private static <T> T request(String url, List<? extends NameValuePair> params, boolean post, Class<T> cls) {
        try {
            // Pairs (a,"x y") and (b,"1") become "a=x+y&b=1". A null name or value throws here and
            // the method returns null.
            StringBuilder form = new StringBuilder();
            for (NameValuePair p : params) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=').append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            // A GET with no pairs keeps the URL as given, so it gets no trailing "?". The URL is
            // assumed to have no query of its own yet.
            HttpURLConnection conn = (HttpURLConnection) new URL(post || form.length() == 0 ? url : url + "?" + form).openConnection();
            // The connection blocks for up to 10 s, then each read for up to 15 s, so callers must
            // stay off the main thread.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The body must be written before getInputStream is called, because that call
                // sends the request and waits for the reply.
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(form.toString().getBytes("UTF-8"));
                }
            }
            try (Reader in = new InputStreamReader(conn.getInputStream(), "UTF-8")) {
                return new Gson().fromJson(in, cls);
            }
        } catch (Exception e) {
            return null;
        }
    }
}
