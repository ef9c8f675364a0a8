// Stands in for the app's servers: api.sos-service.example (SOS contacts), api.service.example (profile save), app.vendor.example/usercenter (accounts, feedback).
package com.zallelin.nologin.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443 with in-memory state; replies are JSON with msgCode (1 = success).
 * Verification codes expire after codeTtlMillis and are printed when sent.
 */
public class StubServer {
    public static long codeTtlMillis = 600000;
    private static HttpsServer server;
    private static final SecureRandom random = new SecureRandom();
    private static int lastUid;
    private static int lastContactId;
    private static final Map<String, Object[]> users = new HashMap<>();
    private static final Map<String, Object[]> codes = new HashMap<>();
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final Map<Integer, Contact> contacts = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> requests = new HashMap<>();

    static class Contact {
        int id, uid;
        String uname, phone, remake;
    }

    /** Starts the server once; later calls return the same server, so other stubs can add contexts. */
    public static synchronized HttpsServer start() {
        if (server != null) return server;
        try {
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (String path : new String[]{"/pushServer/api/sos/", "/heartbeatcollect/", "/usercenter/"}) {
                server.createContext(path, StubServer::handle);
            }
            server.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Forgets accounts, codes, contacts and recorded requests. */
    public static synchronized void reset() {
        users.clear();
        codes.clear();
        sentCodes.clear();
        contacts.clear();
        requests.clear();
    }

    /** The forms (POST body or GET query) received on a path such as "/usercenter/opinion/save", in order. */
    public static synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, Collections.<Map<String, String>>emptyList()));
    }

    /** The last verification code sent to an account ("0086-13800000000" or an email). */
    public static synchronized String lastCode(String account) {
        return sentCodes.get(account);
    }

    /** Registers an account directly; returns its uid. */
    public static synchronized int addUser(String account, String password) {
        users.put(account, new Object[]{++lastUid, password});
        return lastUid;
    }

    /** Reads the form of a request: the query string and a url-encoded body. */
    public static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    /** Sends a JSON reply (404 when reply is null). */
    public static void reply(HttpExchange ex, Object reply) throws IOException {
        byte[] json = new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, json.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(json);
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        String path = ex.getRequestURI().getPath();
        Object reply;
        synchronized (StubServer.class) {
            requests.computeIfAbsent(path, k -> new ArrayList<>()).add(form);
            try {
                reply = answer(path, form);
            } catch (RuntimeException e) {
                reply = result(2);
            }
        }
        reply(ex, reply);
    }

    private static Map<String, Object> result(int msgCode) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("msgCode", msgCode);
        return reply;
    }

    private static Map<String, Object> data(int msgCode, Object data) {
        Map<String, Object> reply = result(msgCode);
        reply.put("data", data);
        return reply;
    }

    private static List<Contact> contactsOf(int uid) {
        List<Contact> list = new ArrayList<>();
        for (Contact c : contacts.values()) if (c.uid == uid) list.add(c);
        return list;
    }

    private static boolean missing(Map<String, String> p, String... keys) {
        for (String key : keys) if (p.get(key) == null || p.get(key).isEmpty()) return true;
        return false;
    }

    private static Object fill(Contact c, Map<String, String> p) {
        c.uid = Integer.parseInt(p.get("uid"));
        c.uname = p.get("uname");
        c.phone = p.get("phone");
        c.remake = p.get("remake");
        return data(1, new Contact[]{c});
    }

    /** Checks and uses up a code: 1, or the code for none sent, expired, or wrong (1368). */
    private static int useCode(String key, String given, int none, int expired) {
        Object[] code = codes.get(key);
        if (code == null) return none;
        if (System.currentTimeMillis() - (Long) code[1] > codeTtlMillis) return expired;
        if (!code[0].equals(given)) return 1368;
        codes.remove(key);
        return 1;
    }

    private static Object answer(String path, Map<String, String> p) {
        String account = p.containsKey("phone") ? p.get("phone") : p.get("userEmail");
        Object[] user = users.get(account);
        int r;
        Contact c;
        switch (path) {
            case "/usercenter/code/send":
                if (p.containsKey("phone") ? !account.matches("\\d+-\\d+") : !account.contains("@")) {
                    return result(p.containsKey("phone") ? 1016 : 1017);
                }
                boolean register = p.get("reqType").contains("zc");
                if (register == (user != null)) return result(register ? 1015 : 1012);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put((register ? "zc:" : "zh:") + account, new Object[]{code, System.currentTimeMillis()});
                sentCodes.put(account, code);
                System.out.println("StubServer: verification code " + code + " sent to " + account);
                return result(1);
            case "/usercenter/user/register":
                if (user != null) return result(1015);
                r = useCode("zc:" + account, p.get("smsCode"), 1367, 1366);
                if (r == 1) addUser(account, p.get("userpwd"));
                return result(r);
            case "/usercenter/user/resetPwd":
                if (user == null) return result(1012);
                r = useCode("zh:" + account, p.get("smsCode"), 1368, 1369);
                if (r == 1) user[1] = p.get("userpwd");
                return result(r);
            case "/usercenter/user/login":
                if (user == null) return result(1012);
                if (!user[1].equals(p.get("userpwd"))) return result(1013);
                Map<String, Object> reply = result(1);
                reply.put("uid", user[0]);
                return reply;
            case "/usercenter/opinion/save":
                return result(missing(p, "content", "email", "name", "topic") ? 2 : 1);
            case "/heartbeatcollect/user/save":
                return result(missing(p, "age", "gender", "stature", "weight", "deviceID") ? 2 : 1);
            case "/pushServer/api/sos/add":
                if (missing(p, "uname", "phone") || contactsOf(Integer.parseInt(p.get("uid"))).size() >= 3) return result(2);
                c = new Contact();
                c.id = ++lastContactId;
                contacts.put(c.id, c);
                return fill(c, p);
            case "/pushServer/api/sos/update":
                c = contacts.get(Integer.parseInt(p.get("id")));
                return c == null ? result(2) : fill(c, p);
            case "/pushServer/api/sos/delete":
                return result(contacts.remove(Integer.parseInt(p.get("id"))) == null ? 2 : 1);
            case "/pushServer/api/sos/queryAll":
                return data(1, contactsOf(Integer.parseInt(p.get("uid"))));
            case "/pushServer/api/sos/sos":
                List<Contact> notified = contactsOf(Integer.parseInt(p.get("uid")));
                return data(notified.isEmpty() ? 2 : 1, notified);
            default:
                return null;
        }
    }
}
