/*
 * Stand-in for the app's captain API server (WebServiceFunctions.BASE_URL) and for Google's
 * Directions web service (MapFragment.DIRECTIONS_BASE_URL), neither of which can be had on these
 * machines. An HTTP server on 127.0.0.1 with state of its own, seeded from seed.json beside this
 * file; every answer is computed from the request and that state.
 */
package captainapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.maps.model.EncodedPolyline;
import com.google.maps.model.LatLng;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptainApiServer {
    static final int PAGE_SIZE = 2;
    static final String[] REGISTER_PARTS =
            {"phone", "name_en", "name_ar", "email", "address_ar", "address_en", "qualification", "birthday"};

    private final HttpServer http;
    private final List<JsonObject> captains = new ArrayList<>();
    private final List<JsonObject> trips = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Random random = new Random();
    /** When set, every request is answered with this HTTP error status and no body. */
    public int errorStatus;

    /** Starts a server on a free port of 127.0.0.1 with the state of seed.json. */
    public static CaptainApiServer start() throws IOException {
        return new CaptainApiServer();
    }

    private CaptainApiServer() throws IOException {
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/captainapi/seed.json")), StandardCharsets.UTF_8);
        JsonObject state = new JsonParser().parse(seed).getAsJsonObject();
        for (JsonElement captain : state.getAsJsonArray("captains")) {
            captains.add(captain.getAsJsonObject());
        }
        for (JsonElement trip : state.getAsJsonArray("trips")) {
            trips.add(trip.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address of the Directions service, and the root of the uploaded images. */
    public String rootUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The captain API's base URL. */
    public String baseUrl() {
        return rootUrl() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized JsonObject captain(String id) {
        return find(captains, "captin_id", id);
    }

    public synchronized JsonObject trip(String id) {
        return find(trips, "trip_id", id);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (errorStatus != 0) {
            send(exchange, errorStatus, "text/plain", new byte[0]);
            return;
        }
        if (path.startsWith("/uploads/")) {
            byte[] image = uploads.get(path);
            send(exchange, image == null ? 404 : 200, "image/*", image == null ? new byte[0] : image);
            return;
        }
        JsonObject answer;
        if (path.equals("/maps/api/directions/json")) {
            answer = directions(query);
        } else {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject request = body.length == 0 || contentType.startsWith("multipart/") ? new JsonObject()
                    : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            switch (path) {
                case "/captin-register.php": answer = register(contentType, body); break;
                case "/captin-login.php": answer = login(request); break;
                case "/captin_recover_pass.php": answer = recoverPassword(query.get("captin_email")); break;
                case "/get-captin-by-id.php": answer = captainById(query.get("captin_id"), query.get("lang")); break;
                case "/get-captin-history.php": answer = history(request); break;
                case "/accept-trip.php": answer = acceptTrip(request); break;
                case "/complete-trip.php": answer = completeTrip(request); break;
                case "/add-client-rate.php": answer = addClientRate(request); break;
                case "/edit-captin-location.php": answer = saveOnCaptain(request, "Location saved", "loca_lat", "loca_long"); break;
                case "/update-captin-token.php": answer = saveOnCaptain(request, "Token saved", "device_token"); break;
                case "/follow-trip.php": answer = followTrip(request); break;
                case "/change-captin-availability.php": answer = changeAvailability(request); break;
                default:
                    send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
        }
        send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject register(String contentType, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        String fileName = null;
        byte[] image = null;
        // Parts are split on the boundary in ISO-8859-1, which keeps one char per byte of the image.
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find()) {
                continue;
            }
            byte[] content = part.substring(headersEnd + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
            if (file.find()) {
                fileName = file.group(1);
                image = content;
            } else {
                fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
            }
        }
        for (String field : REGISTER_PARTS) {
            if (fields.getOrDefault(field, "").isEmpty()) {
                return answer("0", "Missing " + field);
            }
        }
        if (image == null || image.length == 0) {
            return answer("0", "Missing image");
        }
        if (find(captains, "phone", fields.get("phone")) != null || find(captains, "email", fields.get("email")) != null) {
            return answer("0", "This phone or email is already registered");
        }
        JsonObject captain = new JsonObject();
        fields.forEach(captain::addProperty);
        String id = String.valueOf(captains.size() + 1);
        String imagePath = "/uploads/" + id + "-" + fileName;
        uploads.put(imagePath, image);
        captain.addProperty("captin_id", id);
        captain.addProperty("password", newPassword(fields.get("email")));
        captain.addProperty("car_num", "");
        captain.addProperty("captin_evaluate", "0");
        captain.addProperty("image", rootUrl() + imagePath);
        captain.addProperty("available", "0");
        captains.add(captain);
        JsonObject answer = answer("1", "Registered; your password was sent to " + fields.get("email"));
        answer.addProperty("file_path", rootUrl() + imagePath);
        return answer;
    }

    private JsonObject login(JsonObject request) {
        JsonObject captain = find(captains, "phone", text(request, "phone"));
        if (captain == null || !text(captain, "password").equals(text(request, "password"))) {
            return answer("0", "Wrong phone number or password");
        }
        captain.addProperty("device_token", text(request, "device_token"));
        return answer("1", "Welcome", withoutPassword(captain));
    }

    private JsonObject recoverPassword(String email) {
        JsonObject captain = find(captains, "email", email);
        if (captain == null) {
            return answer("0", "No captain has this email");
        }
        captain.addProperty("password", newPassword(email));
        return answer("1", "A new password was sent to " + email);
    }

    private JsonObject captainById(String id, String lang) {
        JsonObject captain = find(captains, "captin_id", id);
        if (captain == null) {
            return answer("0", "Unknown captain");
        }
        JsonObject product = withoutPassword(captain);
        product.addProperty("name", text(captain, "ar".equals(lang) ? "name_ar" : "name_en"));
        product.addProperty("count_captin_trips", String.valueOf(finishedTrips(id).size()));
        return answer("1", "", product);
    }

    private JsonObject history(JsonObject request) {
        List<JsonObject> finished = finishedTrips(text(request, "captin_id"));
        int page = request.has("page") ? Integer.parseInt(text(request, "page")) : 1;
        JsonObject answer = answer("1", "");
        for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < Math.min(finished.size(), page * PAGE_SIZE); i++) {
            answer.getAsJsonArray("product").add(finished.get(i));
        }
        answer.addProperty("pagesCount", String.valueOf((finished.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return answer;
    }

    private JsonObject acceptTrip(JsonObject request) {
        JsonObject trip = find(trips, "trip_id", text(request, "trip_id"));
        if (find(captains, "captin_id", text(request, "captin_id")) == null) {
            return answer("0", "Unknown captain");
        }
        if (trip == null || !text(trip, "status").equals("open")) {
            return answer("0", "This trip is no longer available");
        }
        trip.addProperty("captin_id", text(request, "captin_id"));
        trip.addProperty("status", "accepted");
        return answer("1", "Trip accepted", trip);
    }

    private JsonObject completeTrip(JsonObject request) {
        JsonObject trip = captainsTrip(request);
        if (trip == null || !text(trip, "status").equals("accepted")) {
            return answer("0", "No such trip in progress");
        }
        trip.addProperty("status", "finished");
        return answer("1", "Trip completed", trip);
    }

    private JsonObject addClientRate(JsonObject request) {
        String rate = text(request, "rate");
        if (rate.isEmpty() || Double.parseDouble(rate) <= 0) {
            return answer("0", "A rate is required");
        }
        JsonObject trip = captainsTrip(request);
        if (trip == null) {
            return answer("0", "Unknown trip");
        }
        trip.addProperty("rate", rate);
        trip.addProperty("comment", text(request, "comment"));
        return answer("1", "Rate saved");
    }

    /** Copies the named fields of the request onto the captain whose captin_id it gives. */
    private JsonObject saveOnCaptain(JsonObject request, String message, String... fields) {
        JsonObject captain = find(captains, "captin_id", text(request, "captin_id"));
        if (captain == null) {
            return answer("0", "Unknown captain");
        }
        for (String field : fields) {
            captain.addProperty(field, text(request, field));
        }
        return answer("1", message);
    }

    private JsonObject followTrip(JsonObject request) {
        JsonObject trip = find(trips, "trip_id", text(request, "trip_id"));
        return trip == null ? answer("0", "Unknown trip") : answer("1", text(trip, "status"), trip);
    }

    private JsonObject changeAvailability(JsonObject request) {
        JsonObject captain = find(captains, "captin_id", text(request, "captin_id"));
        if (captain == null) {
            return answer("0", "Unknown captain");
        }
        boolean available = !text(captain, "available").equals("1");
        captain.addProperty("available", available ? "1" : "0");
        return answer("1", available ? "available" : "unavailable");
    }

    /** One route of one leg and one step: the straight line from origin to destination. */
    private JsonObject directions(Map<String, String> query) {
        // Unlike Google's Directions service, which follows roads, fills in distances, durations
        // and bounds and can return several routes, legs and steps, this answer holds only the
        // status and one step's encoded polyline.
        JsonObject answer = new JsonObject();
        // Only the origin and destination parameters are read, so any API key is ignored. Google's
        // service answers REQUEST_DENIED without a valid key.
        LatLng origin = point(query.get("origin"));
        LatLng destination = point(query.get("destination"));
        // Only "lat,lng" text is accepted here. Google's service also takes addresses or place
        // IDs, which here give INVALID_REQUEST.
        if (origin == null || destination == null) {
            answer.addProperty("status", "INVALID_REQUEST");
            answer.addProperty("error_message", "origin and destination must be given as lat,lng");
            return answer;
        }
        JsonObject polyline = new JsonObject();
        polyline.addProperty("points", new EncodedPolyline(Arrays.asList(origin, destination)).getEncodedPath());
        JsonObject step = new JsonObject();
        step.add("polyline", polyline);
        JsonObject leg = new JsonObject();
        leg.add("steps", array(step));
        JsonObject route = new JsonObject();
        route.add("legs", array(leg));
        answer.addProperty("status", "OK");
        answer.add("routes", array(route));
        return answer;
    }

    private JsonObject captainsTrip(JsonObject request) {
        JsonObject trip = find(trips, "trip_id", text(request, "trip_id"));
        return trip != null && text(trip, "captin_id").equals(text(request, "captin_id")) ? trip : null;
    }

    private List<JsonObject> finishedTrips(String captainId) {
        List<JsonObject> finished = new ArrayList<>();
        for (JsonObject trip : trips) {
            if (text(trip, "captin_id").equals(captainId) && text(trip, "status").equals("finished")) {
                finished.add(trip);
            }
        }
        return finished;
    }

    /** Stands in for the mail that carries a new password: the server prints it. */
    private String newPassword(String email) {
        String password = String.format("%06d", random.nextInt(1000000));
        System.out.println("[captain API] new password for " + email + ": " + password);
        return password;
    }

    private static LatLng point(String text) {
        try {
            String[] parts = text.split(",");
            return new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject answer(String success, String message, JsonObject... product) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", success);
        answer.addProperty("message", message);
        answer.add("product", array(product));
        return answer;
    }

    private static JsonArray array(JsonObject... items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    private static JsonObject withoutPassword(JsonObject captain) {
        JsonObject copy = captain.deepCopy();
        copy.remove("password");
        return copy;
    }

    private static JsonObject find(List<JsonObject> items, String key, String value) {
        for (JsonObject item : items) {
            if (text(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
