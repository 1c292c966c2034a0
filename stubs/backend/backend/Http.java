/*
 * Part of the stand-in for the app's API server (stubs/backend), not the real server: the plain
 * HTTP side of it, i.e. a parsed request (path with repeated slashes made one, query, JSON, form
 * or multipart body) and the answers it sends (JSON, 422 errors, small HTML pages).
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Http {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private Http() {
    }

    static class Req {
        String method, path, base;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        List<Part> files = new ArrayList<>();
        JsonObject json = new JsonObject();
        HttpExchange exchange;
        Backend.Account account;
        Backend.Session session;
        String[] groups;

        String str(String key) {
            if (form.containsKey(key)) {
                return form.get(key);
            }
            return Backend.str(json, key);
        }

        Integer integer(String key) {
            String s = str(key);
            try {
                return s == null || s.trim().isEmpty() ? null : Integer.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    static class Part {
        String name, filename, mime;
        byte[] bytes;
    }

    static class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Req parse(HttpExchange exchange, int port) throws IOException {
        Req q = new Req();
        q.exchange = exchange;
        q.method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        // The app writes SERVER + "//api/...": repeated slashes count as one. The raw target is
        // read as sent, since java.net.URI takes "//api/..." for an authority.
        String target = exchange.getRequestURI().toString();
        int question = target.indexOf('?');
        String rawPath = question < 0 ? target : target.substring(0, question);
        q.path = URLDecoder.decode(rawPath.replaceAll("/{2,}", "/"), "UTF-8");
        String host = q.header("Host");
        q.base = "http://" + (host != null ? host : "127.0.0.1:" + port);
        parseForm(question < 0 ? null : target.substring(question + 1), q.query);
        byte[] body = readAll(exchange.getRequestBody());
        String type = q.header("Content-Type") == null ? "" : q.header("Content-Type");
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), q);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), q.form);
        } else if (body.length > 0) {
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) {
                q.json = e.getAsJsonObject();
            }
        }
        return q;
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void parseMultipart(byte[] body, String boundary, Req q) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher mime = Pattern.compile("(?i)content-type:\\s*([^\\r\\n]+)").matcher(headers);
            part.name = name.find() ? name.group(1) : "";
            part.mime = mime.find() ? mime.group(1).trim() : "application/octet-stream";
            if (file.find()) {
                part.filename = file.group(1);
                q.files.add(part);
            } else {
                q.form.put(part.name, new String(part.bytes, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static Res message(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return json(status, o);
    }

    /** 422 as the app reads it: {"errors":{field:[message]}}. */
    static Res validation(Map<String, String> errors) {
        JsonObject e = new JsonObject();
        for (Map.Entry<String, String> entry : errors.entrySet()) {
            JsonArray list = new JsonArray();
            list.add(entry.getValue());
            e.add(entry.getKey(), list);
        }
        JsonObject o = new JsonObject();
        o.addProperty("message", "Los datos no son válidos.");
        o.add("errors", e);
        return json(422, o);
    }

    static Res html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        return new Res(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
