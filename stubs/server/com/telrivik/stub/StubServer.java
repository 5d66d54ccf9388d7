/*
 * Stand-in for the conference API server and the LinkedIn REST endpoint that the app calls; neither
 * can be had here. It serves the demo conferences of stubs/data/demo.json on 127.0.0.1, computing
 * each reply from the request: conference lookup by entry code, user checks, the content lists of
 * one conference, albums, solid-colour PNG images and LinkedIn mailbox invitations.
 */
package com.telrivik.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
    private static final String DATA_HOST = "127.0.0.1:8089";
    private static final Map<String, String> LISTS = new HashMap<>();
    private static final JsonParser PARSER = new JsonParser();

    static {
        LISTS.put("dmsEvents/getAll", "events");
        LISTS.put("dmsSpeakers/getAll", "speakers");
        LISTS.put("dmsSponsors/getAll", "sponsors");
        LISTS.put("dmsFacilities/getAll", "facilities");
        LISTS.put("dmsGalleries/getAll", "galleries");
        LISTS.put("dmsDocuments/getAll", "documents");
        LISTS.put("dmsUsers/getAll", "attendees");
    }

    private final HttpServer mServer;
    private final JsonObject mData;
    private final int mPort;
    /** E-mails that an activation code was sent to. */
    public final List<String> sentCodes = new ArrayList<>();
    /** E-mails of the recipients of LinkedIn invitations. */
    public final List<String> invitations = new ArrayList<>();

    private StubServer(int port, Path data) throws IOException {
        mPort = port;
        mData = PARSER.parse(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/api/", this::api);
        mServer.createContext("/images/", this::image);
        mServer.createContext("/v1/people/~/mailbox", this::mailbox);
        mServer.start();
    }

    /** Starts a server on 127.0.0.1:port with the data file stubs/data/demo.json of the project at root. */
    public static StubServer start(int port, Path root) throws IOException {
        return new StubServer(port, root.resolve("stubs/data/demo.json"));
    }

    public void stop() {
        mServer.stop(0);
    }

    private void api(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject conference = find(mData.getAsJsonArray("conferences"), "id_conference", params.get("id_conference"));
        JsonObject user = conference == null ? null : find(conference.getAsJsonArray("users"), "email", params.get("email"));
        String reply;
        if (path.equals("dmsConferences/getByEntryCode")) {
            JsonObject found = find(mData.getAsJsonArray("conferences"), "entry_code", params.get("entry_code"));
            if (found == null) {
                reply = "Not found";
            } else {
                JsonObject copy = copy(found);
                copy.remove("users");
                reply = copy.toString();
            }
        } else if (path.equals("SimpleAPI/checkAuth")) {
            reply = String.valueOf(user != null && user.get("activation_code").getAsString().equals(params.get("activation_code")));
        } else if (path.equals("dmsUsers/getActivationCode")) {
            if (user == null) {
                reply = "User not found";
            } else {
                sentCodes.add(params.get("email"));
                reply = "{\"sent\":true}";
            }
        } else if (path.equals("dmsGalleries/getOneById")) {
            JsonObject gallery = find(mData.getAsJsonArray("galleries"), "id_gallery", params.get("id_gallery"));
            reply = gallery == null ? "Not found" : gallery.toString();
        } else if (LISTS.containsKey(path)) {
            JsonArray list = new JsonArray();
            for (JsonElement item : mData.getAsJsonArray(LISTS.get(path))) {
                if (conference != null && item.getAsJsonObject().get("id_conference").equals(conference.get("id_conference"))) {
                    JsonObject copy = copy(item.getAsJsonObject());
                    if (path.equals("dmsGalleries/getAll")) {
                        copy.remove("images");
                        copy.remove("thumbnails");
                    }
                    list.add(copy);
                }
            }
            reply = list.toString();
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "application/json", reply.replace(DATA_HOST, "127.0.0.1:" + mPort).getBytes(StandardCharsets.UTF_8));
    }

    /** LinkedIn's mailbox: with an access token the invitation is recorded and the body is empty. */
    private void mailbox(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String token = query.get("oauth2_access_token");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // Accepts any token that is non-empty and not the text null without checking it, unlike
        // LinkedIn, which rejects tokens it did not issue.
        if (!exchange.getRequestMethod().equals("POST") || token == null || token.isEmpty() || token.equals("null")) {
            send(exchange, 401, "application/json",
                    "{\"errorCode\":0,\"message\":\"Invalid access token.\",\"status\":401}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject person = PARSER.parse(body).getAsJsonObject().getAsJsonObject("recipients")
                .getAsJsonArray("values").get(0).getAsJsonObject().getAsJsonObject("person");
        invitations.add(person.get("_path").getAsString().replace("/people/email=", ""));
        send(exchange, 201, "application/json", new byte[0]);
    }

    /** A small PNG of one colour, taken from the image's name. */
    private void image(HttpExchange exchange) throws IOException {
        int rgb = exchange.getRequestURI().getPath().hashCode() & 0x7f7f7f;
        int size = 64;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(rgb >> 16 & 0xff);
                raw.write(rgb >> 8 & 0xff);
                raw.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[raw.size()];
        byte[] compressed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed);
        chunk(png, "IEND", new byte[0]);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.write(int32(data.length));
        out.write(typeBytes);
        out.write(data);
        out.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    private static JsonObject copy(JsonObject item) {
        return PARSER.parse(item.toString()).getAsJsonObject();
    }

    private static JsonObject find(JsonArray items, String key, String value) {
        if (items == null || value == null) {
            return null;
        }
        for (JsonElement item : items) {
            JsonElement field = item.getAsJsonObject().get(key);
            if (field != null && !field.isJsonNull() && field.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the server on its own: java com.telrivik.stub.StubServer [port]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port, Paths.get(""));
        System.out.println("Stub server on http://127.0.0.1:" + port + "/");
    }
}
