/*
 * Stand-in for the app's backend (its Stripe endpoints, the payment-intent cancel, the phone-proxy
 * number, phone verification and panic messages) and for Google's web services (directions,
 * reverse geocoding, place suggestions): one HTTP server on 127.0.0.1 that computes each answer
 * from the request. start() also points the app's address settings at it and seeds the database
 * stand-in from standin/seed.json; places come from standin/places.json.
 */
package standin;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandIns {
    private static final double EARTH_RADIUS_METERS = 6371008.8;
    private static final double SPEED_METERS_PER_SECOND = 13.4112; // 30 mph
    private static final String SENDER_PHONE = "+17045550100";
    private static final Pattern PHONE = Pattern.compile("\\+[1-9]\\d{9,14}");
    private static final Pattern INTENT = Pattern.compile("/api/stripe/payment-intents/([^/]+)/(capture|cancel)");
    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();

    private static final Set<String> customers = ConcurrentHashMap.newKeySet();
    private static final Map<String, Map<String, Object>> intents = new ConcurrentHashMap<>();
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final Map<String, String> proxyNumbers = new ConcurrentHashMap<>();
    private static List<Map<String, Object>> places;
    private static HttpServer server;

    private StandIns() { }

    /** Starts the server once, points the three address settings at it and resets the database to the seed. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            places = read("places.json");
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StandIns::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("scoop.backend.url", base);
        System.setProperty("scoop.stripe.backend.url", base + "/api/stripe/");
        System.setProperty("scoop.googleapis.url", base);
        FirebaseDatabase.seed(read("seed.json"));
        return base;
    }

    /** The last verification code sent to the phone, or null. */
    public static String sentCode(String phone) {
        return codes.get(phone);
    }

    @SuppressWarnings("unchecked")
    private static <T> T read(String name) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(StandIns.class.getResourceAsStream("/standin/" + name), StandardCharsets.UTF_8)) {
            return (T) GSON.fromJson(reader, Object.class);
        }
    }

    private static final class Failure {
        final int status;
        final Map<String, Object> body;

        Failure(int status, Map<String, Object> body) {
            this.status = status;
            this.body = body;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        Object answer;
        try {
            answer = answer(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), p);
        } catch (RuntimeException e) {
            // Any unchecked exception, such as an unreadable coordinate, becomes HTTP 400 with an
            // error text here; Google's web services answer a malformed query with HTTP 200 and a
            // status field such as INVALID_REQUEST or NOT_FOUND in the body.
            answer = new Failure(400, map("error", String.valueOf(e)));
        }
        int status = 200;
        if (answer instanceof Failure failure) {
            status = failure.status;
            answer = failure.body;
        }
        byte[] bytes = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void parse(String encoded, Map<String, String> into) {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String method, String path, Map<String, String> p) {
        Matcher intentPath = INTENT.matcher(path);
        if (intentPath.matches()) {
            Map<String, Object> intent = intents.get(intentPath.group(1));
            if (intent == null) return new Failure(404, map("success", false, "error", "No such payment intent: " + intentPath.group(1)));
            String status = (String) intent.get("status");
            if (intentPath.group(2).equals("capture") && method.equals("POST")) {
                if (status.equals("canceled") || status.equals("succeeded")) return new Failure(400, map("error", "Payment intent is " + status));
                intent.put("status", "succeeded");
                return intent;
            }
            if (intentPath.group(2).equals("cancel") && method.equals("PATCH")) {
                if (status.equals("canceled") || status.equals("succeeded")) return new Failure(400, map("success", false, "error", "Payment intent is " + status));
                intent.put("status", "canceled");
                return map("success", true);
            }
        }
        // No API key is asked for here, while Google's web services refuse a request without a
        // valid key with REQUEST_DENIED.
        switch (method + " " + path) {
            case "POST /api/stripe/customers": {
                if (p.get("email") == null) return new Failure(400, map("error", "Missing email"));
                String id = "cus_" + hex(14);
                customers.add(id);
                return map("customerId", id);
            }
            case "POST /api/stripe/ephemeral-keys": {
                String customer = p.get("customer_id");
                if (!customers.contains(customer)) return new Failure(404, map("error", "No such customer: " + customer));
                return map("id", "ephkey_" + hex(24), "associated_objects", List.of(map("id", customer, "type", "customer")), "secret", "ek_test_" + hex(32));
            }
            case "POST /api/stripe/payment-intents": {
                long amount = Long.parseLong(p.get("amount"));
                if (amount <= 0 || !customers.contains(p.get("customer_id"))) return new Failure(400, map("error", "Invalid amount or customer"));
                String id = "pi_" + hex(24);
                Map<String, Object> intent = map("id", id, "client_secret", id + "_secret_" + hex(24), "status", "requires_confirmation");
                intents.put(id, intent);
                return intent;
            }
            case "GET /api/phone-proxy/number": {
                for (String key : new String[] {"customer_id", "trip_id", "customer_phone", "driver_phone"})
                    if (p.get(key) == null) return new Failure(400, map("error", "Missing " + key));
                return map("proxyPhone", proxyNumbers.computeIfAbsent(p.get("trip_id"), trip -> String.format("+1704555%04d", 110 + proxyNumbers.size())));
            }
            case "POST /api/verification/send": {
                String phone = p.get("phone");
                if (phone == null || !PHONE.matcher(phone).matches())
                    return map("success", false, "authyError", true, "message", "Phone number " + phone + " is invalid");
                codes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
                return map("success", true, "message", "Verification code sent to " + phone);
            }
            case "POST /api/verification/check": {
                String code = codes.get(p.get("phone"));
                if (code == null || !code.equals(p.get("code")))
                    return map("success", false, "authyError", true, "message", "Verification code is incorrect");
                codes.remove(p.get("phone"));
                return map("success", true, "message", "Verification code is correct");
            }
            case "POST /api/panic-messages": {
                String to = p.get("to"), body = p.get("body");
                Map<String, Object> message = map("sid", "SM" + hex(32), "to", to, "from", SENDER_PHONE, "body", body,
                        "num_segments", String.valueOf(body == null ? 0 : (body.length() + 159) / 160), "num_media", "0", "direction", "outbound-api",
                        "api_version", "2010-04-01", "date_created", ZonedDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.RFC_1123_DATE_TIME));
                if (to != null && PHONE.matcher(to).matches()) message.put("status", "queued");
                else message.putAll(map("status", "400", "error_code", 21211, "error_message", "The 'To' number " + to + " is not a valid phone number."));
                return message;
            }
            case "GET /maps/api/directions/json":
                return directions(p);
            case "GET /maps/api/geocode/json": {
                Map<String, Object> place = null;
                if (p.get("place_id") != null) {
                    place = places.stream().filter(it -> it.get("place_id").equals(p.get("place_id"))).findFirst().orElse(null);
                } else if (p.get("latlng") != null) {
                    double[] at = latLng(p.get("latlng"));
                    place = places.stream().min(Comparator.comparingDouble(it -> meters(at, point(it)))).orElse(null);
                }
                // With neither place_id nor latlng the answer is ZERO_RESULTS here, where Google
                // reports INVALID_REQUEST for a query that names no location.
                if (place == null) return map("results", List.of(), "status", "ZERO_RESULTS");
                // Only the nearest seeded place comes back, however far away, as a single result
                // without address_components; Google's reverse geocoding gives several results for
                // a point, from the most exact address outward, each with address_components.
                return map("results", List.of(map("formatted_address", place.get("address"), "place_id", place.get("place_id"), "types", List.of("street_address"),
                        "geometry", map("location", location(point(place)), "location_type", "ROOFTOP"))), "status", "OK");
            }
            case "GET /maps/api/place/autocomplete/json": {
                String input = p.getOrDefault("input", "").trim().toLowerCase();
                if (input.isEmpty()) return map("predictions", List.of(), "status", "INVALID_REQUEST");
                List<Map<String, Object>> predictions = new ArrayList<>();
                for (Map<String, Object> place : places) {
                    String address = (String) place.get("address");
                    // Each prediction carries only description, place_id and a main_text, while
                    // Google's predictions also hold fields such as secondary_text, terms, types
                    // and matched_substrings.
                    if (predictions.size() < 5 && address.toLowerCase().contains(input))
                        predictions.add(map("description", address, "place_id", place.get("place_id"), "structured_formatting", map("main_text", place.get("street"))));
                }
                return map("predictions", predictions, "status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK");
            }
            default:
                return new Failure(404, map("error", "Not found: " + method + " " + path));
        }
    }

    // A straight route from the origin through each waypoint to the destination, one leg apiece
    private static Map<String, Object> directions(Map<String, String> p) {
        if (p.get("origin") == null || p.get("destination") == null) return map("routes", List.of(), "status", "INVALID_REQUEST");
        List<double[]> points = new ArrayList<>();
        // Points must be lat,lng text here, else the parse throws and handle answers 400; Google
        // also takes addresses, place_id: values and waypoint prefixes such as via: or
        // optimize:true.
        points.add(latLng(p.get("origin")));
        if (p.get("waypoints") != null) for (String waypoint : p.get("waypoints").split("\\|")) points.add(latLng(waypoint));
        points.add(latLng(p.get("destination")));

        List<Map<String, Object>> legs = new ArrayList<>();
        double[] southwest = points.get(0).clone(), northeast = points.get(0).clone();
        for (int i = 0; i < points.size() - 1; i++) {
            double[] from = points.get(i), to = points.get(i + 1);
            double meters = meters(from, to);
            Map<String, Object> distance = map("text", String.format("%.1f mi", meters / 1609.344), "value", Math.round(meters));
            long seconds = Math.round(meters / SPEED_METERS_PER_SECOND);
            Map<String, Object> duration = map("text", durationText(seconds), "value", seconds);
            Map<String, Object> step = map("start_location", location(from), "end_location", location(to), "distance", distance, "duration", duration,
                    "polyline", map("points", encode(List.of(from, to))));
            legs.add(map("start_location", location(from), "end_location", location(to), "start_address", nearestAddress(from),
                    "end_address", nearestAddress(to), "distance", distance, "duration", duration, "steps", List.of(step)));
            for (int k = 0; k < 2; k++) {
                southwest[k] = Math.min(southwest[k], to[k]);
                northeast[k] = Math.max(northeast[k], to[k]);
            }
        }
        return map("routes", List.of(map("bounds", map("northeast", location(northeast), "southwest", location(southwest)), "legs", legs)), "status", "OK");
    }

    private static String durationText(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60.0)), hours = minutes / 60;
        String mins = minutes % 60 == 1 ? "1 min" : (minutes % 60) + " mins";
        if (hours == 0) return mins;
        return (hours == 1 ? "1 hour" : hours + " hours") + (minutes % 60 == 0 ? "" : " " + mins);
    }

    // Google's encoded polyline format: each coordinate's change, at 1e-5 degrees, in 5-bit chunks
    private static String encode(List<double[]> points) {
        StringBuilder encoded = new StringBuilder();
        long previousLat = 0, previousLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5), lng = Math.round(point[1] * 1e5);
            for (long delta : new long[] {lat - previousLat, lng - previousLng}) {
                long value = delta < 0 ? ~(delta << 1) : delta << 1;
                while (value >= 0x20) {
                    encoded.append((char) ((0x20 | (value & 0x1f)) + 63));
                    value >>= 5;
                }
                encoded.append((char) (value + 63));
            }
            previousLat = lat;
            previousLng = lng;
        }
        return encoded.toString();
    }

    private static double meters(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h));
    }

    private static String nearestAddress(double[] at) {
        return (String) places.stream().min(Comparator.comparingDouble(it -> meters(at, point(it)))).get().get("address");
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static double[] point(Map<String, Object> place) {
        return new double[] {((Number) place.get("lat")).doubleValue(), ((Number) place.get("lng")).doubleValue()};
    }

    private static Map<String, Object> location(double[] point) {
        return map("lat", point[0], "lng", point[1]);
    }

    private static String hex(int length) {
        StringBuilder hex = new StringBuilder();
        while (hex.length() < length) hex.append(UUID.randomUUID().toString().replace("-", ""));
        return hex.substring(0, length);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
