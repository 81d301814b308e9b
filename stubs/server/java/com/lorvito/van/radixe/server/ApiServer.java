/*
 * Replacement for the app's API server (OkHttpUtils' HOST_NAME), which can't be had. It runs on
 * this machine (okhttp3 mockwebserver does the HTTP), keeps its data in memory, seeded from
 * seed.json, and checks every request the way OkHttpUtils and GeneralMethods sign it. The tests
 * and the start command start it with ApiServer.get(), which points the setting api.host at it.
 * Each part of the API is a class of its own (LoginApi, ...) that registers its routes here.
 */
package com.lorvito.van.radixe.server;

import com.google.gson.Gson;
import com.lorvito.van.radixe.http.common.Hash;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class ApiServer extends Dispatcher {
    private static ApiServer instance;

    public final Gson gson = new Gson();
    /** the secret the app signs with beside the user's token (setting api.secret) */
    public final String secret = System.getProperty("api.secret", "YOUR_API_SECRET");
    /** the data of seed.json, changed by the requests */
    public final Seed data;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final String url;
    private final MockWebServer web = new MockWebServer();
    private final List<Route> routes = new ArrayList<>();

    /** A handler: answers a request whose route matched. */
    public interface Handler {
        MockResponse handle(Req req) throws Exception;
    }

    /** A request as the handlers see it: its user (signed ones), parameters and path variables. */
    public static class Req {
        public String method;
        public String path;
        public User user;
        public final Map<String, String> params = new TreeMap<>();
        public final Map<String, String> vars = new TreeMap<>();
        public byte[] body;
        public okhttp3.Headers headers;

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name, int orElse) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? orElse : Integer.parseInt(value);
        }

        public int intVar(String name) {
            return Integer.parseInt(vars.get(name));
        }
    }

    private static final int OPEN = 0, LOGIN = 1, SIGNED = 2;

    private static class Route {
        String method;
        Pattern pattern;
        List<String> names = new ArrayList<>();
        int auth;
        Handler handler;
    }

    /** The server of this process, started the first time. */
    public static synchronized ApiServer get() {
        if (instance == null) {
            try {
                instance = new ApiServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private ApiServer() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                ApiServer.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            data = gson.fromJson(reader, Seed.class);
        }
        for (User user : data.users) {
            for (Seed.AcademyRecord record : data.academy_records) {
                if (record.university_id == user.academyUniversity && record.account.equals(user.academyAccount)) {
                    user.academy = record;
                }
            }
            users.put(user.id, user);
        }
        LoginApi.register(this);
        UserApi.register(this);
        ImageApi.register(this);
        HotpotApi.register(this);
        FilesApi.register(this);
        AbuseApi.register(this);
        GradeApi.register(this);
        TimetableApi.register(this);
        NoteApi.register(this);
        ShareApi.register(this);
        UploadApi.register(this);
        web.setDispatcher(this);
        web.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = web.url("/").toString();
        url = base.substring(0, base.length() - 1);
        System.setProperty("api.host", url);
    }

    /** A new user of the phone, as its first login makes it. */
    public synchronized User addUser(String phone) {
        User user = new User();
        user.id = users.size() + 1;
        user.phone = phone;
        users.put(user.id, user);
        return user;
    }

    /** A route whose requests must be signed with the user's token. */
    public void on(String method, String path, Handler handler) {
        add(method, path, SIGNED, handler);
    }

    /** A route asked before any token exists (the login): signed with an empty token. */
    public void onLogin(String method, String path, Handler handler) {
        add(method, path, LOGIN, handler);
    }

    /** A route of no signature (the SMS service, the stored files' addresses). */
    public void onOpen(String method, String path, Handler handler) {
        add(method, path, OPEN, handler);
    }

    private void add(String method, String path, int auth, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.auth = auth;
        route.handler = handler;
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
        while (m.find()) {
            route.names.add(m.group(1));
        }
        route.pattern = Pattern.compile(path.replaceAll("\\{\\w+}", "([^/]+)"));
        routes.add(route);
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        HttpUrl httpUrl = request.getRequestUrl();
        Req req = new Req();
        req.method = request.getMethod();
        req.path = httpUrl.encodedPath();
        req.body = request.getBody().readByteArray();
        req.headers = request.getHeaders();
        for (int i = 0; i < httpUrl.querySize(); i++) {
            req.params.put(httpUrl.queryParameterName(i), httpUrl.queryParameterValue(i));
        }
        String type = request.getHeader("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(req.body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                req.params.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(req.path);
            if (!route.method.equals(req.method) || !m.matches()) continue;
            for (int i = 0; i < route.names.size(); i++) {
                req.vars.put(route.names.get(i), m.group(i + 1));
            }
            User user = users.get(parseInt(request.getHeader("user-id")));
            boolean signed = route.auth == SIGNED;
            if (signed && user == null || route.auth != OPEN
                    && !signedWith(request, httpUrl, req, signed ? user.token : "")) {
                return fail(401, "登录验证失效");
            }
            req.user = signed ? user : null;
            try {
                return route.handler.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                return fail(500, e.toString());
            }
        }
        return fail(404, "not found: " + req.method + " " + req.path);
    }

    /**
     * The digest is HMAC-SHA256 of "timestamp+path+parameters", keyed with the token and the
     * secret. The app signs a GET either over its whole path and query with no parameters, or over
     * the path before '?' with its parameters; the others over the path with the form's.
     */
    private boolean signedWith(RecordedRequest request, HttpUrl httpUrl, Req req, String token) {
        String timestamp = request.getHeader("timestamp");
        String digest = request.getHeader("digest");
        if (timestamp == null || digest == null) return false;
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < httpUrl.querySize(); i++) {
            query.append(i == 0 ? "?" : "&").append(httpUrl.queryParameterName(i)).append('=')
                    .append(httpUrl.queryParameterValue(i));
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : req.params.entrySet()) {
            if (e.getValue().isEmpty()) continue;
            params.append(params.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String key = token + secret;
        return digest.equals(Hash.hmacSha256(timestamp + "+" + req.path + query + "+", key))
                || digest.equals(Hash.hmacSha256(timestamp + "+" + req.path + "+" + params, key));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** 200 with the app's envelope: code 0 and the data. */
    public MockResponse ok(Object data) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("code", 0);
        root.put("msg", "ok");
        root.put("data", data);
        return json(200, root);
    }

    /** An error status with the app's envelope: the status as code, and the message. */
    public MockResponse fail(int status, String msg) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("code", status);
        root.put("msg", msg);
        return json(status, root);
    }

    public MockResponse json(int status, Object body) {
        return new MockResponse().setResponseCode(status)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(gson.toJson(body));
    }

    /** A map for JSON answers: map("universities", list, ...). */
    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
