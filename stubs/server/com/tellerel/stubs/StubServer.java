/*
 * Stand-in for the two servers the app talks to, which can't be had here: the SOAP auth service
 * (AuthenticateIcUser) and the content server (topic hierarchy, stories, keyword and date search,
 * pageview reports and the popular lists ranked from them, and the documents stories link to).
 * One JDK HttpServer on 127.0.0.1 serving the data files in stubs/data. It sets the system
 * properties ild.serverUrl and ild.authUrl that point the app at it. The auth service knows no
 * account until a test adds one, so every login is refused by default.
 */
package com.tellerel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tellerel.wolterskluwer_lib.utils.AESUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    private static final File DATA = new File(System.getProperty("user.dir"), "stubs/data");
    private static final int PAGE_SIZE = 25;
    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final String[] POPULAR = {"Last24Hours", "ReadThisWeek", "SharedThisWeek"};
    private static StubServer instance;

    private final HttpServer server;
    private final String contentUrl;
    private final List<JSONObject> stories = new ArrayList<>();
    /** user -> {password, "true" when the subscription is active} */
    private final Map<String, String[]> accounts = new ConcurrentHashMap<>();
    private final List<PageView> pageViews = new CopyOnWriteArrayList<>();

    private record PageView(String storyID, int emailCount, long date) {
    }

    /** Starts the server once per class loader and points the app's two URLs at it. */
    public static synchronized StubServer start() throws Exception {
        if (instance == null) {
            instance = new StubServer();
        }
        System.setProperty("ild.serverUrl", instance.contentUrl);
        System.setProperty("ild.authUrl", "http://127.0.0.1:" + instance.server.getAddress().getPort() + "/auth");
        return instance;
    }

    private StubServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        contentUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/content/";
        JSONArray items = new JSONArray(read("stories.json").replace("{base}", contentUrl));
        for (int i = 0; i < items.length(); i++) {
            stories.add(items.getJSONObject(i));
        }
        stories.sort(Comparator.comparing((JSONObject s) -> s.optString("pubDate")).reversed());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Forgets the accounts and pageviews of earlier tests. */
    public void reset() {
        accounts.clear();
        pageViews.clear();
    }

    /** Adds an account to the auth service, with or without an active subscription. */
    public void addAccount(String user, String password, boolean subscribed) {
        accounts.put(user, new String[]{password, String.valueOf(subscribed)});
    }

    public int pageViewCount() {
        return pageViews.size();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        byte[] answer;
        String type = "application/json; charset=utf-8";
        try {
            if (path.equals("/auth")) {
                answer = authenticate(body).getBytes(StandardCharsets.UTF_8);
                type = "text/xml; charset=utf-8";
            } else if (path.startsWith("/content/docs/")) {
                File doc = new File(DATA, "docs/" + new File(path).getName());
                if (!doc.isFile()) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                answer = Files.readAllBytes(doc.toPath());
                type = doc.getName().endsWith(".pdf") ? "application/pdf" : "text/html";
            } else {
                answer = content(path.substring("/content/".length()), body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, type, answer);
    }

    private String authenticate(String envelope) {
        String user = AESUtils.decryptString(element(envelope, "ws_us_id"));
        String password = AESUtils.decryptString(element(envelope, "ws_us_pwd"));
        String[] account = accounts.get(user);
        String code;
        if (account == null) {
            code = "INVALID_USERNAME";
        } else if (!account[0].equals(password)) {
            code = "INVALID_PASSWORD";
        } else if (!Boolean.parseBoolean(account[1])) {
            code = "ACTIVE_SUBSCRIPTION";
        } else {
            code = "AUTH_SUCCESS";
        }
        return "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                + "<AuthenticateIcUserResponse xmlns=\"http://auth-service.example/cwd/2011/07\">"
                + "<AuthenticateIcUserResult xmlns:a=\"http://schemas.datacontract.org/2004/07/AuthWService.BLEntities\">"
                + "<a:ws_code>" + code + "</a:ws_code><a:ws_us_id>" + element(envelope, "ws_us_id") + "</a:ws_us_id>"
                + "</AuthenticateIcUserResult></AuthenticateIcUserResponse></s:Body></s:Envelope>";
    }

    private String content(String endpoint, String body) throws Exception {
        if (endpoint.equals("hierarchy")) {
            return read("hierarchy.json");
        }
        if (endpoint.equals("pageview")) {
            JSONArray rows = new JSONObject(body).getJSONObject("pages").getJSONArray("values");
            for (int i = 0; i < rows.length(); i++) {
                JSONArray row = rows.getJSONArray(i);
                pageViews.add(new PageView(row.getString(1), row.getInt(3), row.getLong(4)));
            }
            return "{}";
        }
        Map<String, String> form = form(body);
        int page = Integer.parseInt(form.getOrDefault("page", "0"));
        List<JSONObject> found = new ArrayList<>();
        switch (endpoint) {
            case "data":
                String popular = form.get("popular");
                found = popular == null ? topic(form.get("topicID")) : popular(popular, form.get("topicID"));
                return answer(found, 0, Integer.parseInt(form.get("itemCount")));
            case "format/search":
                List<String> words = new ArrayList<>();
                for (String word : form.get("q").toLowerCase(Locale.US).trim().split("\\s+")) {
                    words.add(word);
                }
                for (JSONObject story : stories) {
                    String text = (story.getString("title") + " " + story.getString("content")).toLowerCase(Locale.US);
                    if (words.stream().allMatch(text::contains)) {
                        found.add(new JSONObject(story.toString()).put("searchKeyWords", new JSONArray(words)));
                    }
                }
                return answer(found, page * PAGE_SIZE, PAGE_SIZE);
            case "bydate":
                String start = form.get("startdate");
                String end = form.getOrDefault("enddate", "9999-12-31");
                for (JSONObject story : stories) {
                    String day = story.getString("pubDate").substring(0, 10);
                    if (day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                        found.add(story);
                    }
                }
                return answer(found, page * PAGE_SIZE, PAGE_SIZE);
            default:
                throw new IllegalArgumentException("no endpoint " + endpoint);
        }
    }

    private List<JSONObject> topic(String topicID) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject story : stories) {
            if (story.optString("topicID").equals(topicID)) {
                found.add(story);
            }
        }
        return found;
    }

    /**
     * Reads in the last 24 hours or 7 days, or e-mails in the last 7 days, most first. A report
     * that carries an e-mail is a share, not a read.
     */
    private List<JSONObject> popular(String list, String topicID) throws Exception {
        long since = System.currentTimeMillis() - (list.equals(POPULAR[0]) ? DAY : 7 * DAY);
        Map<String, Integer> score = new HashMap<>();
        for (PageView view : pageViews) {
            int points = list.equals(POPULAR[2]) ? view.emailCount() : view.emailCount() == 0 ? 1 : 0;
            if (view.date() >= since && points > 0) {
                score.merge(view.storyID(), points, Integer::sum);
            }
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject story : stories) {
            if (score.containsKey(story.getString("storyID"))) {
                found.add(new JSONObject(story.toString()).put("topicID", topicID));
            }
        }
        found.sort(Comparator.comparing((JSONObject s) -> -score.get(s.optString("storyID"))));
        return found;
    }

    /** {"count": all found, "stories": the requested slice}, or "{}" when nothing was found. */
    private static String answer(List<JSONObject> found, int from, int size) throws Exception {
        if (found.isEmpty()) {
            return "{}";
        }
        JSONArray slice = new JSONArray();
        for (int i = from; i < Math.min(found.size(), from + size); i++) {
            slice.put(found.get(i));
        }
        return new JSONObject().put("count", found.size()).put("stories", slice).toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String element(String xml, String name) {
        Matcher matcher = Pattern.compile("<(?:\\w+:)?" + name + ">([^<]*)<").matcher(xml);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
